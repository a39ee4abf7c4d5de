package com.soldanix.relay.model;

import java.io.Serializable;

/**
 * One song of the phone's media store. The chosen list is saved by serialization and matched
 * back to the scanned songs by path.
 */
public class Music implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String path;
    // first letter of the name's pinyin, A-Z or "#"
    private String letters;
    private boolean choose;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}

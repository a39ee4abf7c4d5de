package com.soldanix.relay.model;

import java.io.Serializable;

/**
 * One of the eight scenes: id 0 to 7 is the slot, the name is kept in step with the controller.
 */
public class LightScene implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

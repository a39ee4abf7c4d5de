// Small replacement for the outside library com.hiflying.smartlink.v7: a stand-in that sends nothing.
package com.hiflying.smartlink.v7;

import com.hiflying.smartlink.ISmartLinker;

/** The one shared linker. */
public class MulticastSmartLinker implements ISmartLinker {
    private static final MulticastSmartLinker INSTANCE = new MulticastSmartLinker();

    private MulticastSmartLinker() {
    }

    public static MulticastSmartLinker getInstance() {
        return INSTANCE;
    }
}

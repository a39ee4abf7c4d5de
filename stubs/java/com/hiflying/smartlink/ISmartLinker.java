// Small replacement for the outside library com.hiflying.smartlink: a stand-in that sends nothing.
package com.hiflying.smartlink;

/** Wi-Fi provisioning linker; the app only holds one and calls none of its methods. */
public interface ISmartLinker {
}

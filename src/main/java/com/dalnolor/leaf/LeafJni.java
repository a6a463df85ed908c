/*
 * Holds one shared instance of native entry points from the leafandroid library: start, stop,
 * health check, and registering a socket-protect callback.
 */
package com.dalnolor.leaf;

public final class LeafJni {
    public static final LeafJni instance;

    public final native int healthCheck(String tag, long timeoutMs);

    public final native void leafSetProtectSocketCallback(Object service, String method);

    public final native int leafStart(String configPath);

    public final native void leafStop();

    static {
        // The instance is assigned before the library loads, and both happen during class
        // initialization, so any use of the instance comes after loading.
        instance = new LeafJni();
        System.loadLibrary("leafandroid");
    }
}

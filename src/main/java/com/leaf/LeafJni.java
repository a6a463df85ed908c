/*
 * Exposes the native proxy entry points as instance methods on one shared object.
 */
package com.leaf;

public final class LeafJni {
    public static final LeafJni instance = new LeafJni();

    static {
        // Runs when the class is first initialized, so the library is loaded before any native
        // call.
        System.loadLibrary("leafandroid");
    }

    public final native void leafSetProtectSocketCallback(Object protector, String methodName);

    public final native int leafStart(String config);

    public final native void leafStop();

    public final native int healthCheck(String tag, long timeoutMillis);
}

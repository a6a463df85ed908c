/*
 * Maps Leaf.Error ordinals to fixed case numbers 1 to 6. A switch built on this table keeps
 * working even if the enum's declaration order changes.
 */
package com.evvario;

import com.leaf.Leaf;

public abstract class LeafErrorSwitchMap {
    public static final int[] $SwitchMap$com$leaf$Leaf$Error;

    static {
        // The array is sized by the enum's count at run time. A constant not listed below keeps 0,
        // which matches no case.
        int[] ordinals = new int[Leaf.Error.values().length];
        // Each lookup is guarded on its own. A constant missing at run time throws
        // NoSuchFieldError, which only leaves its slot at 0 and does not fail class
        // initialization.
        try {
            ordinals[Leaf.Error.NO_PERMISSION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Leaf.Error.NO_INTERNET.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Leaf.Error.INVALID_CONFIG.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Leaf.Error.VPN_SERVICE_NOT_EXISTS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Leaf.Error.CREATE_TUN_FAILED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Leaf.Error.START_LEAF_FAILED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$leaf$Leaf$Error = ordinals;
    }
}

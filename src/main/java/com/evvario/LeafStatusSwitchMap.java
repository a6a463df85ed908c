/*
 * Maps Leaf.Status ordinals to fixed case numbers 1 to 4 for a switch, so the mapping does not
 * depend on the enum's declaration order.
 */
package com.evvario;

import com.leaf.Leaf;

public abstract class LeafStatusSwitchMap {
    public static final int[] $SwitchMap$com$leaf$Leaf$Status;

    static {
        // Slots start at 0. A constant missing at run time raises NoSuchFieldError, which is
        // caught, so its slot stays 0 and matches no case.
        int[] ordinals = new int[Leaf.Status.values().length];
        try {
            ordinals[Leaf.Status.DISCONNECTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Leaf.Status.CONNECTING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Leaf.Status.CONNECTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Leaf.Status.DISCONNECTING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$leaf$Leaf$Status = ordinals;
    }
}

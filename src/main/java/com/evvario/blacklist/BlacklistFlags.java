/*
 * Returns zero ResolveInfoFlags for PackageManager queries. This class exists only on API 33 and
 * up.
 */
package com.evvario.blacklist;

import android.content.pm.PackageManager;

public abstract class BlacklistFlags {
    public static PackageManager.ResolveInfoFlags resolveInfoFlags() {
        return PackageManager.ResolveInfoFlags.of(0L);
    }
}

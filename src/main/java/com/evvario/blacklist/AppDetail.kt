package com.evvario.blacklist

import android.graphics.drawable.Drawable

/**
 * Pairs an app's display name and icon with its package name.
 */
data class AppDetail(
    val appName: String,
    val packageName: String,
    val icon: Drawable
)

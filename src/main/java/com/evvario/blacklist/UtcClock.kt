/*
 * Gives the current time in UTC as text, and lists the launcher activities of the installed apps.
 */
package com.evvario.blacklist

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

object UtcClock {
    /**
     * The Z is literal text, so it is right only because now formats a UTC time; seconds are the
     * smallest unit written.
     */
    private val format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")

    /** The current time in UTC, for example "2024-05-01T12:30:00Z". */
    fun now(): String = ZonedDateTime.now(ZoneOffset.UTC).format(format)

    /** The launcher activities of the installed apps. */
    fun installedActivities(packageManager: PackageManager): List<ResolveInfo> {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Android 13 added the ResolveInfoFlags overload; older versions take plain int flags,
        // passed here as 0.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.queryIntentActivities(intent, BlacklistFlags.resolveInfoFlags())
        } else {
            packageManager.queryIntentActivities(intent, 0)
        }
    }
}

/*
 * Hosts the app's screens in one activity. onCreate builds a Leaf with its notification settings
 * and with health check and data monitoring turned on, wraps it in a LeafRoot, and attaches that
 * to this activity. It then inflates the layout and ties the navigation controller to the action
 * bar and the drawer.
 */
package com.bravotor.android.client.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.bravotor.android.client.R
import com.evvario.LeafRoot
import com.evvario.Root
import com.google.android.material.navigation.NavigationView
import com.leaf.Leaf

/**
 * Builds the Leaf and the Root over it, and hosts the screens; the drawer reaches the screens that
 * no other screen opens.
 */
class MainActivity : AppCompatActivity() {
    lateinit var root: Root
    lateinit var navController: NavController
    lateinit var appBarConfiguration: AppBarConfiguration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val leaf = Leaf.Builder()
            .setChannelId(getString(R.string.notification_channel_id))
            .setChannelName(getString(R.string.notification_channel_name))
            .setNotificationIcon(R.drawable.ic_notification)
            .setNotificationTitle(getString(R.string.notification_title))
            .setHealthCheckEnabled(true)
            .setDataMonitorEnabled(true)
            .build(this)
        // root is assigned and attached before setContentView, so it is already set when the
        // layout's fragments are created.
        root = LeafRoot(this, leaf)
        root.attach(this)
        setContentView(R.layout.activity_main)
        navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // The launch, privacy and connection screens are top-level: there the action bar shows the
        // drawer icon, not an up arrow.
        appBarConfiguration = AppBarConfiguration(
            setOf(R.id.launchFragment, R.id.privacyFragment, R.id.connectionFragment),
            findViewById<DrawerLayout>(R.id.drawer_layout),
        )
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)
        NavigationUI.setupWithNavController(findViewById<NavigationView>(R.id.nav_view), navController)
    }

    /**
     * On a top-level screen navigateUp opens the drawer, and elsewhere it pops the back stack;
     * super runs only if neither happens.
     */
    override fun onSupportNavigateUp(): Boolean =
        NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp()
}

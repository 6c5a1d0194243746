/*
 * Hosts the navigation graph and adds a menu whose settings item opens SettingFragment.
 */
package org.rentatia.sound

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavOptions
import androidx.navigation.Navigation

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_settings) return super.onOptionsItemSelected(item)
        // launchSingleTop keeps repeated taps from stacking a second SettingFragment on one
        // already showing; items other than settings go to the default handling above.
        Navigation.findNavController(this, R.id.nav_host_fragment)
            .navigate(R.id.SettingFragment, null, NavOptions.Builder().setLaunchSingleTop(true).build())
        return true
    }
}

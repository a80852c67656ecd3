/*
 * Hosts the app's single Compose screen over one view model that is kept across configuration
 * changes. A fresh start while another app is the default home app opens the setup guide before
 * the content is set. Every resume reloads the installed apps, so installs and removals made in
 * the meantime show up.
 */
package com.dranelia.airaslot

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.dranelia.airaslot.ui.AiraSlotScreen
import com.dranelia.airaslot.ui.theme.AiraSlotTheme

class MainActivity : ComponentActivity() {
    private val viewModel: AiraSlotViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The setup guide opens once per start while another app is the default home app.
        if (savedInstanceState == null && !isDefaultHomeApp()) {
            viewModel.updateSetupGuideStep(SetupGuideStep.Launcher)
        }
        setContent {
            AiraSlotTheme {
                AiraSlotScreen(viewModel)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.refreshInstalledApps()
    }

    /**
     * Compares the package of the default HOME activity with this app's; if no activity resolves,
     * the comparison is false.
     */
    private fun isDefaultHomeApp(): Boolean {
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        return packageManager.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY)
            ?.activityInfo?.packageName == packageName
    }
}

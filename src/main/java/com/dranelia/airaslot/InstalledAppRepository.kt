/*
 * Builds the list of launcher activities installed on the device on the IO dispatcher. A config
 * switch, and in "only_pro" mode the stored pro flag, decides whether this app's own entry is
 * kept. Results are deduplicated by package and activity and sorted by label, ignoring case.
 */
package com.dranelia.airaslot

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InstalledAppRepository(private val context: Context) {
    suspend fun loadInstalledApps(): List<InstalledAppInfo> = withContext(Dispatchers.IO) {
        val packageManager = context.packageManager
        // Any value other than the three accepted strings throws IllegalStateException, so a
        // misconfigured build fails on first load instead of quietly showing or hiding the entry.
        val showAiraSlot = when (Config.SHOW_AIRASLOT_IN_APPS) {
            "only_pro" -> ProAccessManager.isProEnabled(context)
            "true" -> true
            "false" -> false
            else -> error("SHOW_AIRASLOT_IN_APPS must be \"true\", \"false\", or \"only_pro\".")
        }
        val launcherIntent = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        }
        // API 33 added the flags-object overload, and older releases only have the deprecated int
        // form, hence the branch.
        val resolveInfos = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.queryIntentActivities(
                launcherIntent,
                PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_ALL.toLong()),
            )
        } else {
            @Suppress("DEPRECATION")
            packageManager.queryIntentActivities(launcherIntent, PackageManager.MATCH_ALL)
        }

        resolveInfos
            .asSequence()
            .mapNotNull { resolveInfo ->
                val activityInfo = resolveInfo.activityInfo ?: return@mapNotNull null
                if (!showAiraSlot && activityInfo.packageName == context.packageName) {
                    return@mapNotNull null
                }

                // A label that is blank after trimming falls back to the package name, so every
                // entry has a sort key.
                InstalledAppInfo(
                    packageName = activityInfo.packageName,
                    activityName = activityInfo.name,
                    label = resolveInfo.loadLabel(packageManager).toString().trim().ifBlank {
                        activityInfo.packageName
                    },
                )
            }
            .distinctBy { "${it.packageName}:${it.activityName}" }
            .sortedBy { it.label.lowercase(Locale.getDefault()) }
            .toList()
    }
}

// Stand-in for the device that hosts the app: Robolectric plays Android, and these helpers do the
// device's part, installing launchable apps into its package manager and reading the screen as a
// picture.
package com.dranelia.airaslot.stubs

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.robolectric.Shadows.shadowOf

/** Installs an app with one activity (a launcher one unless told), as the device's package manager lists it. */
fun installLauncherApp(
    packageName: String,
    activityName: String,
    label: String,
    categories: List<String> = listOf(Intent.CATEGORY_LAUNCHER)
) {
    val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    val packageManager = shadowOf(context.packageManager)
    val activity = ActivityInfo().apply {
        this.packageName = packageName
        name = activityName
        nonLocalizedLabel = label
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
    }
    val component = ComponentName(packageName, activityName)
    packageManager.addOrUpdateActivity(activity)
    packageManager.addIntentFilterForActivity(
        component,
        IntentFilter(Intent.ACTION_MAIN).apply { categories.forEach(::addCategory) }
    )
}

/** Draws [view] (an activity's or a dialog's decor view) into a PNG at [file]. */
fun saveScreen(view: View, file: File) {
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

fun saveScreen(activity: Activity, file: File) = saveScreen(activity.window.decorView, file)

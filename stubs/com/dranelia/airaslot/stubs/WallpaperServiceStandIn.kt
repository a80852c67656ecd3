// Stand-in for the device's wallpaper service, registered for every Robolectric run in
// src/test/resources/robolectric.properties: Robolectric 4.18.1's own WallpaperManager shadow fails on
// SDK 35. It keeps the last bitmap set for each wallpaper target, as the device would show it.
package com.dranelia.airaslot.stubs

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Rect
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(WallpaperManager::class)
class WallpaperServiceStandIn {
    @Implementation
    fun setBitmap(fullImage: Bitmap, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int {
        if (which and WallpaperManager.FLAG_SYSTEM != 0) systemWallpaper = fullImage
        if (which and WallpaperManager.FLAG_LOCK != 0) lockWallpaper = fullImage
        // Returns a fixed 1 and ignores the crop hint and backup flag; WallpaperManager returns
        // the new wallpaper's ID, or 0 on failure.
        return 1
    }

    companion object {
        @JvmStatic
        var systemWallpaper: Bitmap? = null
            private set

        @JvmStatic
        var lockWallpaper: Bitmap? = null
            private set

        @JvmStatic
        @Resetter
        fun reset() {
            systemWallpaper = null
            lockWallpaper = null
        }
    }
}

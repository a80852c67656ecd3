/*
 * Picks puzzle images from the app's bundled assets and, when a puzzle is completed, turns the
 * chosen image into a reward: a PNG saved to the shared Downloads folder and the device wallpaper.
 * Image lists come from scanning the installed APK for files under assets/images whose file name
 * is a number. Those numbers are filtered by the free range, plus the pro range when pro access is
 * enabled, and sorted. deliverReward decodes the asset once and passes the same bitmap to the save
 * step and then the wallpaper step. It sets the wallpaper only if saving returned a URI.
 */
package com.dranelia.airaslot.game

import android.app.WallpaperManager
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.dranelia.airaslot.Config
import com.dranelia.airaslot.ProAccessManager
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipFile
import kotlin.math.roundToInt

object CompletionRewardManager {
    /**
     * Keeps the image stored in the game state while it is still in the currently allowed list,
     * which can shrink when pro access is off; otherwise it picks at random. The list is never
     * empty, because listing throws first.
     */
    fun resolvePuzzleImageAsset(context: Context, state: GameState): String {
        val availablePuzzleImages = listPuzzleImageAssets(context)
        val storedAsset = state.puzzleImageAsset
        return when {
            storedAsset != null && availablePuzzleImages.contains(storedAsset) -> storedAsset
            else -> availablePuzzleImages.random()
        }
    }

    /**
     * With pro enabled, cycles through the progression set, skipping images already unlocked and
     * the excluded path. Example: set [1,2,3], unlocked [1], excluding 2 gives [3]; with all three
     * unlocked and excluding 2, no candidates remain, so it falls back to [1,3]. Without pro, only
     * the excluded path is removed.
     */
    fun pickRandomPuzzleImageAsset(
        context: Context,
        excludingAssetPath: String? = null,
        unlockedProImageAssets: List<String> = emptyList()
    ): String {
        val puzzleImages = listPuzzleImageAssets(context)
        val availablePuzzleImages = if (ProAccessManager.isProEnabled(context)) {
            val proPuzzleImages = listProProgressionImageAssets(context)
            val proUnlockedAssets = unlockedProImageAssets
                .distinct()
                .filter(proPuzzleImages::contains)
            val cyclePuzzleImages = proPuzzleImages.filterNot(proUnlockedAssets::contains)
            val candidatePuzzleImages = cyclePuzzleImages.filterNot { it == excludingAssetPath }
            // Once every pro image is unlocked, fall back to the full pro set.
            when {
                candidatePuzzleImages.isNotEmpty() -> candidatePuzzleImages
                excludingAssetPath != null -> proPuzzleImages.filterNot { it == excludingAssetPath }
                else -> proPuzzleImages
            }
        } else if (excludingAssetPath != null) {
            puzzleImages.filterNot { it == excludingAssetPath }
        } else {
            puzzleImages
        }
        // Throws IllegalArgumentException when filtering left nothing, e.g. a single-image set
        // whose only image is the excluded path.
        require(availablePuzzleImages.isNotEmpty()) { "No puzzle image found in assets/$PuzzleAssetsDirectory." }
        return availablePuzzleImages.random()
    }

    fun normalizeUnlockedProImageAssets(
        context: Context,
        assetPaths: List<String>
    ): List<String> {
        // Drops duplicates and any path outside the progression set, keeping first-seen order.
        return assetPaths
            .distinct()
            .filter { listProProgressionImageAssets(context).contains(it) }
    }

    /**
     * The stream is closed by use before the null check; a failed decode becomes an
     * IllegalStateException naming the path.
     */
    fun loadPuzzleBitmap(context: Context, assetPath: String): Bitmap {
        return context.assets.open(assetPath).use { inputStream ->
            BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }.let { options ->
                BitmapFactory.decodeStream(inputStream, null, options)
            }
        } ?: error("Unable to decode puzzle image: $assetPath")
    }

    fun downloadRewardImage(context: Context, assetPath: String): Uri? {
        val bitmap = loadPuzzleBitmap(context, assetPath)
        return downloadRewardImage(context, bitmap)
    }

    fun deliverReward(context: Context, assetPath: String): Uri? {
        val bitmap = loadPuzzleBitmap(context, assetPath)
        // A failed save returns null before the wallpaper is touched.
        val rewardUri = downloadRewardImage(context, bitmap) ?: return null
        applyWallpaper(context, bitmap)
        return rewardUri
    }

    private fun listPuzzleImageAssets(context: Context): List<String> {
        val allowedRanges = if (ProAccessManager.isProEnabled(context)) {
            listOf(FreeImageNumbers, ProImageNumbers)
        } else {
            listOf(FreeImageNumbers)
        }
        return listPuzzleImageAssetsInRanges(context, allowedRanges)
    }

    /**
     * Always includes both ranges, whatever the pro status, so unlocked pro images can be
     * validated even while pro is off.
     */
    fun listProProgressionImageAssets(context: Context): List<String> {
        return listPuzzleImageAssetsInRanges(context, listOf(FreeImageNumbers, ProImageNumbers))
    }

    /**
     * APK entry names carry an "assets/" prefix, which is stripped so the result can be passed to
     * AssetManager.open. Directory entries and names without a numeric stem are dropped.
     */
    private fun listPuzzleImageAssetsInRanges(
        context: Context,
        allowedRanges: List<IntRange>
    ): List<String> {
        // Reads asset names straight from the installed APK.
        val puzzleAssets = ZipFile(context.applicationInfo.sourceDir).use { zipFile ->
            zipFile.entries()
                .asSequence()
                .map { it.name }
                .filter { it.startsWith("assets/$PuzzleAssetsDirectory/") && !it.endsWith("/") }
                .map { it.removePrefix("assets/") }
                .filter { assetPath ->
                    val imageNumber = assetNumber(assetPath)
                    // An image passes if its number lies in any allowed range; ranges are
                    // inclusive.
                    imageNumber != null && allowedRanges.any { number -> imageNumber in number }
                }
                .sortedBy(::assetNumber)
                .toList()
        }
        // Throws IllegalArgumentException when nothing matched.
        require(puzzleAssets.isNotEmpty()) { "No puzzle images found in assets/$PuzzleAssetsDirectory." }
        return puzzleAssets
    }

    private fun downloadRewardImage(context: Context, bitmap: Bitmap): Uri? {
        // On Android 10 and later, the file is written through the MediaStore Downloads
        // collection; earlier versions write straight to the public Downloads directory by file
        // path.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver = context.contentResolver
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, RewardFileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                // Keeps the entry hidden from other apps until the PNG has been written, and is
                // cleared below once it is written; an entry that could not be written is deleted.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
            // Returns null when MediaStore refuses the new entry.
            val uri = resolver.insert(collection, values) ?: return null

            runCatching {
                resolver.openOutputStream(uri)?.use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                }
                // Removes the earlier columns so the update changes only IS_PENDING.
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
                uri
            }.onFailure { resolver.delete(uri, null, null) }.getOrNull()
        } else {
            val downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (!downloadDirectory.exists()) {
                downloadDirectory.mkdirs()
            }

            // Uses the same fixed name on every call, so FileOutputStream truncates and replaces
            // any earlier reward file.
            val outputFile = File(downloadDirectory, RewardFileName)
            runCatching {
                FileOutputStream(outputFile).use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                }
                Uri.fromFile(outputFile)
            }.getOrNull()
        }
    }

    /**
     * Each call is wrapped separately, so a failure in one, such as setting the lock screen, does
     * not stop the others. Any failures are ignored.
     */
    private fun applyWallpaper(context: Context, bitmap: Bitmap) {
        val wallpaperManager = WallpaperManager.getInstance(context)
        val wallpaperBitmap = createCenteredWallpaperBitmap(context, bitmap)
        runCatching {
            wallpaperManager.suggestDesiredDimensions(
                wallpaperBitmap.width,
                wallpaperBitmap.height
            )
        }
        runCatching {
            wallpaperManager.setBitmap(wallpaperBitmap, null, true, WallpaperManager.FLAG_SYSTEM)
        }
        runCatching {
            wallpaperManager.setBitmap(wallpaperBitmap, null, true, WallpaperManager.FLAG_LOCK)
        }
    }

    /**
     * Center-crops the image to the screen's aspect ratio, then scales it to the exact screen
     * size. Example: a 1080x2400 screen has aspect 0.45; a 1000x1000 image has aspect 1.0, so
     * cropHeight is 1000, cropWidth is 450, cropX is 275 and cropY is 0. The crop is then scaled
     * to 1080x2400.
     */
    private fun createCenteredWallpaperBitmap(context: Context, bitmap: Bitmap): Bitmap {
        val metrics = context.resources.displayMetrics
        // coerceAtLeast(1) keeps the aspect division from dividing by zero.
        val screenWidth = metrics.widthPixels.coerceAtLeast(1)
        val screenHeight = metrics.heightPixels.coerceAtLeast(1)
        val targetAspect = screenWidth.toFloat() / screenHeight
        val bitmapAspect = bitmap.width.toFloat() / bitmap.height

        val cropWidth: Int
        val cropHeight: Int
        if (bitmapAspect > targetAspect) {
            cropHeight = bitmap.height
            cropWidth = (cropHeight * targetAspect).roundToInt().coerceIn(1, bitmap.width)
        } else {
            cropWidth = bitmap.width
            cropHeight = (cropWidth / targetAspect).roundToInt().coerceIn(1, bitmap.height)
        }

        val cropX = (bitmap.width - cropWidth) / 2
        val cropY = (bitmap.height - cropHeight) / 2
        // Returns the source bitmap itself when the crop covers all of it, so no copy is made.
        val cropped = if (
            cropX == 0 &&
            cropY == 0 &&
            cropWidth == bitmap.width &&
            cropHeight == bitmap.height
        ) {
            bitmap
        } else {
            Bitmap.createBitmap(
                bitmap,
                cropX.coerceAtLeast(0),
                cropY.coerceAtLeast(0),
                cropWidth,
                cropHeight
            )
        }

        // Skips scaling when the crop already matches the screen in pixels.
        if (cropped.width == screenWidth && cropped.height == screenHeight) {
            return cropped
        }

        return Bitmap.createScaledBitmap(cropped, screenWidth, screenHeight, true)
    }
}

private const val PuzzleAssetsDirectory = "images"

/**
 * Inclusive range of image numbers shown in the free version.
 */
private val FreeImageNumbers = Config.FREE_VERSION_IMAGE_START..Config.FREE_VERSION_IMAGE_END

/**
 * Inclusive range added when pro access is enabled.
 */
private val ProImageNumbers = Config.PRO_VERSION_IMAGE_START..Config.PRO_VERSION_IMAGE_END

private const val RewardFileName = "AiraSlot_Aira_Final.png"

/**
 * Parses the file name, without directory or last extension, as an Int: "images/07.png" gives 7
 * and "images/a.png" gives null.
 */
private fun assetNumber(assetPath: String): Int? {
    return assetPath
        .substringAfterLast('/')
        .substringBeforeLast('.')
        .toIntOrNull()
}

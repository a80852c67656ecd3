/*
 * Tests how CompletionRewardManager chooses puzzle images from images/1.png to images/10.png in
 * the APK. Without Pro, only the first five are used and a stored Pro image is replaced. With Pro,
 * the next pick avoids the current image and prefers images not yet unlocked.
 */
package com.dranelia.airaslot.game

import com.dranelia.airaslot.ProAccessManager
import com.dranelia.airaslot.appContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PuzzleImagesTest {
    private val allImages = (1..10).map { "images/$it.png" }
    /**
     * The first five images, in numeric order, are the free set.
     */
    private val freeImages = allImages.take(5)

    @Test
    fun imagesAreListedFromTheApkAndWithoutProOnlyFreeOnesAreUsed() {
        assertEquals(allImages, CompletionRewardManager.listProProgressionImageAssets(appContext))
        // A stored free image is kept as it is; a Pro image such as 7 resolves to some free image
        // while Pro is locked.
        assertEquals("images/3.png", CompletionRewardManager.resolvePuzzleImageAsset(appContext, GameState(puzzleImageAsset = "images/3.png")))
        assertTrue(CompletionRewardManager.resolvePuzzleImageAsset(appContext, GameState(puzzleImageAsset = "images/7.png")) in freeImages)
        repeat(20) {
            // The pick is random, so it is repeated 20 times; each result must be a free image and
            // differ from the current one.
            val next = CompletionRewardManager.pickRandomPuzzleImageAsset(appContext, "images/3.png")
            assertTrue(next in freeImages && next != "images/3.png")
        }
    }

    @Test
    fun proCyclesThroughTheImagesNotYetUnlocked() {
        ProAccessManager.unlock(appContext)
        val unlocked = allImages - "images/9.png"
        // Every image except 9 is unlocked, so 9 is the only candidate left.
        assertEquals("images/9.png", CompletionRewardManager.pickRandomPuzzleImageAsset(appContext, "images/4.png", unlocked))
        repeat(20) {
            // With every image unlocked, the pick still never repeats the current image.
            assertTrue(CompletionRewardManager.pickRandomPuzzleImageAsset(appContext, "images/9.png", allImages) != "images/9.png")
        }
        // Normalising drops names that are not puzzle images, such as cover.png, along with
        // duplicates, and keeps first-seen order.
        assertEquals(
            listOf("images/9.png", "images/2.png"),
            CompletionRewardManager.normalizeUnlockedProImageAssets(appContext, listOf("images/9.png", "images/cover.png", "images/9.png", "images/2.png"))
        )
    }
}

/*
 * Robolectric tests of the gallery and reward flow. Each test starts from a saved GameState,
 * launches MainActivity and checks the outcome through toasts, the MediaStore Downloads table, the
 * applied wallpaper and the repository. A completed puzzle delivers its reward once, Download adds
 * another image and New image resets the round. A provider whose inserts fail leaves the reward
 * undelivered without a crash or a toast, and a wrong Pro passphrase keeps Pro locked.
 */
package com.dranelia.airaslot

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.dranelia.airaslot.game.GameState
import com.dranelia.airaslot.game.GameStateRepository
import com.dranelia.airaslot.stubs.WallpaperServiceStandIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GalleryTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = resetAppSingletons()

    /**
     * Row count of the Downloads collection; the !! fails the test if the query returns null.
     */
    private fun downloadedImages(): Int = appContext.contentResolver
        .query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count }

    /**
     * Reads the persisted state straight from the repository, blocking until the first value
     * arrives.
     */
    private fun savedState() = runBlocking { GameStateRepository(appContext).gameStateFlow.first() }

    @Test
    fun aCompletedPuzzleDeliversItsRewardOnceAndANewImageStartsOver() {
        // Saved before launch, so the app starts with all twelve fragments unlocked and the puzzle
        // complete.
        saveGameState(GameState(unlockedFragments = (0 until 12).toList(), completed = true, puzzleImageAsset = "images/2.png"))
        ActivityScenario.launch(MainActivity::class.java).use {
            // The reward runs on its own after start-up, without any click, and the test waits for
            // its first toast.
            compose.waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertTrue(savedState().rewardDelivered)
            assertEquals("Aira image saved to Download and applied as wallpaper.", ShadowToast.getTextOfLatestToast())
            // Exactly one toast and one file show that the reward was delivered once.
            assertEquals(1, ShadowToast.shownToastCount())
            assertEquals(1, downloadedImages())
            val metrics = appContext.resources.displayMetrics
            val wallpaper = WallpaperServiceStandIn.systemWallpaper!!
            // The applied wallpaper has the display's size in pixels.
            assertEquals(metrics.widthPixels to metrics.heightPixels, wallpaper.width to wallpaper.height)

            compose.tab("Gallery").performClick()
            // performScrollTo brings the button into view on the scrolling page before the click.
            compose.onNodeWithText("Download").performScrollTo().performClick()
            compose.waitFor { ShadowToast.getTextOfLatestToast() == "Image downloaded to Downloads folder." }
            // Download adds its own copy beside the reward image.
            assertEquals(2, downloadedImages())
            compose.onNodeWithText("New image").performScrollTo().performClick()
            compose.waitForText("Fragments: 0 / 12")
            compose.waitFor { !savedState().completed } // the UI shows the new round before its save lands
            val restarted = savedState()
            // A new round picks a different image, with no fragments and not completed.
            assertNotEquals("images/2.png", restarted.puzzleImageAsset)
            assertFalse(restarted.completed)
            assertEquals(emptyList<Int>(), restarted.unlockedFragments)
        }
    }

    @Test
    fun aRewardThatCannotBeSavedLeavesTheAppRunningAndDownloadUsable() {
        // Registers FullStorageProvider under the MediaStore authority, so Downloads inserts reach
        // it and throw.
        val storage = Robolectric.setupContentProvider(FullStorageProvider::class.java, MediaStore.AUTHORITY)
        saveGameState(GameState(unlockedFragments = (0 until 12).toList(), completed = true, puzzleImageAsset = "images/2.png"))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.tab("Gallery").performClick()
            // The first insert is the automatic reward attempt.
            compose.waitFor { storage.inserts == 1 }
            compose.onNodeWithText("Download").performScrollTo().performClick()
            // The Download button still tries, making a second insert.
            compose.waitFor { storage.inserts == 2 }
            // Neither failure shows a toast, and the reward stays undelivered.
            assertEquals(null, ShadowToast.getTextOfLatestToast())
            assertFalse(savedState().rewardDelivered)
        }
    }

    @Test
    fun aWrongPassphraseIsRefusedAndLeavesProLocked() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.tab("Gallery").performClick()
            compose.onNodeWithText("Unlock Pro").performScrollTo().performClick()
            compose.onNodeWithText("Passphrase").performTextInput("let me in")
            compose.onNodeWithText("Unlock").performClick()
            compose.onNodeWithText("Wrong passphrase.").assertIsDisplayed()
            // The refusal must leave the stored Pro flag off.
            assertFalse(ProAccessManager.isProEnabled(appContext))
            compose.onNodeWithText("Later").performClick()
            // Later closes the dialog together with its error.
            compose.onNodeWithText("Wrong passphrase.").assertDoesNotExist()
        }
    }
}

/** Downloads on a device whose storage is full: every insert fails. */
class FullStorageProvider : ContentProvider() {
    /**
     * Volatile because insert may run on a different thread from the test's waitFor polling.
     */
    @Volatile var inserts = 0

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Counted before the throw, so failed attempts are still seen.
        inserts++
        throw IllegalStateException("No space left on device")
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

/*
 * Shared helpers for the Robolectric tests: a context accessor, a reset of the singletons that
 * outlive one test's Application, a blocking save of game state, a tab finder, and waits that also
 * drain the main looper.
 */
package com.dranelia.airaslot

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.dranelia.airaslot.game.GameState
import com.dranelia.airaslot.game.GameStateRepository
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

val appContext: Context get() = ApplicationProvider.getApplicationContext()

/**
 * Robolectric gives each test a new Application, but the view model factory's cached instance and
 * the DataStore delegate would keep the first test's; both are dropped before a test starts.
 */
fun resetAppSingletons() {
    // The cached factory instance is cleared by reflection on the lifecycle library's private
    // field; if that field were renamed, getDeclaredField would throw here.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
    // The top-level delegate lives as a static field on the file class GameStateRepositoryKt.
    // Nulling its INSTANCE makes the next access build a DataStore on the new Application.
    val delegate = Class.forName("com.dranelia.airaslot.game.GameStateRepositoryKt")
        .getDeclaredField("gameStateDataStore\$delegate").apply { isAccessible = true }.get(null)
    delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
}

/**
 * Blocks until the save completes, so a test can seed state before it launches the activity.
 */
fun saveGameState(state: GameState) = runBlocking { GameStateRepository(appContext).save(state) }

/**
 * Tabs are matched only as selectable nodes, so the same text elsewhere on screen is not picked.
 */
fun ComposeTestRule.tab(name: String) = onNode(hasText(name) and isSelectable())

/** Waits, running the main looper's tasks too, which results from background threads are posted to. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) {
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = waitFor {
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
}

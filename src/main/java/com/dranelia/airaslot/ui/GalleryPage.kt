/*
 * Shows puzzle progress and connects the reward and Pro actions to the view model. The puzzle
 * image loads off the main thread whenever its asset path changes, and a grid of covers hides the
 * locked fragments. Download and New image appear only once the puzzle is complete.
 * rememberRewardRequest gives the screen one callback that either runs a reward action at once or
 * holds it until the storage permission answer arrives. The Pro dialog records an unlock through
 * ProAccessManager before the page hides its unlock button.
 */
package com.dranelia.airaslot.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.dranelia.airaslot.AiraSlotUiState
import com.dranelia.airaslot.AiraSlotViewModel
import com.dranelia.airaslot.Config
import com.dranelia.airaslot.ProAccessManager
import com.dranelia.airaslot.game.GameEngine
import com.dranelia.airaslot.ui.theme.LockedTile
import com.dranelia.airaslot.ui.theme.SandstoneLight
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The puzzle image under a PuzzleColumns x PuzzleRows grid whose locked fragments are covered. A
 * completed puzzle offers Download and New image.
 */
@Composable
internal fun GalleryPage(
    uiState: AiraSlotUiState,
    viewModel: AiraSlotViewModel,
    requestReward: (RewardRequestAction) -> Unit
) {
    val context = LocalContext.current
    val gameState = uiState.gameState
    val assetPath = gameState.puzzleImageAsset
    // Restarts when the path changes and loads on the IO dispatcher. A null path gives no image,
    // and the previous image stays until the new one is ready.
    val visual by produceState<PuzzleVisualAsset?>(null, assetPath) {
        value = assetPath?.let { withContext(Dispatchers.IO) { loadPuzzleVisualAsset(context, it) } }
    }
    // Read once when the page enters composition; after that, only the dialog's success changes
    // it.
    var proEnabled by remember { mutableStateOf(ProAccessManager.isProEnabled(context)) }
    var showProDialog by remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("Gallery", style = MaterialTheme.typography.titleLarge)
        visual?.let { puzzle ->
            Box(Modifier.fillMaxWidth(0.8f).aspectRatio(puzzle.aspectRatio)) {
                Image(puzzle.bitmap, contentDescription = "Puzzle image", Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
                Column(Modifier.fillMaxSize()) {
                    repeat(GameEngine.PuzzleRows) { row ->
                        Row(Modifier.fillMaxWidth().weight(1f)) {
                            repeat(GameEngine.PuzzleColumns) { column ->
                                val unlocked = row * GameEngine.PuzzleColumns + column in gameState.unlockedFragments
                                Box(
                                    Modifier.weight(1f).fillMaxSize()
                                        .then(if (unlocked) Modifier else Modifier.background(LockedTile).border(1.dp, SandstoneLight))
                                )
                            }
                        }
                    }
                }
            }
        }
        Text("Fragments: ${gameState.fragmentCount} / ${GameEngine.FragmentCount}")
        if (gameState.completed) {
            Text("Puzzle complete!")
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Both buttons are disabled while a reward delivery runs, so no second download or
                // image change can start during it.
                Button(
                    onClick = { requestReward(RewardRequestAction.DownloadOnly) },
                    enabled = !uiState.isDeliveringReward
                ) { Text("Download") }
                OutlinedButton(
                    onClick = NewPuzzleImageRef(viewModel),
                    enabled = !uiState.isDeliveringReward
                ) { Text("New image") }
            }
        }
        if (!proEnabled) {
            TextButton(onClick = { showProDialog = true }) { Text("Unlock Pro") }
        }
    }
    if (showProDialog) {
        ProUnlockDialog(
            onUnlocked = {
                proEnabled = true
                showProDialog = false
            },
            onDismiss = { showProDialog = false }
        )
    }
}

/**
 * Runs a reward action of the view model. Before Android 10 a file in Downloads needs the storage
 * permission: it is asked for first, and the action runs once it is granted.
 */
@Composable
internal fun rememberRewardRequest(viewModel: AiraSlotViewModel): (RewardRequestAction) -> Unit {
    val context = LocalContext.current
    var pendingRewardAction by remember { mutableStateOf<RewardRequestAction?>(null) }
    // Maps each action to its view model call; both the direct path and the permission result use
    // it.
    val runRewardAction = { action: RewardRequestAction ->
        when (action) {
            RewardRequestAction.AutoReward -> viewModel.deliverCompletionRewardIfNeeded()
            RewardRequestAction.DownloadOnly -> viewModel.downloadCompletedImage()
        }
    }
    val storagePermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        pendingRewardAction?.takeIf { granted }?.let(runRewardAction)
        pendingRewardAction = null
    }
    return { action: RewardRequestAction ->
        val needsPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED
        if (needsPermission) {
            // Stored before the launch because the answer arrives later; a second request made
            // before then replaces it.
            pendingRewardAction = action
            storagePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            runRewardAction(action)
        }
    }
}

/** Asks for the passphrase; only Config.UNLOCK_PASSPHRASE unlocks Pro. */
@Composable
private fun ProUnlockDialog(onUnlocked: () -> Unit, onDismiss: () -> Unit) {
    val context = LocalContext.current
    var passphrase by remember { mutableStateOf("") }
    // Set by a failed confirm and cleared on any edit, so the error refers only to the text just
    // tried.
    var refused by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Unlock Pro") },
        text = {
            Column {
                Text("Pro adds five more puzzle images.")
                OutlinedTextField(
                    value = passphrase,
                    onValueChange = {
                        passphrase = it
                        refused = false
                    },
                    label = { Text("Passphrase") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation()
                )
                if (refused) Text("Wrong passphrase.", color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    if (passphrase.isNotEmpty() && passphrase == Config.UNLOCK_PASSPHRASE) {
                        ProAccessManager.unlock(context)
                        onUnlocked()
                    } else {
                        refused = true
                    }
                },
                content = ComposableSingletons.AiraSlotAppKt.unlockLabel
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletons.AiraSlotAppKt.laterLabel)
        }
    )
}

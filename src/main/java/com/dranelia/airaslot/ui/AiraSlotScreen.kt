/*
 * Builds the root screen. It collects the view model's state and keeps the feedback, launch and
 * roulette spin state in remembered holders that it hands to the four pages and to an event
 * collector. The collector writes the shake offset, flash colour, flash alpha and pending launch.
 * The body reads those holders, so every write redraws the shaken box, the flash layer or the
 * launch overlay. A launch request shows an overlay that starts the chosen app and then clears the
 * request.
 */
package com.dranelia.airaslot.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dranelia.airaslot.AiraSlotViewModel
import com.dranelia.airaslot.InstalledAppInfo
import com.dranelia.airaslot.ui.theme.GoldBright
import com.dranelia.airaslot.ui.theme.ShadowOverlay
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The app's screen: a pager with one page per [BottomTab] under a bottom bar, the screen-wide
 * feedback (shake and flash), the app launch animation, the setup guide and the view model's events.
 */
@Composable
fun AiraSlotScreen(viewModel: AiraSlotViewModel) {
    // Collection runs only while the lifecycle is at least started, so the screen does not
    // recompose in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The page count follows BottomTab.entries, so a page index equals a tab's ordinal; both the
    // bar's selection and the pager's when rely on that order.
    val pagerState = rememberPagerState { BottomTab.entries.size }
    val errorSoundPlayer = remember { ErrorSoundPlayer() }
    val deviceFeedback = remember { DeviceFeedbackController(context) }
    // Holds the running feedback animation so that a newer event can cancel it before starting its
    // own.
    val feedbackJob = remember { mutableStateOf<Job?>(null) }
    val shakeOffset = remember { mutableStateOf(Offset.Zero) }
    val flashColor = remember { mutableStateOf(Color.Transparent) }
    val flashAlpha = remember { mutableStateOf(0f) }
    // Non-null while a launch animation plays; the animation sets it back to null when it ends,
    // and a newer request replaces it.
    val pendingAppLaunch = remember { mutableStateOf<AppLaunchAnimationRequest?>(null) }
    // Pages scrolled out of view leave composition, so the spin flag, the wheel, ball and glow
    // animatables and the sound live here to keep a spin's progress.
    val rouletteSpinning = remember { mutableStateOf(false) }
    val wheelRotation = remember { Animatable(0f) }
    val ballAngle = remember { Animatable(0f) }
    val landingGlow = remember { Animatable(0f) }
    val rouletteSound = remember { AssetSoundPlayer(context, "sounds/roulette.wav") }
    val requestReward = rememberRewardRequest(viewModel)

    // Keyed on the remembered error player, so this runs only when the screen leaves composition;
    // it releases the error player and stops the roulette sound.
    DisposableEffect(errorSoundPlayer) {
        onDispose {
            errorSoundPlayer.release()
            rouletteSound.stop()
        }
    }
    // A completed puzzle delivers its reward once, whichever tab shows.
    LaunchedEffect(uiState.gameState.completed, uiState.gameState.rewardDelivered) {
        // The effect reruns whenever either flag changes; this check stops a second request once
        // the reward is marked delivered.
        if (uiState.gameState.completed && !uiState.gameState.rewardDelivered) {
            requestReward(RewardRequestAction.AutoReward)
        }
    }
    // Keyed on the view model, so collection starts once and is cancelled with the composition;
    // every event goes to one collector that shares the screen's feedback and launch holders.
    LaunchedEffect(viewModel) {
        viewModel.events.collect(
            AiraSlotEventCollector(
                context, errorSoundPlayer, deviceFeedback, scope, feedbackJob,
                shakeOffset, flashColor, flashAlpha, pendingAppLaunch
            )
        )
    }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        bottomBar = {
            NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
                BottomTab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = pagerState.currentPage == tab.ordinal,
                        onClick = { scope.launch { scrollPagerToTab(pagerState, tab) } },
                        icon = { Icon(tabIcon(tab), contentDescription = null) },
                        label = { Text(tab.name) }
                    )
                }
            }
        }
    ) { padding ->
        Box(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .offset { shakeOffset.value.let { IntOffset(it.x.roundToInt(), it.y.roundToInt()) } }
        ) {
            HorizontalPager(state = pagerState) { page ->
                when (BottomTab.entries[page]) {
                    BottomTab.Apps -> AppsPage(
                        uiState = uiState,
                        onAppSelected = viewModel::onAppSelected,
                        onAppLongPress = { app -> openAppSettings(context, app) }
                    )
                    BottomTab.Slot -> SlotPage(
                        uiState = uiState,
                        onSpinResolved = ClassicSpinResolvedRef(viewModel),
                        onChoosePrediction = ChoosePredictionRef(viewModel),
                        onOpenGallery = { scope.launch { scrollPagerToTab(pagerState, BottomTab.Gallery) } }
                    )
                    BottomTab.Roulette -> RoulettePage(
                        uiState, viewModel, scope, rouletteSpinning, wheelRotation, ballAngle, landingGlow, rouletteSound
                    )
                    BottomTab.Gallery -> GalleryPage(uiState, viewModel, requestReward)
                }
            }
            // A full-screen flash layer drawn after the pager, so it tints every page;
            // animateFeedback sets its colour and alpha, which rest at transparent.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(flashColor.value.copy(alpha = flashAlpha.value))
            )
            // Drawn last so the launch overlay covers both the pages and the flash.
            pendingAppLaunch.value?.let { request ->
                AppLaunchAnimation(request) { pendingAppLaunch.value = null }
            }
        }
    }
    // Sits outside the Scaffold and shows while the state holds a step; step changes go back
    // through the view model.
    uiState.setupGuideStep?.let { step ->
        SetupGuideDialog(step = step, onStepChange = viewModel::updateSetupGuideStep)
    }
}

private fun tabIcon(tab: BottomTab) = when (tab) {
    BottomTab.Apps -> Icons.Filled.Home
    BottomTab.Slot -> Icons.Filled.PlayArrow
    BottomTab.Roulette -> Icons.Filled.Refresh
    BottomTab.Gallery -> Icons.Filled.Star
}

/** Grows the app's name over the screen, then starts the app's component in a new task. */
@Composable
private fun AppLaunchAnimation(request: AppLaunchAnimationRequest, onFinished: () -> Unit) {
    val context = LocalContext.current
    // Keyed on the request id, so a new request restarts from 0 even when the same app is launched
    // again.
    val progress = remember(request.id) { Animatable(0f) }
    LaunchedEffect(request.id) {
        // The app starts only after the 300 ms grow. runCatching swallows a failed start, so
        // onFinished always runs and the overlay never stays up.
        progress.animateTo(1f, tween(durationMillis = 300))
        // NEW_TASK starts the app in its own task instead of on top of this one.
        val launch = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(request.app.packageName, request.app.activityName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(launch) }
        onFinished()
    }
    Box(
        Modifier
            .fillMaxSize()
            .alpha(progress.value)
            .background(ShadowOverlay),
        contentAlignment = Alignment.Center
    ) {
        Text(
            request.app.label,
            modifier = Modifier.scale(0.6f + 0.8f * progress.value).padding(16.dp),
            style = MaterialTheme.typography.displayLarge,
            color = GoldBright
        )
    }
}

/**
 * Opens the system details page for the long-pressed app; a failed start is ignored.
 */
private fun openAppSettings(context: Context, app: InstalledAppInfo) {
    val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", app.packageName, null))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    runCatching { context.startActivity(details) }
}

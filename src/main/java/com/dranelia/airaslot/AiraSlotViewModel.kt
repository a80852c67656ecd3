/*
 * Keeps one StateFlow of screen state for a puzzle game played through roulette and classic slot
 * spins, next to a list of installed apps. Each persisted GameState from the repository flow is
 * merged into that screen state. User actions compute a new GameState through GameEngine, show it
 * at once and save it in a separate coroutine. Feedback, toasts and app-launch animations go out
 * as one-off events on a shared flow. Reward image downloads run on the IO dispatcher, guarded by
 * a busy flag on the screen state.
 */
package com.dranelia.airaslot

import android.app.Application
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.dranelia.airaslot.game.ClassicSlotPhase
import com.dranelia.airaslot.game.ClassicSlotResolution
import com.dranelia.airaslot.game.ClassicSlotState
import com.dranelia.airaslot.game.CompletionRewardManager
import com.dranelia.airaslot.game.GameEngine
import com.dranelia.airaslot.game.GameState
import com.dranelia.airaslot.game.GameStateRepository
import com.dranelia.airaslot.game.Prediction
import com.dranelia.airaslot.game.RouletteColor
import com.dranelia.airaslot.game.SpinResolution

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AiraSlotViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = GameStateRepository(application)
    private val installedAppRepository = InstalledAppRepository(application)

    private val _uiState = MutableStateFlow(AiraSlotUiState())
    val uiState: StateFlow<AiraSlotUiState> = _uiState.asStateFlow()

    /**
     * With no replay, the tryEmit calls below drop an event when no collector is subscribed, or
     * when one event is already waiting for a slow collector.
     */
    private val _events = MutableSharedFlow<AiraSlotEvent>(extraBufferCapacity = 1)
    val events: SharedFlow<AiraSlotEvent> = _events.asSharedFlow()

    /**
     * Only read and written inside the collector coroutine, so the launch preparation runs for the
     * first collected state only.
     */
    private var launchStateInitialized = false

    init {
        viewModelScope.launch {
            repository.gameStateFlow.collect { persistedState ->
                // The first emitted state is prepared for this launch and saved back if it changed.
                val state = if (launchStateInitialized) {
                    persistedState
                } else {
                    launchStateInitialized = true
                    val preparedState = prepareInitialGameState(persistedState)
                    if (preparedState != persistedState) {
                        // Written back only when preparation changed something, so an unchanged
                        // state causes no save.
                        repository.save(preparedState)
                    }
                    preparedState
                }
                _uiState.update {
                    // The branch order matters: the first state reached while loading resets the
                    // slot; a completed game forces the Completed phase; a slot still Completed
                    // after the game is no longer complete, as after a new puzzle, is reset; in
                    // every other case the in-memory slot state is kept.
                    val nextSlotState = when {
                        it.isLoading -> GameEngine.resetClassicSlotForLaunch(state)
                        state.completed -> it.classicSlotState.copy(phase = ClassicSlotPhase.Completed)
                        it.classicSlotState.phase == ClassicSlotPhase.Completed -> {
                            GameEngine.resetClassicSlotForLaunch(state)
                        }
                        else -> it.classicSlotState
                    }
                    it.copy(
                        gameState = state,
                        classicSlotState = nextSlotState,
                        isLoading = false
                    )
                }
            }
        }
        refreshInstalledApps()
    }

    fun selectColorBet(color: RouletteColor) {
        val current = _uiState.value.gameState
        if (current.completed) return
        // A null delta clears the last fragment change, so a bet change never shows an old reward
        // or penalty.
        persist(GameEngine.selectColorBet(current, color), fragmentsDelta = null)
    }

    fun choosePrediction(prediction: Prediction) {
        val slotState = _uiState.value.classicSlotState
        val gameState = _uiState.value.gameState
        // The prediction lives only in the in-memory slot state and is not saved.
        if (!slotState.needsPrediction || gameState.completed) return
        _uiState.update {
            it.copy(
                classicSlotState = GameEngine.selectPrediction(slotState, prediction),
                lastFragmentDelta = null
            )
        }
    }

    fun selectNumberBet(number: Int) {
        val current = _uiState.value.gameState
        if (current.completed) return
        persist(GameEngine.selectNumberBet(current, number), fragmentsDelta = null)
    }

    fun onSpinResolved(landedNumber: Int) {
        val current = _uiState.value.gameState
        // Drops a spin result that arrives when the game can no longer spin or has already been
        // completed.
        if (!current.canSpin || current.completed) return
        val resolution = GameEngine.resolveRouletteSpin(current, landedNumber)
        persist(resolution.state, fragmentsDelta = resolution.fragmentsDelta)
        // Feedback is emitted after the state update, so it matches the state the screen already
        // shows.
        emitFeedback(resolveFeedbackEffect(resolution))
    }

    fun onClassicSlotSpinResolved(reels: List<Int>) {
        val gameState = _uiState.value.gameState
        val slotState = _uiState.value.classicSlotState
        if (!slotState.canSpin || gameState.completed) return
        val resolution = GameEngine.resolveClassicSlotSpin(gameState, slotState, reels)
        persist(
            state = resolution.gameState,
            classicSlotState = resolution.slotState,
            fragmentsDelta = resolution.fragmentsDelta
        )
        emitFeedback(resolveClassicFeedbackEffect(resolution))
    }

    fun deliverCompletionRewardIfNeeded() {
        val stateBeforeDownload = _uiState.value
        if (stateBeforeDownload.isDeliveringReward || !stateBeforeDownload.gameState.completed) return
        // Automatic delivery happens at most once per completion, while downloadCompletedImage has
        // no such check and can save the image again.
        if (stateBeforeDownload.gameState.rewardDelivered) return

        runRewardDownload(
            downloadAction = {
                CompletionRewardManager.deliverReward(
                    getApplication(),
                    requireNotNull(stateBeforeDownload.gameState.puzzleImageAsset)
                )
            },
            updateRewardDelivered = true,
            successToastMessage = "Aira image saved to Download and applied as wallpaper."
        )
    }

    fun downloadCompletedImage() {
        val stateBeforeDownload = _uiState.value
        if (stateBeforeDownload.isDeliveringReward || !stateBeforeDownload.gameState.completed) return

        runRewardDownload(
            downloadAction = {
                CompletionRewardManager.downloadRewardImage(
                    getApplication(),
                    requireNotNull(stateBeforeDownload.gameState.puzzleImageAsset)
                )
            },
            updateRewardDelivered = false,
            successToastMessage = "Image downloaded to Downloads folder."
        )
    }

    fun loadNewPuzzleImage() {
        val gameState = _uiState.value.gameState
        if (_uiState.value.isDeliveringReward) return
        // Tracking runs before picking, so a just-completed Pro image is already in the unlocked
        // list passed to the picker.
        val current = trackUnlockedProImageIfNeeded(gameState)
        val nextImage = CompletionRewardManager.pickRandomPuzzleImageAsset(
            getApplication(),
            requireNotNull(current.puzzleImageAsset),
            current.unlockedProImageAssets
        )
        val newState = GameEngine.restartWithNewPuzzleImage(current, nextImage)
        // The slot is reset against the new state, and the null delta clears the last change
        // indicator.
        persist(newState, GameEngine.resetClassicSlotForLaunch(newState), null)
    }

    fun refreshInstalledApps() {
        _uiState.update {
            // The loading flag is raised only when no apps are listed yet, so a later refresh
            // keeps the old list on screen until the new one arrives.
            it.copy(isAppsLoading = it.installedApps.isEmpty())
        }
        viewModelScope.launch {
            val apps = installedAppRepository.loadInstalledApps()
            _uiState.update {
                it.copy(
                    installedApps = apps,
                    isAppsLoading = false
                )
            }
        }
    }

    fun updateSetupGuideStep(step: SetupGuideStep?) {
        _uiState.update { it.copy(setupGuideStep = step) }
    }

    fun setSpinAnimating(isAnimating: Boolean) {
        _uiState.update { it.copy(isSpinAnimating = isAnimating) }
    }

    fun onAppSelected(app: InstalledAppInfo) {
        // App taps are ignored while a spin animation runs.
        if (_uiState.value.isSpinAnimating) return
        _events.tryEmit(AiraSlotEvent.AnimateAppLaunch(app))
    }

    private fun runRewardDownload(
        downloadAction: () -> Uri?,
        updateRewardDelivered: Boolean,
        successToastMessage: String?
    ) {
        // The flag is set before the coroutine starts, so a second call made right away returns at
        // its isDeliveringReward check.
        _uiState.update { it.copy(isDeliveringReward = true) }
        viewModelScope.launch {
            // Saving and the wallpaper run off the main thread; a failure counts as no Uri.
            val downloadedUri = withContext(Dispatchers.IO) { runCatching(downloadAction).getOrNull() }
            if (downloadedUri != null) {
                // Builds on the game state read after the download, not the snapshot taken before
                // it, so changes made during the download are kept. Because of the OR,
                // rewardDelivered never goes from true back to false.
                val updated = _uiState.value.gameState.copy(
                    rewardDelivered = _uiState.value.gameState.rewardDelivered || updateRewardDelivered,
                    rewardUri = downloadedUri.toString()
                )
                repository.save(updated)
                _uiState.update { it.copy(gameState = updated) }
                if (successToastMessage != null) {
                    _events.emit(AiraSlotEvent.ShowToast(successToastMessage))
                }
            }
            // This is reached on a null Uri or a failure too. Nothing is saved and no toast is
            // shown, but the busy flag is still released.
            _uiState.update { it.copy(isDeliveringReward = false) }
        }
    }

    /**
     * Defaults are read at call time. Leaving out classicSlotState keeps the current slot, and
     * leaving out fragmentsDelta keeps the last shown change.
     */
    private fun persist(
        state: GameState,
        classicSlotState: ClassicSlotState = _uiState.value.classicSlotState,
        fragmentsDelta: Int? = _uiState.value.lastFragmentDelta
    ) {
        val trackedState = trackUnlockedProImageIfNeeded(state)
        // The screen state changes at once. The save runs in its own coroutine, so each call
        // starts a separate write.
        _uiState.update {
            it.copy(
                gameState = trackedState,
                classicSlotState = classicSlotState,
                isLoading = false,
                lastFragmentDelta = fragmentsDelta
            )
        }
        viewModelScope.launch {
            repository.save(trackedState)
        }
    }

    private fun prepareInitialGameState(persistedState: GameState): GameState {
        // Steps run in this order: resolve the image asset, normalize the unlocked list, apply the
        // launch reset, then track a completed Pro image.
        val resolvedPuzzleImageAsset = CompletionRewardManager.resolvePuzzleImageAsset(getApplication(), persistedState)
        return trackUnlockedProImageIfNeeded(
            GameEngine.resetForLaunch(
                persistedState.copy(
                    puzzleImageAsset = resolvedPuzzleImageAsset,
                    unlockedProImageAssets = CompletionRewardManager.normalizeUnlockedProImageAssets(
                        getApplication(),
                        persistedState.unlockedProImageAssets
                    )
                )
            )
        )
    }

    // Pro users keep every completed puzzle image in their unlocked list.
    private fun trackUnlockedProImageIfNeeded(state: GameState): GameState {
        // The list is normalized on every call, whether or not the game has been completed or Pro
        // is enabled.
        val normalizedAssets = CompletionRewardManager.normalizeUnlockedProImageAssets(
            getApplication(),
            state.unlockedProImageAssets
        )
        if (state.completed && ProAccessManager.isProEnabled(getApplication())) {
            // A completed state without an image asset only gets the normalized list.
            val currentAsset = state.puzzleImageAsset ?: return state.copy(
                unlockedProImageAssets = normalizedAssets
            )
            if (currentAsset in normalizedAssets) {
                return state.copy(unlockedProImageAssets = normalizedAssets)
            }
            // The current asset is appended at the end. For example, a list of ["a"] with current
            // asset "b" becomes ["a", "b"], while a current asset "a" leaves the list as it is.
            return state.copy(unlockedProImageAssets = normalizedAssets + currentAsset)
        }
        // The same instance is returned when normalization changed nothing, so callers comparing
        // states see no change.
        if (normalizedAssets == state.unlockedProImageAssets) return state
        return state.copy(unlockedProImageAssets = normalizedAssets)
    }

    private fun resolveFeedbackEffect(resolution: SpinResolution): FeedbackEffect? {
        return when {
            // A delta of +3 gives Reward, -2 gives Penalty, and 0 gives null, in which case
            // emitFeedback sends nothing.
            resolution.fragmentsDelta > 0 -> FeedbackEffect.Reward
            resolution.fragmentsDelta < 0 -> FeedbackEffect.Penalty
            else -> null
        }
    }

    private fun resolveClassicFeedbackEffect(resolution: ClassicSlotResolution): FeedbackEffect? {
        return when {
            // Uses the same sign rule as roulette spins, applied to the classic slot result.
            resolution.fragmentsDelta > 0 -> FeedbackEffect.Reward
            resolution.fragmentsDelta < 0 -> FeedbackEffect.Penalty
            else -> null
        }
    }

    private fun emitFeedback(effect: FeedbackEffect?) {
        if (effect != null) {
            _events.tryEmit(AiraSlotEvent.TriggerFeedback(effect))
        }
    }
}

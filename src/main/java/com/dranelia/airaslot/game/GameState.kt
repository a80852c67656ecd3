package com.dranelia.airaslot.game

import kotlinx.serialization.Serializable

/**
 * 一局游戏的完整状态。
 *
 * 加 @Serializable 使其整体可序列化。
 *
 * 字段:
 *   - phase: GamePhase 状态机当前位置
 *   - selectedColor / selectedNumber: 玩家赌注. null,null = 未选.
 *   - lastLandedNumber/Color/HitType: 最近一次落点结果
 *   - unlockedFragments: 玩家已收集的拼图碎片索引 list
 *   - puzzleImageAsset: 当前 puzzle 图片的 assets 路径
 *   - unlockedProImageAssets: 已解锁的 Pro 大图 assets path list
 *   - slotSoundEnabled: 老虎机音频开关
 *   - completed: game 是否已完成
 *   - rewardDelivered/rewardUri: 奖励相关字段
 */
@Serializable
data class GameState(
    val phase: GamePhase = GamePhase.AwaitingBet,
    /** 玩家选中的颜色 (Color bet 时非 null) */
    val selectedColor: RouletteColor? = null,
    /** 玩家选中的数字 (ExactNumber bet 时非 null) */
    val selectedNumber: Int? = null,
    val lastLandedNumber: Int? = null,
    val lastLandedColor: RouletteColor? = null,
    val lastHitType: RouletteHitType? = null,
    /** 已解锁的拼图碎片索引列表. */
    val unlockedFragments: List<Int> = emptyList(),
    /** 当前 puzzle 使用的大图 assets 路径. */
    val puzzleImageAsset: String? = null,
    /** Pro 模式已解锁的大图 assets path list. */
    val unlockedProImageAssets: List<String> = emptyList(),
    /** 老虎机音频总开关. 默认开. */
    val slotSoundEnabled: Boolean = true,
    /** game 是否已完成. */
    val completed: Boolean = false,
    val rewardDelivered: Boolean = false,
    val rewardUri: String? = null,
    val launchRequested: Boolean = false,
    val launchMessage: String? = null,
) {
    /** 已解锁碎片总数 (computed). */
    val fragmentCount: Int get() = unlockedFragments.size

    /** 玩家选定的赌注类型. selectedNumber 非 null 时优先视为 ExactNumber; 都为 null -> null. */
    val selectedBetType: RouletteBetType? get() = when {
        // This check must stay first. Swapping the order would make a state holding both a number
        // and a color count as a Color bet. A number of 0 still counts, since only null is tested.
        selectedNumber != null -> RouletteBetType.ExactNumber
        // Reached only when selectedNumber is null. If both are null, the result makes canSpin
        // false.
        selectedColor != null -> RouletteBetType.Color
        else -> null
    }

    /** 是否可点 Spin 按钮: 选了赌注 + 未完成. */
    val canSpin: Boolean get() = selectedBetType != null && !completed
}

/*
 * Animates the pager to the page at the tab's ordinal, and skips the animation when that page is
 * already showing.
 */
package com.dranelia.airaslot.ui

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollPagerToTab(pagerState: PagerState, tab: BottomTab) {
    if (pagerState.currentPage != tab.ordinal) {
        pagerState.animateScrollToPage(tab.ordinal)
    }
}

/*
 * Three browse modes, declared in the order Home, Index, Results.
 */
package com.dranelia.airaslot.ui

internal enum class AppsBrowseMode {
    Home,
    Index,
    Results
}

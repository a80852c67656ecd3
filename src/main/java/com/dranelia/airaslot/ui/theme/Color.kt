package com.dranelia.airaslot.ui.theme

import androidx.compose.ui.graphics.Color

// ── Palette "Ruang Waktu Kuno" ──────────────────────────────

/** Background utama: batu basalt gelap */
val Obsidian = Color(0xFF120F0C)

/** Permukaan kartu dan panel */
val ObsidianSurface = Color(0xFF1A1612)

/** Warna batu pasir candi */
val Sandstone = Color(0xFF2B241D)

/** Batu pasir terang */
val SandstoneLight = Color(0xFF4A3F31)

/** Emas matahari terbit */
val GoldBright = Color(0xFFE1B43A)

/** Emas pudar */
val GoldMuted = Color(0xFFB68D2B)

/** Emas gelap */
val GoldDark = Color(0xFF7A5A18)

/** Emas lembut — untuk teks di atas background dan surface */
val GoldSoft = Color(0xFFCCAB54)

/** Putih perkamen */
val IvoryMist = Color(0xFFB2A77F)

/** Overlay bayangan semi-transparan */
val ShadowOverlay = Color(0xCC0E0B08)

/** Warna untuk tile yang belum terbuka */
val LockedTile = Color(0xFF171310)

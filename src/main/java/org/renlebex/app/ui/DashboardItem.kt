/*
 * Immutable holder of a key, two text lines and an icon; data-class equality and copy cover all
 * four fields.
 */
package org.renlebex.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class DashboardItem(
    val key: String,
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
)

/*
 * Screen state for one module's item list, with its identifier, title, loading flag and optional
 * error.
 */
package org.renlebex.app

import org.renlebex.app.data.model.ModuleItemDto

data class ModuleUiState(
    val module: String = "",
    val title: String = "",
    val isLoading: Boolean = false,
    val items: List<ModuleItemDto> = emptyList(),
    val errorMessage: String? = null
)

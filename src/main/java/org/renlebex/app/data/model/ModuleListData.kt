/*
 * Groups a module name and a title with its list of ModuleItemDto items.
 */
package org.renlebex.app.data.model

data class ModuleListData(
    val module: String,
    val title: String,
    val items: List<ModuleItemDto>
)

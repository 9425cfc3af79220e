/*
 * Describes one list item with id, title, subtitle, detail and status strings.
 */
package org.renlebex.app.data.model

data class ModuleItemDto(
    val id: String,
    val title: String,
    val subtitle: String,
    val detail: String,
    val status: String
)

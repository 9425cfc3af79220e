/*
 * Pairs a success flag and message with ModuleListData, which is nullable.
 */
package org.renlebex.app.data.model

data class ModuleListResponse(
    val success: Boolean,
    val message: String,
    val data: ModuleListData?
)

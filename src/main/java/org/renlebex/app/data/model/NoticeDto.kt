/*
 * Holds one notice as immutable values, keeping its type, priority, status and timestamps as raw
 * strings rather than parsed types.
 */
package org.renlebex.app.data.model

data class NoticeDto(
    val id: Long,
    val type: String,
    val title: String,
    val body: String,
    val image_url: String?,
    val link_url: String?,
    val priority: String,
    val show_popup: Boolean,
    val status: String,
    val created_by_name: String?,
    val publish_from: String?,
    val publish_until: String?,
    val created_at: String,
    val updated_at: String,
    val is_read: Boolean,
)

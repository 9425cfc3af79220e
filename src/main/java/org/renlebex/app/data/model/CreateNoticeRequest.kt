/*
 * Holds the fields for creating a notice; only title and body are required, and every other field
 * falls back to its default.
 */
package org.renlebex.app.data.model

data class CreateNoticeRequest(
    val title: String,
    val body: String,
    val type: String = "Notice",
    val priority: String = "Normal",
    val link_url: String? = null,
    val show_popup: Boolean = true,
    val show_ticker: Boolean = true,
    val status: String = "Active",
    val publish_from: String? = null,
    val publish_until: String? = null
)

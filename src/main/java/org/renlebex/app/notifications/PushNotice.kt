package org.renlebex.app.notifications

data class PushNotice(
    val id: Long,
    val type: String,
    val title: String,
    val body: String,
    val priority: String,
    val linkUrl: String? = null,
    val issuedBy: String? = null,
    val publishedAt: String? = null
)

/*
 * Notice screen state: the list and its search query, the unread count, publish rights and
 * progress, plus separate error and action messages.
 */
package org.renlebex.app

import org.renlebex.app.data.model.NoticeDto

data class NoticeUiState(
    val isLoading: Boolean = false,
    val isPublishing: Boolean = false,
    val query: String = "",
    val notices: List<NoticeDto> = emptyList(),
    val unreadCount: Int = 0,
    val canPublish: Boolean = false,
    val errorMessage: String? = null,
    val actionMessage: String? = null
)

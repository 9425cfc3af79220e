/*
 * Groups a list of notices with an unread count and a publish flag.
 */
package org.renlebex.app.data.model

data class NoticeListData(
    val notices: List<NoticeDto>,
    val unread_count: Int,
    val can_publish: Boolean,
)

/*
 * Holds one notice id, of the same Long type as the id in NoticeDto.
 */
package org.renlebex.app.data.model

data class NoticeReadRequest(
    val notice_id: Long,
)

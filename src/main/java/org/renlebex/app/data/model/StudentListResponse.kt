/*
 * Wraps student list data with a success flag and message, and data may be null.
 */
package org.renlebex.app.data.model

data class StudentListResponse(
    val success: Boolean,
    val message: String,
    val data: StudentListData?,
)

/*
 * Pairs student summaries with a total count that nothing ties to the list's size.
 */
package org.renlebex.app.data.model

data class StudentListData(
    val students: List<StudentSummaryDto>,
    val total: Int,
)

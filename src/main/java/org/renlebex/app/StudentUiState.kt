/*
 * Student list screen state: a loading flag, the summaries and optional error text.
 */
package org.renlebex.app

import org.renlebex.app.data.model.StudentSummaryDto

data class StudentUiState(
    val isLoading: Boolean = false,
    val students: List<StudentSummaryDto> = emptyList(),
    val errorMessage: String? = null
)

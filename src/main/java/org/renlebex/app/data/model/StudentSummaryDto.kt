package org.renlebex.app.data.model

/**
 * One row of students/list.php; reg_no stays null until a registration number is given.
 */
data class StudentSummaryDto(
    val id: Long,
    val student_name: String,
    val reg_no: String?,
    val father_name: String,
    val mobile: String,
    val email: String,
    val course: String,
    val semester: String,
    val session: String,
    val status: String,
    val total_fees: Double,
    val fees_paid: Double,
    val fees_due: Double,
)

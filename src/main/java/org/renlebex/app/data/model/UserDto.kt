package org.renlebex.app.data.model

/**
 * The signed-in user as the API returns it; role is one of student, teacher, staff or admin.
 */
data class UserDto(
    val full_name: String,
    val role: String,
    val login_id: String,
)

/*
 * Carries a token, its expiry as a string, and the user.
 */
package org.renlebex.app.data.model

data class LoginData(
    val token: String,
    val expires_at: String,
    val user: UserDto
)

/*
 * Pairs a success flag and message with LoginData, which is nullable.
 */
package org.renlebex.app.data.model

data class LoginResponse(
    val success: Boolean,
    val message: String,
    val data: LoginData?
)

/*
 * Bundles a login ID, a password and a role together.
 */
package org.renlebex.app.data.model

data class LoginRequest(
    val login_id: String,
    val password: String,
    val role: String
)

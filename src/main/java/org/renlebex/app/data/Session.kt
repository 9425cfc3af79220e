/*
 * Signed-in user state; any blank token counts as logged out.
 */
package org.renlebex.app.data

data class Session(
    val token: String = "",
    val name: String = "",
    val role: String = "",
    val loginId: String = ""
) {
    val isLoggedIn: Boolean get() = token.isNotBlank()
}

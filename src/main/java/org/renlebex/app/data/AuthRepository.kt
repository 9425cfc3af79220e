/*
 * Logs in and out against the API and keeps SessionStore in step with the result.
 */
package org.renlebex.app.data

import org.renlebex.app.data.model.LoginRequest

class AuthRepository(
    private val api: ApiService,
    private val sessionStore: SessionStore
) {
    suspend fun login(loginId: String, password: String, role: String): Result<Session> = runCatching {
        val response = api.login(LoginRequest(loginId.trim(), password, role.lowercase()))
        val data = response.data
        // A failed response or missing data throws the server message, which runCatching turns
        // into a failure before anything is saved.
        if (!response.success || data == null) error(response.message)
        sessionStore.save(data.token, data.user)
        Session(data.token, data.user.full_name, data.user.role, data.user.login_id)
    }

    suspend fun logout() {
        // Server-side logout failures are ignored; the local session is always cleared
        runCatching { api.logout() }
        sessionStore.clear()
    }
}

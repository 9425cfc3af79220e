/*
 * Keeps the signed-in user's session and the id of the last notified notice in one Preferences
 * DataStore, and exposes both as flows that re-emit on every change. save writes all session
 * fields in a single edit and resets the notice marker, while clear removes every key.
 */
package org.renlebex.app.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.renlebex.app.data.model.UserDto

/**
 * The delegate gives one shared DataStore for this file name, and every read and write below goes
 * through it.
 */
internal val Context.sessionDataStore by preferencesDataStore(name = "dnvm_session")

class SessionStore(private val context: Context) {
    private object Keys {
        val token = stringPreferencesKey("token")
        val name = stringPreferencesKey("name")
        val role = stringPreferencesKey("role")
        val loginId = stringPreferencesKey("login_id")
        val lastNotifiedNoticeId = longPreferencesKey("last_notified_notice_id")
    }

    // Missing keys become empty strings, so a cleared or never-saved store emits a Session whose
    // token is "" rather than null.
    val session: Flow<Session> = context.sessionDataStore.data.map { prefs ->
        Session(
            token = prefs[Keys.token] ?: "",
            name = prefs[Keys.name] ?: "",
            role = prefs[Keys.role] ?: "",
            loginId = prefs[Keys.loginId] ?: "",
        )
    }
    val lastNotifiedNoticeId: Flow<Long> = context.sessionDataStore.data.map { prefs ->
        prefs[Keys.lastNotifiedNoticeId] ?: 0L
    }

    suspend fun save(token: String, user: UserDto) {
        context.sessionDataStore.edit {
            it[Keys.token] = token
            it[Keys.name] = user.full_name
            // Roles are stored lowercased, so "ADMIN" is saved as "admin" and readers must compare
            // against lowercase values.
            it[Keys.role] = user.role.lowercase()
            it[Keys.loginId] = user.login_id
            // Each new login starts notice tracking again from 0, the same value the flow reports
            // when the key is absent.
            it[Keys.lastNotifiedNoticeId] = 0L
        }
    }

    suspend fun setLastNotifiedNoticeId(noticeId: Long) {
        context.sessionDataStore.edit { it[Keys.lastNotifiedNoticeId] = noticeId }
    }

    // Returns the emptied preferences snapshot that edit produces.
    suspend fun clear(): Preferences =
        context.sessionDataStore.edit { it.clear() }
}

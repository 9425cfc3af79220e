package org.renlebex.app.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * The top-level delegate keeps one DataStore per process for this file.
 */
internal val Context.sessionDataStore by preferencesDataStore(name = "dnvm_session")

/*
 * Prepares notification delivery when the process starts and gives WorkManager a default
 * configuration.
 */
package org.renlebex.app

import android.app.Application
import androidx.work.Configuration
import org.renlebex.app.notifications.ensureNoticeChannel
import org.renlebex.app.notifications.NoticeSyncScheduler
import org.renlebex.app.notifications.PushRegistration

class DnvmApplication : Application(), Configuration.Provider {
    /** WorkManager starts on demand with this configuration; the manifest removes its startup initializer. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Creates the notice channel before push registration, so any notification posted later
        // has a channel to use.
        ensureNoticeChannel(this)
        // Clears any scheduled notice sync work on every process start.
        NoticeSyncScheduler.cancel(this)
        PushRegistration.subscribeToAllNotices(this)
    }
}

package org.renlebex.app

import android.app.Application
import org.renlebex.app.notifications.ensureNoticeChannel
import org.renlebex.app.notifications.NoticeSyncScheduler
import org.renlebex.app.notifications.PushRegistration

class DnvmApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Runs on every process start, before any activity, so each of these calls must be safe to
        // repeat.
        ensureNoticeChannel(this)
        NoticeSyncScheduler.cancel(this)
        PushRegistration.subscribeToAllNotices(this)
    }
}

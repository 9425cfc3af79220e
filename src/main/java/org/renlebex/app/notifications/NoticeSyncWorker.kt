package org.renlebex.app.notifications

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.flow.first
import org.renlebex.app.data.ApiClient
import org.renlebex.app.data.SessionStore
import java.util.Locale

class NoticeSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        val store = SessionStore(applicationContext)
        val session = store.session.first()
        if (!session.isLoggedIn || session.role.lowercase(Locale.ROOT) != "student") return Result.success()
        return runCatching {
            val service = ApiClient.create(applicationContext, store)
            val response = service.notices(limit = 30)
            val latest = response.data?.notices
                .orEmpty()
                .filter { !it.is_read && it.status.equals("Active", ignoreCase = true) }
                .maxByOrNull { it.id }
            val lastNotified = store.lastNotifiedNoticeId.first()
            if (response.success && latest != null && latest.id > lastNotified) {
                showNoticeNotification(applicationContext, latest)
                store.setLastNotifiedNoticeId(latest.id)
            }
            Result.success()
        }.getOrElse { Result.retry() }
    }
}

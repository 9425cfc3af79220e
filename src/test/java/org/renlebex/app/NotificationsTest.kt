/*
 * Checks the notifications the app posts, under Robolectric, through two entry points: the sync
 * worker, built with TestListenableWorkerBuilder and run directly, and the push messaging service,
 * which is handed a RemoteMessage. Both tests then read what was actually posted from
 * Robolectric's shadow of NotificationManager.
 */
package org.renlebex.app

import android.app.Notification
import android.app.NotificationManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.renlebex.app.notifications.NoticeMessagingService
import org.renlebex.app.notifications.NoticeSyncWorker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @get:Rule
    val api = ApiRule()

    /**
     * This is a getter, not a stored list, so each read returns everything posted so far in the
     * test.
     */
    private val notifications
        get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    private val titles
        get() = notifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    /**
     * doWork is a suspend function, so runBlocking waits for it to finish. Each call builds a new
     * worker, so any state carried between syncs must live outside the worker.
     */
    private fun sync() = runBlocking { TestListenableWorkerBuilder<NoticeSyncWorker>(context).build().doWork() }

    @Test
    fun syncWorkerNotifiesASignedInStudentOncePerNotice() {
        sync()
        signIn("teacher")
        sync()
        // A sync before anyone signs in, and a sync while a teacher is signed in, must both post
        // nothing.
        assertEquals(emptyList<String>(), titles)
        signIn("student")
        sync()
        // The second sync must not post the same notice again; the single title expected below is
        // what shows that it didn't.
        sync()
        assertEquals(listOf("Fee deadline"), titles)
    }

    @Test
    fun pushedNoticeBecomesANotificationThatOpensNotices() {
        // setupService creates the service and runs its onCreate before the message is delivered.
        val service = Robolectric.setupService(NoticeMessagingService::class.java)
        service.onMessageReceived(
            RemoteMessage.Builder("dnvm_all")
                .setData(mapOf("id" to "9", "type" to "Notice", "title" to "Holiday", "body" to "Closed tomorrow", "priority" to "High"))
                .build()
        )
        val notification = notifications.single()
        assertEquals("Holiday", notification.extras.getString(Notification.EXTRA_TITLE))
        // contentIntent is a PendingIntent. Its shadow's savedIntent is the Intent it wraps, so
        // this checks the action that tapping the notification sends.
        assertEquals(MainActivity.ACTION_OPEN_NOTICES, shadowOf(notification.contentIntent).savedIntent.action)
    }
}

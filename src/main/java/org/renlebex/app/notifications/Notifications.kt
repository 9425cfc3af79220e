/*
 * Sets up the notice channel, cancels the named periodic work and posts one notification per
 * notice. Both PushNotice and NoticeDto end up in the same builder, and ensureNoticeChannel must
 * have run before anything is posted, since notifications on a missing channel are not shown on
 * Android 8 and later.
 */
package org.renlebex.app.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.WorkManager
import org.renlebex.app.MainActivity
import org.renlebex.app.R
import org.renlebex.app.data.model.NoticeDto

/**
 * The builder at the bottom of the file posts to this same id, so renaming it means a new channel
 * that users must set up again.
 */
const val NOTICE_CHANNEL_ID = "college_notices"

/**
 * Creating a channel that already exists changes nothing, so this is safe on every start.
 */
fun ensureNoticeChannel(context: Context) {
    val channel = NotificationChannelCompat.Builder(NOTICE_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
        .setName("College notices")
        .build()
    NotificationManagerCompat.from(context).createNotificationChannel(channel)
}

/**
 * The periodic notice sync is no longer scheduled; each start cancels any that an older version
 * left behind, since push now brings new notices.
 */
object NoticeSyncScheduler {
    const val WORK_NAME = "notice_sync"

    fun cancel(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
    }
}

/**
 * Maps the API field names onto PushNotice in its constructor order, with created_by_name as the
 * issuer and publish_from as the publish time.
 */
fun showNoticeNotification(context: Context, notice: NoticeDto) = showNoticeNotification(
    context,
    PushNotice(notice.id, notice.type, notice.title, notice.body, notice.priority, notice.link_url, notice.created_by_name, notice.publish_from)
)

/**
 * One notification per notice id; a tap opens MainActivity, which shows the notice center.
 */
fun showNoticeNotification(context: Context, notice: PushNotice) {
    // SINGLE_TOP with CLEAR_TOP hands the tap to a running MainActivity through onNewIntent
    // instead of stacking a second copy.
    val intent = Intent(context, MainActivity::class.java)
        .setAction(MainActivity.ACTION_OPEN_NOTICES)
        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    // Using the notice id as the request code gives each notice its own PendingIntent.
    // FLAG_UPDATE_CURRENT lets a repeat for the same id reuse that intent.
    val tap = PendingIntent.getActivity(
        context,
        notice.id.toInt(),
        intent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
    val notification = NotificationCompat.Builder(context, NOTICE_CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(notice.title)
        .setContentText(notice.body)
        .setStyle(NotificationCompat.BigTextStyle().bigText(notice.body))
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setContentIntent(tap)
        .setAutoCancel(true)
        .build()
    // Notifying again with the same id replaces the earlier notification for that notice rather
    // than adding a second one.
    NotificationManagerCompat.from(context).notify(notice.id.toInt(), notification)
}

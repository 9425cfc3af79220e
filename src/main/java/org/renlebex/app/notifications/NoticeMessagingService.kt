/*
 * Turns each incoming push message into a PushNotice and passes it to showNoticeNotification.
 * Every text field falls back first to the message's own notification payload where one exists,
 * then to a fixed default, so a sparse payload still shows something.
 */
package org.renlebex.app.notifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives notices pushed to the all-notices topic as data messages, keyed as the API names a
 * notice's fields, and shows each one as a notification.
 */
class NoticeMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // The notice id becomes the notification id and the tap request code, so a message without
        // a numeric id is dropped and nothing is shown.
        val id = data["id"]?.toLongOrNull() ?: return
        showNoticeNotification(
            this,
            PushNotice(
                id = id,
                type = data["type"] ?: "Notice",
                title = data["title"] ?: message.notification?.title ?: "New notice",
                body = data["body"] ?: message.notification?.body ?: "",
                priority = data["priority"] ?: "Normal",
                linkUrl = data["link_url"],
                issuedBy = data["issued_by"],
                publishedAt = data["published_at"]
            )
        )
    }
}

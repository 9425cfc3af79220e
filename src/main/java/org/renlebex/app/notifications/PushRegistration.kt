package org.renlebex.app.notifications

import android.content.Context
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

object PushRegistration {
    private const val TAG = "DNVM-Push"
    const val ALL_NOTICES_TOPIC = "dnvm_all"

    fun subscribeToAllNotices(context: Context) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            Log.w(TAG, "Firebase is not configured. Add app/google-services.json.")
            return
        }
        val messaging = FirebaseMessaging.getInstance()
        messaging.isAutoInitEnabled = true
        messaging.subscribeToTopic(ALL_NOTICES_TOPIC)
            .addOnSuccessListener { Log.i(TAG, "Subscribed to college notices.") }
            .addOnFailureListener { error -> Log.w(TAG, "Notice subscription will be retried by Firebase.", error) }
    }
}

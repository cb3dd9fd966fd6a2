/*
 * Registers the app's single notification channel at default importance, with its id and name
 * taken from string resources; NotificationChannel needs API 26 or later.
 */
package de.miralor.applike

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

object NotificationChannels {
    fun createNotificationChannels(context: Context) {
        val channel = NotificationChannel(
            context.getString(R.string.notification_channel_id),
            context.getString(R.string.notification_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }
}

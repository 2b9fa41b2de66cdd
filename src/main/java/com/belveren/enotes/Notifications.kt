/*
 * Posts one ongoing notification whose tap opens the Share activity with a plain-text send intent,
 * and removes it again. A flag in Global blocks any repeat post until cancelNotification clears
 * it, so the notification can only reappear after a cancel.
 */
package com.belveren.enotes

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.belveren.enotes.sharetoapp.Share

object Notifications {
    private val notificationManager = EnotesApp.app.getSystemService(
        Context.NOTIFICATION_SERVICE
    ) as NotificationManager

    @JvmStatic fun showNotification(activity: Activity) {
        // Only the first call after start, or after cancelNotification, posts anything; later
        // calls return here.
        if (Global.notificationShown) return
        Global.notificationShown = true

        val intent = Intent(EnotesApp.app, Share::class.java)
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, "com.belveren.enotes")

        // FLAG_UPDATE_CURRENT lets a repeat with request code 0 replace the extras of an existing
        // PendingIntent; FLAG_IMMUTABLE stops the receiving side from altering it.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            activity,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Channels exist only from API 26; the channel ID must equal the one given to the builder
        // below, or the notification is not shown there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "Epsilon Notes Notification",
                "Epsilon Notes Notification",
                NotificationManager.IMPORTANCE_LOW
            )

            channel.setShowBadge(false)
            notificationManager?.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(
            activity,
            "Epsilon Notes Notification"
        )
        notification.setContentTitle("Epsilon Notes")
        notification.setContentText("Add a quick note to the Buffer")
        // Ongoing means the user cannot swipe it away; only cancelNotification removes it.
        notification.setOngoing(true)
        notification.setContentIntent(pendingIntent)
        notification.setSmallIcon(R.drawable.ic_launcher)
        notification.setPriority(NotificationCompat.PRIORITY_HIGH)

        // The fixed ID 1 makes any repost replace the shown notification instead of adding
        // another.
        notificationManager?.notify(1, notification.build())
    }

    @JvmStatic fun cancelNotification() {
        Global.notificationShown = false
        // cancelAll removes every notification this app has posted, not just ID 1.
        notificationManager?.cancelAll()
    }
}

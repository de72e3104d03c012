/*
 * Turns each incoming push broadcast into a status-bar notification that carries its "message"
 * extra, unless the "toggel_button" preference is "off". The wake lock is taken before the
 * notification is built and let go after it is posted. A tap on the notification opens
 * NotificationActivity and removes the notification.
 */
package com.mivilor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivilor.utility.Utility;

public class GcmMessageReceiver extends BroadcastReceiver 
{

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        //---the settings toggle turns push notifications off---
        if (Utility.getSharedPreferences(context, "toggel_button").equals("off"))
            return;

        String message = intent.getStringExtra("message");

        WakeLocker.acquire(context);

        //---show the message; a tap opens the notifications screen---
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, NotificationActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify((int) System.currentTimeMillis(), notification);

        WakeLocker.release();
    }

}

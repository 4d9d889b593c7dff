/*
 * Turns a broadcast with action "com.garlalin.alarm" into a notification. The AlarmManageInfo
 * parcel in the "info" extra supplies the drug name shown under a fixed title.
 */
package com.garlalin.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlalin.R;
import com.garlalin.bean.AlarmManageInfo;

public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * Fixed notification id, so a new alarm replaces the previous notification instead of adding
     * another.
     */
    private static int                 MOOD_NOTIFICATIONS = 1111;


    @Override
    public void onReceive( Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.garlalin.alarm".equals(action))
        {
            AlarmManageInfo info = intent.getParcelableExtra("info");

            showNotification( context, info);
        }

    }

    private void showNotification( Context context, AlarmManageInfo info)
    {
        NotificationManager mNM;
        mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Plays the default sound, and setAutoCancel removes the notification once it is tapped.
        Notification noti = new Notification.Builder( context).setContentTitle("用药提醒").setContentText( info.getAlarmDrugName()) 
                .setSmallIcon(R.drawable.ic_launcher).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel( true).build();        mNM.notify(MOOD_NOTIFICATIONS, noti);
    }
}

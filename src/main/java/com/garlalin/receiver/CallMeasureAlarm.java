/*
 * Opens AlarmMeasureAlertActivity for every broadcast it receives, without checking the action.
 */
package com.garlalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlalin.activity.AlarmMeasureAlertActivity;

public class CallMeasureAlarm extends BroadcastReceiver
{

    @Override
    public void onReceive( Context context, Intent intent)
    {
        Intent myintent = new Intent( context, AlarmMeasureAlertActivity.class);
        // The activity is started from a receiver rather than an activity, so it needs its own
        // task.
        myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myintent);
    }

}

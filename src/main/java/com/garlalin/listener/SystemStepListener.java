/*
 * Records pedometer data from Android step sensors into today's per-patient database record, using
 * the patient id kept in the "androidClient" shared preferences. Step-counter events overwrite the
 * record's current_value with the sensor total, creating the record with default values when none
 * exists. Step-detector events add one to current_setp, but only on a record that already exists.
 * One shared instance is handed out by newInstance.
 */
package com.garlalin.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.garlalin.bean.PedometerUserProfileInfo;
import com.garlalin.database.PedometerUserDBHelper;
import com.garlalin.tool.DateUtil;
import com.garlalin.tool.StringUtils;

public class SystemStepListener implements SensorEventListener
{
    private Context context;

    /**
     * Single shared instance; newInstance creates it once and returns it afterwards.
     */
    private static SystemStepListener mInstence;
    
    
    /**
     * Only the context from the first call is stored; later calls get the same object and their
     * context argument is ignored.
     */
    public static SystemStepListener newInstance( Context context)
    {
        if (mInstence == null)
        {
            mInstence = new SystemStepListener( context);
        }
        return mInstence; 
    }

    private SystemStepListener(Context context)
    {
        this.context = context;
        context.getSharedPreferences("androidClient",
                                     Context.MODE_PRIVATE);
    }

    @Override
    public void onSensorChanged( SensorEvent event)
    {
        // A step counter reports the total steps since the device booted in values[0], so the
        // value replaces the stored count instead of being added to it.
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER )
        {
            context.getSharedPreferences("androidClient",
                                         Context.MODE_PRIVATE);
            this.setStep( (int) event.values[0]);
        }else if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR && !StringUtils.isEmpty(getPatientId( context)) )
        {
            // Detector events are handled only when a patient id is stored, and a value of 1.0
            // marks one detected step, so each such event adds exactly one.
            if (event.values[0] == 1.0)
                this.countStep( 1);
        }
    }

    @Override
    public void onAccuracyChanged( Sensor sensor, int accuracy)
    {
    }

    /**
     * Writes a counter total into today's record. An existing record is changed only when its
     * pedometer switch is on. Without a record, one is built with the per-patient target, height
     * 175.0, weight 65 and the switch on.
     */
    private void setStep( int step)
    {
        PedometerUserProfileInfo info = PedometerUserDBHelper.getUserCurrentDayRecord( getPatientId( context), context);
        if (info != null)
        {
            if (info.isPedometer_switch())
            {
                info.setCurrent_value(step);
                PedometerUserDBHelper.updateUser( info, context);
            }
        }else
        {
            PedometerUserProfileInfo infoNew = new PedometerUserProfileInfo();
            infoNew.setPatient_id( getPatientId( context));
            infoNew.setCurrent_value(step);
            // The target key ends with the patient id, so with id "p1" it reads
            // "pedometer_target_step" followed by "p1", and it falls back to "6000".
            String targetStep = context.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
                    .getString("pedometer_target_step" + getPatientId(context), "6000");
            infoNew.setTarget_footsteps(targetStep);
            infoNew.setHeight("175.0");
            infoNew.setWeight("65");
            infoNew.setPedometer_switch(true);
            infoNew.setSport_date(DateUtil.getMornigEightInMillis());
            PedometerUserDBHelper.updateUser( infoNew, context);
        }
    }
    
    /**
     * Works like setStep but also refreshes the target on an existing record, and it saves through
     * PedometerUserDBHelper.initStep instead of updateUser.
     */
    private void initStep( int step)
    {
    	String targetStep = context.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
              .getString("pedometer_target_step" + getPatientId(context), "6000");
        PedometerUserProfileInfo info = PedometerUserDBHelper.getUserCurrentDayRecord( getPatientId( context), context);
        if (info != null)
        {
            if (info.isPedometer_switch())
            {
                info.setCurrent_value(step);
                info.setTarget_footsteps(targetStep);
                PedometerUserDBHelper.initStep( info, context);
            }
        } else
        {
            PedometerUserProfileInfo infoNew = new PedometerUserProfileInfo();
            infoNew.setPatient_id( getPatientId( context));
            infoNew.setCurrent_value(step);
            infoNew.setTarget_footsteps(targetStep);
            infoNew.setHeight("175.0");
            infoNew.setWeight("65");
            infoNew.setPedometer_switch(true);
            infoNew.setSport_date(DateUtil.getMornigEightInMillis());
            PedometerUserDBHelper.initStep( infoNew, context);
        }
    }
    
    /**
     * Increments current_setp, a separate field from the current_value that setStep writes.
     */
    private void countStep( int step)
    {
        // With no record for today, the step is dropped, because only step-counter events create
        // records.
        PedometerUserProfileInfo info = PedometerUserDBHelper.getUserCurrentDayRecord( getPatientId( context), context);
        // no record for today yet
        if (info == null)
            return;
        info.setCurrent_setp( info.getCurrent_setp() + step);
        PedometerUserDBHelper.updateUser( info, context);
    }

    private String getPatientId( Context context)
    {
        // Returns "" when no id is stored, which onSensorChanged treats as no patient for detector
        // events.
        return context.getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString("patient_id", "");
    }


}

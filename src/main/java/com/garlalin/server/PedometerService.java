/*
 * Counts steps in a started service and adds them to today's record for the patient id stored in
 * the "androidClient" preferences. onCreate starts a worker thread that runs startStepDetector,
 * which picks one sensor path: the step counter or step detector through SystemStepListener, or
 * the accelerometer through StepDetect with this service added as its listener. onStep and
 * onStateChanged both go through countStep, which reads the day record from PedometerUserDBHelper
 * and writes it back. A partial wake lock is taken after sensor setup and released in onDestroy,
 * which unregisters whichever path was chosen.
 */
package com.garlalin.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.garlalin.bean.PedometerUserProfileInfo;
import com.garlalin.database.PedometerUserDBHelper;
import com.garlalin.listener.IStepListener;
import com.garlalin.listener.StepDetect;
import com.garlalin.listener.SystemStepListener;
import com.garlalin.log.Log;
import com.garlalin.tool.StringUtils;
import com.garlalin.tool.SystemUtil;

import java.text.DecimalFormat;

/**
 * The distance and calorie helpers and the DecimalFormat getters are private and have no caller in
 * this class.
 */
public class PedometerService extends Service implements IStepListener {

    private Sensor mStepAccelerate;
    private Sensor mStepCount;
    private Sensor mStepDetector;
    private StepDetect stepDetector;
    private SensorManager sensorManager;
    private SystemStepListener mStepListener;

    private DecimalFormat toFormatOne;
    private DecimalFormat toFormatTwo;


    private PowerManager mPowerManager;

    private PowerManager.WakeLock mWakeLock;
    /**
     * Cached patient id, read from preferences in onStart and read again by getPatientId whenever
     * it is still empty.
     */
    private String patient_id;
    /**
     * Set by onDestroy; both methods hold the service lock, so a worker thread that only starts
     * after destruction returns without registering sensors or taking the wake lock.
     */
    private boolean mDestroyed;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Sensor setup runs off the main thread; it competes with onDestroy through the
        // synchronized methods and mDestroyed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                  startStepDetector();
            }
        }).start();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        SharedPreferences sp = getSharedPreferences("androidClient", Context.MODE_PRIVATE);
        patient_id = sp.getString("patient_id", "");
        super.onStart(intent, startId);
    }

private synchronized void startStepDetector(){
    if (mDestroyed) return;
    stepDetector = StepDetect.newInstance(this);
    sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
    mStepListener = SystemStepListener.newInstance(this);

    mStepAccelerate = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    mStepCount = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
    mStepDetector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);

    // Hardware sensors win over the accelerometer in the order counter, detector, accelerometer;
    // only the accelerometer path adds this service as a StepDetect listener, so only that path is
    // known to call back into this class.
    if (SystemUtil.isKitkatWithStepSensor(this)) {
        //「4.4版本，有计步传感器」
        if (mStepCount != null) {
            sensorManager.registerListener(mStepListener, mStepCount, SensorManager.SENSOR_DELAY_FASTEST);
        } else if (mStepDetector != null) {
            sensorManager.registerListener(mStepListener, mStepDetector, SensorManager.SENSOR_DELAY_FASTEST);
        } else if (mStepAccelerate != null){
            stepDetector.addListener(this);
            sensorManager.registerListener(stepDetector,
                    mStepAccelerate, SensorManager.SENSOR_DELAY_FASTEST);
        }


    } else {
        //「没有计步传感器的设备都走这里，使用加速度传感器」
        if (mStepAccelerate != null) {
            stepDetector.addListener(this);

            sensorManager.registerListener(stepDetector,
                    mStepAccelerate, SensorManager.SENSOR_DELAY_FASTEST);

        }
    }


    screenHideKeepCpuRunning();
}
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        // A null sensorManager means startStepDetector never ran, so nothing is registered and no
        // wake lock is held.
        if (sensorManager == null) return;
        // This repeats the branch order of startStepDetector, so the listener removed is the one
        // that was registered, as long as SystemUtil gives the same answer both times.
        if (SystemUtil.isKitkatWithStepSensor(this)) {

            //「4.4版本，有计步传感器」
            if (mStepCount != null) {
                sensorManager.unregisterListener(mStepListener);
            } else if (mStepDetector != null) {
                sensorManager.unregisterListener(mStepListener);
            } else if (stepDetector != null) {
                stepDetector.removeListener(this);
                sensorManager.unregisterListener(stepDetector);
            }
        } else {
            if (stepDetector != null) {
                stepDetector.removeListener(this);
                sensorManager.unregisterListener(stepDetector);
            }
        }
        stopRunningCpu();
    }

    /**
     * 保持cpu永远运行休眠后运行
     */
    private void screenHideKeepCpuRunning() {
        // 获取PowerManager.WakeLock对象
        mPowerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PedometerService");
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
    }

    private void stopRunningCpu() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private String getPatientId()
    {
        if(StringUtils.isEmpty(patient_id))
        {
            SharedPreferences sp = getSharedPreferences("androidClient", Context.MODE_PRIVATE);
            patient_id =  sp.getString("patient_id", "");
        }

        return patient_id;
    }

    /**
     * 计步
     */
    private void countStep(int add_step) {
        // If there is no record for today, or its pedometer switch is off, the steps are dropped
        // rather than stored.
        PedometerUserProfileInfo info = PedometerUserDBHelper.getUserCurrentDayRecord(getPatientId(), this);
        if (info != null && info.isPedometer_switch()) {
            info.setCurrent_setp(info.getCurrent_setp() + add_step);
            PedometerUserDBHelper.updateUser(info, this);
        }
    }

    private DecimalFormat getOneFormat() {
        if (toFormatOne == null) {
            toFormatOne = new DecimalFormat("#.#");
        }
        return toFormatOne;
    }

    private DecimalFormat getTwoFormat() {
        if (toFormatTwo == null) {
            toFormatTwo = new DecimalFormat("#.##");
        }
        return toFormatTwo;
    }

    /**
     * 根据步数算出距离 单位千米（步幅按身高估算，单位厘米）
     */
    private float distance(float step_count, PedometerUserProfileInfo userProfileInfo) {
        int height = 0;
        if (userProfileInfo != null) {
            if (StringUtils.isEmpty(userProfileInfo.getHeight())) {
                height = 175;
            } else {
                if (userProfileInfo.getHeight().contains(".")) {
                    double dou = Double.valueOf(userProfileInfo.getHeight());
                    height = (int) dou;
                } else {
                    height = Integer.valueOf(userProfileInfo.getHeight());
                }
            }

        }
        double step_length;
        if (height >= 170) {
            step_length = (height - 155.911) / 0.262;
        } else if (165 <= height && height < 170) {
            step_length = 40;
        } else if (160 <= height && height < 165) {
            step_length = 35;
        } else if (155 <= height && height < 160) {
            step_length = 30;
        } else {
            step_length = 25;
        }
        return (float) (step_count * step_length) / 100000;
    }

    /**
     * 根据步数算出卡路里
     */
    private float step2Calories(int step_count) {
        // Uses a fixed 65 in place of a profile value: 1000 steps gives 0.6 × 1000 × 65 × 65 /
        // 100000 = 25.35.
        return (float) (0.6 * step_count * 65 * 65 / 100e3);
    }

    /**
     * 根据距离算出卡路里
     */
    private double calories(float distance, PedometerUserProfileInfo userProfileInfo) {
        // With no profile the weight stays 0, so the result is 0; a blank weight becomes 65.
        // Example: 65 kg over 0.919 km gives 65 × 0.919 × 1.036 ≈ 61.9.
        int weight = 0;
        if (userProfileInfo != null) {
            if (StringUtils.isEmpty(userProfileInfo.getWeight())) {
                weight = 65;
            } else {
                if (userProfileInfo.getWeight().contains(".")) {
                    double dou = Double.valueOf(userProfileInfo.getWeight());
                    weight = (int) dou;
                } else {
                    weight = Integer.valueOf(userProfileInfo.getWeight());
                }
            }

        }
        return weight * distance * 1.036;
    }

    @Override
    public void onStep(int value) {
        // Adds the whole reported value to today's count.
        countStep(value);
    }

    @Override
    public void onStateChanged(int value) {
        Log.d("info","onStateChanged:value="+value);
      // Each state change counts as exactly one step, whatever the value.
      countStep(1);
    }
}

/*
 * Posts a notification from the title, message and id extras of each start request, and tapping it
 * opens the app's main activity. On creation the service starts a background thread that waits
 * about five seconds and then stops the service, so every instance is short-lived. On newer
 * platform levels the notification is built with Notification.Builder; on older ones a reflective
 * call fills it in. Binding returns a plain Binder whose monitor is also the lock the stop thread
 * waits on.
 */
package meltavex.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Method;

import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;

public class NoticeService extends Service {
    private static final String TAG = "SDKUtilAction";
    /**
     * Time in milliseconds between the stop thread starting and the service calling stopSelf.
     */
    private static final long ELAPSED_TIME_TO_KILL = 5000;

    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String ID = "id";   //id 用于区分不同的推送消息
    private NotificationManager mNM;

    private String title = "";
    private String message = "";
    private int id = 0;

    /**
     * Also serves as the monitor the stop thread waits on, so the same object both answers binds
     * and times the shutdown.
     */
    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                                     int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }

    };

    private Runnable mStopTask = new Runnable() {
        @Override
        public void run() {
            // The deadline is fixed once, so a wake-up from notify or a spurious wake-up shortens
            // only the current wait and never the overall delay.
            long timeToStopService = System.currentTimeMillis()
                    + ELAPSED_TIME_TO_KILL;
            while (System.currentTimeMillis() < timeToStopService) {
                synchronized (mBinder) {
                    try {
                        // Waits only for the time left, and the loop checks the deadline again
                        // after each wake-up; an interrupt is swallowed, so the thread simply
                        // keeps waiting until the deadline.
                        mBinder.wait(timeToStopService
                                - System.currentTimeMillis());
                    } catch (Exception e) {
                    }
                }
            }
            // stopSelf with no start id stops the service even if start requests arrived during
            // the wait, so a later notification needs a fresh start, which creates the service
            // again.
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts the service after killing it, and then
        // no notification can be built.
        if (intent == null) {
            Log.d(TAG, "NoticeService.onStartCommand: Intent is null,Can't do notification!!"
                    + " flags:" + flags
                    + " startId:" + startId);
            return super.onStartCommand(intent, flags, startId);
        } else {
            if (mNM == null) {
                mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }
            // Missing extras fall back to empty text and id 0, so requests without an id all share
            // id 0 and replace each other's notification.
            title = intent.getStringExtra(TITLE);
            if (title == null) {
                title = "";
            }
            message = intent.getStringExtra(MESSAGE);
            if (message == null) {
                message = "";
            }
            id = intent.getIntExtra(ID, 0);
            Log.d(TAG, "NoticeService.onStartCommand "
                    + " flags:" + flags
                    + " startId:" + startId
                    + " id:" + id
                    + " title:" + title
                    + " message:" + message);
            Intent notificationIntent = new Intent();
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Launcher action and category plus these flags bring the app forward with a reset,
            // cleared task rather than stacking a second copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so all of them
            // share one PendingIntent and the newest intent replaces the older one.
            notificationIntent.setComponent(new ComponentName(getPackageName(), UnityPlayerMainActiviy.class.getCanonicalName()));
            // The PendingIntent to launch our activity if the user selects this notification
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Notification.Builder builder = new Notification.Builder(this);
                builder.setContentIntent(contentIntent)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(message);

                // The icon is looked up by resource name at runtime, so a drawable named app_icon
                // must exist in the app's package.
                builder.setSmallIcon(getResources().getIdentifier("app_icon", "drawable", getPackageName()));
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // The pattern is delay then vibrate: one second of pause followed by one second of
                // vibration.
                builder.setVibrate(new long[]{1000, 1000});
                // Colour is ARGB, so 0xff00ff00 is opaque green, flashing three seconds on and
                // three seconds off.
                builder.setLights(0xff00ff00, 3000, 3000);
                Notification notification = builder.getNotification();
                mNM.notify(id, notification);
            } else {
                try {
                    Notification notification = new Notification(getResources().getIdentifier("app_icon", "drawable", getPackageName()), "", System.currentTimeMillis());
                    // The older filling method is found by reflection, and any failure is printed
                    // with no notification posted.
                    Method setLatestEventInfoMethod = notification.getClass().getDeclaredMethod("setLatestEventInfo",
                            Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                    setLatestEventInfoMethod.invoke(notification, this, title, message, contentIntent);
                    mNM.notify(id, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Both the null and non-null paths return the default start mode from the base class.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "NoticeService.onCreate -------------------------- ");
        // A new stop thread starts each time the service is created, so one instance lives about
        // five seconds no matter how many start requests it handles.
        Thread thr = new Thread(null, mStopTask, "NoticeService's");
        thr.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "NoticeService has destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}

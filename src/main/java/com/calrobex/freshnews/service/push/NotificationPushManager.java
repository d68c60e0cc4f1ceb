/*
 * Turns a push payload Bundle into a system notification and, for recent pushes, a centered custom
 * toast. push first wakes the screen if it is off, then drops a message identical to the last one
 * if that one arrived within two minutes. It then records this message as the last one, chooses a
 * tone from the "S" extra and posts the notification. setLastPushNotification and isDuplicatePush
 * share a single preference entry in the form "message|datetime". createNotificationChannel must
 * have registered the channel whose id notification posts to.
 */
package com.calrobex.freshnews.service.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.calrobex.freshnews.service.R;
import com.calrobex.freshnews.service.util.Utils;
import com.lma.module.android.library.core.util.DateUtils;
import com.lma.module.android.library.core.util.PreferencesUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class NotificationPushManager {

    /**
     * Codes matched against the "S" extra; an absent or unknown code keeps the default tone.
     */
    private static final String SOUND_NORMAL = "n";
    private static final String SOUND_IMPORTANT = "i";
    private static final String SOUND_SILENT = "s";
    private static final String TAG = "NotificationPushManager";
    private Context context;

    public NotificationPushManager(Context context) {
        this.context = context;
    }

    public void push(final Bundle data) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        // Screen-bright wake lock, acquired only when the screen is off, for at most 10 s; the
        // finally block also schedules its release 10 s later.
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "freshnews:wake-lock");
        boolean isScreenOn = pm.isScreenOn();
        if (!isScreenOn) {
            wl.acquire(10000);
        }

        try {
            String msg = data.getString("Message");
            // Falls back to the "default" key when "Message" is absent or empty; msg can still be
            // null here.
            if (msg == null || "".equals(msg)) {
                msg = data.getString("default");
            }

            // The early return still runs the finally block, so the wake-lock release is scheduled
            // for dropped duplicates as well.
            if (isDuplicatePush(msg)) {
                return;
            }

            // Overwrites the single stored entry, so each new push is compared only against the
            // most recent one shown.
            setLastPushNotification(msg);

            for (String key : data.keySet()) {
                String logStr = key + " = " + data.get(key);
                Log.i(TAG, "key - [" + key + "] line [" + logStr + "]");
            }

            String title = data.getString("Title");
            if (title == null || "".equals(title)) {
                title = context.getString(R.string.toast_name);
            }

            String sound = data.getString("S");
            // The activity is resolved by name at run time. If the class is absent,
            // ClassNotFoundException is caught below and no notification is posted.
            Class<?> aClass = Class.forName("com.calrobex.freshnews.activity.MainActivity");
            Intent intent = new Intent(context, aClass);

            intent.putExtra("url", data.getString("url"));
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(data.getString("url")));

            // Mute or "s" wins over everything, then "i", and otherwise the default tone is used.
            // Example: with S="i" while muted, the result is R.raw.s.
            int resourceId = R.raw.tone;
            if (Utils.isMute(context) || SOUND_SILENT.equals(sound)) {
                resourceId = R.raw.s;
            } else {
                if (SOUND_IMPORTANT.equals(sound)) {
                    resourceId = R.raw.i;
                } else if (SOUND_NORMAL.equals(sound)) {
                    resourceId = R.raw.tone;
                }
            }

            // The notification is posted before the pushDate check, so pushDate affects only the
            // toast.
            notification(context, intent, title, msg, resourceId);

            // Stays true when pushDate is absent or unparsable. Otherwise it is true only when
            // pushDate is less than 5 hours before now. Example: at 12:00 the cutoff is 07:00, so
            // 08:00 shows the toast and 06:59 does not.
            boolean isRecentPushDate = true;
            String pushDateString = data.getString("pushDate");
            if (pushDateString != null && !pushDateString.isEmpty()) {
                // The date is parsed in the device's default locale and time zone, so pushDate
                // must be in local time for the five-hour window to hold.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    Date date = fmt.parse(pushDateString);
                    if (date != null) {
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.HOUR, -5);
                        isRecentPushDate = date.after(c.getTime());
                    }
                } catch (ParseException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            if (isRecentPushDate) {
                final String toastText = msg;
                // The toast is built and shown on the main looper, because push may be called from
                // a background thread.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = new Toast(context);
                        LayoutInflater inflater = LayoutInflater.from(context);
                        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.toast_layout, null);
                        TextView text = layout.findViewById(R.id.toast_text);
                        text.setText(toastText);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(layout);
                        toast.getView().setKeepScreenOn(true);
                        toast.show();
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (!isScreenOn) {
                // new Handler() binds to the calling thread's Looper, so push must be called on a
                // thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The timed acquire may already have released the lock after 10 s, so
                        // isHeld is checked first; any Throwable from the release is ignored.
                        synchronized (wl) {
                            try {
                                if (wl.isHeld()) {
                                    wl.release();
                                }
                            }
                            catch (Throwable ex) {
                                // Nothing to do.
                            }
                        }
                    }
                }, 10000);
            }
        }
    }

    /**
     * Builds and posts one notification whose tap opens intent. The sound comes from a raw
     * resource, and resourceId decides whether the device vibrates.
     */
    private void notification(Context context, Intent intent, String title, String msg, int resourceId) {
        int smallIconResId = R.drawable.push_icon;
        // Builds an android.resource URI from the package name and the numeric raw resource id.
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId);
        long[] vibrate = new long[]{1, 1, 1};

        // The silent tone also turns vibration off, because setVibrate receives null.
        if (resourceId == R.raw.s) {
            vibrate = null;
        }

        // NEW_TASK is required to start an activity from a non-activity Context; CLEAR_TASK also
        // clears the app's existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The random value serves both as the PendingIntent request code and as the notification
        // id, so each push usually adds a separate notification instead of replacing the last one.
        int requestID = new Random().nextInt();
        PendingIntent pendingIntent = null;

        // From Android S on, a PendingIntent must state its mutability; older versions use
        // FLAG_UPDATE_CURRENT instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(
                context,
                requestID,
                intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(
                context,
                requestID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // This must equal the id registered in createNotificationChannel; on Android O and later,
        // a notification on an unregistered channel is not shown.
        final String NOTIFICATION_CHANNEL_ID = context.getString(R.string.notification_channel_id);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(smallIconResId)
                .setContentTitle(title)
                .setContentText(msg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentIntent(pendingIntent)
                .setSound(soundUri)
                .setVibrate(vibrate)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        Notification notification = builder.build();

        // Adds lights and auto-cancel on top of what the builder set.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            notificationManager.notify(requestID, notification);
        }
    }


    /**
     * NotificationChannel exists only from API 26, so this must be called only on Android O or
     * later, before the first push is posted.
     */
    public static void createNotificationChannel(Context context) {
        CharSequence name = context.getString(R.string.notification_channel_name);
        String description = context.getString(R.string.notification_channel_description);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        final String NOTIFICATION_CHANNEL_ID = context.getString(R.string.notification_channel_id);

        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
        channel.setDescription(description);
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void setLastPushNotification(String message) {
        // Stored as "message|datetime"; isDuplicatePush splits on the first "|". A message that
        // itself contains "|" leaves temp[1] holding message text instead of the date.
        String data = message + "|" + DateUtils.getDateTime(DateUtils.getCurrentDate());
        PreferencesUtils.getInstance().putString("previous-push", data);
    }

    /**
     * Returns true only when the stored message equals this one and was saved no more than 2
     * minutes ago. Example: saved at 10:00, the same text arriving at 10:02 gives 2 and is
     * dropped, while at 10:03 it is shown. A null message, no stored entry or any exception gives
     * false.
     */
    private boolean isDuplicatePush(String message) {
        if (message == null) {
            return false;
        }

        try {
            String preMessage = PreferencesUtils.getInstance().getString("previous-push", "");
            if (preMessage.equals("")) {
                return false;
            }

            // "|" is a regex metacharacter, so it is escaped to split on the literal pipe.
            String[] temp = preMessage.split("\\|");
            String preMsg = temp[0];
            String dateString = temp[1];
            Date preDate = DateUtils.getDateTime(dateString);
            Date currentDate = Calendar.getInstance().getTime();
            long diffInMinutes = DateUtils.minuteDiff(preDate, currentDate);
            if (message.equals(preMsg) && diffInMinutes <= 2) {
                return true;
            }
        } catch (Exception e) {
            // Nothing to do.
        }

        return false;
    }

}

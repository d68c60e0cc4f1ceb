/*
 * Turns an incoming push message bundle into a system notification and, when the push is recent, a
 * centred custom toast. push() keeps the screen awake briefly if it was off and picks the message
 * text. It drops a message that repeats the previous one within two minutes, using a
 * "previous-push" preference entry that setLastPushNotification writes and isDuplicatePush reads.
 * It then chooses a sound resource and hands off to notification(). That method posts on the
 * channel that createNotificationChannel registers, so on API 26 and later the channel must exist
 * first.
 */
package com.calrobex.freshnews.amazon.sns;

import android.annotation.TargetApi;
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

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.activity.MainActivity;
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
	 * Tag used for every log line written by this class.
	 */
	private static final String TAG = "NotificationPushManager";
	private static final String NOTIFICATION_CHANNEL_ID = "fn.notification.channel";
	/**
	 * The values of the bundle key "S" that select a sound; any other value, or a missing key,
	 * falls through to the default tone.
	 */
	private static final String SOUND_IMPORTANT = "i";
	private static final String SOUND_NORMAL = "n";
	private static final String SOUND_SILENT = "s";

	/**
	 * Used for system services, resources, the main looper and the toast; it must outlive any
	 * pending toast or wake lock release.
	 */
	private Context context = null;

	NotificationPushManager(Context context) {
		this.context = context;
	}

	public void push(final Bundle bundle) {
		// The wake lock is only taken when the screen is off, and with a 10000 ms timeout it lets
		// go by itself even if the delayed release never runs.
		final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "freshnews:wake-lock");
			// Read once so the finally block releases under the same condition that acquired.
			final boolean isScreenOn = pm.isScreenOn();

			if (!isScreenOn) {
				wl.acquire(10000);
			}

			try {
				String message = bundle.getString("Message");
				// The text falls back to the "default" key and can still be null if neither key is
				// present.
				if (message == null || "".equals(message)) {
					message = bundle.getString("default");
				}

				// Returning here still runs the finally block, so the wake lock is released. The
				// duplicate is not stored, so the timestamp stays at the first push: a message
				// sent at minutes 0, 1 and 3 shows at 0, is dropped at 1, and shows again at 3.
				if (isDuplicatePush(message)) {
					return;
				}

				// Stored before the notification is built, so a later failure in this method still
				// counts this message for the duplicate check.
				setLastPushNotification(message);

				// Logs every key and value in the bundle.
				for (String key : bundle.keySet()) {
					String line = key + " = " + bundle.get(key);
					Log.i(TAG, "key - [" + key + "] line [" + line + "]");
				}

				String title = bundle.getString("Title");
				// An empty or missing title is replaced by the toast_name string.
				if (title == null || "".equals(title)) {
					title = context.getString(R.string.toast_name);
				}
				String sound = bundle.getString("S");

				Intent it = new Intent(context, MainActivity.class);
				// The "url" extra is copied even when it is null; MainActivity receives it through
				// the notification tap.
				it.putExtra("url", bundle.getString("url"));

				int soundId;
				// Mute or "s" takes priority over the other codes: a muted device receiving S="i"
				// still gets R.raw.s, and notification() then also drops the vibration.
				if (Utils.isMute(context) || SOUND_SILENT.equals(sound)) {
					soundId = R.raw.s;
				} else if (SOUND_IMPORTANT.equals(sound)) {
					soundId = R.raw.i;
				} else if (SOUND_NORMAL.equals(sound)) {
					soundId = R.raw.tone;
				} else {
					soundId = R.raw.tone;
				}

				// make notification
				notification(context, it, title, message, soundId);

				// A missing, empty or unparseable pushDate leaves this true, so the toast shows.
				boolean isShowToast = true;
				String pushDate = bundle.getString("pushDate");
				if (pushDate != null && !pushDate.isEmpty()) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					try {
						Date date = sdf.parse(pushDate);
						if (date != null) {
							Calendar calendar = Calendar.getInstance();
							// The toast is shown only when pushDate is less than 5 hours old. At
							// 12:00, a push dated 11:00 is after 07:00 and toasts, but one dated
							// 06:00 does not. The date is read in the device time zone.
							calendar.add(Calendar.HOUR, -5);
							isShowToast = date.after(calendar.getTime());
						}
					} catch (ParseException e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}

				// make toast
				if (isShowToast) {
					// Final copy so the runnable can read the message.
					final String msg = message;

					// Posted to the main looper so the toast view is built and shown on the main
					// thread, whichever thread calls push.
					Handler h = new Handler(context.getMainLooper());
					h.post(new Runnable() {
						@Override
						public void run() {
							LinearLayout toastLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
							TextView textView = toastLayout.findViewById(R.id.toast_text);
							textView.setText(msg);

							Toast t = new Toast(context);
							t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							t.setDuration(Toast.LENGTH_LONG);
							t.setView(toastLayout);
							// Keeps the screen on while the toast is visible.
							t.getView().setKeepScreenOn(true);
							t.show();
						}
					});
				}
			} catch (Exception e) {
				// Logged; the wake lock is released below
				Log.e(TAG, e.getMessage(), e);
			} finally {
				if (!isScreenOn) {
					// The no-argument Handler binds to the calling thread's Looper, so when the
					// screen was off push must run on a thread that has one.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// isHeld is checked because the 10000 ms timeout may already have
							// released the lock; any failure here is swallowed.
							synchronized (wl) {
								try {
									if (wl.isHeld()) {
										wl.release();
									}
								} catch (Throwable t) {
									// do nothing...
								}
							}
						}
					}, 10000);
				}
			}
		}
	}

	/**
	 * The random requestID serves both as the PendingIntent request code and as the notification
	 * id. Each push therefore gets its own notification entry instead of replacing the last; two
	 * pushes that draw the same number would share an id, and the later one would replace the
	 * earlier.
	 */
	private void notification(Context context, Intent intent, String title, String message, int soundId) {
		long[] pattern = {
				1, 1, 1
		};

		// The silent sound also turns vibration off by passing a null pattern.
		if (soundId == R.raw.s) {
			pattern = null;
		}

		Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);

		// Tapping the notification starts MainActivity in a fresh task and clears any existing
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		int requestID = new Random().nextInt();

		PendingIntent pendingIntent;
		// From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is used there;
		// older versions get FLAG_UPDATE_CURRENT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_MUTABLE);
		} else {
			pendingIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// The channel id must match the one registered in createNotificationChannel.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
		builder.setSmallIcon(R.drawable.push_icon)
				.setContentTitle(title)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentIntent(pendingIntent)
				.setSound(soundUri)
				.setVibrate(pattern)
				.setAutoCancel(true)
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

		Notification notification = builder.build();

		notification.flags |= 0x00000001 | 0x00000010;

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without a NotificationManager the notification is silently not posted.
		if (notificationManager != null) {
			notificationManager.notify(requestID, notification);
		}
	}

	/**
	 * Registers the channel with default importance. NotificationChannel exists only on API 26 and
	 * later, so callers must check the version first; calling it again with the same id is
	 * allowed.
	 */
	@TargetApi(26)
	public static void createNotificationChannel(Context context) {
		String name = context.getString(R.string.notification_channel_name);
		String description = context.getString(R.string.notification_channel_description);
		int importance = NotificationManager.IMPORTANCE_DEFAULT;
		NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
		channel.setDescription(description);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.createNotificationChannel(channel);
		}
	}

	private void setLastPushNotification(String message) {
		String currentDate = DateUtils.getDateTime(DateUtils.getCurrentDate());
		// Stored as "message|datetime", the format isDuplicatePush splits on the first "|".
		String val = message + "|" + currentDate;
		PreferencesUtils.getInstance().putString("previous-push", val);
	}

	/**
	 * Returns true only when the stored text equals the message and the stored time is at most 2
	 * minutes old. A message containing "|" never matches: for "A|B" the stored "A|B|<time>"
	 * splits to prevText "A".
	 */
	private boolean isDuplicatePush(String message) {
		// A null message is never a duplicate.
		if (message == null) {
			return false;
		}

		try {
			String previousPush = PreferencesUtils.getInstance().getString("previous-push", "");
			if (previousPush.equals("")) {
				return false;
			}

			String[] arrTmp = previousPush.split("\\|");
			String prevText = arrTmp[0];
			Date prevDate = DateUtils.getDateTime(arrTmp[1]);
			Date currentDate = Calendar.getInstance().getTime();

			long minutes = DateUtils.minuteDiff(prevDate, currentDate);

			if (message.equals(prevText) && minutes <= 2) {
				return true;
			}
		} catch (Exception e) {
			// do nothing...
		}
		return false;
	}

}

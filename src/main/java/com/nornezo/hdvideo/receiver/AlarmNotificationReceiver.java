/*
 * Turns a received broadcast into a reminder for a scheduled program. The schedule, content and
 * folder id come from intent extras, and a notification is posted that opens the detail screen.
 * The matching stored program record then has its booking flag cleared. The notification id comes
 * from the intent or, when absent, from a random number, and it also serves as the request code of
 * the notification's PendingIntent.
 */
package com.nornezo.hdvideo.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.hdvideo.ActivityDetail;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.fragment.DetailLiveProgramFragment;
import com.nornezo.hdvideo.fragment.DetailLiveProgramFragment.ScheduleWrapper;
import com.nornezo.hdvideo.model.LiveProgramDO;
import com.nornezo.hdvideo.utils.DataBaseHelper;
import com.nornezo.sdk.models.item.Content;

import java.util.Random;

public class AlarmNotificationReceiver extends BroadcastReceiver{

	public final static String KEY_SCHEDULE_WRAPPER = "scheduleWrapper";
	public final static String KEY_NOTIFICATION_ID = "notificationID";

	@Override
	public void onReceive(Context context, Intent intent) {
		DetailLiveProgramFragment.ScheduleWrapper w = (ScheduleWrapper) intent.getSerializableExtra(KEY_SCHEDULE_WRAPPER);
		// createID() runs on every call because Java evaluates arguments first; its random value
		// is used only when the intent carries no id.
		setNotification(context, (Content) intent.getSerializableExtra("content"),
				w, intent.getStringExtra("folderID"), intent.getIntExtra(KEY_NOTIFICATION_ID, createID()));
		updateRecordInDB(context, w);
	}

	private void setNotification(Context context, Content content, ScheduleWrapper w, String folderId, int notificationID){

		if (content != null){

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setSmallIcon(R.drawable.weidianying)
					.setContentTitle(content.getName())
					.setDefaults(Notification.DEFAULT_SOUND)
					.setContentText(w.mBeginTime.substring(0, 2) + ":" + w.mBeginTime.substring(2, 4) + "   " + w.mName);

			Intent resultIntent = new Intent(context, ActivityDetail.class);
			Bundle bd = new Bundle();
			bd.putSerializable("content", content);
			bd.putString("folderID", folderId);
			resultIntent.putExtras(bd);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// Adds the parent activities declared for the detail screen, so back navigation from
			// the opened screen goes through them.
			stackBuilder.addParentStack(ActivityDetail.class);

			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent =
					stackBuilder.getPendingIntent(
							notificationID,
							PendingIntent.FLAG_UPDATE_CURRENT
							);
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(notificationID, mBuilder.build());
		}
	}

	private void updateRecordInDB(final Context context, ScheduleWrapper w ){

		if (context != null && w != null){

			// Both fields must be numeric strings; parsing runs on the receiving thread before the
			// worker starts, so a bad value throws out of onReceive.
			final int beginDate = Integer.parseInt(w.mBeginDate);
			final int beginTime = Integer.parseInt(w.mBeginTime);
			final String nameSchedule = w.mName;

			// The database lookup and update run on a separate thread, and only DbException is
			// caught there.
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						DbUtils utils = DataBaseHelper.getInstance(context);
						LiveProgramDO ldo = utils.findFirst(
								Selector.from(LiveProgramDO.class)
								.where(WhereBuilder.b("nameSchedule", "=", nameSchedule)
										.and("beginDate", "=", beginDate)
										.and("beginTime", "=", beginTime)
								));
						if (ldo != null){
							// Only the isBooking column is written; if no record matches name,
							// date and time together, nothing changes.
							ldo.isBooking = 0;
							utils.update(ldo, "isBooking");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
			t.start();
		}
	}

	private int createID() {
		Random rand = new Random();
		// Yields 0 to Integer.MAX_VALUE - 1, so ids are never negative; two reminders drawing the
		// same id are not checked for.
		return rand.nextInt(Integer.MAX_VALUE);
	}

}

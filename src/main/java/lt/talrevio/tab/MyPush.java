/*
 * Builds the system notification for incoming Parse pushes. It reads the JSON in the
 * com.parse.Data extra and uses its alert text as the body under a fixed title. Tapping opens
 * ActivityBrowser with the same JSON. A sound key keeps all notification defaults; without it only
 * vibration remains. Missing or malformed data returns null.
 */
package lt.talrevio.tab;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPush extends ParsePushBroadcastReceiver
{
	final String LOG_TAG = "mano";

	@Override
	protected Notification getNotification(Context context, Intent intent)
	{
		Log.v(LOG_TAG, "GET NOTIFICATION TAB VERSION");

		// getExtras() is dereferenced directly, so this assumes the push intent carries extras.
		String dataString = intent.getExtras().getString("com.parse.Data");

		String msg = "";
		String url = "";
		String title = "newsportal.example";
		boolean playSound = false;

		//parse notification data
		if ( dataString != null )
		{
			try
			{
				JSONObject jsonObject = new JSONObject(dataString);
				Log.v(LOG_TAG, "DATA: "+jsonObject);

				// getString throws JSONException when alert is absent, so that case returns null
				// through the catch.
				msg = jsonObject.getString("alert");

				if ( jsonObject.has("u") )
				{
					url = jsonObject.getString("u");
				}

				if ( jsonObject.has("sound") )
				{
					playSound = true;
				}

				if ( msg == null )
					return null;		

			}
			catch ( JSONException e )
			{
				Log.e(LOG_TAG, "Error parsing json data", e);
				return null;
			}

			Intent openDashboardIntent = new Intent(context, ActivityBrowser.class);
			openDashboardIntent.putExtra("com.parse.Data", dataString);
			// Every notification uses request code 0. FLAG_CANCEL_CURRENT therefore cancels the
			// previous PendingIntent and creates one carrying this message's data.
			PendingIntent openDashboardPendingIntent = PendingIntent.getActivity(context, 0, openDashboardIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(title)
				.setContentText(msg) 
				.setContentIntent(openDashboardPendingIntent)
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle()
							.bigText(msg));

			Notification n = builder.build();

			//vibrate only when no sound was requested
			if (!playSound)
			{
				// Clearing defaults before adding vibrate drops the default sound and lights that
				// setDefaults(DEFAULT_ALL) had set.
				n.defaults = 0;
				n.defaults |= Notification.DEFAULT_VIBRATE;
			}


			return n;
		}
		else
		{
			Log.w(LOG_TAG, "cannot find notification data");
		}

		return null;
	}
};

package us.melsavel;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Handles intents passed on by GcmBroadcastReceiver. Only plain messages post a status-bar
 * notification, and tapping it opens MenuActivity.
 */
public class GCMIntentService extends IntentService{
	private NotificationManager notificationManager;
	private String collapseKey = null;
	private String receiver = null;


	public GCMIntentService(){
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		GoogleCloudMessaging.getInstance(this);
        // Only received GCM intents carry a message type; a missing type means a plain message.
        String messageType = null;
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            messageType = intent.getStringExtra("message_type");
            if (messageType == null) {
                messageType = GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE;
            }
        }

        // Send-error, deleted and extra-less intents post nothing. Every path still reaches the
        // wake lock release at the end.
        if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; only plain messages are processed.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)){
        		String message = null;

        		// Each extra is read only when present. receiver and collapseKey are fields, so a
        		// missing key keeps the value from an earlier intent.
        		if(extras.get("message") != null){
		            Log.d("GCMIntentService", "message :" + extras.get("message").toString());
		            message = extras.get("message").toString();
        		}
        		if(extras.get("receiver") != null){
		            Log.d("GCMIntentService", "receiver :" + extras.get("receiver").toString());
		            receiver = extras.get("receiver").toString();
        		}
        		if(extras.get("collapse_key") != null){
		            Log.d("GCMIntentService", "collapse_key :" + extras.get("collapse_key").toString());
        			collapseKey = extras.get("collapse_key").toString();
        		}

	            String appName = getString(R.string.app_name);

        		// A message without text still posts a notification, with an empty ticker and
        		// body.
        		if(message == null){
        			message = "";
        		}

        		//通知はauフラグがYESのときだけ表示する
        		if(getString(R.string.au).equals("YES")){

					notificationManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					Intent notificationIntent = new Intent(GCMIntentService.this, MenuActivity.class);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					notificationIntent.putExtras(bundle);
					// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
					// PendingIntent, and its extras are replaced each time.
					PendingIntent contentIntent = PendingIntent.getActivity(GCMIntentService.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.notification_icon)//small icon of the status bar
					.setContentTitle(appName)//bold large title of the notification
					.setTicker(message)//string that appears on the status bar first when notification appears
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message))//set notification which you can open up
					.setContentText(message);//small subtext in the expanded notification

					builder.setAutoCancel(true);//notification will disappear when clicked once
					builder.setContentIntent(contentIntent);

					// The fixed id -1 makes each new message replace the previous notification
					// instead of adding another.
					notificationManager.notify(-1, builder.build());//notify
				}
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}

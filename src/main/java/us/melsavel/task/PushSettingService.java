/*
 * Registers a push token with a server on IntentService's worker thread. Nothing happens when the
 * device_token extra is missing or empty. Otherwise it gathers the device id, package version code
 * and default locale, splits the server URI into protocol, host, port and path, and posts them all
 * through DecoHelper.postParams. A body that starts with the formatted success string makes it
 * store the device id under "setting" in the "push_setting" preferences; any other reply is only
 * logged.
 */
package us.melsavel.task;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

import us.melsavel.AppConstants;
import us.melsavel.DecoHelper;
import us.melsavel.R;

public class PushSettingService extends IntentService 
{
	public PushSettingService()
	{
		// The system creates an IntentService through a no-argument constructor; the name labels
		// its worker thread.
		super("PushSetting");
	}

	public PushSettingService(String name) 
	{
		super(name);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		final String gcmId = intent.getStringExtra("device_token");
		if(!TextUtils.isEmpty(gcmId))
		{
			
			TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId requires the READ_PHONE_STATE permission.
			final String uuid = manager.getDeviceId();

			int versionCode = 0;
			try
			{
				versionCode  = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// Looking up this app's own package info should not fail; if it does, the failure
				// is rethrown unchecked.
				throw new RuntimeException("Could not get package name: " + e);
			}
			
			HashMap<String, String> params = new HashMap<String, String>();
			Uri server = Uri.parse(AppConstants.address("https://push-server.example:443/melsavel/regist"));
			params.put("protocol", server.getScheme());
			params.put("host", server.getHost());
			// Uri.getPort returns -1 when the URI has no explicit port, so that value would be
			// sent as "-1".
			params.put("port", String.valueOf(server.getPort()));
			params.put("path", server.getPath());
			params.put("gcmId", gcmId);
			params.put("uuid", uuid);
			params.put("locale", Locale.getDefault().toString());
			params.put("versionCode", String.valueOf(versionCode));

			String body = DecoHelper.postParams(getApplicationContext(), params);
			// This is a prefix match against the string resource formatted with "success"; any
			// other reply leaves the preference unwritten.
			if(body.startsWith(getString(R.string.success_x, "success")))
			{
				final SharedPreferences sp = getSharedPreferences("push_setting", MODE_PRIVATE);
				final Editor editor = sp.edit();
				editor.putString("setting", uuid);
				editor.commit();
				Log.d("PushSettingService", "registed");
			}
			else
			{
				Log.d("PushSettingService", "error");
			}
		}
	}
}

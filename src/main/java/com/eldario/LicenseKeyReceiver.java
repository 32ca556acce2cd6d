/*
 * Answers a license-key authorize broadcast by setting license_key_installed to true in the
 * default preferences and then broadcasting an authorize_success action. EldarioActivity.onCreate
 * registers it for the same action string that it checks here.
 */
package com.eldario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class LicenseKeyReceiver extends BroadcastReceiver
{
	final EldarioActivity	activity;
	
	LicenseKeyReceiver(final EldarioActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("com.eldario_browser.licensekey.authorize"))
		{
			final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
			
			// commit writes synchronously, so the flag is stored before the success broadcast goes
			// out.
			sharedPreferences.edit().putBoolean("license_key_installed", true).commit();
			final Intent intented = new Intent("com.eldario_browser.licensekey.authorize_success");
			this.activity.sendBroadcast(intented);
		}
		
	}
}

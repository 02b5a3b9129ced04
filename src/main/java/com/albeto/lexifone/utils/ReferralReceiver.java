/*
 * Handles install-referrer broadcasts. It first hands the intent to the analytics campaign
 * receiver. It then sends its own Analytics event that records the referrer.
 */
package com.albeto.lexifone.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public class ReferralReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// Forwarding first lets the library do its own campaign attribution before the extra event
		// below.
		new CampaignTrackingReceiver().onReceive(ctx, intent);
		Log.w("Receiver", "Called");
		Log.w("Receiver", "" + intent.getStringExtra("referrer"));
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);
		analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		Tracker t = analytics.newTracker("UA-00000000-0");
		// Used as the event action when the broadcast carries no "referrer" extra.
		String referrer = "No Referrer";
		if(intent.hasExtra("referrer"))
			referrer = intent.getExtras().getString("referrer");
		t.send(
		        new HitBuilders.EventBuilder()
		            .setCategory("App Install")
		            .setAction(referrer)
		            .setLabel("Referral")
		            .build());
	}

}

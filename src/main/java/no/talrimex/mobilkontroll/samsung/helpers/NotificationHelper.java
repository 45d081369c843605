/*
 * Posts three status bar notifications from the application context: malware found, app reputation
 * updated, and wizard needs user input. Each method builds an intent for its target activity,
 * wraps it in a PendingIntent with its own request code, and posts it under its own fixed ID. A
 * repeated call therefore replaces the earlier notification of that kind instead of adding a
 * second one. Tapping any of them opens its activity, and auto-cancel then removes the
 * notification.
 */
package no.talrimex.mobilkontroll.samsung.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import no.talrimex.mobilkontroll.samsung.ActivityAntiVirus;
import no.talrimex.mobilkontroll.samsung.ActivityAppReputation;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.wizard.ActivityWizard;

public class NotificationHelper {
	/**
	 * Request codes keep the three PendingIntents distinct; the IDs key the posted notifications
	 * and must stay unique among the three.
	 */
	private static int MALWARE_REQUEST_CODE = 4567;
	private static int MALWARE_FOUND_ID = 5678;
	private static int REPUTATION_UPDATE_CODE = 8888;
	private static int REPUTATION_UPDATE_ID = 9999;
	private static int USER_INTERACTION_CODE = 5476;
	private static int USER_INTERACTION_ID = 6587;

	/**
	 * Broadcasts a notification in Android's notification bar that malware was found on the device.
	 */
	public static void pushMalwareFoundNotification() {
		Context context = FMDMApplication.getAppContext();
		Intent notificationIntent = new Intent(context, ActivityAntiVirus.class);
		notificationIntent.setAction("action_malware_found");
		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras with those
		// of the new intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, MALWARE_REQUEST_CODE, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The single-argument Builder constructor is deprecated in newer support libraries, hence
		// the suppression. Because contentIntent is also set as the delete intent, swiping the
		// notification away opens ActivityAntiVirus too.
		@SuppressWarnings("deprecation")
		Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.tab_main)
				.setContentTitle(context.getString(R.string.sec_threat_found))
				.setContentText(context.getString(R.string.sec_push_to_see))
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.setDeleteIntent(contentIntent)
				.build();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(MALWARE_FOUND_ID, notification);
	}

	/**
	 * Broadcasts a notification in Android's notification bar that app reputation database were updated.
	 */
	public static void pushNewAppReputationNotification() {
		Context context = FMDMApplication.getAppContext();
		Intent notificationIntent = new Intent(context, ActivityAppReputation.class);
		notificationIntent.setAction("no.talrimex.fmdm.update_app_reputation");
		// Same pattern as the malware notice but with the app name as title; dismissing it also
		// opens ActivityAppReputation through the delete intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, REPUTATION_UPDATE_CODE, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		@SuppressWarnings("deprecation")
		Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.tab_main)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.sec_push_to_see))
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.setDeleteIntent(contentIntent)
				.build();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(REPUTATION_UPDATE_ID, notification);
	}

	/**
	 * Broadcasts a notification in Android's notification bar that user interaction is needed in the wizard.
	 */
	@SuppressWarnings("deprecation")
	public static void pushUserInteractionNotification() {
		Context context = FMDMApplication.getAppContext();
		Intent notificationIntent = new Intent(context, ActivityWizard.class);
		PendingIntent contentIntent =
				PendingIntent.getActivity(context, USER_INTERACTION_CODE, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Unlike the other two, this one sets no delete intent and no intent action, so dismissing
		// it only removes it.
		Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.tab_main)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.notification_user_interaction_text))
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.build();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(USER_INTERACTION_ID, notification);
	}

}

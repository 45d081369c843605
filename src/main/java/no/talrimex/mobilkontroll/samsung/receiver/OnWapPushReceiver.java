/*
 * Handles WAP push broadcasts that carry control messages. The raw body bytes are decoded, and the
 * ordered broadcast is aborted when the header or body marks an app message. The body after its
 * first seven characters is split on ';'. tmk-mc messages either start init handling or become a
 * PushTask, which is validated and then run, ignored or reported back by status.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import no.evromex.fmdm.models.PushTask;
import no.evromex.fmdm.models.request.ReportRequest;
import no.talrimex.mobilkontroll.samsung.events.PushEventBase;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

public class OnWapPushReceiver extends PushBroadcastReceiver {

	private static final String CLASS_TAG = "OnWapPushReceiver: ";

	private final static String ACTION_WAP_PUSH_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		String inAction = intent.getAction();

		if (mLogger != null) {
			mLogger.log(getClass(), "Receiving Intent: " + inAction);
		}

		if (inAction.equals(ACTION_WAP_PUSH_RECEIVED)) {
			try {
				if (mLogger != null) {
					mLogger.log(getClass(), "ACTION_WAP_PUSH");
				}

				Bundle bundle = intent.getExtras();
				if (bundle == null) {
					if (mLogger != null) {
						mLogger.log(getClass(), "Bundle is NULL!");
					}
					return;
				}

				byte[] headerData = (byte[]) bundle.get("header");
				byte[] data = (byte[]) bundle.get("data");

				if (data == null) {
					if (mLogger != null) {
						mLogger.log(getClass(), "Data is NULL!");
					}
					return;
				}

				boolean shouldStripTerminatingChar = false;

				// A trailing zero byte survives decoding as a final NUL char, so it is noted here
				// and cut off the body later.
				if (data[data.length-1] == 0x00) {
					if (mLogger != null) {
						mLogger.log(getClass(),"Last char=" + data[data.length-1]);
					}
					shouldStripTerminatingChar = true;
				}

				String body = new String(data);

				// Search for the tmk- string in the header...
				if (headerData != null) {
					String header = new String(headerData);
					if (mLogger != null) {
						mLogger.log(getClass(),"Header: " + header);
						mLogger.log(getClass(), "Body: " + body);
					}

					if (header.contains("tmk-sc")) {
						if (mLogger != null)
							mLogger.log(getClass(),"Attempting abort.");
						// abortBroadcast stops receivers of lower priority from getting this
						// ordered broadcast.
						abortBroadcast();
					}
				}

				String applicationId = getSmsApplicationId(body);
				if (null != applicationId) {
					abortBroadcast();

					if (shouldStripTerminatingChar) {
						// Example: a 20-char body with a trailing NUL becomes substring(7, 19),
						// dropping the prefix and the NUL.
						body = body.substring(7, body.length() - 1);
					} else {
						body = body.substring(7, body.length());
					}

					String[] params = body.split(";");

					if (applicationId.equals("tmk-mc")) {


						if (params[0].equals("init")) {
							handleInitMessage(params, PushEventBase.PushOrigin.WAP);
						}
						else {
							PushTask task = new PushTask(params);
							int validateStatus = task.validateParams();

							// Status 0 runs the task and 2 is ignored; any other status is posted
							// as a Push report carrying the task's WAP push id.
							if (validateStatus == 0) {
								task.performTask();
							} else if (validateStatus == 2) {
								// Do nothing
							} else {
								// Error handling, status report
								ReportRequest report = new ReportRequest(Tasks.TaskType.Push, validateStatus);
								report.getInnerResponse().setWapPushId(task.getWapPushId());
								mBus.post(report);
							}
						}
					} else if (applicationId.equals("tmk-sc")) {

					}
				}
			} catch (Exception ex) {
				// Any failure, such as a body shorter than seven characters, is only logged.
				if (mLogger != null)
					mLogger.log(getClass(), Log.getStackTraceString(ex));
			}
		}
	}
}

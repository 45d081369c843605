/*
 * Acknowledges an Upgrade task without doing any device work: it stores the keys, saves the
 * session key to config, and immediately posts a ReportRequest with result code 0.
 */
package no.talrimex.mobilkontroll.samsung.events;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

public class UpgradeEvent extends BaseEvent {

	private Tasks.TaskType mTaskType = Tasks.TaskType.Upgrade;
	private String mServerKey;
	private String mSessionKey;
	private ReportRequest mResponse;
	
	public UpgradeEvent(GetTaskResponse.InnerResponse response) {
		mServerKey = response.getServerKey();
		mSessionKey = response.getSessionKey();
		mConfig.setValue("key_sessionkey", mSessionKey);
		
		mResponse = new ReportRequest(mTaskType,0);
		mBus.post(mResponse);
	}

}

/*
 * Keeps pending APK installs in installList and finished or failed ones in reportList, and
 * round-trips both through one JSON array. makeFromJSONString sorts parsed entries by statusCode,
 * and allToJSON writes installList then reportList, skipping uids marked through
 * removeApkInIterator. Lookups and removals go through InstallApk's equals. The constructor
 * injects Config before parsing because a parse failure writes to it.
 */
package no.talrimex.mobilkontroll.samsung.global;

import java.util.ArrayList;
import java.util.Iterator;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallQueue implements Constants{
	@Inject Config mConfig;
	public ArrayList<InstallApk> installList;
	public ArrayList<InstallApk> reportList;
	public ArrayList<String> removeApkList;
	
	/**
	 * Marked uids are filtered out only here; the lists still hold those entries, so the skip
	 * applies every time this runs.
	 */
	public String allToJSON() throws JSONException{
		JSONArray jApks = new JSONArray();
		InstallApk apk;

		Iterator<InstallApk> iterator = this.installList.iterator();
		while (iterator.hasNext()) {
		    apk = iterator.next();
		    if (!this.removeApkList.contains(apk.uid))
		    	jApks.put(new JSONObject(apk.toJSON()));
		}
		
	    iterator = this.reportList.iterator();
		while (iterator.hasNext()) {
		    apk = iterator.next();
	    	if (!this.removeApkList.contains(apk.uid))
	    		jApks.put(new JSONObject(apk.toJSON()));
		}
		return jApks.toString();
	}

	public void makeFromJSONString(String s){
		this.installList = new ArrayList<InstallApk>();
		this.reportList = new ArrayList<InstallApk>();
		// Both lists are reset first, so on a bad string they keep whatever entries were parsed
		// before the failing element, and the exception is not rethrown.
		try{
			JSONArray jApks = new JSONArray(s);
		
			for (int index = 0; index < jApks.length(); index++) {
			    JSONObject apk = jApks.getJSONObject(index);
				InstallApk ia = new InstallApk();
				ia.path = apk.getString("path");
				ia.uid = apk.getString("uid");
				ia.retries = apk.getInt("retries");
				ia.sessionKey = apk.getString("sessionKey");
				ia.displayName = apk.getString("displayName");
				// More than three retries forces the cancel status and skips reading statusCode,
				// so an entry with retries 4 never keeps its stored code.
				if (ia.retries > 3) {
					ia.statusCode = ErrorCodes.ERROR_INSTALL_USER_CANCELED;
				} else {
					ia.statusCode = apk.getInt("statusCode");
				}
		        if (ErrorCodes.ERROR_INSTALL_ADDED == ia.statusCode) {
					this.installList.add(ia);
		        } else {
					this.reportList.add(ia);
		        }
			}
		} catch (JSONException e){
			// Stored queue is unreadable: clear it
			mConfig.setValue("keyInstallApks", null);
		}
	}
	
	public InstallQueue(String s) throws JSONException {
		((FMDMApplication)FMDMApplication.getAppContext()).inject(this);
		if (s == null) {
			this.installList = new ArrayList<InstallApk>();
			this.reportList = new ArrayList<InstallApk>();
		} else {
			this.makeFromJSONString(s);
		}
		// This list is created after parsing, so every queue starts with no uids marked for
		// skipping, including one rebuilt from JSON.
		this.removeApkList = new ArrayList<String>();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
	    sb.append("InstallTasks: \n");
	    InstallApk ia;

	    Iterator<InstallApk> iterator = this.installList.iterator();
	    while (iterator.hasNext()) {
	        ia = iterator.next();
	    	sb.append(ia.toString() + "\n");
	    }
	    
	    sb.append("ReportTasks: \n");
	    iterator = this.reportList.iterator();
	    while (iterator.hasNext()) {
		    ia = iterator.next();
	    	sb.append(ia.toString() + "\n");
	    }
		
		return sb.toString();
	}

	public InstallApk getFirstInstallApk() {
		if (this.installList == null || this.installList.size() == 0) {
			return null;
		}
		return this.installList.get(0);
	}

	public InstallApk getFirstReportApk() {
		if (this.reportList == null || this.reportList.size() == 0) {
			return null;
		}
		return this.reportList.get(0);
	}

	/**
	 * Returns false and leaves the list unchanged when an equal entry is already queued.
	 */
	public boolean addInstallApk(InstallApk ia) {
		boolean added = false;
		if (!this.installList.contains(ia)) {
			this.installList.add(ia);
			added = true;
		}
		return added;
	}

	private void addReportApk(InstallApk ia) {
		if (!this.reportList.contains(ia)) this.reportList.add(ia);
	}

	public void removeInstallApk(InstallApk ia) {
		if(this.installList.contains(ia)) this.installList.remove(ia);
	}

	public void removeReportApk(InstallApk ia) {
		if(this.reportList.contains(ia)) this.reportList.remove(ia);
	}

	public void moveApkFromInstallToReport(InstallApk ia) {
		removeInstallApk(ia);
		addReportApk(ia);
	}
	
	public int getInstallCount() {
		return (null != installList ? installList.size() : 0);
	}
	
	public int getReportCount() {
		return (null != reportList ? reportList.size() : 0);
	}

	public void incrementRetries(InstallApk ia) {
		ia.retries ++;
	}

	public void setErrorCode(InstallApk ia, int errorCode) {
		ia.statusCode = errorCode;
	}

	/**
	 * indexOf finds the first stored entry equal to the probe, so the returned object is the
	 * queued instance rather than the argument.
	 */
	public InstallApk getReportApk(InstallApk dummy) {
		int index;
		index = this.reportList.indexOf(dummy);
		return (-1 == index ? null : this.reportList.get(index));
	}

	public InstallApk getInstallApk(InstallApk dummy) {
		int index;
		index = this.installList.indexOf(dummy);
		return (-1 == index ? null : this.installList.get(index));
	}
	
	/**
	 * Only records the uid; both lists stay untouched, so an ongoing iteration over them is not
	 * disturbed and the entry just vanishes from later allToJSON output.
	 */
	public void removeApkInIterator(InstallApk ia) {
		this.removeApkList.add(ia.uid);
	}
}

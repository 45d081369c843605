/*
 * Keeps pending APK uninstalls in uninstallList and finished ones in reportList, and round-trips
 * both through one JSON array. Parsed entries go to uninstallList only when their statusCode is
 * the added code. allToJSON writes uninstallList then reportList, skipping uids marked through
 * removeApkInIterator. UninstallApk equality compares uid alone, so every contains, indexOf and
 * remove here matches by uid.
 */
package no.talrimex.mobilkontroll.samsung.global;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UninstallQueue implements Constants{
	public ArrayList<UninstallApk> uninstallList;
	public ArrayList<UninstallApk> reportList;
	public ArrayList<String> removeApkList;
	
	public String allToJSON() throws JSONException{
		JSONArray jApks = new JSONArray();
		UninstallApk apk;

		Iterator<UninstallApk> iterator = this.uninstallList.iterator();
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

	/**
	 * A malformed string or a missing uid, sessionKey or statusCode key throws JSONException; the
	 * lists were replaced first, so a direct caller is left with the entries parsed before the
	 * failure.
	 */
	public void makeFromJSONString(String s) throws JSONException{
		this.uninstallList = new ArrayList<UninstallApk>();
		this.reportList = new ArrayList<UninstallApk>();		
		JSONArray jApks = new JSONArray(s);

		for (int index = 0; index < jApks.length(); index++) {
		    JSONObject apk = jApks.getJSONObject(index);
			UninstallApk ia = new UninstallApk();
			ia.uid = apk.getString("uid");
			ia.sessionKey = apk.getString("sessionKey");
			ia.statusCode = apk.getInt("statusCode");
	        if (ErrorCodes.ERROR_UNINSTALL_ADDED == ia.statusCode) {
	        	this.uninstallList.add(ia);
	        } else {
	        	this.reportList.add(ia);
	        }
		}
	}
	
	/**
	 * A null string yields two empty lists; a bad string makes the constructor throw, so no
	 * half-built queue is returned.
	 */
	public UninstallQueue(String s) throws JSONException {
		if (s == null) {
			this.uninstallList = new ArrayList<UninstallApk>();
			this.reportList = new ArrayList<UninstallApk>();
		} else {
			this.makeFromJSONString(s);
		}
		this.removeApkList = new ArrayList<String>();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
	    sb.append("UninstallTasks: \n");
	    UninstallApk ia;

	    Iterator<UninstallApk> iterator = this.uninstallList.iterator();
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
	
	public UninstallApk getFirstUninstallApk() {
		if (this.uninstallList == null || this.uninstallList.size() == 0) {
			return null;
		}
		
		return this.uninstallList.get(0);
	}

	public UninstallApk getFirstReportApk() {
		if (this.reportList == null || this.reportList.size() == 0) {
			return null;
		}
		return this.reportList.get(0);
	}

	/**
	 * Duplicate uids are ignored without any signal to the caller.
	 */
	public void addUninstallApk(UninstallApk ia) {
		if (!this.uninstallList.contains(ia)) {
			this.uninstallList.add(ia);
		}		
	}

	private void addReportApk(UninstallApk ia) {
		if (!this.reportList.contains(ia)) this.reportList.add(ia);
	}

	public void removeUninstallApk(UninstallApk ia) {
		if(this.uninstallList.contains(ia)) this.uninstallList.remove(ia);
	}

	public void removeReportApk(UninstallApk ia) {
		if(this.reportList.contains(ia)) this.reportList.remove(ia);
	}

	/**
	 * Removes the entry from uninstallList if present, then appends it to reportList unless an
	 * entry with the same uid is already there.
	 */
	public void moveApkFromUninstallToReport(UninstallApk ia) {
		removeUninstallApk(ia);
		addReportApk(ia);
	}
	
	public int getUninstallCount() {
		return (null != this.uninstallList ? this.uninstallList.size() : 0);
	}
	
	public int getReportCount() {
		return (null != this.reportList ? this.reportList.size() : 0);
	}

	public UninstallApk getReportApk(UninstallApk dummy) {
		int index;
		index = this.reportList.indexOf(dummy);
		return (-1 == index ? null : this.reportList.get(index));
	}

	/**
	 * A probe UninstallApk carrying just the uid is enough to fetch the queued instance, or null
	 * when none matches.
	 */
	public UninstallApk getUninstallApk(UninstallApk dummy) {
		int index;
		index = this.uninstallList.indexOf(dummy);
		return (-1 == index ? null : this.uninstallList.get(index));
	}
	
	/**
	 * Only records the uid, leaving both lists as they are so an iteration over them is not
	 * disturbed; the entry is dropped from allToJSON output only.
	 */
	public void removeApkInIterator(UninstallApk ia) {
		this.removeApkList.add(ia.uid);
	}
}

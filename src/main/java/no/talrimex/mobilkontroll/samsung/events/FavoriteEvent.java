/*
 * Adds a browser bookmark from a favorite task. The constructor stores the session key, creates a
 * report with status 0, runs performAction and then posts the report. performAction first tries
 * the Samsung EDM MiscPolicy, returning early on success. Otherwise it inserts a row into the
 * Browser bookmarks content provider. A failed insert sets ERROR_FAVORITE_UNKNOWN on the report.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.MiscPolicy;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.FavoriteResponse;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.helpers.SamsungEASHelper;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

public class FavoriteEvent extends BaseEvent {
    private String mServerKey;
    private String mSessionKey;
    private String mName;
    private String mUrl;

    private Tasks.TaskType mTaskType = Tasks.TaskType.Favorite;
    private ReportRequest mResponse;

    public FavoriteEvent(GetTaskResponse.InnerResponse inner) {
        // extract data from response
        mServerKey = inner.getServerKey();
        mSessionKey = inner.getSessionKey();
        FavoriteResponse favoriteResponse = inner.getFavorite();
        mName = favoriteResponse.getName();
        mUrl = favoriteResponse.getUrl();

        // update storage
        mConfig.setValue("key_sessionkey", mSessionKey);
        
        // create response object (used later)
        mResponse = new ReportRequest(mTaskType, 0);
        
        // perform action (add the bookmark)
        performAction();

        // send response
        mBus.post(mResponse);
    }

	private void performAction() {
		// Execution falls through to the generic insert when this permission test fails, when the
		// manager is null, when addWebBookmarkBitmap returns false, or when any exception is
		// thrown.
		if(SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(), "android.permission.sec.MDM_SECURITY")) {
			try {
				EnterpriseDeviceManager enterpriseDeviceManager = mFunctions.getEnterpriseDeviceManager();
				if (enterpriseDeviceManager != null) {
	                MiscPolicy miscPolicy = enterpriseDeviceManager.getMiscPolicy();
	                // No bitmap is passed for the bookmark icon.
	                if(miscPolicy.addWebBookmarkBitmap(Uri.parse(mUrl), mName, null)) {
	                    if(mLogger != null)
	                        mLogger.log(getClass(), "Favorite added successfully using Samsung EDM API.");
	                    return;
	                }
	            } else {
	                if(mLogger != null)
	                    mLogger.log(getClass(), "Could not get EnterpriseDeviceManager.");
	            }
			} catch (Exception e) {
				if(mLogger != null)
					mLogger.log(getClass(), "We don't have permissions to use Samsung EDM API, fallback to generic implementation.");
			}
        }
		
		boolean isOnFolderExists = false;

        ContentResolver mContentResolver = FMDMApplication.getAppContext().getContentResolver();
        // This query only inspects the provider's columns, to learn whether a "folder" column
        // exists. getColumnIndex depends on the cursor's columns, not its rows, so an empty result
        // still answers the question.
        Cursor cursor = mContentResolver.query(Browser.BOOKMARKS_URI, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getColumnIndex("folder") != -1)
                isOnFolderExists = true;
            cursor.close();
        }


        ContentValues bookmarkValue = new ContentValues();

            // A null _ID lets the provider assign the row id.
            bookmarkValue.putNull(Browser.BookmarkColumns._ID);
            bookmarkValue.put(Browser.BookmarkColumns.TITLE, mName);
            bookmarkValue.put(Browser.BookmarkColumns.URL, mUrl);
            bookmarkValue.put(Browser.BookmarkColumns.BOOKMARK, "1");
            // The folder value is added only when the query showed that column exists.
            if (isOnFolderExists)
                bookmarkValue.put("folder", 0);

        final Uri result = mContentResolver.insert(Browser.BOOKMARKS_URI, bookmarkValue);

        // Success is judged by a non-empty last path segment in the returned URI, which holds the
        // new row's id. A null URI or an empty segment marks the report as failed.
        if (result == null || result.getLastPathSegment() == null || result.getLastPathSegment().length() == 0) {
        	mResponse.getInnerResponse().getFavoriteReport().setStatusCode(ErrorCodes.ERROR_FAVORITE_UNKNOWN);
        }
	}
}

/*
 * Checks one URL off the calling thread, maps the checker's numeric result to a classification and
 * a block decision, and acts on it. A page blocked outside the secure web path sends the browser
 * to a redirect page and queues matching history entries for deletion, and then listeners are told
 * of the block. History cleanup uses shared static state: removeFromHistory collects matching URLs
 * into a locked pending list and posts one static task, which deletes them through the last
 * context handed in. redirectToBrowser picks a target package from the running tasks or the
 * installed stock browsers before it launches the view intent.
 */
package com.obdator.engine;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.provider.Browser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class UrlScanTask implements Runnable {
	
	/**
	 * normalizedUrl starts equal to the raw URL and gets its normalized form only when run
	 * executes; the check itself is made on the raw URL.
	 */
	public UrlScanTask(String url, Context appContext, Handler handler, boolean fromSecureWeb) {
		this.originalUrl = url;
		this.normalizedUrl = originalUrl;
		this.context = appContext;
		this.handler = handler;
		this.fromSecureWeb = fromSecureWeb;
	}
	
	@Override
	public void run() {
		normalizedUrl = SecureWebBrowsing.normalizeUrl(normalizedUrl);
		UrlChecker checker = new UrlChecker();
		// The checker's result drives the whole block, redirect and history path; 30000 is the
		// limit handed to the checker.
		handleCheckResult(checker.check(context, originalUrl, 30000));
	}
	
	private void handleCheckResult(UrlChecker.UrlResult result) {
		Logging.i("URLCheck result: " + result.result);
		UrlClassificationEnum classification = UrlClassificationEnum.Unknown;
		boolean doBlock = false;
		
		// Codes 1, 2, 3, 6 and 9 block. Codes -1, 0, 4, 5 and 8 and any unlisted code leave
		// doBlock false, and an unlisted code keeps the Unknown classification.
		switch(result.result) {
			case -1:
			case 0:
			case 4:
				classification = UrlClassificationEnum.Unknown;
				doBlock = false;
				break;
			
			case 2:
				classification = UrlClassificationEnum.KnownBadDomain;
				doBlock = true;
				break;
				
			case 3:
				classification = UrlClassificationEnum.Suspicious;
				doBlock = true;
				break;
				
			case 1:
				classification = UrlClassificationEnum.KnownBadPage;
				doBlock = true;
				break;

			case 6:
				classification = UrlClassificationEnum.Phishing;
				doBlock = true;
				break;
				
			case 9:
				classification = UrlClassificationEnum.InBlockList;
				doBlock = true;
				break;
				
			case 8:
				classification = UrlClassificationEnum.InIgnoreList;
				doBlock = false;
				break;
			
			case 5:
				classification = UrlClassificationEnum.Clean;
				doBlock = false;
				break;
		}
		
		// If we weren't going to block before, pass the classification on; a false reply blocks the URL.
		if (!doBlock && (result.result != 0)) {
			// Only code 0 skips the dispatcher. For example, code 5 yields Clean with no block,
			// but the dispatcher still sees it, and a false reply turns it into a block. The array
			// is sized to the category list so toArray fills it in place.
			UrlCategory[] categoriesArr = new UrlCategory[result.categories.size()];
			doBlock = !SecureWebBrowsingDispatcher.notifyUrlClassified(normalizedUrl, classification, result.categories.toArray(categoriesArr), result.riskScore);
		}
		
		if (doBlock) {
			// The flag is recorded before the dispatcher check below, so it changes even when the
			// block is vetoed and nothing is redirected.
			SecureWebBrowsing.setWasLastBlockFromSecureWeb(this.fromSecureWeb);
			
			if (SecureWebBrowsingDispatcher.checkUrlWillBlock(originalUrl, classification)) {
				// Secure web requests get only the notification; the redirect and history cleanup
				// apply to URLs seen elsewhere. Both URL forms are removed because history may
				// hold either one.
				if (!fromSecureWeb) {
					// redirect browser
					redirectToBrowser(context, SecureWebBrowsing.getRedirectPageUrl(context), true);
					removeFromHistory(context, handler, normalizedUrl);
					removeFromHistory(context, handler, originalUrl);
				}
				
				SecureWebBrowsingDispatcher.notifyUrlBlocked(originalUrl, classification);
			}
		}
		else {
			// If we just allowed a block or redirect page, remove it from history
			if (originalUrl.contains(AppPreferencesEngine.getStringPreference(context, "PREF_SECURE_BROWSING_BLOCK_URL")) ||
					originalUrl.contains(AppPreferencesEngine.getStringPreference(context, "PREF_SECURE_BROWSING_REDIR_URL"))) {
				removeFromHistory(context, handler, normalizedUrl);
				removeFromHistory(context, handler, originalUrl);
			}
		}
	}
	
	/**
	 * Collects the browser history entries containing the given URL and posts their deletion
	 * @param context local app context
	 * @param handler handler to post the deletion on; the service handler is used if null
	 * @param urlToDelete text to look for in the history URLs
	 */
	protected static void removeFromHistory(final Context context, Handler handler, String urlToDelete) {
		// Kept statically because the posted task has no context of its own; each call overwrites
		// it, so the task deletes through whichever context was passed last.
		appContext = context;
		
		if (handler == null) {
			// Fall back to the service handler
			handler = ShieldManager.getServiceHandler();
		}
		
		if (urlToDelete != null) {
			
			Cursor cursor = null;
			
			try {
				cursor = Browser.getAllVisitedUrls(context.getContentResolver());
			}
			catch (SQLiteException e) {
				Logging.e("Unable to read browser history to delete blocked site from history", e);
			}
			
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						String url = cursor.getString(0);
						
						// Matching is a case-insensitive substring test, so one blocked URL can
						// queue several history entries, and the calls for the normalized and raw
						// forms may queue the same entry twice.
						if (url != null && url.toLowerCase().contains(urlToDelete.toLowerCase())) {
							synchronized (pendingHistoryUrls) { pendingHistoryUrls.add(url); }
						}
						
						cursor.moveToNext();
					}
				}
				
				cursor.close();
			}
			
			boolean hasPending;
			synchronized (pendingHistoryUrls) { hasPending = pendingHistoryUrls.size() > 0; }
			// With no handler available, the URLs stay pending and are handled by a later post.
			if (handler != null && hasPending){
				handler.post(deleteHistoryTask);
			}
		}
	}
	
	/**
	 * Deletes the pending URLs from history, trying each up to 5 times at 10ms intervals
	 */
	private static Runnable deleteHistoryTask =  new Runnable() {
		
		@Override
		public void run() {
			final ArrayList<String> urls;
			// Works on a snapshot so the lock is not held during deletion and new URLs can be
			// added meanwhile.
			synchronized (pendingHistoryUrls) { urls = new ArrayList<String>(pendingHistoryUrls); }
			for (int j=0; j < urls.size(); j++) {
				boolean success = false;
		
				// Only an SQLiteException leads to a sleep and a retry; a null resolver or URL
				// uses up all five attempts at once and is logged as a failure.
				for (int x=0; x < 5; x++) {
		
					try {
						ContentResolver resolver = appContext.getContentResolver();
						String url = urls.get(j);
						
						if (resolver != null && url != null) {
							Browser.deleteFromHistory(resolver, url);
							success = true;
							break;
						}
					}
					catch (SQLiteException e) {
						// Sleep 10ms
						try { Thread.sleep(10); }
						catch (InterruptedException e1) { }
					}
				}
		
				if (!success) {
					Logging.d("Could not delete URL from history due to SQLite exceptions");
				}
			}
			
			// The URLs taken for this run are cleared, so those that failed all 5 attempts are
			// dropped rather than retried; URLs added meanwhile stay pending.
			synchronized (pendingHistoryUrls) { pendingHistoryUrls.subList(0, urls.size()).clear(); }
		}
	};
	
	public static final void redirectToBrowser(Context context, String redirectUrl, boolean sendBrowserHome) {
		Boolean kindleFire = LogcatScanner.isAmazonKindleFire();

		if (!redirectUrl.equals("about:blank") && !redirectUrl.startsWith("http") && !redirectUrl.startsWith("file")) {
			redirectUrl = "http://" + redirectUrl;
		}

		if (!redirectUrl.equals("about:blank")) {
			redirectUrl = redirectUrl + "?a=" + System.currentTimeMillis();
		}
		else {
			// A blank page is loaded from the server instead of about:blank
			redirectUrl = "http://www.mobile-portal.example/protect/blank.htm?a=" + System.currentTimeMillis();
		}
		
		if (redirectUrl.length() > 0) {
			try {
				if (kindleFire) {
					// On this device type a file URL is replaced with a script that steps back in
					// the browser history.
					if (redirectUrl.indexOf("file:") >= 0) {
						// Just use a javascript function to redirect to previous page
						redirectUrl = "javascript:if(window.history.length >= 1) { window.history.go(-1); }";
					}
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				else {
					String packageName = context.getPackageName();
					String componentName = "com.android.browser.BrowserActivity";
					String targetPackageName = findDefaultBrowserPackage(context, packageName);

					if (targetPackageName.length() > 0) {
						// Chrome needs its own launcher activity, and other packages are addressed
						// by the stock browser activity name. If the chosen package is our own, no
						// redirect is made.
						if ("com.android.chrome".equals(targetPackageName)) {
							componentName = "com.google.android.apps.chrome.Main";
						} else if (targetPackageName.equals(packageName)) {
							return;
						}

						Logging.v("Redirecting: " + targetPackageName + "/" + componentName);
						// Throws NameNotFoundException when the target package is absent; the
						// catch below handles it, so the intent is never sent.
						context.createPackageContext(targetPackageName, 0);

						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setComponent(new ComponentName(targetPackageName, componentName));
						intent.putExtra("com.android.browser.application_id", targetPackageName);

						context.startActivity(intent);
					} else {
						Logging.d("Unable to redirect browser as default Android browser not present");
					}
				}
			}
			catch (PackageManager.NameNotFoundException e) {
				Logging.e("Error redirecting browser: " + e.getMessage(), e);
			} catch (ActivityNotFoundException e) {
				Logging.e("Error redirecting browser: " + e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Takes the package of the topmost running task other than our own; falls back to an
	 * installed stock browser, or an empty string if none is found
	 */
	private static final String findDefaultBrowserPackage(Context context, String ownPackageName) {
		try {
			// Looks at the top two tasks; the first app in front that is not ours is taken as the
			// browser for the intent.
			List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
					.getRunningTasks(2);
			
			if (!runningTasks.isEmpty()) {
				Iterator<ActivityManager.RunningTaskInfo> iterator = runningTasks.iterator();
				
				while (iterator.hasNext()) {
					String topPackageName = iterator.next().topActivity.getPackageName();
					
					if (topPackageName.length() > 0 && !topPackageName.equals(ownPackageName)) {
						return topPackageName;
					}
				}
			}
		}
		catch (Exception e) {
			Logging.e("Error getting to top activity: " + e.getMessage(), e);
		}
		
		String browserPackageName;
		
		if (Scanner.packageInstalled(context, "com.android.browser")) {
			browserPackageName = "com.android.browser";
		}
		else if (Scanner.packageInstalled(context, "com.google.android.browser")) {
			browserPackageName = "com.google.android.browser";
		}
		else {
			browserPackageName = "";
		}
		
		return browserPackageName;
	}
	
	private String originalUrl;
	private String normalizedUrl;
	private Context context;
	private Handler handler;
	private boolean fromSecureWeb = false;
	/**
	 * Shared by every task and by the posted deletion; each access synchronizes on the list
	 * itself.
	 */
	private static ArrayList<String> pendingHistoryUrls = new ArrayList<String>();
	private static Context appContext = null;
}

package no.talrimex.mobilkontroll.samsung.events;

/**
 * Asks for the MONA code at the URL the server handed out. The URL is split at its last path
 * separator (before any query) into an endpoint and an already encoded last segment.
 */
public class MonaRequestEvent {
	private String mBaseUrl;
	private String mLastSegment;

	public MonaRequestEvent(String url) {
		// The query is kept out of the slash search, so a slash inside it never splits the URL.
		int query = url.indexOf('?');
		int slash = url.lastIndexOf('/', query < 0 ? url.length() : query);
		if (slash <= url.indexOf("://") + 2) {
			mBaseUrl = url;
			mLastSegment = "";
		} else {
			mBaseUrl = url.substring(0, slash);
			mLastSegment = url.substring(slash + 1);
		}
	}

	public String getBaseUrl() {
		return mBaseUrl;
	}

	public String getLastSegment() {
		return mLastSegment;
	}
}

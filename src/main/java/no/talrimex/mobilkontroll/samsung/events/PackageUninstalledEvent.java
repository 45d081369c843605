package no.talrimex.mobilkontroll.samsung.events;

/**
 * Posted when a package is removed.
 */
public class PackageUninstalledEvent {
	/**
	 * The name of the removed package, as passed in.
	 */
	private String packageName;

	public PackageUninstalledEvent(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}
}

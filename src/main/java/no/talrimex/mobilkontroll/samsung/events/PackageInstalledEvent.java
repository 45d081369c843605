package no.talrimex.mobilkontroll.samsung.events;

/**
 * Posted when a package is added or replaced.
 */
public class PackageInstalledEvent {
	/**
	 * The name of the added or replaced package, as passed in.
	 */
	private String packageName;

	public PackageInstalledEvent(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}
}

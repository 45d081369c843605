package com.obdator.engine;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

final class EmptyChecks {

	/**
	 * Resolved once when the class loads, and always ends with the separator.
	 */
	private final static String externalStorageRoot = withTrailingSeparator(Environment.getExternalStorageDirectory().getPath());

	/**
	 * @param 	value	String to be tested for being null or empty
	 * @return	True if <code>value</code> is null or empty, false otherwise
	 */
	public static boolean isNullOrEmpty(String value) {
		if (value == null || value.length() < 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param 	fullPath	A canonical path for a {@link File}, possibly containing the trailing
	 * 						<code>'/'</code> path separator
	 * @return	Input with the trailing path separator added if necessary.  If input is null,
	 * 			<code>null</code> is returned.
	 */
	public static String withTrailingSeparator(String fullPath) {
		if (fullPath != null && !fullPath.endsWith(File.separator)) {
			return fullPath + File.separator;
		}
		
		return fullPath;
	}
	
	/**
	 * @param 	fullPath	A canonical path for a {@link File}, possibly containing the trailing
	 * 						<code>'/'</code> path separator
	 * @return	Input with the trailing path separator removed if necessary.  If input is
	 * 			null, <code>null</code> is returned.
	 */
	public static String withoutTrailingSeparator(String fullPath) {
		if (fullPath != null && fullPath.endsWith(File.separator)) {
			return fullPath.substring(0, fullPath.length() - 1);
		}
		
		return fullPath;
	}
	
	/**
	 * @param 	file	Any file
	 * @return	The name of the actual file omitting any path information
	 */
	public static String getFileName(String file) {
		
		String retval = file;
		// "/a/b/c.txt" gives "c.txt". A path ending in the separator gives "".
		if (file != null && file.indexOf(File.separator) >= 0) {
			retval = file.substring(file.lastIndexOf(File.separator) + 1);
		}
		
		return retval;
	}
	
	public static final boolean isNetworkPath(String path)
	{
		boolean retval = false;
		// Only a fixed prefix test; path must not be null.
		if (path.startsWith("/mnt/storage/network"))
		{
			retval = true;
		}
		return retval;
	}
	
	// A file is treated as a symlink when its canonical form differs from its absolute form
	public static final boolean isSymlinkPath(File file) throws IOException
	{
		boolean retval = false;
		try
		{
			if (file == null)
			{
		        throw new NullPointerException("File must not be null");
		    }
			File canon;
			// Only the parent is made canonical first. The result therefore reflects only whether
			// the last name element is a link, not links in parent directories.
			if (file.getParent() == null)
			{
				canon = file;
			}
			else
			{
				File canonDir = file.getParentFile().getCanonicalFile();
				canon = new File(canonDir, file.getName());
			}

			retval = !(canon.getCanonicalFile().equals(canon.getAbsoluteFile()));
		}
		catch (NoSuchElementException e1)
		{
			try
			{
				Logging.e("Apparently corrupted file: " + file.getAbsolutePath());
			}
			catch (Exception e2)
			{
				
			}
		}
			
		return retval;
	}

	/**
	 * Paths scans leave out: a missing path, the kernel's virtual folders and network storage.
	 */
	public static boolean isExcludedPath(String path) {
		if (path == null) {
			return true;
		}
		for (String virtual : new String[] {"/proc", "/sys", "/dev"}) {
			if (path.equals(virtual) || path.startsWith(virtual + File.separator)) {
				return true;
			}
		}
		return isNetworkPath(path);
	}

	/**
	 * The path to show the user: relative to the storage root when below it.
	 */
	public static String getDisplayPath(String path) {
		if (path != null && path.startsWith(externalStorageRoot)) {
			return path.substring(externalStorageRoot.length());
		}
		return path;
	}

	/**
	 * searches for all viable external storage devices.
	 * 
	 * @return	a list of all viable storage devices found
	 */
	public static List<File> getStorageDirs() {
		return findStorageDirs(true, false);
	}
	
	/**
	 * The storage root comes first. Each known path is added only if it exists, passes the
	 * requested read and write checks, and does not resolve into the root.
	 */
	private static final List<File> findStorageDirs(boolean checkRead, boolean checkWrite) {
		final String [] knownPaths = {
			"/emmc/",
			"/mnt/external_sd/",
			"/mnt/external1/",
			"/mnt/extSdCard/",
			"/mnt/sdcard/",
			"/mnt/sdcard-ext/",
			"/mnt/sdcard/bpemmctest/",
			"/mnt/sdcard/external_sd/",
			"/mnt/sdcard/_ExternalSD/",
			"/mnt/Removable/MicroSD/",
			"/Removable/MicroSD/",
			EmptyChecks.sdPath("card/external_sd/"),
			EmptyChecks.sdPath("card/_ExternalSD/"),
			EmptyChecks.sdPath("card/sd/")
		};
		
		final List<File> devices = new ArrayList<File>();
		final String externalStorageRoot = EmptyChecks.getStorageRoot();
		// If the root cannot be resolved, this fallback is the prefix. Canonical paths never start
		// with "///", so no known directory is then excluded.
		final String canonicalStorageRoot = EmptyChecks.canonicalOrDefault(new File(externalStorageRoot), "///non-existing-path");
		
		{
			final File rootStorageDir = new File(EmptyChecks.withoutTrailingSeparator(externalStorageRoot));
			if (rootStorageDir.exists() && (!checkRead || rootStorageDir.canRead()) && (!checkWrite || rootStorageDir.canWrite())) {
				devices.add(rootStorageDir);
			}
		}

		for (String knownPath : knownPaths) {
			// The root ends in a separator, matching the trailing separators in knownPaths.
			if (knownPath.equals(externalStorageRoot)) {
				continue;
			}
			
			final File knownDir = new File(withoutTrailingSeparator(knownPath));
			
			if (knownDir.exists()) {
				// Skip directories that resolve into the primary storage root
				final String canonicalStorageRoot2 = EmptyChecks.canonicalOrDefault(knownDir, canonicalStorageRoot);
				// If a known path is a link to the root or below it, it resolves under the root
				// and is not listed twice.
				if (!canonicalStorageRoot2.startsWith(canonicalStorageRoot)) {
					try {
						if ((!checkRead || knownDir.canRead()) && (!checkWrite || knownDir.canWrite())) {
							devices.add(knownDir);
						}
					}
					catch (SecurityException e) {
					}
				}
			}
		}
		
		return devices;
	}
	

	private static String getStorageRoot() {
		return externalStorageRoot;
	}
	
	private static String canonicalOrDefault(final File file, final String defaultValue) {
		try {
			// The trailing separator makes startsWith compare whole segments: "/a/b/" is not a
			// prefix of "/a/bc/".
			return withTrailingSeparator(file.getCanonicalPath());
		}
		catch (Exception e) {
			Logging.e("Failed to get canonical path for storage root of " + file.getPath(), e);
			return defaultValue;
		}
	}
	
	private static String sdPath(String path) {
		// sdPath("card/sd/") gives "/sdcard/sd/".
		return "/sd" + path;
	}

}

/*
 * Keeps an SQLite snapshot of device state behind one shared, lazily opened database, and answers
 * each query with a Cursor over freshly gathered rows. Every public query empties its table and
 * refills it from live system calls before running the caller's selection, sort order and
 * projection. Package tables hold installed applications or running processes, and the other
 * tables hold accounts, Build fields, host values and telephony values. The caller's column list
 * also limits which values are gathered, and a null list means all of them. Each fill reaches the
 * database through getInstance, and a schema version change drops and recreates every table.
 */
package com.obdator.engine;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.util.Patterns;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so the single instance exists only through getInstance, and the
 * nested table classes read its database field directly.
 */
final class ProviderDatabase
{	
	/**
	 * Created on the first getInstance call under LOCK; finalize clears it so that a later call
	 * builds a new one.
	 */
	private static ProviderDatabase instance;
	/**
	 * Passed to the helper; raising it runs onUpgrade, which drops every table, and no data is
	 * lost because each query refills its table before reading.
	 */
	private static int DATABASE_VERSION = 5;
	private final DatabaseHelper helper;
	/**
	 * Writable when possible, readable after the fallback in openDatabase; every fill and query
	 * method uses this one handle.
	 */
	private SQLiteDatabase database;
	private static final Object LOCK = new Object();
	
	/**
	 * Only the first call uses its context to build the instance; later calls ignore the argument
	 * and return the same object.
	 */
	public static ProviderDatabase getInstance (Context context)
	{
		synchronized (LOCK)
		{
			if (instance == null) {
				instance = new ProviderDatabase (context);
			}
			
			return (instance);
		}
	}
	
	
	private ProviderDatabase (Context context)
	{
		// Null selects the default cursor factory, and the database lives in the app's private
		// file "provider.db".
		helper = new DatabaseHelper (context, "provider.db", null, DATABASE_VERSION);
		// Opening here makes SQLiteOpenHelper run onCreate or onUpgrade during the first
		// getInstance, before any table is filled.
		openDatabase ();
	}

	@Override
	protected void finalize () {
		// Closes the handle and clears the static reference; any Throwable is swallowed because
		// finalize must not propagate it.
		try {
			database.close ();
			database = null;
			instance = null;
		}catch (Throwable e) {; }
	}

	private void openDatabase ()
	{
		// If opening for writing throws SQLiteException, the failure is logged and a readable
		// handle is taken instead.
		try {
			database = helper.getWritableDatabase ();
		}catch (SQLiteException e) {
			Logging.w ("open database exception caught:" + e.getMessage (), e);
			database = helper.getReadableDatabase ();
		}
	}
	
	// a null column list selects every column
	private static final boolean containsColumn (String[] columns, String column)
	{
		// Linear, case-sensitive scan; for columns {"_id","md5"}, "md5" gives true and "sha256"
		// gives false, while null columns give true for every name.
		boolean result = true;
		
		if (columns != null) {
			result = false;
			for (String str : columns) {
				if (column.equals (str)) {
					result = true;
					break;
				}
			}
		}
		
		return (result);
	}
	
	
	/**
	 * Six package tables, one per AppInfoType; process types are filled from running processes and
	 * the rest from installed applications.
	 */
	static final class AppInfoTable
	{
		/**
		 * createTables and dropTables iterate values(), so a new constant needs a case in
		 * tableName, columnsFor and schemaFor, because schemaFor's result goes straight to
		 * execSQL.
		 */
		enum AppInfoType { AIT_RC, AIT_RS, AIT_R, AIT_IC, AIT_IS, AIT_I }

		/**
		 * These three types are filled per running process in fillTable; the other three are
		 * filled per installed application.
		 */
		private static final boolean isProcessType (AppInfoType type) {
			return (type == AppInfoType.AIT_R || type == AppInfoType.AIT_RC || type == AppInfoType.AIT_RS);
		}

		private static final String tableName (AppInfoType aitype)
		{
			String tablename = null;
			
			switch (aitype)
			{
			case AIT_RC:
				tablename = "appinfo_rc";
				break;
			case AIT_RS:
				tablename = "appinfo_rs";
				break;
			case AIT_R:
				tablename = "appinfo_r";
				break;
			case AIT_IC:
				tablename = "appinfo_ic";
				break;
			case AIT_IS:
				tablename = "appinfo_is";
				break;
			case AIT_I:
				tablename = "appinfo_i";
				break;
			}
			
			return (tablename);
		}		

		/**
		 * The default projection for AIT_IC and AIT_RC; beyond _id and packagename it must match
		 * the hash columns in schemaFor.
		 */
		private static final String[] HASH_COLUMNS = new String[] {
			"_id",
			"packagename",
			"md5",
			"sha256",
			"manifest",
			"certs",
			"certchksums"
		};
		
		/**
		 * The default projection for AIT_IS and AIT_RS, matching their reputation schema.
		 */
		private static final String[] REPUTATION_COLUMNS = new String[] {
			"_id",
			"packagename",
			"reputation",
			"malwaretype"
		};
		
		/**
		 * The default projection for AIT_I, matching the base columns built for it in schemaFor.
		 */
		private static final String[] INSTALLED_COLUMNS = new String[] {
			"_id",
			"packagename",
			"filepath",
			"appname",
			"origin",
			"installed",
			"lastupdated",
			"sizeinbytes",
			"versioncode",
			"versionname"
		};
		
		/**
		 * The INSTALLED_COLUMNS list followed by the process columns that schemaFor adds only for
		 * AIT_R.
		 */
		private static final String[] PROCESS_COLUMNS = new String[] {
			"_id",
			"packagename",
			"filepath",
			"appname",
			"origin",
			"installed",
			"lastupdated",
			"sizeinbytes",
			"versioncode",
			"versionname",
			"processname",
			"packagelist",
			"procdump",			
			"netdump",
			"processid",
			"userid"
		};
		
		/**
		 * Used by query when the caller passes null columns, which turns "all columns" into an
		 * explicit list before fillTable runs.
		 */
		private static final String[] columnsFor (AppInfoType aitype)
		{
			String[] result = null;
			
			switch (aitype)
			{
			case AIT_IC:
			case AIT_RC:
				result = HASH_COLUMNS;
				break;
			case AIT_IS:
			case AIT_RS:
				result = REPUTATION_COLUMNS;
				break;
			case AIT_I:
				result = INSTALLED_COLUMNS;
				break;
			case AIT_R:
				result = PROCESS_COLUMNS;
				break;
			}
			
			return (result);
		}

		/**
		 * For AIT_IS this yields "create table if not exists appinfo_is (_id INTEGER PRIMARY KEY
		 * AUTOINCREMENT,packagename text not null, reputation text, malwaretype integer not null
		 * default 0 );".
		 */
		private static final String schemaFor (AppInfoType type)
		{
			String tname;
			String colspec = null;
			StringBuilder sb;
			
			tname = tableName (type);
			if (tname == null) return (null);

			switch (type)
			{
			case AIT_IC:
			case AIT_RC:
				colspec = "md5 text, sha256 text, manifest text, certs text, certchksums text ";
				break;
				
			case AIT_IS:
			case AIT_RS:
				colspec = "reputation text, malwaretype integer not null default 0 ";
				break;
				
			case AIT_R:
			case AIT_I:
				sb = new StringBuilder ();
				sb.append ("filepath text not null default '', appname text, origin text, installed integer not null default 0, lastupdated integer not null default 0, sizeinbytes integer not null default 0, versioncode text, versionname text");
				// AIT_I and AIT_R share the base columns; only AIT_R gets the process columns
				// after them.
				if (type == AppInfoType.AIT_R) {
					sb.append (", processname text, packagelist text, procdump text, netdump text, processid  integer not null default 0, userid  integer not null default 0 ");
				}
				colspec = sb.toString ();
				break;
			}
			
			// Null is returned only for a type with no column case; every current constant has
			// one.
			return (colspec == null) ? null: 
					"create table if not exists " + tname + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"packagename text not null, " + colspec + ");";			
		}
		
		private static final void createTables (SQLiteDatabase db) {
			for (AppInfoTable.AppInfoType type: AppInfoTable.AppInfoType.values ())
			{
				db.execSQL (schemaFor (type));
			}
		}
		
		private static final void dropTables (SQLiteDatabase db) {
			for (AppInfoType type: AppInfoTable.AppInfoType.values ())
			{
				db.execSQL ("DROP TABLE IF EXISTS " + tableName (type));
			}
		}
		
		/**
		 * Returns null when netdump was not requested, so that the map is null, or when the uid
		 * has no entry; null is stored as SQL NULL.
		 */
		private static final String toJsonString (HashMap<Integer, JSONArray> map, int uid)
		{
			String result = null;
			
			if (map != null)
			{
				JSONArray array = map.get (uid);
				if (array != null) {
					result = array.toString ();
				}
			}
			
			return (result);
		}

		/**
		 * The caller reuses one ContentValues across rows, so every package-derived key is removed
		 * first; otherwise a value from the previous package, such as its md5, would carry into
		 * this row. Process keys set by fillTable are not removed and stay shared by every package
		 * of the same process.
		 */
		private static final void fillPackageRow (Context context, String packageName, String[] columns, ContentValues values)
		{
			PackageManager pm;
			PackageInfo pi;
			String path;			
			
			values.remove ("packagename");
			values.remove ("appname");
			values.remove ("origin");
			values.remove ("versioncode");
			values.remove ("versionname");
			values.remove ("filepath");
			values.remove ("versioncode");
			values.remove ("installed");
			values.remove ("lastupdated");
			values.remove ("sizeinbytes");
			values.remove ("md5");
			values.remove ("sha256");
			values.remove ("reputation");
			values.remove ("malwaretype");
			values.remove ("manifest");
			values.remove ("certs");
			values.remove ("certchksums");
			
			// Put before the lookup, so even an unknown package yields a row with packagename,
			// which the schema declares not null.
			values.put ("packagename", packageName);

			try
			{
				pm = context.getPackageManager ();
				pi = pm.getPackageInfo (packageName, 0);
				path = pi.applicationInfo.sourceDir;
				// Cache entries are looked up by APK path, and the result may be null.
				ScanResultCache.CacheEntry entry = ScanResultCache.getCachedEntry (context, path);

				// Reputation values come only from the cache; without an entry, reputation stays
				// NULL and malwaretype takes its schema default of 0.
				if (entry != null)
				{
					if (containsColumn (columns, "reputation"))
					{
						values.put ("reputation", entry.getAppRep ());
					}
					if (containsColumn (columns, "malwaretype")) {
						values.put ("malwaretype", entry.getAppType ());
					}
				}
				
				// get the MD5 Hash for the installed file.
				if (containsColumn (columns, "md5"))
				{
					String md5;
					
					// A cached non-empty hash is reused; otherwise the file is hashed and the
					// result written back into the entry so that the next fill skips the hashing.
					md5 = (entry == null) ? null: entry.getMd5 ();
					
					if (EmptyChecks.isNullOrEmpty (md5)) {
						md5 = HashUtils.hashFile2MD5 (path);
						if (entry != null) {
							entry.setMd5 (md5);
						}
					}
					values.put ("md5", md5);
				}
								
				// get the SHA256 Hash for the installed file.
				if (containsColumn (columns, "sha256"))
				{
					String sha256;
					
					// Same caching rule as md5, with the SHA-256 helper and the entry's sha256
					// field.
					sha256 = (entry == null) ? null: entry.getSha256 ();
				
					if (EmptyChecks.isNullOrEmpty (sha256)) {
						sha256 = HashUtils.hashFile2SHA256_LC (path);
						if (entry != null) {
							entry.setSha256 (sha256);
						}
					}
					values.put ("sha256", sha256);
				}
				
				// look for the manifest.
				if (containsColumn (columns, "manifest"))
				{
					String manifest;
					
					// An empty package name skips the lookup by package and reads the manifest
					// straight from the APK path.
					manifest = (packageName.length () > 0) ? ManifestReader.getManifestXmlForPackage (context, packageName): null;
					if (manifest == null)
					{
						manifest = ManifestReader.readManifestFromPath (path);
					}
					values.put ("manifest", manifest);
				}

				// grab certificates via the package context, if possible
				if (containsColumn (columns, "certs") || containsColumn (columns, "certchksums"))
				{
					List<ScanPayload> payloads;
					
					// Certificates are first read by package name and then from the APK path; when
					// both give null, certs and certchksums stay unset and are stored as NULL.
					payloads = (packageName.length () > 0)? ApkCertificateReader.getPackageCertificates (context, packageName): null;
					if (payloads == null) {
						payloads = ApkCertificateReader.readCertificates (path);
					}
					
					if (payloads != null)
					{
						if (containsColumn (columns, "certs")) {
							JSONArray rcerts = new JSONArray ();
							for (ScanPayload payload: payloads)
							{
								try {
									// Each certificate becomes a one-key object mapping its name
									// to its encoded data, so two payloads give an array of two
									// objects; a JSONException drops only that certificate.
									rcerts.put (new JSONObject ().put (payload.getName (), payload.getEncodedData ()));
								}catch (JSONException e) {; }
							}
							values.put ("certs", rcerts.toString ());
						}
						if (containsColumn (columns, "certchksums")) {
							JSONArray cchks = new JSONArray ();
							for (ScanPayload payload: payloads)
							{
								try {
									// Same shape as certs, but each name maps to the payload's
									// tag.
									cchks.put (new JSONObject ().put (payload.getName (), payload.getTag ()));
								}catch (JSONException e) {; }
							}
							values.put ("certchksums", cchks.toString ());
						}
					}
				}

				if (containsColumn (columns, "appname")) {
					// Any failure while resolving the label leaves appname unset rather than
					// aborting the row.
					try
					{
						String appName = pm.getApplicationLabel (pm.getApplicationInfo (packageName, 0)).toString ();
						values.put ("appname", appName);
					}catch (Exception e) {; }
				}
				
				if (containsColumn (columns, "origin")) {
					// Can be null when no installer is recorded, which is stored as SQL NULL.
					values.put ("origin", pm.getInstallerPackageName (packageName));
				}
				
				if (containsColumn (columns, "versioncode")) {
					values.put ("versioncode", pi.versionCode);
				}

				if (containsColumn (columns, "versionname")) {
					values.put ("versionname", pi.versionName);
				}
				
				if (containsColumn (columns, "filepath")) {
					values.put ("filepath", path);
				}

			}catch (PackageManager.NameNotFoundException e) {
				// An uninstalled or unknown package skips every later field, including the
				// timestamps, so the row keeps only packagename and any process keys.
				return;
			}
			
			long lastUpdated = 0;
			long installedDate = 0;
			long pathSize = 0;
			 
			// obtain file modification timestamp and size
			try
			{
				// File.length and lastModified return 0 for a missing or unreadable file, so these
				// defaults stand in that case.
				File pathFile = new File (path);
				lastUpdated = pathFile.lastModified ();
				pathSize = pathFile.length ();
			}catch (SecurityException e) {; }				

			// read the last update time from PackageInfo, if it exists.
			try
			{
				// Read through reflection so that the code still runs where PackageInfo lacks the
				// field; in that case lastUpdated keeps the file's modification time.
				Field fld = PackageInfo.class.getField ("lastUpdateTime");
				lastUpdated = fld.getLong (pi);
			}catch (Exception e) {; }				

			// obtain the installed time from PackageInfo, if it exists.
			try
			{
				Field fld = PackageInfo.class.getField ("firstInstallTime");
				installedDate = fld.getLong (pi);
			}catch (Exception e) {
				// Without firstInstallTime, the install time falls back to the last-update value
				// worked out above.
				installedDate = lastUpdated;
			}
			
			// check against the installed date if greater.
			if (lastUpdated < installedDate) lastUpdated = installedDate;
			
			if (containsColumn (columns, "installed")) {
				values.put ("installed", installedDate);
			}
			if (containsColumn (columns, "lastupdated")) {
				values.put ("lastupdated", lastUpdated);
			}
			if (containsColumn (columns, "sizeinbytes")) {
				values.put ("sizeinbytes", pathSize);
			}
		}
		
		/**
		 * Rebuilds one package table: process types insert one row per package of each running
		 * process, and other types insert one row per installed application.
		 */
		private static final void fillTable (Context context, AppInfoType type, String[] columns)
		{
			SQLiteDatabase db;
			String tname;

			db = ProviderDatabase.getInstance (context).database;
			tname = tableName (type);
			
			// Rows are cleared outside the transaction, so a fill that throws rolls back its
			// inserts and leaves the table empty; AUTOINCREMENT keeps _id rising across refills.
			db.delete (tname, null, null);
			
			ContentValues cvals = new ContentValues ();

			// Process version
			if (isProcessType (type))
			{
				HashMap<Integer, JSONArray> connectionMap = null;

				if (containsColumn (columns, "netdump")) {
					// Connections are collected once for all processes and looked up per process
					// by uid, so processes sharing a uid get the same netdump.
					connectionMap = ProcStats.getConnectionsByUid ();
				}
				
				// Locking is turned off only for this bulk insert and turned back on in finally,
				// even when an insert or lookup throws.
				db.setLockingEnabled (false);
				db.beginTransaction ();
				try
				{					
					ActivityManager activityManager;
					activityManager = (ActivityManager)context.getSystemService (Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningAppProcessInfo> rappset = activityManager.getRunningAppProcesses ();

					for (ActivityManager.RunningAppProcessInfo rapp: rappset)
					{
						// Clearing once per process stops one process's pid, uid or dumps from
						// reaching the next; fillPackageRow then replaces only package keys.
						cvals.clear ();

						if (containsColumn (columns, "processid")) {
							cvals.put ("processid", rapp.pid);
						}

						if (containsColumn (columns, "userid")) {
							cvals.put ("userid", rapp.uid);
						}
						
						if (containsColumn (columns, "processname")) {
							cvals.put ("processname", rapp.processName);
						}
						
						if (containsColumn (columns, "procdump")) {
							cvals.put ("procdump", ProcStats.getProcessStatsJson (rapp.pid));
						}
						
						if (containsColumn (columns, "netdump")) {
							cvals.put ("netdump", toJsonString (connectionMap, rapp.uid));
						}

						if (containsColumn (columns, "packagelist"))
						{
							JSONArray packageList = new JSONArray ();
						
							// For a pkgList of "a" and "b", packagelist is stored as the JSON text
							// ["a","b"].
							for (String ps: rapp.pkgList) {
								packageList.put (ps);
							}
							cvals.put ("packagelist", packageList.toString ());
						}
						
						// iterate through each application package name
						for (String packageName: rapp.pkgList)
						{							
							fillPackageRow (context, packageName, columns, cvals);
							db.insert (tname, null, cvals);
						}
					}
					// Without this call, endTransaction rolls back every insert made for this
					// fill.
					db.setTransactionSuccessful ();
				}finally {
					db.endTransaction ();
					db.setLockingEnabled (true);
				}
			}
			else
			{
				PackageManager pm;

				db.setLockingEnabled (false);
				db.beginTransaction ();
				
				try
				{
					List<ApplicationInfo> rappset;
					
					pm = context.getPackageManager ();
					rappset = pm.getInstalledApplications (0);
					// Each installed application gives one row, reusing cvals; fillPackageRow
					// removes the previous package's keys before filling.
					for (int i = 0;i < rappset.size ();i ++)
					{
						String packageName;
						
						packageName = rappset.get (i).packageName;
						fillPackageRow (context, packageName, columns, cvals);
						db.insert (tname, null, cvals);
					}
							
					db.setTransactionSuccessful ();
				}finally {
					db.endTransaction ();
					db.setLockingEnabled (true);
				}
			}
		}
		
		/**
		 * Only the two reputation types call Scanner first, and they do so before fillTable reads
		 * reputation values from ScanResultCache.
		 */
		public static final Cursor query (Context context, AppInfoType type, String[] columns, String where, String[] vals, String sortOrder)
		{
			ProviderDatabase pdb;
			SQLiteDatabase db;
			
			if (type == AppInfoType.AIT_IS) {
				Scanner.scanInstalledPackages (context);
			}
			if (type == AppInfoType.AIT_RS) {
				Scanner.scanRunningPackages (context);
			}
			
			// With an explicit list, columns left out are never gathered, so a where clause on
			// such a column sees NULL or the schema default.
			if (columns == null) {
				columns = columnsFor (type);
			}
			
			fillTable (context, type, columns);

			pdb = getInstance (context);
			db = pdb.database;

			String tname = tableName (type);
		
			// The same column list drives both gathering and projection, and the query has no
			// grouping or having clause.
			return db.query (tname, columns, where, vals, null, null, sortOrder);
		}
	}

	/**
	 * Creates every table on first open and rebuilds them all on a version change.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper (Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super (context, name, factory, version);
		}

		@Override
		public void onCreate (SQLiteDatabase db)
		{
			AppInfoTable.createTables (db);
			DeviceAccountsTable.createTable (db);
			DeviceBuildTable.createTable (db);
			DeviceOsTable.createTable (db);
			DeviceTelephonyTable.createTable (db);
		}

		@Override
		public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Drops and recreates every table whatever the two versions are; this is harmless
			// because all tables are refilled on each query.
			Logging.i ("Database version outdated... upgrading from " + oldVersion + " to " + newVersion);
			AppInfoTable.dropTables (db);
			DeviceAccountsTable.dropTable (db);
			DeviceBuildTable.dropTable (db);
			DeviceOsTable.dropTable (db);
			DeviceTelephonyTable.dropTable (db);
			onCreate (db);
		}
	
	}
	
	/**
	 * Holds one row per account known to AccountManager.
	 */
	static final class DeviceAccountsTable
	{
		private static final void createTable (SQLiteDatabase db)
		{
			db.execSQL ("create table if not exists deviceaccts (" + 
					"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"name text, " +
					"email text, " + 
					"type text " + ");");
		}

		private static final void fill (Context context, String[] columns)
		{
			ProviderDatabase pdb;
			SQLiteDatabase db;
			
			pdb = ProviderDatabase.getInstance (context);
			db = pdb.database;
			
			// Old rows are removed first, so the table lists only the accounts present now.
			db.delete ("deviceaccts", null, null);
			
			ContentValues cvals = new ContentValues ();
			AccountManager manager;
			Pattern emailPattern;

			emailPattern = Patterns.EMAIL_ADDRESS;

			manager = AccountManager.get (context);
			for (Account acct: manager.getAccounts ())
			{
				cvals.clear ();
				
				if (containsColumn (columns, "name")) {
					cvals.put ("name", acct.name);
				}
				if (containsColumn (columns, "type")) {
					cvals.put ("type", acct.type);
				}
				if (containsColumn (columns, "email")) {
					// email is set only when the account name matches Patterns.EMAIL_ADDRESS; any
					// other name leaves email NULL while name still holds it.
					if (emailPattern.matcher (acct.name).matches ()) {
						cvals.put ("email", acct.name);
					}
				}
			
				db.insert ("deviceaccts", null, cvals );
			}
		}

		private static final void dropTable (SQLiteDatabase db) {
			db.execSQL ("DROP TABLE IF EXISTS deviceaccts");
		}

		/**
		 * fill runs before the query on every call, so the cursor always reflects the current
		 * account list.
		 */
		public static final Cursor query (Context context, String[] columns, String where, String[] vals, String sortOrder)
		{
			ProviderDatabase pdb;
			SQLiteDatabase db;
			
			fill (context, columns);
			
			pdb = ProviderDatabase.getInstance (context);
			db = pdb.database;
			return db.query ("deviceaccts", columns, where, vals, null, null, sortOrder);
		}
	}
	
	/**
	 * Holds exactly one row of android.os.Build fields for each query.
	 */
	static final class DeviceBuildTable
	{
		private static final void createTable (SQLiteDatabase db)
		{
			db.execSQL ("create table if not exists devicebuild (" + 
					"_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
					"board text, " +
					"bootloader text, " + 
					"brand text, " + 
					"device text, " + 
					"display text, " +
					"hardware text, " + 
					"id text, " + 
					"manufacturer text, " + 
					"model text, " +
					"product text " + ");");
		}

		/**
		 * Takes the database directly instead of reaching it through getInstance as the other fill
		 * methods do.
		 */
		private static final void fill (SQLiteDatabase db, String[] columns)
		{
			db.delete ("devicebuild", null, null);
			
			ContentValues cvals = new ContentValues ();
			if (containsColumn (columns, "board")) cvals.put ("board", Build.BOARD);
			
			if (containsColumn (columns, "bootloader")) {
				cvals.put ("bootloader", Build.BOOTLOADER);
			}
			
			if (containsColumn (columns, "brand")) {
				cvals.put ("brand", Build.BRAND);
			}
			
			if (containsColumn (columns, "device")) {
				cvals.put ("device", Build.DEVICE);
			}
			
			if (containsColumn (columns, "display")) {
				cvals.put ("display", Build.DISPLAY);
			}
			
			if (containsColumn (columns, "hardware")) {
				cvals.put ("hardware", Build.HARDWARE);
			}
			
			if (containsColumn (columns, "id")) {
				cvals.put ("id", Build.ID);
			}
			
			if (containsColumn (columns, "manufacturer")) {
				cvals.put ("manufacturer", Build.MANUFACTURER);
			}
			
			if (containsColumn (columns, "model")) {
				cvals.put ("model", Build.MODEL);
			}
			
			if (containsColumn (columns, "product")) {
				cvals.put ("product", Build.PRODUCT);
			}
			
			// One insert per fill, so after the delete above the table holds a single row.
			db.insert ("devicebuild", null, cvals);
		}
		
		private static final void dropTable (SQLiteDatabase db) {
			db.execSQL ("DROP TABLE IF EXISTS devicebuild");
		}

		/**
		 * The handle is fetched before fill here; the order makes no difference because both steps
		 * use the same singleton database.
		 */
		public static final Cursor query (Context context, String[] columns, String where, String[] vals, String sortOrder)
		{
			ProviderDatabase pdb;
			SQLiteDatabase db;
			
			pdb = ProviderDatabase.getInstance (context);
			db = pdb.database;
			
			fill (db, columns);
			
			return db.query ("devicebuild", columns, where, vals, null, null, sortOrder);
		}
	}
	
	/**
	 * Holds one row of device, network, storage and state values collected from
	 * HostSecurityChecks, ProcStats and the platform.
	 */
	static final class DeviceOsTable
	{
		private static final void createTable (SQLiteDatabase db)
		{
			String schemaCreate =
				"create table if not exists deviceos (" + 
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"deviceid text, " +
				"devicename text, " +
				"locale text, " +
				"apilevel text, " +
				"androidversion text, " +
				"osversion text, " +
				"sdcardstate text, " +
				"serialno text, " +
				"versionstr text, " +
				"macaddr text, " +
				"inetaddr text, " +
				"wifissid text, " +
				"wifibssid text, " +
				"wifisecurity text, " +
				"connstatus text, " + 
				"geolocation text, " +
				"cpuinfo text, " +
				"installedpkgcount  integer not null default 0, " +
				"runningpkgcount  integer not null default 0, " +
				"memavailkb  integer not null default 0, " +
				"memtotalkb  integer not null default 0, " +
				"datadiravail  integer not null default 0, " +
				"datadirtotal  integer not null default 0, " +
				"extstorageavail  integer not null default 0, " + 
				"extstoragetotal  integer not null default 0, " +
				"wificonnected  integer not null default 0, " +
				"wifirssi  integer not null default 0, " +
				"hwkbdpresent  integer not null default 0, " +
				"tballpresent  integer not null default 0, " +
				"emulator  integer not null default 0, " +
				"debuggable  integer not null default 0, " +
				"rooted  integer not null default 0 );";
			
			db.execSQL (schemaCreate);
		}
		
		/**
		 * Clears the table and inserts one row filled only for the requested columns.
		 */
		private static final void fill (Context context, String[] columns)
		{
			ProviderDatabase pdb;
			SQLiteDatabase db;
			
			pdb = ProviderDatabase.getInstance (context);
			db = pdb.database;
			db.delete ("deviceos", null, null);
			
			HostSecurityChecks info;
			info = HostSecurityChecks.getInstance ();
			ContentValues cvals = new ContentValues ();
			
			if (containsColumn (columns, "deviceid")) {
				cvals.put ("deviceid", HostSecurityChecks.getLicenseDeviceId (context));
			}
			
			if (containsColumn (columns, "devicename")) {
				cvals.put ("devicename", info.getDeviceModel ());
			}
			
			if (containsColumn (columns, "locale")) {
				// Uses the configuration's primary locale as its toString form, stored as text.
				cvals.put ("locale", context.getResources ().getConfiguration ().locale.toString ());
			}
			
			if (containsColumn (columns, "apilevel")) {
				cvals.put ("apilevel", info.getSdkVersion ());
			}
			
			if (containsColumn (columns, "androidversion")) {
				cvals.put ("androidversion", info.getAndroidRelease ());
			}
			
			if (containsColumn (columns, "osversion")) {
				cvals.put ("osversion", info.getKernelVersion ());
			}
			if (containsColumn (columns, "sdcardstate")) {
				cvals.put ("sdcardstate", Environment.getExternalStorageState ());
			}
			if (containsColumn (columns, "serialno")) {
				cvals.put ("serialno", HostSecurityChecks.getSerialNumber ());
			}
			if (containsColumn (columns, "versionstr")) {
				cvals.put ("versionstr", info.getAndroidCodename ());
			}
			if (containsColumn (columns, "macaddr")) {
				cvals.put ("macaddr", info.getMacAddress (context));
			}

			if (containsColumn (columns, "inetaddr")) {
				cvals.put ("inetaddr", info.getIpAddresses ());
			}
			
			// WiFi settings
			if (containsColumn (columns, "wifissid")) {
				cvals.put ("wifissid", info.getWifiSsid (context));
			}
			if (containsColumn (columns, "wifibssid")) {
				cvals.put ("wifibssid", info.getWifiBssid (context));
			}
			if (containsColumn (columns, "wifisecurity")) {
				cvals.put ("wifisecurity", info.getWifiSecurityType (context));
			}
			
			if (containsColumn (columns, "connstatus")) {
				cvals.put ("connstatus", info.getActiveNetworkJson (context));
			}

			// GEOLOCATION
			if (containsColumn (columns, "geolocation")) {
				cvals.put ("geolocation", info.getLocationJson (context));
			}
			
			if (containsColumn (columns, "cpuinfo")) {
				cvals.put ("cpuinfo", ProcStats.getCpuStatsJson ());
			}

			if (containsColumn (columns, "installedpkgcount")) {
				cvals.put ("installedpkgcount", info.getInstalledAppCount (context));
			}
			
			if (containsColumn (columns, "runningpkgcount")) {
				cvals.put ("runningpkgcount", info.getRunningPackageCount (context));
			}
			
			// GET THE MEMORY STATUS.
			if (containsColumn (columns, "memavailkb") || containsColumn (columns, "memtotalkb"))
			{
				HostSecurityChecks.MemoryInfo mem;

				mem = info.getMemoryInfo ();
				cvals.put ("memavailkb", mem.getAvailableKb ());
				cvals.put ("memtotalkb", mem.getTotalKb ());
			}

			// POPULATE STORAGE INFORMATION
			if (containsColumn (columns, "datadiravail")) {
				cvals.put ("datadiravail", info.getInternalStorageAvailable ());
			}
			
			if (containsColumn (columns, "datadirtotal")) {
				cvals.put ("datadirtotal", info.getInternalStorageTotal ());
			}
			
			if (containsColumn (columns, "extstorageavail")) {
				cvals.put ("extstorageavail", info.getExternalStorageAvailable ());
			}
			
			if (containsColumn (columns, "extstoragetotal")) {
				cvals.put ("extstoragetotal", info.getExternalStorageTotal ());
			}
			
			// ANY NETWORK CONNECTIVITY USING WIFI?
			if (containsColumn (columns, "wificonnected")) {
				// Booleans are stored as 1 or 0; because unrequested integer columns also default
				// to 0, a 0 does not tell false from not gathered.
				cvals.put ("wificonnected", info.isWifiConnected (context) ? 1: 0);
			}
			
			// WIFI RSSI
			if (containsColumn (columns, "wifirssi")) {
				cvals.put ("wifirssi", info.getWifiRssi (context));
			}
			
			// RECORD EXTERNAL INPUT SETTINGS.
			if (containsColumn (columns, "hwkbdpresent")) {
				cvals.put ("hwkbdpresent", info.hasKeyboard (context) ? 1: 0); //HARDWARE SETTINGS
			}
			if (containsColumn (columns, "tballpresent")) {
				cvals.put ("tballpresent", info.hasTrackball (context) ? 1: 0); //HARDWARE SETTINGS
			}
			
			if (containsColumn (columns, "emulator")) {
				cvals.put ("emulator", HostSecurityChecks.isEmulator () ? 1: 0);
			}
			if (containsColumn (columns, "debuggable")) {
				cvals.put ("debuggable", HostSecurityChecks.isDebuggable (context) ? 1: 0);
			}
			if (containsColumn (columns, "rooted")) {
				cvals.put ("rooted", HostSecurityChecks.isRooted () ? 1: 0);
			}
			
			// FINALLY: INSERT THE ROW.
			db.insert ("deviceos", null, cvals);
		}
		
		private static final void dropTable (SQLiteDatabase db)
		{
			db.execSQL ("DROP TABLE IF EXISTS deviceos");
		
		}
		
		public static final Cursor query (Context context, String[] columns, String where, String[] vals, String sortOrder)
		{
			ProviderDatabase pdb;
			SQLiteDatabase db;
			
			fill (context, columns);

			pdb = ProviderDatabase.getInstance (context);
			db = pdb.database;

			return (db.query ("deviceos", columns, where, vals, null, null, sortOrder));
		}
	}
	
	/**
	 * Holds one row of values from TelephonyInfo, with booleans stored as 1 or 0.
	 */
	static final class DeviceTelephonyTable
	{
		private static final void createTable (SQLiteDatabase db)
		{
			db.execSQL ("create table if not exists devicetelephony (" + 
					"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"enabled  integer not null default 0, " +
					"simpresent  integer not null default 0, " +
					"phonenumber text, " +
					"countrycode text, " +
					"gsmenabled  integer not null default 0, " +
					"phonetype text, " +
					"simserialno text, " +
					"callstate text, " +
					"deviceid text, " +
					"deviceswversion text, " +
					"nwoperatorname text, " +
					"nwtype text );");
		}

		private static final void dropTable (SQLiteDatabase db) {
			db.execSQL ("DROP TABLE IF EXISTS devicetelephony");
		}
		
		/**
		 * Same pattern as the other fills: delete, gather only the requested columns, then insert
		 * a single row.
		 */
		private static final void fill (Context context, String[] columns)
		{
			ProviderDatabase pdb;
			SQLiteDatabase db;
			
			pdb = ProviderDatabase.getInstance (context);
			db = pdb.database;
			db.delete ("devicetelephony", null, null);
			
			TelephonyInfo info;
			info = TelephonyInfo.getInstance ();
			
			ContentValues cvals = new ContentValues ();
			
			if (containsColumn (columns, "enabled")) {
				cvals.put ("enabled", info.hasTelephony (context) ? 1: 0);
			}
			
			if (containsColumn (columns, "simpresent")) {
				cvals.put ("simpresent", info.isSimOrPhoneActive (context) ? 1: 0);
			}
			if (containsColumn (columns, "phonenumber")) {
				cvals.put ("phonenumber", info.getPhoneNumber (context));
			}
			if (containsColumn (columns, "countrycode")) {
				cvals.put ("countrycode", info.getCountryCode (context));
			}
			if (containsColumn (columns, "gsmenabled")) {
				cvals.put ("gsmenabled", info.isGsmPhone (context) ? 1: 0);
			}
			if (containsColumn (columns, "phonetype")) {
				cvals.put ("phonetype", info.getPhoneTypeName (context));
			}
			if (containsColumn (columns, "simserialno")) {
				cvals.put ("simserialno", info.getSimSerial (context));
			}
			if (containsColumn (columns, "callstate")) {
				cvals.put ("callstate", info.getCallStateName (context));
			}
			if (containsColumn (columns, "deviceid")) {
				cvals.put ("deviceid", info.getDeviceId2 (context));
			}
			if (containsColumn (columns, "deviceswversion")) {
				cvals.put ("deviceswversion", info.getSoftwareVersion (context));
			}
			if (containsColumn (columns, "nwoperatorname")) {
				cvals.put ("nwoperatorname", info.getNetworkOperatorName2 (context));
			}
			if (containsColumn (columns, "nwtype")) {
				cvals.put ("nwtype", info.getNetworkTypeName (context));
			}
			
			db.insert ("devicetelephony", null, cvals);
		}
		
		/**
		 * Refills before querying, so every cursor reflects the telephony state at call time.
		 */
		public static final Cursor query (Context context, String[] columns, String where, String[] vals, String sortOrder)
		{
			ProviderDatabase pdb;
			SQLiteDatabase db;
			
			fill (context, columns);
			
			pdb = ProviderDatabase.getInstance (context);
			db = pdb.database;
			return (db.query ("devicetelephony", columns, where, vals, null, null, sortOrder));
		}
	}
}

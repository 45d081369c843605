package com.obdator.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;

/**
 * This class is a wrapper around the definitions database.
 *
 * The definitions database is a singleton object; obtain it through getInstance().
 */
final class DefinitionsDatabase
{
    /**
     * Each type is stored and queried by its integer code, not its label. Checksum and
     * CertChecksum share the label "checksum" but keep separate rows through codes 4 and 7.
     */
    enum DefinitionType
    {
	    PackageName("packagename", 1),
	    Regex("packageregexname", 5),
	    Manifest("manifestregexname", 6),
	    Checksum("checksum", 4),
	    CertChecksum("checksum", 7),
	    FileName("filename", 2);

        private final String label;
        private final int code;

        DefinitionType(String label, int code)
        {
            this.label = label;
            this.code = code;
        }

        /**
         * Gets the definitions type label.
         * @return The string definitions type label.
         */
        public String getLabel()
        {
            return label;
        }

        /**
         * Gets the integer definitions type code.
         * @return The integer definitions type code.
         */
        public int getCode()
        {
            return code;
        }
    }

	private final DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private DatabaseUtils.InsertHelper insertHelper;

	private static final Object lock = new Object();

	private static DefinitionsDatabase instance;

    /**
     * The database version number for the definitions database.
     */
    private static int version = 4;

    /**
     * Static method for getting a single instance of the definitions database.
     * @param context A context.
     * @return A single instance of the definitions database.
     */
    public static DefinitionsDatabase getInstance(Context context)
	{
		synchronized(lock)
		{
			// Creation happens under the lock, so concurrent first callers get the same instance.
			if (instance == null)
			{
				instance = new DefinitionsDatabase(context);
			}
			return instance;
		}
    }

    /**
     * Definitions database constructor.
     * @param context The context used for constructing the DatabaseHelper object.
     */
    private DefinitionsDatabase(Context context)
	{
        dbHelper = new DatabaseHelper(context, "definitions.db", null, version);
        openDatabase();
    }

    /**
     * Finalizes the definitions database.
     */
    @Override
    protected void finalize()
	{
        try
		{
            database.close();
            database = null;
            // Clears the singleton so a later getInstance builds and opens a fresh database.
            instance = null;
        }
		catch (Throwable ex)
		{
			//Nothing to do here...
        }
    }

    /**
     * Helper method for opening the definitions database.
     */
    private void openDatabase()
	{
        try
		{
            database = dbHelper.getWritableDatabase();
        }
		catch (SQLiteException ex)
		{
			Logging.w("open database exception caught:" + ex.getMessage(), ex);
            // If a writable handle cannot be had, a read-only one is used instead; inserts,
            // updates and deletes then fail on it.
            database = dbHelper.getReadableDatabase();
        }
    }

    /**
     * Begins a bulk insert of definition records.
     */
    protected synchronized void beginBulkInsert()
    {
        // Must run before insertDefinition, which uses insertHelper without a null check. Every
        // begin needs a matching endBulkInsert to commit the transaction and re-enable locking.
        insertHelper = new DatabaseUtils.InsertHelper(database, "definitions");
        database.setLockingEnabled(false);
        database.beginTransaction();
    }

    /**
     * Ends a bulk insert of definition records.
     */
    protected synchronized void endBulkInsert()
    {
        // Marks everything inserted since beginBulkInsert as committed. An exception before this
        // point leaves the transaction open.
        database.setTransactionSuccessful();
        database.endTransaction();
        database.setLockingEnabled(true);
        insertHelper.close();
        SQLiteDatabase.releaseMemory();
    }

    /**
     * Inserts a single record into the definitions database.
     * @param defVersion The definition version; used to filter old definition records.
     * @param definitionID The definition ID; used to distinguish between definition records.
     * @param definitionType The definition type (PN, FN, etc.); used to differentiate types.
     * @param categoryID The category ID.
     * @param spyName The SPY number.
     * @param signature The full definition signature.
     */
    protected synchronized void insertDefinition(int defVersion, int definitionID, int definitionType, int categoryID, String spyName, String signature)
	{
        insertHelper.prepareForInsert();
        ContentValues cv = new ContentValues();
        cv.put("DEF_VERSION", defVersion);
        cv.put("DEF_ID", definitionID);
        cv.put("DEF_TYPE", definitionType);
        cv.put("CAT_ID", categoryID);
        cv.put("SPY", spyName);
        cv.put("SIGNATURE", signature);
        // CHECKSUM_TYPE is always written as 0 here.
        cv.put("CHECKSUM_TYPE", 0);
        long error = insertHelper.insert(cv);
        if (error == -1)
		{
            Logging.e("Error inserting definition record");
        }
    }

    /**
     * Gets the count of definition records in the database.
     * @return The count of definition records in the database.
     */
    protected Long getDefinitionCount()
	{
        SQLiteStatement statement = database.compileStatement("SELECT COUNT(*) FROM definitions");
        long result = statement.simpleQueryForLong();
        statement.close();
        return result;
    }

    /**
     * Resets all definition versions to zero.
     */
    protected void resetVersions()
	{
        database.execSQL("UPDATE definitions SET DEF_VERSION=0");
    }

    /**
     * Deletes definitions whose version differs from the given one.
     * @param version The definition version number to keep.
     */
    protected void deleteOldDefinitions(Integer version)
	{
        Logging.v("Signatures before cleanup: " + getDefinitionCount().toString());
        // Removes every row whose DEF_VERSION differs from the given one. After resetVersions, any
        // version other than 0 deletes all rows.
        int deleted = database.delete("definitions", "DEF_VERSION!=?", new String[] {version.toString()});
        if (deleted == -1)
		{
            Logging.e("Error processing record delete");
        }
		else
		{
            Logging.d(String.format("Deleted %d definition records", deleted));
        }
        Logging.v("Signatures after cleanup: " + getDefinitionCount().toString());
    }

	private static final String decodeValue(String value)
	{
		if (value == null)
		{
			return null;
		}
		return StringCodec.decodeString(value);
	}
	
	/**
	 * A name counts as malformed when it starts or ends with a dot, for example ".foo" or "bar.".
	 */
	private static boolean isMalformedName(String spy)
	{
		return spy.startsWith(".") || spy.endsWith(".");
	}
	
    protected HashMap<String, Integer> getDefinitionIds(DefinitionType type, int version)
	{
		return queryDefinitionIds(type, version, true);
	}
	
    /**
     * Returns only malformed names; getDefinitionIds returns every name.
     */
    protected HashMap<String, Integer> getDefinitionIdsFiltered(DefinitionType type, int version)
	{
		return queryDefinitionIds(type, version, false);
	}

    /**
     * The map is keyed by the decoded column 6 value. When two rows decode to the same key, the
     * later row's DEF_ID replaces the earlier one.
     */
    private HashMap<String, Integer> queryDefinitionIds(DefinitionType type, Integer version, boolean all)
	{
		HashMap<String, Integer> results = new HashMap<String, Integer>();
		
		Cursor cursor = database.query("definitions",
            null, "DEF_TYPE=? AND DEF_VERSION=?",
            new String[] { "" + type.getCode(), version.toString() }, null, null, null);

		if (cursor != null)
		{
			try
			{
				if (cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					do 
					{
						// Following the createTables column order (_ID=0 … CHECKSUM_TYPE=7), index
						// 6 is SIGNATURE and index 2 is DEF_ID.
						String spy = decodeValue(cursor.getString(6));
						// Rows with a NULL value in that column are skipped rather than added
						// under a null key.
						if (spy != null)
						{
							if (all || isMalformedName(spy))
							{
								results.put(spy, cursor.getInt(2));
							}
						}
					} while(cursor.moveToNext());
				}
			}
			catch (Throwable ex)
			{
				if (cursor != null)
				{
					cursor.close();
				}
				throw ex;
			}
		}
		
		if (cursor != null)
		{
			cursor.close();
		}

		return results;
	}
	
    protected synchronized DefinitionMetadata getMetadataById(Integer definitionId, Integer definitionType)
	{
		DefinitionMetadata result = null;

		Cursor cursor = database.query("definitions",
									   null,
									   "DEF_ID=? AND DEF_TYPE=?",
									   new String[] {definitionId.toString(), definitionType.toString()},
									   null,
									   null,
									   null);
		
		if (cursor != null)
		{
			try
			{
				if (cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					// Index 4 is CAT_ID and index 5 is SPY in the createTables column order. Only
					// the first matching row is used.
					int catId = cursor.getInt(4);
					String spy = cursor.getString(5);
					result = new DefinitionMetadata(spy, DefinitionCategoryEnum.fromValue(catId), definitionId);
				}
			}
			catch (Throwable ex)
			{
				cursor.close();
				throw ex;
			}
		}

		cursor.close();
		return result;
	}
	
	/**
	 * Name-like types are stored Base64 encoded, and a null id yields null. All other types are
	 * stored as an MD5 of the id.
	 */
	protected static final String computeSignature(DefinitionType type, String id)
	{
		if (type == DefinitionType.Manifest || type == DefinitionType.Regex || type == DefinitionType.PackageName)
		{
			if (id == null)
			{
				return null;
			}

			return StringCodec.encodeString(id);
		}
		if (type == DefinitionType.CertChecksum || type == DefinitionType.Checksum)
		{
			// Checksum ids are upper-cased before hashing, so "ab12" and "AB12" map to the same
			// signature.
			id = id.toUpperCase();
		}
		return HashUtils.hashString2MD5(id);
	}
	
    protected synchronized DefinitionMetadata getMetadataBySignature(DefinitionType type, String signature)
	{
		DefinitionMetadata result = null;

		Cursor cursor = database.query("definitions",
									   null,
									   "SIGNATURE=? AND DEF_TYPE=?",
									   new String[] {DefinitionsDatabase.computeSignature(type, signature), "" + type.getCode()},
									   null,
									   null,
									   null);

		if (cursor != null)
		{
			try
			{
				if (cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					int id = cursor.getInt(2);
					int catId = cursor.getInt(4);
					String spy = cursor.getString(5);
					result = new DefinitionMetadata(spy, DefinitionCategoryEnum.fromValue(catId), id);
				}
			}
			catch (Throwable ex)
			{
				if (cursor != null)
				{
					cursor.close();
				}
				throw ex;
			}
		}

		if (cursor != null)
		{
			cursor.close();
		}

		return result;
	}

	/**
     * An internally used class for managing the database.
     */
    private class DatabaseHelper extends SQLiteOpenHelper
	{
		Context appContext;

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
			appContext = context.getApplicationContext();
        }

        @Override
        public void onCreate(SQLiteDatabase database)
		{
            // createTables works on the outer field, which is not yet set while
            // getWritableDatabase is still inside onCreate.
            DefinitionsDatabase.this.database = database;
            createTables();
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
		{
            Logging.e("Database version outdated... upgrading from " + oldVersion + " to " + newVersion);
			// The stored definitions file versions are removed along with the dropped table, so
			// they no longer describe data that has been discarded.
			AppPreferencesEngine.removePreference(appContext, "PREF_CACHED_DEFINITIONS_FILE_VERSION");
			AppPreferencesEngine.removePreference(appContext, "PREF_DEFINITIONS_FILE_VERSION");
			database.execSQL("DROP TABLE IF EXISTS definitions");
            onCreate(database);
        }

        private void createTables()
		{
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS definitions (" +
                "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "DEF_VERSION INTEGER" + ", " +
                "DEF_ID INTEGER" + ", " +
                "DEF_TYPE INTEGER" + ", " +
                "CAT_ID INTEGER" + ", " +
                "SPY TEXT" + ", " +
                "SIGNATURE TEXT" + ", " +
                "CHECKSUM_TYPE INTEGER" +
                ");");

            // SIGNATURE is indexed because getMetadataBySignature looks rows up by it.
            database.execSQL(
                    "CREATE INDEX SIGNATURE_INDEX" +
                    " ON definitions" +
                    "(SIGNATURE);"
            );

        }
    }
}

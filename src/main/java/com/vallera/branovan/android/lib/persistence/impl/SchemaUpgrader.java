/*
 * Deletes cached rows during a database upgrade, depending on how old the previous schema was.
 * Each check is cumulative. From version 1, both blocks run and "loyschemes.etag" is deleted
 * twice. From version 2, only the second block runs. From version 3 or later, nothing is removed.
 */
package com.vallera.branovan.android.lib.persistence.impl;

import android.database.sqlite.SQLiteDatabase;

public class SchemaUpgrader
{
	final CachingDatabaseHandler cachingDatabaseHandler;

	public SchemaUpgrader(final CachingDatabaseHandler pCachingDatabaseHandler)
	{
		this.cachingDatabaseHandler = pCachingDatabaseHandler;
	}

	public void onUpgrade(final SQLiteDatabase pDatabase, final int pOldVersion, final int pNewVersion)
	{
		if (pOldVersion < 2)
		{
			cachingDatabaseHandler.database.deleteRow(pDatabase, "loyschemes.etag");
		}

		if (pOldVersion < 3)
		{
			cachingDatabaseHandler.database.deleteRow(pDatabase, "loyschemes.etag");

			cachingDatabaseHandler.database.deleteRow(pDatabase, "loyschemes");

			cachingDatabaseHandler.database.deleteRow(pDatabase, "sites");

			cachingDatabaseHandler.database.deleteRow(pDatabase, "heroimages");

			cachingDatabaseHandler.database.deleteRow(pDatabase, "tags");
		}
	}
}

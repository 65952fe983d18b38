package com.vallera.branovan.android.lib.persistence.impl;

import android.database.sqlite.SQLiteDatabase;

public class SchemaUpgrader
{
	final CachingDatabaseHandler cachingDatabaseHandler;

	public SchemaUpgrader(final CachingDatabaseHandler pCachingDatabaseHandler)
	{
		this.cachingDatabaseHandler = pCachingDatabaseHandler;
	}

	/**
	 * The checks are not exclusive: a version 1 database runs both blocks, so loyschemes.etag is
	 * cleared in each.
	 */
	public void onUpgrade(final SQLiteDatabase pDatabase, final int pOldVersion, final int pNewVersion)
	{
		if (pOldVersion < 2)
		{
			cachingDatabaseHandler.database.clearTable(pDatabase, "loyschemes.etag");
		}

		if (pOldVersion < 3)
		{
			cachingDatabaseHandler.database.clearTable(pDatabase, "loyschemes.etag");

			cachingDatabaseHandler.database.clearTable(pDatabase, "loyschemes");

			cachingDatabaseHandler.database.clearTable(pDatabase, "sites");

			cachingDatabaseHandler.database.clearTable(pDatabase, "heroimages");

			cachingDatabaseHandler.database.clearTable(pDatabase, "tags");
		}
	}
}

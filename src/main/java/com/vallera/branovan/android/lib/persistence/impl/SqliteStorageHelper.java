/*
 * Uses SQLite as a key-to-blob store in "branovan.db" at schema version 3. save, delete, queryData
 * and containsKey turn any failure into a StorageException, and every key lookup uses LIKE rather
 * than equality. Schema upgrades go to the SchemaUpgrader held by weak reference, so once that
 * object has been collected, an upgrade runs nothing.
 */
package com.vallera.branovan.android.lib.persistence.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import logging.Log2;
import logging.Logger2;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Backs everything with one table "branovan": a TEXT primary key id and a BLOB data column. The
 * attrs column is never written here.
 */
public final class SqliteStorageHelper extends SQLiteOpenHelper {
    /**
     * Because matching uses LIKE, '%' and '_' in a key act as wildcards, and by SQLite's default
     * ASCII letters match regardless of case. Callers use this for prefixes such as "loyevents%".
     */
    public final String likeOperator = " LIKE ";
    public final WeakReference listenerRef;

    public SqliteStorageHelper(Context context, SchemaUpgrader listener) {
        super(context, "branovan.db", (SQLiteDatabase.CursorFactory) null, 3);
        this.listenerRef = new WeakReference(listener);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        Logger2 logger = Log2.logger;
        String msg = "On create database";
        logger.debug(msg);

        String CREATE_TABLES =
                "create table " + "branovan" + " (" +
                        "id TEXT PRIMARY KEY CONSTRAINT constraint_offer_id UNIQUE, " +
                        "attrs TEXT" + ", " +
                        "data" + " BLOB " +
                        ")";

        db.execSQL(CREATE_TABLES);
        logger.debug("onCreated() sql: " + CREATE_TABLES);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SchemaUpgrader listener = (SchemaUpgrader) this.listenerRef.get();
        if (listener != null) {
            listener.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * True when at least one id matches key as a LIKE pattern. The transaction is marked
     * successful in finally before it ends. This matters when save calls this inside its own open
     * transaction, since an inner Android transaction that ends unmarked fails the outer one.
     */
    public final boolean containsKey(String key) {
        SQLiteDatabase database = null;
        Cursor cursor = null;

        boolean exists;
        try {
            database = this.getReadableDatabase();
            if (database != null) {
                database.beginTransaction();
            }

            String table = "branovan";
            String[] columns = new String[]{"id"};
            String selection = "id" + likeOperator + "?";
            String[] selectionArgs = new String[]{key};
            cursor = database.query(table, columns, selection, selectionArgs, (String) null, (String) null, (String) null);

            exists = cursor != null && cursor.getCount() > 0;

            Logger2 logger = Log2.logger;
            Object[] args = new Object[0];
            String msg = "exists key:" + key +
                    (" attrs:" + "null") +
                    (" : " + exists);
            logger.debug(msg, args);
        } catch (Exception e) {
            throw new StorageException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.setTransactionSuccessful();
                closeTransaction(database);
            }
        }
        return exists;
    }

    /**
     * Null-safe endTransaction: the transaction commits if it was marked successful and rolls back
     * otherwise.
     */
    public static void closeTransaction(SQLiteDatabase database) {
        if (database != null) {
            database.endTransaction();
        }
    }

    /**
     * Upserts one row: insert when no id matches, replace when one does. Both run inside one write
     * transaction, so the existence check and the write commit together.
     */
    public final void save(String key, byte[] data) {
        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
            if (database != null) {
                database.beginTransaction();
            }

            boolean exists = this.containsKey(key);
            ContentValues values = new ContentValues();
            values.put("id", key);
            values.put("data", data);

            long insertResult;
            if (!exists) {
                insertResult = database.insertOrThrow("branovan", (String) null, values);
            } else {
                insertResult = database.replaceOrThrow("branovan", (String) null, values);
            }

            // A -1 row id leaves the transaction unmarked, so closeTransaction in finally rolls it
            // back and the caller gets a StorageException.
            if (insertResult != -1L) {
                database.setTransactionSuccessful();
                return;
            } else {
                throw new StorageException("Error resultcode:" + insertResult);
            }
        } catch (Exception e) {
            Logger2 log = Log2.logger;
            String logMsg = "Failed saved with key:" + key + " attrs:null";
            log.error(e, logMsg);

            throw new StorageException(e);
        } finally {
            closeTransaction(database);
        }
    }

    /**
     * A null key removes every row (see deleteRow). A StorageException from deleteRow passes
     * through unchanged, and other failures, such as opening the database, are wrapped once.
     */
    public final void delete(String key) {
        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
            this.deleteRow(database, key);
        } catch (StorageException store) {
            throw store;
        } catch (Exception ex) {
            throw new StorageException(ex);
        }
    }

    /**
     * Returns the data blobs of all rows whose id matches key, in cursor order, or an empty list
     * when none match. The transaction ends without being marked successful, and since it only
     * reads, that rollback discards nothing.
     */
    public final LinkedList queryData(String key) {
        LinkedList rows = new LinkedList();
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            database = this.getReadableDatabase();
            if (database != null) {
                database.beginTransaction();
            }

            String table = "branovan";
            String[] columns = null;
            String selection = "id" + likeOperator + " ?";
            String[] selectionArgs = new String[]{key};
            cursor = database.query(table, columns, selection, selectionArgs, (String) null, (String) null, (String) null);
            Logger2 logger = Log2.logger;
            String msg = "Found number of rows:" + cursor.getCount() + " for key:" + key + " attrs:null";
            logger.debug(msg);

            int dataIndex = cursor.getColumnIndex("data");

            while (cursor.moveToNext()) {
                rows.add(cursor.getBlob(dataIndex));
            }
        } catch (Exception e) {
            throw new StorageException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            closeTransaction(database);
        }

        return rows;
    }

    /**
     * A non-null key is a LIKE pattern, so "loyevents%" deletes every loyalty-event row, and a
     * null key deletes the whole table. db must be non-null, because the delete calls do not check
     * it.
     */
    public final void deleteRow(SQLiteDatabase db, String key) {
        try {
            if (db != null) {
                db.beginTransaction();
            }

            int rowsAffected;
            if (key != null) {
                rowsAffected = db.delete("branovan", "id" + likeOperator + " ?", new String[]{key});
            } else {
                rowsAffected = db.delete("branovan", (String) null, (String[]) null);
            }

            Logger2 log = Log2.logger;
            String msg = "Deleted key:" + key + " rows affected:" + rowsAffected;
            log.debug(msg);

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            throw new StorageException(ex);
        } finally {
            closeTransaction(db);
        }
    }
}

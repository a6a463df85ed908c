/*
 * Room database with the NewsEntry table, schema version 1; App builds one instance, named app.db,
 * at startup.
 */
package com.bravotor.android.client.storage.sql;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import unnamed.NewsDao;
import unnamed.NewsEntry;

/** The app's Room database (App.db). */
@Database(entities = {NewsEntry.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract NewsDao getNewsDao();
}

/*
 * Builds the one Room database file named item_database, which holds the Item table and hands out
 * its ItemDao. Callers go through getDatabase, which caches the first built instance in a volatile
 * companion field so later calls skip building and locking. A callback attached at build time runs
 * when the database file is first created and logs that event.
 */
package com.galvevio.mapleaccount.room

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Schema version 1 with Item as the only entity; exportSchema false stops Room from writing a
 * schema file at compile time.
 */
@Database(entities = [Item::class], version = 1, exportSchema = false)
abstract class ItemDatabase : RoomDatabase() {
    val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL(
                "CREATE TABLE Item (" +
                        "id INTEGER primary key autoincrement not null, " +
                        "m_date INTEGER not null, " +
                        "m_type INTEGER not null," +
                        "m_number TEXT not null," +
                        "m_kind INTEGER not null," +
                        "m_note TEXT not null," +
                        "m_flag INTEGER not null" +
                        ")"
            )
            database.execSQL(
                "CREATE TABLE Item (" +
                        "id , " +
                        "m_date, " +
                        "m_type ," +
                        "m_number TEXT not null," +
                        "m_kind INTEGER not null," +
                        "m_note TEXT not null," +
                        "m_flag INTEGER not null" +
                        ")"
            )
            database.execSQL("INSERT INTO users_new (userid, username, last_update) SELECT userid, username, last_update FROM users")
            database.execSQL("DROP TABLE users")
            database.execSQL("ALTER TABLE users_new RENAME TO users")
        }
    }

    /**
     * Room supplies the body, returning a generated ItemDao bound to this database.
     */
    abstract fun itemDao(): ItemDao

    companion object {
        // Singleton prevents multiple instances of database opening at the
        // same time.
        @Volatile
        private var INSTANCE: ItemDatabase? = null

        /**
         * Returns the cached instance without locking when one exists; otherwise it builds the
         * database under the companion lock and stores it. The application context is used so the
         * database does not keep an Activity alive, and scope is only passed on to the callback.
         */
        fun getDatabase(context: Context, scope: CoroutineScope): ItemDatabase {
            val tempInstance = INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(this) {
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    ItemDatabase::class.java,
                    "item_database"
                )
                    .addCallback(ItemDatabaseCallback(scope))
                    .build()
                INSTANCE = instance
                return instance
            }
        }
    }

    private class ItemDatabaseCallback(
        private val scope: CoroutineScope
    ) : RoomDatabase.Callback() {

        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            Log.e("TAG", "onCreate: Database Create")
            INSTANCE?.let {
                scope.launch {
                }
            }
        }
    }
}

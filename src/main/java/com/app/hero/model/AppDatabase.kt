package com.app.hero.model

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import dao.LiveDao

/**
 * The app's SQLite database. Each DAO creates its own tables when it is built, so the helper
 * itself creates none. A null [name] keeps the database in memory.
 */
class AppDatabase(context: Context, name: String? = DATABASE_NAME) :
    SQLiteOpenHelper(context, name, null, VERSION) {

    private val liveDao by lazy { LiveDao(this) }

    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun liveDao(): LiveDao = liveDao

    companion object {
        const val DATABASE_NAME = "app.db"
        const val VERSION = 1
    }
}

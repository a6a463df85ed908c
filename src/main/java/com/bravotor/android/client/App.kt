package com.bravotor.android.client

import android.app.Application
import androidx.room.Room
import com.bravotor.android.client.storage.sql.AppDatabase

class App : Application() {
    lateinit var db: AppDatabase

    override fun onCreate() {
        super.onCreate()
        db = Room.databaseBuilder(this, AppDatabase::class.java, "app.db").build()
    }
}

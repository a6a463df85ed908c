package com.bravotor.android.client

import android.app.Application
import androidx.room.Room
import com.bravotor.android.client.storage.sql.AppDatabase
import com.google.firebase.FirebaseApp

class App : Application() {
    lateinit var db: AppDatabase

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        db = Room.databaseBuilder(this, AppDatabase::class.java, "app.db").build()
    }
}

/*
 * Sets up process-wide services when the application starts: Firebase first, then Root's key, then
 * the Room database, then WorkManager. Root.init stores the key in RootClient, and that key keys
 * the encryption of what Root's storage keeps, so it is set before any screen or worker can read
 * or write stored values. The database and WorkManager are each set up once here and then shared
 * by the whole process.
 */
package com.bravotor.android.client

import android.app.Application
import androidx.room.Room
import androidx.work.Configuration
import androidx.work.WorkManager
import com.bravotor.android.client.storage.sql.AppDatabase
import com.evvario.Root
import com.google.firebase.FirebaseApp

class App : Application() {
    /**
     * Assigned only in onCreate, so reading db before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var db: AppDatabase

    override fun onCreate() {
        super.onCreate()
        // Runs first, so the analytics calls made later find a default Firebase app.
        FirebaseApp.initializeApp(this)
        // the app's key, as ReportWorker gives it when it runs without the app
        Root.init(
            "dYUpjec4MFBweMmFWen/t7Ek5mOvV1oB/shHpnh1VKAw4j/aEoWDismJOxBzEknLzEY/cfcbLrKQ4dp1sUsjC04JZn7xEpo076kxc1BWqYnyoD7SEDhoenUrGg84xG5tBTeYhHGBrLS8MJhyMwNMlD/AjA+iBLV+Fvt/zF3oMsIuV1R6EH8IbnFQrlkOFHEcXyFrFi+un5QubIVgm2WnfmWRWCWOLIM+MqNQV2GYMZgSmNEKy/XbtetIUsAr73ZQXYORADMlO6gfuaC0pov+UskTmMZHl7yYygB70FA99cUictvL4YM+NM31xtIiNjKjZ0ZnLJy2oJkvYahwifU4EPicCE92Y47I+cpVv5rYKw67EFV21Zv+eKlU++wsjvSOg99baZ95w3QsdvD+9v0WF3IKGyeP/2xKkI677f0Hhsj8at/+YsZIPn0u6i3QVU3eY425jGDY/2MoFcJtukwy40ZTf2LV5qpASFbY3bkL2/3ITV1wKhiqZz5z8cFFqICA7oLteM5M/swpJ6Zd00zvYV7Zo6tqDBc0wD3xIhnfXn0wyOrWrASiVZxW58H0fJoR9VPHCRkIrzXBRacTFbss48aEgzDB30NC8heU4q6vzR+ceLXDGHD4hJAPm+Xf5j/KTrd/MetPgkvZ8PFntskqoRiLvEgSiPrW3lu+7qsjYqfLqCPzU5y5mUID9hHxrh0z5vRY8PfWhuk8LJ477/gX7tDDldT/lEZD22OZJuwtXceQCtcCKrhnOBePJ2omx96vvGFaAXaT4R22SBW8r18lJ915RaBuzElUyrN17OZZasOICtUsd6Zxcx53lMFLvBwU2lQVrvGeBYmr0qRmEx2Ok9vFk47bSaMmh7cxAZ7iuX+1rXE6uMmmrkbdDFsQsn4G02PLff19+CBkT/875bbY+DqhBxDz+jk3UkcjhZheR2PyUIe7Ywg8mtUvW0wknu/RKjFSMaLs8SwcHFN9MVIIQylFWQNKng7lPTqMzUAhkh8N+e/AA94TpDf7UhYYPW1fFawRp619FZoAEZfzhaw2AvVLY8jKoQvVHznzMe9Ch/zE3SdVK/4dT/PORTqHEVJ8JYJ/nFgLtwNlaSL8PdyjU1SqYdmIKMfRg8RkOpsMevYskyXS5PJHfH2a5ekveC8Ca57eR1tkC3IGN/UISqIbv0DPxfgikNkHHt1VhUCWaq74AJTKMwVWKPoz3cTUefPSdILoxOGpuuXsvcjLcsXpTQb+90I0ZvJp0I8SoVmy9tO5f4bmXRVrzDiXN4TuUbGyfymUmTsn7xQfVyRnIlTYI+oEXeQLu0LNp25+m6b8ouQ=",
            false
        )
        // Built once per process, because Application.onCreate runs once per process; the file is
        // named app.db.
        db = Room.databaseBuilder(this, AppDatabase::class.java, "app.db").build()
        // EventLog queues reports to WorkManager without a context: one process-wide instance
        if (!WorkManager.isInitialized()) WorkManager.initialize(this, Configuration.Builder().build())
    }
}

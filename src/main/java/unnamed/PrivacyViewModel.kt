/*
 * Keeps the privacy acceptance as one boolean in a preferences DataStore reached through the
 * appPrefs extension; accepted reads it, and accept writes true.
 */
package unnamed

import android.app.Application
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate gives a single DataStore for this file name in the process, so every use of
 * appPrefs shares the "app-prefs" file.
 */
val Context.appPrefs: DataStore<Preferences> by preferencesDataStore(name = "app-prefs")

/** Whether the privacy policy was accepted, kept in the app's DataStore. */
class PrivacyViewModel(application: Application) : AndroidViewModel(application) {
    // A missing key, as on a first run, reads as false.
    val accepted: Flow<Boolean> = application.appPrefs.data.map { it[ACCEPTED] ?: false }

    suspend fun accept() {
        getApplication<Application>().appPrefs.edit { it[ACCEPTED] = true }
    }

    companion object {
        val ACCEPTED = booleanPreferencesKey("privacy_accepted")
    }
}

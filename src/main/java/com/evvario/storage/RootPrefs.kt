/*
 * Declares a single preferences DataStore named root-prefs and string-key helpers that read,
 * write, remove and decrypt its entries.
 */
package com.evvario.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import com.evvario.go.RootClient
import kotlinx.coroutines.flow.first

/**
 * The preferencesDataStore delegate keeps one instance per process for this name, as a second
 * DataStore on the same file is not allowed.
 */
val Context.rootPrefs: DataStore<Preferences> by preferencesDataStore(name = "root-prefs")

// DataStore extensions

suspend fun DataStore<Preferences>.getValue(key: Preferences.Key<String>): String? = this.data.first()[key]

suspend fun DataStore<Preferences>.setValue(key: Preferences.Key<String>, value: String) {
    // edit applies the change atomically and suspends until it is written to disk.
    this.edit { it[key] = value }
}

suspend fun DataStore<Preferences>.removeKey(key: Preferences.Key<String>) {
    this.edit { it.remove(key) }
}

// Reads a stored value and decrypts it using RootClient
suspend fun DataStore<Preferences>.readDecrypted(key: Preferences.Key<String>): String? =
    this.getValue(key)?.let { RootClient.decrypt(it) }

/*
 * Persists Config and a client ID in the rootPrefs DataStore, passing values through
 * RootClient.encrypt on write and readDecrypted on read; disallowed package names are read without
 * that step.
 */
package com.evvario.storage

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import com.evvario.go.RootClient
import com.evvario.model.Config
import com.evvario.utils.JsonUtils
import java.util.UUID
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

val CONFIG_KEY = stringPreferencesKey("config")

val CLIENT_ID_KEY = stringPreferencesKey("clientId")

val DISALLOWED_PACKAGES_KEY = stringPreferencesKey("disallowedPackageNames")

// Config

suspend fun Context.loadConfig(): Config? {
    val json = this.rootPrefs.readDecrypted(CONFIG_KEY) ?: ""
    // A missing key and an empty stored string both give null, while malformed JSON makes
    // decodeFromString throw.
    return if (json.isEmpty()) null else JsonUtils.json.decodeFromString<Config>(json)
}

suspend fun Context.saveConfig(config: Config) {
    // Alternatives and notice are blanked before encoding, so a later loadConfig sees an empty
    // list and empty notice.
    val stripped = config.copy(alternatives = emptyList(), notice = "")
    val json = JsonUtils.json.encodeToString(stripped)
    val encrypted = RootClient.encrypt(json)
    this.rootPrefs.setValue(CONFIG_KEY, encrypted)
}

// Client ID

suspend fun Context.getOrCreateClientId(): String {
    val existing = this.rootPrefs.readDecrypted(CLIENT_ID_KEY)
    // Once the first call has stored an ID, later calls return that same decrypted value.
    if (existing != null) return existing

    val newId = UUID.randomUUID().toString()
    val encrypted = RootClient.encrypt(newId)
    this.rootPrefs.setValue(CLIENT_ID_KEY, encrypted)
    return newId
}

// Disallowed packages

suspend fun Context.getDisallowedPackageNames(): String =
    this.rootPrefs.getValue(DISALLOWED_PACKAGES_KEY) ?: ""

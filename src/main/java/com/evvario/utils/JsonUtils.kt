package com.evvario.utils

import kotlinx.serialization.json.Json

/**
 * The one Json of com.evvario: unknown keys of the backend's data are skipped, defaults are written.
 */
object JsonUtils {
    @JvmField
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
}

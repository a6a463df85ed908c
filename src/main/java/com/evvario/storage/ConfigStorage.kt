package com.evvario.storage

import android.content.Context
import com.evvario.model.Config

// The storage extensions as the callers call them, with the context as first argument.

suspend fun loadConfig(context: Context): Config? = context.loadConfig()

suspend fun saveConfig(context: Context, config: Config) = context.saveConfig(config)

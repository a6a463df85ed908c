/*
 * Saves a timeout in milliseconds under StoreHolder.key through Emitter.
 */
package unnamed

private suspend fun PreferenceStore.writeTimeout(timeoutMillis: Long) {
    Emitter.putValue(holder.context.readTeHolder(), StoreHolder.key, timeoutMillis)
}

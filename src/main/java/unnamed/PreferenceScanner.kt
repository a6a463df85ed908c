/*
 * Runs each scanner in order; when scanner.a accepts the state, it records a match and replaces
 * the state with scanner.b.e's result. An empty list returns input unchanged.
 */
package unnamed

import android.content.SharedPreferences

object PreferenceScanner {
    suspend fun scanPreferences(scanners: List<PreferenceItem>, results: ArrayList<PreferenceMatch>, input: Any?): Any? {
        var state = input
        for (scanner in scanners) {
            if (scanner.a(state) as Boolean) {
                val match = PreferenceMatch(scanner, null, 0)
                results.add(match)
                state = scanner.b.e(PreferenceQuery(scanner.e.getValue() as SharedPreferences, scanner.f), state)
            }
        }
        return state
    }
}

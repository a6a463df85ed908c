package unnamed

import com.leaf.LeafJni
import kotlinx.coroutines.delay

/**
 * Checks the running engine's main outbound (the target of the config's FINAL rule) every
 * intervalSeconds and reports the share of passed checks since the start, in percent, through
 * onHealthChecking. LeafService creates one only while [enabled] is set.
 */
class HealthChecker(
    private val intervalSeconds: Int,
    private val onHealthChecking: suspend (Int) -> Unit,
) {
    suspend fun start(config: String) {
        val tag = config.lineSequence().map { it.trim() }
            .firstOrNull { it.startsWith("FINAL,") }?.substringAfter(',')?.trim().orEmpty()
        var checks = 0
        var passed = 0
        while (true) {
            checks++
            if (LeafJni.instance.healthCheck(tag, intervalSeconds * 1000L) == 0) passed++
            onHealthChecking(passed * 100 / checks)
            delay(intervalSeconds * 1000L)
        }
    }

    companion object {
        @JvmField
        var enabled: Boolean = false
    }
}

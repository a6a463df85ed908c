package unnamed

import com.leaf.ErrorCollector
import com.leaf.LeafController
import com.leaf.LeafService
import com.leaf.StatusCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs while LeafController is bound to LeafService: the service's status, errors, health and
 * usage are collected into the controller's own flows, each in its own child job, until the job
 * is cancelled on unbind.
 */
class BindLambda(
    private val service: LeafService,
    private val controller: LeafController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch { service.status.collect(StatusCollector(controller)) }
        scope.launch { service.errorFlow.collect(ErrorCollector(controller)) }
        scope.launch { service.healthFlow.collect { controller.healthState.value = it } }
        scope.launch { service.usageRxFlow.collect { controller.usageRxState.value = it } }
        scope.launch { service.usageTxFlow.collect { controller.usageTxState.value = it } }
    }
}

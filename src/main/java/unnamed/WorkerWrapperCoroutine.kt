/*
 * Runs a worker as a two-argument suspend lambda in one of two modes picked by caseIndex. Mode 0
 * calls worker.runWorker and returns its result. Any other mode runs a mode 0 copy inside
 * worker.workerContext via withContext and turns the outcome, or any error, into a WorkerResult.
 * It then passes that to finish, which submits a ResultRunnable to worker.taskExecutor.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class WorkerWrapperCoroutine(
    val worker: WorkerWrapper,
    completion: Continuation<Any?>?,
    val caseIndex: Int,
) : SuspendLambda(2, completion), Function2<CoroutineScope2, Continuation<Any?>?, Any?> {
    var label: Int = 0

    override fun invoke(scope: CoroutineScope2, continuation: Continuation<Any?>?): Any? {
        return (create(continuation, scope) as WorkerWrapperCoroutine).invokeSuspend(Unit)
    }

    override fun create(completion: Continuation<*>?, value: Any?): Continuation<Unit> {
        return WorkerWrapperCoroutine(this.worker, completion as Continuation<Any?>?, this.caseIndex)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        if (this.caseIndex == 0) {
            if (this.label == 0) {
                result.throwOnFailure()
                this.label = 1
                // runWorker gets this coroutine as its continuation, so a COROUTINE_SUSPENDED
                // return passes straight up, and the later resume returns the value delivered in
                // result.
                return this.worker.runWorker(this)
            } else if (this.label == 1) {
                result.throwOnFailure()
                return result
            } else throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        } else {
            val workResult: WorkerResult
            if (this.label == 0) {
                result.throwOnFailure()
            } else if (this.label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            // The try also covers the resume path, so a failure rethrown by throwOnFailure is
            // mapped the same way as one thrown directly by withContext.
            try {
                if (this.label == 0) {
                    this.label = 1
                    val outcome =
                        CoroutineBuilders.withContext(this.worker.workerContext, WorkerWrapperCoroutine(this.worker, null, 0), this)
                    if (outcome === suspended) return suspended
                    workResult = outcome as WorkerResult
                } else {
                    result.throwOnFailure()
                    workResult = result as WorkerResult
                }
            } catch (abort: WorkerAbortException) {
                // An abort keeps the result carried by the exception, wrapped in WorkerAborted.
                val resolved: WorkerResult = WorkerAborted(abort.result)
                return this.finish(resolved)
            } catch (e: CancellationException) {
                // Cancellation becomes WorkerFailure without logging; only other errors are
                // logged.
                return this.finish(WorkerFailure())
            } catch (e: Throwable) {
                Logger.get().error(LOG_TAG, "Unexpected error in WorkerWrapper", e)
                return this.finish(WorkerFailure())
            }
            return this.finish(workResult)
        }
    }

    private fun finish(workResult: WorkerResult): Any? {
        val executor = this.worker.taskExecutor
        val resultRunnable = ResultRunnable(workResult, this.worker)
        // The value returned by submit becomes the coroutine's result in every branch that reaches
        // finish.
        return executor.submit(ExecuteTask(14, resultRunnable))
    }
}

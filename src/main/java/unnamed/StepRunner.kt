/*
 * Handles each step by its array index: skipped, started directly, or started asynchronously, in
 * order.
 */
package unnamed

private suspend fun Array<Step>.runSteps(runner: Runner, completion: Scope) {
    forEachIndexed { index, step ->
        when (step) {
            Step.SKIP -> Unit
            Step.START -> runner.runStep(completion, index)
            Step.DEFER -> runner.runStepAsync(completion, index)
        }
    }
}

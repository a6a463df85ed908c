package unnamed

import kotlin.coroutines.Continuation

// Library classes and shared helpers under the other names that the decompiled files use.
typealias CoroutineLambda = SuspendLambda
typealias SuspendLambdaBase = SuspendLambda
typealias ResultUtils = CoroutineSupport
typealias ResultChecks = CoroutineSupport
typealias Errors = Failures
typealias TwoArgFunction = Function2<Any?, Any?, Any?>
typealias CoroutineContinuation = Continuation<Any?>

/*
 * Two suspending bodies share this class, and type chooses between them. Type 0 takes a
 * DbConnection and hands it to owner.collectInvalidated. Type 1 takes a TransactionConnection and
 * returns EmptyResult.value when a transaction is already open. Otherwise it runs a fresh type-0
 * body inside an IMMEDIATE transaction and returns that body's set. Across suspensions, label
 * holds the resume point and result carries the connection, so create must store the connection
 * before invokeSuspend runs.
 */
package unnamed

import android.database.SQLException

class CollectSuspendLambda(
	@JvmField val owner: InvalidationChecker,
	completion: CoroutineStep?,
	@JvmField val type: Int,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
	/**
	 * Resume point: 0 means not started and 1 means after the first suspending call; only type 1
	 * uses 2, meaning after withTransaction.
	 */
	@JvmField var label: Int = 0
	/**
	 * Holds the connection that create received, so a resume at label 1 can read it back.
	 */
	@JvmField var result: Any? = null

	/**
	 * Never runs the receiver itself: create builds a new instance bound to completion, and
	 * invokeSuspend starts that instance at label 0 with unit.
	 */
	override fun invoke(value: Any?, completion: Any?): Any? {
		val unit = UnitValue.instance
		when (this.type) {
			0 -> {
				val connection = value as DbConnection
				return (create(completion as CoroutineStep, connection) as CollectSuspendLambda).invokeSuspend(unit)
			}
			else -> {
				val connection = value as TransactionConnection
				return (create(completion as CoroutineStep, connection) as CollectSuspendLambda).invokeSuspend(unit)
			}
		}
	}

	/**
	 * Each instance created here shares the same owner and keeps this instance's type, so a type-0
	 * template yields type-0 bodies.
	 */
	override fun create(completion: CoroutineStep, value: Any?): CoroutineStep {
		val owner = this.owner
		when (this.type) {
			0 -> {
				val lambda = CollectSuspendLambda(owner, completion, 0)
				lambda.result = value
				return lambda
			}
			else -> {
				val lambda = CollectSuspendLambda(owner, completion, 1)
				lambda.result = value
				return lambda
			}
		}
	}

	override fun invokeSuspend(outcome: Any?): Any? {
		var current = outcome
		val owner = this.owner
		val suspended = SuspendMarker.COROUTINE_SUSPENDED
		when (this.type) {
			0 -> {
				val label = this.label
				if (label != 0) {
					if (label == 1) {
						// At label 1 the outcome is whatever collectInvalidated resumed with;
						// after rethrowing a failure, that outcome is returned unchanged.
						CoroutineSupport.throwOnFailure(current)
					} else {
						Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
						current = null
					}
				} else {
					CoroutineSupport.throwOnFailure(current)
					val connection = this.result as DbConnection
					this.label = 1
					// Returns either the collected value or the suspension marker straight to the
					// caller.
					current = owner.collectInvalidated(connection, this)
				}
				return current
			}
			else -> {
				val label = this.label
				val connection: TransactionConnection
				if (label != 0) {
					if (label != 1) {
						if (label == 2) {
							try {
								CoroutineSupport.throwOnFailure(current)
							} catch (e: SQLException) {
								// Only an SQLException from the transaction becomes an empty
								// result; any other failure propagates.
								return EmptyResult.value
							}
							return current as Set<*>
						}
						Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					// Locals do not survive suspension, so the connection is read back from
					// result.
					connection = this.result as TransactionConnection
					CoroutineSupport.throwOnFailure(current)
				} else {
					CoroutineSupport.throwOnFailure(current)
					connection = this.result as TransactionConnection
					this.result = connection
					this.label = 1
					current = connection.inTransaction(this)
					if (current === suspended) {
						return suspended
					}
				}
				// nothing to check while a transaction is already open
				if (current as Boolean) {
					return EmptyResult.value
				}
				try {
					val mode = TransactionMode.IMMEDIATE
					// With no completion, this body only serves as a template: invoke always goes
					// through create, so the connection lands on a new instance.
					val block = CollectSuspendLambda(owner, null, 0)
					// Label 2 no longer needs the connection, so the reference is dropped before
					// suspending.
					this.result = null
					this.label = 2
					current = connection.withTransaction(mode, block, this)
					if (current === suspended) {
						return suspended
					}
				} catch (e: SQLException) {
					return EmptyResult.value
				}
				return current as Set<*>
			}
		}
	}

}

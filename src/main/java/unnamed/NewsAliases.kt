package unnamed

import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.LifecycleOwner
import androidx.work.Logger
import androidx.work.impl.constraints.ConstraintsState
import kotlinx.coroutines.flow.FlowCollector

// Library classes under the names that NewsLoadCoroutine and the connection screen use.
typealias WorkLogger = Logger
typealias ConstraintStatus = ConstraintsState
typealias ConstraintsUnmet = ConstraintsState.ConstraintsNotMet
typealias ConstraintsSatisfied = ConstraintsState.ConstraintsMet
typealias ValueHolder = kotlin.jvm.internal.Ref.ObjectRef<Any?>
typealias PreferenceKey = Preferences.Key<Any?>
typealias ListConsumer = FlowCollector<Any?>
typealias SourceFlow = LifecycleOwner
typealias TransformArgument = Any
typealias CallbackArgument = Any

/** A `suspend () -> Any?` as the JVM sees it: a function of its continuation. */
typealias SuspendAction = Function1<CoroutineContinuation, Any?>
typealias NewsAnalyzer = NewsRepository

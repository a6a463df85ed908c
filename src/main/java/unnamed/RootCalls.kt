package unnamed

import android.content.Context
import com.evvario.Root
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** Root.feedback called with the caller's continuation (a hand-written suspend lambda). */
fun Root.Companion.feedback(
    context: Context,
    feedbackType: String,
    description: String,
    errorCode: String,
    errorMessage: String,
    appVersion: String,
    email: String,
    completion: Continuation<Any?>,
): Any? = (suspend { feedback(context, feedbackType, description, errorCode, errorMessage, appVersion, email) })
    .startCoroutineUninterceptedOrReturn(completion)

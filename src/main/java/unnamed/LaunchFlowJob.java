/*
 * A suspending block written as a two-state resumable object. It waits for the first value of the
 * privacy view model's accepted flow, then navigates away from the launch screen. invoke builds a
 * fresh copy per run, so each run starts at label 0. invokeSuspend either finishes in one pass or
 * suspends inside first and is re-entered with the flow's value.
 */
package unnamed;

import androidx.navigation.fragment.NavHostFragment;

import com.bravotor.android.client.R;
import com.bravotor.android.client.ui.launch.LaunchFragment;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.FlowKt;

/**
 * The launch step: reads whether the privacy policy was accepted, then goes on to the privacy
 * screen until it has been, else to the connection screen. caseIndex names this step.
 */
public final class LaunchFlowJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LaunchFragment fragment;
    public final int caseIndex;
    /**
     * 0 before the first step and 1 while waiting on first. Any other value means resume was
     * called without invoke.
     */
    public int label;

    @SuppressWarnings("unchecked")
    public LaunchFlowJob(LaunchFragment fragment, Continuation<?> completion, int caseIndex) {
        super(2, (Continuation<Object>) completion);
        this.fragment = fragment;
        this.caseIndex = caseIndex;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        // Each call works on a new instance, so this instance's label is never reused across runs.
        return ((LaunchFlowJob) create((Continuation<?>) completion, scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation<?> create(Continuation<?> completion, Object value) {
        return new LaunchFlowJob(fragment, completion, caseIndex);
    }

    @Override
    public Object invokeSuspend(Object result) {
        Object accepted;
        if (label == 0) {
            CoroutineSupport.throwOnFailure(result);
            PrivacyViewModel viewModel = (PrivacyViewModel) fragment.viewModelLazy.getValue();
            // Set before the call, so if first suspends, the resume enters the label 1 branch.
            label = 1;
            accepted = FlowKt.first(viewModel.getAccepted(), this);
            if (accepted == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return accepted;
            }
        } else if (label == 1) {
            CoroutineSupport.throwOnFailure(result);
            // On resume the flow's value arrives as result, and a failure was already rethrown
            // above.
            accepted = result;
        } else {
            Failures.illegalState("call to 'resume' before 'invoke' with coroutine");
            return null;
        }
        // Only Boolean TRUE goes to the connection screen. False or null both go to the privacy
        // screen.
        NavHostFragment.findNavController(fragment).navigate(Boolean.TRUE.equals(accepted)
                ? R.id.action_launchFragment_to_connectionFragment
                : R.id.action_launchFragment_to_privacyFragment);
        return Unit.INSTANCE;
    }
}

/*
 * Wraps a ConnectionFragment as a no-argument Kotlin function: invoke casts the bound receiver,
 * calls onSwitchExpanded and returns Unit as Function0 requires.
 */
package unnamed;

import com.bravotor.android.client.ui.connection.ConnectionFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** The bound reference to ConnectionFragment.onSwitchExpanded that the switch sheet calls. */
public final class SwitchExpandedHandler extends FunctionReferenceImpl implements Function0 {
    public SwitchExpandedHandler(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
    }

    /**
     * The receiver must be a ConnectionFragment, or the cast throws ClassCastException.
     */
    @Override
    public Object invoke() {
        ((ConnectionFragment) this.receiver).onSwitchExpanded();
        return Unit.INSTANCE;
    }
}

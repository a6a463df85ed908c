/*
 * Lets the news cards call back into the connection screen through a plain one-argument function.
 * The work is done by the receiver fragment, and each call returns Unit.
 */
package unnamed;

import com.bravotor.android.client.ui.connection.ConnectionFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** The bound reference to ConnectionFragment.onNewsItemClick that the news cards call. */
public final class NewsItemClickHandler extends FunctionReferenceImpl implements Function1 {
    public NewsItemClickHandler(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public Object invoke(Object item) {
        ((ConnectionFragment) this.receiver).onNewsItemClick((NewsItem) item);
        return Unit.INSTANCE;
    }
}

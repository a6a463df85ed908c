package unnamed;

import com.leaf.LeafService;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * The bound references to LeafService's methods that it hands to its monitors; kind picks the
 * method: 4 is onDataTransmission(rx, tx), 5 is onHealthChecking(rate, continuation).
 */
public final class LeafServiceMethodReference extends FunctionReferenceImpl implements Function2 {
    private final int kind;

    public LeafServiceMethodReference(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public Object invoke(Object first, Object second) {
        final LeafService service = (LeafService) this.receiver;
        if (kind == 4) {
            service.onDataTransmission((String) first, (String) second);
            return Unit.INSTANCE;
        }
        return service.onHealthChecking((Integer) first, (Continuation) second);
    }
}

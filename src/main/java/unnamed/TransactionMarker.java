package unnamed;

import androidx.room.TransactionElement;

import kotlin.coroutines.CoroutineContext;

/** The context key of Room's transaction element (Kotlin-internal in Room, so named from Java). */
public final class TransactionMarker {
    public static final CoroutineContext.Key<?> KEY = TransactionElement.Key;

    private TransactionMarker() {
    }
}

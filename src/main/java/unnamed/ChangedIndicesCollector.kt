/*
 * Keeps the previous IntArray in a shared Ref and, for each key, compares the slot given by
 * indices against the new array; the stored array is replaced after every value, even when no key
 * changed and nothing goes downstream.
 */
package unnamed

import java.util.ArrayList
import kotlin.jvm.internal.Ref

// Emits all key names for the first version array, afterwards only the names whose tracked version changed
class ChangedIndicesCollector(
    val lastIndices: Ref.ObjectRef<Any?>,
    val downstream: FlowCollector<Set<String>>,
    val keys: Array<String>,
    val indices: IntArray,
) : FlowCollector<IntArray> {

    override suspend fun emit(value: IntArray) {
        val lastRef = lastIndices
        val current = lastRef.element
        val set: Set<String>

        if (current == null) {
            set = Sets.of(keys)
            downstream.emit(set)
        } else {
            val list = ArrayList<String>()
            for ((i, key) in keys.withIndex()) {
                val lastArr = lastRef.element ?: throw IllegalStateException("Required value was null.")
                val index = indices[i]
                // keys[i] is checked at slot indices[i]; e.g. last [1,5,7], value [1,6,8], indices
                // [0,2] for keys a, b gives {b}.
                if ((lastArr as IntArray)[index] != value[index]) {
                    list.add(key)
                }
            }
            if (!list.isEmpty()) {
                set = CollectionConversions.toSet(list)
                downstream.emit(set)
            }
        }
        lastIndices.element = value
    }
}

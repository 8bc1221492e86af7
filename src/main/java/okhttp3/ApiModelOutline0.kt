/*
 * Static wrappers over JDK classes for joining strings, streaming arrays, per-class cached lookup
 * and StampedLock creation; each method makes one library call and keeps no state.
 */
package okhttp3

import java.util.StringJoiner
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.StampedLock
import java.util.stream.Stream

public object ApiModelOutline0 {
    @JvmStatic
    fun newJoiner(delimiter: CharSequence, prefix: CharSequence, suffix: CharSequence): StringJoiner {
        return StringJoiner(delimiter, prefix, suffix)
    }

    @JvmStatic
    fun <T> streamOf(values: Array<T>): Stream<T> {
        return Stream.of(*values)
    }

    @JvmStatic
    fun merge(joiner: StringJoiner, other: StringJoiner): StringJoiner {
        // Adds the other joiner's content without its prefix and suffix, and returns the same
        // joiner, now changed.
        return joiner.merge(other)
    }

    @JvmStatic
    fun toText(joiner: StringJoiner): String {
        return joiner.toString()
    }

    @JvmStatic
    fun lookup(cache: ClassValue<*>, type: Class<*>): Any? {
        // ClassValue computes the value once for each type, then returns the cached one.
        return cache.get(type)
    }

    @JvmStatic
    fun asWriteLock(stampedLock: StampedLock): Lock {
        // The returned view cannot create conditions.
        return stampedLock.asWriteLock()
    }

    @JvmStatic
    fun asReadLock(stampedLock: StampedLock): Lock {
        return stampedLock.asReadLock()
    }

    @JvmStatic
    fun newStampedLock(): StampedLock {
        return StampedLock()
    }

    @JvmStatic
    fun noop() {
    }
}

/*
 * Checks two ApiModelOutline0 helpers: merging StringJoiners, and the write lock view of a
 * StampedLock.
 */
package okhttp3;

import org.junit.Test;

import java.util.StringJoiner;

import static org.junit.Assert.*;

/** The helpers do what their comments say. */
public class ApiModelOutline0Test {
    @Test
    public void mergeAddsOnlyTheOtherElementsAndWriteLockViewHasNoCondition() {
        StringJoiner joiner = ApiModelOutline0.newJoiner(",", "[", "]");
        joiner.add("a");
        StringJoiner other = ApiModelOutline0.newJoiner("-", "<", ">");
        other.add("b").add("c");
        assertSame(joiner, ApiModelOutline0.merge(joiner, other));
        // The other's elements join with its own delimiter and enter as one element without its
        // prefix and suffix: "[a" + "," + "b-c" + "]".
        assertEquals("[a,b-c]", ApiModelOutline0.toText(joiner));
        // Merging an empty joiner adds nothing.
        assertSame(joiner, ApiModelOutline0.merge(joiner, ApiModelOutline0.newJoiner(";", "{", "}")));
        assertEquals("[a,b-c]", ApiModelOutline0.toText(joiner));

        // The view must refuse newCondition.
        assertThrows(UnsupportedOperationException.class,
                () -> ApiModelOutline0.asWriteLock(ApiModelOutline0.newStampedLock()).newCondition());
    }
}

/*
 * Checks that NaturalOrderComparator sorts ascending and its reversed descending. It also checks
 * that reversing either comparator returns the other's shared instance rather than a new wrapper.
 */
package app.util.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderComparatorTest {
    @Test
    @SuppressWarnings("unchecked")
    public void naturalAndReverseOrderAndTheirReversal() {
        List<Integer> values = new ArrayList<>(Arrays.asList(3, 1, 2));
        values.sort(NaturalOrderComparator.INSTANCE);
        assertEquals(Arrays.asList(1, 2, 3), values);
        values.sort(NaturalOrderComparator.INSTANCE.reversed());
        assertEquals(Arrays.asList(3, 2, 1), values);
        // assertSame checks identity, so an equal but separate comparator would fail.
        assertSame(ReverseOrderComparator.INSTANCE, NaturalOrderComparator.INSTANCE.reversed());
        assertSame(NaturalOrderComparator.INSTANCE, ReverseOrderComparator.INSTANCE.reversed());
    }
}

/*
 * Untyped singleton comparator whose reversed returns the ReverseOrderComparator singleton.
 * compare casts both arguments to Comparable, so a non-Comparable element throws
 * ClassCastException.
 */
package app.util.order;

import java.util.Comparator;

/** An implementation of Comparator that uses the natural ordering of elements. */
final class NaturalOrderComparator implements Comparator {
    public static final NaturalOrderComparator INSTANCE = new NaturalOrderComparator();

    @Override
    public final Comparator reversed() { return ReverseOrderComparator.INSTANCE; }

    public int compareValues(Comparable a, Comparable b) {
        return a.compareTo(b);
    }

    private NaturalOrderComparator() {}

    @Override
    public int compare(Object o1, Object o2) {
        return compareValues((Comparable) o1, (Comparable) o2);
    }
}

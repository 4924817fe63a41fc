package app.util.order;

import java.util.Comparator;

/** An implementation of Comparator that returns the reverse of the element's natural ordering. */
final class ReverseOrderComparator implements Comparator {
    public static final ReverseOrderComparator INSTANCE = new ReverseOrderComparator();

    /**
     * Returns the shared natural singleton, so reversing twice yields INSTANCE again.
     */
    @Override
    public final Comparator reversed() { return NaturalOrderComparator.INSTANCE; }

    public int compareValues(Comparable a, Comparable b) {
        // Arguments are swapped to invert the natural order.
        return b.compareTo(a);
    }

    private ReverseOrderComparator() {}

    @Override
    public int compare(Object o1, Object o2) {
        return compareValues((Comparable) o1, (Comparable) o2);
    }
}

package adapter;

import java.util.Comparator;

/**
 * Sorts ascending by passing both arguments in order to the owner's natural-order comparison. The
 * channel pager sorts kasts with it, the cabinet its folders and files.
 */
public class NaturalOrderComparator<T> implements Comparator<T> {
    /** Compares two items by name, numbers in names by value. */
    public interface Source<T> {
        int naturalCompare(T a, T b);
    }

    final Source<T> adapter;

    public NaturalOrderComparator(Source<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(T c1, T c2) {
        return adapter.naturalCompare(c1, c2);
    }
}

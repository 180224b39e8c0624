/*
 * Sorts in descending order by passing the two arguments to the source's naturalCompare in swapped
 * order.
 */
package adapter;

import java.util.Comparator;

public class ReverseOrderComparator<T> implements Comparator<T> {
    final NaturalOrderComparator.Source<T> adapter;

    public ReverseOrderComparator(NaturalOrderComparator.Source<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(T c1, T c2) {
        return adapter.naturalCompare(c2, c1);
    }
}

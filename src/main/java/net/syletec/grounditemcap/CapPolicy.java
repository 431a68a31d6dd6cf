package net.syletec.grounditemcap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * The pure half of the capping logic.
 */
public final class CapPolicy {

    private CapPolicy() {}

    /**
     * Chooses which items have to go so that no more than {@code limit} remain.
     *
     * <p>The oldest items, those with the highest {@code age}, are dropped first.
     *
     * <p>{@code protect} items are never selected, even when that means dropping fewer items than
     * {@code count - limit}.
     *
     * @return the items to remove, at most {@code items.size() - max(0, limit)}
     */
    public static <T> List<T> select(
            List<T> items, int limit, ToIntFunction<T> age, Predicate<T> protect) {
        // With 1200 items and a limit of 1000, excess is 200; a limit of zero or less makes every
        // item a candidate.
        int excess = items.size() - limit;
        if (excess <= 0) {
            return List.of();
        }

        // Oldest first, without mutating the caller's list.
        List<T> oldestFirst = new ArrayList<>(items);
        // List.sort is stable, so items of equal age keep the caller's order among themselves.
        oldestFirst.sort(Comparator.comparingInt(age).reversed());

        // The result never holds more than excess items, and can hold fewer when protected items
        // fill the oldest slots.
        List<T> doomed = new ArrayList<>(excess);
        for (T item : oldestFirst) {
            if (doomed.size() >= excess) {
                break;
            }
            if (!protect.test(item)) {
                doomed.add(item);
            }
        }
        return doomed;
    }
}

/*
 * Orders story groups or single stories by time, with mode choosing which. Modes 0 and 1 treat
 * both arguments as StoryGroup and put the newest latestTimestamp first. Any other mode treats
 * them as Order and sorts by end time, ascending.
 */
package app.story;

import com.mobile.eris.model.Order;

import java.sql.Timestamp;
import java.util.Comparator;

public final class StoryComparator implements Comparator {
    public final int mode;

    public StoryComparator(int i) {
        this.mode = i;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (this.mode) {
            case 0: {
                StoryGroup group1 = (StoryGroup) o1;
                Timestamp timestamp2 = ((StoryGroup) o2).latestTimestamp();
                // Comparing o2 with o1 reverses the natural order. When o2 has no timestamp, the
                // result 1 places o1 after it.
                return timestamp2 != null ? timestamp2.compareTo(group1.latestTimestamp()) : 1;
            }
            case 1: {
                StoryGroup group1 = (StoryGroup) o1;
                Timestamp timestamp2 = ((StoryGroup) o2).latestTimestamp();
                return timestamp2 != null ? timestamp2.compareTo(group1.latestTimestamp()) : 1;
            }
            default:
            	Order order1 = (Order) o1;
                Order order2 = (Order) o2;
                // When the first order has no end time, it is reported as greater and sorts after
                // the other.
                if (order1.getEndTime() != null) {
                	return order1.getEndTime().compareTo(order2.getEndTime());
                }
                return 1;
        }
    }
}

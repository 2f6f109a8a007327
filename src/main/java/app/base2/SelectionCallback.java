/*
 * Receives notice when a selection is cleared or its item set changes.
 */
package app.base2;

import java.util.Set;

public interface SelectionCallback {
    void onClear();

    void onSelectionChanged(Set items);
}

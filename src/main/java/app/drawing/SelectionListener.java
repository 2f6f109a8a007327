/*
 * Callback for a view becoming selected or deselected, given the view that changed.
 */
package app.drawing;

import android.view.View;

public interface SelectionListener {
    void onSelectionChanged(View originView, boolean selected);
}

/*
 * Holds a people-grid row's views so PeopleGridAdapter can reuse a row through its tag.
 */
package app.broadcast;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class GridItemHolder {

	public TextView name;
	public TextView location;
	public ImageView image;
	public Button acceptButton;
	public Button rejectButton;
}

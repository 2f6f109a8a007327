/*
 * Groups one image view and two text views for one list row.
 */
package app.broadcast;

import android.widget.ImageView;
import android.widget.TextView;

public final class CountryRowHolder
{
	public ImageView icon;
	public TextView primaryText;
	public TextView secondaryText;
}

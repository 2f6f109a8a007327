/*
 * Adapts an array of ChatRecord items into grid cells that show a formatted name, a circular image
 * and, for deleted profiles, a notice line. getView delegates to bindView, which reuses a recycled
 * cell through the StoryItemHolder in its tag or inflates a new cell, then fills it from the item
 * at the position. Any Throwable is passed to CrashReporter, and the incoming or newly inflated
 * view is returned unchanged.
 */
package app.story;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ChatRecord;

import app.base2.BaseItemAdapter;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.ViewHelper;

public final class ContactGridAdapter extends BaseItemAdapter
{
	public final BaseActivity activity;

	public ContactGridAdapter(BaseActivity activity, ChatRecord[] val)
	{
		super(val);
		this.activity = activity;

		int maxx = AppUtils.dpToPx(activity, 3);
		int posx = AppUtils.dpToPx(activity, 14);
		int posy = AppUtils.dpToPx(activity, -13);
		
		Drawable drawableRead = activity.getDrawable(R.drawable.icon_double_tick_read);
		Drawable drawableUnread = activity.getDrawable(R.drawable.icon_double_tick_unread);
		
		// The bounds give a 14dp-wide, 16dp-tall box that runs from 13dp above the origin to 3dp
		// below it.
		drawableRead.setBounds(0, posy, posx, maxx);
		drawableUnread.setBounds(0, posy, posx, maxx);
		
		new ImageSpan(drawableRead);
		new ImageSpan(drawableUnread);
	}

	/**
	 * Binds the item at the given position to the views of the given row
	 * @param v
	 * @param pos
	 * @return
	 */
	public final View bindView(View v, int pos) 
	{
		try {
			StoryItemHolder holder;
			// A non-null v is expected to carry the StoryItemHolder tag set by an earlier
			// inflation here; any other tag makes the cast throw, which the catch below absorbs.
			if (v == null) {
				v = inflater.inflate(R.layout.contact_grid_item, null);
				holder = new StoryItemHolder();
				holder.titleView = (TextView) v.findViewById(R.id.people_row_person_name);
				ViewHelper.applyTextFix(holder.titleView);
				holder.subtitleView = (TextView) v.findViewById(R.id.people_row_person_location);
				holder.iconView = (ImageView) v.findViewById(R.id.people_row_person_image);
				v.setTag(holder);
			} else {
				holder = (StoryItemHolder) v.getTag();
			}

			ChatRecord topic = (ChatRecord) getItem(pos);
			holder.model = topic;
			holder.titleView.setText(AppUtils.formatName(topic.getStatus().getName(), topic.getStatus().getNameStyle(), topic.getStatus().hasNameBadge()));
			// Both branches set the visibility because cells are recycled, so a reused cell must
			// not keep a previous item's notice.
			if (holder.model.getStatus().isDeleted()) {
				holder.subtitleView.setText(AppUtils.getString(R.string.profile_deleted));
				holder.subtitleView.setVisibility(View.VISIBLE);
			} else {
				holder.subtitleView.setVisibility(View.GONE);
			}
			
			ImageLoader imageLoader = (ImageLoader) MainActivity.services.context;
			imageLoader.loadImage(topic.getStatus(), "smallImage=true&circle=true", holder.iconView, "circle");
			// This checks the record's own deleted flag, which is separate from the status flag
			// above; the background is reset to null otherwise so recycled cells lose the
			// highlight.
			if (topic.isDeleted()) {
				v.setBackground(activity.getDrawable(R.drawable.rounded_background_sharing));
				return v;
			}
			v.setBackground(null);
			return v;
		} catch (Throwable th) {
			CrashReporter.instance.reportSafely(th, true);
			return v;
		}
	}

	@Override
	public final View getView(int pos, View view, ViewGroup parent) 
	{
		try {
			return bindView(view, pos);
		} catch (Throwable th) {
			CrashReporter.instance.reportSafely(th, true);
		}
		return view;
	}
}

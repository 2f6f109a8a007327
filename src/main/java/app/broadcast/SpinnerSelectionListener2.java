/*
 * Selection listener for three spinners, picked by kind, where options holds a different type for
 * each. Kind 0 parses the chosen entry of a String array as the participant count of a
 * BroadcastPanel. Kind 1 makes the panel's stream public at position 0 and private at any other
 * position, saves that under BROADCAST_STREAM_TYPE, and refreshes the password view and notify
 * targets. Any other kind switches a TopListPage between the TDI and TGE lists and reloads its
 * first page.
 */
package app.broadcast;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.android.eris.R;

import app.storage.ImageLoader;
import app.util.CrashReporter;

public final class SpinnerSelectionListener2 implements android.widget.AdapterView.OnItemSelectedListener {
	public final int kind;
	public final Object owner;
	public final Object options;

	public SpinnerSelectionListener2(Object owner, Object options, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.options = options;
	}

	private final void ignoreView(AdapterView parent) {
	}

	private final void ignoreViewAlt(AdapterView parent) {
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		final int selector = kind;

		switch (selector) {
			case 0:
				try {
					((BroadcastPanel) owner).setParticipantCount(Integer.parseInt(((String[]) options)[position]));
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
				}
				break;
			case 1: {
				BroadcastPanel panel = (BroadcastPanel) owner;

				try {
					// Filters are reset before the privacy flag changes. If the reset throws, the
					// rest of this branch is skipped.
					BroadcastPanel.resetFilters(panel, "T", position);
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
					return;
				}

				ImageLoader preferences = (ImageLoader) options;

				try {
					if (position == 0) {
						panel.filterEnabled = false;
						preferences.putString("BROADCAST_STREAM_TYPE", "public");
					} else {
						panel.filterEnabled = true;
						preferences.putString("BROADCAST_STREAM_TYPE", "private");
					}
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
					return;
				}

				try {
					// A null view skips only the recolor; the panel updates below still run.
					if (view != null) {
						TextView label = (TextView) view.findViewById(R.id.textView);
						label.setTextColor(view.getResources().getColor(R.color.white));
					}
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
					return;
				}

				try {
					panel.updatePrivatePasswordView();
					// The second argument is true when the panel has a group id.
					panel.getNotifyFilter().updateTargets(panel.filterEnabled, panel.groupId != null);
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
				}
				break;
			}
			default:
				final Spinner spinner = (Spinner) options;

				try {
					// If the spinner carries a tag, the selection clears it and loads nothing.
					// The page loads only when the tag is null.
					Object tag = spinner.getTag();
					if (tag != null) {
						spinner.setTag(null);
					} else {
						TopListPage page = (TopListPage) owner;

						try {
							// Positions other than 0 and 1 keep the current listType but still
							// recolor and reload page 0.
							if (position == 0) {
								page.listType = "TDI";
							} else if (position == 1) {
								page.listType = "TGE";
							}

							page.applyBackground();
							page.loadPage(0);
						} catch (Exception e) {
							CrashReporter.instance.reportSafely(e, true);
							return;
						}
					}
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
					return;
				}

				// This label gets nearWhite, while the stream type spinner uses white.
				if (view == null) {
					break;
				}

				try {
					TextView label = (TextView) view.findViewById(R.id.textView);
					label.setTextColor(view.getResources().getColor(R.color.nearWhite));
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
				}
		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
		// Only the stream type spinner reacts to an empty selection, sending the current filter
		// state to the notify targets again.
		if (kind == 1) {
			BroadcastPanel panel = (BroadcastPanel) owner;
			panel.getNotifyFilter().updateTargets(panel.filterEnabled, panel.groupId != null);
		}

	}
}

/*
 * Handles the per-participant popup menu of a live broadcast, where each menu id maps to one
 * action on the BroadcastJoinerManager, its BroadcastPanel controller, the broadcast activity or
 * the conference grid. ViewState carries the clicked participant's view and the toggle flags that
 * the menu flips and reads to choose titles and icons. Each branch runs in its own try block and
 * reports an exception to CrashReporter. Every path returns false, whether the action ran or
 * failed.
 */
package app.broadcast;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.Participant;

import app.broadcast.conference.ConferenceGridController;
import app.broadcast.conference.ParticipantView;
import app.dialogs.DialogManager;
import app.galrovex.GalroVexController;
import app.ui.CallbackDispatcher;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.ViewHelper;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
	public final BroadcastJoinerManager owner;
	public final ViewState state;
	public final PopupMenu menu;

	public MenuItemClickListener(BroadcastJoinerManager owner, ViewState state, PopupMenu menu) {
		this.owner = owner;
		this.state = state;
		this.menu = menu;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem menuItem) {
		final ViewState viewState = this.state;

		View rootView;
		int itemId;
		Exception menuControl;
		// Reading rootView dereferences state, so a null state is reported and the click is
		// ignored before any action runs.
		try {
			rootView = viewState.rootView;
			itemId = menuItem.getItemId();
		} catch (Exception ex) {
			menuControl = ex;
			CrashReporter.instance.reportSafely(menuControl, true);
			return false;
		}

		PopupMenu popupMenu = this.menu;
		BroadcastJoinerManager manager = this.owner;

		Exception failure;
		// A break reaches the final return false and a caught exception returns false after
		// reporting, so the item is never reported as handled.
		switch (itemId) {
			case R.id.broadcast_joiner_menu_beautysetting:
				try {
					manager.activity.broadcastController.getOverlay().showBeautyDialog();
					break;
				} catch (Exception ex) {
					failure = ex;
				}
				menuControl = failure;
				CrashReporter.instance.reportSafely(menuControl, true);
			return false;

			case R.id.broadcast_joiner_menu_close:
				try {
					String message;
					// The host is asked whether to close the joiner's stream, and a joiner whether
					// to end its own. The answer goes to a CallbackDispatcher on this listener.
					if (manager.controller.isHost()) {
						message = AppUtils.getString(R.string.broadcast_close_joiner_stream);
					} else {
						message = AppUtils.getString(R.string.broadcast_stream_end_ask);
					}

					DialogManager dialogManager = DialogManager.instance;
					DialogManager.showConfirmDialog((String) null, message, new CallbackDispatcher(this, 15));
					break;
				} catch (Exception ex) {
					failure = ex;
				}
				menuControl = failure;
				CrashReporter.instance.reportSafely(menuControl, true);
			return false;

			case R.id.broadcast_joiner_menu_enlarge:
				try {
					// A non-null listener means the view sits in the conference grid. In that case
					// helper, payload and owner hold the ParticipantView, the grid controller and
					// the participant to zoom. Otherwise the plain joiner view is zoomed through
					// the gesture state.
					CallbackTask task = viewState.listener;
					if (task != null) {
						View participantView = ((ParticipantView) task.helper).cell;
						ConferenceGridController grid = (ConferenceGridController) task.payload;
						grid.showZoom((Participant) task.owner, participantView);
						break;
					}

					manager.gestureState.zoomView(rootView, true);
					break;
				} catch (Exception ex) {
					failure = ex;
				}
				menuControl = failure;
				CrashReporter.instance.reportSafely(menuControl, true);
			return false;

			case R.id.broadcast_joiner_menu_filters:
				try {
					manager.controller.applyFilters();
					break;
				} catch (Exception ex) {
					failure = ex;
				}
				menuControl = failure;
				CrashReporter.instance.reportSafely(menuControl, true);
			return false;

			case R.id.broadcast_joiner_menu_fullscreen:
				try {
					// Fullscreen selects the view by its id, while enlarge and shrink pass the
					// view itself.
					manager.gestureState.selectView(viewState.rootView.getId(), true);
					break;
				} catch (Exception ex) {
					failure = ex;
				}
				menuControl = failure;
				CrashReporter.instance.reportSafely(menuControl, true);
			return false;

			case R.id.broadcast_joiner_menu_masks:
				try {
					manager.controller.applyFacemask();
					break;
				} catch (Exception ex) {
					failure = ex;
				}
				menuControl = failure;
				CrashReporter.instance.reportSafely(menuControl, true);
			return false;

			case R.id.broadcast_joiner_menu_mediasharing:
				try {
					BroadcastPanel panel = manager.controller;
					panel.getFaceMaskSettings().initNotification();
					break;
				} catch (Exception ex) {
					failure = ex;
				}
				menuControl = failure;
				CrashReporter.instance.reportSafely(menuControl, true);
			return false;

			case R.id.broadcast_joiner_menu_mic:
				try {
					// This action reads listener, payload and owner as in enlarge, so it expects a
					// conference-grid view. A missing listener throws, and the exception is
					// reported.
					CallbackTask task = viewState.listener;
					ConferenceGridController grid = (ConferenceGridController) task.payload;
					grid.toggleMic((Participant) task.owner);
					break;
				} catch (Exception ex) {
					failure = ex;
				}
				menuControl = failure;
				CrashReporter.instance.reportSafely(menuControl, true);
			return false;

			case R.id.broadcast_joiner_menu_profile:
				try {
					manager.activity.broadcastController.showProfileView(viewState.model.getProfile());
					break;
				} catch (Exception ex) {
					failure = ex;
				}
				menuControl = failure;
				CrashReporter.instance.reportSafely(menuControl, true);
			return false;

			case R.id.broadcast_joiner_menu_screensharing:
				try {
					manager.activity.requestScreenCapture();
					break;
				} catch (Exception ex) {
					failure = ex;

				}
				menuControl = failure;
				CrashReporter.instance.reportSafely(menuControl, true);

			return false;

			case R.id.broadcast_joiner_menu_sendgift:
				try {
					GalroVexController giftController = manager.activity.broadcastController.giftController;
					// receiverId is set first, so the gift controller already holds this
					// participant's id when the lists load.
					giftController.receiverId = viewState.model.getUserId();
					giftController.loadGiftLists();
					break;
				} catch (Exception ex) {
					failure = ex;
				}
				menuControl = failure;
				CrashReporter.instance.reportSafely(menuControl, true);
			return false;

			case R.id.broadcast_joiner_menu_showhide:
				try {
					String title;
					// When visible is false, the view is collapsed, the item is retitled to show
					// and the flag is set true. When it is true, the view is restored and the flag
					// cleared, so each click alternates.
					if (!viewState.visible) {
						BroadcastJoinerManager.collapseView(rootView);
						title = AppUtils.getString(R.string.broadcast_joiner_menu_show);
						menuItem.setTitle(title);
						viewState.visible = true;
					} else {
						BroadcastJoinerManager.restoreView(manager, rootView);
						title = AppUtils.getString(R.string.broadcast_joiner_menu_hide);
						menuItem.setTitle(title);
						viewState.visible = false;
					}

					// The icon is chosen from the new flag value, so false gets the hide icon and
					// true the show icon.
					ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.broadcast_joiner_menu_showhide,
							!viewState.visible ? R.drawable.icon_password_hide : R.drawable.icon_password_show, 7, R.color.monsoon);
					break;
				} catch (Exception ex) {
					failure = ex;
				}
				menuControl = failure;
				CrashReporter.instance.reportSafely(menuControl, true);
			return false;

			case R.id.broadcast_joiner_menu_shrink:
				try {
					manager.gestureState.zoomView(rootView, false);
					break;
				} catch (Exception ex) {
					failure = ex;
				}
				menuControl = failure;
				CrashReporter.instance.reportSafely(menuControl, true);
			return false;

			case R.id.broadcast_joiner_menu_sound:
				try {

					// expanded is used as the mute flag here: false mutes the participant's player
					// and retitles the item to unmute, and true unmutes it. A failed player lookup
					// is reported, but the title and flag are still updated.
					if (!viewState.expanded) {
						LiveVideoBroadcastActivity activity = manager.activity;
						Long profileId = viewState.model.getUserId();
						try {
							LiveStreamPlayer player = activity.selectAdInProgress(profileId);
							if (player != null) {
								player.toggleMute(true);
							}
						} catch (Exception ex) {
							CrashReporter.instance.reportSafely(ex, true);
						}

						menuItem.setTitle(AppUtils.getString(R.string.broadcast_speaker_unmute));
						viewState.expanded = true;
					} else {
						LiveVideoBroadcastActivity activity = manager.activity;
						Long profileId = viewState.model.getUserId();
						try {
							LiveStreamPlayer player = activity.selectAdInProgress(profileId);
							if (player != null) {
								player.toggleMute(false);
							}
						} catch (Exception ex) {
							CrashReporter.instance.reportSafely(ex, true);
						}

						menuItem.setTitle(AppUtils.getString(R.string.broadcast_speaker_mute));
						viewState.expanded = false;
					}

					ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.broadcast_joiner_menu_sound,
							viewState.expanded ? R.drawable.icon_sound_on : R.drawable.icon_sound_off, 7, R.color.monsoon);
					break;
				} catch (Exception ex) {
					failure = ex;
				}
				menuControl = failure;
				CrashReporter.instance.reportSafely(menuControl, true);
			return false;

			case R.id.broadcast_joiner_menu_split_screen:
				try {

					// checked picks between arrangeJoinerViews(0) and refreshJoiners. This branch
					// does not change checked, and the icon is chosen from the same flag.
					if (!viewState.checked) {
						manager.arrangeJoinerViews(0);
					} else {
						manager.refreshJoiners();
					}

					ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.broadcast_joiner_menu_split_screen,
							viewState.checked ? R.drawable.icon_standard_screen : R.drawable.icon_split, 8, R.color.monsoon);
					break;
				} catch (Exception ex) {
					failure = ex;
				}
				menuControl = failure;
				CrashReporter.instance.reportSafely(menuControl, true);
			return false;

			case R.id.broadcast_joiner_menu_switch_audiovideo:
				try {
					// The switch runs first with a null argument. The title is refreshed only for
					// conference-grid views (those with a non-null listener), and a failure there
					// is reported on its own.
					manager.updateAudioSwitch((Boolean) null);
					CallbackTask task = viewState.listener;
					if (task == null) {
						break;
					}

					MenuItem switchItem = popupMenu.getMenu().findItem(R.id.broadcast_joiner_menu_switch_audiovideo);
					Participant participant = viewState.model;

					try {
						BroadcastJoinerManager.updateAudioVideoTitle(switchItem, participant);
					} catch (Exception ex) {
						CrashReporter.instance.reportSafely(ex, true);
					}
					break;
				} catch (Exception ex) {
					failure = ex;
				}
				menuControl = failure;
				CrashReporter.instance.reportSafely(menuControl, true);
			return false;

			// Unknown ids do nothing.
			default:
				return false;
		}
		return false;
	}
}

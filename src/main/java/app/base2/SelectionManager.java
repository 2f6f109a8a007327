/*
 * Tracks which list items the user has selected, swaps the normal toolbar for a selection toolbar
 * while anything is selected, and runs copy, translate and batch actions on the selection.
 * attachTo must run first: it binds the adapter and controller, picks the default toolbar id from
 * the top activity and empties the selection. Clicks flow through onItemClicked and
 * toggleSelection, which highlight or restore the row, update selectedItems and call
 * updateToolbarTitle; that method shows the selection toolbar with the count, or switches back
 * when the count reaches zero. Leaving the selection toolbar through switchToolbar clears the
 * selection, and each static action that finds a non-empty selection ends by switching back to the
 * default toolbar.
 */
package app.base2;

import app.ui.ActionClickListener2;
import app.ui.NotificationsGridController;
import app.ui.CallsGridController;
import app.ui.ChatTranslatorPanel;
import app.ui.ChatWindow;
import app.ui.ClickActionListener;
import app.ui.GameMode;
import app.galrovex.GiftListFragment;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DataCacheManager;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.RelationListActivity;
import com.mobile.eris.model.Album;
import com.mobile.eris.model.CallEntry;
import com.mobile.eris.model.CallList;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.OrderItem;
import com.mobile.eris.profile.RelationListPresenter;
import com.mobile.eris.profile.VisitorsFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Manages the multi-selection mode for list items. Handles toolbar switching,
 * item highlighting, and batch action dispatching (copy, delete, translate).
 */
public final class SelectionManager{

	/**
	 * Supplies items by list position and the originalColors map that deselectItem uses to restore
	 * row backgrounds.
	 */
	public BaseItemAdapter adapter;
	/**
	 * Its concrete class picks the branch in performBatchAction; most branches compare exact class
	 * names, so a subclass only matches the RelationListPresenter branch, which uses instanceof.
	 */
	public BaseGridController activityController = null;
	/**
	 * Default toolbar chosen in attachTo; selectItem and deselectItem also compare it with the
	 * chat toolbar id to decide whether to color the inner chat row view.
	 */
	public int toolbarId;
	public int selectToolbarId;

	/**
	 * Reassigned by attachTo and by every switchToolbar call; code that needs views skips its work
	 * while it is null.
	 */
	public BaseActivity activity; 
	public boolean canTranslate;
	public SelectionCallback listener = null;

	/**
	 * Maps each selected item to the row view it was highlighted on; insertion order is kept, so
	 * iterations visit items in the order they were selected.
	 */
	public final LinkedHashMap selectedItems = new LinkedHashMap();

	/**
	 * Non-null only after setupToolbarActions ran in a chat activity; updateActionIcons does
	 * nothing and returns null while it is null.
	 */
	public ImageView menuIcon;
	
	/**
	 * Clears the map without restoring row colors or notifying the listener, so it is meant to run
	 * before any rows are highlighted.
	 */
	public final void attachTo(BaseItemAdapter itemAdapter, BaseGridController controller) {
		selectedItems.clear();
		this.adapter = itemAdapter;
		this.activityController = controller;
		activity = ActivityStack.getTopActivity();
		if (activity != null && activity instanceof RelationListActivity ) {
			toolbarId  = R.id.relationListToolbar;
		} else if (activity != null && activity instanceof ChatActivity) {
			toolbarId  = R.id.chatToolbar;
		}else{
			toolbarId  = R.id.main_toolbar;
		}
		
		selectToolbarId = R.id.action_toolbar;
	}

	/**
	* Sets up the action bar event listeners for copy, translate, and more options.
	*/
	public final void setupToolbarActions() {

		// The activity must already be set by attachTo or switchToolbar.
		if (activity == null) {
			return;
		}
		// Reset first so that outside a chat activity menuIcon stays null and updateActionIcons
		// has nothing to update.
		menuIcon = null;
		canTranslate = false;

		// 删除按钮
		ImageView remove_link = (ImageView) activity.findViewById(R.id.action_toolbar_remove_icon);
		// In a group chat the remove icon is hidden, though it still receives the delete listener
		// below.
		if(activity instanceof ChatActivity && activityController instanceof ChatWindow && ((ChatWindow)activityController).isGroup) {
			remove_link.setVisibility(View.GONE);
		}
		
		remove_link.setOnClickListener(new DeleteConfirmClickListener(this));

		// 全选按钮 
		ImageView selectall = (ImageView) activity.findViewById(R.id.action_toolbar_selectall_icon);
		selectall.setOnClickListener(new ActionClickListener(SelectionManager.this, selectall, 3));
		// The top activity is read again here; the local variable shadows the field, so the
		// chat-only views are looked up through this.activity.
		BaseActivity topActivity = ActivityStack.getTopActivity(); // get top
		if(topActivity instanceof ChatActivity){
			ChatActivity activity = (ChatActivity) topActivity;
			// 复制按钮 
			ImageView copyLink = (ImageView) this.activity.findViewById(R.id.action_toolbar_copy_icon);
			ImageView translateIcon = (ImageView) this.activity.findViewById(R.id.action_toolbar_translate_icon);
			canTranslate = activity.isGroupChat();
			copyLink.setOnClickListener(new ClickHandler(this, 1));
			copyLink.setVisibility(View.VISIBLE);
			// 翻译按钮 
			translateIcon.setOnClickListener(new ActionClickListener(SelectionManager.this, activity, 4));
			translateIcon.setVisibility(View.VISIBLE);
			// Menu for messages from other users
			menuIcon = (ImageView) this.activity.findViewById(R.id.action_toolbar_menu_icon);
			// Besides returning messages from other users, updateActionIcons sets the visibility
			// of the menu, edit, copy and translate icons; the menu listener is only replaced when
			// that list is non-empty.
			List content = updateActionIcons(); 
			if (content != null && !content.isEmpty()) {
				menuIcon.setOnClickListener(new ActionClickListener2(SelectionManager.this, 26, activity, content));
			} 
		}
	}

	/**
	 * Climbs the parent chain until the parent is a GridView, ListView, CoordinatorLayout or
	 * absent, and returns the view directly under it. Example: an icon inside a LinearLayout row
	 * of a ListView yields that LinearLayout, so a click anywhere in a row highlights the whole
	 * row.
	 */
	public static View findRowContainer(View current) {
		if (current.getParent() != null && !(current.getParent() instanceof GridView) && !(current.getParent() instanceof ListView) && !(current.getParent() instanceof CoordinatorLayout)) { 
			return findRowContainer((View) current.getParent());
		} else {
			return current;
		}
	}


	public final void clearSelection() {
		try{
			// Restore the original colors of all selected rows
			Iterator keys = selectedItems.keySet().iterator();
			while(keys.hasNext()){  
				Object value = keys.next();
				deselectItem(value,(View)selectedItems.get(value), true);
			}

			// Measured before the map is emptied: onSelectionChanged, with the now-empty key set,
			// fires only if something had been selected, while onClear fires on every call.
			int deselected = selectedItems.size() > 0 ? 1 : 0;
			selectedItems.clear();
			if (deselected == 1 && listener != null) {
				listener.onSelectionChanged(selectedItems.keySet());
			}

			// Notify that the selection was cleared
			if (listener != null) {
				listener.onClear();
			}
			this.adapter.notifyDataSetChanged();

		}catch(Throwable e){
			// Failures are reported and swallowed, so callers such as switchToolbar continue
			// normally.
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * Removes single item from the selection and informs listeners if need
	 * be
	 * 
	 * @param item
	 *            ChatMessage - selected object
	 * @param view
	 *            View - assinged view
	 * @param skipListeners
	 *            boolean - If set to true no call backs will be triggered
	 *            to listeners
	 */
	public final void deselectItem(Object item, View view, boolean skipListeners) {
		// restore the original row color
		Integer originalColor = (Integer) adapter.originalColors.get(item);
		if (originalColor != null) {
			if (toolbarId == R.id.chatToolbar && (item instanceof ChatRecord)) {
				View v = view.findViewById(R.id.chat_row_view);
				if (v != null)
					view = v;
			}
			view.setBackgroundColor(originalColor);
		}
		// With skipListeners set, the item stays in the map and no callback fires; clearSelection
		// relies on this while it iterates.
		if (!skipListeners && selectedItems.containsKey(item)) {
			selectedItems.remove(item);
			if (listener != null) {
				listener.onSelectionChanged(selectedItems.keySet());
			}
		}
	}

	/**
	 * @return true if at least one item is selected
	 */
	public final boolean hasSelection() {
		return selectedItems != null && selectedItems.size() > 0;
	}

	/**
	 * Switches between the default toolbar and the selection toolbar
	 * 
	 * @param toToolbarId
	 *            int - Id to show
	 * 
	 */
	public final void switchToolbar(final int toToolbarId) {
		// Hides both toolbars and shows the requested one, falling back to the default toolbar
		// when the requested id is not found; it returns silently if the default toolbar itself is
		// missing.
		try {
			activity = ActivityStack.getTopActivity();
			if (activity != null) {
				Toolbar currentToolbar = ((Toolbar) activity.findViewById(toolbarId));
				if (currentToolbar == null) {
					return;
				}

				Toolbar selectionToolbar = ((Toolbar) activity.findViewById(selectToolbarId));
				Toolbar newToolbar;

				// Captured before hiding anything. Example: during selection the default toolbar
				// is GONE, so previousId becomes selectToolbarId, and a later switch to toolbarId
				// triggers clearSelection.
				int previousId = currentToolbar.getVisibility() == View.VISIBLE ? toolbarId : selectToolbarId;
				currentToolbar.setVisibility(View.GONE);
				selectionToolbar.setVisibility(View.GONE);
				Toolbar targetToolbar = ((Toolbar) activity.findViewById(toToolbarId));

				if (targetToolbar != null) {
					newToolbar = targetToolbar;
				} else {
					newToolbar = currentToolbar;
				}

				newToolbar.setVisibility(View.VISIBLE);
				// Making the new toolbar the support action bar is what lets the home and up
				// settings below apply to it.
				activity.setSupportActionBar(newToolbar);

				// The title is blanked here and set to the count afterwards by updateToolbarTitle;
				// the action buttons are rewired on every entry into selection mode.
				if(toToolbarId == R.id.action_toolbar) {
					activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
					newToolbar.setTitle("");
					setupToolbarActions();
				} else if(toToolbarId == R.id.main_toolbar) {
					// A fresh drawer toggle is bound to the new toolbar so the drawer icon works
					// on it again.
					DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
					if (drawerLayout != null) {
						ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, newToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
						drawerLayout.setDrawerListener(actionBarDrawerToggle);
						actionBarDrawerToggle.syncState();
					}
				}

				// Leaving the selection toolbar clears the selection
				if (previousId == selectToolbarId && toToolbarId != selectToolbarId) {
					// clearSelection never calls switchToolbar, so this cannot recurse.
					clearSelection();
				}
			}
		} catch (Throwable e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * Called when an item in the list is clicked, so it can be selected in
	 * the selection map. Chat message record handled in specific UI style.
	 * 
	 * @param v
	 *            View - clicked view
	 */
	public final void onItemClicked(View v, int pos) {
		try {
			// The position is resolved through the adapter, so it must index the adapter's current
			// data.
			Object item = adapter.getItem(pos);
			toggleSelection(v, item);
		} catch (Throwable e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	public final void toggleSelection(View view, Object selectedItem) {
		

		try {

			// The row container, not the clicked child, is highlighted and stored as the item's
			// view.
			final View rowView = findRowContainer(view);
			if (!selectedItems.containsKey(selectedItem)) {
				// select current item
				selectItem(rowView, selectedItem);
			} else {
				// deselect current item
				deselectItem(selectedItem, rowView, false);
			}
			// update toolbar title
			updateToolbarTitle();
			
		} catch (Throwable e) {
			CrashReporter.instance.reportSafely(e, true);
		}

	}

	/**
	 * Example: the first selection finds the selection toolbar GONE, switches to it (which wires
	 * its buttons and blanks its title), then sets the title to "1". When the count drops to zero,
	 * switching back to toolbarId clears the already empty selection and fires onClear.
	 */
	public final void updateToolbarTitle() {

		if (activity != null) {
			if (selectedItems.size() > 0 ) {

				// Enable the selection Toolbar
				Toolbar toolbar = (Toolbar) activity.findViewById(selectToolbarId);
				if (toolbar != null) {
					if (toolbar.getVisibility() == View.GONE) {
						switchToolbar(selectToolbarId);
					}
					// update the title or count
					toolbar.setTitle(String.valueOf(selectedItems.size()));
				} 
				// Show/hide edit/copy actions if possible
				updateActionIcons();
			} else {
				// Switch back to previous toolbar, default in activity
				switchToolbar(toolbarId);
			}
		}

	}

	/**
	 * Highlights the row and stores the item with its view in the selection
	 * 
	 * @param v
	 * @param item
	 */
	public final void selectItem(View v, Object item) {
		// Records of type "D", the type performBatchAction assigns to records it deletes, are
		// never selected; the click then only refreshes the title.
		if (item != null && (item instanceof ChatRecord) && "D".equals(((ChatRecord)item).getType())) {
			return;
		}

		// Highlight or color effect
		if (activity != null) {
			View target = v;
			if (toolbarId == R.id.chatToolbar && (item instanceof ChatRecord)) {
				View childView = v.findViewById(R.id.chat_row_view);
				if (childView != null)
					target = childView;
			}
			// Only colors already present in adapter.originalColors can be restored later by
			// deselectItem.
			target.setBackgroundColor(activity.getResources().getColor(R.color.listSelectedColor));
		}
		boolean isSelected = selectedItems.containsKey(item);
		// The entry is written even when present, replacing the stored view with the latest row,
		// but the listener fires only for a newly added item.
		selectedItems.put(item, v);
		if (!isSelected) {
			if (listener != null) {
				listener.onSelectionChanged(selectedItems.keySet());
			}
		}
	}

	/**
	 * @return ArrayList - selected messages from other users, shown in the menu
	 */
	public final ArrayList  updateActionIcons() {
		ArrayList selected = null;
		if (menuIcon != null) {
			// Enable action icons
			ArrayList editAlbums = null;
			// The records are sorted only when exactly one item is selected; with several,
			// selected stays null and the menu icon is hidden. A record with an extraId whose
			// sender matches neither the account user id nor the profile user id counts as from
			// another user; any other record with an extraId becomes an edit candidate.
			if (selectedItems.size() == 1) {
				selected = new ArrayList();
				editAlbums = new ArrayList();
				Iterator i = selectedItems.keySet().iterator();
				while (i.hasNext()) {
					Object item = i.next();
					if ((item instanceof ChatRecord) && ((ChatRecord)item).getExtraId() != null && 
							!SessionState.DEFAULT.account.getUserId().equals(((ChatRecord)item).getSenderId()) &&
							!SessionState.DEFAULT.settings.getProfile().getUserId().equals(((ChatRecord)item).getSenderId()) ) { // message from another user
						selected.add((ChatRecord)item);
					} else if ((item instanceof ChatRecord) && ((ChatRecord)item).getExtraId() != null) { // edit action
						editAlbums.add((ChatRecord)item);
					}
				}
			}
			if (selected != null && !selected.isEmpty() ) {
				menuIcon.setVisibility(View.VISIBLE);
			} else {
				menuIcon.setVisibility(View.GONE);
			}
			if (activity instanceof ChatActivity) {
				// 编辑按钮 - 在selectedItems 中找到所有的编辑项并显示编辑按钮
				ChatActivity activity1 = (ChatActivity) activity; 
				try {
					ImageView edit_link = (ImageView) activity.findViewById(R.id.action_toolbar_edit_icon);
					// Edit is offered only for one own record with non-empty edit text and type
					// "C" or "P"; otherwise the icon is hidden and editing is stopped while a
					// selection exists.
					if (editAlbums != null && editAlbums.size() == 1 ) {
						ChatRecord msg = (ChatRecord) editAlbums.get(0);
						String content = AppUtils.getEditText(msg);
						if (!AppUtils.isEmpty(content) && ("C".equals(msg.getType()) || "P".equals(msg.getType())) ) {
							edit_link.setOnClickListener(new ClickActionListener(SelectionManager.this, activity1,
									msg, content, 11, false));
							edit_link.setVisibility(View.VISIBLE);
						} else {
							edit_link.setVisibility(View.GONE);
							if (hasSelection()) activity1.chatController.stopEditing(false);
						}
					} else {
						edit_link.setVisibility(View.GONE);
						if (hasSelection()) activity1.chatController.stopEditing(false);
					}

					// 复制按钮 -- 只要找不到非复制的就显示复制按钮
					Iterator iterator = selectedItems.keySet().iterator();
					// Stays true unless a chat record yields no extractable text, or has a
					// non-empty extraUrl other than "81"; non-record items are skipped, and the
					// translate icon follows the copy icon.
					boolean isCopied = true; 
					while (iterator.hasNext()) {
						Object next = iterator.next();
						if (!(next instanceof ChatRecord)) {
							continue;
						}
						ChatRecord t_msg = (ChatRecord) next;
						if (AppUtils.extractText(t_msg.getContent(), true) == null || !AppUtils.isEmpty(t_msg.getExtraUrl()) && !String.valueOf(81).equals(t_msg.getExtraUrl())) {
							isCopied = false;
							break;
						}
					}
					ImageView copyLink = (ImageView) activity.findViewById(R.id.action_toolbar_copy_icon);
					ImageView translateIcon = ( ImageView) activity.findViewById(R.id.action_toolbar_translate_icon);
					if (isCopied) {
						copyLink.setVisibility(View.VISIBLE);
						translateIcon.setVisibility(View.VISIBLE);
					} else {
						copyLink.setVisibility(View.GONE);
						translateIcon.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
				}
			}
		}
		return selected;
	}
	
	/**
	 * Casts every selected key to ChatRecord, keeps those with extractable text, hands them to the
	 * footer translator panel, then sends one request with code 78 per record whose page index is
	 * not 2, using the account language and the record's chat id; records whose URL builds to null
	 * are skipped.
	 */
	public static void forwardSelectedMessages(final SelectionManager selM, final ChatActivity t_activity) {

		if ( selM.selectedItems.isEmpty()) {
			return;
		}
		ArrayList textList = new ArrayList();
		Iterator iterator = selM.selectedItems.keySet().iterator();
		while (iterator.hasNext()) {
			ChatRecord record = (ChatRecord) iterator.next();
			if (AppUtils.extractText(record.getContent(), true) != null) {
				textList.add(record);
			}
		}

		if(!textList.isEmpty()) {
			ChatTranslatorPanel chatController = t_activity.presenter.footerView;
			chatController.messages = textList;

			for(int i = 0; i < textList.size(); ++i) {
				final ChatRecord curChatRecord = (ChatRecord)textList.get(i);
				final int pageIndex = curChatRecord.getPageIndex();
				if (pageIndex != 2) {
					String str = ChatTranslatorPanel.buildTranslateUrl(curChatRecord.getContent(), SessionState.DEFAULT.account.getLanguage());
					if(str != null) {
						((ImageLoader) MainActivity.core.loader)
						.sendRequest(chatController, 78, true, str, 
								String.valueOf(curChatRecord.getChatId()));
					}
				}
			}
		}

		// Switching back ends selection mode, which also clears the selection.
		selM.switchToolbar(selM.toolbarId);
	}

	/**
	 * Orders records through a TreeMap keyed by extraId, so text is copied in extraId order rather
	 * than selection order; records sharing an extraId keep only the last. Example: selecting ids
	 * 7 then 3 copies the text of 3, then of 7, each ending in "\r\n". Records without extractable
	 * text add nothing.
	 */
	public static void copySelectedText(final SelectionManager selM) {

		if (selM.selectedItems.size() <= 0) {
			return;
		}
		final StringBuilder sb = new StringBuilder();
		// 将原始消息进行排序
		final TreeMap treeMap = new TreeMap();
		Iterator iterator = selM.selectedItems.keySet().iterator();
		String string = null;
		while (iterator.hasNext()) {
			final ChatRecord msg = (ChatRecord) iterator.next();
			treeMap.put((msg).getExtraId(), msg);
		}
		iterator = treeMap.values().iterator();
		while (iterator.hasNext()) {
			final ChatRecord msg = (ChatRecord) iterator.next();
			string = AppUtils.extractText(msg.getContent(), true);
			if (string != null) {
				sb.append(string + "\r\n");
			}
		}

		String toastMsg1 = AppUtils.getString(R.string.chat_msg_copied);
		String toastMsg2 = AppUtils.getString(R.string.chat_msg_nothing_selected);
		AppUtils.copyToClipboard(sb.toString(), toastMsg1,
				toastMsg2);

		selM.switchToolbar(selM.toolbarId);
		
	}

	/**
	 * Copies the keys into a list first, then dispatches on the controller; most branches send a
	 * comma-terminated id list, for example chat ids 5 and 9 become "5,9,".
	 */
	public static void performBatchAction(final SelectionManager selM) {

		if (selM.selectedItems.size() <= 0) {
			return;
		}

		Iterator iterator = selM.selectedItems.keySet().iterator();
		final ArrayList nativeList = new ArrayList();
		while (iterator.hasNext()) {
			nativeList.add(iterator.next());
		}
		if (nativeList.size() <= 0) {
			return;
		}

		if (NotificationsGridController.class.getName().equals(selM.activityController.getClass().getName())) {
			final NotificationsGridController cmb = (NotificationsGridController)selM.activityController;
			final StringBuilder sb = new StringBuilder();
			iterator = nativeList.iterator();
			while (iterator.hasNext()) {
				Object item = iterator.next();
				sb.append(((ChatRecord) item).getChatId() + ",");
			}
			((ImageLoader) MainActivity.core.loader)
			.sendRequest(cmb, 23, true, sb.toString());
		} else if (GameMode.class.getName().equals(selM.activityController.getClass().getName())) {
			final GameMode gameMode = (GameMode)selM.activityController;
			final StringBuilder sb = new StringBuilder();
			for (Object item : nativeList)
			{
				if (item instanceof ChatRecord) {
					sb.append(((ChatRecord)item).getStatus().getUserId() + ",");
				}
				else if (item instanceof Album) {
					sb.append(((Album)item).getId() + ",");
				}
			}
			// Modes 0, 1, 2 and MODE_EXTRA send request 20, MODE_OWN sends 33, and any other mode
			// sends nothing.
			final int mode = gameMode.mode;
			if (mode == 0 || mode == 1 || mode == 2 || mode == GameMode.MODE_EXTRA) {
				((ImageLoader) MainActivity.core.loader)
				.sendRequest(gameMode, 20, true, sb.toString());
			} else if (mode == GameMode.MODE_OWN) {
				((ImageLoader) MainActivity.core.loader)
				.sendRequest(gameMode, 33, true, sb.toString());
			}
		} else if(ChatWindow.class.getName().equals(selM.activityController.getClass().getName())) { // 消息的批量删除
			final ChatWindow chatController = (ChatWindow) selM.activityController;
			if (nativeList.size() > 0) {
				final StringBuilder sb = new StringBuilder();
				boolean canDeleteMulti = true;
				for (Object item : nativeList) {
					// 在群聊中，群主能删除别人的消息，但是群成员不能删除别人的消息
					if (!chatController.activity.isGroupChat() || chatController.activity.isGroupOwner() || ((ChatRecord) item).isRead()) {
						// 将本地缓存消息的状态设置为删除状态
						((ChatRecord) item).setType("D");
						// Each allowed record is marked "D" in the local cache, its extraId joins
						// the batch, and a message with code 32 is sent through the message store
						// for it individually.
						sb.append(((ChatRecord) item).getExtraId() + ",");
						((MainActivity)CallbackTask.getInstance().payload).getMessageStore().buildAndSendChatMessage(chatController.profileId,
								String.valueOf(((ChatRecord) item).getExtraId()), null , null, ((ChatRecord) item).getExtraId(), null, 32);
					} else {
						// 群成员删除别人的消息
						canDeleteMulti = false;
					}
				}
				// A single toast reports that at least one record was refused.
				if (!canDeleteMulti) {
					// 提示toast
					chatController.activity.showToast(
					AppUtils.getString(R.string.chat_delete_msg_error));
				}
				// The batch request and the conversation save happen only if at least one record
				// was allowed.
				if (sb.length() > 0) {
					((ImageLoader) MainActivity.core.loader).sendRequest(chatController, 29, true, sb.toString(), 
					String.valueOf(SessionState.DEFAULT.account.getUserId()), // 当前用户ID
					String.valueOf(chatController.profileId)); // 接收者ID
					DataCacheManager.getInstance().saveConversation(
							chatController.profileId, chatController.messageBundle, 
							chatController.activity.isGroupChat(), true);
					
				}
			}
		} else if(VisitorsFragment.class.getName().equals(selM.activityController.getClass().getName())) {
			final VisitorsFragment visitorsFragment = (VisitorsFragment)selM.activityController;
			final StringBuilder visitedValue = new StringBuilder();
			iterator = nativeList.iterator();
			while (iterator.hasNext()) {
				Object item = iterator.next();
				visitedValue.append(((OrderItem) item).getOrderId() +",");
			}
		 
			((ImageLoader) MainActivity.core.loader)
			.sendRequest(visitorsFragment, 21, true, visitedValue.toString());
		} else if(GiftListFragment.class.getName().equals(selM.activityController.getClass().getName())) {
			final GiftListFragment giftListFragment = (GiftListFragment)selM.activityController;
			final StringBuilder sb = new StringBuilder();
			iterator = nativeList.iterator();
			while (iterator.hasNext()) {
				Object item = iterator.next();
				sb.append(((ChatRecord) item).getChatId() +",");
			}
			((ImageLoader) MainActivity.core.loader)
			.sendRequest(giftListFragment, 47, true, String.valueOf(sb.toString()));
		} else if (CallsGridController.class.getName().equals(selM.activityController.getClass().getName())) {
			final CallsGridController callsController = (CallsGridController)selM.activityController;
			// Sends no request: entries in the cached call list whose id matches a selected
			// CallEntry are removed through the iterator, the list is saved, and the adapter is
			// refilled with the remaining entries, each marked editable. An empty or missing cache
			// changes nothing.
			CallList callList = DataCacheManager.getInstance().getCalls();
			CallEntry callEntry;
			if (callList != null && callList.getEntries() != null && callList.getEntries().size() > 0) {
				for (Iterator iterator4 = callList.getEntries().iterator(); iterator4.hasNext();) {
					callEntry = (CallEntry) iterator4.next();
					for (final Object object : nativeList) {
						if ((object instanceof CallEntry) && callEntry.getId() != null && callEntry.getId().equals(((CallEntry) object).getId())) {
							iterator4.remove();
							break;
						}
					}
				}
				DataCacheManager.getInstance().saveCalls(callList);
				if (callList.getEntries() != null) {
					CallEntry[] remainingEntries = new CallEntry[callList.getEntries().size()];
					for (int k = 0; k < callList.getEntries().size(); ++k) {
						remainingEntries[k] = (CallEntry) callList.getEntries().get(k);
						remainingEntries[k].setEditable(true);
					}
					callsController.adapter.setItems(remainingEntries);
				}
			}
		} else if (selM.activityController instanceof RelationListPresenter) {
			// Receives the selected items in selection order.
			RelationListPresenter p = (RelationListPresenter) selM.activityController;
			p.unfollowMultiple(nativeList);
		}
		// Reset to default toolbar
		selM.switchToolbar(selM.toolbarId);
	}

}

/*
 * Tracks which list rows the user has selected and switches the current activity between its main
 * toolbar and an action toolbar that shows the selection count and buttons for delete, select-all,
 * copy and translate. initToolBar must run first: it binds the adapter and loader and picks the
 * toolbar ids for the current activity. selectedObjects maps each selected item to its row view,
 * and every action reads that map. selectRow toggles an entry, setObjectCounter shows the action
 * toolbar while the map is non-empty and returns to the main toolbar when it empties, and leaving
 * the action toolbar through replaceToolBar restores row colours and clears the map. Delete hands
 * the items to the bound loader, while copy and translate, wired only in ChatActivity, treat them
 * as Msg.
 */
package com.mobile.eris.common;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.gift.GiftsLoader;
import com.mobile.eris.meeting.MeetingTabsLoader;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Msg;
import com.mobile.eris.msg.ChatLoader;
import com.mobile.eris.msg.MessageTabsLoader;
import com.mobile.eris.msg.NotificationLoader;
import com.mobile.eris.profile.VisitorsLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ToolBarManager {
    /**
     * Its exact class picks which removal method performDelete calls. The adapter supplies
     * displayedViews for select-all, defaultColors for deselection and getItem for index-based
     * selection.
     */
    BaseLoader 			baseLoader = null;
    ListAdapter         listAdapter = null;

    BaseActivity baseActivity;
    /**
     * This is a colour resource id, not a colour; doViewSelection resolves it through
     * getResources().getColor. It is static, so every instance shares it.
     */
    static int SELECTED_ROW_COLOR = R.color.iron;
    /**
     * The toolbar ids are set in initToolBar; actionToolBarId gets the same value in both branches
     * there.
     */
    int mainToolBarId;
    int mainTabsLayoutId;
    int actionToolBarId;
    /**
     * Keys are the selected items, matched by their equals/hashCode, and values are the row views
     * last painted for them. HashMap iteration order is unspecified, which is why performCopy
     * sorts before building its text.
     */
    Map<Object, View> selectedObjects       = new HashMap<Object, View>();

    /**
     * Resets the selection and rebinds to a new adapter and loader. The activity check compares
     * exact class names, so only ChatActivity itself, not a subclass, gets the chat toolbar id.
     */
    public  void initToolBar (ListAdapter listAdapter, BaseLoader baseLoader){
        this.selectedObjects.clear()            ;
        this.listAdapter 	= listAdapter       ;
        this.baseLoader 	= baseLoader        ;
        this.baseActivity   = ActivityStateManager.getInstance().getCurrentActivity();
        if (this.baseActivity != null && this.baseActivity.getClass().getName().equals(ChatActivity.class.getName())){//Chat activity
            this.mainToolBarId  = R.id.chatToolbar;
            this.actionToolBarId= R.id.action_toolbar;
        }else {
            this.mainToolBarId  = R.id.main_toolbar;
            this.actionToolBarId= R.id.action_toolbar;
        }
        this.mainTabsLayoutId= R.id.main_page_tabs;
    }

    /**
     * Paints a row from the map's state each time it is bound, so a view that now shows another
     * item gets that item's colour. doViewSelection re-stores the given view, which keeps the map
     * pointing at the latest view for the item.
     */
    public  void checkRowSelection        (Object item, View convertView){
        if (this.selectedObjects.containsKey(item)){
            this.doViewSelection(item, convertView);
        }else {
            this.undoViewSelection(item, convertView, false);
        }
    }

    /**
     * Copies the map's keys into a list and passes it to the removal method that matches the
     * loader's exact class. A loader of any other type removes nothing, but the toolbar still
     * switches back.
     */
    private void performDelete  () throws Exception{
        if (this.selectedObjects.size() > 0) {
            List<Object> objects =  new ArrayList<Object>();
            for (Object object : this.selectedObjects.keySet()) {
                objects.add(object);
            }
            if (objects.size() > 0) {
                if (NotificationLoader.class.getName()      .equals(this.baseLoader.getClass().getName())){
                    ((NotificationLoader)  this.baseLoader)	.removeNotifications    (objects);
                }else if (MessageTabsLoader.class.getName()  .equals  (this.baseLoader.getClass().getName())) {
                    ((MessageTabsLoader) this.baseLoader)    .removeMessageTabObject (objects);
                }else if (ChatLoader.class.getName()        .equals(this.baseLoader.getClass().getName())){
                    ((ChatLoader) this.baseLoader)          .removeMessages         (objects);
                }else if (VisitorsLoader.class.getName()    .equals(this.baseLoader.getClass().getName())){
                    ((VisitorsLoader) this.baseLoader)      .removeVisitors         (objects);
                }else if (MeetingTabsLoader.class.getName().equals(this.baseLoader.getClass().getName())){
                    ((MeetingTabsLoader) this.baseLoader)   .removeMeetings         (objects);
                }else if (GiftsLoader.class.getName()       .equals(this.baseLoader.getClass().getName())){
                    ((GiftsLoader) this.baseLoader)         .removeGifts           (objects);
                }
            }
            // Because the action toolbar was visible, returning to the main toolbar makes
            // replaceToolBar call unselectAllRows, which restores colours and empties the map.
            this.replaceToolBar(this.mainToolBarId);
        }
    }

    /**
     * Casts every key to Msg, so it assumes the selection came from the chat list. The TreeMap
     * orders messages by ascending msgId. For example, selected ids 7 and 3 give the content of 3,
     * then 7, each followed by CRLF, including the last line. Two messages sharing an id collapse
     * to one. The selection and toolbar stay as they are afterwards.
     */
    private void performCopy() throws Exception{
        if (this.selectedObjects.size() > 0) {
            StringBuilder stringBuilder     = new StringBuilder();
            // sorted by message id so the copied text keeps the chat order
            Map<Object, Msg> objectMap      = new TreeMap<Object, Msg>();
            for (Object object : this.selectedObjects.keySet()) {
                Msg msg = (Msg) object;
                objectMap.put(msg.getMsgId(), msg);
            }
            if (!objectMap.isEmpty()) {
                for (Msg msg: objectMap.values()) {
                    stringBuilder.append(msg.getContent() + "\r\n");
                }
            }
            StringUtil.copyToClipboard(stringBuilder.toString());
        }
    }

    /**
     * Passes the selected messages, in HashMap iteration order, to the translator held by the
     * ChatLoader singleton. The click handler then leaves the action toolbar, which clears the
     * selection.
     */
    private void performTranslate(ChatActivity activity) throws Exception{
        if (this.selectedObjects.size() > 0) {
            List<Msg> objects =  new ArrayList<Msg>();
            for (Object object : this.selectedObjects.keySet()) {
                objects.add((Msg) object);
            }
            if (objects.size() > 0) {
                ChatLoader.getInstance().getTranslator().translateMsgToMyLanguage(objects);
            }
        }
    }

    /**
     * Runs each time the action toolbar is shown. setOnClickListener replaces any earlier
     * listener, so repeated calls do not stack handlers. Outside ChatActivity this method leaves
     * the copy and translate icons' visibility untouched.
     */
    private void defineEvents(){
        if (this.baseActivity == null){
            return;
        }
        ImageView removeItem = this.baseActivity.findViewById(R.id.action_toolbar_remove_icon);
        removeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation text is formatted with the selection count at tap time. The
                // dialog is not cancelable, so it closes only through yes or no, and no keeps the
                // selection.
                new AlertDialog.Builder(baseActivity)
                    .setMessage(StringUtil.getString(R.string.action_toolbar_delete_msg, new Object[]{selectedObjects.size()}))
                    .setCancelable(false)
                    .setPositiveButton(StringUtil.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try{
                                // Errors from the delete go to ExceptionHandler instead of
                                // escaping the dialog callback.
                                performDelete();
                            }catch (Throwable throwable) {
                                ExceptionHandler.getInstance().handle(throwable);
                            }
                        }
                    })
                    .setNegativeButton(StringUtil.getString(R.string.general_no), null).show();
            }
        });

        final ImageView selectAll = this.baseActivity.findViewById(R.id.action_toolbar_selectall_icon);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all covers only items that currently have an entry in the adapter's
                // displayedViews. A Msg with status "D" is still skipped by doViewSelection. If
                // nothing ends up selected, setObjectCounter falls back to the main toolbar.
                selectedObjects.clear();
                for (Object object : listAdapter.displayedViews.keySet()) {
                    doViewSelection(object, listAdapter.displayedViews.get(object));
                }
                setObjectCounter          ();
                listAdapter.notifyDataSetChanged();
            }
        });

        // Reads the current activity again instead of this.baseActivity and uses the same
        // exact-class test as initToolBar.
        if(ActivityStateManager.getInstance().getCurrentActivity().getClass().getName().equals(ChatActivity.class.getName())) {
            final ChatActivity chatActivity = (ChatActivity) ActivityStateManager.getInstance().getCurrentActivity();

            ImageView copyItem = this.baseActivity.findViewById(R.id.action_toolbar_copy_icon);
            copyItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        performCopy();
                    }catch (Throwable throwable) {
                        ExceptionHandler.getInstance().handle(throwable);
                    }
                }
            });
            copyItem.setVisibility(View.VISIBLE);

            final ImageView translateItem =this.baseActivity.findViewById(R.id.action_toolbar_translate_icon);
            translateItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        performTranslate(chatActivity);
                        // Switching back to the main toolbar after translating also clears the
                        // selection through replaceToolBar.
                        replaceToolBar(mainToolBarId);
                    }catch (Throwable throwable) {
                        ExceptionHandler.getInstance().handle(throwable);
                    }
                }
            });
            translateItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both toolbars, shows the requested one and installs it as the support action bar. An
     * id that finds no view falls back to the main toolbar. It returns without changes when there
     * is no current activity or no main toolbar in it, and it passes errors to ExceptionHandler.
     */
    public void replaceToolBar (int toolBarId){
        try {
            int prevToolbarId               = 0;
            this.baseActivity               = ActivityStateManager.getInstance().getCurrentActivity();
            if  (this.baseActivity         == null) {
                return;
            }
            Toolbar     mainToolBar        = (Toolbar)this.baseActivity.findViewById(this.mainToolBarId);
            if (mainToolBar                 == null){
                return;
            }
            Toolbar     actionToolBar       = (Toolbar)this.baseActivity.findViewById(this.actionToolBarId);
            // The previous toolbar is taken as main if main is visible and as action otherwise, so
            // the check below knows whether a selection mode is ending.
            if (mainToolBar .getVisibility() == View.VISIBLE) {
                prevToolbarId               = mainToolBarId;
            }else {
                prevToolbarId               = actionToolBarId;
            }

            mainToolBar      .setVisibility(View.GONE);
            actionToolBar    .setVisibility(View.GONE);
            Toolbar toolbar                 = (Toolbar)this.baseActivity.findViewById(toolBarId);
            if (toolbar == null) {
                toolbar                     = mainToolBar;
            }
            toolbar         .setVisibility(View.VISIBLE);
            this.baseActivity    .setSupportActionBar(toolbar);
            if (toolBarId == R.id.action_toolbar){
                // The action toolbar gets the up arrow and an empty title; setObjectCounter writes
                // the count after this call. Its buttons are wired here.
                this.baseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.baseActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
                toolbar.setTitle("");
                this.defineEvents          ();
            } else {
                // Only main_toolbar gets a new drawer toggle, and only when the activity has a
                // drawer_layout. The chat toolbar id takes neither branch.
                if (toolBarId == R.id.main_toolbar){
                    DrawerLayout drawer = (DrawerLayout)this.baseActivity.findViewById(R.id.drawer_layout);
                    if (drawer != null) {
                        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this.baseActivity, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                        drawer.setDrawerListener(toggle);
                        toggle.syncState();
                    }
                }
            }
            // Example: with the action toolbar visible, replaceToolBar(mainToolBarId) sets prev to
            // action and the target differs, so rows are unselected. Asking for the action toolbar
            // again keeps the selection.
            if (prevToolbarId == this.actionToolBarId && toolBarId != this.actionToolBarId){
                this.unselectAllRows();
            }
        }catch (Throwable throwable){
            ExceptionHandler.getInstance().handle(throwable);
        }
    }

    /**
     * A Msg whose status is "D" is never selected: it is neither painted nor stored. With no
     * activity the item is still stored but not painted, and put replaces any older view for the
     * same item.
     */
    private void doViewSelection(final Object item, final View convertView) {
        if (item != null && item instanceof Msg && "D".equals(((Msg)item).getStatus())){
            return;
        }
        if (this.baseActivity != null) {
            convertView.setBackgroundColor(this.baseActivity.getResources().getColor(this.SELECTED_ROW_COLOR));
        }
        this.selectedObjects.put(item, convertView);
    }

    /**
     * True once at least one item is in the selection map.
     */
    public boolean isThereSelectedObject() {
        return this.selectedObjects != null && this.selectedObjects.size() > 0;
    }

    /**
     * Restores the adapter's stored colour for the item, or transparent if none is stored. When
     * called from unselectAllRows it leaves the map alone, because removing keys while that loop
     * iterates keySet would break the HashMap iteration; the caller clears the map afterwards.
     */
    public  void undoViewSelection     (Object item, View convertView, boolean calledFromUnselectAll){
        if (this.listAdapter.defaultColors.containsKey(item)){
            convertView.setBackgroundColor(this.listAdapter.defaultColors.get(item));
        }else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        if (!calledFromUnselectAll) {
            this.selectedObjects.remove(item);
        }
    }

    /**
     * Calls replaceToolBar only when the action toolbar is gone, and before setting the title,
     * because replaceToolBar blanks that title. For example, three selected items give the title
     * "3". An empty map returns to the main toolbar. Nothing happens without an activity or an
     * action toolbar view.
     */
    private void            setObjectCounter      (){
        if (this.baseActivity != null){
            if (this.selectedObjects.size() > 0){
                Toolbar toolbar             = this.baseActivity.findViewById(this.actionToolBarId);
                if(toolbar != null) {
                    if (toolbar.getVisibility() == View.GONE){
                        this.replaceToolBar (this.actionToolBarId);
                    }
                    toolbar.setTitle        (String.valueOf(this.selectedObjects.size()));
                }
            }else {
                this.replaceToolBar         (this.mainToolBarId);
            }
        }
    }

    /**
     * Resolves the position through the adapter's getItem; a failing lookup is passed to
     * ExceptionHandler like any other error.
     */
    public  void            selectRow             (View itemView , int  elementIindex){
        try {
            this.selectRow(itemView, this.listAdapter.getItem(elementIindex));
        }catch (Throwable throwable) {
            ExceptionHandler.getInstance().handle(throwable);
        }
    }

    /**
     * Toggles the item. For example, a first tap on row A makes the map size 1 and shows the
     * action toolbar titled "1"; a second tap makes it 0 and returns to the main toolbar.
     */
    public  void            selectRow             (View itemView , Object object){
        try {
            if (!this.selectedObjects.containsKey(object)){
                this.doViewSelection(object    , itemView);
            }else {
                this.undoViewSelection(object  , itemView, false);
            }
            this.setObjectCounter          ();
        }catch (Throwable throwable) {
            ExceptionHandler.getInstance().handle(throwable);
        }
    }

    /**
     * Repaints each stored view with its default colour, then empties the map in one step after
     * the loop.
     */
    public  void            unselectAllRows       (){
        try {
            for (Object selectedObject: this.selectedObjects.keySet()) {
                View convertView      = this.selectedObjects.get(selectedObject);
                this.undoViewSelection(selectedObject, convertView, true);
            }
            this.selectedObjects.clear     ();
        }catch (Throwable throwable) {
            ExceptionHandler.getInstance().handle(throwable);
        }
    }
}

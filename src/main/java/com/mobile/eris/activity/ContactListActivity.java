/*
 * Picks the chat contacts that shared photos or forwarded messages should go to. `onCreate` first
 * loads shared images from the intent, up to 10, or otherwise the forwarded messages. With nothing
 * to send and no selection mode, it shows an error toast and closes. A launcher-shortcut intent
 * skips the list and passes its chat straight to `PhotoShareActivity`. Otherwise the grid and
 * search box are shown, and two cached "msglist" fetches fill a `ContactShareController`. A search
 * icon tagged "close" marks an open search, and both back and home close the search before leaving
 * the screen.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatItem;
import com.mobile.eris.model.ChatMessageList;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.ServerResponse;

import app.ui.ActionClickListener2;
import app.ui.ContactShareController;
import app.ui.PhotoCompressor;
import app.ui.TaskCallback;
import app.ui.WordListUpdater;
import app.chat.request.ResponseHandler;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DataCacheManager;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends BaseActivity implements ResponseHandler
{
    /**
     * Raw list of shared URIs that `loadContacts` replaces. It is passed on as the image list
     * extra to `PhotoShareActivity`.
     */
    public ArrayList imageList = new ArrayList();
    /**
     * Read only when no images were shared, so at most one of the two lists is set from the
     * intent.
     */
    public ArrayList<ChatRecord> forwardMessages;
    public boolean selectionMode = false;
    
    public GridView contactGrid;
    public ImageView searchIcon;
    /**
     * Created lazily, either on the shortcut path or in `loadMessages`, and at most once; `finish`
     * reads it for cleanup.
     */
    public ContactShareController listController;
    
    @Override
    public final void onPostExecute(MainActivity mainActivity, int moduleId, ServerResponse serverResponse)
    {
        // nothing to do here
    }

    @Override
    public final String onPreExecute(MainActivity mainActivity, int moduleId, Object... parameters)
    {
        return null;
    }

    @Override
    public final void finish()
    {
        try
        {
            super.finish();
            
            // Every link is null-checked because `finish` can run before any controller exists,
            // for example when `loadContacts` rejects too many images.
            if (listController != null && listController.adapter != null
                    && listController.adapter.selectionManager != null)
            {
                // drop the selection listener
                listController.adapter.selectionManager.listener = null;
            }
        }
        catch (Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
    
    @Override
    public final void onBackPressed()
    {
        // A "close" tag means the search is open, so back closes the search instead of leaving the
        // screen.
        if (searchIcon != null && "close".equals(searchIcon.getTag()))
        {
            searchIcon.callOnClick();
        }
        else
        {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        try
        {
            loadContacts();
            // `loadContacts` has already shown the toast and called `finish` when more than 10
            // images were shared (11 images, for example), so the rest of setup is skipped.
            if (imageList != null && imageList.size() > 10)
            {
                return;
            }
            if (getIntent().getExtras() != null)
            {
                // `selectionMode` is read only when the intent has extras; otherwise it stays
                // false.
                selectionMode = getIntent().getBooleanExtra("CONTACT_SELECTION_OBSERVER", false);
            }
            // Outside selection mode, having neither images nor forwarded messages is an error.
            // The screen then shows a toast and closes without inflating a layout.
            if (!selectionMode && (imageList == null || imageList.size() == 0)
                    && (forwardMessages == null || forwardMessages.size() == 0))
            {
                showToast(AppUtils.getContextString(this, R.string.general_error_empty_value));
                finish();
                return;
            }
            
            ChatRecord record = findShortcutContact(getIntent());
            if (record != null)
            {
                ArrayList<ChatRecord> contacts = new ArrayList<ChatRecord>();
                contacts.add(record);
                
                // No layout is set on this path. The controller exists only to launch
                // `PhotoShareActivity` with the images and a one-element contact list, and then
                // this screen finishes.
                if (listController == null)
                {
                    ContactShareController controller = new ContactShareController();
                    controller.activity = this;
                    listController = controller;
                    // hand the selected chat straight over to the photo share screen
                    Intent intent = new Intent(controller.activity, PhotoShareActivity.class);
                    intent.putParcelableArrayListExtra("IMAGE_LIST", imageList);
                    intent.putExtra("FORWARD_MESSAGE_LIST", contacts);
                    controller.activity.startActivity(intent);
                    controller.activity.finish();
                }
            }
            else
            {
                setContentView(R.layout.activity_contact_list);
                Toolbar mToolbar = (Toolbar) findViewById(R.id.contactListToolbar);
                // set the toolbar as the activity bar
                setSupportActionBar(mToolbar);

                if (getSupportActionBar() != null)
                {
                    // Get the ActionBar here to configure the way it behaves.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                }

                // `setupViews` must run first because `loadMessages` does nothing while
                // `contactGrid` is null.
                setupViews();
                loadMessages();
            }
        }
        catch (Throwable t)
        {
            CrashReporter.instance.reportSafely(t, true);
        }
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            if (item.getItemId() == android.R.id.home)
            {
                if (searchIcon != null && "close".equals(searchIcon.getTag()))
                {
                    searchIcon.callOnClick();
                }
                else
                {
                    finish();
                }
            }
            return super.onOptionsItemSelected(item);
        }
        catch (Throwable t)
        {
            CrashReporter.instance.reportSafely(t, true);
        }

        return true;
    }
    
    public final void setupViews()
    {
        contactGrid = (GridView) findViewById(R.id.contact_list_grid);
        searchIcon = (ImageView) findViewById(R.id.contact_list_search_icon);
        TextView searchText = (EditText) findViewById(R.id.contact_list_search_text);
        TextView title = (TextView) findViewById(R.id.contact_list_title);
        
        // Shared images take priority for the title, then selection mode; otherwise the screen is
        // labelled for forwarding.
        if (imageList != null && imageList.size() > 0)
        {
            title.setText(AppUtils.getString(R.string.contact_send_to));
        }
        else if (selectionMode)
        {
            title.setText(AppUtils.getString(R.string.contacts_send));
        }
        else
        {
            title.setText(AppUtils.getString(R.string.contact_forward_to));
        }

        // The icon starts tagged "search"; the back and home handlers act differently only when
        // the tag is "close".
        searchIcon.setTag("search");
        searchIcon.setOnClickListener(new ActionClickListener2(this, 15, searchText, title));
        searchText.addTextChangedListener(new SearchTextWatcher(this, searchText, 0));
    }
    
    // the contact behind a launcher shortcut, if the intent came from one
    public final ChatRecord findShortcutContact(Intent shortcutIntent)
    {
        try
        {
            if (shortcutIntent.getExtras() != null)
            {
                // The shortcut id extra is only trusted if it matches one of the app's current
                // dynamic shortcuts; otherwise this returns null.
                String extra = shortcutIntent.getExtras().getString(ShortcutManagerCompat.EXTRA_SHORTCUT_ID);
                if (extra != null)
                {
                    List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(this);
                    if (shortcuts != null)
                    {
                        for (int i = 0, end = shortcuts.size(); i < end; i ++)
                        {
                            ShortcutInfoCompat info = shortcuts.get(i);
                            if (extra.equals(info.getId()))
                            {
                                // a shortcut was found, use it instead of selecting the contact
                                Long profileId = Long.parseLong(extra);
                                // An existing chat for that profile in the cached match list is
                                // preferred over building a new record.
                                ChatMessageList chatList = DataCacheManager.getInstance().getMatchList();
                                
                                if (chatList != null && chatList.getItems() != null)
                                {
                                    for (ChatItem item : (List<ChatItem>) chatList.getItems())
                                    {
                                        if (profileId.equals(item.getRecord().getProfile().getId()))
                                        {
                                            // chat found, return this one
                                            return item.getRecord();
                                        }
                                    }
                                }
                                
                                // chat is not in the list, create a new one, from the shortcut
                                String name = info.getIntent().getExtras().getString("NAME");
                                // When no chat exists, a new record is built with only the profile
                                // id and the "NAME" extra from the shortcut's intent.
                                ChatRecord record = new ChatRecord();
                                Booking booking = new Booking();
                                booking.setId(profileId);
                                booking.setName(name);
                                record.setProfile(booking);

                                return record;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }

        // Null means no extras, no shortcut id, no matching dynamic shortcut, or a failure along
        // the way.
        return null;
    }

    public final void loadMessages()
    {
        if (contactGrid != null)
        {
            try
            {
                // The controller is created once and kept even if setupGrid fails; that failure
                // is only reported.
                if (listController == null)
                {
                    ContactShareController controller = new ContactShareController();
                    try
                    {
                        controller.activity = this;
                        controller.grid = contactGrid;
                        controller.setupGrid();
                    }
                    catch (Exception e)
                    {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    listController = controller;
                }
                
                // Selection mode is copied on each call, so the controller follows the value
                // `onCreate` read.
                listController.selectionMode = selectionMode;
                // One task object, holding a `WordListUpdater` over the controller, is shared by
                // both fetches below.
                PhotoCompressor task = new PhotoCompressor();
                task.destFile = new WordListUpdater(listController);
                task.height = 2;
                // The "msglist" cache is fetched for key "2" and then key "0", and each callback
                // carries the same number as its key.
                DataCacheManager.getInstance().fetchWrapper("msglist", String.valueOf(2),
                        new TaskCallback(task, 2, 0));
                DataCacheManager.getInstance().fetchWrapper("msglist", String.valueOf(0),
                        new TaskCallback(task, 0, 0));
            }
            catch (Throwable t)
            {
                CrashReporter.instance.reportSafely(t, true);
            }
        }
    }

    public final void loadContacts()
    {
        // Shared image URIs are read from the launching intent.
        imageList = CallbackTask.parseSharedUris(this, getIntent(), false);
        // The limit is inclusive: 10 images are accepted and 11 are rejected with a toast.
        // `onCreate` checks the size again to stop its own setup.
        if (imageList != null && imageList.size() > 10)
        {
            showToast(AppUtils.getString(R.string.sharing_max_photos, Integer.valueOf(10)));
            finish();
            return;
        }
        
        // Forwarded messages are used only when no images were shared.
        if (imageList == null || imageList.size() == 0)
        {
            forwardMessages = (ArrayList) getIntent().getSerializableExtra("FORWARD_MESSAGE_LIST");
        }
    }
}

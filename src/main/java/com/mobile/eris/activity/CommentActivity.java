/*
 * Shows one item's comments, or the people who liked or disliked it, chosen by the `actionType`
 * extra. `onCreate` reads the intent extras, sets the toolbar title, icon and count from the
 * shared `CommentBarController` tally, then calls `showContent`. `showContent` builds the matching
 * grid and loads its first page. For "LC" it also adds a send box. Saving a comment goes through
 * this class as a `ResponseHandler`: `onPreExecute` builds the save URL for module 69, and
 * `onPostExecute` puts the returned comments into the grid held in `adapter`.
 */
package com.mobile.eris.activity;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.broadcast.GroupLoadTask;
import app.broadcast.ProfileListTask;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mobile.android.eris.R;
import com.mobile.eris.model.CommentItem;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.model.Tally;
import com.mobile.eris.profile.CommentBarController;
import com.mobile.eris.profile.CommentGridAdapter;
import com.mobile.eris.profile.ItemClickHandler;
import com.mobile.eris.profile.PeopleGridAdapter;

import org.json.JSONException;

public class CommentActivity extends BaseActivity implements ResponseHandler
{
   /**
    * Both strings come from the intent extras; `actionType` is "LC", "LL" or "LD" on the paths
    * handled below.
    */
   public String actionType, type;
   /**
    * Read with `Bundle.getLong`, so a missing extra becomes 0 rather than null.
    */
   public Long profileId, typeId;
   /**
    * Set only in the "LC" branch of `showContent`; `onPostExecute` reads it to refill the comment
    * grid.
    */
   public ProfileListTask adapter;
   public MainActivity mainActivity = null;
   
   @Override
   public final void onCreate(Bundle savedInstanceState)
   {
       super.onCreate(savedInstanceState);
       try
       {
           setContentView(R.layout.activity_comment);
           // The main activity is taken from the shared `CallbackTask` payload, not from the
           // intent.
           mainActivity = (MainActivity) CallbackTask.getInstance().payload;
           
           Toolbar mToolbar = (Toolbar) findViewById(R.id.commentToolbar);
           actionType = getIntent().getExtras().getString("actionType");
           profileId = getIntent().getExtras().getLong("profileId");
           typeId = getIntent().getExtras().getLong("typeId");
           type = getIntent().getExtras().getString("type");
           
           ImageView icon = (ImageView) findViewById(R.id.icon_comment_action);
           TextView count = (TextView) findViewById(R.id.comment_action_count);

           CommentBarController bar = CommentBarController.sharedInstance;
           // The shared tally is created when absent, so the count getters below have an object to
           // read.
           if (bar.counts == null)
           {
               bar.counts = new Tally();
           }
           
           // "LC" shows the total count, "LL" the success count and "LD" the fail count. Any other
           // value leaves the toolbar, icon and count as the layout defines them.
           if ("LC".equals(actionType))
           {
               mToolbar.setTitle(AppUtils.getString(R.string.comment_title));
               icon.setImageResource(R.drawable.icon_comment);
               count.setText(String.valueOf(bar.counts.getTotalCount()));
           }
           else if ("LL".equals(actionType))
           {
               mToolbar.setTitle(AppUtils.getString(R.string.comment_like_title));
               icon.setImageResource(R.drawable.icon_thump_up);
               count.setText(String.valueOf(bar.counts.getSuccessCount()));
           }
           else if ("LD".equals(actionType))
           {
               mToolbar.setTitle(AppUtils.getString(R.string.comment_dislike_title));
               icon.setImageResource(R.drawable.icon_thump_down);
               count.setText(String.valueOf(bar.counts.getFailCount()));
           }
           
           showContent();
           
           // set the toolbar as the activity bar
           setSupportActionBar(mToolbar);

           if (getSupportActionBar() != null)
           {
               // Get the ActionBar here to configure the way it behaves.
               getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
               getSupportActionBar().setDisplayShowHomeEnabled(true);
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
           // After finishing, the event still goes to the superclass. The method returns true only
           // when an exception was caught.
           if (item.getItemId() == android.R.id.home)
           {
               finish();
           }
           return super.onOptionsItemSelected(item);
       }
       catch (Throwable t)
       {
           CrashReporter.instance.reportSafely(t, true);
       }

       return true;
   }
   
   /**
    * Show the comment list, depending on the viewed comment type
    */
   public final void showContent()
   {
       FrameLayout contentLayout = (FrameLayout) findViewById(R.id.comment_content);
       RelativeLayout commentLayout = (RelativeLayout) findViewById(R.id.comment_text_layout);
       
       View gridLayout = null;
       
       // Only the comment mode shows the text box and wires the send button. The reaction mode
       // leaves the box's layout visibility untouched.
       if ("LC".equals(actionType))
       {
           commentLayout.setVisibility(View.VISIBLE);
           ImageView sendButton = (ImageView) findViewById(R.id.comment_send_button);
           TextView commentView = (TextView) findViewById(R.id.comment_text);
           sendButton.setOnClickListener(new CommentSendListener(this, commentView, 3));
           
           // The task is stored in `adapter` so that `onPostExecute` can reach its grid adapter
           // after a comment is saved.
           ProfileListTask task = new ProfileListTask(1);
           adapter = task;
           task.owner = profileId;
           task.holder = typeId;
           task.params = type;
           
           MainActivity parent = (MainActivity) CallbackTask.getInstance().payload;

           // The grid layout is inflated through the activity on top of `ActivityStack`, not
           // necessarily through this one.
           BaseActivity activity = ActivityStack.getTopActivity();
           gridLayout = activity.getViewFromLayout(Integer.valueOf(R.layout.msg_grid_view), null);
           GridView list = (GridView) gridLayout.findViewById(R.id.msg_grid_view);
           CommentGridAdapter gridAdapter = new CommentGridAdapter(null);
           gridAdapter.viewer = task;
           gridAdapter.activity = activity;
           task.adapter = gridAdapter;
           list.setOnItemClickListener(new ItemClickHandler(task, parent, 0));

           task.attachGrid(list);
           task.loadPage(0);
       }
       else
       {
           GroupLoadTask task = new GroupLoadTask(1);
           // The first character is dropped to get the reaction filter: "LL" gives "L" and "LD"
           // gives "D". A null `actionType` throws here, and `onCreate`'s catch reports it.
           String reaction = actionType.substring(1);
           task.target = profileId;
           task.argument = typeId;
           task.loadType = type;
           task.filters = reaction;
           
           MainActivity parent = (MainActivity) CallbackTask.getInstance().payload;

           BaseActivity activity = ActivityStack.getTopActivity();
           gridLayout = activity.getViewFromLayout(Integer.valueOf(R.layout.people_grid_view), null);
           GridView list = (GridView) gridLayout.findViewById(R.id.people_grid_view);
           task.adapter = new PeopleGridAdapter(null);
           list.setOnItemClickListener(new ItemClickHandler(task, parent, 3));

           task.attachGrid(list);
           task.loadPage(0);
       }

       // Earlier content is removed first, so calling `showContent` again replaces the grid
       // instead of stacking a second one.
       contentLayout.removeAllViews();
       contentLayout.addView(gridLayout);
   }
   
   @Override
   public final void onPostExecute(MainActivity main, int moduleId, ServerResponse response) throws JSONException
   {
       // Failed or null responses and modules other than 69 are ignored.
       if (response != null && response.isSuccess())
       {
           if (moduleId == 69)
           {
               CommentItem[] comments = app.security.AppUtils.parseComments(response.getData());

               // The parsed comments are given to the comment grid adapter, which is then told to
               // redraw.
               adapter.adapter.setItems(comments, false);
               adapter.adapter.notifyDataSetChanged();
               // A status with code 48 and empty text goes to the profile's owner only when the
               // account is not restricted.
               if (!SessionState.DEFAULT.account.isRestricted())
               {
                   ((MainActivity) CallbackTask.getInstance().payload).getMessenger().sendStatus(profileId, "", 48);
               }
           }
       }
   }

   @Override
   public final String onPreExecute(MainActivity main, int moduleId, Object... parameters)
   {
       String url = null;
       // Only module 69 gets a URL; for other modules this returns null.
       if (moduleId == 69)
       {
           // Each '&' in the message becomes '^' so it cannot start a new query parameter; for
           // example "a&b" is sent as "a^b". No other characters are encoded.
           url = AppUtils.getString(R.string.server_comment_save) + "?profileId=" + profileId + "&typeId=" + typeId
                   + "&type=" + type + "&message=" + String.valueOf(parameters[0]).replace('&', '^');
       }
       
       return url;
   }
}

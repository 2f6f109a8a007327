/*
 * Loads the comments for one profile target from the server, page by page, and shows them in a
 * grid. loadComments stores the profile id, type id and type, builds the grid and requests page 0.
 * loadData and removeComment each start an async remote call with this object as executor.
 * onPreExecute builds the request URL from the stored fields, and onPostExecute parses the
 * returned comments into the adapter. After a removal the list is refilled from the server's
 * reply, not edited locally, and tapping a comment opens its author's profile.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.BaseLoader;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Comment;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

public class CommentsLoader extends BaseLoader implements IRemoteExecutor {

   /**
    * onPreExecute reads these filter values for both the list URL and the remove URL, so they must
    * be set before any remote call starts.
    */
   Long profileId;
   Long typeId;
   String type;

   public View loadComments(Long profileId, Long typeId, String type) throws Exception {
      this.profileId = profileId;
      this.typeId = typeId;
      this.type = type;
      // The grid and its adapter are created before the first load, so onPostExecute has an
      // adapter to fill.
      View v = initGrid(ActivityUtil.getInstance().getMainActivity());
      loadData(0);
      return v;
   }

   @Override
   public void loadData(int currentPage) throws Exception {
      // Stored before the call starts because onPostExecute checks it later to tell a later page
      // from page 0.
      this.currentPage = currentPage;
      ActivityUtil.getInstance().getMainActivity().getDelegator().getClient()
            .startAsyncRemoteCall(this, RemoteActionTypes.LOAD_COMMENTS);
   }

   private View initGrid(MainActivity mainActivity) {
      View v = ActivityStateManager.getInstance().getCurrentActivity().getViewFromLayout(R.layout.msg_grid_view, null);
      GridView gridview = (GridView) v.findViewById(R.id.msg_grid_view);
      listAdapter = new CommentListAdapter(mainActivity, this, null);
      gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
               if (listAdapter.getItem(position) instanceof Comment) {
                  Long profileId = ((Comment) listAdapter.getItem(position)).getPerson().getId();
                  // Admin profiles are skipped, so tapping an admin's comment only refreshes the
                  // grid.
                  if (!CommonUtil.isAdmin(profileId)) {
                     Intent intent = new Intent(mainActivity, ProfileActivity.class);
                     intent.putExtra(GlobalParams.PROFILE_ID, profileId);
                     mainActivity.startActivity(intent);
                  }
                  listAdapter.notifyDataSetChanged();
               }
            } catch (Exception ex) {
               ExceptionHandler.getInstance().handle(ex);
            }
         }
      });
      initLoader(gridview);
      return v;
   }

   /**
    * The caller sets granular to true only for a later page of a load, and it is passed straight
    * to the adapter's storeData.
    */
   public void updateData(Comment[] comments, boolean granular) {
      listAdapter.storeData(comments, granular);
      listAdapter.notifyDataSetChanged();
   }

   public void removeComment(Long commentId) throws Exception {
      ActivityUtil.getInstance().getMainActivity().getDelegator().getClient()
            .startAsyncRemoteCall(this, RemoteActionTypes.REMOVE_COMMENT, String.valueOf(commentId));
   }

   @Override
   public String onPreExecute(MainActivity mainActivitiy, int actionType, Object... params) throws Exception {
      String url = null;
      if (actionType == RemoteActionTypes.LOAD_COMMENTS) {
         // For example, profileId 5, typeId 9 and type "photo" give the list URL, then
         // ?profileId=5&typeId=9&type=photo&, then the pagination parameters.
         url = StringUtil.getString(R.string.server_comment_getlist) + "?profileId=" + profileId + "&typeId=" + typeId
               + "&type=" + type + "&" + getPaginationUrl();
      } else if (actionType == RemoteActionTypes.REMOVE_COMMENT) {
         // params[0] is the comment id as a string, supplied by removeComment.
         url = StringUtil.getString(R.string.server_comment_remove) + "?profileId=" + profileId + "&typeId=" + typeId
               + "&type=" + type + "&commentId=" + params[0] + "&" + getPaginationUrl();
      }
      return url;
   }

   @Override
   public void onPostExecute(MainActivity mainActivitiy, int actionType, RemoteResult remoteResult) throws Exception {
      if (actionType == RemoteActionTypes.LOAD_COMMENTS || actionType == RemoteActionTypes.REMOVE_COMMENT) {
         // An unsuccessful result leaves the grid as it was.
         if (remoteResult.isSuccessful()) {
            // True only for LOAD_COMMENTS past page 0. Page 0 and every REMOVE_COMMENT reply are
            // stored with granular false, so the comments returned after a removal go in as a
            // fresh set.
            boolean granular =
                  actionType == RemoteActionTypes.LOAD_COMMENTS && currentPage > 0 ? true : false;
            Comment[] comments = JSONToModel.getInstance().toComments(remoteResult.getJson());
            // Comment text passes through StringUtil before it is shown.
            StringUtil.updateCommentContent(comments);
            updateData(comments, granular);
         }
      }
   }

   public Long getProfileId() {
      return profileId;
   }

}

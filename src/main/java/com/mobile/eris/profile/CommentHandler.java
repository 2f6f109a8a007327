/*
 * Binds the count views of a comment and vote block and wires their clicks. The count labels and
 * the comment icon open CommentActivity with an action code and the bound ids, while the thumb
 * icons send a like or dislike vote. Counts come from the static commentCache, keyed by
 * profileId-typeId-type; on a miss they come from a COMMENT_COUNT request. A successful vote
 * raises the matching count by one locally and writes the same CommentCount object back to the
 * cache.
 */
package com.mobile.eris.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.CommentActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.CommentCount;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that shows comment, like and dislike counts for one item at a time, identified by
 * profileId, typeId and type. Each addCommentLayout call replaces the views and ids. A count
 * that arrives after another item was bound is dropped.
 */
public class CommentHandler implements IRemoteExecutor {
    static CommentHandler instance = new CommentHandler();

    TextView commentTextCount;
    TextView commentLikeCount;
    TextView commentDislikeCount;
    ImageView icon_comment;
    ImageView icon_thump_up;
    ImageView icon_thump_down;
    CommentCount commentCount;
    Long profileId;
    Long typeId;
    String type;
    /**
     * Set to A plus the vote value, giving AL or AD, before a vote request; increaseCommentCounts
     * reads it when the reply arrives.
     */
    String actionType;
    /**
     * Static, so entries persist across items and instances; nothing in this class removes them,
     * and the stored values are the same objects that increaseCommentCounts later mutates.
     */
    public static Map<String,CommentCount> commentCache = new HashMap();

    public static CommentHandler getInstance(){
        return instance;
    }

    public CommentCount getCommentCount(){
        return commentCount;
    }

    public void setCommentCount(CommentCount commentCount){
        this.commentCount = commentCount;
    }

    /**
     * Sends the vote value, L or D, as the only request parameter; onPreExecute puts it in the URL
     * and onPostExecute reads it back through getInputParams.
     */
    private void performLikeDislike(String value)throws Exception{
        actionType = "A" + value;
        ActivityUtil.getInstance().getMainActivity().getDelegator().getClient()
                .startAsyncRemoteCall(this,RemoteActionTypes.DO_LIKE_DISLIKE,value);
    }

    /**
     * Opens CommentActivity from the current activity and passes the action code plus the
     * currently bound profileId, typeId and type as extras.
     */
    private void gotoCommentActivity(String actionType)throws Exception{
        BaseActivity baseActivity = ActivityStateManager.getInstance().getCurrentActivity();
        Intent startCommentActivity = new Intent(baseActivity.getApplicationContext(), CommentActivity.class);
        startCommentActivity.putExtra("actionType", actionType);
        startCommentActivity.putExtra("profileId", profileId);
        startCommentActivity.putExtra("typeId", typeId);
        startCommentActivity.putExtra("type", type);

        baseActivity.startActivity(startCommentActivity);
    }

    /**
     * Has to run on a thread with a Looper, because the cache path creates a Handler there.
     * commentCount is reset to a new object before either path, so the labels keep their previous
     * text until counts arrive.
     */
    public void addCommentLayout(final Activity activity, View rootView, Long profileId, Long typeId, String type)throws Exception {
        this.profileId = profileId;
        this.typeId = typeId;
        this.type = type;

        commentCount = new CommentCount();
        rootView.setVisibility(View.VISIBLE);
        icon_comment = (ImageView) rootView.findViewById(R.id.icon_comment);
        icon_thump_down = (ImageView) rootView.findViewById(R.id.icon_thump_down);
        icon_thump_up = (ImageView) rootView.findViewById(R.id.icon_thump_up);

        commentTextCount = (TextView) rootView.findViewById(R.id.comment_text_count);
        commentLikeCount = (TextView) rootView.findViewById(R.id.comment_like_count);
        commentDislikeCount = (TextView) rootView.findViewById(R.id.comment_dislike_count);

        // Click codes: LL for the like count, LD for the dislike count and LC for both comment
        // views; CommentActivity receives them as actionType.
        commentLikeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    gotoCommentActivity("LL");
                }catch(Throwable e){
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        });

        commentDislikeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    gotoCommentActivity("LD");
                }catch(Throwable e){
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        });

        icon_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    gotoCommentActivity("LC");
                }catch(Throwable e){
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        });

        commentTextCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    gotoCommentActivity("LC");
                }catch(Throwable e){
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        });

        icon_thump_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    performLikeDislike("D");
                }catch(Throwable e){
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        });

        icon_thump_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    performLikeDislike("L");
                }catch(Throwable e){
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        });
        // On a cache hit the cached object itself becomes commentCount and no request is sent. The
        // labels are filled after 100 ms through a Handler on the calling thread, then on the
        // activity's UI thread.
        CommentCount count = getFromCache();
        if(count != null){
            commentCount = count;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                @Override
                public void run(){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fillCommentCounts();
                        }
                    });
                }
            },100);

        }else{
            // With no cache entry the counts come from the server; onPostExecute fills the views
            // and the cache while the same item is still bound.
            ActivityUtil.getInstance().getMainActivity().getDelegator().getClient()
                    .startAsyncRemoteCallWithProgress(this,RemoteActionTypes.COMMENT_COUNT,false,getCommentKey());
        }
    }

    /**
     * Example: profileId 5, typeId 12 and type PI give 5-12-PI; a null id appears as the text null
     * in the key.
     */
    private String getCommentKey(){
        return String.valueOf(profileId + "-" + typeId + "-" + type);
    }

    private CommentCount getFromCache(){
        return commentCache.get(getCommentKey());
    }

    public void addToCache(){
        commentCache.put(getCommentKey(), commentCount);
    }

    /**
     * Copies all three counts from commentCount into the labels, so addCommentLayout must have
     * found the views first.
     */
    private void fillCommentCounts(){
        commentTextCount.setText(String.valueOf(commentCount.getCommentCount()));
        commentLikeCount.setText(String.valueOf(commentCount.getLikeCount()));
        commentDislikeCount.setText(String.valueOf(commentCount.getDislikeCount()));
    }

    /**
     * Adds one to the count named by actionType and updates only that label and the cache; an
     * unrecognized actionType changes nothing. The increment is local and does not use the reply
     * body.
     */
    private void increaseCommentCounts(){
        if("MC".equals(actionType)){
            commentCount.setCommentCount(commentCount.getCommentCount() + 1);
            commentTextCount.setText(String.valueOf(commentCount.getCommentCount()));
            addToCache();
        }else if("AL".equals(actionType)){
            commentCount.setLikeCount(commentCount.getLikeCount() + 1);
            commentLikeCount.setText(String.valueOf(commentCount.getLikeCount()));
            addToCache();
        }else if("AD".equals(actionType)){
            commentCount.setDislikeCount(commentCount.getDislikeCount() + 1);
            commentDislikeCount.setText(String.valueOf(commentCount.getDislikeCount()));
            addToCache();
        }
    }

    /**
     * The URLs use the fields as they are when the request runs; params[0] is used only for the
     * vote value, even though COMMENT_COUNT is started with the cache key.
     */
    @Override
    public String onPreExecute(MainActivity mainActivity, int requestCode, Object... params)throws Exception {
        if(RemoteActionTypes.COMMENT_COUNT == requestCode){
            return StringUtil.getString(R.string.server_comment_count) +
                    "?profileId="+profileId+"&typeId="+typeId+"&type="+type;
        }else if(RemoteActionTypes.DO_LIKE_DISLIKE == requestCode){
            return StringUtil.getString(R.string.server_vote_dolikedislike) +
                    "?profileId="+profileId+"&typeId="+typeId+"&type="+type+"&value="+params[0];
        }
        return null;
    }

    @Override
    public void onPostExecute(MainActivity mainActivity, int requestCode, RemoteResult remoteResult)throws Exception {
        // Unsuccessful results change nothing.
        if(remoteResult.isSuccessful()){
            if(RemoteActionTypes.DO_LIKE_DISLIKE == requestCode){
                increaseCommentCounts();
                // notifyPhotoLike runs for profileId only when the vote was L and the item type is
                // PI.
                if("PI".equals(type) && "L".equals(remoteResult.getInputParams()[0])){
                    mainActivity.getDelegator().getInsideNotifier().notifyPhotoLike(profileId);
                }
            }else if(RemoteActionTypes.COMMENT_COUNT == requestCode){

                // A null "data" field, or a reply for an item no longer bound, leaves the counts
                // and the cache unchanged.
                if(remoteResult.getJson().isNull("data") || !getCommentKey().equals(remoteResult.getInputParams()[0]))
                    return;
                // The parsed object replaces the one created in addCommentLayout, and that
                // instance is the one cached.
                commentCount =  JSONToModel.getInstance().toCommentCount(remoteResult.getJson().getJSONObject("data"));
                fillCommentCounts();
                addToCache();
            }
        }
    }
}

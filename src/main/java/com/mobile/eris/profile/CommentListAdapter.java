/*
 * Shows comment rows in a list. storeData passes incoming data through getObjectsWithAds before
 * handing it to the base class, and getView fills a recycled msg_grid_item row from the Comment at
 * that position. Rows for which showHideNativeAdsView returns true are returned without comment
 * data. A remove link appears for admins, for the comment's author and for the user whose id
 * equals the loader's profileId, and it calls CommentsLoader.removeComment.
 */
package com.mobile.eris.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.common.UserData;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Comment;

public class CommentListAdapter extends ListAdapter {

    CommentsLoader commentsLoader;
    public CommentListAdapter(MainActivity mainActivity, CommentsLoader commentsLoader, Object[] objs) {
        super(mainActivity, objs);
        this.commentsLoader = commentsLoader;
    }

    @Override
    public void storeData(Object[] data, boolean isAppending){
        super.storeData(getObjectsWithAds(data, isAppending), isAppending,true);
    }

    /**
     * Holds a row's child views and the bound Comment, so recycled rows skip findViewById and
     * click handlers can read the comment currently shown.
     */
    static class ViewHolder {
        TextView content;
        TextView name;
        TextView count;
        ImageView status;
        TextView date;
        ImageView img;
        TextView actionLink;
        LinearLayout actionLinkContainer;
        Comment comment;
    }

    /**
     * Reuses the passed view when there is one; otherwise inflates a row and attaches a new holder
     * as its tag. Exceptions while binding go to ExceptionHandler, and the partly bound row is
     * still returned.
     */
    private View getCommentView(View view, int position) throws Exception {
        View v = view;
        ViewHolder vh;
        try{
            if (view == null) {
                v = inflater.inflate(R.layout.msg_grid_item, null);
                vh = new ViewHolder();
                vh.content = v.findViewById(R.id.textViewMsgContent);
                vh.name = v.findViewById(R.id.textViewMsgName);
                vh.count = v.findViewById(R.id.textViewMsgCount);
                vh.status = v.findViewById(R.id.imageViewMsgPerStatus);
                vh.date = v.findViewById(R.id.textViewMsgDate);
                vh.img = v.findViewById(R.id.imageViewMsgPerson);
                vh.actionLink = v.findViewById(R.id.msgActionLink);
                vh.actionLinkContainer = v.findViewById(R.id.msgActionLinkContainer);

                v.setTag(vh);
            } else {
                v = view;
                vh = (ViewHolder) v.getTag();
            }

            // Hidden on every bind so a recycled row does not keep the remove link of an earlier
            // comment.
            vh.actionLinkContainer.setVisibility(View.GONE);

            if(showHideNativeAdsView(R.string.comment_title,
                    R.id.msg_grid_item,v,position)){
                return v;
            }

            // When getPerson() returns null, only the holder's comment and the line limit are
            // updated.
            final Comment comment = (Comment)getItem(position);
            vh.comment = comment;
            vh.content.setMaxLines(30);
            if(comment.getPerson() != null){
                // Status 1 shows the online icon; any other value shows offline.
                if(comment.getPerson().getStatus().equals(1)){
                    vh.status.setImageResource(R.drawable.icon_online);
                }else{
                    vh.status.setImageResource(R.drawable.icon_offline);
                }

                vh.name.setText(StringUtil.getNameAge(comment
                        .getPerson().getName(), comment.getPerson().getAge(),comment.getPerson().isHideMyAge()));
                vh.date.setText(DateUtil.getTimeStr(comment.getCrDate()));

                String content = comment.getMessage();
                StringUtil.setMessageContent(vh.content,content,true);

                // Removal is offered when the viewer is an admin, wrote the comment, or has an id
                // equal to commentsLoader.getProfileId().
                if((UserData.getInstance().getUser().isAdmin()
                        || UserData.getInstance().getUser().getId().equals(
                        comment.getPerson().getId())
                        || UserData.getInstance().getUser().getId().equals(commentsLoader.getProfileId()))){
                    vh.actionLinkContainer.setVisibility(View.VISIBLE);
                    vh.actionLink.setText(StringUtil.getString(R.string.general_remove));

                    // The listener reads holder.comment at click time, so after recycling it
                    // removes the comment the row currently shows.
                    final ViewHolder holder = vh;
                    vh.actionLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                commentsLoader.removeComment(holder.comment.getId());
                            }catch(Throwable e){
                                ExceptionHandler.getInstance().handle(e);
                            }
                        }
                    });
                }

                // Loads the author's small image into the avatar view with the circle option.
                mainActivity.getDelegator().getClient()
                        .downloadImage(comment.getPerson(), "smallImage=true", vh.img,"circle");
            }
        }catch(Exception e){
            ExceptionHandler.getInstance().handle(e);
        }
        return v;
    }

    /**
     * Returns null only when something getCommentView does not catch, such as an Error, escapes
     * binding.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            return getCommentView(view, position);
        }catch(Throwable e){
            ExceptionHandler.getInstance().handle(e);
            return null;
        }
    }
}

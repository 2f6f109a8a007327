/*
 * A serializable tally of comments, likes and dislikes. Each count is a nullable Integer, so an
 * unset count reads as null rather than zero, and unboxing it then throws NullPointerException.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class CommentCount extends BaseModel implements Serializable {
    Integer commentCount;
    Integer likeCount;
    Integer dislikeCount;

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Integer getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(Integer dislikeCount) {
        this.dislikeCount = dislikeCount;
    }
}

/*
 * Callback told when a like button turns liked or unliked.
 */
package com.telvelin.cecommon.thirdparty.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);
    void unLiked(LikeButton likeButton);
}

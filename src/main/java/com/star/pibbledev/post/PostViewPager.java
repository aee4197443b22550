/*
 * Shows one media item of a post, picked by mMediaPosition from the post's aryMedia, at device
 * width and the given height. A JPEG is loaded into the image view with Zoomy gestures, while an
 * MP4 gets a muted CustomVideoView whose tap toggles sound. Long presses and double taps go to
 * HomeMainFeedListener with the post and media positions. Double taps are forwarded only when the
 * post's author id differs from the "id" stored in preferences.
 */
package com.star.pibbledev.post;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.ablanco.zoomy.Zoomy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.HomeMainFeedListener;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.videoview.CustomVideoView;
import com.star.pibbledev.services.global.customView.videozoomy.VideoZoomy;
import com.star.pibbledev.services.global.model.MediaModel;
import com.star.pibbledev.services.global.model.PostsModel;

public class PostViewPager extends Fragment {

    // declare
    Context mContext;
    /**
     * Receives the long-press and double-tap callbacks together with mPostPosition and
     * mMediaPosition.
     */
    HomeMainFeedListener mMainFeedListener;
    PostListAdapter.ViewHolder mViewHolder;
    int mPostPosition, mMediaPosition, mHeight;
    PostsModel mPostsModel;
    ImageLoader imageLoader;

    /**
     * A fragment recreated by the framework uses this constructor, leaves mPostsModel null and
     * shows only the bare inflated layout.
     */
    public PostViewPager() {
    }

    /**
     * context is later cast to Activity for the zoom builders, so it must be an Activity.
     */
    public PostViewPager(Context context, PostListAdapter.ViewHolder holder, HomeMainFeedListener mainFeedListener, PostsModel postsModel, int postPosition, int mediaPosition, int height) {
        mContext = context;
        mViewHolder = holder;
        mMainFeedListener = mainFeedListener;
        mPostsModel = postsModel;
        mPostPosition = postPosition;
        mMediaPosition = mediaPosition;
        mHeight = height;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_post, container,false);
        // Without a model there is no media to pick, so the empty layout is returned.
        if (mPostsModel == null) return view;

        // init
        ImageView imageView = (ImageView)view.findViewById(R.id.imgView);
        LinearLayout linear_video = (LinearLayout)view.findViewById(R.id.linear_video);
        imageLoader = ImageLoader.getInstance();
        // mMediaPosition must be a valid index into aryMedia.
        MediaModel model = mPostsModel.aryMedia.get(mMediaPosition);
        // The same params size the media view and are passed to the double-tap callback.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constants.g_deviceWidth, mHeight );

        // Only the exact types "image/jpeg" and "video/mp4" are handled; a null or other type
        // leaves the layout as inflated.
        if (model.mineType != null) {
            if (model.mineType.equals("image/jpeg")) {
                // Hides the video container so only the image takes space.
                linear_video.setVisibility(View.GONE);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(params);
                imageLoader.displayImage(model.url,imageView);

                // A single tap hides the keyboard rather than zooming.
                new Zoomy.Builder((Activity) mContext).target(imageView).enableImmersiveMode(false).interpolator(new OvershootInterpolator()).tapListener(v -> {
                    mMainFeedListener.onHideKeyboard();
                }).longPressListener(v -> {
                    mMainFeedListener.onLongClickImageView(mPostPosition, mMediaPosition);
                }).doubleTapListener(v -> {
                    // Double tap is ignored on the viewer's own posts, compared against the "id"
                    // read from preferences.
                    if (mPostsModel.userModel.id != Utility.getReadPref(mContext).getIntValue("id")){
                        mMainFeedListener.onDoubleClickImageView(mViewHolder.relative_mainFeed, params, mPostPosition);
                    }
                }).register();
            } else if (model.mineType.equals("video/mp4")) {
                imageView.setVisibility(View.GONE);
                // The video source is resolved through Utility.getLocalVideoFileUrl, and the
                // poster shows through the shared image loader.
                CustomVideoView videoView = new CustomVideoView(mContext, Utility.getLocalVideoFileUrl(mContext, model.url), model.poster, imageLoader);
                videoView.setMute(true);
                // A Boolean tag false means muted; it must match the setMute(true) above or the
                // first tap would toggle the wrong way.
                videoView.setTag(false);
                videoView.setLayoutParams(params);
                linear_video.addView(videoView);

                // tap toggles mute; the tag holds the current unmuted state
                new VideoZoomy.Builder((Activity) mContext).target(linear_video).enableImmersiveMode(false).interpolator(new OvershootInterpolator()).tapListener(v -> {
                    if (videoView.getTag().equals(false)) {
                        videoView.setMute(false);
                        videoView.setTag(true);
                    } else {
                        videoView.setMute(true);
                        videoView.setTag(false);
                    }
                }).longPressListener(v -> {
                    // Same long-press and double-tap handling as the image branch.
                    mMainFeedListener.onLongClickImageView(mPostPosition, mMediaPosition);
                }).doubleTapListener(v -> {
                    if (mPostsModel.userModel.id != Utility.getReadPref(mContext).getIntValue("id")) {
                        mMainFeedListener.onDoubleClickImageView(mViewHolder.relative_mainFeed, params, mPostPosition);
                    }
                }).register();
            }
        }
        return view;
    }


}

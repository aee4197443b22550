/*
 * Shows one media item of a post at the full device width and a height supplied by the caller. A
 * JPEG goes into a zoomable image view. An MP4 goes into a video view that starts muted, where a
 * tap on the zoom target toggles the sound. The media and height are passed only through the
 * constructor and kept in fields, not in the arguments bundle, so only pages built with that
 * constructor show anything.
 */
package com.star.pibbledev.main_A_home.editPost;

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
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.videoview.CustomVideoView;
import com.star.pibbledev.services.global.customView.videozoomy.VideoZoomy;
import com.star.pibbledev.services.global.model.MediaModel;

public class EditPostViewPager extends Fragment {
    Context mContext;
    MediaModel mMediaModel;
    int mHeight;
    ImageLoader imageLoader;
    public EditPostViewPager() {
    }

    /**
     * Keeps the given context, media item and height for onCreateView to use.
     */
    public EditPostViewPager(Context context, MediaModel mediaModel, int height) {
        mContext = context;
        mMediaModel = mediaModel;
        mHeight = height;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_post, container, false);
        // Made anew by the system after a rotation or restore, the page has no media and stays empty.
        if (mMediaModel == null) return view;

        ImageView imgView = view.findViewById(R.id.imgView);
        LinearLayout linear_video = view.findViewById(R.id.linear_video);

        // The stored context is replaced with the host activity, since both zoom builders cast it
        // to Activity.
        mContext = getActivity();

        imageLoader = ImageLoader.getInstance();

        // The same params size the image or the video, so every page takes the pager's width and
        // height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constants.g_deviceWidth, mHeight);

        // Only "image/jpeg" and "video/mp4" are handled; a null or other type leaves the inflated
        // layout as it is.
        if (mMediaModel.mineType != null) {
            if (mMediaModel.mineType.equals("image/jpeg")) {
                linear_video.setVisibility(View.GONE);
                imgView.setAdjustViewBounds(true);
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgView.setLayoutParams(params);
                imageLoader.displayImage(mMediaModel.url, imgView);
                new Zoomy.Builder((Activity) mContext)
                        .target(imgView)
                        .enableImmersiveMode(false)
                        .interpolator(new OvershootInterpolator())
                        .register();
            } else if (mMediaModel.mineType.equals("video/mp4")) {
                imgView.setVisibility(View.GONE);
                // The video URL is first resolved through getLocalVideoFileUrl, and the poster
                // image is handed over with the shared image loader.
                CustomVideoView videoView = new CustomVideoView(mContext, Utility.getLocalVideoFileUrl(mContext, mMediaModel.url), mMediaModel.poster, imageLoader);
                // Muting and a false tag are set together so the first tap turns the sound on.
                videoView.setMute(true);
                // the tag holds whether sound is on; a tap toggles it
                videoView.setTag(false);
                videoView.setLayoutParams(params);
                linear_video.addView(videoView);
                new VideoZoomy.Builder((Activity) mContext)
                        .target(linear_video)
                        .enableImmersiveMode(false)
                        .interpolator(new OvershootInterpolator())
                        .tapListener(v -> {
                            // The tag holds a boxed Boolean, so equals(false) compares values;
                            // each tap flips both the mute state and the tag.
                            if (videoView.getTag().equals(false)) {
                                videoView.setMute(false);
                                videoView.setTag(true);
                            } else {
                                videoView.setMute(true);
                                videoView.setTag(false);
                            }
                        })
                        .register();
            }
        }

        return view;
    }
}

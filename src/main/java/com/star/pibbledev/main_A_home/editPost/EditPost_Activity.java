/*
 * Loads one post from the server by the id passed in the launching intent, shows its author
 * header, a swipeable media pager, its place, caption and tags, and saves edits to caption,
 * location and tags. Every request method first stores its constant in requestType, and succeeded
 * dispatches on that value: a fetch flows into parsePostData and initView, and Done sends the post
 * patch, then the tags patch, then finishes with Constants.g_isChanged set. When the token is not
 * live, a refresh is requested instead, and succeeded saves the new token and reissues whichever
 * request requestType names. Edited values travel through the shared Utility.mainFeedParams
 * object, which onCreate replaces, the save requests send and onResume reads back.
 */
package com.star.pibbledev.main_A_home.editpost;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import co.lujun.androidtagview.TagContainerLayout;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.Home_MainFeed_Params;
import com.star.pibbledev.main_A_home.utility.videoview.CustomVideoView;
import com.star.pibbledev.main_A_home.utility.videoview.VideoView;
import com.star.pibbledev.main_C_add.createpost.location.CreatePost_Location_Activity;
import com.star.pibbledev.main_C_add.createpost.tags.CreatePost_Tag_Activity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.LocationModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both click listener and network listener, so every ServerRequest call here passes this
 * activity twice.
 */
public class EditPost_Activity  extends BaseActivity implements View.OnClickListener, RequestListener {

    /**
     * The three values requestType takes while a request is in flight; succeeded switches on them.
     */
    public static final String REQUEST_GET_POST_FROM_ID = "request_get_post_from_id";
    public static final String REQUEST_PATCH_EDIT_POST = "request_patch_edit_post";
    public static final String REQUEST_PATCH_EDIT_POST_TAGS = "request_patch_edit_post_tags";

    ImageLoader imageLoader;
    PostsModel postsModel;

    /**
     * Names the request whose reply succeeded will get next. It is set to an empty string after
     * the post is parsed, so a stray later reply matches no case.
     */
    private String requestType;
    LinearLayout linear_cancel, linear_done, linear_all, linear_scroll, linear_place, linear_tags;
    ImageView img_user, img_diamond,  img_location;
    TextView txt_done, txt_userEmo, txt_username, txt_userPrizeAmount;
    TextView txt_level, txt_place, txt_media, txt_edtTag;
    HorizontalScrollView scrollViewImage;
    FrameLayout frame_media_index;
    EditText edt_attr;

    /**
     * Collects every video page built by initView so swipes can mute them and onStop can pause
     * them.
     */
    ArrayList<VideoView> aryVideoViews = new ArrayList<>();
    AlertView mAlertView;
    TagContainerLayout tagContainerLayout;


    /**
     * Binds the views, hides the content and starts the fetch; the rest of the screen is filled
     * only when the reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainfeed_edit);
        setLightStatusBar();
        Utility.disKeyboardTouch(findViewById(R.id.linear_all), this);

        linear_cancel = findViewById(R.id.linear_cancel);
        linear_cancel.setOnClickListener(this);
        linear_done = findViewById(R.id.linear_done);
        linear_done.setOnClickListener(this);
        linear_all = findViewById(R.id.linear_all);
        linear_scroll = findViewById(R.id.linear_scroll);
        linear_place = findViewById(R.id.linear_place);
        linear_place.setOnClickListener(this);
        linear_tags = findViewById(R.id.linear_tags);

        img_user = findViewById(R.id.img_user);
        img_diamond = findViewById(R.id.img_diamond);
        img_location = findViewById(R.id.img_location);

        txt_done = findViewById(R.id.txt_done);
        txt_userEmo = findViewById(R.id.txt_userEmo);
        txt_username = findViewById(R.id.txt_username);
        txt_userPrizeAmount = findViewById(R.id.txt_userPrizeAmount);
        txt_level = findViewById(R.id.txt_level);
        txt_place = findViewById(R.id.txt_place);
        txt_media = findViewById(R.id.txt_media);

        txt_edtTag = findViewById(R.id.txt_edtTag);
        txt_edtTag.setOnClickListener(this);

        scrollViewImage = findViewById(R.id.scrollViewImage);
        frame_media_index = findViewById(R.id.frame_media_index);

        edt_attr = findViewById(R.id.edt_attr);
        tagContainerLayout = findViewById(R.id.tagcontainerLayout);



        // Empty placeholder until parsePostData replaces it with the parsed server reply.
        postsModel = new PostsModel();

        // Gives this screen a fresh shared params object, which the save requests send and
        // onResume reads, so values left from earlier use are dropped.
        Utility.mainFeedParams = new Home_MainFeed_Params();
        imageLoader = ImageLoader.getInstance();

        // Kept invisible until parsePostData has filled every view, then shown.
        linear_all.setVisibility(View.INVISIBLE);
        getPostFromId();
        // Cleared here and set true only after the tags patch succeeds, just before the activity
        // finishes.
        Constants.g_isChanged = false;
    }
    /**
     * Scales a media height so it fills the device width while keeping the aspect ratio, e.g.
     * 1080x1350 media on a 720-pixel-wide device gives 1350*720/1080 = 900.
     */
    private float getImageViewHeight(int width, int height) {

        return (float) height * (Constants.g_deviceWidth) / width;
    }


    /**
     * Builds every visible part of the post. It starts by emptying the pager, so calling it again
     * does not duplicate pages.
     */
    private void initView(final PostsModel postsModel) {


        linear_scroll.removeAllViews();
        // An avatar string of "null" means there is no picture; a background colour chosen by
        // avatarTemp and text from getUserEmoName are shown in its place.
        if (!postsModel.userModel.avatar.equals("null")) {
            imageLoader.displayImage(postsModel.userModel.avatar, img_user);
            txt_userEmo.setVisibility(View.INVISIBLE);
        } else {
            txt_userEmo.setVisibility(View.VISIBLE);
            img_user.setImageDrawable(null);
            img_user.setBackgroundColor(getColor(Utility.g_aryColors[postsModel.userModel.avatarTemp]));
            txt_userEmo.setText(Utility.getUserEmoName(postsModel.userModel.username));
        }
        // A positive prize shows the gold diamond and the amount formatted with grouping and one
        // decimal; zero or less shows the plain icon and hides the amount.
        if (postsModel.userModel.prizeAmount>0){
            img_diamond.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.icon_diamond_gold));
            txt_userPrizeAmount.setVisibility(View.VISIBLE);
            txt_userPrizeAmount.setText(StringFormatter.formatDouble(postsModel.userModel.prizeAmount, "#,###,###.#"));
        }
        else
        {
            img_diamond.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.icon_diamond));
            txt_userPrizeAmount.setVisibility(View.INVISIBLE);
        }

        String string = String.format(Locale.KOREA, "Lv.%d R.B %s G.B %s", postsModel.userModel.level,
                postsModel.userModel.available_PRB, postsModel.userModel.available_PGB);
        txt_level.setText(string);
        txt_username.setText(Utility.getUpperCaseString(postsModel.userModel.username));

        // The pager, its swipe handling and its counter are set up only when the post has media.
        if (postsModel.aryMedia != null &&  postsModel.aryMedia.size() != 0) {

            // Snaps the horizontal scroll to whole pages when the finger lifts, updates the page
            // counter, and mutes playing videos when the new page is not a video.
            scrollViewImage.setOnTouchListener(new View.OnTouchListener() {
                // These live across touch events for this listener, so they hold the positions of
                // earlier events.
                int up_scrollX, down_scrollX;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                        // This is updated on every move, so at lift it holds the position one
                        // event before the lift, and manual below is only the last step's
                        // direction.
                        down_scrollX = scrollViewImage.getScrollX();
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        up_scrollX = scrollViewImage.getScrollX();

                        int scrollWidth = scrollViewImage.getMeasuredWidth();

                        // Rounds to the nearest page, e.g. width 720 and scrollX 1000 gives
                        // (360+1000)/720 = 1; if the last step moved right, 1*720 <= 1000 holds,
                        // so the code below steps to page 2 and animates to 1440.
                        int shouldX = (scrollWidth / 2 + up_scrollX) / scrollWidth;
                        // If the view was still moving when the finger lifted, step one more page
                        // in that direction unless rounding already moved that way. This can push
                        // shouldX to -1 or to the page count.
                        int manual = up_scrollX - down_scrollX;

                        if (manual > 0 && shouldX * scrollWidth <= up_scrollX) {
                            shouldX++;
                        } else if (manual < 0 && shouldX * scrollWidth >= up_scrollX) {
                            shouldX--;
                        }

                        int moveX = shouldX * scrollWidth;
                        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(scrollViewImage, "scrollX", moveX);
                        objectAnimator.setDuration(350);
                        objectAnimator.start();

                        // Only -1 and the page count can fall outside the list, and they are
                        // clamped to the first and last page so the counter and aryMedia.get stay
                        // in range.
                        int index = shouldX;
                        if (shouldX == -1) {
                            index = 0;
                        } else if (shouldX == postsModel.aryMedia.size()) {
                            index = shouldX - 1;
                        }
                        final int finalIndex = index;
                        txt_media.setText(String.format(Locale.KOREA, "%d/%d", (finalIndex+1), postsModel.aryMedia.size()));

                        String mine_type = postsModel.aryMedia.get(finalIndex).mineType;

                        if (!mine_type.equals("video/mp4")) {
                            // mute playing videos
                            if (aryVideoViews != null && aryVideoViews.size() > 0) {
                                for (int i = 0; i < aryVideoViews.size(); i++) {
                                    VideoView videoView = aryVideoViews.get(i);
                                    if (videoView != null) {
                                        if (videoView.isPlaying()) {
                                            videoView.setMute(true);
                                        }
                                    }
                                }
                            }
                        }
                        // Consuming the lift keeps the scroll view's own fling from competing with
                        // the snap animation; down and move events return false so normal dragging
                        // still works.
                        return true;
                    }

                    return false;
                }

            });

            // Ends as the index of the last mp4 item, or 0 when there is none. Every page takes
            // its height from that item, so all pages share one height.
            int videoIndex = 0;
            for(int i=0; i<postsModel.aryMedia.size(); i++) {
                String mine_type = postsModel.aryMedia.get(i).mineType;

                if (mine_type.equals("video/mp4")) {
                    videoIndex = i;
                }
            }

            for (int i=0; i<postsModel.aryMedia.size(); i++) {

                int viewHeight = (int) getImageViewHeight(postsModel.aryMedia.get(videoIndex).width, postsModel.aryMedia.get(videoIndex).height);

                // Shows a "1/N" counter only when there is more than one item; with a single item
                // the counter frame is removed from the layout.
                if (postsModel.aryMedia.size() > 1) {
                    frame_media_index.setVisibility(View.VISIBLE);
                    txt_media.setText(String.format(Locale.KOREA, "1/%d", postsModel.aryMedia.size()));
                } else {
                    frame_media_index.setVisibility(View.GONE);
                }

                String mine_type = postsModel.aryMedia.get(i).mineType;

                if (mine_type.equals("video/mp4")) {

                    String videoUrl = postsModel.aryMedia.get(i).url;
                    String thumbnail = postsModel.aryMedia.get(i).poster;

                    // Each mp4 gets a player showing its poster image, and its inner VideoView is
                    // kept for muting and pausing.
                    CustomVideoView vv = new CustomVideoView(this, videoUrl, thumbnail, imageLoader);
                    VideoView videoView = vv.getVideoView();

                    aryVideoViews.add(videoView);

                    vv.setLayoutParams(new RelativeLayout.LayoutParams(Constants.g_deviceWidth, viewHeight));
                    linear_scroll.addView(vv);

                }
                else
                {

                    // Image pages are centre-cropped to the device width and the shared page
                    // height, then loaded asynchronously by the image loader.
                    ImageView imageView = new ImageView(this);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constants.g_deviceWidth, viewHeight);
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setLayoutParams(params);

                    linear_scroll.addView(imageView);

                    String url = postsModel.aryMedia.get(i).url;
                    imageLoader.displayImage(url, imageView);
                }

            }
            // Posted so the scroll runs after the newly added pages have been laid out.
            scrollViewImage.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         scrollViewImage.fullScroll(View.FOCUS_UP);
                                     }
                                 });

        }

        // A missing place or an empty description shows the add-location prompt in the main colour
        // with the blue icon; otherwise the description is shown in grey with the black icon.
        if(postsModel.placeModel == null){
            txt_place.setText(R.string.add_location);
            txt_place.setTextColor(getColor(R.color.colorMain));
            img_location.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.icon_location_blue));
        }
        else {
            String description = postsModel.placeModel.description;
            if (description.length() > 0) {
                txt_place.setText(description);
                txt_place.setTextColor(getColor(R.color.grey_808080));
                img_location.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.icon_location_black));
            }
            else
            {
                txt_place.setText(R.string.add_location);
                txt_place.setTextColor(getColor(R.color.colorMain));
                img_location.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.icon_location_blue));
            }
        }
        // The caption is read back from this field when the user saves.
        edt_attr.setText(postsModel.caption);

        // Existing tags are copied into the shared params so a save without a visit to the tag
        // screen still sends them; each is shown with a "#" prefix.
        if(postsModel.aryTags.size()>0) {
            Utility.mainFeedParams.aryTags = postsModel.aryTags;
            ArrayList<String> tags = new ArrayList<>();
            for (int i = 0; i < postsModel.aryTags.size(); i++) {
                tags.add(String.format("#%s", postsModel.aryTags.get(i)));
            }
            txt_edtTag.setText(getString(R.string.edit_tags));
            tagContainerLayout.setVisibility(View.VISIBLE);
            tagContainerLayout.setTags(tags);
        }
        else
        {
            txt_edtTag.setText(getString(R.string.add_tags));
            tagContainerLayout.setVisibility(View.GONE);
        }



    }


    /**
     * The post id comes from the "selected_Post" extra and defaults to 0 when the extra is absent.
     */
    private void getPostFromId() {

        requestType = REQUEST_GET_POST_FROM_ID;

        if (Utility.isLifeToken(this)) {
            int itemId = getIntent().getIntExtra("selected_Post", 0);
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getPostFromId(this, this, token, itemId);
        } else {
            Utility.requestRefreshToken(this, this);
        }

    }

    /**
     * Sends the caption and location currently held in the shared params for the post named in the
     * intent.
     */
    private void updateEditPost() {
        requestType = REQUEST_PATCH_EDIT_POST;
        if (Utility.isLifeToken(this)) {
            int itemId = getIntent().getIntExtra("selected_Post", 0);
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().patchEditPost(this, this, token, itemId, Utility.mainFeedParams);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Sends the shared tag list, keyed by the id of the parsed post rather than by the intent
     * extra.
     */
    private void updateEditPostTag() {
        requestType = REQUEST_PATCH_EDIT_POST_TAGS;
        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().patchEditPostTags(this, this, token, postsModel.id, Utility.mainFeedParams);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * A null reply returns early and leaves the screen hidden. The place description is copied
     * into the shared params so onResume and the save use the same value.
     */
    private void parsePostData(JSONObject response){
        if(response == null)  return;

        postsModel = ParseUtility.postModel(response);
        if(postsModel.placeModel != null) {
            Utility.mainFeedParams.locationModel.description = postsModel.placeModel.description;
        }
        initView(postsModel);

        requestType = "";
        linear_all.setVisibility(View.VISIBLE);
    }

    /**
     * Also runs on first start, before the reply arrives, which is why the description is
     * null-checked. Only a non-empty description replaces the place label.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Utility.mainFeedParams.locationModel.description != null) {
            if (Utility.mainFeedParams.locationModel.description.length() > 0) {
                txt_place.setText(Utility.mainFeedParams.locationModel.description);
            }
        }
        // The tag list is redrawn only when the flag is set, and the flag is cleared first, so
        // each change is drawn once.
        if (Constants.isTagEdited) {
            Constants.isTagEdited = false;
            if (Utility.mainFeedParams.aryTags.size() > 0) {
                ArrayList<String> tags = new ArrayList<>();
                for (int i = 0; i < Utility.mainFeedParams.aryTags.size(); i++) {
                    tags.add(String.format("#%s", Utility.mainFeedParams.aryTags.get(i)));
                }
                txt_edtTag.setText(getString(R.string.edit_tags));
                tagContainerLayout.setVisibility(View.VISIBLE);
                tagContainerLayout.setTags(tags);
            } else {
                txt_edtTag.setText(getString(R.string.add_tags));
                tagContainerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pauses any playing video when the screen is no longer visible, since the players are not
     * released here.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (aryVideoViews != null && aryVideoViews.size() > 0) {
            for (int j = 0; j < aryVideoViews.size(); j++) {
                VideoView videoView = aryVideoViews.get(j);
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                }
            }
        }
    }

    /**
     * Leaves with a fade transition after hiding the keyboard.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utility.dismissKeyboard(this);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The keyboard is hidden for every handled tap before the view-specific branch runs.
     */
    @Override
    public void onClick(View view) {
        Utility.dismissKeyboard(this);

        if (view == linear_cancel)
        {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        }
        else if (view == linear_done)
        {
            // The progress HUD stays up through both patches and is hidden either when the tags
            // patch succeeds or in failed.
            showHUD();
            Utility.mainFeedParams.caption = edt_attr.getText().toString();
            updateEditPost();

        }
        else if(view == linear_place)
        {
            // Action sheet with change-location at position 0 and remove-location at position 1;
            // cancel just closes it.
            mAlertView = new AlertView(null, null, getString(R.string.cancel), new String[]{getString(R.string.change_location)}, new String[]{getString(R.string.remove_location)}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == 0) {
                        Intent intent = new Intent(EditPost_Activity.this, CreatePost_Location_Activity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

                    } else if (position == 1) {
                        // Removing the location saves at once: the caption is trimmed, the
                        // location is replaced with an empty model, and the same post patch, tags
                        // patch and finish chain runs without showing the HUD.
                        Utility.mainFeedParams.caption = edt_attr.getText().toString().trim();
                        Utility.mainFeedParams.locationModel = new LocationModel();
                        updateEditPost();
                    }
                }
            });
            mAlertView.show();
            mAlertView.setCancelable(true);
        }
        else if(view == txt_edtTag)
        {
            // Opens the tag screen; on return onResume redraws the tags if Constants.isTagEdited
            // is set.
            Intent intent = new Intent(EditPost_Activity.this, CreatePost_Tag_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    /**
     * Array responses are ignored; every request here is handled in succeeded.
     */
    @Override
    public void succeedGetArray(JSONArray response) {

    }

    /**
     * With a live token the reply belongs to the request in requestType: a fetch is parsed, the
     * post patch is followed by the tags patch, and the tags patch ends the edit.
     */
    @Override
    public void succeeded(JSONObject response) {
        if(Utility.isLifeToken(this)){
            switch (requestType) {
                case REQUEST_GET_POST_FROM_ID:
                    parsePostData(response);
                    break;
                case REQUEST_PATCH_EDIT_POST:
                    updateEditPostTag();
                    break;
                case REQUEST_PATCH_EDIT_POST_TAGS:
                    hideHUD();
                    Utility.dismissKeyboard(this);
                    Constants.g_isChanged = true;
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
            }
        }else {
            // Without a live token this reply is from the refresh request, so the new token is
            // saved and the pending request is sent again under the same requestType.
            Utility.saveRefreshToken(this, response);
            switch (requestType) {
                case REQUEST_GET_POST_FROM_ID:
                    getPostFromId();
                    break;
                case REQUEST_PATCH_EDIT_POST:
                    updateEditPost();
                    break;
                case REQUEST_PATCH_EDIT_POST_TAGS:
                    updateEditPostTag();
                    break;
            }
        }
    }

    /**
     * Hides the HUD on any failure, but shows the parsed error only while the token is live.
     */
    @Override
    public void failed(String errorMsg, int code) {
        hideHUD();
        if(Utility.isLifeToken(this)){
            Utility.parseError(this, errorMsg);
        }
    }


}

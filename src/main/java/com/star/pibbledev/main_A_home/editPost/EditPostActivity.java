/*
 * Loads one post by the id in the "selected_Post" intent extra and shows its author, media pager,
 * place, caption and tags for editing. Place and tag changes go through other screens and come
 * back through the shared Globals.mainFeedParams, which onResume reads and the patch requests
 * send. All network replies arrive in succeeded, and requestType records which request is pending
 * so one callback can route them. Done sends the post patch, then on its success the tag patch,
 * and only after that finishes the screen. An expired token triggers a refresh whose reply is
 * stored before the pending request is retried.
 */
package com.star.pibbledev.main_A_home.editPost;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import co.lujun.androidtagview.TagContainerLayout;

import com.bigkoo.alertview.AlertView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.HomeMainFeedParams;
import com.star.pibbledev.main_C_add.createPost.location.CreatePostLocationActivity;
import com.star.pibbledev.main_C_add.createPost.tags.CreatePostTagActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.videoview.VideoView;
import com.star.pibbledev.services.global.model.LocationModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener and its own RequestListener, so every request made here reports
 * back to succeeded or failed.
 */
public class EditPostActivity extends BaseActivity implements View.OnClickListener, RequestListener {
    private static final String TAG = "pbbEditPostActivity";

    /**
     * These three values are the only ones requestType is set to, and they select the branch taken
     * in succeeded.
     */
    public static final String REQUEST_GET_POST_FROM_ID = "request_get_post_from_id";
    public static final String REQUEST_PATCH_EDIT_POST = "request_patch_edit_post";
    public static final String REQUEST_PATCH_EDIT_POST_TAGS = "request_patch_edit_post_tags";
    LinearLayout linear_cancel, linear_done, linear_all, linear_tags;
    TextView txt_done, txt_userEmo, txt_username, txt_userPrizeAmount, txt_place, txt_media, txt_level, txt_edtTag;
    ViewPager2 viewPager;
    ImageView img_user, img_diamond;
    EditText edt_attr;
    private String requestType;
    ImageLoader imageLoader;
    PostsModel postsModel;
    AlertView mAlertView;
    TagContainerLayout tagContainerLayout;

    ArrayList<VideoView> aryVideoViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_edit);
        setLightStatusBar();

        linear_cancel = findViewById(R.id.linear_cancel);
        linear_cancel.setOnClickListener(this);
        linear_done = findViewById(R.id.linear_done);
        linear_done.setOnClickListener(this);
        linear_all = findViewById(R.id.linear_all);
        linear_tags = findViewById(R.id.linear_tags);
        img_user = findViewById(R.id.img_user);
        img_diamond = findViewById(R.id.img_diamond);
        txt_done = findViewById(R.id.txt_done);
        txt_userEmo = findViewById(R.id.txt_userEmo);
        txt_username = findViewById(R.id.txt_username);
        txt_userPrizeAmount = findViewById(R.id.txt_userPrizeAmount);
        txt_level = findViewById(R.id.txt_level);
        txt_place = findViewById(R.id.txt_place);
        txt_place.setOnClickListener(this);
        txt_media = findViewById(R.id.txt_media);
        txt_edtTag = findViewById(R.id.txt_edtTag);
        txt_edtTag.setOnClickListener(this);
        edt_attr = findViewById(R.id.edt_attr);
        tagContainerLayout = findViewById(R.id.tagContainerLayout);

        viewPager = findViewById(R.id.viewPager);

        postsModel = new PostsModel();
        // A fresh params object drops anything left from an earlier create or edit flow; the
        // location and tag results and the patch bodies all live in this shared object.
        Globals.mainFeedParams = new HomeMainFeedParams();

        imageLoader = ImageLoader.getInstance();

        // The content stays hidden until parsePostData fills it, so a failed or empty load leaves
        // a blank screen.
        linear_all.setVisibility(View.INVISIBLE);

        getPostFromId();

        // Cleared on entry and set true only after both patches succeed.
        Constants.g_isChanged = false;
    }

    private void initView(PostsModel postsModel) {
        // The literal string "null" marks a missing avatar; the fallback paints a colour chosen by
        // avatarTemp as an index into g_aryColors, so that value must be in range.
        if (!postsModel.userModel.avatar.equals("null")) {
            imageLoader.displayImage(postsModel.userModel.avatar, img_user);
            txt_userEmo.setVisibility(View.INVISIBLE);
        } else {
            txt_userEmo.setVisibility(View.VISIBLE);
            img_user.setImageDrawable(null);
            img_user.setBackgroundColor(getColor(Globals.g_aryColors[postsModel.userModel.avatarTemp]));
            txt_userEmo.setText(Utility.getUserEmoName(postsModel.userModel.username));
        }

        String lvl_R_G;
        // For level 3 with balances "10" and "5" this gives "Lv.3 R.B 10 G.B 5".
        lvl_R_G = String.format(Locale.KOREA, "Lv.%d R.B %s G.B %s", postsModel.userModel.level, postsModel.userModel.available_PRB, postsModel.userModel.available_PGB);
        txt_level.setText(lvl_R_G);
        txt_username.setText(Utility.getUpperCaseString(postsModel.userModel.username));

        if (postsModel.aryMedia != null && postsModel.aryMedia.size() > 0) {
            // The callback updates the "n/size" counter, for example "2/3" at position 1 of three
            // items, and hides it when there is one item.
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    if (postsModel.aryMedia.size() == 1) {
                        txt_media.setVisibility(View.GONE);
                    } else {
                        txt_media.setText(String.format(Locale.KOREA, "%d/%d", position + 1, postsModel.aryMedia.size()));
                    }
                    // a video item decides the pager height, otherwise the first item does
                    int height = (int) Utility.getImageViewHeight(postsModel.aryMedia.get(0).width, postsModel.aryMedia.get(0).height);

                    // The height does not depend on the page selected: with several items the last
                    // mp4 in the list sets it, so image, video, video takes the third item's size;
                    // otherwise item 0 is used.
                    if (postsModel.aryMedia.size() > 1) {
                        for (int i = 0; i < postsModel.aryMedia.size(); i++) {
                            if (postsModel.aryMedia.get(i).mineType.equals("video/mp4")) {
                                height = (int) Utility.getImageViewHeight(postsModel.aryMedia.get(i).width, postsModel.aryMedia.get(i).height);
                            }
                        }
                    }
                    // New params carry only the device width and the computed height, replacing
                    // whatever layout params the pager had from the layout file.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Constants.g_deviceWidth, height);
                    viewPager.setLayoutParams(params);
                }
            });
            // The adapter is created only when media exists, because it reads aryMedia on every
            // call.
            viewPager.setAdapter(new ViewPagerAdapter(this));
        }

        // A missing place and a place with an empty description both show the green "add location"
        // prompt; only a non-empty description is shown as text.
        if (postsModel.placeModel == null) {
            txt_place.setText(R.string.add_location);
            txt_place.setTextColor(getColor(R.color.colorMain));
            txt_place.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.size_icon_location_green), null, null, null);
        } else {
            String description = postsModel.placeModel.description;
            if (description.length() > 0) {
                txt_place.setText(description);
                txt_place.setTextColor(getColor(R.color.grey_808080));
                txt_place.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.size_icon_location_black), null, null, null);
            } else {
                txt_place.setText(R.string.add_location);
                txt_place.setTextColor(getColor(R.color.colorMain));
                txt_place.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.size_icon_location_green), null, null, null);
            }
        }

        edt_attr.setText(postsModel.caption);

        // aryTags must be non-null here. The list is put into mainFeedParams so the tag screen and
        // the patch start from the current tags, and each is shown with a leading '#', so
        // ["dog","cat"] becomes "#dog", "#cat".
        if (postsModel.aryTags.size() > 0) {
            Globals.mainFeedParams.aryTags = postsModel.aryTags;
            ArrayList<String> rTags = new ArrayList<>();
            for (int i = 0; i < postsModel.aryTags.size(); i++) {
                rTags.add(String.format("#%s", postsModel.aryTags.get(i)));
            }
            txt_edtTag.setText(getString(R.string.edit_tags));
            tagContainerLayout.setVisibility(View.VISIBLE);
            tagContainerLayout.setTags(rTags);
        } else {
            txt_edtTag.setText(getString(R.string.add_tags));
            tagContainerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When offline nothing is sent and the screen stays hidden. requestType is set before either
     * branch so the refresh reply can retry this same load.
     */
    private void getPostFromId() {
        if (Utility.isOnNetwork(this)) {
            requestType = REQUEST_GET_POST_FROM_ID;
            if (Utility.isLifeToken(this)) {
                // A missing extra gives post id 0.
                int selected_Post_id = getIntent().getIntExtra("selected_Post", 0);
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getPostFromId(this, this, accessToken, selected_Post_id);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Sends the whole mainFeedParams for the post id in the intent; when offline the HUD shown by
     * Done is hidden again.
     */
    private void updateEditPost() {
        if (Utility.isOnNetwork(this)) {
            requestType = REQUEST_PATCH_EDIT_POST;
            if (Utility.isLifeToken(this)) {
                int selected_Post_id = getIntent().getIntExtra("selected_Post", 0);
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().patchEditPost(this, this, accessToken, selected_Post_id, Globals.mainFeedParams);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        } else {
            hideHUD();
        }
    }

    /**
     * Uses the id from the parsed post rather than the intent extra, and runs only after the main
     * patch has succeeded.
     */
    private void updateEditPostTag() {
        if (Utility.isOnNetwork(this)) {
            requestType = REQUEST_PATCH_EDIT_POST_TAGS;
            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().patchEditPostTags(this, this, accessToken, postsModel.id, Globals.mainFeedParams);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is dismissed and a fade transition set so leaving by Back matches Cancel.
        Utility.dismissKeyboard(this);

        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * A null result leaves the screen hidden. The place is copied into mainFeedParams so onResume()
     * and the patch keep the current place until it is changed.
     */
    private void parsePostData(JSONObject objPost) {
        if (objPost == null) return;
        // Replaces the empty placeholder model made in onCreate; the pager adapter and the tag
        // patch read this field later.
        postsModel = ParseUtility.postModel(objPost, TAG);
        if (postsModel.placeModel != null) {
            Globals.mainFeedParams.locationModel.description = postsModel.placeModel.description;
            Globals.mainFeedParams.locationModel.latitude = postsModel.placeModel.lat;
            Globals.mainFeedParams.locationModel.longitude = postsModel.placeModel.lng;
        }
        initView(postsModel);
        // Shown only after initView has filled every view, so the user never sees empty fields.
        linear_all.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one EditPostViewPager per media item from the current postsModel.
     */
    private class ViewPagerAdapter extends FragmentStateAdapter {

        ViewPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            // The same height rule as the page callback, so every page matches the pager height.
            int height = (int) Utility.getImageViewHeight(postsModel.aryMedia.get(0).width, postsModel.aryMedia.get(0).height);

            if (postsModel.aryMedia.size() > 1) {
                for (int i = 0; i < postsModel.aryMedia.size(); i++) {
                    if (postsModel.aryMedia.get(i).mineType.equals("video/mp4")) {
                        height = (int) Utility.getImageViewHeight(postsModel.aryMedia.get(i).width, postsModel.aryMedia.get(i).height);
                    }
                }
            }
            // Media and height go in through the constructor, so a page rebuilt by the system
            // falls back to the empty no-argument constructor.
            return new EditPostViewPager(EditPostActivity.this, postsModel.aryMedia.get(position), height);
        }

        @Override
        public int getItemCount() {
            return postsModel.aryMedia.size();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first start, before the post loads, when the description may be
        // null or empty and nothing is shown; afterwards a place chosen on the location screen
        // replaces the text, though the colour and icon stay as initView set them.
        if (Globals.mainFeedParams.locationModel.description != null) {
            if (Globals.mainFeedParams.locationModel.description.length() > 0) {
                txt_place.setText(Globals.mainFeedParams.locationModel.description);
            }
        }

        // Tags are redrawn only when the flag is set, and it is cleared first so a later resume
        // does not redraw again.
        if (Constants.isTagEdited) {
            Constants.isTagEdited = false;
            if (Globals.mainFeedParams.aryTags.size() > 0) {
                ArrayList<String> rTags = new ArrayList<>();
                for (int i = 0; i < Globals.mainFeedParams.aryTags.size(); i++) {
                    rTags.add(String.format("#%s", Globals.mainFeedParams.aryTags.get(i)));
                }
                txt_edtTag.setText(getString(R.string.edit_tags));
                tagContainerLayout.setVisibility(View.VISIBLE);
                tagContainerLayout.setTags(rTags);
            } else {
                txt_edtTag.setText(getString(R.string.add_tags));
                tagContainerLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pauses any video still playing when the screen stops; null entries are skipped.
        if (aryVideoViews != null) {
            if (aryVideoViews.size() > 0) {
                for (int i = 0; i < aryVideoViews.size(); i++) {
                    VideoView videoView = aryVideoViews.get(i);
                    if (videoView != null)
                        if (videoView.isPlaying())
                            videoView.pause();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is dismissed before any of the click branches run.
        Utility.dismissKeyboard(this);
        if (v == linear_cancel) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (v == linear_done) {
            showHUD();
            Globals.mainFeedParams.caption = edt_attr.getText().toString();
            updateEditPost();
        } else if (v == txt_place) {
            // Position 0 opens the location screen, whose result onResume shows; position 1 clears
            // the place by giving mainFeedParams an empty LocationModel and patches at once with
            // the trimmed caption, which also runs the tag patch and closes the screen.
            mAlertView = new AlertView(this, new String[]{getString(R.string.change_location)}, new String[]{getString(R.string.remove_location)}, (o, position) -> {
                switch (position) {
                    case 0:
                        startActivity(new Intent(this, CreatePostLocationActivity.class));
                        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                        break;
                    case 1:
                        Globals.mainFeedParams.caption = edt_attr.getText().toString().trim();
                        Globals.mainFeedParams.locationModel = new LocationModel();
                        updateEditPost();
                        break;
                }
            });
            mAlertView.show();

            // Set after show(), so the dialog can be dismissed without choosing.
            mAlertView.setCancelable(true);
        } else if (v == txt_edtTag) {
            startActivity(new Intent(this, CreatePostTagActivity.class));
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    /**
     * A live token means objResult answers the request named by requestType. Otherwise the reply
     * is taken as a token refresh.
     */
    @Override
    public void succeeded(JSONObject objResult) {
        if (Utility.isLifeToken(this)) {
            // The load fills the screen, the post patch leads on to the tag patch, and the tag
            // patch closes the screen with g_isChanged set.
            switch (requestType) {
                case REQUEST_GET_POST_FROM_ID:
                    parsePostData(objResult);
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
        } else {
            // token refresh response: store it and retry the pending request
            Utility.saveRefreshToken(this, objResult);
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

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int nCode) {
        // Any failure hides the HUD and shows the server error; requestType is left as it was and
        // the screen stays open.
        hideHUD();
        Utility.parseError(this, strError);
    }
}

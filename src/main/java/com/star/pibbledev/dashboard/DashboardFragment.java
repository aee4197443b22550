/*
 * Runs the main dashboard screen: a content frame whose fragment the bottom tabs swap, and a
 * bottom bar that can slide open to show either a grid of post types or a grid of settings
 * shortcuts. A tap flows from onClick to setTab. setTab either replaces the content in the host
 * activity's fragment manager with a per-tab fragment cached on this instance and adds a
 * back-stack entry, or scrolls the current fragment to top when its tab is tapped again. The
 * selected tab and the panel's open state live in static fields of Constants, and the bar's views
 * sit in static fields so the static helpers can reach them. onCreateView must run first: it binds
 * those views, sets the bar's Boolean tag and resets the shared state. It then shows home, a
 * single post or a user profile, chosen by the launching intent's "type" extra.
 */
package com.star.pibbledev.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.star.pibbledev.A_PIBBLE_BASE.PibbleApplication;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.fragment.ChatPromptChatFragment;
import com.star.pibbledev.main_A_home.HomeMainFeedFragment;
import com.star.pibbledev.main_A_home.HomeMainFeedParams;
import com.star.pibbledev.main_B_discover.fragment.DiscoverHomeFragment;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.PhotoPickerActivity;
import com.star.pibbledev.main_C_add.createPost.postMedia.CreatePostDetailActivity;
import com.star.pibbledev.main_D_profile.activity.ProfileFirstActivity;
import com.star.pibbledev.main_D_profile.fragment.ProfileFirstFragment;
import com.star.pibbledev.main_D_profile.fragment.ProfileSecondFragment;
import com.star.pibbledev.main_E_more.myFeed.MyFeedActivity;
import com.star.pibbledev.main_E_more.setting.SettingHomeActivity;
import com.star.pibbledev.post.PostListFragment;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.SlidingAnimation;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

public class DashboardFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "pbbDashboardFragment";


    /**
     * Set to the host activity in onCreateView. It is cast to Activity for
     * overridePendingTransition, so it must stay null-free until the view is created.
     */
    public Context mContext;

    FrameLayout frame_content;
    /**
     * Static so the static onClickAddTab and setBottomBarIconClicked can reach it. Its tag holds a
     * Boolean that is true while the panel is slid open.
     */
    static LinearLayout frame_bottomBar_background;

    static GridLayout grid_posttypes;
    static GridLayout grid_settings;

    TextView txt_text, txt_photo, txt_video, txt_audio;
    public static TextView txt_wallet, txt_notification, txt_setting;
    public static ImageView img_tab_home, img_tab_discover, img_tab_profile, img_tab_ai, img_tab_setting;

    /**
     * Both heights are in dp and go through Utility.dpToPx. The bar animates between 45dp when
     * collapsed and 190dp when expanded.
     */
    static final int showHeightBottomBar = 190;
    static final int hideHeightBottomBar = 45;

    /**
     * Tab fragments are built once per DashboardFragment instance, on the first selection of their
     * tab, and are reused by later replace calls.
     */
    public Fragment frag_home, frag_discover, frag_ai , frag_profile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dashboard, container, false);

        mContext = getActivity();

        frame_content = v.findViewById(R.id.frame_content);
        frame_bottomBar_background = v.findViewById(R.id.frame_bottomBar_background);

        grid_settings = v.findViewById(R.id.grid_settings);
        grid_posttypes = v.findViewById(R.id.grid_posttypes);

        txt_text = v.findViewById(R.id.txt_text);
        txt_text.setOnClickListener(this);
        txt_photo = v.findViewById(R.id.txt_photo);
        txt_photo.setOnClickListener(this);
        txt_video = v.findViewById(R.id.txt_video);
        txt_video.setOnClickListener(this);
        txt_audio = v.findViewById(R.id.txt_audio);
        txt_audio.setOnClickListener(this);
        txt_wallet = v.findViewById(R.id.txt_wallet);
        txt_wallet.setOnClickListener(this);
        txt_notification = v.findViewById(R.id.txt_notification);
        txt_notification.setOnClickListener(this);
        txt_setting = v.findViewById(R.id.txt_setting);
        txt_setting.setOnClickListener(this);

        img_tab_home = v.findViewById(R.id.img_tab_home);
        img_tab_home.setOnClickListener(this);
        img_tab_discover = v.findViewById(R.id.img_tab_discover);
        img_tab_discover.setOnClickListener(this);
        img_tab_profile= v.findViewById(R.id.img_tab_profile);
        img_tab_profile.setOnClickListener(this);
        img_tab_ai= v.findViewById(R.id.img_tab_ai);
        img_tab_ai.setOnClickListener(this);
        img_tab_setting= v.findViewById(R.id.img_tab_setting);
        img_tab_setting.setOnClickListener(this);

        // onClickAddTab calls getTag().equals(...) with no null check, so the tag must be set here
        // before any call that expands or collapses the bar.
        frame_bottomBar_background.setTag(false);

        // Resetting to Home here means the setTab calls below take the "already on home" branch. The
        // fallback call on the else branch always opens home.
        Constants.g_indexDashboardTab = Constants.DashboardTab_Home;
        // Clearing both flags makes isPopupShowing return false for a freshly created view.
        Constants.isBottomBar_Clicked_add = false;
        Constants.isBottomBar_Clicked_setting = false;

        // A null or empty "type" takes the plain path. "post" and "user" stack their own fragment
        // over home. Any other non-empty value only opens home.
        String type = requireActivity().getIntent().getStringExtra("type");
        if (type != null && type.length() > 0) {
            setTab(Constants.DashboardTab_Home);

            if(type.equals("post")){
                // If the launching intent has no "id" extra, the id passed on is -1.
                int post_id = requireActivity().getIntent().getIntExtra("id", -1);

                onClickAddTab(false, false, false);
                // DashboardTab_Post matches none of the tab branches in setTab. No bottom tab treats this state as
                // its own for reselection.
                Constants.g_indexDashboardTab = Constants.DashboardTab_Post;

                // When setTab above committed the home feed, this replace is queued after it, so
                // pressing back pops from the single post to home.
                Fragment fragment = new PostListFragment();
                Bundle args = new Bundle();
                args.putString("activity_type", "display_one_post");
                args.putInt("post_id", post_id);
                fragment.setArguments(args);

                requireActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_content, fragment, "pbbPostListFragment")
                        .addToBackStack(null)
                        .commit();
            }else if(type.equals("user")){
                int user_id = requireActivity().getIntent().getIntExtra("id", -1);
                String user_name = requireActivity().getIntent().getStringExtra("username");

                onClickAddTab(false, false, false);
                // With the index at Profile, a later tap on the profile tab takes setTab's
                // reselect branch. That branch scrolls the fragment found under
                // "pbbProfileFirstFragment" to top and does not load the profile stored in
                // preferences.
                Constants.g_indexDashboardTab = Constants.DashboardTab_Profile;

                Fragment fragment = new ProfileFirstFragment();
                Bundle args = new Bundle();
                args.putString("username", user_name);
                args.putInt("userid", user_id);
                fragment.setArguments(args);

                requireActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_content, fragment, "pbbProfileFirstFragment")
                        .addToBackStack(null)
                        .commit();
            }
        }else {
            // g_indexDashboardTab was reset to Home above, so this call always asks for the home
            // tab.
            setTab(Constants.g_indexDashboardTab);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        MLog.print(TAG + " [lifecycle], onResume...");

        // The Home/other split only reaches the log. setPagerUserInputEnabled turns pager swiping
        // off in both cases.
        if (Constants.g_indexDashboardTab == Constants.DashboardTab_Home) {
            setPagerUserInputEnabled(true);
        } else {
            setPagerUserInputEnabled(false);
        }

        // Recomputed on each resume because setTab also writes hideNewChat, and another screen may
        // have changed it meanwhile. It is true only while the AI tab is current.
        if (Constants.g_indexDashboardTab == Constants.DashboardTab_AI) {
            Globals.hideNewChat = true;
        } else {
            Globals.hideNewChat = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A dashboard opened before this one finished has already put its own views here.
        if (getView() == null || frame_bottomBar_background != getView().findViewById(R.id.frame_bottomBar_background)) {
            return;
        }
        // The static fields are cleared so they no longer point into this destroyed layout. The
        // static helpers null-check some of these views and skip them after this point.
        frame_bottomBar_background = null;
        grid_posttypes = null;
        grid_settings = null;
        txt_wallet = null;
        txt_notification = null;
        txt_setting = null;
        img_tab_home = null;
        img_tab_discover = null;
        img_tab_profile = null;
        img_tab_ai = null;
        img_tab_setting = null;
    }

    /**
     * Returns quietly when the activity's pager is not set. Otherwise it always sets user input to
     * false, whatever value enabled has.
     */
    void setPagerUserInputEnabled(boolean enabled) {
        if (DashboardActivity.viewPager_home == null) {
            return;
        }

        MLog.print(TAG + ", setPagerUserInputEnabled... enable="+enabled + ", but force set Globals.DefaultMainPagerUserInputEnabled=false");
        DashboardActivity.viewPager_home.setUserInputEnabled(false);
    }

    private void gotoProfile() {
        Intent intent = new Intent(mContext, ProfileFirstActivity.class);
        intent.putExtra("username", Utility.getReadPref(mContext).getStringValue("username"));
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    private void gotoWallet() {
        String reset_pin_code_failed_limit = Utility.getReadPref(mContext).getStringValue("reset_pin_code_failed_limit");
        // The error dialog is shown only when the stored value is non-empty and
        // Utility.isMoreThanMin(value, 5) holds. Every other case opens the PIN code register
        // screen.
        if (reset_pin_code_failed_limit != null && reset_pin_code_failed_limit.length() > 0 && Utility.isMoreThanMin(reset_pin_code_failed_limit, 5)) {

            AlertVerticalDialog mAlertVerticalDialog = new AlertVerticalDialog(mContext,
                    getString(R.string.oh_snap),
                    getString(R.string.error_goto_wallet),
                    null,
                    getString(R.string.okay),
                    R.color.colorMain,
                    R.color.colorMain) {

                @Override
                public void onClickButton(int index) {
                    // general popup, manually dismiss
                    dismiss();
                }
            };
            // Clearing the window background lets the dialog's own layout draw the visible shape.
            // getWindow can return null, hence the check.
            if (mAlertVerticalDialog.getWindow() != null) {
                mAlertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            mAlertVerticalDialog.show();

        } else {
            // The stored value is emptied before the screen opens, so the next call fails the
            // length check and goes straight to the PIN screen again.
            Utility.getSavedPref(mContext).saveString("reset_pin_code_failed_limit", "");

            startActivity(new Intent(mContext, WalletPinCodeRegisterActivity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

    }

    public static void logDebug(String text) {
        // Prefixes "d" to the text and sends it through MLog's chunked logger at INFO level.
        MLog.beginChunked("d" + text, Log.INFO);
    }


    public void setTab(int index) {

        // A transaction is started on every call but committed only in the branches that replace
        // content. The reselect branches leave it uncommitted, so it has no effect.
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();

        // Reset first so that only the AI branch leaves hideNewChat true.
        Globals.hideNewChat = false;

        if (index == Constants.DashboardTab_Home) {
            setPagerUserInputEnabled(true);

            setBottomBarIconClicked(true, false, false, false);

            // 目前is home頁
            if (Constants.g_indexDashboardTab == Constants.DashboardTab_Home) {
                // Reselecting home scrolls the existing feed to top. A new feed is built and
                // committed only if none was found by tag and this instance has not yet made one.
                Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag("pbbHomeMainFeedFragment");

                if (fragment instanceof HomeMainFeedFragment) {
                    ((HomeMainFeedFragment) fragment).listviewScrollToTop();
                } else {
                        if (frag_home == null) {
                            frag_home = new HomeMainFeedFragment();
                            args.putBoolean("back_home", true);
                            args.putBoolean("back_discover", false);
                            args.putBoolean("back_profile", false);
                            args.putBoolean("back_ai", false);
                            frag_home.setArguments(args);

                            transaction.replace(R.id.frame_content, frag_home, "pbbHomeMainFeedFragment")
                                    .addToBackStack(null)
                                    .commit();
                        }
                }
            } else {
                // The index is updated before the replace is queued, so a second tap on the same
                // tab takes the reselect branch.
                Constants.g_indexDashboardTab = Constants.DashboardTab_Home;

                    if (frag_home == null) {
                        frag_home = new HomeMainFeedFragment();
                        args.putBoolean("back_home", true);
                        args.putBoolean("back_discover", false);
                        args.putBoolean("back_profile", false);
                        args.putBoolean("back_ai", false);
                        frag_home.setArguments(args);
                    }


                transaction.replace(R.id.frame_content, frag_home, "pbbHomeMainFeedFragment")
                        .addToBackStack(null)
                        .commit();
            }

        } else if (index == Constants.DashboardTab_Discover) {
            setPagerUserInputEnabled(false);

            setBottomBarIconClicked(false, true, false, false);

            // 目前is discover
            if (Constants.g_indexDashboardTab == Constants.DashboardTab_Discover) {
                // Reselecting discover only scrolls; nothing is replaced.
                Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag("pbbDiscoverHomeFragment");

                if (fragment instanceof DiscoverHomeFragment) {
                    ((DiscoverHomeFragment) fragment).autoScrollToTop();
                }
            } else {
                Constants.g_indexDashboardTab = Constants.DashboardTab_Discover;

                    if (frag_discover == null) {
                        frag_discover = new DiscoverHomeFragment();
                        args.putBoolean("back_home", false);
                        args.putBoolean("back_discover", true);
                        args.putBoolean("back_profile", false);
                        args.putBoolean("back_ai", false);
                        frag_discover.setArguments(args);
                    }

                transaction.replace(R.id.frame_content, frag_discover, "pbbDiscoverHomeFragment")
                        .addToBackStack(null)
                        .commit();
            }

        } else if (index == Constants.DashboardTab_Profile) {
            setPagerUserInputEnabled(false);

            setBottomBarIconClicked(false, false, true, false);

            // 目前is profile
            if (Constants.g_indexDashboardTab == Constants.DashboardTab_Profile) {
                // go to top
                Fragment firstFragment = requireActivity().getSupportFragmentManager().findFragmentByTag("pbbProfileFirstFragment");

                if (firstFragment instanceof ProfileFirstFragment) {
                    // The scroll target is nested: it is a ProfileSecondFragment in the child
                    // fragment manager of the ProfileFirstFragment tagged
                    // "pbbProfileFirstFragment". If either lookup fails, the tap does nothing.
                    Fragment fragment = firstFragment.getChildFragmentManager().findFragmentByTag("pbbProfileSecondFragment");

                    if (fragment instanceof ProfileSecondFragment) {
                        ((ProfileSecondFragment) fragment).scrollToTop();
                    }
                }

            } else {
                Constants.g_indexDashboardTab = Constants.DashboardTab_Profile;

                    if (frag_profile == null) {
                        frag_profile = new ProfileFirstFragment();
                        // The profile tab opens the username stored in read preferences. The
                        // argument is fixed when the fragment is first built, so a later change to
                        // the stored name does not reach the cached fragment.
                        args.putString("username", Utility.getReadPref(mContext).getStringValue("username"));
                        args.putBoolean("back_home", false);
                        args.putBoolean("back_discover", false);
                        args.putBoolean("back_profile", true);
                        args.putBoolean("back_ai", false);
                        frag_profile.setArguments(args);
                    }


                transaction.replace(R.id.frame_content, frag_profile, "pbbProfileFirstFragment")
                        .addToBackStack(null)
                        .commit();
            }

        } else if (index == Constants.DashboardTab_AI) {
            // The AI tab has no reselect check. Every tap replaces the content with the cached
            // chat fragment and adds another back-stack entry.
            Globals.hideNewChat = true;

            setPagerUserInputEnabled(false);

            setBottomBarIconClicked(false, false,false, true);

            Constants.g_indexDashboardTab = Constants.DashboardTab_AI;

            if (frag_ai == null) {
                frag_ai = new ChatPromptChatFragment();

                args.putBoolean("back_home", false);
                args.putBoolean("back_discover", false);
                args.putBoolean("back_profile", false);
                args.putBoolean("back_ai", true);
                args.putString("caller", "MainTabAI");
                args.putBoolean("GotoDirectLatestRoom", true);
                frag_ai.setArguments(args);
            }

            if (frag_ai != null) {
                transaction.replace(R.id.frame_content, frag_ai, "pbbChatPromptChatFragment")
                        .addToBackStack(null)
                        .commit();
            }

        }
    }

    /**
     * Each view is null-checked because onDestroyView clears these static fields. Each icon's tag
     * records its Boolean, and the icon switches between the selected and unselected drawable.
     * Every call from setTab passes exactly one true.
     */
    public static void setBottomBarIconClicked(boolean home, boolean discover, boolean profile, boolean ai) {
        if (img_tab_home != null) {
            img_tab_home.setTag(home); // is clicked or not

            img_tab_home.setImageResource(
                    (home) ? R.drawable.icon_bottombar_home_select_maincolor : R.drawable.icon_bottombar_home_unselect
            );
        }

        if (img_tab_discover != null) {
            img_tab_discover.setTag(discover); // is clicked or not

            img_tab_discover.setImageResource(
                    (discover) ? R.drawable.icon_bottombar_discover_select_maincolor : R.drawable.icon_bottombar_discover_unselect
            );
        }

        if (img_tab_profile != null) {
            img_tab_profile.setTag(profile); // is clicked or not

            img_tab_profile.setImageResource(
                    (profile) ? R.drawable.icon_bottombar_profile_select_maincolor : R.drawable.icon_bottombar_profile_unselect
            );
        }

        if (img_tab_ai != null) {
            img_tab_ai.setTag(ai); // is clicked or not

            img_tab_ai.setImageResource(
                    (ai) ? R.drawable.icon_bottombar_ai_select_maincolor : R.drawable.icon_bottombar_ai_unselect
            );
        }
    }


    // ---------- bottom bar (when clicked Add) ----------
    void doAddMedia() {
        onClickAddTab(false, false, false);

        Constants.g_director = "media";
        Constants.g_directorSub = "media";
        Constants.g_datatype = "DT_PHOTO";

        // A fresh HomeMainFeedParams replaces the global one before the create flow starts.
        Globals.mainFeedParams = new HomeMainFeedParams();

        startActivity(new Intent(getActivity(), PhotoPickerActivity.class));
        ((Activity) mContext).overridePendingTransition(R.anim.top_in, R.anim.top_out);
    }
    void doAddPostByType(String type) {
        onClickAddTab(false, false, false);

        Constants.g_director = "media";
        Constants.g_directorSub = "media";
        // g_datatype keeps the requested type for the screen that opens next. DT_PHOTO and
        // DT_VIDEO both reach the photo picker and differ only by this value.
        Constants.g_datatype = Utils.guardNull(type);

        Globals.mainFeedParams = new HomeMainFeedParams();

        switch (Utils.guardNull(type)) {
            // Text posts skip media picking and open the post detail screen directly.
            case "DT_TEXT":
                startActivity(new Intent(getActivity(), CreatePostDetailActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.top_in, R.anim.top_out);
                break;

            default:
                startActivity(new Intent(getActivity(), PhotoPickerActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.top_in, R.anim.top_out);
                break;
        }
    }

    /**
     * True while the bottom panel is open for either the post-type grid or the settings grid.
     */
    public static boolean isPopupShowing() {
        return Constants.isBottomBar_Clicked_add || Constants.isBottomBar_Clicked_setting;
    }

    /**
     * With isShow set, the bar expands only if its tag is false, then shows the requested grid. If
     * both isAdd and isSetting are true, the settings grid wins because it is applied last. With
     * isShow false, the bar collapses only if its tag is true. Example: from the collapsed state,
     * (true, false, true) slides 45dp to 190dp over 300 ms and sets the tag and the settings flag
     * to true. A later (false, false, false) slides back and clears both flags.
     */
    public static void onClickAddTab(boolean isShow, boolean isAdd, boolean isSetting) {
        if (isShow) {
            // If the view has been released, the call changes neither the view nor the flags.
            if (frame_bottomBar_background != null) {
                if (frame_bottomBar_background.getTag().equals(false)) {
                    SlidingAnimation anim = new SlidingAnimation(frame_bottomBar_background, Utility.dpToPx(hideHeightBottomBar), Utility.dpToPx(showHeightBottomBar));
                    anim.setInterpolator(new AccelerateInterpolator());
                    anim.setDuration(300);
                    frame_bottomBar_background.setAnimation(anim);
                    frame_bottomBar_background.startAnimation(anim);

                    frame_bottomBar_background.setTag(true);
                }

                if (isAdd) {
                    grid_posttypes.setVisibility(View.VISIBLE);
                    grid_settings.setVisibility(View.GONE);

                    img_tab_setting.setImageResource(R.drawable.icon_bottombar_more_unselect);

                    Constants.isBottomBar_Clicked_add = true;
                    Constants.isBottomBar_Clicked_setting = false;
                }
                if (isSetting) {
                    grid_settings.setVisibility(View.VISIBLE);
                    grid_posttypes.setVisibility(View.GONE);

                    img_tab_setting.setImageResource(R.drawable.icon_bottombar_more_select_maincolor);

                    Constants.isBottomBar_Clicked_add = false;
                    Constants.isBottomBar_Clicked_setting = true;
                }

            }
        } else {
            if (frame_bottomBar_background != null) {
                // The icon and both flags are reset only when the bar was actually open.
                // Collapsing an already collapsed bar leaves the flags as they are.
                if (frame_bottomBar_background.getTag().equals(true)) {
                    SlidingAnimation anim = new SlidingAnimation(frame_bottomBar_background, Utility.dpToPx(showHeightBottomBar), Utility.dpToPx(hideHeightBottomBar));
                    anim.setInterpolator(new AccelerateInterpolator());
                    anim.setDuration(300);
                    frame_bottomBar_background.setAnimation(anim);
                    frame_bottomBar_background.startAnimation(anim);

                    frame_bottomBar_background.setTag(false);

                    img_tab_setting.setImageResource(R.drawable.icon_bottombar_more_unselect);

                    Constants.isBottomBar_Clicked_setting = false;
                    Constants.isBottomBar_Clicked_add = false;
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Each tab tap closes the panel before switching, so the panel never stays open over a new
        // tab's content.
        if (v == img_tab_home) {
            onClickAddTab(false, false, false);
            setTab(Constants.DashboardTab_Home);

        } else if (v == img_tab_discover) {
            onClickAddTab(false, false, false);
            setTab(Constants.DashboardTab_Discover);

        } else if (v == img_tab_profile) {
            onClickAddTab(false, false, false);
            setTab(Constants.DashboardTab_Profile);

        } else if (v == img_tab_ai) {
            onClickAddTab(false, false, false);
            setTab(Constants.DashboardTab_AI);

        } else if (v == img_tab_setting) {
            // The home feed's wallet is hidden before the settings panel toggles. Example: the
            // first tap finds the settings flag false and expands the panel; the next tap finds it
            // true and collapses it.
            hideWallet();

            if (!Constants.isBottomBar_Clicked_setting) {
                onClickAddTab(true, false, true);
            } else {
                onClickAddTab(false, false, false);
            }


        } else if (v == txt_text) {
            doAddPostByType("DT_TEXT");
        } else if (v == txt_photo) {
            doAddPostByType("DT_PHOTO");
        } else if (v == txt_video) {
            doAddPostByType("DT_VIDEO");
        } else if (v == txt_audio) {
            // Audio posts are not started; the tap shows a short toast instead.
            PibbleApplication.showToast(getString(R.string.msg_prepare_ing), Toast.LENGTH_SHORT);
        } else if (v == txt_wallet) {
            onClickAddTab(false, false, false);
            gotoWallet();

        } else if (v == txt_notification) {
            onClickAddTab(false, false, false);
            startActivity(new Intent(mContext, MyFeedActivity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        } else if (v == txt_setting) {
            onClickAddTab(false, false, false);

            startActivity(new Intent(mContext, SettingHomeActivity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    public void hideWallet() {
            // The home feed is looked up in the activity's fragment manager by its tag. Nothing
            // happens if it is absent or is another type.
            Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag("pbbHomeMainFeedFragment");
            if (fragment != null) {
                if (fragment instanceof HomeMainFeedFragment) {

                    ((HomeMainFeedFragment) fragment).hideWallet();
                }
            }

    }
}

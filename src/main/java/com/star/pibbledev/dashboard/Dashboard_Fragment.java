/*
 * Builds the dashboard's bottom bar: the home, discover and profile tabs swap fragments into
 * frame_content, while the add and more buttons slide open a panel whose buttons start other
 * activities. The current tab lives in Constants.g_indexDashboardTab and the open panel in the two
 * Constants.isBottomBar_Clicked flags. setTab compares the requested tab with that index to choose
 * between replacing the content and scrolling the current fragment to the top. The bar views are
 * static, so onClickAddTab can be called without an instance, but only after onCreateView has
 * bound them. A launch intent with a "type" extra opens a post or a user profile on top of the
 * home tab.
 */
package com.star.pibbledev.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.star.pibbledev.R;
import com.star.pibbledev.gifticon.Gift_Activity;
import com.star.pibbledev.main_A_home.Home_MainFeed_Fragment;
import com.star.pibbledev.main_A_home.Home_MainFeed_Params;
import com.star.pibbledev.main_B_discover.fragment.Discover_Home_Fragment;
import com.star.pibbledev.main_C_add.album.Album_Activity;
import com.star.pibbledev.main_C_add.createpost.mediapicker.ui.picker.PhotoPickerActivity;
import com.star.pibbledev.main_D_profile.fragment.Profile_First_Fragment;
import com.star.pibbledev.main_D_profile.fragment.Profile_Second_Fragment;
import com.star.pibbledev.main_E_more.myfeed.MyFeed_Activity;
import com.star.pibbledev.main_E_more.setting.D_promotions_n_funding.fragment.Setting_Promotions_Fragment;
import com.star.pibbledev.main_E_more.setting.Setting_Home_Activity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.SlidingFrameLayoutAnimation;
import com.star.pibbledev.services.global.customview.alertview.AlertVerticalDialog;
import com.star.pibbledev.wallet.H_PinCode.Wallet_PinCode_Register_Activity;

public class Dashboard_Fragment extends Fragment implements View.OnClickListener
{

    /**
     * Set to the host activity in onCreateView and cast to Activity for transitions; null before
     * that.
     */
    public Context mContext;

    //Bottom Tabbar
    static LinearLayout linear_setting_btn, linear_camera_btn;
    LinearLayout linear_tab_home, linear_tab_discover, linear_tab_add, linear_tab_profile, linear_tab_setting;
    /**
     * Static so setBottomBarIconClicked and onClickAddTab can reach them; they point at the views
     * from the most recent onCreateView.
     */
    public static ImageView img_tab_home, img_tab_discover, img_tab_add, img_tab_profile, img_tab_setting;
    public static ImageView img_notification, img_setting, img_wallet, img_gift;
    /**
     * Its tag holds a Boolean telling whether the panel is expanded; onClickAddTab reads it to
     * decide whether a collapse is needed.
     */
    static FrameLayout frame_bottomBar_background;

    FrameLayout frame_content;


    /**
     * Kept after creation so later taps on the same tab put back the same fragment object instead
     * of building a new one.
     */
    public Fragment frag_home, frag_discover, frag_profile;

    RelativeLayout linear_camera, linear_commerce, linear_charity,
            linear_album, linear_goods, linear_funding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        mContext  = getActivity();


        frame_content = view.findViewById(R.id.frame_content);
        frame_bottomBar_background = view.findViewById(R.id.frame_bottomBar_background);

        linear_setting_btn = (LinearLayout)view.findViewById(R.id.linear_setting_btn);
        linear_camera_btn= (LinearLayout)view.findViewById(R.id.linear_camera_btn);

        linear_tab_home= (LinearLayout)view.findViewById(R.id.linear_tab_home);
        linear_tab_home.setOnClickListener(this);
        linear_tab_discover= (LinearLayout)view.findViewById(R.id.linear_tab_discover);
        linear_tab_discover.setOnClickListener(this);
        linear_tab_add= (LinearLayout)view.findViewById(R.id.linear_tab_add);
        linear_tab_add.setOnClickListener(this);
        linear_tab_profile= (LinearLayout)view.findViewById(R.id.linear_tab_profile);
        linear_tab_profile.setOnClickListener(this);
        linear_tab_setting= (LinearLayout)view.findViewById(R.id.linear_tab_setting);
        linear_tab_setting.setOnClickListener(this);

        linear_camera = view.findViewById(R.id.linear_camera);
        linear_camera.setOnClickListener(this);
        linear_commerce= view.findViewById(R.id.linear_commerce);
        linear_commerce.setOnClickListener(this);
        linear_charity = view.findViewById(R.id.linear_charity);
        linear_charity.setOnClickListener(this);
        linear_album = view.findViewById(R.id.linear_album);
        linear_album.setOnClickListener(this);
        linear_goods = view.findViewById(R.id.linear_goods);
        linear_goods.setOnClickListener(this);
        linear_funding = view.findViewById(R.id.linear_funding);
        linear_funding.setOnClickListener(this);

        img_gift = view.findViewById(R.id.img_gift);
        img_gift.setOnClickListener(this);
        img_wallet = view.findViewById(R.id.img_wallet);
        img_wallet.setOnClickListener(this);
        img_notification = view.findViewById(R.id.img_notification);
        img_notification.setOnClickListener(this);
        img_setting = view.findViewById(R.id.img_setting);
        img_setting.setOnClickListener(this);


        img_tab_home = (ImageView) view.findViewById(R.id.img_tab_home);
        img_tab_discover = (ImageView) view.findViewById(R.id.img_tab_discover);
        img_tab_add = (ImageView) view.findViewById(R.id.img_tab_add);
        img_tab_profile = (ImageView) view.findViewById(R.id.img_tab_profile);
        img_tab_setting = (ImageView) view.findViewById(R.id.img_tab_setting);

        //----------------Start

        frame_bottomBar_background.setTag(false);
        // The tag set just above must exist before any collapse call, because onClickAddTab calls
        // getTag().equals(true) and a null tag would throw. Resetting the index to 1 means the
        // fallback setTab call below always asks for home and takes its already-on-home path.
        Constants.g_indexDashboardTab = 1;
        Constants.isBottomBar_Clicked_add = false;
        Constants.isBottomBar_Clicked_setting = false;

        //----------------Check is deepLink
        String type = requireActivity().getIntent().getStringExtra("type");

        // A non-empty "type" extra is a deep link; home is loaded first and the deep-linked screen
        // is replaced over it, so the back stack holds two entries and back returns to the feed.
        if(type!=null && type.length()>0)
        {
            setTab(1);

            if(type.equals("post"))
            {
                // A missing "id" extra arrives as -1 and is passed on unchanged.
                int post_id = requireActivity().getIntent().getIntExtra("id", -1);

                onClickAddTab(false, false,false);
                // 5 matches none of setTab's tab branches, so the next tap on home, discover or
                // profile replaces the promotions screen instead of trying to scroll it.
                Constants.g_indexDashboardTab = 5;

                Fragment target = new Setting_Promotions_Fragment();
                Bundle bundle = new Bundle();
                bundle.putString("activity_type", "display_one_post");
                bundle.putInt("post_id", post_id);
                target.setArguments(bundle);
                // Uses the activity's fragment manager, the same one setTab and
                // Dashboard_Activity's back handling use.
                requireActivity().getSupportFragmentManager()
                        .beginTransaction().replace(R.id.frame_content, target, "Setting_Promotions_Fragment")
                        .addToBackStack(null)
                        .commit();

            }else if(type.equals("user"))
            {
                int user_id = requireActivity().getIntent().getIntExtra("id", -1);
                String username = requireActivity().getIntent().getStringExtra("username");

                onClickAddTab(false, false,false);

                // With the index at 3, a later profile-tab tap takes the scroll-to-top path on
                // this deep-linked profile, since it carries the same "UserProfileFragment" tag.
                Constants.g_indexDashboardTab = 3;
                Fragment target = new Profile_First_Fragment();
                Bundle bundle = new Bundle();
                bundle.putString("username", username);
                bundle.putInt("userid",user_id);
                target.setArguments(bundle);
                requireActivity().getSupportFragmentManager()
                        .beginTransaction().replace(R.id.frame_content, target, "UserProfileFragment")
                        .addToBackStack(null)
                        .commit();

            }

        }else
        {

            // g_indexDashboardTab was set to 1 above, so this always loads home.
            setTab(Constants.g_indexDashboardTab);
        }


        return view;
    }


    private void gotoWallet()
    {
        // An empty or missing value skips the time check and opens the PIN screen directly.
        String date_pinCodeFailedLimit = Utility.getReadPref( mContext).getStringValue("reset_pin_code_failed_limit");
        if(date_pinCodeFailedLimit!=null && date_pinCodeFailedLimit.length()>0)
        {
            // When isMoreThanMins returns true for the stored value and 5, the error dialog is
            // shown and the wallet is not opened; otherwise the stored value is cleared and the
            // PIN registration screen starts.
            if(Utility.isMoreThanMins(date_pinCodeFailedLimit, 5)) // 5 mins validation check
            {
                AlertVerticalDialog dialog = new AlertVerticalDialog(mContext, getString(R.string.oh_snap), getString(R.string.error_goto_wallet), null,
                        getString(R.string.okay),
                        R.color.colorMain, R.color.colorMain)
                {
                    @Override
                    public void onClickButton(int index_button)
                    {
                        this.dismiss();
                    }

                };
                if(dialog!=null && dialog.getWindow()!=null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                return;
            }else
            {
                // Clearing the value makes the next wallet tap skip the time check.
                Utility.getSavedPref( mContext).saveString("reset_pin_code_failed_limit", "");
                startActivity(new Intent(mContext, Wallet_PinCode_Register_Activity.class));
                ((Activity)mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }else
        {
            Utility.getSavedPref( mContext).saveString("reset_pin_code_failed_limit", "");
            startActivity(new Intent(mContext, Wallet_PinCode_Register_Activity.class));
            ((Activity)mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }


    //set tab
    public void setTab(int page_index)
    {
        // Either replaces frame_content with the requested tab's fragment or, when that tab is
        // already current, scrolls it to the top. Each replace is added to the back stack, which
        // is what lets Dashboard_Activity step back through tabs. An index other than 1, 2 or 3
        // does nothing, and on the scroll paths the transaction is never committed.
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        // Shared by all branches but filled only when a fragment is first created, since the
        // stored instance is reused on later taps.
        Bundle bundle = new Bundle();


        if(page_index==1)       //home tab
        {
            if(Constants.g_indexDashboardTab==1)
            {
                setBottomBarIconClicked(true, false, false);

                Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag("HomepageFragment");
                if(fragment instanceof Home_MainFeed_Fragment)
                {
                    ((Home_MainFeed_Fragment) fragment).listviewScrollToTop();
                }else
                {
                    // When frag_home already exists but no fragment with the tag is found, nothing
                    // is committed.
                    if(frag_home==null)
                    {
                        frag_home = new Home_MainFeed_Fragment();

                        bundle.putBoolean("back_home", true);
                        bundle.putBoolean("back_discover", false);
                        bundle.putBoolean("back_profile", false);
                        frag_home.setArguments(bundle);

                        transaction.replace(R.id.frame_content, frag_home, "HomepageFragment").addToBackStack(null).commit();
                    }
                }
            }else
            {
                // Coming from another tab, the index is updated first so a second home tap takes
                // the scroll-to-top path.
                Constants.g_indexDashboardTab = 1;

                if(frag_home==null)
                {
                    frag_home = new Home_MainFeed_Fragment();

                    bundle.putBoolean("back_home", true);
                    bundle.putBoolean("back_discover", false);
                    bundle.putBoolean("back_profile", false);
                    frag_home.setArguments(bundle);
                }
                transaction.replace(R.id.frame_content, frag_home, "HomepageFragment").addToBackStack(null).commit();
            }
        }
        else if(page_index==2)  //discover home tab
        {
            // Turns off swipe paging on Dashboard_Activity's static pager, so a live
            // Dashboard_Activity must have set it.
            Dashboard_Activity.viewPager_home.setUserInputEnabled(false);

            if(Constants.g_indexDashboardTab==2)
            {
                // Tapping discover while on discover scrolls the shown Discover_Home_Fragment back
                // to the top.
                Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag("Discover_Home_Fragment");
                if(fragment instanceof Discover_Home_Fragment)
                {
                    ((Discover_Home_Fragment) fragment).autoScrollToTop();
                }
            }
            else
            {
                Constants.g_indexDashboardTab = 2;

                if(frag_discover==null)
                {
                    frag_discover = new Discover_Home_Fragment();

                    bundle.putBoolean("back_home", false);
                    bundle.putBoolean("back_discover", true);
                    bundle.putBoolean("back_profile", false);
                    frag_discover.setArguments(bundle);
                }

                transaction.replace(R.id.frame_content, frag_discover, "Discover_Home_Fragment").addToBackStack(null).commit();
            }
        }
        else if(page_index==3) //user profile tab
        {
            Dashboard_Activity.viewPager_home.setUserInputEnabled(false);

            if(Constants.g_indexDashboardTab==3)
            {
                Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag("UserProfileFragment");
                if(fragment instanceof Profile_First_Fragment)
                {
                    // The scrollable content is a child of the profile fragment, so it is looked
                    // up in the profile's own child manager under "ProfileSecondFragment".
                    Fragment child_fragment = ((Profile_First_Fragment) fragment).getChildFragmentManager().findFragmentByTag("ProfileSecondFragment");
                    if(child_fragment instanceof Profile_Second_Fragment)
                    {
                        ((Profile_Second_Fragment) child_fragment).scrollToTop();
                    }
                }
            }
            else
            {
                Constants.g_indexDashboardTab = 3;

                if(frag_profile==null)
                {
                    frag_profile = new Profile_First_Fragment();

                    // The username comes from the stored "username" preference, and no "userid" is
                    // passed, unlike the deep-link profile.
                    bundle.putString("username", Utility.getReadPref( mContext).getStringValue("username"));

                    bundle.putBoolean("back_home", false);
                    bundle.putBoolean("back_discover", false);
                    bundle.putBoolean("back_profile", true);
                    frag_profile.setArguments(bundle);
                }
                transaction.replace(R.id.frame_content, frag_profile, "UserProfileFragment").addToBackStack(null).commit();
            }
        }
    }


    /**
     * Sets each tab icon to its selected or unselected drawable and stores the same Boolean in the
     * view's tag; for example (true, false, false) marks only home.
     */
    public static void setBottomBarIconClicked(boolean home, boolean discover, boolean profile)
    {
        if (home)
        {
            img_tab_home.setTag(true);
            img_tab_home.setImageResource(R.drawable.icon_bottombar_home_select);
        } else
        {
            img_tab_home.setTag(false);
            img_tab_home.setImageResource(R.drawable.icon_bottombar_home_unselect);
        }
        if (discover)
        {
            img_tab_discover.setTag(true);
            img_tab_discover.setImageResource(R.drawable.icon_bottombar_discover_select);
        } else
            {
                img_tab_discover.setTag(false);
                img_tab_discover.setImageResource(R.drawable.icon_bottombar_discover_unselect);
            }

        if (profile)
            {
                img_tab_profile.setTag(true);
                img_tab_profile.setImageResource(R.drawable.icon_bottombar_profile_select);
            } else
            {
                img_tab_profile.setTag(false);
                img_tab_profile.setImageResource(R.drawable.icon_bottombar_profile_unselect);
            }
    }



    /**
     * Opens or closes the sliding panel behind the bottom bar and keeps the add/more icons and the
     * Constants flags in step with it. When bShowIcon is false the other two arguments are
     * ignored.
     */
    public static void onClickAddTab(boolean bShowIcon, boolean isAdd, boolean isSetting)
    {
        if(bShowIcon)
        {
            if(frame_bottomBar_background!=null)
            {
                // Grows the background from 45dp to 263dp over 300 ms; this also runs when the
                // panel is already open, as when more is tapped while add is showing, which
                // replays the slide and swaps the visible buttons.
                Animation animation_scaleUp = new SlidingFrameLayoutAnimation(frame_bottomBar_background, Utility.dpToPx(45), Utility.dpToPx(263));
                animation_scaleUp.setInterpolator(new AccelerateInterpolator());
                animation_scaleUp.setDuration(300);
                frame_bottomBar_background.setAnimation(animation_scaleUp);
                frame_bottomBar_background.startAnimation(animation_scaleUp);
                frame_bottomBar_background.setTag(true);


                // isAdd and isSetting choose which button group shows and leave the two flags
                // opposite each other; if both are true the setting block, running second, wins.
                if(isAdd)
                {
                    linear_setting_btn.setVisibility(View.INVISIBLE);
                    linear_camera_btn.setVisibility(View.VISIBLE);

                    img_tab_add.setImageResource(R.drawable.icon_bottombar_post_select);
                    img_tab_setting.setImageResource(R.drawable.icon_bottombar_more_unselect);

                    Constants.isBottomBar_Clicked_add = true;
                    Constants.isBottomBar_Clicked_setting = false;
                }
                if(isSetting)
                {
                    linear_setting_btn.setVisibility(View.VISIBLE);
                    linear_camera_btn.setVisibility(View.INVISIBLE);

                    img_tab_add.setImageResource(R.drawable.icon_bottombar_post_unselect);
                    img_tab_setting.setImageResource(R.drawable.icon_bottombar_more_select);

                    Constants.isBottomBar_Clicked_add = false;
                    Constants.isBottomBar_Clicked_setting = true;
                }
            }
        }
        else
            {
                // Collapses only when the tag says the panel is open, so a false call on a closed
                // panel, as most clicks make, changes nothing. The null check covers calls made
                // before onCreateView, such as from Dashboard_Activity's back handling.
                if(frame_bottomBar_background!=null && frame_bottomBar_background.getTag().equals(true))
                {
                    Animation animation_scaleUp = new SlidingFrameLayoutAnimation(frame_bottomBar_background, Utility.dpToPx(263), Utility.dpToPx(45));
                    animation_scaleUp.setInterpolator(new AccelerateInterpolator());
                    animation_scaleUp.setDuration(300);
                    frame_bottomBar_background.setAnimation(animation_scaleUp);
                    frame_bottomBar_background.startAnimation(animation_scaleUp);

                    // Button group visibility is left as it was; only the tag, icons and flags are
                    // reset.
                    frame_bottomBar_background.setTag(false);

                    img_tab_add.setImageResource(R.drawable.icon_bottombar_post_unselect);
                    img_tab_setting.setImageResource(R.drawable.icon_bottombar_more_unselect);

                    Constants.isBottomBar_Clicked_setting = false;
                    Constants.isBottomBar_Clicked_add = false;
                }


            }

    }

    /**
     * Dispatches by comparing the clicked view with the stored references. Every branch except add
     * and more first collapses the panel, so leaving by any of those routes closes it.
     */
    @Override
    public void onClick(View v)
    {
        if(v==linear_tab_home)
        {
            onClickAddTab(false, false,false);
            setTab(1);
        }else if(v==linear_tab_discover)
        {
            onClickAddTab(false, false,false);
            setTab(2);
        }else if(v==linear_tab_add)
        {
            // Hides the wallet on the home feed when the fragment tagged "HomepageFragment" is a
            // Home_MainFeed_Fragment, before the panel is toggled.
            Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag("HomepageFragment");
            if(fragment instanceof Home_MainFeed_Fragment) ((Home_MainFeed_Fragment)fragment).hideWallet();

            // Toggles on the add flag: the first tap opens the add group and the second closes it,
            // while tapping add with more open switches the group in place.
            if(!Constants.isBottomBar_Clicked_add)
                onClickAddTab(true, true,false);
            else
                onClickAddTab(false, false,false);

        }else if(v==linear_tab_profile)
        {
            onClickAddTab(false, false,false);
            setTab(3);
        }else if(v==linear_tab_setting)
        {
            Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag("HomepageFragment");
            if(fragment instanceof Home_MainFeed_Fragment) ((Home_MainFeed_Fragment)fragment).hideWallet();

            // Same toggle as add, keyed on the setting flag.
            if(!Constants.isBottomBar_Clicked_setting)
                onClickAddTab(true, false,true);
            else
                onClickAddTab(false, false,false);
        }

        else if(v == linear_camera)
        {
            onClickAddTab(false, false,false);

            // Each creation button stores a director string in Constants.g_director and a new
            // Home_MainFeed_Params in Utility.mainFeedParams, replacing any earlier object, before
            // starting PhotoPickerActivity.
            Constants.g_director = "media";
            Utility.mainFeedParams = new Home_MainFeed_Params();
            startActivity(new Intent( getActivity(), PhotoPickerActivity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.top_in, R.anim.top_out);
        }
        else if(v == linear_charity)
        {
            onClickAddTab(false, false,false);

            Constants.g_director = "charity";
            Utility.mainFeedParams = new Home_MainFeed_Params();
            startActivity(new Intent( getActivity(), PhotoPickerActivity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.top_in, R.anim.top_out);
        }
        else if(v == linear_goods)
        {
            onClickAddTab(false, false,false);

            Constants.g_director = "goods";
            Utility.mainFeedParams = new Home_MainFeed_Params();
            startActivity(new Intent( getActivity(), PhotoPickerActivity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.top_in, R.anim.top_out);
        }
        else if(v == linear_commerce)
        {
            onClickAddTab(false, false,false);

            Constants.g_director = "commerce";
            Utility.mainFeedParams = new Home_MainFeed_Params();
              startActivity(new Intent( getActivity(), PhotoPickerActivity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.top_in, R.anim.top_out);
        }
        else if(v == linear_album)
        {
            onClickAddTab(false, false,false);

            // The album button opens its own activity without changing g_director or
            // mainFeedParams.
            startActivity(new Intent(mContext, Album_Activity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else if(v == linear_funding)
        {
            Constants.g_director = "crowd";
            onClickAddTab(false, false,false);
            Utility.mainFeedParams = new Home_MainFeed_Params();
            startActivity(new Intent( getActivity(), PhotoPickerActivity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.top_in, R.anim.top_out);
        }
        else if(v == img_gift)
        {
            onClickAddTab(false, false,false);
            Intent intent= new Intent(mContext, Gift_Activity.class);
            intent.putExtra("gift_type", "gift_home");
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else if(v == img_wallet)
        {
            onClickAddTab(false, false,false);
            // gotoWallet may show an error dialog instead of opening the wallet.
            gotoWallet();
        }
        else if(v == img_notification)
        {
            onClickAddTab(false, false,false);
            startActivity(new Intent(mContext, MyFeed_Activity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else if(v == img_setting)
        {
            onClickAddTab(false, false,false);
            startActivity(new Intent(mContext, Setting_Home_Activity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }
}

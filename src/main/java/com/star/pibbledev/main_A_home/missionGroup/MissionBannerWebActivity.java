package com.star.pibbledev.main_A_home.missionGroup;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.customView.WebViewActivity;

/**
 * Detail page of the mission banner (MissionLeaderBoardListener.goToMissionDetail). It is opened
 * without extras and shows the banner detail page.
 */
public class MissionBannerWebActivity extends WebViewActivity {

    @Override
    protected String getSiteUrl() {
        return Constants.banner_detail_url;
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.mission_banner_title);
    }
}

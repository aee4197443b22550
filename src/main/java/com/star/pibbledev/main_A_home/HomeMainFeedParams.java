package com.star.pibbledev.main_A_home;

import com.star.pibbledev.services.global.model.CommerceModel;
import com.star.pibbledev.services.global.model.FundingModel;
import com.star.pibbledev.services.global.model.GoodsModel;
import com.star.pibbledev.services.global.model.LocationModel;
import com.star.pibbledev.services.global.model.PostsModel;

import java.util.ArrayList;

/**
 * Shared state of one create-post, edit-post or promotion flow, kept in Globals.mainFeedParams.
 * mediaPaths, aryTags, commerceModel and locationModel start empty because callers use them
 * without null checks;
 * aryMediaTokens and aryOriginalPaths stay null until a flow fills them.
 */
public class HomeMainFeedParams {

    // post content
    public ArrayList<String> mediaPaths = new ArrayList<>();
    public ArrayList<String> aryTags = new ArrayList<>();
    public ArrayList<String> aryMediaTokens;
    public ArrayList<String> aryOriginalPaths;
    public String caption;
    public String imgUrl;
    public String postUuid;
    public int categoryId;

    public CommerceModel commerceModel = new CommerceModel();
    public FundingModel fundingModel;
    public GoodsModel goodsModel;
    public LocationModel locationModel = new LocationModel();

    // promotion of an existing post
    public PostsModel postsModel;
    public String promotionDestination;         // "profile" or "site"
    public String promotionSite;
    public String promotionActionButton;        // label shown on the post
    public String promotionActionButtonType;    // type sent to the server
    public int promotionBudget;                 // total PIB for the whole run
    public int promotionDuration;               // days

    public HomeMainFeedParams() {
    }
}

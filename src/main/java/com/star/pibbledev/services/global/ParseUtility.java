/*
 * Turns JSON objects from server responses into the app's model objects for posts, users,
 * comments, replies, Discover entries, places, friends and the two users of an entity, and stores
 * the signed-in user's profile and wallet data in saved preferences. postModel is the widest
 * parser: it calls userModel for the author and commentsModel for each comment, and commentsModel
 * in turn calls userModel and replyModel. Most parsers return a fresh default model when given
 * null, read most fields with opt methods so missing keys fall back to 0, false or a string
 * default, and start asynchronous image loads for avatars and media through ImageLoader.
 * parsingProfileData calls WalletModel before reading balances, and both write through
 * Utility.getSavedPref.
 */
package com.star.pibbledev.services.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.services.global.model.AskingHelpModel;
import com.star.pibbledev.services.global.model.BrushRewardsModel;
import com.star.pibbledev.services.global.model.CampaignModel;
import com.star.pibbledev.services.global.model.CategoryModel;
import com.star.pibbledev.services.global.model.CommentReplyModel;
import com.star.pibbledev.services.global.model.CommentsModel;
import com.star.pibbledev.services.global.model.CommerceModel;
import com.star.pibbledev.services.global.model.DiscoverItemModel;
import com.star.pibbledev.services.global.model.EntityModel;
import com.star.pibbledev.services.global.model.EvaluateModel;
import com.star.pibbledev.services.global.model.FriendsModel;
import com.star.pibbledev.services.global.model.FundingModel;
import com.star.pibbledev.services.global.model.FundingRewardObjectModel;
import com.star.pibbledev.services.global.model.GoodsModel;
import com.star.pibbledev.services.global.model.InteractionStatusModel;
import com.star.pibbledev.services.global.model.InvoiceModel;
import com.star.pibbledev.services.global.model.LevelUpModel;
import com.star.pibbledev.services.global.model.MediaModel;
import com.star.pibbledev.services.global.model.PlaceModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.global.model.PromotionModel;
import com.star.pibbledev.services.global.model.TeamModel;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.services.global.model.UserStatsModel;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtility {
    /**
     * Prefix for every log line this class writes.
     */
    private static final String TAG = "pbbParseUtility";

    /**
     * Builds a PostsModel from one post object; strCaller is only logged, so the log shows which
     * screen asked. Each nested block (evaluation, promotion, comments, help, atts, funding,
     * commerce, goods, place, invoice, tags, user, media) is parsed only when present, so a post
     * without one leaves that field at the PostsModel default. A JSONException stops parsing where
     * it occurs, and the partly filled model is still returned.
     */
    public static PostsModel postModel(JSONObject objPost, String strCaller){
        MLog.h(TAG + ", postModel : caller=" + strCaller);

        // A null post yields a default model rather than null, so callers can use the result
        // without a null check.
        if(objPost == null){
            MLog.e(TAG + ", postModel : objPost is null");
            return new PostsModel();
        }

        // Shared ImageLoader singleton, used below to start loads for the author avatar, for each
        // media image and for the first thumbnail.
        ImageLoader imageLoader = ImageLoader.getInstance();
        PostsModel postModel = new PostsModel();
        try {
            // optInt gives 0 for a missing key, so a post without counters reads as zero rather
            // than failing.
            postModel.id = objPost.optInt("id");
            postModel.uuid = Utils.guardNull(objPost.optString("uuid"));
            postModel.type = Utils.guardNull(objPost.optString("type"));
            postModel.createdAt = Utils.guardNull(objPost.optString("created_at"));
            postModel.sales = objPost.optInt("sales");
            postModel.prize = objPost.optInt("prize");
            postModel.upVoteAmount = objPost.optInt("up_votes_amount");
            postModel.commentsCount = objPost.optInt("comments_count");

            // 'evaluate_result'
            JSONObject evaluateObj = objPost.optJSONObject("evaluate_result");
            // With no evaluation the field stays unset and only a log line is written.
            if(evaluateObj != null) {
                postModel.evaluateModel = new EvaluateModel();
                postModel.evaluateModel.finalScore = evaluateObj.optInt("final_score");
                postModel.evaluateModel.aiScore = evaluateObj.optInt("ai_score");
                postModel.evaluateModel.adjustScore = evaluateObj.optInt("adjust_score");
                postModel.evaluateModel.rewardBrush = evaluateObj.optInt("reward_brush");
            }
            else {
                MLog.h(TAG + ", evaluateObj is null");
            }

            // 'promotion'
            JSONObject promotionObj = objPost.optJSONObject("promotion");
            // The promotion model is built only when the key holds an object; every field inside
            // falls back to 0, false or the optString default.
            if(promotionObj != null){
                postModel.promotionModel = new PromotionModel();

                postModel.promotionModel.id = promotionObj.optInt("id");
                postModel.promotionModel.budget = promotionObj.optInt("budget");
                postModel.promotionModel.duration = promotionObj.optInt("duration");
                postModel.promotionModel.destination = Utils.guardNull(promotionObj.optString("destination"));
                postModel.promotionModel.isPaused = promotionObj.optBoolean("is_paused");
                // The JSON key here is "is_close", while the help block below uses "closed"; both
                // must match the server response exactly.
                postModel.promotionModel.isClosed = promotionObj.optBoolean("is_close");
                postModel.promotionModel.actionButton = Utils.guardNull(promotionObj.optString("action_button"));
                postModel.promotionModel.siteUrl = Utils.guardNull(promotionObj.optString("site_url"));
                // These two keys are camelCase while total_spent is snake_case, so renaming one to
                // match the others would stop it being read.
                postModel.promotionModel.impressionSpent = promotionObj.optInt("impressionSpent");
                postModel.promotionModel.actionSpent = promotionObj.optInt("actionSpent");
                postModel.promotionModel.totalSpent = promotionObj.optInt("total_spent");
            }

            // 'comments'
            JSONObject commentsObj = objPost.optJSONObject("comments");
            if(commentsObj != null){
                JSONArray commentsArray = commentsObj.optJSONArray("items");
                // The list is created whenever a comments object exists, so an empty or missing
                // items array gives an empty list, while a post with no comments object leaves
                // aryComments unset.
                postModel.aryComments = new ArrayList<>();
                if(commentsArray != null && commentsArray.length() > 0){
                    for (int i=0; i<commentsArray.length(); i++){
                        JSONObject objComment = (JSONObject) commentsArray.get(i);
                        // get throws JSONException when a comment has no user key, which ends
                        // parsing of the whole post at this point, so the later blocks are not
                        // read.
                        JSONObject objCommentUser = (JSONObject) objComment.get("user");
                        // A comment is dropped only when its author carries interaction_status
                        // with is_muted true; when interaction_status is absent the comment is
                        // kept. Example: three items where only the second has is_muted true give
                        // a list of two.
                        if (objCommentUser.has("interaction_status")){ // 'interaction_status' doesn't exist sometimes
                            JSONObject objCommentUserInteractionStatus = (JSONObject) objCommentUser.get("interaction_status");
                            if (!objCommentUserInteractionStatus.optBoolean("is_muted")) {
                                CommentsModel commentModel = commentsModel(objComment);
                                postModel.aryComments.add(commentModel);
                            }
                        }
                        else {
                            CommentsModel commentModel = commentsModel(objComment);
                            postModel.aryComments.add(commentModel);
                        }
                    }
                }
            }

            // 'help'
            JSONObject helpObj = objPost.optJSONObject("help");
            // Help is built only when present; a missing closed key reads as false.
            if(helpObj != null){
                postModel.askingHelpModel = new AskingHelpModel();
                postModel.askingHelpModel.id = helpObj.optInt("id");
                postModel.askingHelpModel.reward = helpObj.optInt("reward");
                postModel.askingHelpModel.isClosed = helpObj.optBoolean("closed");
            }

            // 'atts'
            JSONObject attsObj = objPost.optJSONObject("atts");
            if(attsObj != null){
                // caption and datatype are read from the nested atts object, not from the top
                // level of the post.
                postModel.caption = Utils.guardNull(attsObj.optString("caption"));
                postModel.datatype = Utils.guardNull(attsObj.optString("datatype"));
            }

            // 'funding'
            JSONObject fundingObj = objPost.optJSONObject("funding");
            if(fundingObj != null){
                postModel.fundingModel = new FundingModel();

                // CampaignModel
                postModel.fundingModel.campaignModel = new CampaignModel();
                postModel.fundingModel.campaignModel.title = Utils.guardNull(fundingObj.optString("title"));
                postModel.fundingModel.campaignModel.raisingFor = Utils.guardNull(fundingObj.optString("raising_for"));
                postModel.fundingModel.campaignModel.goal = fundingObj.optInt("goal");
                postModel.fundingModel.campaignModel.raised = fundingObj.optInt("raised");
                JSONObject objCategory = fundingObj.optJSONObject("category");
                if(objCategory != null){
                    postModel.fundingModel.campaignModel.categoryModel = new CategoryModel();
                    postModel.fundingModel.campaignModel.categoryModel.id = objCategory.optInt("id");
                    postModel.fundingModel.campaignModel.categoryModel.name = objCategory.optString("name");
                }

                postModel.fundingModel.tags = Utils.guardNull(fundingObj.optString("tags"));
                postModel.fundingModel.donators = fundingObj.optInt("donators");
                postModel.fundingModel.status = Utils.guardNull(fundingObj.optString("status"));
                postModel.fundingModel.startDate = Utils.guardNull(fundingObj.optString("start_date"));
                postModel.fundingModel.endDate = Utils.guardNull(fundingObj.optString("end_date"));

                // team
                JSONObject objTeam = fundingObj.optJSONObject("team");
                if(objTeam != null){
                    postModel.fundingModel.teamModel = new TeamModel();
                    postModel.fundingModel.teamModel.id = objTeam.optInt("id");
                    postModel.fundingModel.teamModel.name = Utils.guardNull(objTeam.optString("name"));
                    // membersCount is camelCase, unlike the snake_case keys around it.
                    postModel.fundingModel.teamModel.cntMembers = objTeam.optInt("membersCount");
                }

                // current_price gives the remaining count as amount_left, while the tier objects
                // below use left.
                JSONObject currentPrice = fundingObj.optJSONObject("current_price");
                if(currentPrice != null){
                    postModel.fundingModel.currentReward = new FundingRewardObjectModel();
                    postModel.fundingModel.currentReward.price = currentPrice.optInt("price");
                    postModel.fundingModel.currentReward.left = currentPrice.optInt("amount_left");
                }

                // Funding Rewards
                JSONObject rewardsObj = fundingObj.optJSONObject("rewards");
                // Each of the three reward tiers is built only when its key is present, so a
                // campaign may carry any subset of super_early, early and regular.
                if(rewardsObj != null){
                    // Super Early
                    JSONObject obj_SuperEarly = rewardsObj.optJSONObject("super_early");
                    if(obj_SuperEarly != null){
                        postModel.fundingModel.superReward = new FundingRewardObjectModel();
                        postModel.fundingModel.superReward.price = obj_SuperEarly.optInt("price");
                        postModel.fundingModel.superReward.amount = obj_SuperEarly.optInt("amount");
                        postModel.fundingModel.superReward.left = obj_SuperEarly.optInt("left");
                        postModel.fundingModel.superReward.isActive = obj_SuperEarly.optBoolean("is_active");
                    }

                    // Early
                    JSONObject obj_Early = rewardsObj.optJSONObject("early");
                    if(obj_Early != null){
                        postModel.fundingModel.earlyReward = new FundingRewardObjectModel();
                        postModel.fundingModel.earlyReward.price = obj_Early.optInt("price");
                        postModel.fundingModel.earlyReward.amount = obj_Early.optInt("amount");
                        postModel.fundingModel.earlyReward.left = obj_Early.optInt("left");
                        postModel.fundingModel.earlyReward.isActive = obj_Early.optBoolean("is_active");
                    }

                    // Regular
                    JSONObject obj_Regular = rewardsObj.optJSONObject("regular");
                    if(obj_Regular != null){
                        postModel.fundingModel.regularReward = new FundingRewardObjectModel();
                        postModel.fundingModel.regularReward.price = obj_Regular.optInt("price");
                        postModel.fundingModel.regularReward.amount = obj_Regular.optInt("amount");
                        postModel.fundingModel.regularReward.left = obj_Regular.optInt("left");
                        postModel.fundingModel.regularReward.isActive = obj_Regular.optBoolean("is_active");
                    }
                }

            }

            // 'commerce'
            JSONObject commerceObj = objPost.optJSONObject("commerce");
            // Commerce flags read false when their keys are missing.
            if(commerceObj != null){
                postModel.commerceModel = new CommerceModel();
                postModel.commerceModel.name = Utils.guardNull(commerceObj.optString("name"));
                postModel.commerceModel.price = commerceObj.optInt("price");
                postModel.commerceModel.isExclusive = commerceObj.optBoolean("is_exclusive");
                postModel.commerceModel.isEditorialUse = commerceObj.optBoolean("is_editorial_use");
                postModel.commerceModel.isLoyaltyFree = commerceObj.optBoolean("is_loyalty_free");
                postModel.commerceModel.isCommercial = commerceObj.optBoolean("is_commercial");
                postModel.commerceModel.isDownloadable = commerceObj.optBoolean("is_downloadable");
                postModel.commerceModel.status = Utils.guardNull(commerceObj.optString("status"));
                postModel.commerceModel.errorCode = Utils.guardNull(commerceObj.optString("error_code"));
            }

            // 'goods'
            JSONObject goodsObj = objPost.optJSONObject("goods");
            if(goodsObj != null){
                postModel.goodsModel = new GoodsModel();
                postModel.goodsModel.id = goodsObj.optInt("id");
                postModel.goodsModel.title = Utils.guardNull(goodsObj.optString("title"));
                postModel.goodsModel.price = Utils.guardNull(goodsObj.optString("price"));
                postModel.goodsModel.site = Utils.guardNull(goodsObj.optString("site"));
                postModel.goodsModel.description = Utils.guardNull(goodsObj.optString("description"));
                postModel.goodsModel.status = Utils.guardNull(goodsObj.optString("status"));
                // goods_order_id is read from the post object, not from the goods object.
                postModel.goodsModel.goodsOrderId = Utils.guardNull(objPost.optString("goods_order_id"));
                // isNew is set to 1 only when is_new is true; otherwise it keeps the GoodsModel
                // default.
                boolean isNew = goodsObj.optBoolean("is_new");
                if(isNew == true){
                    postModel.goodsModel.isNew = 1;
                }
            }

            // 'place'
            JSONObject placeObj = objPost.optJSONObject("place");
            if(placeObj != null){
                postModel.placeModel = new PlaceModel();
                postModel.placeModel.description = Utils.guardNull(placeObj.optString("description"));
                // Coordinates are kept as the strings returned, not parsed to numbers.
                postModel.placeModel.lat = Utils.guardNull(placeObj.optString("lat"));
                postModel.placeModel.lng = Utils.guardNull(placeObj.optString("lng"));
            }

            // 'invoice'
            JSONObject invoiceObj = objPost.optJSONObject("invoice");
            // Only the status of the invoice is kept.
            if(invoiceObj != null){
                postModel.invoiceModel = new InvoiceModel();
                postModel.invoiceModel.status = Utils.guardNull(invoiceObj.optString("status"));
            }

            // 'tags'
            JSONArray tagsArray = objPost.optJSONArray("tags");
            if(tagsArray != null){
                // Each tag entry is cast to String; the list keeps the server order, duplicates
                // included.
                postModel.aryTags = new ArrayList<>();

                for (int i=0; i<tagsArray.length(); i++){
                    String tag = (String) tagsArray.get(i);
                    postModel.aryTags.add(tag);
                }
            }

            // 'user'
            JSONObject userObj = objPost.optJSONObject("user");
            if(userObj != null){
                // The author goes through userModel, which also sets avatarTemp when the avatar is
                // empty.
                postModel.userModel = userModel(userObj);
                if(postModel.userModel != null){
                    // The literal text "null" is treated like an empty avatar, so no load starts
                    // for it.
                    if(!Utils.isEmpty(postModel.userModel.avatar) && !postModel.userModel.avatar.equals("null")){
                        if(imageLoader != null){
                            // Starts an asynchronous load of the avatar; the listener only
                            // forwards to the base class, so this method never uses the loaded
                            // bitmap.
                            imageLoader.loadImage(postModel.userModel.avatar, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                }
                            });
                        }
                    }
                }
            }

            // 'media'
            JSONArray mediaArray = objPost.optJSONArray("media");
            // An empty or missing media array leaves aryMedia unset and is only logged.
            if(mediaArray != null && mediaArray.length() > 0){
                postModel.aryMedia = new ArrayList<MediaModel>();
                for (int i=0; i<mediaArray.length(); i++){
                    JSONObject objMedia = (JSONObject) mediaArray.get(i);
                    MediaModel mediaModel = new MediaModel();
                    mediaModel.url = Utils.guardNull(objMedia.optString("url"));
                    mediaModel.thumbnail = Utils.guardNull(objMedia.optString("thumbnail"));
                    mediaModel.poster = Utils.guardNull(objMedia.optString("poster"));
                    mediaModel.s3ld = Utils.guardNull(objMedia.optString("s3Id"));
                    mediaModel.mineType = Utils.guardNull(objMedia.optString("mimetype"));
                    mediaModel.width = objMedia.optInt("width");
                    mediaModel.height = objMedia.optInt("height");
                    mediaModel.originalWidth = objMedia.optInt("original_width");
                    mediaModel.originalHeight = objMedia.optInt("original_height");

                    String imageUrl = "";
                    // For video/mp4 the poster frame is loaded instead of the video URL; every
                    // other mime type loads url.
                    if(mediaModel.mineType.equals("video/mp4")){
                        imageUrl = Utils.guardNull(mediaModel.poster);
                    }
                    else {
                        imageUrl = Utils.guardNull(mediaModel.url);
                    }

                    if(imageLoader != null){
                        imageLoader.loadImage(imageUrl, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                            }
                        });
                    }

                    postModel.aryMedia.add(mediaModel);
                }

                // The size check keeps the get(0) below from running on an empty list.
                if (postModel.aryMedia.size() > 0){ // avoid to case 'try to make an array list index with 0 bring out of bounds exception
                    if(imageLoader != null){
                        // The first item's thumbnail is loaded on top of its full image or poster.
                        imageLoader.loadImage(postModel.aryMedia.get(0).thumbnail, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                            }
                        });
                    }
                }
            }
            else {
                MLog.h(TAG + ", media array is empty! poistId=" + postModel.id);
            }

            // These flags are set last, so an earlier JSONException leaves them at their defaults.
            postModel.isUpVoted = objPost.optBoolean("up_voted");
            postModel.isClickedFavorite = objPost.optBoolean("favorites");
            // Reset to false on every parse, whatever the server sends.
            postModel.isAnimated = false;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return postModel;
    }

    /**
     * Builds a UserModel with identity, prize, avatar, balances, the current-user flag and follow
     * and friend status. Unlike ProfileUserModel it reads no email, stats, level-up points, mute
     * or friend-request flags. postModel, commentsModel and replyModel use it for authors.
     */
    public static UserModel userModel(JSONObject objUser){
        if(objUser == null){
            MLog.e(TAG + ", userModel : userObj is null");
            return new UserModel();
        }

        UserModel userModel = new UserModel();
        userModel.id = objUser.optInt("id");
        userModel.uuid = Utils.guardNull(objUser.optString("uuid"));
        userModel.username = Utils.guardNull(objUser.optString("username"));
        userModel.level = objUser.optInt("level");
        userModel.firstName = Utils.guardNull(objUser.optString("first_name"));
        userModel.prizeAmount = objUser.optInt("prize");
        userModel.lastName = Utils.guardNull(objUser.optString("last_name"));
        userModel.avatar = Utils.guardNull(objUser.optString("avatar"));
        // With no usable avatar, avatarTemp holds the username length capped at 14: "bob" gives 3,
        // and a 20-character username gives 14.
        if(Utils.isEmpty(userModel.avatar) || userModel.avatar.equals("null")){
            int length = userModel.username.length();
            length = Math.min(length, 14); // set max 14 characters of user name at image avatar
            userModel.avatarTemp = length;
        }

        // Each balance entry is matched by its symbol; unknown symbols are ignored and a repeated
        // symbol overwrites the earlier value.
        if(objUser.optJSONArray("balances") != null && objUser.optJSONArray("balances").length() > 0){
            JSONArray ary_balances = objUser.optJSONArray("balances");
            for(int i=0; i < ary_balances.length(); i++){
                // The try sits inside the loop, so a JSONException on one entry skips only that
                // entry.
                try {
                    JSONObject objBalances = (JSONObject) ary_balances.get(i);
                    if(objBalances != null){
                        String available = Utils.guardNull(objBalances.optString("available"));
                        String symbol = Utils.guardNull(objBalances.optString("symbol"));

                        switch (symbol){
                            case "PIB":
                                // PIB is kept as the raw string, while PRB, PGB and AICREDIT go
                                // through BigDecimal and StringFormatter.formatBigDecimal with the
                                // "#" pattern.
                                userModel.available_PIB = available;
                                break;
                            case "PRB":
                                userModel.available_PRB = StringFormatter.formatBigDecimal(new BigDecimal(available), "#");
                                break;
                            case "PGB":
                                userModel.available_PGB = StringFormatter.formatBigDecimal(new BigDecimal(available), "#");
                                break;
                            case "AICREDIT":
                                userModel.available_AICREDIT = StringFormatter.formatBigDecimal(new BigDecimal(available), "#");
                                MLog.h(TAG + ", userModel : ary_balances, userModel.available_AICREDIT=" + userModel.available_AICREDIT);
                                break;
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reads false when is_current_user is absent.
        userModel.isCurrentUser = objUser.optBoolean("is_current_user");

        // Only is_following and is_friend are copied here; ProfileUserModel reads the fuller
        // status.
        JSONObject interaction = objUser.optJSONObject("interaction_status");
        if(interaction != null){
            userModel.interactionStatusModel = new InteractionStatusModel();
            userModel.interactionStatusModel.isFollowing = interaction.optBoolean("is_following");
            userModel.interactionStatusModel.isFriend = interaction.optBoolean("is_friend");
        }

        return userModel;
    }

    /**
     * Builds a CommentsModel from a server comment, with its author and replies. A missing user
     * key makes getJSONObject throw, so the replies are skipped and the model keeps only the
     * fields set before that point.
     */
    public static CommentsModel commentsModel(JSONObject objResult){
        if(objResult == null) {
            MLog.e(TAG + ", commentsModel : objResult is null");
            return new CommentsModel();
        }

        CommentsModel commentsModel = new CommentsModel();
        try {
            commentsModel.id = objResult.optInt("id");
            commentsModel.body = Utils.guardNull(objResult.optString("body"));
            commentsModel.createdAt = Utils.guardNull(objResult.optString("created_at"));
            commentsModel.isPicked = objResult.optBoolean("picked");
            commentsModel.isUpVoted = objResult.optBoolean("up_voted");
            commentsModel.upVoteAmount = objResult.optInt("up_votes_amount");
            // Parsed comments start unselected and enabled, while the locally built comment
            // further down starts disabled.
            commentsModel.isSelected = false;
            commentsModel.isEnabled = true;

            JSONObject userObj = objResult.getJSONObject("user");
            commentsModel.userModel = userModel(userObj);

            JSONArray replyAryObj = objResult.optJSONArray("replies");
            // replyAry is created before replies are checked, so any comment that gets past the
            // user lookup has a list, empty when there are no replies.
            commentsModel.replyAry = new ArrayList<>();
            if(replyAryObj != null && replyAryObj.length() > 0){
                for(int i=0; i<replyAryObj.length(); i++){
                    JSONObject replyObj = (JSONObject) replyAryObj.get(i);
                    CommentReplyModel replyModel = replyModel(replyObj);
                    commentsModel.replyAry.add(replyModel);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return commentsModel;
    }

    /**
     * Builds one reply like a comment but without nested replies; the up-vote flag goes to
     * isUpvote and the author to user.
     */
    public static CommentReplyModel replyModel(JSONObject objResult){
        if(objResult == null) {
            MLog.e(TAG + ", CommentReplyModel : replyObj is null");
            return new CommentReplyModel();
        }

        CommentReplyModel replyModel = new CommentReplyModel();
        try {
            replyModel.id = objResult.optInt("id");
            replyModel.body = Utils.guardNull(objResult.optString("body"));
            replyModel.createdAt = Utils.guardNull(objResult.optString("created_at"));
            replyModel.isUpvote = objResult.optBoolean("up_voted");
            replyModel.upVoteAmount = objResult.optInt("up_votes_amount");
            replyModel.isSelected = false;
            replyModel.isEnabled = true;

            // A reply without a user key throws here, and the returned model has no author.
            JSONObject userObj = objResult.getJSONObject("user");
            replyModel.user = userModel(userObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return replyModel;
    }

    /**
     * Builds a comment locally from text the signed-in user typed, filling the author from saved
     * preferences instead of a server response. These are the id, username and avatar keys that
     * parsingProfileData writes. With a null context the author fields keep their UserModel
     * defaults.
     */
    public static CommentsModel commentsModel(Context context, String strBody){
        CommentsModel commentsModel = new CommentsModel();
        commentsModel.body = strBody;
        commentsModel.createdAt = Utility.getCurrentDate();
        commentsModel.isUpVoted = false;
        commentsModel.isPicked = false;
        commentsModel.userModel = new UserModel();
        if(context != null){
            commentsModel.userModel.id = Utility.getReadPref(context).getIntValue("id");
            commentsModel.userModel.username = Utility.getReadPref(context).getStringValue("username");
            commentsModel.userModel.avatar = Utility.getReadPref(context).getStringValue("avatar");
        }

        // Same avatarTemp rule as userModel: username length capped at 14 when the stored avatar
        // is empty or "null".
        if(Utils.isEmpty(commentsModel.userModel.avatar) || commentsModel.userModel.avatar.equals("null")){
            int length = commentsModel.userModel.username.length();
            length = Math.min(length, 14); // set max 14 characters of user name at image avatar
            commentsModel.userModel.avatarTemp = length;
        }

        commentsModel.isSelected = false;
        // Unlike parsed comments and local replies, a local comment starts with isEnabled false.
        commentsModel.isEnabled = false;
        commentsModel.replyAry = new ArrayList<>();
        return commentsModel;
    }

    /**
     * Local counterpart of replyModel: fills the reply author from saved preferences and the
     * current date, and unlike the local comment it starts enabled.
     */
    public static CommentReplyModel replyModel(Context context, String replyBody){
        CommentReplyModel model = new CommentReplyModel();
        model.body = replyBody;
        model.createdAt = Utility.getCurrentDate();
        model.isUpvote = false;
        model.user = new UserModel();
        if(context != null){
            model.user.id = Utility.getReadPref(context).getIntValue("id");
            model.user.avatar = Utility.getReadPref(context).getStringValue("avatar");
            model.user.username = Utility.getReadPref(context).getStringValue("username");
        }

        if(Utils.isEmpty(model.user.avatar) || model.user.avatar.equals("null")){
            int length = model.user.username.length();
            length = Math.min(length, 14); // set max 14 characters of user name at image avatar
            model.user.avatarTemp = length;
        }

        model.isSelected = false;
        model.isEnabled = true;

        return model;
    }

    /**
     * Builds one Discover list entry. strTitle names the JSON key whose value becomes the title,
     * and strTypeItem and strCategory are copied as given. isTopPeople selects the avatar path or
     * the most-posted-tag path; afterwards a balances array of three or more entries replaces
     * details with a level and balances line.
     */
    public static DiscoverItemModel discoverItemModel(JSONObject objResult, String strTypeItem, String strCategory, String strTitle, boolean isTopPeople, ImageLoader imageLoader){
        if(objResult == null) {
            MLog.e(TAG + ", discoverItemModel : discoverObj is null");
            return new DiscoverItemModel();
        }

        DiscoverItemModel discoverItemModel = new DiscoverItemModel();
        try {
            discoverItemModel.type = strTypeItem;
            discoverItemModel.category = strCategory;
            discoverItemModel.title = Utils.guardNull(objResult.optString(strTitle));
            discoverItemModel.id = objResult.optInt("id");
            // Every parsed entry starts with the copy state off.
            discoverItemModel.isShowingCopy = false; // initialise

            // if item is top trending tag/people
            if(isTopPeople){
                discoverItemModel.avatar = Utils.guardNull(objResult.optString("avatar"));
                // An empty or "null" avatar falls back to avatarTemp from the title length capped
                // at 14; otherwise the avatar loads at 34 dp square, but only when an ImageLoader
                // was passed.
                if(Utils.isEmpty(discoverItemModel.avatar) || discoverItemModel.avatar.equals("null")){
                    int length = discoverItemModel.title.length();
                    length = Math.min(length, 14); // set max 14 characters of user name at image avatar
                    discoverItemModel.avatarTemp = length;
                }
                else {
                    if(imageLoader != null){
                        imageLoader.loadImage(discoverItemModel.avatar, new ImageSize(Utility.dpToPx(34), Utility.dpToPx(34)), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                            }
                        });
                    }
                }
            }
            else {
                // if item is most posted tag
                discoverItemModel.details = String.valueOf(objResult.optInt("posted"));
                discoverItemModel.avatar = "";
                discoverItemModel.avatarTemp = Math.min(discoverItemModel.title.length() , 14); // set max 14 characters of user name at image avatar
            }

            JSONArray vBalances = objResult.optJSONArray("balances");
            // Balances are taken by position, not by symbol: index 1 is used as PRB and index 2 as
            // PGB, and index 0 is ignored. With fewer than three entries, details keeps the value
            // set above.
            if(vBalances != null && vBalances.length() >= 3){
                String strPRB = Utils.guardNull(Utils.guardNull(((JSONObject) vBalances.get(1)).optString("available")));
                String strPGB = Utils.guardNull(Utils.guardNull(((JSONObject) vBalances.get(2)).optString("available")));

                strPRB = StringFormatter.formatBigDecimal(new BigDecimal(strPRB), "#");
                strPGB = StringFormatter.formatBigDecimal(new BigDecimal(strPGB), "#");

                // Locale.KOREA fixes the formatting of %d. With level 5 and formatted balances
                // "120" and "7" the text is "Lv.5 R.B 120 G.B 7".
                discoverItemModel.details = String.format(Locale.KOREA, "Lv.%d R.B %s G.B %s",
                        objResult.optInt("level"), strPRB, strPGB);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return discoverItemModel;
    }

    /**
     * Attaches a new PlaceModel to discoverItemModel and returns that same object, so the caller
     * and the entry share it. A null objPlace still attaches an empty PlaceModel; a null
     * discoverItemModel returns a detached empty one.
     */
    public static PlaceModel placeModel(JSONObject objPlace, DiscoverItemModel discoverItemModel) {
        if(discoverItemModel == null) {
            MLog.e(TAG + ", placeModel : discoverItemModel is null");
            return new PlaceModel();
        }

        discoverItemModel.placeModel = new PlaceModel();
        if(objPlace != null){
            discoverItemModel.placeModel.lng = Utils.guardNull(objPlace.optString("lng"));
            discoverItemModel.placeModel.lat = Utils.guardNull(objPlace.optString("lat"));
        }
        else {
            MLog.e(TAG + ", placeModel : placeObj is null");
        }

        return discoverItemModel.placeModel;
    }

    /**
     * Builds a FriendsModel from a user object. isFromWalletFriends chooses which array is read:
     * wallets fills the PIB, BTC and ETH address fields, otherwise balances fills the formatted
     * PRB and PGB amounts. The fields of the other set stay at their defaults.
     */
    public static FriendsModel friendsModel(JSONObject objResult, boolean isFromWalletFriends) {
        if(objResult == null) {
            MLog.e(TAG + ", friendsModel : friendObj is null");
            return new FriendsModel();
        }

        FriendsModel friendsModel = new FriendsModel();
        try {
            friendsModel.userId = objResult.optInt("id");
            friendsModel.userAvatar = Utils.guardNull(objResult.optString("avatar"));
            friendsModel.userName = Utils.guardNull(objResult.optString("username"));
            friendsModel.userUuid = Utils.guardNull(objResult.optString("uuid"));
            friendsModel.level = objResult.optInt("level");

            if(isFromWalletFriends){
                JSONArray vWallets = objResult.optJSONArray("wallets");
                if(vWallets != null && vWallets.length() > 0){
                    for(int i=0; i < vWallets.length(); i++){
                        // Entries with other symbols are skipped; for a repeated symbol the last
                        // entry wins.
                        JSONObject vWallet = (JSONObject) vWallets.get(i);
                        if(vWallet != null){
                            String strAddress = Utils.guardNull(vWallet.optString("address"));
                            String strSymbol = Utils.guardNull(vWallet.optString("symbol"));
                            switch (strSymbol){
                                case "PIB":
                                    friendsModel.address_PIB = strAddress;
                                    break;
                                case "BTC":
                                    friendsModel.address_BTC = strAddress;
                                    break;
                                case "ETH":
                                    friendsModel.address_ETH = strAddress;
                                    break;
                            }
                        }
                    }
                }
            }
            else {
                JSONArray vBalances = objResult.optJSONArray("balances");
                if(vBalances != null && vBalances.length() > 0){
                    for(int i=0; i < vBalances.length(); i++){
                        JSONObject vBalance = (JSONObject) vBalances.get(i);
                        if(vBalance != null){
                            String strAvailable = Utils.guardNull(vBalance.optString("available"));
                            String strSymbol = Utils.guardNull(vBalance.optString("symbol"));

                            switch (strSymbol){
                                case "PRB":
                                    // Only PRB and PGB are kept, both formatted through BigDecimal
                                    // with the "#" pattern.
                                    friendsModel.available_PRB = StringFormatter.formatBigDecimal(new BigDecimal(strAvailable), "#");
                                    break;
                                case "PGB":
                                    friendsModel.available_PGB = StringFormatter.formatBigDecimal(new BigDecimal(strAvailable), "#");
                                    break;
                            }
                        }
                    }
                }
            }

            // Only is_following is copied; the friend and mute flags are not read here.
            JSONObject vInteractionStatus = objResult.optJSONObject("interaction_status");
            if(vInteractionStatus != null){
                friendsModel.isFollowing = vInteractionStatus.optBoolean("is_following");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return friendsModel;
    }

    /**
     * Replaces entityModel.fromUser with a new UserModel holding id, uuid, username and avatar,
     * and returns it. A null objFromUser is logged and leaves those fields at their defaults
     * before the avatar check.
     */
    public static UserModel fromUserModel(JSONObject objFromUser, EntityModel entityModel, ImageLoader imageLoader){
        if(entityModel == null) {
            MLog.e(TAG + ", fromUserModel : entityModel is null");
            return new UserModel();
        }

        entityModel.fromUser = new UserModel();
        if(objFromUser != null){
            entityModel.fromUser.id = objFromUser.optInt("id");
            entityModel.fromUser.uuid = Utils.guardNull(objFromUser.optString("uuid"));
            entityModel.fromUser.username = Utils.guardNull(objFromUser.optString("username"));
            entityModel.fromUser.avatar = Utils.guardNull(objFromUser.optString("avatar"));
        }
        else {
            MLog.e(TAG + ", fromUserModel : fromUserObj is null");
        }

        // With no avatar, avatarTemp comes from the username capped at 14. Otherwise the avatar
        // loads at 30 dp square, and this branch calls imageLoader directly, so it must be
        // non-null whenever the avatar is set.
        if(Utils.isEmpty(entityModel.fromUser.avatar) || entityModel.fromUser.avatar.equals("null")){
            int length = entityModel.fromUser.username.length();
            length = Math.min(length, 14); // set max 14 characters of user name at image avatar
            entityModel.fromUser.avatarTemp = length;
        }
        else {
            imageLoader.loadImage(entityModel.fromUser.avatar, new ImageSize(Utility.dpToPx(30), Utility.dpToPx(30)), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
        }

        return entityModel.fromUser;
    }

    /**
     * Mirror of fromUserModel that fills entityModel.toUser from objToUser, with the same null
     * handling, avatarTemp rule and 30 dp avatar load.
     */
    public static UserModel toUserModel(JSONObject objToUser, EntityModel entityModel, ImageLoader imageLoader){
        if(entityModel == null) {
            MLog.e(TAG + ", toUserModel : entityModel is null");
            return new UserModel();
        }

        entityModel.toUser = new UserModel();
        if(objToUser != null){
            entityModel.toUser.id = objToUser.optInt("id");
            entityModel.toUser.uuid = Utils.guardNull(objToUser.optString("uuid"));
            entityModel.toUser.username = Utils.guardNull(objToUser.optString("username"));
            entityModel.toUser.avatar = Utils.guardNull(objToUser.optString("avatar"));
        }
        else {
            MLog.e(TAG + ", toUserModel : toUserObj is null");
        }

        // The same precondition holds: imageLoader is used unchecked when an avatar is present.
        if(Utils.isEmpty(entityModel.toUser.avatar) || entityModel.toUser.avatar.equals("null")){
            int length = entityModel.toUser.username.length();
            length = Math.min(length, 14); // set max 14 characters of userName at image avatar
            entityModel.toUser.avatarTemp = length;
        }
        else {
            imageLoader.loadImage(entityModel.toUser.avatar, new ImageSize(Utility.dpToPx(30), Utility.dpToPx(30)), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
        }

        return entityModel.toUser;
    }

    /**
     * Fills an existing UserModel in place with the full profile: identity, email, wall cover,
     * description, names, ban flag, prize, level-up points, brush rewards, stats, interaction
     * status and balances. Nothing is returned, so the caller keeps its own reference. A null
     * object or null model is logged, and the model is left untouched.
     */
    public static void ProfileUserModel(JSONObject objResult, UserModel userModel){
        if(objResult == null) {
            MLog.e(TAG + ", ProfileUserModel : objResult is null");
            return;
        }

        if(userModel == null){
            MLog.e(TAG + ", ProfileUserModel : userModel is null");
            return;
        }

        try {
            userModel.id = objResult.optInt("id");
            userModel.uuid = Utils.guardNull(objResult.optString("uuid"));
            userModel.username = Utils.guardNull(objResult.optString("username"));
            userModel.level = objResult.optInt("level");
            userModel.email = Utils.guardNull(objResult.optString("email"));
            userModel.avatar = Utils.guardNull(objResult.optString("avatar"));
            userModel.wallCover = Utils.guardNull(objResult.optString("wall_cover"));
            userModel.description = Utils.guardNull(objResult.optString("description"));
            userModel.firstName = Utils.guardNull(objResult.optString("first_name"));
            userModel.lastName = Utils.guardNull(objResult.optString("last_name"));
            userModel.siteName = Utils.guardNull(objResult.optString("site_name"));
            userModel.isBanned = objResult.optBoolean("is_banned");
            userModel.prizeAmount = objResult.optInt("prize");

            // 'level_up_points'
            JSONObject levelUpObj = objResult.optJSONObject("level_up_points");
            // Each nested sub-model is replaced only when its block is present; when a block is
            // absent, the passed model keeps what it already held.
            if(levelUpObj != null){
                userModel.levelUpModel = new LevelUpModel();
                userModel.levelUpModel.available = levelUpObj.optInt("available");
                userModel.levelUpModel.necessary = levelUpObj.optInt("necessary");
            }

            // 'brush_rewards'
            JSONObject brushReward = objResult.optJSONObject("brush_rewards");
            if(brushReward != null){
                userModel.brushRewardsModel = new BrushRewardsModel();
                userModel.brushRewardsModel.earn = brushReward.optInt("earn");
                userModel.brushRewardsModel.limit = brushReward.optInt("limit");
            }

            // 'stats'
            JSONObject vStats = objResult.optJSONObject("stats");
            if(vStats != null){
                userModel.userStatsModel = new UserStatsModel();
                userModel.userStatsModel.cntFollowers = vStats.optInt("followers_count");
                userModel.userStatsModel.cntFollowings = vStats.optInt("followings_count");
                userModel.userStatsModel.cntFriends = vStats.optInt("friends_count");
                userModel.userStatsModel.cntPosts = vStats.optInt("posts_count");
            }

            // 'interaction_status'
            JSONObject vInteractionStatus = objResult.optJSONObject("interaction_status");
            if(vInteractionStatus != null){
                userModel.interactionStatusModel = new InteractionStatusModel();
                userModel.interactionStatusModel.isFollowing = vInteractionStatus.optBoolean("is_following");
                userModel.interactionStatusModel.isFriend = vInteractionStatus.optBoolean("is_friend");
                // Only this parser reads is_muted and both friend-request flags.
                userModel.interactionStatusModel.isMuted = vInteractionStatus.optBoolean("is_muted");
                userModel.interactionStatusModel.inboundFriendRequested = vInteractionStatus.optBoolean("inbound_friend_requested");
                userModel.interactionStatusModel.outboundFriendRequested = vInteractionStatus.optBoolean("outbound_friend_requested");
            }

            JSONArray vBalances = objResult.optJSONArray("balances");
            if(vBalances != null && vBalances.length() > 0){
                for(int i=0; i < vBalances.length(); i++){
                    JSONObject objBalances = (JSONObject) vBalances.get(i);
                    if(objBalances != null){
                        String available = Utils.guardNull(objBalances.optString("available"));
                        String symbol = Utils.guardNull(objBalances.optString("symbol"));
                        // Same symbol rules as userModel: PIB stays raw, while PRB, PGB and
                        // AICREDIT are formatted; unknown symbols are ignored.
                        switch (symbol){
                            case "PIB":
                                userModel.available_PIB = available;
                                break;
                            case "PRB":
                                userModel.available_PRB = StringFormatter.formatBigDecimal(new BigDecimal(available), "#");
                                break;
                            case "PGB":
                                userModel.available_PGB = StringFormatter.formatBigDecimal(new BigDecimal(available), "#");
                                break;
                            case "AICREDIT":
                                userModel.available_AICREDIT = StringFormatter.formatBigDecimal(new BigDecimal(available), "#");
                                MLog.h(TAG + ", ProfileUserModel : ary_balances, userModel.available_AICREDIT=" + userModel.available_AICREDIT);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catching Exception rather than JSONException also covers failures in the BigDecimal
            // conversion, which end parsing there with the earlier fields already written.
            e.printStackTrace();
        }
    }

    /**
     * Saves the signed-in user's profile into preferences through Utility.getSavedPref, mostly
     * under keys named after the JSON fields, along with wallet addresses, balances, level-up
     * points, brush rewards, stats and PIN status. Nothing is returned; the local comment and
     * reply builders read id, username and avatar back through Utility.getReadPref.
     */
    public static void parsingProfileData(Context context, JSONObject objResult) {
        if (context == null) {
            MLog.e(TAG + ", parsingProfileData : context is null");
            return;
        }

        if(objResult == null) {
            MLog.e(TAG + ", parsingProfileData : objResult is null");
            return;
        }

        try {
            int id = objResult.optInt("id");
            String uuid = Utils.guardNull(objResult.optString("uuid"));
            String username = Utils.guardNull(objResult.optString("username"));
            int level = objResult.optInt("level");
            String firstName = Utils.guardNull(objResult.optString("first_name"));
            String lastName = Utils.guardNull(objResult.optString("last_name"));
            String siteName = Utils.guardNull(objResult.optString("site_name"));
            String referral = Utils.guardNull(objResult.optString("referral"));
            String avatar = Utils.guardNull(objResult.optString("avatar"));
            String email = Utils.guardNull(objResult.optString("email"));
            String phone = Utils.guardNull(objResult.optString("phone"));
            boolean bEmailVerified = objResult.optBoolean("email_verified");
            boolean bPhoneVerified = objResult.optBoolean("phone_verified");
            String wall_cover = Utils.guardNull(objResult.optString("wall_cover"));
            String description = Utils.guardNull(objResult.optString("description"));
            String currency = Utils.guardNull(objResult.optString("currency"));

            Utility.getSavedPref(context).saveInt("id", id);
            Utility.getSavedPref(context).saveString("uuid", uuid);
            Utility.getSavedPref(context).saveString("username", username);
            // level is saved as a string while id is saved as an int, so readers must use the
            // matching getter for each.
            Utility.getSavedPref(context).saveString("level", String.valueOf(level));
            Utility.getSavedPref(context).saveString("first_name", firstName);
            Utility.getSavedPref(context).saveString("last_name", lastName);
            Utility.getSavedPref(context).saveString("site_name", siteName);
            Utility.getSavedPref(context).saveString("referral", referral);
            Utility.getSavedPref(context).saveString("avatar", avatar);
            Utility.getSavedPref(context).saveString("email", email);
            Utility.getSavedPref(context).saveString("phone", phone);
            Utility.getSavedPref(context).saveBoolean("email_verified", bEmailVerified);
            Utility.getSavedPref(context).saveBoolean("phone_verified", bPhoneVerified);
            Utility.getSavedPref(context).saveString("wall_cover", wall_cover);
            Utility.getSavedPref(context).saveString("description", description);

            // An empty currency or the text "null" stores KRW as the default.
            if(Utils.isEmpty(currency) || currency.equals("null")) {
                Utility.getSavedPref(context).saveString("currency", "KRW");
            }
            else {
                Utility.getSavedPref(context).saveString("currency", currency);
            }

            JSONObject objCountry = objResult.optJSONObject("country");
            // Country id and phone code are written only when a country object exists; otherwise
            // the stored values stay as they were.
            if(objCountry != null) {
                int country_id = objCountry.optInt("id");
                String phonecode = Utils.guardNull(objCountry.optString("phonecode"));
                Utility.getSavedPref(context).saveInt("country_id", country_id);
                Utility.getSavedPref(context).saveString("phonecode", phonecode);
            }

            // Wallet addresses are written before the balances; WalletModel checks its own
            // arguments and handles each wallet entry separately.
            WalletModel(objResult, context);

            JSONArray ary_balances = objResult.optJSONArray("balances");
            if(ary_balances != null && ary_balances.length() > 0){
                // Every value starts empty on each call, so a symbol missing from the array is
                // saved as an empty string and replaces the stored value. The seven saves run only
                // when the array is non-empty.
                String value_eth = "", value_weth = "", value_pib = "", value_prb = "",
                        value_pgb = "", value_btc = "", value_klay = "";
                for(int i=0; i < ary_balances.length(); i++){
                    JSONObject objBalances = (JSONObject) ary_balances.get(i);
                    if(objBalances != null){
                        String available = Utils.guardNull(objBalances.optString("available"));
                        String symbol = Utils.guardNull(objBalances.optString("symbol"));
                        switch (symbol){
                            case "ETH":
                                value_eth = available;
                                break;
                            case "WETH":
                                value_weth = available;
                                break;
                            case "PIB":
                                value_pib = available;
                                break;
                            case "PRB":
                                value_prb = available;
                                break;
                            case "PGB":
                                value_pgb = available;
                                break;
                            case "BTC":
                                value_btc = available;
                                break;
                            case "KLAY":
                                value_klay = available;
                                break;
                            case "AICREDIT":
                                // AICREDIT is only logged, never saved.
                                MLog.h(TAG + ", parsingProfileData : ary_balances, str_aicredit=" + available);
                                break;
                        }
                    }
                }
                Utility.getSavedPref(context).saveString("value_eth", value_eth);
                Utility.getSavedPref(context).saveString("value_weth", value_weth);
                Utility.getSavedPref(context).saveString("value_pib", value_pib);
                Utility.getSavedPref(context).saveString("value_prb", value_prb);
                Utility.getSavedPref(context).saveString("value_pgb", value_pgb);
                Utility.getSavedPref(context).saveString("value_btc", value_btc);
                Utility.getSavedPref(context).saveString("value_klay", value_klay);
            }

            JSONObject level_up_points = objResult.optJSONObject("level_up_points");
            if(level_up_points != null) {
                int available = level_up_points.optInt("available");
                int necessary = level_up_points.optInt("necessary");
                Utility.getSavedPref(context).saveInt("level_available", available);
                Utility.getSavedPref(context).saveInt("level_necessary", necessary);
            }

            JSONObject brush_rewards = objResult.optJSONObject("brush_rewards");
            if(brush_rewards != null) {
                int reward_earn = brush_rewards.optInt("earn");
                int reward_limit = brush_rewards.optInt("limit");
                Utility.getSavedPref(context).saveInt("reward_earn", reward_earn);
                Utility.getSavedPref(context).saveInt("reward_limit", reward_limit);
            }

            JSONObject stats = objResult.optJSONObject("stats");
            if(stats != null) {
                int followers_count = stats.optInt("followers_count");
                int followings_count = stats.optInt("followings_count");
                int friends_count = stats.optInt("friends_count");
                int posts_count = stats.optInt("posts_count");
                Utility.getSavedPref(context).saveInt("followers_count", followers_count);
                Utility.getSavedPref(context).saveInt("followings_count", followings_count);
                Utility.getSavedPref(context).saveInt("friends_count", friends_count);
                Utility.getSavedPref(context).saveInt("posts_count", posts_count);
            }

            boolean pin_code_presence = objResult.optBoolean("pin_code_presence");
            // Stored as the text "1" or "0" rather than as a boolean.
            String str_pin_code_is_enabled = pin_code_presence ? "1" : "0";
            Utility.getSavedPref(context).saveString("pin_code_presence", str_pin_code_is_enabled);

        } catch (Exception e) {
            // Any exception stops the remaining saves, and values already written stay in
            // preferences.
            e.printStackTrace();
        }
    }

    /**
     * Saves each wallet's address in the wallets array to preferences under address_ followed by
     * its symbol, for ETH, WETH, PIB, BTC, KLAY and PIBK; other symbols are ignored. A symbol
     * absent from the array keeps its stored address, and a repeated symbol keeps the last one.
     */
    public static void WalletModel(JSONObject objResult, Context context){
        if(objResult == null) {
            MLog.e(TAG + ", WalletModel : objResult is null");
            return;
        }

        if(context == null){
            MLog.e(TAG + ", WalletModel : context is null");
            return;
        }

        JSONArray ary_wallets = objResult.optJSONArray("wallets");
        if(ary_wallets != null && ary_wallets.length() > 0){
            for(int i=0; i < ary_wallets.length(); i++){
                // The try is per entry, so one failing entry does not stop the rest.
                try {
                    JSONObject objWallets = (JSONObject) ary_wallets.get(i);
                    if(objWallets != null){
                        String address = Utils.guardNull(objWallets.optString("address"));
                        String symbol = Utils.guardNull(objWallets.optString("symbol"));
                        switch (symbol){
                            case "ETH":
                                Utility.getSavedPref(context).saveString("address_ETH", address);
                                break;
                            case "WETH":
                                Utility.getSavedPref(context).saveString("address_WETH", address);
                                break;
                            case "PIB":
                                Utility.getSavedPref(context).saveString("address_PIB", address);
                                break;
                            case "BTC":
                                Utility.getSavedPref(context).saveString("address_BTC", address);
                                break;
                            case "KLAY":
                                Utility.getSavedPref(context).saveString("address_KLAY", address);
                                break;
                            case "PIBK":
                                Utility.getSavedPref(context).saveString("address_PIBK", address);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

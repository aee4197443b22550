/*
 * Holds the backend endpoints as mutable static strings and static URL builders, and switches them
 * all between a real, a development or a custom server. At startup initVariables reads the stored
 * type and custom URLs from preferences through readServerInfo. It falls back to REAL when the
 * type or the live URLs are unusable, then hands off to setServerTypeNAllUrls, which fixes
 * baseUrl, metricsUrl and chatSeverUrl and prepends the base to each relative path field in place.
 * The builder methods instead read baseUrl at call time, so they follow whichever base is current.
 * saveServerInfo only writes the preferences, and the choice takes effect the next time
 * initVariables runs.
 */
package com.star.pibbledev.services.network;

import android.content.Context;
import android.net.Uri;

import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.Locale;

//backend server api
// 이 클래스에 있는 백엔드 url모음에서 initVariables를 사용해 setServerType 를 변경하는 명령을 하면
// 여기있는 모든 url들이 해당 서버정보로 수정하도록 되어있습니다
public class BackendAPI {
    private final static String TAG = "pbbBackendAPI";
    /**
     * The three accepted server type strings. isValidServerType accepts only these exact,
     * case-sensitive values, and they are also what saveServerInfo stores under SERVER_TYPE_KEY.
     */
    public static final String ServerTypeReal = "REAL";
    public static final String ServerTypeDev = "DEV";
    public static final String ServerTypeCustom = "CUSTOM";
    /**
     * Base URLs carry no trailing slash because every builder writes "%s/..." after baseUrl, while
     * the chat server URLs end in a slash; a custom base given with a trailing slash would put a
     * double slash in each built URL.
     */
    public static final String RealBaseUrl = "https://api.service.example";
    public static final String RealMetricsUrl = "https://metrics.service.example";
    public static final String RealChatSeverUrl = "https://api.service.example/";

    public static final String DevBaseUrl = "https://dev.service.example";
    public static final String DevMetricsUrl = "https://metrics-dev.service.example";
    public static final String DevChatSeverUrl = "https://dev.service.example/";

    /**
     * Preference keys shared by readServerInfo and saveServerInfo; renaming one means values saved
     * under the old key are no longer read.
     */
    public static final String SERVER_TYPE_KEY = "server_type";
    public static final String CUSTOM_BASEURL_KEY = "custom_basseurl";
    public static final String CUSTOM_METRICSURL_KEY = "custom_metricsurl";
    public static final String CUSTOM_CHATSERVERURL_KEY = "custom_chatserverurl";

    /**
     * Live server state. It starts on the REAL values, so builder methods called before
     * initVariables already return real-server URLs, while the path fields below stay relative
     * until setServerTypeNAllUrls runs.
     */
    public static String serverType = ServerTypeReal;
    public static String baseUrl = RealBaseUrl;
    public static String metricsUrl = RealMetricsUrl;
    public static String chatSeverUrl = RealChatSeverUrl;

    /**
     * Custom URLs kept apart from the live ones; setServerTypeNAllUrls copies them into baseUrl
     * and the others only when the type is CUSTOM and isValidCustomUrl finds all three non-empty.
     */
    public static String customBaseUrl = "";
    public static String customMetricsUrl = "";
    public static String customChatSeverUrl = "";

    public static String refreshToken = "/account/auth/refresh-token";
    static String refreshTokens = "/account/auth/refresh-tokens";
    static String refreshSignUpToken = "/account/auth/refresh-sign-up-tokens";
    static String getAllCountry = "/country";
    static String deviceToken = "/firebase/android";
    public static String mediaUUID = "/media/uuid";
    public static String postUUID = "/post/uuid";
    public static String integrationAccount = "/account/auth/merge-account";
    static String uploadMediaFile = "/media";
    /**
     * putPostMedia, deletePost and allPost all hold /post, so after prefixing they resolve to the
     * same URL.
     */
    public static String putPostMedia = "/post";
    static String getPromotionActionButtonList = "/post/promotion/action-buttons-list";
    static String deletePost = "/post";
    public static String getLeaderBoard = "/topgroup/leaderbourd";
    static String getUserUpVoteLimit = "/account/profile/up-vote-limits";
    static String getUserProfile = "/account/profile";
    public static String getBannerMessage = "/topgroup/banner_message";

    static String myInviteCode = "/referral/owner";
    static String registerInviteCode = "/referral/register";
    static String registerCouponCode = "/coupon/redeem";

    public static String webtoonPost = "/topgroup/webtoon";
    public static String allPost = "/post";
    public static String newsPost = "/topgroup/news";
    public static String blockchainPost = "/topgroup/coin";
    public static String newbiePost = "/topgroup/newbie";
    public static String fundingPost = "/topgroup/funding";
    public static String promotionPost = "/topgroup/promoted";
    public static String goodsPost = "/topgroup/shop";
    public static String hotPost = "/topgroup/hot";

    static String getReasonList = "/report/inappropriate/reasons";
    static String getMarketList = "/swap/dex";
    static String notiEventList = "/events/list";
    static String starbucksEventInfo = "/gift/event/starbucks";
    static String buyStarbucks = "/gift/event/starbucks/purchase";

    static String postSocialSignIn = "/account/auth/social-sign-in";
    static String postSignIn = "/account/auth/sign-in";
    static String postSignUp = "/account/auth/sign-up";
    static String postNewAccount = "/account/create";
    static String postVerifyPhone = "/account/confirmation";
    static String postVerifyPhoneAddInfo = "/account/confirmation/addinfo";
    static String postCheckNewEmail = "/account/confirmation";
    static String postVerifyEmail = "/account/auth/confirmation";
    static String postResetPassword = "/account/auth/password-restore";
    static String postSignOut = "/account/auth/sign-out";
    static String accountSettings = "/account/settings";
    static String updateUsername = "/account/username";
    static String postEmailVerifyForPhoneChange = "/account/auth/verify-info";
    static String postPhoneChange = "/account/auth/verify/changephone";
    static String updateCurrency = "/account/profile/currency";
    static String pinCode = "/account/wallet/pin-code";
    static String postRestorePinCode = "/account/wallet/pin-code-restore";
    static String getBalances = "/account/wallet/balance";
    static String putInvoice = "/account/wallet/invoice";
    static String getGasPrice = "/account/wallet/gasprice";
    static String getTransactionFee = "/account/wallet/fees";
    static String postRawTransaction = "/account/wallet/sendRawTransaction";
    static String postWithdrawToAddress = "/account/wallet/withdraw";
    static String postWithdrawToFriend = "/account/wallet/transfer";
    static String postAcceptInvoice = "/account/wallet/invoice/accept";
    static String postRejectInvoice = "/account/wallet/invoice/reject";
    static String postExchange = "/account/wallet/exchange";
    public static String updateUserAvatar = "/account/profile/avatar";
    public static String updateWallCover = "/account/profile/wall-cover";
    static String postUpdateProfile = "/account/profile";

    static String putSocialLoginKey = "/account/auth/setloginkey";

    static String postCreateChatbotRoom = "/openai/room";
    static String postCreateChatRoom = "/chat/room";
    static String postDigitalGoodsRoom = "/chat/digital_goods_room";
    static String postGoodsRoom = "/chat/goods_room";
    static String postMessage = "/chat/text/message";
    static String postMessageToChatbot = "/openai/stream/text/message";
    static String postCreateImage = "/openai/image/create";
    static String postInstantMessage = "/openai/instance/message";
    static String postGoodsOrder = "/goods-order";
    static String postConfirmGoods = "/goods-order/confirm";
    static String postReturnGoods = "/goods-order/request/return";
    static String postApproveReturnGoods = "/goods-order/accept/return";
    public static String myGoods = "/post/my-commerce";
    public static String myPurchased = "/post/purchased-commerce";
    static String postFundingDonate = "/funding/donate";
    static String postCloseFunding = "/funding/stop";
    static String postCharityTeam = "/team";
    /**
     * The only path field prefixed with metricsUrl instead of baseUrl.
     */
    static String postImpression = "/metric";
    public static String userPosts = "/user/me/posts";
    public static String userFavoritePosts = "/post/favorites";
    public static String userUpvotePosts = "/user/me/up-voted-posts";

    /**
     * Builders from here on read baseUrl at each call, so after a server switch they return the
     * new host without any rewrite step; path values such as usernames are inserted as given,
     * unencoded.
     */
    public static String getSelectedUserPosts(String username) {
        return String.format("%s/user/%s/posts", baseUrl, username);
    }

    public static String getUserUpVotePosts(String username) {
        return String.format("%s/user/%s/up-voted-users-posts", baseUrl, username);
    }

    public static String getSelectedUserUpVotePosts(String username) {
        return String.format("%s/user/%s/up-voted-posts", baseUrl, username);
    }

    static String postFriendRequest(String username) {
        return String.format("%s/user/%s/friendship/request", baseUrl, username);
    }

    static String getUserFollowers(String username, String page) {
        return String.format("%s/user/%s/followers?page=%s&per_page=15&order=ASC", baseUrl, username, page);
    }

    static String getUserFollowings(String username, String page) {
        return String.format("%s/user/%s/following?page=%s&per_page=15&order=ASC", baseUrl, username, page);
    }

    /**
     * Unlike the follower lists, the page size comes from the caller and the username sits under
     * /tag rather than /user.
     */
    static String getUserFollowingTags(String username, String page, String perPage) {
        return String.format("%s/tag/%s/followed?page=%s&per_page=%s", baseUrl, username, page, perPage);
    }

    static String getUsersFriends(String username, String page) {
        return String.format("%s/user/%s/friends?page=%s&per_page=15&order=ASC", baseUrl, username, page);
    }

    static String getRequestFriends(String page) {
        return String.format("%s/user/friendship-requests?page=%s&per_page=15", baseUrl, page);
    }

    static String postFriendRequestAcceptDeny(String username, String result) {
        return String.format("%s/user/%s/friendship/%s", baseUrl, username, result);
    }

    /**
     * page is inserted as a string and count as an integer page size; page 1 and count 10 give
     * .../openai/gpt_rooms?page=1&per_page=10.
     */
    static String getChatbotRooms(String page, int count) {
        return String.format("%s/openai/gpt_rooms?page=%s&per_page=%d", baseUrl, page, count);
    }

    static String getChatbotPromptRooms(String category) {
        String url = String.format("%s/openai/prompts", baseUrl);
        // When Utils.isEmpty reports the category empty, the bare prompts URL is returned with no
        // query; otherwise the category is appended as given, so work yields
        // .../openai/prompts?category=work.
        if (Utils.isEmpty(category))
            return url;
        url = String.format("%s?category=%s", url, category);
        return url;
    }

    static String getPersonalRooms(String page, int count) {
        return String.format("%s/chat/private_rooms?page=%s&per_page=%d", baseUrl, page, count);
    }

    static String getDigitalGoodsRooms(String page, int count) {
        return String.format("%s/chat/digital_doods_rooms?page=%s&per_page=%d", baseUrl, page, count);
    }

    static String getDigitalGoodsRoomList(int roomId) {
        // Integer ids are formatted with Locale.KOREA, which keeps %d in ASCII digits whatever the
        // device locale; the other builders that pass a Locale follow the same pattern.
        return String.format(Locale.KOREA, "%s/chat/group/%d/rooms", baseUrl, roomId);
    }

    static String patchChatRoomSetting(int roomId) {
        // The chat and openai variants of the settings and title builders build the same path
        // shape under different prefixes.
        return String.format(Locale.KOREA, "%s/chat/room/%d/settings", baseUrl, roomId);
    }

    static String patchChatbotRoomSetting(int roomId) {
        return String.format(Locale.KOREA, "%s/openai/room/%d/settings", baseUrl, roomId);
    }

    static String patchChatRoomTitle(int roomId) {
        return String.format(Locale.KOREA, "%s/chat/room/%d/title", baseUrl, roomId);
    }

    static String patchChatbotRoomTitle(int roomId) {
        return String.format(Locale.KOREA, "%s/openai/room/%d/title", baseUrl, roomId);
    }

    static String getAllMessages(int roomId) {
        return String.format(Locale.KOREA, "%s/chat/room/%d/read", baseUrl, roomId);
    }

    static String getChatbotAllMessages(int roomId) {
        return String.format(Locale.KOREA, "%s/openai/room/%d/read", baseUrl, roomId);
    }

    static String getChatHistory(String rooId, String page, String perPage) {
        // The room id is taken as a string here, together with caller-supplied page and page size,
        // while the settings and title builders take an int id.
        return String.format("%s/chat/room/%s?page=%s&per_page=%s", baseUrl, rooId, page, perPage);
    }

    static String getChatbotHistory(String rooId, String page, String perPage) {
        return String.format("%s/openai/room/%s?page=%s&per_page=%s", baseUrl, rooId, page, perPage);
    }

    static String downloadDigitalGoods(int rooId) {
        return String.format(Locale.KOREA, "%s/media/download/digital-goods/%d", baseUrl, rooId);
    }

    static String putDigitalGoodsFeedback(int contentId) {
        return String.format(Locale.KOREA, "%s/post/%d/feedback", baseUrl, contentId);
    }

    static String getEngageInfo(int postId) {
        return String.format(Locale.KOREA, "%s/post/%d/engage", baseUrl, postId);
    }

    static String getMyFeeds(String page) {
        // Feed pages are fixed at 30 items, twice the 15 used by many other lists here.
        return String.format("%s/feeds/my?page=%s&per_page=30", baseUrl, page);
    }

    static String getFriendFeeds(String page) {
        return String.format("%s/feeds/friends?page=%s&per_page=30", baseUrl, page);
    }

    static String postCancelFriendship(String username) {
        return String.format("%s/user/%s/friendship/cancel", baseUrl, username);
    }

    static String getPromotionList(String action, String page) {
        // action becomes a path segment choosing the list; the page is the only query value that
        // varies.
        return String.format("%s/post/promotion/list/%s?page=%s&per_page=15", baseUrl, action, page);
    }

    static String putPromotionStatue(int promoId) {
        return String.format(Locale.KOREA, "%s/post/promotion/%d/change_pause", baseUrl, promoId);
    }

    static String close_promotion(int promoId) {
        return String.format(Locale.KOREA, "%s/post/promotion/%d", baseUrl, promoId);
    }

    static String getPromotionInsight(int promoId) {
        return String.format(Locale.KOREA, "%s/post/promotion/statistic/%d", baseUrl, promoId);
    }

    static String getFundingList(String action, String page) {
        return String.format("%s/funding/%s?page=%s&per_page=15", baseUrl, action, page);
    }

    static String getFundingContributors(int fundingId, int page) {
        // Both id and page are ints, so both go through %d: funding 7, page 3 comes out as
        // .../funding/7/contributors?page=3&per_page=15.
        return String.format(Locale.KOREA, "%s/funding/%d/contributors?page=%d&per_page=15", baseUrl, fundingId, page);
    }

    static String getMutedUsers(String page) {
        return String.format("%s/user/muted-users?page=%s&per_page=15&order=desc", baseUrl, page);
    }

    static String getEmailVerifyCode(String pinCode) {
        // This and the next four builders put the caller's code into the query unencoded; the
        // three email ones send it as hash, the two phone ones as code.
        return String.format("%s/account/auth/verify-info?hash=%s", baseUrl, pinCode);
    }

    static String getSignUpVerifyEmail(String pinCode) {
        return String.format("%s/account/confirmation?hash=%s", baseUrl, pinCode);
    }

    static String getVerifyResetEmail(String pinCode) {
        return String.format("%s/account/auth/confirmation?hash=%s", baseUrl, pinCode);
    }

    static String getVerifyPhone(String pinCode) {
        return String.format("%s/account/confirmation?code=%s", baseUrl, pinCode);
    }

    static String getVerifyPhoneAddInfo(String pinCode) {
        return String.format("%s/account/confirmation/addinfo?code=%s", baseUrl, pinCode);
    }

    static String getSamsungWalletBalances(String address) {
        return String.format("%s/account/wallet/blockchain/balance/%s", baseUrl, address);
    }

    static String getExchangeRate(String fromCurrency, String toCurrency) {
        return String.format("%s/account/wallet/exchange-rate?from=%s&to=%s", baseUrl, fromCurrency, toCurrency);
    }

    static String getRecentlyRequestFriends(String page) {
        return String.format("%s/account/wallet/recent-sent-transactions-users?page=%s&per_page=15", baseUrl, page);
    }

    static String getNonceValue(String address) {
        return String.format("%s/account/wallet/nonce/%s", baseUrl, address);
    }

    static String getInvoices(String page) {
        // The status is fixed to requested in the query, so only invoices in that state are asked
        // for.
        return String.format("%s/account/wallet/invoice?page=%s&per_page=15&status=requested", baseUrl, page);
    }

    static String getActivities(String page, String coinType) {
        return String.format("%s/account/wallet/activity?page=%s&per_page=15&coin_type=%s", baseUrl, page, coinType);
    }

    // /swap/dex/{dex’s id}/tokens
    static String getCoinList(int tokenId) {
        // tokenId fills the dex id slot of the path shown above.
        return String.format(Locale.KOREA, "%s/swap/dex/%d/tokens", baseUrl, tokenId);
    }

    // /swap/dex/{dex’s id}/price/{in token’s id}/{out token’s id}?amountIn=&amountOut=&deadlineMinute=&slippage=&tradeType=
    static String getPrice(int dexId, int fromTokenId, int toTokenId, String amountIn, String amountOut, String deadline, String slippage, String tradeType) {
        // Placeholders fill in order: base, dex id, in-token id, out-token id, then the five query
        // values as strings; dex 1, tokens 2 and 3, amountIn 10, amountOut 0, deadline 20,
        // slippage 0.5 give
        // .../swap/dex/1/price/2/3?amountIn=10&amountOut=0&deadlineMinute=20&slippage=0.5&tradeType=
        // followed by the given type.
        return String.format(Locale.KOREA, "%s/swap/dex/%d/price/%d/%d?amountIn=%s&amountOut=%s&deadlineMinute=%s&slippage=%s&tradeType=%s", baseUrl, dexId, fromTokenId, toTokenId, amountIn, amountOut, deadline, slippage, tradeType);
    }

    // /swap/dex/{dex’s id}/pair/{in token’s id}/{out token’s id}
    static String getAddress(int dexId, int fromTokenId, int toTokenId) {
        return String.format(Locale.KOREA, "%s/swap/dex/%d/pair/%d/%d", baseUrl, dexId, fromTokenId, toTokenId);
    }

    // /swap/dex/{dex’s id}/trade/{in token’s id}/{out token’s id}
    static String PEX(int dexId, int fromTokenId, int toTokenId) {
        return String.format(Locale.KOREA, "%s/swap/dex/%d/trade/%d/%d", baseUrl, dexId, fromTokenId, toTokenId);
    }

    static String getAllPosts(String severUrl, String page) {
        return String.format("%s?page=%s&per_page=10", severUrl, page);
    }

    static String getUserBrushStatus(String userName, String brushInterval) {
        return String.format("%s/user/%s/brush-rewards-history?period=%s", baseUrl, userName, brushInterval);
    }

    static String getPostFromId(int postId) {
        return String.format(Locale.KOREA, "%s/post/%d", baseUrl, postId);
    }

    static String getPromotionPosts(String count) {
        // Built on metricsUrl, so it follows the metrics host of the current server type rather
        // than the API host.
        return String.format("%s/metric/posts?count=%s", metricsUrl, count);
    }

    public static String getUserOwnPosts(String username) {
        return String.format("%s/user/%s/winners-posts", baseUrl, username);
    }

    static String getUpVotesOfPost(int postId, int per_page) {
        // The page is fixed at 1; only per_page varies.
        return String.format(Locale.KOREA, "%s/post/%d/up-votes?page=1&per_page=%d", baseUrl, postId, per_page);
    }

    static String postUpvote(int postId) {
        return String.format(Locale.KOREA, "%s/post/%d/up-vote", baseUrl, postId);
    }

    static String postUserFollow(String username, String followStatus) {
        // followStatus becomes the final path segment, so the caller picks the action by string.
        return String.format("%s/user/%s/%s", baseUrl, username, followStatus);
    }

    static String postFavoritePost(int postId) {
        return String.format(Locale.KOREA, "%s/post/%d/favorites", baseUrl, postId);
    }

    static String postBlockPost(int postId) {
        return String.format(Locale.KOREA, "%s/report/block/%d", baseUrl, postId);
    }

    static String postUserMute(int userId) {
        return String.format(Locale.KOREA, "%s/user/%d/feed/settings", baseUrl, userId);
    }

    static String postAskingHelp(String postUUID) {
        // Takes the post UUID as a string, while the other help builders take an integer help id.
        return String.format("%s/help/%s", baseUrl, postUUID);
    }

    static String getAskingHelp(int helpId) {
        return String.format(Locale.KOREA, "%s/help/%d", baseUrl, helpId);
    }

    static String postAnswer(int helpId) {
        return String.format(Locale.KOREA, "%s/help/%d/answer", baseUrl, helpId);
    }

    static String postAnswerReply(int helpId, int answerId) {
        return String.format(Locale.KOREA, "%s/help/%d/answer/%d/reply", baseUrl, helpId, answerId);
    }

    static String getAnswers(int helpId, int page) {
        // page is an int but formatted with %s, which prints its plain decimal value; help 5, page
        // 2 yields .../help/5/answers?page=2&per_page=15&order=desc.
        return String.format(Locale.KOREA, "%s/help/%d/answers?page=%s&per_page=15&order=desc", baseUrl, helpId, page);
    }

    static String postPickAnswer(int helpId, int answerId) {
        // Returns exactly the same string as deleteAnswer for the same ids.
        return String.format(Locale.KOREA, "%s/help/%d/answer/%d", baseUrl, helpId, answerId);
    }

    static String deleteAnswer(int helpId, int answerId) {
        return String.format(Locale.KOREA, "%s/help/%d/answer/%d", baseUrl, helpId, answerId);
    }

    static String postUpvoteAnswer(int helpId, int answerId) {
        return String.format(Locale.KOREA, "%s/help/%d/answer/%d/up-vote", baseUrl, helpId, answerId);
    }

    static String getAnswerFromId(int helpId) {
        return String.format(Locale.KOREA, "%s/help/answer/%d", baseUrl, helpId);
    }

    static String getComments(String postUUID, String perPage) {
        // Comments are addressed by post UUID and always start at page 1, while the single-comment
        // builders below take the numeric post id.
        return String.format("%s/post/%s/comment?page=1&per_page=%s&order=asc", baseUrl, postUUID, perPage);
    }

    static String getCommentFromId(int postId, int commentId) {
        return String.format(Locale.KOREA, "%s/post/%d/comment/%d", baseUrl, postId, commentId);
    }

    static String putCommentPost(int postId) {
        return String.format(Locale.KOREA, "%s/post/%d/comment", baseUrl, postId);
    }

    static String postCommentReply(int postId, int commentId) {
        return String.format(Locale.KOREA, "%s/post/%d/comment/%d/reply", baseUrl, postId, commentId);
    }

    static String postCommentUpvote(int postId, int commentId) {
        return String.format(Locale.KOREA, "%s/post/%d/comment/%d/up-vote", baseUrl, postId, commentId);
    }

    static String deleteComment(int postId, int commentId) {
        return String.format(Locale.KOREA, "%s/post/%d/comment/%d", baseUrl, postId, commentId);
    }

    static String patchEditPost(int postId) {
        // Same URL as getPostFromId for the same id.
        return String.format(Locale.KOREA, "%s/post/%d", baseUrl, postId);
    }

    static String getOriginalImage(String fileId, String token) {
        // The token goes into the query unencoded, alongside the file id in the path.
        return String.format("%s/media/original/digital-goods/%s?token=%s",
                baseUrl, fileId, token);
    }

    static String putPromotion(String postId) {
        return String.format("%s/post/%s/promotion", baseUrl, postId);
    }

    static String postReport(int postId, String reason) {
        // The reason becomes the last path segment after the numeric post id.
        return String.format(Locale.KOREA, "%s/report/inappropriate/%d/%s", baseUrl, postId, reason);
    }

    static String postUserUpvote(String userName) {
        return String.format("%s/user/%s/up-vote", baseUrl, userName);
    }

    static String getDiscovers(String page) {
        return String.format("%s/discover?page=%s&per_page=15", baseUrl, page);
    }

    static String getDiscoverTop(String keyword) {
        // Search keywords go through Uri.encode, so spaces and reserved characters survive in the
        // query, new york becoming new%20york; the keyword search builders are the only ones here
        // that encode.
        return String.format("%s/discover/top?search=%s", baseUrl, Uri.encode(keyword));
    }

    static String getDiscoverAccount(String page, String keyword) {
        return String.format("%s/user?page=%s&per_page=15&search=%s", baseUrl, page, Uri.encode(keyword));
    }

    static String getDiscoverPlace(String keyword) {
        return String.format("%s/place?search=%s", baseUrl, Uri.encode(keyword));
    }

    static String getClickTagPosts(int tagId, String page) {
        return String.format(Locale.KOREA, "%s/tag/%d/posts?page=%s&per_page=15", baseUrl, tagId, page);
    }

    static String getSearchTagPosts(String tagName, String page) {
        // The tag name is put into the path as given, without the encoding the keyword searches
        // use.
        return String.format("%s/tag/by_name/%s/posts?page=%s&per_page=15", baseUrl, tagName, page);
    }

    static String getPlacePosts(int tagId, String page) {
        return String.format(Locale.KOREA, "%s/place/%d/posts?page=%s&per_page=15", baseUrl, tagId, page);
    }

    static String tag_follow(String tagId) {
        return String.format("%s/tag/%s/follow", baseUrl, tagId);
    }

    static String tag_unfollow(String tagId) {
        return String.format("%s/tag/%s/unfollow", baseUrl, tagId);
    }

    static String getFundingTeamList(int page) {
        return String.format(Locale.KOREA, "%s/team?page=%d&per_page=15", baseUrl, page);
    }

    static String getPostCategory(String postTypeName) {
        return String.format("%s/category?type=%s", baseUrl, postTypeName);
    }

    static String getLocationSearchInfo(String keyword) {
        return String.format("%s/location?search=%s", baseUrl, Uri.encode(keyword));
    }

    static String getTagSearchInfo(String keyword) {
        return String.format("%s/tag?search=%s", baseUrl, Uri.encode(keyword));
    }

    static String getProfileFromUsername(String userName) {
        return String.format("%s/user/%s", baseUrl, userName);
    }

    public static String getSharePost(String pUUID) {
        // Uses a fixed share host instead of baseUrl, so the link is the same for every server
        // type; Utils.guardNull is applied to the UUID before formatting.
        return String.format("https://social.service.example/share.html?postid=%s", Utils.guardNull(pUUID));
    }

    public static void initVariables(Context context) {
        // Loads the saved type and custom URLs first, which may already set serverType and, for
        // CUSTOM, the live URLs.
        readServerInfo(context);

        // Falls back to REAL if the loaded state is unusable; isValidServerUrl checks the live
        // URLs, which still hold the REAL defaults unless readServerInfo applied custom ones.
        if (!isValidServerType(serverType)  ||  !isValidServerUrl()) {
            serverType = ServerTypeReal;
        }
        // Builds the absolute URLs from the chosen type; this prepends the base to the path
        // fields, so it relies on them still holding relative paths.
        setServerTypeNAllUrls(serverType);
    }

    public static boolean isValidServerType(String serverTypestr) {
        // Accepts only exact, case-sensitive matches of the three constants, so dev or an empty
        // string is rejected.
        if (serverType.isEmpty()  ||  (!(serverTypestr.equals(ServerTypeReal) || serverTypestr.equals(ServerTypeDev) || serverTypestr.equals(ServerTypeCustom))  )) {
            return false;
        }
        return true;
    }

    public static boolean setServerType(String serverTypestr) {
        // Only records the type; the URLs and path fields are not touched until
        // setServerTypeNAllUrls runs.
        if (!isValidServerType(serverTypestr))
            return false;
        serverType = serverTypestr;

        return true;
    }

    public static boolean isValidServerUrl() {
        // False if any one of the three live URLs is empty.
        return !(Utils.isEmpty(baseUrl)  || Utils.isEmpty(metricsUrl) || Utils.isEmpty(chatSeverUrl));
    }

    public static boolean setServerUrl(String bUrl, String mUrl, String cUrl) {
        // All-or-nothing: if any argument is empty, none of the three live URLs change and false
        // is returned.
        if (Utils.isEmpty(bUrl) || Utils.isEmpty(mUrl) || Utils.isEmpty(cUrl)) {
            return false;
        }

        baseUrl = bUrl;
        metricsUrl = mUrl;
        chatSeverUrl = cUrl;

        return true;
    }

    public static boolean isValidCustomUrl() {
        // Custom mode needs all three custom URLs; one missing makes setServerTypeNAllUrls fall
        // back to REAL.
        return !(Utils.isEmpty(customBaseUrl)  || Utils.isEmpty(customMetricsUrl) || Utils.isEmpty(customChatSeverUrl));
    }

    public static void setCustomUrl(String bUrl, String mUrl, String cUrl) {
        // Each URL is updated on its own and an empty argument keeps the previous value, so a
        // partial call merges with earlier custom URLs instead of clearing them.
        if (!Utils.isEmpty(bUrl)) {
            customBaseUrl = bUrl;
        }
        if (!Utils.isEmpty(mUrl)) {
            customMetricsUrl = mUrl;
        }
        if (!Utils.isEmpty(cUrl)) {
            customChatSeverUrl = cUrl;
        }
    }

    public static void setServerTypeNAllUrls(String serverTypestr) {
        // Unknown type names are mapped to REAL rather than rejected, so the method always
        // proceeds with one of the three types.
        if (!isValidServerType(serverTypestr))
            serverTypestr = ServerTypeReal;

        // CUSTOM without a full set of custom URLs also drops to REAL, which ensures the
        // setServerUrl call below gets non-empty values and succeeds.
        if (serverTypestr.equals(ServerTypeCustom)  && !isValidCustomUrl()) {
            serverTypestr = ServerTypeReal;
        }

        serverType = serverTypestr;

        // Exactly one branch runs, since serverType is now one of the three constants.
        if (serverType.equals(ServerTypeReal)) {
            setServerUrl(RealBaseUrl, RealMetricsUrl, RealChatSeverUrl);
        } else if (serverType.equals(ServerTypeDev)) {
            setServerUrl(DevBaseUrl, DevMetricsUrl, DevChatSeverUrl);
        } else if (serverType.equals(ServerTypeCustom)) {
            setServerUrl(customBaseUrl, customMetricsUrl, customChatSeverUrl);
        }

        // Each path field is rebuilt from its own current value; the step expects the fields to
        // still hold relative paths, as they do when the class is loaded.
        refreshToken = baseUrl + refreshToken;
        refreshTokens = baseUrl + refreshTokens;
        refreshSignUpToken = baseUrl + refreshSignUpToken;
        deviceToken = baseUrl + deviceToken;
        postSignIn = baseUrl + postSignIn;

        putSocialLoginKey = baseUrl + putSocialLoginKey;
        postSocialSignIn = baseUrl + postSocialSignIn;
        postSignUp = baseUrl + postSignUp;
        postCheckNewEmail = baseUrl + postCheckNewEmail;
        getAllCountry = baseUrl + getAllCountry;
        postVerifyPhone = baseUrl + postVerifyPhone;
        postVerifyPhoneAddInfo = baseUrl + postVerifyPhoneAddInfo;
        postNewAccount = baseUrl + postNewAccount;
        postVerifyEmail = baseUrl + postVerifyEmail;
        postResetPassword = baseUrl + postResetPassword;
        allPost = baseUrl + allPost;
        newsPost = baseUrl + newsPost;
        blockchainPost = baseUrl + blockchainPost;
        webtoonPost = baseUrl + webtoonPost;
        newbiePost = baseUrl + newbiePost;
        fundingPost = baseUrl + fundingPost;
        promotionPost = baseUrl + promotionPost;
        goodsPost = baseUrl + goodsPost;
        hotPost = baseUrl + hotPost;
        getLeaderBoard = baseUrl + getLeaderBoard;
        getBannerMessage = baseUrl + getBannerMessage;
        getUserUpVoteLimit = baseUrl + getUserUpVoteLimit;
        deletePost = baseUrl + deletePost;
        getPromotionActionButtonList = baseUrl + getPromotionActionButtonList;
        getReasonList = baseUrl + getReasonList;
        postFundingDonate = baseUrl + postFundingDonate;
        postUUID = baseUrl + postUUID;
        mediaUUID = baseUrl + mediaUUID;
        uploadMediaFile = baseUrl + uploadMediaFile;
        putPostMedia = baseUrl + putPostMedia;
        postCharityTeam = baseUrl + postCharityTeam;
        getUserProfile = baseUrl + getUserProfile;
        postUpdateProfile = baseUrl + postUpdateProfile;
        updateWallCover = baseUrl + updateWallCover;
        updateUserAvatar = baseUrl + updateUserAvatar;
        userPosts = baseUrl + userPosts;
        userFavoritePosts = baseUrl + userFavoritePosts;
        userUpvotePosts = baseUrl + userUpvotePosts;
        integrationAccount = baseUrl + integrationAccount;
        postCreateChatbotRoom = baseUrl + postCreateChatbotRoom;
        postCreateChatRoom = baseUrl + postCreateChatRoom;
        postDigitalGoodsRoom = baseUrl + postDigitalGoodsRoom;
        postGoodsRoom = baseUrl + postGoodsRoom;
        postMessage = baseUrl + postMessage;
        postMessageToChatbot = baseUrl + postMessageToChatbot;
        postCreateImage = baseUrl + postCreateImage;
        postInstantMessage = baseUrl + postInstantMessage;
        postGoodsOrder = baseUrl + postGoodsOrder;
        postConfirmGoods = baseUrl + postConfirmGoods;
        postReturnGoods = baseUrl + postReturnGoods;
        postApproveReturnGoods = baseUrl + postApproveReturnGoods;
        postCloseFunding = baseUrl + postCloseFunding;
        postImpression = metricsUrl + postImpression;

        postSignOut = baseUrl + postSignOut;
        accountSettings = baseUrl + accountSettings;
        updateUsername = baseUrl + updateUsername;
        postEmailVerifyForPhoneChange = baseUrl + postEmailVerifyForPhoneChange;
        postPhoneChange = baseUrl + postPhoneChange;
        myGoods = baseUrl + myGoods;
        myPurchased = baseUrl + myPurchased;
        updateCurrency = baseUrl + updateCurrency;

        pinCode = baseUrl + pinCode;
        postRestorePinCode = baseUrl + postRestorePinCode;
        getBalances = baseUrl + getBalances;
        putInvoice = baseUrl + putInvoice;
        getGasPrice = baseUrl + getGasPrice;
        getTransactionFee = baseUrl + getTransactionFee;
        postRawTransaction = baseUrl + postRawTransaction;
        postWithdrawToAddress = baseUrl + postWithdrawToAddress;
        postWithdrawToFriend = baseUrl + postWithdrawToFriend;
        postAcceptInvoice = baseUrl + postAcceptInvoice;
        postRejectInvoice = baseUrl + postRejectInvoice;
        postExchange = baseUrl + postExchange;
        getMarketList = baseUrl + getMarketList;
        notiEventList = baseUrl + notiEventList;
        starbucksEventInfo = baseUrl + starbucksEventInfo;
        buyStarbucks = baseUrl + buyStarbucks;
        myInviteCode = baseUrl + myInviteCode;
        registerInviteCode = baseUrl + registerInviteCode;
        registerCouponCode = baseUrl + registerCouponCode;

        // Logs the type and URLs after fallbacks, which can differ from the type that was
        // requested.
        MLog.h("["+TAG+"]setServerTypeNAllUrls: serverType="+serverType);
        MLog.h("["+TAG+"]setServerTypeNAllUrls: baseUrl="+baseUrl + ", metricsUrl="+metricsUrl + ", chatSeverUrl="+chatSeverUrl);
    }

    public static void readServerInfo(Context context) {
        MLog.h(TAG+", readServerInfo start...");

        // Without a context nothing is read and the live state keeps its current values.
        if (context == null) {
            MLog.e(TAG+", readServerInfo : context is null");
            return;
        }

        // Values start empty, so an exception before the type is read leaves an invalid type and
        // the check below returns early.
        String type = "";
        String bUrl = "";
        String mUrl = "";
        String cUrl = "";
        try {
            // Utils.guardNull is applied to each stored value before it is used.
            type = Utils.guardNull(Utility.getReadPref(context).getStringValue(SERVER_TYPE_KEY));
            bUrl = Utils.guardNull(Utility.getReadPref(context).getStringValue(CUSTOM_BASEURL_KEY));
            mUrl = Utils.guardNull(Utility.getReadPref(context).getStringValue(CUSTOM_METRICSURL_KEY));
            cUrl = Utils.guardNull(Utility.getReadPref(context).getStringValue(CUSTOM_CHATSERVERURL_KEY));
        } catch (Exception e) {
            MLog.h(TAG+", readServerInfo : "+e.getMessage());
        }

        MLog.h(TAG+", readServerInfo 1 : type="+type+", [custom]baseeUrl="+bUrl + ", [custom]metricsUrl="+mUrl + ", [custom]chatServerUrl="+cUrl);

        // An unknown or empty stored type leaves all state untouched; initVariables then carries
        // on with whatever serverType already holds.
        if (!isValidServerType(type)) {
            MLog.e(TAG+", readServerInfo : inValid ServerType type="+type);
            return;
        }

        if (type.equals(ServerTypeCustom)) {
            // A stored CUSTOM type is dropped entirely when any custom URL is missing, so neither
            // the type nor the URLs are half-applied.
            if (Utils.isEmpty(bUrl) || Utils.isEmpty(mUrl) || Utils.isEmpty(cUrl)) {
                MLog.e(TAG+", readServerInfo : ServerTypeCustom invalid urls. , [custom]baseeUrl="+bUrl + ", [custom]metricsUrl="+mUrl + ", [custom]chatServerUrl="+cUrl);
                return;
            }
        }

        // The type is recorded and the custom URLs are kept even for REAL or DEV, so saved custom
        // URLs stay in the custom fields for a later switch to CUSTOM.
        setServerType(type);
        setCustomUrl(bUrl, mUrl, cUrl);
        if (type.equals(ServerTypeCustom)) { //커스텀서버만 바로 적용
            // REAL and DEV URLs are left to setServerTypeNAllUrls; writing the live URLs here for
            // CUSTOM is what lets isValidServerUrl in initVariables check them.
            setServerUrl(bUrl, mUrl, cUrl);
        }

        MLog.h(TAG+", readServerInfo 2 : type="+type+", [custom]baseeUrl="+bUrl + ", [custom]metricsUrl="+mUrl + ", [custom]chatServerUrl="+cUrl);
    }

    public static void saveServerInfo(Context context, String type, String bUrl, String mUrl, String cUrl) {
        MLog.h(TAG+", saveServerInfo start...");
        MLog.h(TAG+", saveServerInfo type="+type+", bUrl="+bUrl + ", mUrl="+mUrl + ", cUrl="+cUrl);

        // Only preferences are written; the live serverType and URLs stay as they are until
        // readServerInfo and setServerTypeNAllUrls run again, as in initVariables.
        if (context == null) {
            MLog.e(TAG+", saveServerInfo : context is null");
            return;
        }

        // An invalid type is stored as REAL rather than rejected.
        if (!isValidServerType(type)) {
            type = ServerTypeReal;
        }

        // CUSTOM with any empty URL is stored as REAL, but the given URLs are still saved below,
        // so readServerInfo later places the non-empty ones in the custom fields.
        if (type.equals(ServerTypeCustom)) {
            if (Utils.isEmpty(bUrl) || Utils.isEmpty(mUrl) || Utils.isEmpty(cUrl)) {
                type = ServerTypeReal;
            }
        }

        // A failure partway through is logged and swallowed, so some keys may hold new values and
        // others old ones.
        try {
            Utility.getSavedPref(context).saveString(SERVER_TYPE_KEY, Utils.guardNull(type));
            Utility.getSavedPref(context).saveString(CUSTOM_BASEURL_KEY, Utils.guardNull(bUrl));
            Utility.getSavedPref(context).saveString(CUSTOM_METRICSURL_KEY, Utils.guardNull(mUrl));
            Utility.getSavedPref(context).saveString(CUSTOM_CHATSERVERURL_KEY, Utils.guardNull(cUrl));
            MLog.h(TAG+", saveServerInfo saveString : type="+type+", bUrl="+bUrl + ", mUrl="+mUrl + ", cUrl="+cUrl);
        } catch (Exception e) {
            MLog.h(TAG+", saveServerInfo : "+e.getMessage());
        }
        MLog.h(TAG+", saveServerInfo : type="+type+", [custom]baseeUrl="+bUrl + ", [custom]metricsUrl="+mUrl + ", [custom]chatServerUrl="+cUrl);
    }
}

/*
 * Holds the app's shared string keys, numeric codes, limits and fixed URLs as static members,
 * together with mutable static fields that carry state between screens, such as the post being
 * composed, device metrics and one-shot UI flags. Nothing is instantiated, and callers read and
 * write the fields directly. initConstants resets the media-post progress and the new room name,
 * then calls resetPostVariables, which clears the composing-post fields and the tag-chat list.
 * Most other mutable fields keep their values until some caller assigns them. Three small helpers
 * build pool-page URLs by appending an address.
 */
package com.star.pibbledev.services.global;

import android.content.Context;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.model.ChatInstantItemModel;
import com.star.pibbledev.services.network.PackageVersion;

import java.util.ArrayList;

/**
 * Fields come in two kinds. static final primitives and strings are compile-time constants, which
 * Java copies into every class that reads them, so a changed value reaches those callers only when
 * they are recompiled. Fields without final, mostly prefixed g_ or is, are single process-wide
 * slots. A write from any screen is seen by every later reader, and the value lasts until the
 * process ends or a reset method below assigns it.
 */
public class Constants {
    /**
     * Private, so no code outside this class can use it as a tag.
     */
    private static final String ThisTAG = "pbbConstants";
    // Global Commands
    public static final String	KEY            = "key";
    /**
     * Keys in this block are lower-case strings and are matched case-sensitively with equals.
     * Several keys elsewhere in the class hold the same text under another name, so two constants
     * can be equal even when their names differ.
     */
    public static final String	PASSWORD       = "password";
    public static final String	LANGUAGE       = "language";
    public static final String	NAME           = "name";
    public static final String	TIMESTAMP      = "timestamp";
    /**
     * DATATYPE is a key, and the DATATYPE_ constants below are its values. Those values are upper
     * case with a DT_ prefix, unlike the keys around them. g_datatype is reset to an empty string,
     * so after a reset a comparison against any DATATYPE_ value is false.
     */
    public static final String	DATATYPE       = "datatype";
    public static final String	SOMEONE_ELSE      = "someone_else";
    public static final String	DATATYPE_TEXTWITHURL      = "DT_TEXTWITHURL";
    public static final String	DATATYPE_TEXT      = "DT_TEXT";
    public static final String	DATATYPE_PHOTO      = "DT_PHOTO";
    public static final String	DATATYPE_VIDEO      = "DT_VIDEO";
    public static final String	DATATYPE_AUDIO      = "DT_AUDIO";
    public static final String	DATATYPE_MEDIA      = "DT_MEDIA";
    public static final String	EMAIL          = "email";
    public static final String	ACCEPT         = "accept";
    public static final String	USERS          = "users";
    public static final String	LATE_VERSION   = "late_version";
    public static final String	COMMAND        = "command";
    public static final String	USERNAME       = "username";
    public static final String	LIMIT       = "limit";
    public static final String	OPTIONS       = "options";
    public static final String	AVATAR         = "avatar";
    public static final String	UUID           = "uuid";
    public static final String	AGE            = "age";
    public static final String	VALUE          = "value";
    public static final String	CATEGORY_ID    = "category_id";
    
    public static final String	NORMAL_ROOM    = "normal_room";
    public static final String	ITEM_ID        = "item_id";
    /**
     * GOODS_ROOM holds "goods", the same text as GOODS and WALLET_GOODS. DIGITAL_GOODS_ROOM holds
     * the same text as DIGITAL_GOODS and WALLET_DIGITAL_GOODS. String equality cannot tell these
     * apart, so a value read back cannot show which of the equal constants produced it.
     */
    public static final String	GOODS_ROOM        = "goods";
    public static final String	DIGITAL_GOODS_ROOM        = "digital_goods";
    public static final String	MESSAGE        = "message";
    public static final String	IS_ROTATE      = "is_rotate";
    public static final String	IS_SCROLL      = "is_scroll";
    public static final String  TYPE_ACTION    = "type_action";
    public static final String	ITEM_POST_ID   = "item_post_id";
    public static final String	PROFILE_BACKGROUND   = "profile_background";
    public static final String	NEW_PASSWORD     = "new_password";
    public static final String	HASH = "hash";
    public static final String	INDEX = "index";
    public static final String	ROOM = "room";
    public static final String	ROOM_ID = "room_id";
    public static final String	GOODS_ORDER     = "goods_order";
    public static final String	MESSAGES           = "messages";
    public static final String	FAILED           = "failed";
    public static final String	RECEIVED_AMOUNT           = "received_amount";
    /**
     * The three invoice states are distinct from one another. INVOICE_REQUESTED holds "requested",
     * the same text as REQUESTED, so either constant matches that value.
     */
    public static final String	INVOICE_REQUESTED          = "requested";
    public static final String	INVOICE_REJECTED           = "rejected";
    public static final String	INVOICE_ACCEPTED          = "accepted";
    public static final String	IS_LEFT           = "is_left";
    public static final String	IS_BANNED           = "is_banned";
    /**
     * IS_MUTE and IS_MUTED differ by one letter and are separate keys. A lookup with the wrong one
     * finds nothing, and MUTED is a third, unprefixed key.
     */
    public static final String	IS_MUTE           = "is_mute";
    public static final String	IS_MUTED = "is_muted";
    public static final String	IS_DOWNLOADABLE           = "is_downloadable";
    public static final String	IS_EXPIRED           = "is_expired";
    public static final String	CAMPAIGN           = "campaign";
    public static final String	MEMBERS = "members";
    public static final String	NONCE = "nonce";
    public static final String	WALLET_GOODS_ESCROW           = "escrow";
    public static final String	IMAGE           = "image";
    public static final String	MYSELF           = "myself";
    public static final String	TAGS         = "tags";
    public static final String	RELATED           = "related";
    public static final String	PERIOD           = "period";
    public static final String	ORDER_ID         = "order_id";
    public static final String	SYSTEM           = "system";
    public static final String	INVOICE_ID = "invoice_id";
    public static final String	IS_NEW         = "is_new";
    public static final String	IS_EXCLUSIVE           = "is_exclusive";
    public static final String	PROMOTION_ID           = "promotion_id";
    /**
     * PROMOTION_DEBIT is the bare "debit", while PROMOTION_POST_DEBIT holds a longer, prefixed
     * value, so the two never match each other.
     */
    public static final String	PROMOTION_DEBIT           = "debit";
    public static final String	URL           = "url";
    public static final String	SCROLL_POSITION           = "scroll_position";
    public static final String	VISIBLE           = "visible";
    public static final String	KEY_BOARD_STATUS       = "keyboard_status";
    public static final String	GROUP_ID       = "group_id";
    public static final String	IS_PAUSED       = "is_paused";
    public static final String	CHARITY = "charity";
    public static final String	INIT = "init";
    /**
     * DEVICE_ID ("device_id") and the header key DEVICE_UUID ("device_uuid") are different strings
     * and are not interchangeable.
     */
    public static final String	DEVICE_ID = "device_id";
    public static final String	DETAIL         = "detail";
    public static final String	KRW_VALUE      = "krw_value";
    public static final String	BUDGET      = "budget";
    public static final String	GOAL          = "goal";
    public static final String	REGULAR       = "regular";
    public static final String	IS_SUPPORT_IMAGE           = "is_support_image";
    public static final String	EVENT_POPUP_HIDE_DATE           = "event_popup_hide_date";
    public static final String	EVENT_TITLE           = "event_title";
    public static final String	IS_CLOSE           = "is_close";
    public static final String	DIGITAL_GOODS           = "digital_goods";
    public static final String	ERROR_CODE           = "error_code";
    public static final String	FROM_ADDRESS           = "from_address";
    public static final String	TO_ADDRESS           = "to_address";
    /**
     * PHONECODE ("phonecode") and PHONE_CODE ("phone_code") are different keys. One differs from
     * the other only by the underscore.
     */
    public static final String	PHONECODE           = "phonecode";
    /**
     * This is an int, unlike the string key ERROR_CODE just above, so it is compared with ==
     * against numeric codes rather than with equals.
     */
    public static final int	ERROR_CODE_PHONENUMBER_NOT_REGISTERED           = 403;
    /**
     * The four FUNC_AIBOT_ codes run 501 to 504 with no gaps or repeats. The next free code in
     * this series is 505.
     */
    public static final int		FUNC_AIBOT_CREATE_IMAGE	= 501;
    public static final int		FUNC_AIBOT_ADD_POST	= 502;
    public static final int		FUNC_AIBOT_SELECT_TAG	= 503;
    public static final int		FUNC_AIBOT_APPEND_TO_COMMENT	= 504;
    /**
     * The value is camel case, unlike the lower-case keys around it, so it must be matched with
     * that exact capitalisation.
     */
    public static final String	GOTO_DIRECT_LATESTROOM	= "GotoDirectLatestRoom";
    

    // Global Header Prameters
    public static final String	SITE           = "site";
    public static final String	DEVICE_UUID    = "device_uuid";
    /**
     * These are a package name and a fully qualified class name in another app. They form the pair
     * that android.content.ComponentName or Intent.setClassName expects when addressing a
     * component outside this app.
     */
    public static final String	CWS_PKG_NAME    = "com.samsung.android.coldwalletservice";
    public static final String	CWS_CLASS_NAME    = "com.samsung.android.coldwalletservice.core.CWWalletService";
    /**
     * These are lower-case provider labels compared case-sensitively, so "Google" would not equal
     * GOOGLE.
     */
    public static final String  APPLE = "apple";
    public static final String  GOOGLE = "google";
    public static final String  FACEBOOK = "facebook";
    public static final String  KAKAOTALK = "kakaotalk";

    // Global History Varibales
    public static boolean	g_isPostedMedia = false;
    /**
     * g_progressValue starts at 0, and initConstants sets it back to 0. ProgressCompleteValue,
     * further down, is the other int progress figure in this class.
     */
    public static int	g_progressValue = 0;
    /**
     * The field starts at 0, which is none of the DashboardTab_ values (1 to 5, or 100 for
     * unknown). No method in this class assigns it.
     */
    public static int	g_indexDashboardTab = 0;
    /**
     * Both amounts start at -1, the same number as NOT_FOUND_VALUE, rather than 0. Neither reset
     * method touches them, so whatever value is stored here survives a reset.
     */
    public static int	g_askingHelpRewardAmount = -1;
    public static int	g_upvoteUserReUpvoteAmount = -1;
    /**
     * The field starts as null and neither initConstants nor resetPostVariables clears it. A
     * stored error message therefore stays readable until code overwrites it.
     */
    public static String	g_postError;
    /**
     * resetPostVariables sets g_director and g_directorSub to "" rather than to DefaultDirect or
     * DefaultDirectSub. Code that wants the "media" default after a reset has to substitute it
     * itself.
     */
    public static String	g_director = "";
    public static String	g_newRoomName = "";
    public static String	g_directorSub = "";
    public static String	g_datatype = "";
    /**
     * Both fields are set back to "" by resetPostVariables, never to null. A caller can therefore
     * test them with isEmpty() without a null check after a reset.
     */
    public static String	g_postWithDataMessage = "";
    public static String	g_postWithDataUrl = "";
    /**
     * The field is not final. resetPostVariables creates a new list only if it is null and
     * otherwise clears it in place, so any other holder of the same list reference sees it empty
     * after a reset.
     */
    public static ArrayList<String>	g_aryPostWithDataUUID = new ArrayList<>();
    /**
     * deadline and slippage are mutable strings that neither reset method restores. For example,
     * Double.parseDouble(slippage) gives 0.5 from the initial value. SLIPPAGE is the separate key
     * "slippage".
     */
    public static String	deadline = "20";
    public static String	slippage = "0.5";
    /**
     * Three string resource ids sit at indexes 0, 1 and 2, so an index outside that range throws
     * ArrayIndexOutOfBoundsException. The field and its elements can both be reassigned at run
     * time.
     */
    public static int[]	mediaPickerTitle = {R.string.library, R.string.photo, R.string.video};
    
    // Global Camera View URL
    public static final String	banner_detail_url = "https://social.photoapp.example/top.html";
    /**
     * These are fixed absolute URLs used as they stand. Unlike klaySwap_url and the other two
     * helpers at the bottom, they take no parameter.
     */
    public static final String	album_url = "https://social.photoapp.example/photo-album.html";
    public static final String	gift_home_url = "https://social.photoapp.example/gift-home.html";
    public static final String	gift_invite_url = "https://social.photoapp.example/gift-invite.html";
	public static final String	gift_search_url = "https://social.photoapp.example/gift-search.html";
    public static final String	playroom_url = "https://social.photoapp.example/playroom.html";
    public static final String	terms_url = "https://www.photoapp.example/guide/terms_condition.html";
    public static final String	policy_url = "https://www.photoapp.example/guide/privacy_policy.html";
    public static final String	guide_url = "https://www.photoapp.example/guide/community_guide.html";
    /**
     * URLs come in language pairs: help_ko with help_other, and leaderboard_help_ko with
     * leaderboard_help_en. Nothing in this class picks between them.
     */
    public static final String	help_ko = "https://blog.photoapp.example/ko";
    public static final String	help_other = "https://blog.photoapp.example/en";
    public static final String	leaderboard_help_ko = "https://www.photoapp.example/daily_million_challenge.html";
    public static final String	leaderboard_help_en = "https://www.photoapp.example/daily_million_challenge_en.html";
    public static final String	market_url = "https://coinmarketcap.com/currencies/pibble/";
    /**
     * Both prefixes end with "id=", so a package name is appended directly. The first uses the
     * market: scheme, which only an installed store app handles. The second is the http form of
     * the same page, which a browser can open.
     */
    public static final String	playStore_url_1 = "market://details?id=";
    public static final String	playStore_url_2 = "http://play.google.com/store/apps/details?id=";
    /**
     * Unlike the final ad flags below, this is a mutable boolean that starts false and can change
     * at run time. Code that reads it sees the latest assignment from anywhere in the process.
     */
    public static boolean HIDE_ADS_FOR_PURCHASE = false;
    
    // The following are Error Msg Prefixes
    public static final String	ERROR            = "error";
    /**
     * ERROR and UNKNOWN_ERROR, along with most constants in this group, are lower-case keys.
     * ERROR_INTERNAL_SERVER_ERROR, ERROR_REQUEST_TIME_OUT and ERROR_SERVER_ERROR instead hold
     * message text with capitals, spaces and punctuation. A match needs the exact text, so "Server
     * Error" without the period does not equal ERROR_SERVER_ERROR.
     */
    public static final String	UNKNOWN_ERROR              = "unknown_error";
    public static final String ERROR_BIT_DNA_ADD_HASHES = "error_bitdna_add_hashes";
    public static final String ERROR_BIT_DNA_SERVICE = "error_bitdna_service";
    public static final String ERROR_NO_ORIGINAL_CONTENT = "error_no_original_content";
    public static final String ERROR_INTERNAL_SERVER_ERROR = "Internal Serve Error";
    public static final String ERROR_REQUEST_TIME_OUT = "The request timed out";
    public static final String ERROR_SERVER_ERROR = "Server Error.";
    public static final String ERROR_PIB_BALANCE = "error_pib_balance";
    public static final String ERROR_PAYMENT_PROCESS = "error_payment_process";

    // GLOBLA BOOLEAN VALUE
    public static final boolean CLEAR_CACHE_ON_STARTUP  = false;
    /**
     * These flags are static final booleans, so if statements guarded by them are constant-folded,
     * and the compiler may leave the false branch's code out entirely. Turning a flag on therefore
     * needs a rebuild of every class that tests it.
     */
    public static final boolean SHOW_BANNER_AD = false;
    public static final int SHOW_AD_AFTER_X = 5; // The X moves per Advertisement
    public static final boolean SHOW_FULL_SCREEN_AD = false;
    public static final boolean ACTIVATE_PROGRESS_BAR  = true;
    public static final boolean	OPEN_SPECIAL_URLS_IN_NEW_TAB            = false;
    public static final boolean	FALLBACK_USE_LOCAL_HTML_FOLDER_IF_OFFLINE            = false;
    /**
     * HIDE_PROGRESS (15) fills the gap between START_APP (14) and SHOW_CONFIRM (16) in the 11 to
     * 22 range of dialog codes.
     */
    public static final int HIDE_PROGRESS = 15;
    /**
     * 10000 ms is 10 seconds, given in milliseconds, the unit that Volley's DefaultRetryPolicy
     * constructor takes for its initial timeout.
     */
    public static final int	VOLLEY_TIMEOUT_MS            = 10000;
    /**
     * DefaultDirect and DefaultDirectSub both hold "media", the same text as the MEDIA key.
     * Neither reset method copies them into g_director or g_directorSub.
     */
    public static final String	DefaultDirect            = "media"; // System Default Direction Info
    public static final String	DefaultDirectSub            = "media"; // System Default SUB Direction Info
    /**
     * The leading slash means the name is appended to a base directory path with no separator of
     * its own, so base + FolderName yields the base path followed by this folder.
     */
    public static final String	FolderName            = "/PIBBLE";
    public static final String	DEX_NAME            = "dex_name";
    
    
    /**
     * Both strings are null until some code assigns them, and nothing in this class resets them.
     */
    public static String g_QRCodeScanResult;
    public static String g_deviceToken;
    /**
     * These metrics are 0 until assigned. Integer division by g_deviceWidth or g_deviceHeight at 0
     * throws ArithmeticException, while float division by a density of 0 gives Infinity or NaN
     * without any exception.
     */
    public static int g_deviceWidth;
    public static int g_deviceHeight;
    public static float density;
    /**
     * These are standard MIME type strings. JPEG, below, is a separate upper-case format name and
     * is not a MIME type.
     */
    public static final String IMAGE_MIMETYPE= "image/jpeg";
    public static final String VIDEO_MIMETYPE= "video/mp4";
    public static final String IMAGE_PATH		                = "image_path";
    public static final String THUMB_PATH		                = "thumb_path";
    public static final String DATA                             = "data";
    public static final String MEDIA_WIDTH		                = "media_width";
    public static final String MEDIA_HEIGHT		                = "media_height";
    public static final String POST_ID		  	                = "post_id";
    /**
     * The value is upper case, so it never equals IMAGE_MIMETYPE or any lower-case key.
     */
    public static final String JPEG	  		                    = "JPEG";
    


    /**
     * The field defaults to 0 and is not reset by either reset method.
     */
    public static int g_currentListItem;
    public static final	int VIDEO_SIZE_ADJUSTUNIT	= 100000;

    /**
     * g_isScrollState defaults to false and g_isChangedType to null. Neither reset method clears
     * any of the flags in this group, so each one stays set until code assigns it again.
     */
    public static boolean       g_isScrollState;
    public static String        g_isChangedType;
    public static int           g_photoDirectory;
    public static boolean       g_isChanged = false;
    public static boolean       g_userInfoChanged = false;
    public static boolean       isFailed_at_Pin = false;
    public static boolean       isTransactionSettingBtn_Clicked = false;
    public static boolean       isBottomBar_Clicked_add = false;
    public static boolean       isBottomBar_Clicked_setting = false;
    public static boolean       isDeletedOwnComment = false;
    public static boolean       isCommentFromHelp = false;   // replies under a help request: no edit
    /**
     * This is the only flag in the group that starts true.
     */
    public static boolean       isClickedBottomMenu = true;
    public static boolean       isTagEdited = false;
    public static boolean       isWalletAnimation = false;
    public static boolean       isAskingHelpPaid = false;
    public static boolean       isFundingDonatePaid = false;
    public static boolean       isReported = false;
    public static boolean       isGoodsOrderCreated = false;
    public static boolean       isOnCreateDone = false;

    /**
     * 0.00846 is 2.54 / 300 (0.0084666…) cut to five decimals. A pixel count multiplied by it
     * scales linearly, so 300 px gives 2.538.
     */
    public static final double unitPxToInch = 0.00846;      // unitPxToInch: referred  2.54cm/300px
    public static final int MAX_CAPTION_CHAR_CNT = 20;      // displaying content of caption
    /**
     * 120 is the product 3 × 40 named in the trailing comment. MAX_TEXT_CAPTION_LINE_CNT is a
     * separate constant and is not derived from it, so changing one leaves the other as it is.
     */
    public static final int MAX_TEXT_CAPTION_CHAR_CNT = 120;    // total displayiing count in a caption of a text post. (not line) (3 lines, 40charactors/line)
    public static final int MAX_TEXT_CAPTION_LINE_CNT = 4;  	//the max caption lines to show in the text post.
    
    /**
     * The same limit is held in two units with nothing linking them, so both must change together.
     * 60 s × 1000 = 60000 ms.
     */
    public static final int MAX_VIDEO_DURATION_MILLISEC= 60000; 	// manually input here in ms unit.
    public static final int MAX_VIDEO_DURATION_SEC= 60; // manually input here in sec unit.

    /**
     * These are alpha values in the 0 to 1 range that View.setAlpha takes. 1.0 is fully opaque,
     * 0.7 slightly faded, and 0.1 almost transparent.
     */
    public static final float EnableAlpha	= 1.0f;			// The alpha values for Disabling/Enabling the button
    public static final float DisableMidAlpha	= 0.7f;			// The alpha values for Disabling/Enabling the button
    public static final float DisableAlpha	= 0.1f;			// The alpha values for Disabling/Enabling the button

    // The timeout intervals
    public static final int MIN_RESTARTINTERVAL = 1000;
    /**
     * All three intervals are in milliseconds. MIN_RESTARTINTERVAL (1000) sits below
     * DEFAULT_RESTARTINTERVAL (2000).
     */
    public static final int DEFAULT_RESTARTINTERVAL = 2000;
    public static final int DEFAULT_SENDMSG_CLOSEAPPINTERVAL = 1000;

	/**
	 * MSG_SMAPP_PREFIX (10) is lower than its group of codes 51 to 54 and 61, and
	 * MSG_GENERAL_PREFIX (100) is lower than 101. All MSG_ values are distinct. MSG_GENERAL_PREFIX
	 * has the same value as DashboardTab_Unknown.
	 */
	public static final int MSG_SMAPP_PREFIX = 10;
	public static final int MSG_CLOSE_APPLICATION = 51;
	public static final int MSG_RESTART_APPLICATION = 52;
	public static final int MSG_WAIT_BACK_FINISH = 53;
	public static final int MSG_SHOWING_RELEASE_PROC_FAIL = 54;
	
	public static final int MSG_ACTIVITY_FINISH = 61;

	public static final int MSG_GENERAL_PREFIX = 100;
	public static final int MSG_SELECTED_TAG = 101;
	
    /**
     * Unlike the other caps here, this one is not final, so any code can change the limit at run
     * time and every later reader sees the change.
     */
    public static int MAX_POST_DESCRIPTION_COUNT = 800;   // max length of Post  description

    /**
     * Page sizes are strings, ready to pass as request parameters. Arithmetic needs a parse first,
     * for example Integer.parseInt(ListCountPerPage) gives 15.
     */
    public static final String ListCountPerPage = "15";   // Max List Count PerPage
    public static final String ListCountPerPageSmall = "10";   // Max List Count PerPage
    /**
     * The three caps rise five-fold and then two-fold: 10000, 50000, then 100000. Which tier
     * applies is not decided anywhere in this class.
     */
    public static final int COMMERCE_MAX_PRICE_1_5	= 10000;	// Max price of the goods on the Commerce & exchange
    public static final int COMMERCE_MAX_PRICE_6_10	= 50000;	// Max price of the goods on the Commerce & exchange
    public static final int COMMERCE_MAX_PRICE_11_MORE	= 100000;	// Max price of the goods on the Commerce & exchange

	/**
	 * USER holds "user", the same text as IMAGE_USER.
	 */
	public static final String	USER = "user";
	public static final String	ACTIVE = "active";
	public static final String	INDIVIDUAL = "individual";

	public static final String	REWARD = "reward";

	/**
	 * SUCCEEDED ("succeeded") and SUCCESS ("success") are different strings, so a status string
	 * matches at most one of them.
	 */
	public static final String	SUCCEEDED = "succeeded";
	public static final String	PROCESSING = "processing";
	public static final String	CANNOT = "cannot";

	public static final String	TEAM = "team";

	/**
	 * The dialog and message codes SHOW_ALERT through HIDE_DIALOG span 11 to 22 with each value
	 * used once. They are declared out of numeric order, so a new code must be checked against all
	 * twelve. The first free value is 23.
	 */
	public static final int SHOW_ALERT = 11;
	public static final int SHOW_NOTI = 12;
	public static final int SHOW_PROGRESS = 13;
	public static final int START_APP = 14;

	public static final String	STATUS = "status";
	public static final String	SUCCESS = "success";
	public static final String	DESCRIPTION = "description";

	public static final String	CAPTION = "caption";
	public static final String	CATEGORY = "category";

	public static final String	REFERRAL = "referral";
	public static final String	LOGIN = "login";
	public static final String	TUTORIAL = "tutorial";
	public static final String	SWAP = "swap";

	/**
	 * LAT and LNG hold the same text as PLACE_LAT and PLACE_LNG, so either name matches the same
	 * key.
	 */
	public static final String	PLACE = "place";
	public static final String	LABEL = "label";
	public static final String	PLACES = "places";
	public static final String	LAT = "lat";
	public static final String	LNG = "lng";

	public static final String	REFCODE = "refcode";
	public static final String	TOKEN = "token";

	/**
	 * Java keeps method names and field names in separate namespaces, so APP_VERSION(context) and
	 * APP_VERSION can coexist and only the parentheses select between them. The method returns
	 * whatever PackageVersion.getPackageVersion gives for the context, while the field holds the
	 * header name "app-version".
	 */
	public static String	APP_VERSION(Context context) {return PackageVersion.getPackageVersion(context);}
	public static final String	APP_VERSION = "app-version";
	/**
	 * These are standard HTTP header names and a standard media type, written with the usual
	 * capitalisation.
	 */
	public static final String	APPLICATION_JSON = "application/json";
	public static final String	CONTENT_TYPE = "Content-Type";
	public static final String	AUTHORIZATION			= "Authorization";
	public static final String	COOKIE			= "Cookie";

	public static final int		SHOW_PROGRESS_CANCLEABLE			= 19;	//Showing Progress Dialog which can be closed if it takes too long.
	public static final int		SHOW_CONFIRMWITHBUTTONTEXT			= 18;	//Showing Confirm Dialog with buttons text.
	public static final int		SHOW_CONFIRMWITHBUTTONTEXT_CANCELABLE			= 20;	//Showing Confirm Dialog with buttons text and is cancelable.
	public static final int		SHOW_CONFIRM			= 16;
	public static final int		SHOW_CONFIRM_ONLY			= 21; // Showing Confirm Dialog with confirm button only.
	public static final int		HIDE_DIALOG			= 22; // Hide All Dialogs
	public static final int		SHOW_CONFIRMWITHHYPERLINK			= 17;
	/**
	 * The delay is in milliseconds: 500 ms is half a second.
	 */
	public static final int		ALERTVIEW_DELAY = 500;	// Delay 0.5 seconds before showing alert view

	/**
	 * These are date-format pattern letters in the java.text.SimpleDateFormat style: "yyyy" is a
	 * four-digit year, "MM" a two-digit month, and "EEEE" the full weekday name.
	 */
	public static final	String	DATE_YEAR			= "yyyy";
	public static final	String	DATE_MONTH			= "MM";
	public static final	String	DATE_WEEK			= "EEEE";

	/** SNS Login  KEY **/
	public static final String	KEY_SNSLOGIN_TYPE	= "KEY_SNSLOGIN_TYPE";
	/**
	 * In each SNS login key the value is the same text as the constant's name.
	 */
	public static final String 	KEY_SNSLOGIN_ID = "KEY_SNSLOGIN_ID";
	public static final String	KEY_SNSLOGIN_EMAIL	= "KEY_SNSLOGIN_EMAIL";
	/**
	 * access_token, expires_in and refresh_token are the standard OAuth 2.0 token-response field
	 * names, where expires_in is a lifetime in seconds. EXPIRED_TIME is named differently from its
	 * value.
	 */
	public static final String ACCESS_TOKEN = "access_token";
	public static final	String 	EXPIRED_TIME	= "expires_in";
	public static final	String 	SIGN_UP_TOKEN	= "sign_up_token";
	public static final	String 	REFRESH_TOKEN	= "refresh_token";
	
	public static final String	PHONE	= "phone";
	public static final String	NUMBER	= "number";
	public static final String	START_DATE           = "start_date";
	public static final String	END_DATE            = "end_date";
	public static final String	POSTS_COUNT            = "posts_count";
	public static final String	SNS_ID	= "sns_id";
	public static final String	SNS_TYPE	= "sns_type";
	public static final String	LOGIN_KEY	= "login_key";
	public static final String	PHONE_VERIFIED	= "phone_verified";
	public static final String	PHONE_CODE	= "phone_code";
	public static final String	PHONE_NUMBER_WITHOUT_ZERO	= "phone_number_without_zero";
	public static final String	IS_MAIL_VERIFIED           = "is_mail_verified";
	public static final String	FEE            = "fee";
	public static final String	WITHDRAWAL_FEE            = "withdrawal_fee";
	public static final String	THUMBNAIL            = "thumbnail";
	public static final String	DURATION            = "duration";
	public static final String	INVOICE            = "invoice";
	public static final String	RESOLUTION            = "resolution";
	public static final String	MIME_TYPE            = "mime_type";
	public static final String	IS_COMMERCIAL            = "is_commercial";
	public static final String	IS_EDITORIAL            = "is_editorial_use";
	public static final String	RATE            = "rate";
	public static final String	MEDIA            = "media";
	
	/**
	 * WALLET_FUNDING_REWARD_CROWD ("funding_rewards_crowd") and FUNDING_CROWD_REWARD
	 * ("funding_reward_crowd") differ by one s and never match each other. REWARD_REFERRAL
	 * contains a space. Several WALLET_ values equal keys defined elsewhere, such as INVOICE,
	 * REWARD, SWAP, FUNDING and RDEXCHANGE.
	 */
	public static final String	LEFT            = "left";
	public static final String	SUM            = "sum";
	public static final String	REWARD_REFERRAL                = "referral reward";
	public static final String	WALLET_INTERNAL                = "internal";
	public static final String	WALLET_EXTERNAL                = "external";
	public static final String	WALLET_INVOICE                = "invoice";
	public static final String	WALLET_REWARD                = "reward";
	public static final String	WALLET_PROMOTION              = "promotion";
	public static final String	WALLET_EXCHANGE              = "exchange";
	public static final String	WALLET_SWAP              = "swap";
	public static final String	WALLET_GOODS                = "goods";
	public static final String	WALLET_3RDEXCHANGE              = "3rdexchange";
	public static final String	WALLET_DIGITAL_GOODS              = "digital_goods";
	public static final String	WALLET_FUNDING              = "funding";
	public static final String	WALLET_FUNDING_CROWD              = "funding_crowd";
	public static final String	WALLET_FUNDING_REWARD_CROWD              = "funding_rewards_crowd";
	public static final String	WALLET_FUNDING_CHARITY              = "funding_charity";
	public static final String	WALLET_FUNDING_CROWD_RESULT              = "funding_crowd_result";
	public static final String	WALLET_FUNDING_REWARD_CROWD_RESULT              = "funding_reward_crowd_result";
	public static final String	WALLET_FUNDING_CHARITY_RESULT              = "funding_charity_result";
	/**
	 * Deposit, withdraw, pay and return are short sub-type values, distinct from the notification
	 * keys with similar names further down.
	 */
	public static final String	WALLET_EXTERNAL_DEPOSIT              = "deposit";
	public static final String	WALLET_EXTERNAL_WITHDRAW              = "withdraw";
	public static final String	WALLET_GOODS_PAY              = "pay";
	public static final String	WALLET_GOODS_RETURN              = "return";
	public static final String	WALLET_AIRDROP              = "airdrop";
	public static final String	WALLET_ANSWER_UPVOTE              = "upvote_answer";
	public static final String	WALLET_ASKING_HELP_REWARD              = "reward_asking_help";
	public static final String	WALLET_ASKING_HELP_PREPAYMENT              = "prepayment_asking_help";
	public static final String	EMAIL_VERIFIED           = "email_verified";
	public static final String	PASSWORD_RESET	= "password_reset";
	public static final String	PROFILE_IMAGE	= "profile_img";
	
	/**
	 * Currency symbols are upper case. The ADDRESS_ keys keep that case ("address_PIB"), while the
	 * VALUE_ keys lower-case it ("value_pib"), so a key cannot be built by concatenating one rule
	 * for both.
	 */
	public static final String	PIB = "PIB";
	public static final String	PGB = "PGB";
	public static final String	PRB = "PRB";
	public static final String	PIBK = "PIBK";
	public static final String	ETH = "ETH";
	public static final String	KLAY = "KLAY";
	public static final String	WETH = "WETH";
	public static final String	KRW = "KRW";
	public static final String	BTC = "BTC";
	public static final String	AICREDIT = "AICREDIT";
	public static final String	KST = "KST";
    
	public static final String	GAS_PRICE           = "gas_price";
	public static final String	FROM_ID             = "from_id";
	public static final String	TO_VALUE             = "to_value";
	public static final String	FROM_VALUE             = "from_value";
	public static final String	TRANSACTION_DATA           = "transaction_data";
	public static final String	TX_HASH           = "tx_hash";
	public static final String	COIN_TYPE           = "coin_type";

	public static final String	VALUE_PIB              = "value_pib";
	public static final String	ADDRESS_PIB              = "address_PIB";
	public static final String	ADDRESS_PIBK              = "address_PIBK";
	public static final String	ADDRESS_ETH              = "address_ETH";
	public static final String	ADDRESS_KLAY              = "address_KLAY";
	public static final String	ADDRESS_WETH              = "address_WETH";
	public static final String	ADDRESS_BTC              = "address_BTC";
	public static final String	VALUE_PGB              = "value_pgb";
	public static final String	VALUE_PRB              = "value_prb";
	public static final String	VALUE_ETH              = "value_eth";
	public static final String	VALUE_KLAY              = "value_klay";
	public static final String	VALUE_WETH              = "value_weth";
	public static final String	VALUE_BTC              = "value_btc";
	public static final String	UNIT_TYPE              = "unit_type";
	public static final String	UNIT              = "unit";
	public static final String	CURRENCY              = "currency";
	public static final String	UNIT_VALUE              = "unit_value";
	/**
	 * These gas limits are ints. 21000 is the fixed gas cost of a plain Ethereum value transfer.
	 * GAS_LIMIT_PIB allows more than three times that.
	 */
	public static final int	GAS_LIMIT_ETH              = 21000;
	public static final int	GAS_LIMIT_PIB              = 70000;
	/**
	 * These are BIP-44 style derivation path prefixes. Each ends with a slash, so the string is a
	 * prefix and not a complete path.
	 */
	public static final String	HD_PATH_ETH              = "m/44'/60'/0'/0/";
	public static final String	HD_PATH_BTC              = "m/44'/0'/0'/0/";
	
	/**
	 * This is a 0x-prefixed, 40-hex-digit contract address. It is a compile-time constant, so
	 * every reader is inlined with this exact text.
	 */
	public static final String	SMART_CONTRACT_ADDRESS              = "0x1864cE27E9F7517047933CaAE530674e8C70b8A7";
	
	/**
	 * These action names are lower-case snake-case strings, and each request value is distinct
	 * from every other.
	 */
	public static final String ACTION_BUTTON_CLICK	=	"action_button_click";
	public static final String PAUSE	= "pause";
	public static final String WAIT	= "wait";
	public static final String REQUEST_ACCEPT_INVOICE	= "request_accept_invoice";
	public static final String REQUEST_CREATE_PROMOTION	= "request_create_promotion";
	public static final String REQUEST_CREATE_GOODS_ORDER	= "request_create_goods_order";
	public static final String REQUEST_CREATE_ASKING_HELP	= "request_create_asking_help";
	public static final String REQUEST_FUNDING_UPVOTE	= "request_funding_upvote";

	/* Validation Check */
	public static final int NOT_FOUND_VALUE = -1;
	/**
	 * These follow the sign convention of Comparable: 0 equal, 1 bigger, -1 smaller.
	 * COMPARE_RESULT_SMALLER and NOT_FOUND_VALUE are both -1, so a bare -1 cannot say which case
	 * it came from.
	 */
	public static final int COMPARE_RESULT_EQUALS = 0;
	public static final int COMPARE_RESULT_BIGGER = 1;
	public static final int COMPARE_RESULT_SMALLER = -1;

	/* Dashboard Types: Application TAB order */
	public static final int DashboardTab_Unknown = 100;
	/**
	 * Tabs are numbered 1 to 5, and DashboardTab_Unknown (100) lies outside that range, so a valid
	 * tab test can check 1 to 5.
	 */
	public static final int DashboardTab_Home = 1;
	public static final int DashboardTab_Discover = 2;
	public static final int DashboardTab_AI = 3;
	public static final int DashboardTab_Profile = 4;
	public static final int DashboardTab_Post = 5;
	/**
	 * The default tab is defined as DashboardTab_Home, so renumbering Home moves the default with
	 * it.
	 */
	public static final int DashboardTab_Default_Tab = DashboardTab_Home;	// The default TAB when application starts

	// History Variables
	public static final String  REWARD_LIMIT                               = "reward_limit";
	/**
	 * ACTION_SPENT and IMPRESSION_SPENT hold camel-case values, unlike REWARD_LIMIT, so their
	 * capitalisation must be kept exactly.
	 */
	public static final String  ACTION_SPENT                               = "actionSpent";
	public static final String  IMPRESSION_SPENT                               = "impressionSpent";
	/**
	 * TYPE_ values mix styles: snake case, capitalised words and camel case. TYPE_EXCHANGE holds
	 * "exchange", the same text as WALLET_EXCHANGE.
	 */
	public static final String TYPE_DISCOVER_HOME = "discover_home";
	public static final String TYPE_DISCOVER_DETAIL = "discover_detail";
	public static final String TYPE_DISCOVER_DETAIL_TAG = "discover_detail_tag";
	public static final String TYPE_DISCOVER_DETAIL_PLACE = "discover_detail_place";
	public static final String TYPE_USER_POSTS = "Posts";
	public static final String TYPE_FOLLOWERS = "Followers";
	public static final String TYPE_FOLLOWINGS = "Followings";
	public static final String TYPE_FRIENDS= "Friends";
	public static final String TYPE_TOP_POSTS= "type_won_posts";
	public static final String TYPE_MY_GOODS= "type_my_goods";
	public static final String TYPE_MY_PURCHASED= "type_my_purchased";
	public static final String TYPE_PROMOTIONS= "type_promotions";
	public static final String TYPE_FUNDING	= "type_funding";
	public static final String TYPE_EXCHANGE	= "exchange";
	public static final String TYPE_COMMERCE	= "type_commerce";
	public static final String TYPE_DISPLAY_ONE_POST	= "display_one_post";
	public static final String TYPE_SEND_TO_ADDRESS	= "sendToAddress";
	public static final String TYPE_SEND_TO_UUID	= "sendToUUID";

	/**
	 * Profile_from starts as null and is never reset here, so a reader must handle null.
	 */
	public static String Profile_from;

	public static final	String	ENTITY_TYPE            = "entity_type";
	public static final	String	ENTITY            = "entity";

	public static final	String	POSTED	= "posted";
	public static final	String	POSTER	= "poster";
	public static final	String	IS_FRIEND           = "is_friend";
	public static final	String	OWNER            = "owner";
	public static final	String	POST            = "post";
	public static final	String	DONATED            = "donated";
	public static final	String	DONATORS            = "donators";
	/**
	 * LIMIT_PER_DAY, DAY_LIMIT and DAY_COUNT are three distinct keys. None of them equals the bare
	 * LIMIT key.
	 */
	public static final	String	LIMIT_PER_DAY       = "limit_per_day";
	public static final	String	DAY_LIMIT       = "day_limit";
	public static final	String	DAY_COUNT       = "day_count";
	public static final	String	RETURNED       = "returned";
	public static final	String	SALES       = "sales";
	public static final	String	DEADLINE_IN_MINUTE	= "deadlineInMinute";
	public static final	String	GOODS	= "goods";
	public static final	String	ACTIVE_INVOICE_COUNT	= "active_invoice_count";
	/**
	 * The values spell the word differently from the constant names, so a search for the value
	 * text must use the spelling in the string.
	 */
	public static final	String	REWARD_CHALLENGE_DAILY = "challange_daily_reward";
	public static final	String	REWARD_CHALLENGE_HOURLY = "challange_hourly_reward";
	public static final	String	REWARD_CHALLENGE_10MIN = "challange_10min_reward";
	public static final	String	REWARD_DELETE_MEDIA_POST = "delete_media_post";
	public static final	String	REWARD_EARN = "reward_earn";
	public static final	String	REWARD_DEFAULT = "reward";
	public static final	String	REWARD_REWARD_FREE = "reward_free";
	public static final	String	REWARD_BRUSH = "reward_brush";
	public static final	String	REWARDS            = "rewards";
	public static final	String	BRUSH = "brush";
	public static final	String	BRUSH_REWARDS = "brush_rewards";
	public static final	String	STREAM_DATA = "stream_data";
	public static final	String	FINAL_SCORE = "final_score";
	public static final	String	AI_SCORE = "ai_score";
	public static final	String	FOLLOWING = "following";
	public static final	String	IS_FOLLOWING = "is_following";
	public static final	String	IS_SALE = "is_sale";
	public static final	String	ADJUST_SCORE = "adjust_score";
	public static final	String	IS_LOYALTY = "is_loyalty_free";
	public static final	String	IS_CURRENT_USER = "is_current_user";
	public static final	String	USERS_PROFILE = "usersProfile";
	public static final	String	MEMBERSCOUNT = "membersCount";
	public static final	String	POST_DESCRIPTION = "post_description";
	public static final	String	USERS_POST_UPVOTE = "users_posts_upvote";
	public static final	String	IS_ACTIVE = "is_active";
	public static final	String	GOODS_TITLE = "goods_title";
	public static final	String	PROFILE_DESCRIPTION = "profile_description";
	public static final	String	IS_PURCHASED = "is_purchased";
	public static final	String	GOODS_ORDER_ID   = "goods_order_id";
	public static final	String	INBOUND_FRIEND_REQUESTED   = "inbound_friend_requested";
	public static final	String	OUTBOUND_FRIEND_REQUESTED   = "outbound_friend_requested";
	public static final	String	COMMENTS_COUNT   = "comments_count";
	public static final	String	PLACE_TITLE   = "place_title";
	public static final	String	GOODS_IMG   = "goods_img";

	public static final String ME = "me";

	public static final String	HELP   = "help";
	public static final String	HELP_ID   = "help_id";
	public static final String	FOLLOW   = "follow";
	public static final String	LOGO   = "logo";
	public static final String	HOT   = "hot";
	public static final String	IS_SUPPORT_POST   = "is_support_post";
	public static final String	PURPOSE   = "purpose";
	public static final String	INTERACTION_STATUS   = "interaction_status";
	public static final String	POST_COMMENT_COUNT   = "post_comment_count";
	/**
	 * These values mix underscores with camel-case fragments ("post_userAvatar", "post_Created"),
	 * and matching is case-sensitive.
	 */
	public static final String	POST_USER_AVATAR               = "post_userAvatar";
	public static final String	POST_USER_NAME               = "post_username";
	public static final String	POST_USER_AVATAR_TEMP               = "post_userAvatarTemp";
	public static final String	POST_CREATED              = "post_Created";
	public static final String	SELECTED_POST              = "selected_Post";
	/**
	 * SELECT_USERID holds "userid", a different string from USER_ID's "user_id".
	 */
	public static final String	SELECT_USERID              = "userid";
	public static final String	TARGET   = "target";
	public static final String	TEAM_ID	= "team_id";
	public static final String	TEAM_LOGO	= "team_logo";
	public static final String	CHAT_MESSAGE	= "chat_message";

	/**
	 * The BACK_ values are lower-case and one per main tab: home, discover, profile and AI.
	 */
	public static final String	BACK_HOME	= "back_home";
	public static final String	BACK_DISCOVER	= "back_discover";
	public static final String	BACK_PROFILE	= "back_profile";
	public static final String	BACK_AI	= "back_ai";

	/**
	 * CHATBOT and OPENAI are lower-case identifiers. MAIN_TAB_AI is camel case, to be matched with
	 * exactly that capitalisation.
	 */
	public static final String	CHATBOT = "chatgpt";
	public static final String	OPENAI = "openai";
	public static final String	MAIN_TAB_AI	= "MainTabAI";
	/**
	 * The chatbot and member defaults use different colour indexes, 9 and 2, so their avatars are
	 * not given the same colour.
	 */
	public static final int  DEFAULT_CHATBOT_AVATA_COLOR_INDEX                               = 9;
	public static final String  DEFAULT_CHATBOT_AVATA_USERNAME = "AI";
	public static final int  DEFAULT_MEMBER_AVATA_COLOR_INDEX                               = 2;
	/**
	 * The list reference is final and cannot be replaced, but its contents can change.
	 * resetPostVariables empties it and sets gShowTagChat back to false.
	 */
	public static final ArrayList<ChatInstantItemModel> gAryTagChatItems      = new ArrayList<>();
	public static boolean       gShowTagChat = false;
	
	/**
	 * Both counters start at 1 and neither reset method restores them.
	 */
	public static int discoverCount = 1;
	public static int walletPagerCount = 1;

    /**
     * Most keys here share the "allow_push_notification" prefix. EMAIL_AND_SMS uses a different
     * "allow_" form, and FUNDING_RAISED, REQUEST_ACCEPT_WALLET_INVOICE and REQUEST_SWAP have no
     * "allow_" prefix at all.
     */
    public static final String	CHAT_NEW_MESSAGE  = "allow_push_notification_chat_new_message";
    public static final String	CREATE_POST  = "allow_push_notification_created_post";
    public static final String	CREATED_FIRST_POST  = "allow_push_notification_created_first_post";
    public static final String	CREATED_DIGITAL_POST  = "allow_push_notification_created_digital_post";
    public static final String	CREATED_SHOP_POST  = "allow_push_notification_created_shop_post";
    public static final String	EMAIL_AND_SMS  = "allow_email_and_sms_notification";
    public static final String	FRIEND_REQUEST_ACCEPTED  = "allow_push_notification_friend_request_accepted";
    public static final String	FRIEND_REQUEST_ARRIVED  = "allow_push_notification_friend_request_arrived";
    public static final String	NEW_FUNDING  = "allow_push_notification_new_funding";
    public static final String	NEW_FOLLOWER  = "allow_push_notification_new_follower";
    public static final String	NEW_PROMOTION  = "allow_push_notification_new_promotion";
    public static final String	FUNDING_RAISED  = "funding_raised";
    public static final String	REQUEST_ACCEPT_WALLET_INVOICE  = "request_wallet_accept_invoice";
    public static final String	REQUEST_SWAP  = "request_swap";
    public static final String	FUNDING_CONTRIBUTED  = "allow_push_notification_funding_contributed";
    public static final String	FOLLOWED  = "allow_push_notification_followed";
    public static final String	PROFILE_LEVEL_UP  = "allow_push_notification_profile_level_up";
    public static final String	PROFILE_UPDATED  = "allow_push_notification_profile_updated";
    public static final String	PUSH_NOTIFICATION  = "allow_push_notification";
    public static final String	PUSH_COMMENTED  = "allow_push_notification_commented";
    public static final String	UPVOTED_COMMENT  = "allow_push_notification_upvoted_comment";
    public static final String	UPVOTED_POST  = "allow_push_notification_upvoted_post";
    public static final String	WALLET_WITHDRAW  = "allow_push_notification_wallet_withdraw";
    public static final String	WALLET_DEPOSIT  = "allow_push_notification_wallet_deposit";
    public static final String	WALLET_PINCODE_CHANGED  = "allow_push_notification_wallet_pincode_changed";
    public static final String	ACCOUNT_PASSWORD_CHANGED  = "allow_push_notification_account_password_changed";
    public static final String	ACCOUNT_USERNAME_CHANGED  = "allow_push_notification_account_username_changed";
    /**
     * GOODS_RETURN_REQUEST ("goods_return_request") and RETURN_REQUESTED ("return_requested") are
     * different strings.
     */
    public static final String  GOODS_RETURN_REQUEST	= "goods_return_request";
    public static final String  IMPRESSION	= "impression";
    public static final String  PROFILE_VIEW	= "profile_view";
    public static final String  COMMERCE	= "commerce";
    public static final String  ENGAGE	= "engage";
    public static final String  CROWD	= "crowd";
    public static final String  ENGAGE_SUM	= "engage_sum";
    public static final String  EARN	= "earn";
    public static final String  LIFESTYLE	= "lifestyle";
    public static final String  LEARNING	= "learning";
    public static final String  PRODUCTIVITY	= "productivity";
    public static final String  FUN	= "fun";
    public static final String  FUNDING_GOAL	= "funding_goal";
    public static final String  FUNDING_STATUS	= "funding_status";
    public static final String  FUNDING_CROWD_NO_REWARD	= "funding_crowd";
    /**
     * FUNDING_CROWD_NO_REWARD and FUNDING_CHARITY equal WALLET_FUNDING_CROWD and
     * WALLET_FUNDING_CHARITY. FUNDING_CROWD_REWARD does not equal WALLET_FUNDING_REWARD_CROWD.
     */
    public static final String  FUNDING_CROWD_REWARD	= "funding_reward_crowd";
    public static final String  FUNDING_CHARITY	= "funding_charity";
    public static final String  FUNDING_DONATED	= "funding_donated";
    public static final String  CHAT_ROOM	= "chat_room";
    public static final String  IS_MULTI_ROOM	= "is_multi_room";
    /**
     * The goods states are short lower-case values. GOODS_SOLD is "sold", distinct from the SALES
     * key.
     */
    public static final String  GOODS_SOLD	= "sold";
    public static final String  GOODS_FREE	= "free";
    public static final String  GOODS_BOOKED	= "booked";
    
    public static final String  GIFT_TYPE	= "gift_type";
    public static final String  PLACE_ID	= "place_id";
    public static final String  PLACE_LAT	= "lat";
    public static final String  PLACE_LNG	= "lng";
	public static final String NEW_MESSAGE                          = "new_message";
	public static final String REQUESTED                        = "requested";
	public static final String RETURN_REQUESTED                        = "return_requested";
	public static final String POSITION                          = "position";
	public static final String ADD_FOLLOWER                           = "add_follower";
	public static final String REWARD_UPVOTE_POST                           = "upvote_post";
	public static final String REWARD_UPVOTE_COMMENT                           = "upvote_comment";
	public static final String REWARD_UPVOTE_PROFILE                           = "upvote_profile";
	public static final String REWARD_UPVOTE_HELP_ANSWER                           = "upvote_help_answer";

	/**
	 * CHAT_INSTANT_TYPE ("type") has the same text as TYPE and IMAGE_TYPE, and
	 * CHAT_INSTANT_TYPE_TAG ("tag") has the same text as TAG.
	 */
	public static final String  CHAT_INSTANT_TYPE_TAG                               = "tag";
	public static final String  CHAT_INSTANT_TYPE_GENERAL			= "general";
	public static final String  CHAT_INSTANT_TYPE_HELLO			= "hello";
	public static final String  CHAT_INSTANT_TYPE                               = "type";
	/**
	 * These values are upper case with hyphens and underscores, so they cannot collide with the
	 * lower-case keys.
	 */
	public static final String  CHAT_AI_TYPE                               = "CHAT-AI-TYPE";
	public static final String  CHAT_AI_USERNAME                               = "PIBBLE-CHAT_AI";
	public static final String  CHAT_INSTANT_TAGAI_USERNAME                               = "PIBBLE-TAG-AI";
	public static final String  PRICE                          = "price";
	public static final String  TO_USER_ID                          = "to_user_id";
	/**
	 * UNREAD_MESSAGE_COUNT and UNREAD_MESSAGES_COUNT differ by one s and are separate keys.
	 */
	public static final String  UNREAD_MESSAGE_COUNT                          = "unread_message_count";
	public static final String  UNREAD_MESSAGES_COUNT                          = "unread_messages_count";
	public static final String  RECIPIENT                          = "recipient";
	public static final String  RECIPIENT_UUID                          = "recipient_uuid";
	public static final String	FROM	= "from";
	public static final String	TO	= "to";
	public static final String	DESTINATION	= "destination";
	public static final String	EVALUATE_RESULT	= "evaluate_result";
	public static final String	STATS	= "stats";
	public static final String	GIFT_HOME = "gift_home";
	public static final String	GIFT_INVITE	= "gift_invite";
	public static final String	GIFT_SEARCH	= "gift_search";
    /**
     * VERIFY_TYPE holds camel case "verifyType", and case must match.
     */
    public static final String	VERIFY_TYPE	= "verifyType";
    public static final String	POST_UUID	= "post_uuid";
    public static final String	ITEM_TITLE	= "item_title";
    public static final String	MIMETYPE	= "mimetype";
    public static final String	DESC	= "desc";
	public static final String   ACTIVITY_TYPE 	=   "activity_type";
	public static final String   FOLLOWINGS_COUNT 	=   "followings_count";
	public static final String   FOLLOWERS_COUNT 	=   "followers_count";
	public static final String   FRIENDS_COUNT 	=   "friends_count";
	public static final String   COUNTRY_CODE 	=   "country_code";
	public static final String   COUNTRY 	=   "country";
	public static final String   COUNTRY_ISO 	=   "country_iso";
	public static final String   ISO 	=   "iso";
	public static final String   DATE 	=   "date";

	public static final String   LAST_NAME 	=   "last_name";
	public static final String   FIRST_NAME 	=   "first_name";
	public static final String   FULL_NAME 	=   "full_name";
	public static final String   COUNTRY_ID 	=   "country_id";
	public static final String   NICKNAME 	=   "nickname";
	public static final String   PROFILE_USERNAME 	=   "profile_username";
	public static final String   PAGINATION 	=   "pagination";
	public static final String   PAGE 	=   "page";
	public static final String   PAGES 	=   "pages";
	public static final String   ORIGINAL_HEIGHT 	=   "original_height";
	public static final String   ORIGINAL_WIDTH 	=   "original_width";
	public static final String   PER_PAGE 	=   "per_page";
	public static final String   TYPE 	=   "type";
	public static final String   CALLER 	= "caller";
	/**
	 * IMAGE_USER and IMAGE_TYPE hold the same text as USER and TYPE.
	 */
	public static final String   IMAGE_USER 	= "user";
	public static final String   IMAGE_COVER 	= "cover";
	public static final String   IMAGE_TYPE 	= "type";
	/**
	 * Each promotion post key carries the "post_promotion_" prefix, so none of them equals the
	 * shorter keys like FOLLOW or IMPRESSION.
	 */
	public static final String   PROMOTION_POST_ACTION_BUTTON 	= "post_promotion_action_button";
	public static final String   PROMOTION_POST_COLLECT 	= "post_promotion_collect";
	public static final String   PROMOTION_POST_COMMENT 	= "post_promotion_comment";
	public static final String   PROMOTION_POST_DEBIT 	= "post_promotion_debit";
	public static final String   PROMOTION_POST_FOLLOW_TAG 	= "post_promotion_follow_tag";
	public static final String   PROMOTION_POST_FOLLOW 	= "post_promotion_follow";
	public static final String   PROMOTION_POST_IMPRESSION 	= "post_promotion_impression";
	public static final String   PROMOTION_POST_PROFILE_VIEW 	= "post_promotion_profile_view";
	public static final String   PROMOTION_POST_UPVOTE 	= "post_promotion_upvote";
    public static final String   TAG 	= "tag";

	public static final String	ACTION	= "action";
	public static final String	ACTION_BUTTON	= "action_button";
	/**
	 * ACTIVITY and FRAGMENT are capitalised, unlike the other keys in this block.
	 */
	public static final String	ACTIVITY	= "Activity";
	public static final String	FRAGMENT	= "Fragment";
	public static final String	ADDRESS	= "address";
	public static final String	ALL	= "all";
	public static final String	AMOUNT	= "amount";
	/**
	 * AMOUNT_IN and AMOUNT_OUT are camel case, while AMOUNT_LEFT uses an underscore.
	 */
	public static final String	AMOUNT_IN	= "amountIn";
	public static final String	AMOUNT_LEFT	= "amount_left";
	public static final String	AMOUNT_OUT	= "amountOut";
	public static final String	ANSWER_ID	= "answer_id";
	public static final String	ANSWER_UPVOTE	= "answer_upvote";
	/**
	 * ASC and ASC_UPPER hold the same word in two cases, and equals treats them as different.
	 */
	public static final String	ASC	= "asc";
	public static final String	ASC_UPPER	= "ASC";
	public static final String	ATTS	= "atts";
	public static final String	AVAILABLE	= "available";
	public static final String	BALANCES	= "balances";
	public static final String	BILLING_PRICE_PIB	= "billing_price_pib";
	public static final String	BILLING_PRICE_PIB_STR	= "billing_price_pib_str";
	public static final String	BODY	= "body";
	public static final String	BROWSER_FALLBACK_URL	= "browser_fallback_url";
	public static final String	CLOSE	= "close";
	public static final String	CLOSED	= "closed";
	public static final String	CODE	= "code";
	public static final String	COIN	= "coin";
	public static final String	COLLECT	= "collect";
	public static final String	COLOR_BG	= "color_bg";
	public static final String	COMMENT	= "comment";
	public static final String	COMMENTS	= "comments";
	public static final String	COMMENT_ID	= "comment_id";
	public static final String	COMMENT_UPVOTE	= "comment_upvote";
	/**
	 * CONFIRM holds "confirmed", not "confirm".
	 */
	public static final String	CONFIRM	= "confirmed";
	public static final String	CONFIRMATION_TOKEN	= "confirmation_token";
	public static final String	COUNT	= "count";
	public static final String	CREATED_AT	= "created_at";
	public static final String	CURRENT_PRICE	= "current_price";
	public static final String	DISCOUNT	= "discount";
	public static final String	DISCOVER_TOP	= "top";
	public static final String	DPI	= "dpi";
	public static final String	EARLY	= "early";
	public static final String	EARLY_AMOUNT	= "early_amount";
	public static final String	EARLY_PRICE	= "early_price";
	public static final String	SUPER_EARLY	= "super_early";
	public static final String	SUPER_EARLY_AMOUNT	= "super_early_amount";
	public static final String	SUPER_EARLY_PRICE	= "super_early_price";
	public static final String	EDIT_PROFILE_DES	= "edit_profile_des";
	public static final String	EDIT_PROFILE_WEBSITE	= "edit_profile_website";
	public static final String	ENDED	= "ended";
	public static final String	ETH_VALUE	= "eth_value";
	public static final String	PIB_VALUE	= "pib_value";
	public static final String	EX_LINK	= "ex_link";
	public static final String	FAVORITES	= "favorites";
	public static final String	FROM_APP	= "fromApp";
	public static final String	FROM_USER	= "from_user";
	public static final String	TO_USER	= "to_user";
	public static final String	FUNDING	= "funding";
	public static final String	GENDER	= "gender";
	public static final String	WIDTH	= "width";
	public static final String	HEIGHT	= "height";
	public static final String	ICON	= "icon";
	public static final String	ID	= "id";
	public static final String	ID_TOKEN	= "idToken";
	public static final String	IN_COIN_SYMBOL	= "in_coin_symbol";
	/**
	 * The value uses a hyphen, unlike most other keys.
	 */
	public static final String	IN_PROGRESS	= "in-progress";
	public static final String	IN_VALUE	= "in_value";
	public static final String	OUT_COIN_SYMBOL	= "out_coin_symbol";
	public static final String	OUT_VALUE	= "out_value";
	public static final String	ISFOLLOWING	= "isFollowing";
	public static final String	IS_PHONE_VERIFIED	= "is_phone_verified";
	public static final String	IS_ROOM_EXISTS	= "is_room_exists";
	/**
	 * IS_UPVOTE holds just "upvote", without the "is_" prefix its name suggests.
	 */
	public static final String	IS_UPVOTE	= "upvote";
	public static final String	ITEMS	= "items";
	public static final String	ITEM_TYPE	= "item_posts_type";
	public static final String	LAST_MESSAGE	= "last_message";
	public static final String	LAST_MESSAGE_CREATED_AT	= "last_message_created_at";
	public static final String	LEVEL	= "level";
	public static final String	LEVEL_AVAILABLE	= "level_available";
	public static final String	LEVEL_NECESSARY	= "level_necessary";
	public static final String	LEVEL_UP_POINTS	= "level_up_points";
	public static final String	LIST_COUNT_PER_PAGE	= "list_count_per_page";
	public static final String	MEMBERS_COUNT	= "members_count";
	public static final String	METRICS	= "metrics";
	public static final String	MUTED	= "muted";
	public static final String	NECESSARY	= "necessary";
	public static final String	NORMAL	= "normal";
	public static final String	ORDER	= "order";
	public static final String	PATHS	= "paths";
	public static final String	PAUSED	= "paused";
	public static final String	PIBBLE_WALLET	= "pibble_wallet";
	public static final String	PICKED	= "picked";
	public static final String	PIN_CODE	= "pin_code";
	public static final String	PIN_CODE_PRESENCE	= "pin_code_presence";
	/**
	 * The PIN flags are the strings "0" and "1" and are compared with equals. The int 0 or 1 never
	 * equals them.
	 */
	public static final String	PIN_REGISTER_NOT	= "0";
	public static final String	PIN_REGISTER_OK	= "1";
	public static final String	RESET_PIN_CODE_FAILED_LIMIT	= "reset_pin_code_failed_limit";
	public static final String	POST_UPVOTE	= "post_upvote";
	public static final String	PRIZE	= "prize";
	public static final String	PROFILE	= "profile";
	public static final String	PROMOTION	= "promotion";
	public static final String	PROMO_ID	= "promo_id";
	public static final String	PROMPT_ID	= "prompt_id";
	/**
	 * This is an int among string keys. g_progressValue is the other progress value in this class,
	 * and initConstants resets it to 0.
	 */
	public static final int		ProgressCompleteValue	= 130;
	public static final String	RAISED	= "raised";
	public static final String	RAISING_FOR	= "raising_for";
	/**
	 * RDEXCHANGE holds the same text as WALLET_3RDEXCHANGE.
	 */
	public static final String	RDEXCHANGE	= "3rdexchange";
	public static final String	REJECT	= "reject";
	public static final String	REPLIES	= "replies";
	public static final String	RESPONSE_END	= "response_end";
	public static final String	RESPONSE_START	= "response_start";
	/**
	 * These three result values are distinct. RESULT_FRIEND holds a longer compound value.
	 */
	public static final String	RESULT_EVERYONE	= "everyone";
	public static final String	RESULT_FRIEND	= "friends_and_following";
	public static final String	RESULT_OFF	= "off";
	public static final String	RICH	= "Rich";
	public static final String	S3ID	= "s3Id";
	public static final String	SAMSUNG_ETH	= "samsung_eth";
	public static final String	SAMSUNG_WALLET_DEPOSIT	= "samsung_wallet_deposit";
	public static final String	SAMSUNG_WALLET_WITHDRAW	= "samsung_wallet_withdraw";
	public static final String	SEARCH	= "search";
	public static final String	SERVER_URL	= "server_url";
	public static final String	SITE_NAME	= "site_name";
	public static final String	SITE_URL	= "site_url";
	public static final String	SLIPPAGE	= "slippage";
	public static final String	SYMBOL	= "symbol";
	public static final String	TEXT	= "text";
	public static final String	TEXT_TITLE	= "text_title";
	public static final String	TEXT_DESCRIPTION1	= "text_description1";
	public static final String	TEXT_DESCRIPTION2	= "text_description2";
	/**
	 * The TEXT_DUMMY_ values are camel case ("backgroundColor", "fontColor"), and case must match.
	 */
	public static final String	TEXT_DUMMY_BACKCOLOR	= "backgroundColor";
	public static final String	TEXT_DUMMY_CONFIG	= "config";
	public static final String	TEXT_DUMMY_FONTCOLOR	= "fontColor";
	public static final String	TITLE	= "title";
	public static final String	TODAY_MY_PURCHASE_COUNT	= "today_my_purchase_count";
	public static final String	TOTAL	= "total";
	public static final String	TOTAL_LEFT	= "total_left";
	public static final String	TOTAL_SPENT	= "total_spent";
	/**
	 * TRADE_TYPE holds "TradeType" with capitals.
	 */
	public static final String	TRADE_TYPE	= "TradeType";
	public static final String	TRANSACTION_HASH	= "transaction_hash";
	public static final String	UNFOLLOW	= "unfollow";
	public static final String	UP_VOTE	= "up_vote";
	public static final String	UP_VOTED	= "up_voted";
	public static final String	UP_VOTES_AMOUNT	= "up_votes_amount";
	public static final String	USER_FROM	= "user_from";
	public static final String	USER_ID	= "user_id";
	public static final String	USER_UPVOTE	= "user_upvote";
	public static final String	VERIFICATION	= "verification";
	public static final String	VIDEO	= "video";
	public static final String	WAITING	= "waiting";
	public static final String	WALLETS	= "wallets";
	public static final String	WALL_COVER	= "wall_cover";
	public static final String	WEEK	= "week";
	public static final String	YEAR	= "year";

	/**
	 * initConstants resets only g_isPostedMedia, g_progressValue and g_newRoomName, then calls
	 * resetPostVariables for the post being composed. The is* flags, g_postError, deadline,
	 * slippage, the device metrics and the counters keep their values.
	 */
	public static void initConstants(Context context) {
		g_isPostedMedia = false;
		g_progressValue = 0;
		g_newRoomName = "";
		resetPostVariables();
	}

	// Clears the state of the post being composed
	public static void resetPostVariables() {
		// gAryTagChatItems is final, so it is cleared in place and not replaced. Any holder of the
		// same list reference sees it empty.
		if (gAryTagChatItems != null) {
			gAryTagChatItems.clear();
		}
		gShowTagChat = false;
		g_director = "";
		g_directorSub = "";
		g_datatype = "";
		g_postWithDataMessage = "";
		g_postWithDataUrl = "";
		// A null field gets a new empty list. An existing list is cleared instead, so a reference
		// held elsewhere stays in step with this field.
		if (g_aryPostWithDataUUID == null) {
			g_aryPostWithDataUUID = new ArrayList<>();
		} else {
			g_aryPostWithDataUUID.clear();
		}
	}

	/**
	 * klaySwap_url, sushiSwap_url and uniSwap_url each append the address to a fixed base with no
	 * encoding or check. An empty address leaves the base ending in a slash, and a null address
	 * appends the text "null" through Java string concatenation.
	 */
	public static String klaySwap_url(String address) {
		return "https://klayswap.com/app/pool/detail/" + address;
	}

	public static String sushiSwap_url(String address) {
		return "https://app.sushi.com/pair/" + address;
	}

	public static String uniSwap_url(String address) {
		return "https://info.uniswap.org/pair/" + address;
	}
}

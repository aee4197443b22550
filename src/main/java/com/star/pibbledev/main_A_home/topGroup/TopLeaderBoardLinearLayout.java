/*
 * Builds the home feed header: a row of eight round category buttons, a collapsible banner image,
 * a banner message taken from the server or from a banner event, and a countdown to midnight Seoul
 * time that refreshes every second. A category tap first tells TopLeaderBoardListener whether that
 * category is being switched on. topGroupStatus then toggles the category's highlight and clears
 * the others. The top button also expands or collapses the banner, using the height measured once
 * the banner image has loaded. The countdown runs on a single-thread scheduled executor, which is
 * shut down on detach and recreated on reattach, and it posts its text back to the UI thread.
 */
package com.star.pibbledev.main_A_home.topGroup;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.abdularis.civ.AvatarImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.EventNotiBannerModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopLeaderBoardLinearLayout extends LinearLayout implements RequestListener, View.OnClickListener {

    /**
     * These are the default top banner images, one for each app language. The constructor picks
     * one from the "language" preference, and a banner event's url replaces either of them.
     */
    private static final String TOP_BANNER_KO = "https://media.app-host.example/top-group-banner/top_banner_ko.jpg";
    private static final String TOP_BANNER_EN = "https://media.app-host.example/top-group-banner/top_banner_en.jpg";

    private TopLeaderBoardListener topLeaderBoardListener;
    private Context mContext;

    HorizontalScrollView horizontalScrollview;
    /**
     * These are parallel lists: index i in each belongs to the same category, and i is the index
     * onClick passes to topGroupStatus (news 0, blockchain 1, top 2, newbie 3, webtoon 4, funding
     * 5, promote 6, shopping 7).
     */
    ArrayList<AvatarImageView> aryAvatarImageViews = new ArrayList<>();
    ArrayList<TextView> aryTextViews = new ArrayList<>();

    AvatarImageView img_news, img_blockchain, img_top, img_webtoon, img_newbie, img_funding, img_promote, img_shopping;
    TextView txt_news, txt_blockchain, txt_top, txt_webtoon, txt_newbie, txt_funding, txt_promote, txt_shopping;
    TextView txt_banner, txt_time, txt_leaderboard;
    /**
     * Holds the measured height of linear_banner with its image in place. It stays 0 until the
     * banner image has loaded and the pre-draw measurement has run, and the top button animates
     * between 0 and this value.
     */
    private int bannerHeight;
    LinearLayout linear_banner;
    ImageView img_banner;

    /**
     * After each run the runnable schedules itself again one second later, so a single submission
     * keeps the countdown ticking until its executor is shut down.
     */
    Runnable timerRunnable;
    ScheduledExecutorService executorService;

    /**
     * The home feed's banner event, or null. Its url is the banner image and its text the banner
     * line.
     */
    private EventNotiBannerModel bannerEvent;

    /**
     * This constructor only calls super: it inflates nothing, and it leaves every view, the
     * listener and the timer null. Only the three-argument constructor builds the header.
     */
    public TopLeaderBoardLinearLayout(Context context) {
        super(context);
    }

    /**
     * Header of the home feed for a banner event: the event's image replaces the default top
     * banner and its text replaces the server's banner message.
     */
    public TopLeaderBoardLinearLayout(Context context, TopLeaderBoardListener topLeaderBoardListener, EventNotiBannerModel bannerEvent) {
        super(context);

        this.topLeaderBoardListener = topLeaderBoardListener;
        this.bannerEvent = bannerEvent;
        this.mContext = context;

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.item_list_posts_topgroup_old, this, true);

        Utility.dismissTouch(v.findViewById(R.id.horizontalScrollview));

        horizontalScrollview = (HorizontalScrollView) v.findViewById(R.id.horizontalScrollview);

        img_news = (AvatarImageView) v.findViewById(R.id.img_news);
        img_news.setOnClickListener(this);
        img_blockchain = (AvatarImageView) v.findViewById(R.id.img_blockchain);
        img_blockchain.setOnClickListener(this);
        img_top = (AvatarImageView) v.findViewById(R.id.img_top);
        img_top.setOnClickListener(this);
        img_webtoon = (AvatarImageView) v.findViewById(R.id.img_webtoon);
        img_webtoon.setOnClickListener(this);
        img_newbie = (AvatarImageView) v.findViewById(R.id.img_newbie);
        img_newbie.setOnClickListener(this);
        img_funding = (AvatarImageView) v.findViewById(R.id.img_funding);
        img_funding.setOnClickListener(this);
        img_promote = (AvatarImageView) v.findViewById(R.id.img_promote);
        img_promote.setOnClickListener(this);
        img_shopping = (AvatarImageView) v.findViewById(R.id.img_shopping);
        img_shopping.setOnClickListener(this);

        txt_news = (TextView) v.findViewById(R.id.txt_news);
        txt_blockchain = (TextView) v.findViewById(R.id.txt_blockchain);
        txt_top = (TextView) v.findViewById(R.id.txt_top);
        txt_webtoon = (TextView) v.findViewById(R.id.txt_webtoon);
        txt_newbie = (TextView) v.findViewById(R.id.txt_newbie);
        txt_funding = (TextView) v.findViewById(R.id.txt_funding);
        txt_promote = (TextView) v.findViewById(R.id.txt_promote);
        txt_shopping = (TextView) v.findViewById(R.id.txt_shopping);
        txt_banner = (TextView) v.findViewById(R.id.txt_banner);
        txt_time = (TextView) v.findViewById(R.id.txt_time);

        txt_leaderboard = (TextView) v.findViewById(R.id.txt_leaderboard);
        txt_leaderboard.setOnClickListener(this);

        linear_banner = (LinearLayout) v.findViewById(R.id.linear_banner);
        // The banner starts INVISIBLE rather than GONE so that it still takes part in layout and
        // can be measured once its image arrives. The pre-draw listener below records that height
        // and then hides the banner.
        linear_banner.setVisibility(INVISIBLE);
        img_banner = (ImageView) v.findViewById(R.id.img_banner);
        img_banner.setOnClickListener(this);

        String language = Utility.getReadPref(context).getStringValue("language");
        // English is the default for any language other than ko, including a missing preference.
        String topBanner = TOP_BANNER_EN;
        if (language != null && language.equals("ko")) {
            topBanner = TOP_BANNER_KO;
        } else if (language != null && language.equals("en")) {
            topBanner = TOP_BANNER_EN;
        }
        // A banner event with a non-empty url overrides the language choice.
        if (bannerEvent != null && !Utils.isEmpty(bannerEvent.url)) {
            topBanner = bannerEvent.url;
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        ImageLoader.getInstance().init(config);
        ImageLoader.getInstance().displayImage(topBanner, img_banner);
        // The same url is loaded a second time only as a signal that the image is ready, so that
        // the banner's final height can be measured on the next pre-draw.
        ImageLoader.getInstance().loadImage(topBanner, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

                linear_banner.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            public boolean onPreDraw() {
                                // The listener removes itself first, so the measurement happens on
                                // a single pre-draw pass. Returning true lets that frame draw.
                                linear_banner.getViewTreeObserver().removeOnPreDrawListener(this);
                                bannerHeight = linear_banner.getMeasuredHeight();
                                linear_banner.setVisibility(View.GONE);
                                return true;
                            }
                        });

            }
        });

        timerRunnable = new Runnable() {
            @Override
            public void run() {
                getTime();
                executorService.schedule(this, 1, TimeUnit.SECONDS);
            }
        };
        executorService = Executors.newSingleThreadScheduledExecutor();
        // A delay of 0 shows the countdown right away instead of after the first second.
        executorService.schedule(timerRunnable, 0, TimeUnit.SECONDS);

        aryAvatarImageViews.add(img_news);
        aryAvatarImageViews.add(img_blockchain);
        aryAvatarImageViews.add(img_top);
        aryAvatarImageViews.add(img_newbie);
        aryAvatarImageViews.add(img_webtoon);
        aryAvatarImageViews.add(img_funding);
        aryAvatarImageViews.add(img_promote);
        aryAvatarImageViews.add(img_shopping);

        aryTextViews.add(txt_news);
        aryTextViews.add(txt_blockchain);
        aryTextViews.add(txt_top);
        aryTextViews.add(txt_newbie);
        aryTextViews.add(txt_webtoon);
        aryTextViews.add(txt_funding);
        aryTextViews.add(txt_promote);
        aryTextViews.add(txt_shopping);

        // An event text is shown directly and the server message is never requested. Otherwise
        // getBannerMessage asks the server and succeeded shows the reply.
        if (bannerEvent != null && !Utils.isEmpty(bannerEvent.text)) {
            showBannerMessage(bannerEvent.text);
        } else {
            getBannerMessage();
        }
    }

    /**
     * Toggles the category at index and deselects all the others. The view tag holds the
     * selection: null or false means off. So a first tap (tag null) turns the category on,
     * coloring its stroke and label with the main color, and a second tap turns it off. Unless
     * index is 2, the pass for each of the other categories also collapses the banner.
     */
    private void topGroupStatus(ArrayList<AvatarImageView> aryAvatarImageviews, ArrayList<TextView> aryTextViews, int index) {
        if (aryAvatarImageviews != null && aryAvatarImageviews.size() > 0) {
            for (int i = 0; i < aryAvatarImageviews.size(); i++) {
                AvatarImageView avatarImageView = aryAvatarImageviews.get(i);
                TextView textView = aryTextViews.get(i);
                if (i == index) {
                    if (avatarImageView.getTag() != null && !avatarImageView.getTag().equals(false)) {
                        avatarImageView.setTag(false);
                        avatarImageView.setStrokeColor(mContext.getColor(R.color.transparent));
                        textView.setTextColor(mContext.getColor(R.color.app_text_main));

                    } else {
                        avatarImageView.setTag(true);
                        avatarImageView.setStrokeColor(mContext.getColor(R.color.colorMain));
                        textView.setTextColor(mContext.getColor(R.color.colorMain));
                    }
                } else {
                    avatarImageView.setTag(false);
                    avatarImageView.setStrokeColor(mContext.getColor(R.color.transparent));
                    textView.setTextColor(mContext.getColor(R.color.app_text_main));

                    if (index != 2) {
                        // The GONE is delayed, so the visibility check on the next line still sees
                        // VISIBLE and the collapse animation starts before the banner is hidden.
                        new Handler().postDelayed(() -> linear_banner.setVisibility(View.GONE), 300);
                        if (linear_banner.getVisibility() == View.VISIBLE)
                            Utility.ViewAnimation(linear_banner, 200, 0, 300);
                    }
                }
            }
        }
    }


    /**
     * Builds the remaining-time text from the current Seoul clock. Run by the executor once a
     * second.
     */
    private void getTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        String nowTime = simpleDateFormat.format(new Date());

        // The HH:mm:ss output above fits this pattern, so the exception and the null check only
        // guard against other input.
        Pattern p = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})"); // expected format
        Matcher m = p.matcher(nowTime);
        if (!m.matches()) throw new IllegalArgumentException("Invalid time format");
        String hour_s = m.group(1), min_s = m.group(2), sec_s = m.group(3);

        if (hour_s == null || min_s == null || sec_s == null) return;

        int hour = Utils.tryParseInt0(hour_s);
        int min = Utils.tryParseInt0(min_s);
        int sec = Utils.tryParseInt0(sec_s);

        // Counts the seconds left until midnight in Seoul. At 21:15:30 the current time is 76530
        // s, so interval = 86400 - 76530 = 9870, which splits into 2 h, 44 min and 30 s. At
        // exactly 00:00:00 the text reads 24 h 0 min 0 s.
        int totalTime = 24 * 60 * 60;
        int currentTime = hour * 3600 + min * 60 + sec;
        int interval = totalTime - currentTime;

        int intervalHour = interval / 3600;
        interval %= 3600;
        int intervalMin = interval / 60;
        interval %= 60;
        int intervalSec = interval;

        String resultString = String.format(Locale.KOREA, "%d%s %d%s %d%s %s",
                intervalHour, mContext.getString(R.string.left_hour),
                intervalMin, mContext.getString(R.string.left_min),
                intervalSec, mContext.getString(R.string.left_sec),
                mContext.getString(R.string.time_left));

        // This runs on the executor's thread; the view is updated on the UI thread.
        txt_time.post(() -> txt_time.setText(resultString));
    }

    /**
     * Requests the banner text with the saved access token. The reply arrives in succeeded, and
     * failed does nothing, so a failure leaves txt_banner unchanged.
     */
    private void getBannerMessage() {
        String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");

        ServerRequest.getSharedServerRequest().getTopGroupBannerMessage(this, mContext, accessToken);
    }

    @Override
    public void onClick(View view) {
        // Before topGroupStatus flips the tag, each category tap reads it to tell the listener
        // whether the category is being switched on: true when the tag is null or false. The
        // listener calls are skipped when no listener was given, but the highlight still toggles.
        if (view == img_banner) {
            if (topLeaderBoardListener != null) topLeaderBoardListener.goToBannerDetail();
        } else if (view == txt_leaderboard) {
            if (topLeaderBoardListener != null) topLeaderBoardListener.goToLeaderBoard();
        } else if (view == img_news) {
            if (topLeaderBoardListener != null)
                topLeaderBoardListener.onClickNews(img_news.getTag() == null || img_news.getTag().equals(false));
            topGroupStatus(aryAvatarImageViews, aryTextViews, 0);
        } else if (view == img_blockchain) {
            if (topLeaderBoardListener != null)
                topLeaderBoardListener.onClickCoin(img_blockchain.getTag() == null || img_blockchain.getTag().equals(false));
            topGroupStatus(aryAvatarImageViews, aryTextViews, 1);
        } else if (view == img_top) {
            if (topLeaderBoardListener != null)
                topLeaderBoardListener.onClickHot(img_top.getTag() == null || img_top.getTag().equals(false));

            // The top button toggles the banner. If top is selected now, this tap turns it off, so
            // the banner collapses from bannerHeight to 0 and is hidden. Otherwise the banner is
            // shown and expands from 0 to bannerHeight.
            if (img_top.getTag() != null && !img_top.getTag().equals(false)) {
                // The GONE is posted, so the visibility check below still sees VISIBLE and the
                // collapse animation starts.
                linear_banner.post(() -> linear_banner.setVisibility(View.GONE));

                if (linear_banner.getVisibility() == View.VISIBLE)
                    Utility.bannerViewAnimation(linear_banner, bannerHeight, 0, 500);
            } else {
                linear_banner.setVisibility(View.VISIBLE);

                Utility.bannerViewAnimation(linear_banner, 0, bannerHeight, 500);
            }

            // With index 2, topGroupStatus leaves the banner alone, because it was handled above.
            topGroupStatus(aryAvatarImageViews, aryTextViews, 2);
        } else if (view == img_newbie) {
            if (topLeaderBoardListener != null)
                topLeaderBoardListener.onClickNewbie(img_newbie.getTag() == null || img_newbie.getTag().equals(false));
            topGroupStatus(aryAvatarImageViews, aryTextViews, 3);
        } else if (view == img_webtoon) {
            if (topLeaderBoardListener != null)
                topLeaderBoardListener.onClickWebtoon(img_webtoon.getTag() == null || img_webtoon.getTag().equals(false));
            topGroupStatus(aryAvatarImageViews, aryTextViews, 4);
        } else if (view == img_funding) {
            if (topLeaderBoardListener != null)
                topLeaderBoardListener.onClickFunding(img_funding.getTag() == null || img_funding.getTag().equals(false));
            topGroupStatus(aryAvatarImageViews, aryTextViews, 5);
        } else if (view == img_promote) {
            if (topLeaderBoardListener != null)
                topLeaderBoardListener.onClickPromote(img_promote.getTag() == null || img_promote.getTag().equals(false));
            topGroupStatus(aryAvatarImageViews, aryTextViews, 6);
        } else if (view == img_shopping) {
            if (topLeaderBoardListener != null)
                topLeaderBoardListener.onClickShopping(img_shopping.getTag() == null || img_shopping.getTag().equals(false));
            topGroupStatus(aryAvatarImageViews, aryTextViews, 7);
        }
    }

    @Override
    public void failed(String error, int nTag) {

    }

    @Override
    public void succeeded(JSONObject resultData) {
        // A null result, or a reply without a message, gives an empty string, which hides the
        // banner text.
        showBannerMessage(resultData == null ? "" : resultData.optString("message"));
    }

    private void showBannerMessage(String message) {
        // An empty message hides the text line instead of showing a blank one.
        if (message.equals("")) {
            txt_banner.setVisibility(GONE);
        } else {
            txt_banner.setVisibility(VISIBLE);
            txt_banner.setSelected(true);

            txt_banner.setText(message);
        }
    }

    @Override
    public void succeedGetArray(JSONArray result) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the countdown only after onDetachedFromWindow has shut the executor down. On
        // the first attach, the constructor's executor is already running. A shut-down executor
        // cannot be reused, so a new one is created.
        if (timerRunnable != null && executorService != null && executorService.isShutdown()) {
            executorService = Executors.newSingleThreadScheduledExecutor();
            executorService.schedule(timerRunnable, 0, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // shutdownNow stops the self-rescheduling countdown, so it no longer posts text to a
        // detached view.
        if (executorService != null) executorService.shutdownNow();
        super.onDetachedFromWindow();
    }


}

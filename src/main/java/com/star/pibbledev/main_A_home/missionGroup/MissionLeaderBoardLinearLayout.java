/*
 * Shows a leaderboard header with a tappable banner image, a link to the full leaderboard, and a
 * countdown to midnight Seoul time that updates every second. The two-argument constructor
 * inflates the layout, starts the countdown on a single-thread scheduled executor and sends a
 * banner request to the server. Each timer tick runs on the executor thread, posts getTime to the
 * UI thread through txt_time, then schedules itself again one second later. onDetachedFromWindow
 * shuts the executor down to end that chain, and onAttachedToWindow builds a new one only when the
 * old one is gone.
 */
package com.star.pibbledev.main_A_home.missionGroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.abdularis.civ.AvatarImageView;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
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

public class MissionLeaderBoardLinearLayout extends LinearLayout implements RequestListener, View.OnClickListener {
    /**
     * Set only by the two-argument constructor. onClick calls it without a null check, so that
     * constructor needs a non-null listener.
     */
    private MissionLeaderBoardListener missionLeaderBoardListener;
    private static final String MISSION_BANNER_EN = "https://media.example/top-group-banner/top_banner_en.jpg";
    private static final String MISSION_BANNER_KO = "https://media.example/top-group-banner/top_banner_ko.jpg";

    private Context mContext;

    TextView txt_banner, txt_time, txt_leaderboard;
    LinearLayout linear_banner;
    ImageView img_banner;
    private int bannerHeight;

    /**
     * executorService is replaced when the view is reattached. timerRunnable reads the field on
     * each tick, so it reschedules itself on whichever executor is current.
     */
    ScheduledExecutorService executorService;
    Runnable timerRunnable;

    /**
     * Only calls super: nothing is inflated and timerRunnable stays null, so onAttachedToWindow
     * starts no timer for a view built this way.
     */
    public MissionLeaderBoardLinearLayout(Context context) {
        super(context);
    }

    public MissionLeaderBoardLinearLayout(Context context, MissionLeaderBoardListener missionLeaderBoardListener) {
        super(context);
        this.missionLeaderBoardListener = missionLeaderBoardListener;
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_list_posts_missiongroup, this, true);

        txt_banner = v.findViewById(R.id.txt_banner);
        txt_time = v.findViewById(R.id.txt_time);
        txt_leaderboard = v.findViewById(R.id.txt_leaderboard);
        // This view is the click listener for both txt_leaderboard and img_banner, and onClick
        // tells them apart by object identity.
        txt_leaderboard.setOnClickListener(this);

        linear_banner = v.findViewById(R.id.linear_banner);
        linear_banner.setVisibility(View.VISIBLE);
        img_banner = v.findViewById(R.id.img_banner);
        img_banner.setOnClickListener(this);

        String prefLang = Utility.getReadPref(context).getStringValue("language");
        if (prefLang != null && prefLang.equals("ko")) {
        } else if (prefLang != null && prefLang.equals("en")) {
        }

        // refreshes the countdown once a second
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // The executor thread must not touch views, so the text update is posted to the UI
                // thread. The next tick is scheduled without waiting for that update to run.
                txt_time.post(new Runnable() {
                    @Override
                    public void run() {
                        getTime();
                    }
                });
                executorService.schedule(this, 1, TimeUnit.SECONDS);
            }
        };

        executorService = Executors.newSingleThreadScheduledExecutor();
        // A zero delay makes the first countdown text appear without waiting a second.
        executorService.schedule(timerRunnable, 0, TimeUnit.SECONDS);

        getBannerMessage();
    }

    private void topGroupStatus(ArrayList<AvatarImageView> aryAvatarImages, ArrayList<TextView> aryTextViews, int position) {
        if (aryAvatarImages != null && aryAvatarImages.size() > 0) {
            for (int i = 0; i < aryAvatarImages.size(); i++) {
                AvatarImageView civ_topGroup = aryAvatarImages.get(i);
                TextView txt_groupName = aryTextViews.get(i);
                if (i == position) {
                    if (civ_topGroup.getTag() == null || civ_topGroup.getTag().equals(false)) {
                        civ_topGroup.setTag(true);
                        civ_topGroup.setStrokeColor(mContext.getColor(R.color.colorMain));
                        txt_groupName.setTextColor(mContext.getColor(R.color.colorMain));
                    } else {
                        civ_topGroup.setTag(false);
                        civ_topGroup.setStrokeColor(mContext.getColor(R.color.transparent));
                        txt_groupName.setTextColor(mContext.getColor(R.color.app_text_main));
                    }
                } else {
                    civ_topGroup.setTag(false);
                    civ_topGroup.setStrokeColor(mContext.getColor(R.color.transparent));
                    txt_groupName.setTextColor(mContext.getColor(R.color.app_text_main));
                }
            }
        }
    }

    // shows the time left until midnight in Seoul
    private void getTime() {
        // Formatting in Asia/Seoul with Locale.ENGLISH gives two-digit fields, which the regex
        // below splits back into hours, minutes and seconds.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));

        String currentTime = format.format(new Date());

        Pattern pattern = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})");
        Matcher matcher = pattern.matcher(currentTime);
        if (matcher.matches()) {
            String hours = matcher.group(1);
            String minutes = matcher.group(2);
            String seconds = matcher.group(3);

            if (hours != null && minutes != null && seconds != null) {
                int currentTimeSeconds = Utils.tryParseInt0(hours) * 3600 + Utils.tryParseInt0(minutes) * 60 + Utils.tryParseInt0(seconds);
                // Example: at 22:15:30 the current second is 80130, which leaves 86400 - 80130 =
                // 6270 seconds, shown as 1 hour 44 minutes 30 seconds. At exactly 00:00:00 the
                // result is 24 hours 0 minutes 0 seconds.
                int leftSeconds = (24 * 3600) - currentTimeSeconds;
                int left_hours = leftSeconds / 3600;
                int left_minutes = (leftSeconds % 3600) / 60;
                int left_seconds = (leftSeconds % 3600) % 60;

                // Numbers are formatted with Locale.KOREA, while the unit words and the trailing
                // phrase come from string resources.
                String timeLeftMessage = String.format(Locale.KOREA,"%d%s %d%s %d%s %s", left_hours,  mContext.getString(R.string.left_hour), left_minutes,  mContext.getString(R.string.left_min), left_seconds,  mContext.getString(R.string.left_sec), mContext.getString(R.string.time_left));
                txt_time.setText(timeLeftMessage);
            }
        } else {
            // This runs inside the posted task, so the exception would be thrown on the UI thread.
            throw new IllegalArgumentException("Invalid time format");
        }
    }

    private void getBannerMessage() {
        // Sends the request with the stored access token, with this view as the RequestListener
        // for the reply.
        String userToken = Utility.getReadPref(mContext).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().getTopGroupBannerMessage(this, mContext, userToken);
    }

    @Override
    public void onClick(View view) {
        if (view == img_banner) {
            missionLeaderBoardListener.goToMissionDetail();
        } else if (view == txt_leaderboard) {
            missionLeaderBoardListener.goToMissionLeaderBoard();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already started a timer, so the first attach does nothing. A new
        // executor is made only after a detach has shut the old one down, which keeps two tick
        // chains from running at once.
        if (timerRunnable != null && (executorService == null || executorService.isShutdown())) {
            executorService = Executors.newSingleThreadScheduledExecutor();
            executorService.schedule(timerRunnable, 0, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (executorService != null) {
            // shutdownNow drops the pending tick, which ends the self-rescheduling chain while the
            // view is off screen.
            executorService.shutdownNow();
        }
        super.onDetachedFromWindow();
    }

    /**
     * These callbacks receive the banner request's result, and their bodies are empty, so neither
     * a reply nor a failure changes the view.
     */
    @Override
    public void succeeded(JSONObject result) { }

    @Override
    public void succeedGetArray(JSONArray strResponse) { }

    @Override
    public void failed(String message, int iCode) { }
}

/*
 * Gives the base switch screen seven post and comment notification keys with their seven switch
 * ids; the base class loads the values, sets the switches and sends one PATCH for each toggle.
 */
package com.star.pibbledev.main_E_more.setting.B_notification;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;

/**
 * Push notification settings for posts and comments.
 */
public class SettingNotificationPostAndCommentActivity extends SettingNotificationSwitchesActivity {
    public SettingNotificationPostAndCommentActivity() {
        // Keys and ids pair by index: the base sizes its arrays from the key array and walks
        // switchIds when binding, so both arrays need the same length and the same order.
        super(R.layout.activity_setting_notification_post_comment,
                new String[]{
                    Constants.UPVOTED_POST,
                    Constants.PUSH_COMMENTED,
                    Constants.UPVOTED_COMMENT,
                    Constants.CREATE_POST,
                    Constants.CREATED_FIRST_POST,
                    Constants.CREATED_DIGITAL_POST,
                    Constants.CREATED_SHOP_POST,
                },
                new int[]{
                    R.id.switch_upvotedPost,
                    R.id.switch_commented,
                    R.id.switch_upvotedComment,
                    R.id.switch_createdPost,
                    R.id.switch_createdFirstPost,
                    R.id.switch_createdDigitalPost,
                    R.id.switch_createdShopPost,
                });
    }
}

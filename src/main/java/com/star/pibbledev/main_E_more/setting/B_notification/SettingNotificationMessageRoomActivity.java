/*
 * Ties the chat new-message setting key to its single switch; the base class loads, shows and
 * patches the value.
 */
package com.star.pibbledev.main_E_more.setting.B_notification;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;

/**
 * Push notification settings for new chat messages.
 */
public class SettingNotificationMessageRoomActivity extends SettingNotificationSwitchesActivity {
    public SettingNotificationMessageRoomActivity() {
        // The key array and the id array must match in length and order.
        super(R.layout.activity_setting_notification_message_room,
                new String[]{
                    Constants.CHAT_NEW_MESSAGE,
                },
                new int[]{
                    R.id.switch_chatNewMessage,
                });
    }
}

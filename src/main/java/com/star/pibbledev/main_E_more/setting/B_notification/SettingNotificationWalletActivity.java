/*
 * Gives the base switch screen three wallet notification keys (deposit, withdraw, PIN code change)
 * with their switches; loading and patching happen in the base class.
 */
package com.star.pibbledev.main_E_more.setting.B_notification;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;

/**
 * Push notification settings for wallet activity.
 */
public class SettingNotificationWalletActivity extends SettingNotificationSwitchesActivity {
    public SettingNotificationWalletActivity() {
        // Index i of the key array belongs to index i of the id array.
        super(R.layout.activity_setting_notification_wallet,
                new String[]{
                    Constants.WALLET_DEPOSIT,
                    Constants.WALLET_WITHDRAW,
                    Constants.WALLET_PINCODE_CHANGED,
                },
                new int[]{
                    R.id.switch_walletDeposit,
                    R.id.switch_walletWithdraw,
                    R.id.switch_walletPincodeChanged,
                });
    }
}

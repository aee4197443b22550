/*
 * Reports whether the cold wallet service returns a seed hash that is neither null nor empty.
 */
package com.star.pibbledev.wallet.A_wallet_main.samsung.util;

import com.samsung.android.sdk.coldwallet.ScwService;

public class ScwGlobal {
    public static boolean getSeedHash(){
        String seedHash = ScwService.getInstance().getSeedHash();
        return (seedHash != null && seedHash.length() > 0);
    }
}

/*
 * Stand-in for the Samsung Blockchain Keystore SDK (com.samsung.android.sdk.coldwallet.ICWWallet): the interface
 * of the keystore's wallet service. The app only uses its class name as the action when it binds that service.
 */
package com.samsung.android.sdk.coldwallet;

public interface ICWWallet {
}

/*
 * Callback pair reporting a download's raw bytes or an error message.
 */
package com.star.pibbledev.services.network;

public interface DownloadListener {

    void DownloadSuccess(byte[] bytes);

    void DownloadFailed(String error);
}

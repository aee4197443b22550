/*
 * Callbacks for a server request: JSON object or array on success, or error text and code.
 */
package com.star.pibbledev.services.network;

import org.json.JSONArray;
import org.json.JSONObject;

public interface RequestListener {

    void succeeded(final JSONObject objResult);

    void succeedGetArray(final JSONArray objResult);

    void failed(final String strError, final int errorCODE);
}

/*
 * Callback pair for a promo request: JSON object on success, message on failure.
 */
package com.star.pibbledev.services.network;

import org.json.JSONObject;

public interface PromoRequestListener {

    void success(JSONObject response);

    void failed(String error);

}

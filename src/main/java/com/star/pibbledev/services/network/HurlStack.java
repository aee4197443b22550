package com.star.pibbledev.services.network;

/**
 * The app's HTTP stack for Volley queues: Volley's HttpURLConnection stack with its defaults.
 */
public class HurlStack extends com.android.volley.toolbox.HurlStack {

    public HurlStack() {
        super();
    }
}

package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/** Stand-in for Fast Android Networking: requests over HttpURLConnection. */
public class AndroidNetworking {
    public static ANRequest get(String url) {
        return new ANRequest("GET", url);
    }

    public static ANRequest post(String url) {
        return new ANRequest("POST", url);
    }
}

package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/** Stand-in for Fast Android Networking's listener of a text answer. */
public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}

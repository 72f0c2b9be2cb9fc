package com.androidnetworking.error;

/** Stand-in for Fast Android Networking's error: why a request failed. */
public class ANError extends Exception {
    /**
     * Only a cause here; the library's ANError also has a code and a body.
     */
    public ANError(Throwable cause) {
        super(cause);
    }
}

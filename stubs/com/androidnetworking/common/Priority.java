package com.androidnetworking.common;

/** Stand-in for Fast Android Networking's priority. Requests here run at once, each on its thread. */
public enum Priority {
    /**
     * The library also has LOW, HIGH and IMMEDIATE.
     */
    MEDIUM
}

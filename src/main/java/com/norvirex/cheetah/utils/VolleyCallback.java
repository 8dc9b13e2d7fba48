/*
 * The pair of callbacks that a VolleyHelper request ends in: the response object, or a short error
 * text.
 */
package com.norvirex.cheetah.utils;

import org.json.JSONObject;

/**
 * The outcome of a Cheetah server request, delivered on the main thread.
 */
public interface VolleyCallback {
    void onSuccess(JSONObject result);

    void onError(String error);
}

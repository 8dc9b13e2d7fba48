/*
 * Base for the typed GET, POST and PATCH requests. The constructor rewrites the URL, tags the
 * request, turns off caching and retries, and wraps the error listener. Volley then calls
 * getHeaders and getBody to send the request, parseNetworkResponse on its worker thread, and
 * deliverResponse with the parsed value.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dranetec.lib.BuildConfig;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * A Volley request to the DraneTec API. The answer is parsed into the given class: JSONObject and
 * JSONArray as they are, anything else with {@link HTGson}. The API prefix of the URL is mapped
 * onto the configured base (R.string.dranetec_api_base).
 */
public abstract class DraneTecNetworkRequest<T> extends Request<T> {

    /**
     * Has a single value; the request constructors accept it.
     */
    public enum HTNetworkClient {
        HT_NETWORK_CLIENT_HTTP
    }

    private static final String API_PREFIX = "https://api.dranetec.com/";
    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    private final String body;
    private final Class<T> responseType;
    private final HTNetworkResponse.Listener<T> listener;

    DraneTecNetworkRequest(String tag, Context context, int method, String url, String body,
                           Class<T> responseType, HTNetworkResponse.Listener<T> listener,
                           final HTNetworkResponse.ErrorListener errorListener) {
        // The wrapper lets callers pass a null error listener without causing a
        // NullPointerException.
        super(method, mapUrl(context, url), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null)
                    errorListener.onErrorResponse(error);
            }
        });
        // Keeps the application context, so a queued request does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.body = body;
        this.responseType = responseType;
        this.listener = listener;
        setTag(tag);
        // Zero retries with a 15-second timeout means a request that times out fails at once.
        setShouldCache(false);
        // Not retried: a repeated POST would store its events twice.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * The URL with the API prefix replaced by the configured base; other URLs are kept.
     */
    public static String mapUrl(Context context, String url) {
        if (url == null || !url.startsWith(API_PREFIX))
            return url;
        return context.getString(R.string.dranetec_api_base) + url.substring(API_PREFIX.length());
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String publishableKey = DraneTec.getPublishableKey(context);
        // The Authorization header is added only when a publishable key is set; otherwise the
        // request goes without one.
        if (!HTTextUtils.isEmpty(publishableKey))
            headers.put("Authorization", "Token " + publishableKey);
        headers.put("User-Agent",
                "DraneTec " + DraneTec.getSDKPlatform() + " " + BuildConfig.SDK_VERSION_NAME + " (Android " + Build.VERSION.RELEASE + ")");
        // Sends the device's zone ID, as given by TimeZone.getDefault().getID(), with every
        // request.
        headers.put("timezone", TimeZone.getDefault().getID());
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Encoded as UTF-8 to match the charset declared in getBodyContentType.
        return body == null ? null : body.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset from the response headers, or UTF-8 when they name none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Object result;
            // JSONObject and JSONArray are parsed by org.json, since Gson would not build them.
            if (responseType == JSONObject.class) {
                result = new JSONObject(json);
            } else if (responseType == JSONArray.class) {
                result = new JSONArray(json);
            } else {
                result = HTGson.gson().fromJson(json, responseType);
            }
            // The cast succeeds because each branch produces an instance of responseType.
            return Response.success(responseType.cast(result), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any parse or cast failure becomes a ParseError, which Volley sends to the error
            // listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener means the parsed response is dropped.
        if (listener != null)
            listener.onResponse(response);
    }
}

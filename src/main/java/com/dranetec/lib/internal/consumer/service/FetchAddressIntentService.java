package com.dranetec.lib.internal.consumer.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reverse-geocodes one LatLng per intent on the worker thread and answers through the
 * ResultReceiver extra. If the platform Geocoder throws IOException, it falls back to the HTTP
 * geocoding endpoint.
 */
public class FetchAddressIntentService extends IntentService {

    private static final String TAG = "FetchAddressService";
    private static final String ENDPOINT_URL =
        "https://maps.googleapis.com/maps/api/geocode/json";

    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    public static final String PACKAGE_NAME = "com.dranetec.lib";
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
    public static final String RESULT_DATA_ADDRESS_KEY = PACKAGE_NAME + ".RESULT_DATA_ADDRESS_KEY";
    public static final String RESULT_DATA_NAME_KEY = PACKAGE_NAME + ".RESULT_DATA_NAME_KEY";
    public static final String RESULT_DATA_LOCATION_KEY = PACKAGE_NAME + ".RESULT_DATA_LOCATION_KEY";
  
    /**
     * {@code true} if/while the service is looking for the address
     */
    public static boolean looking = false;

    /**
     * This constructor is required, and calls the super IntentService(String)
     * constructor with the name for a worker thread.
     */
    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    /**
     * Tries to get the location address using a Geocoder. If successful, sends an address to a
     * result receiver. If unsuccessful, sends an error message instead.

     * This service calls this method from the default worker thread with the intent that started
     * the service. When this method returns, the service automatically stops.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Cleared in deliverResultToReceiver once a result has been sent.
        looking = true;
        // An empty string means no error has been recorded yet. The no-address branch checks it so
        // that an exception's message is not overwritten.
        String errorMessage = "";

        // Get the receiver and the location passed to this service through extras.
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        LatLng location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        StringBuilder completeAddress = new StringBuilder();

        List<Address> address = null;
        try {
            // Only the first match is used, so one result is enough.
            address = geocoder.getFromLocation(location.latitude, location.longitude, 1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems and fall back to the HTTP geocoding API.
            errorMessage = getString(R.string.service_not_available);
            HyperLog.e(TAG, errorMessage, ioException);
            // The fallback may return null. errorMessage keeps the service-not-available text, so
            // that text is what a failed fallback reports.
            address = fetchAddressUsingHTTP(location.latitude, location.longitude);

        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = getString(R.string.invalid_lat_lng_used);
            HyperLog.e(TAG, errorMessage, illegalArgumentException);
        }

        // Handle case where no address was found.
        if (address == null || address.size() == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                HyperLog.i(TAG, errorMessage);
            }
            deliverResultToReceiver(FAILURE_RESULT, errorMessage, null, null, receiver);
        } else {
            Address addressOfLocation = address.get(0);

            String name = addressOfLocation.getFeatureName();
            // Fetch the address lines using getAddressLine,
            // join them, and send them to the thread.
            completeAddress.append(addressOfLocation.getAddressLine(0));
            // Line 0 is appended before the loop, so the loop starts at 1. Null lines are skipped
            // rather than appended as "null".
            for(int i = 1; i <= addressOfLocation.getMaxAddressLineIndex(); i++) {
                //Convert each address to string and concatenate
                if (addressOfLocation.getAddressLine(i) != null){
                    completeAddress.append(", ").append(addressOfLocation.getAddressLine(i));
                }
            }
            StringBuilder concatenatedAddress = new StringBuilder(completeAddress.toString());
            // Fragments after the first keep the leading space left by the ", " joins.
            String[] addressFragments = concatenatedAddress.toString().split(",");
            StringBuilder concatenatedAddressLimited = new StringBuilder();
            int count = 0;
            for (String addressFragment : addressFragments) {
                // To limit the address to 3 lines by default.
                // To limit it to 4 lines if the length of the address elements is greater than 5.
                if (count >= 3 && (count >= 4 || addressFragments.length <= 5)) {
                    break;
                }
                concatenatedAddressLimited.append(addressFragment).append(", ");
                count++;
            }
            // Deleting the last "," from the address
            concatenatedAddressLimited.deleteCharAt(concatenatedAddressLimited.length()-2);
            deliverResultToReceiver(SUCCESS_RESULT, concatenatedAddressLimited.toString(), name, location, receiver);
        }
    }

    private List<Address> fetchAddressUsingHTTP(double latitude, double longitude) {
        Uri.Builder builder = buildBaseRequestUri().appendQueryParameter("sensor", "true");
        Uri.Builder update = builder
                .appendQueryParameter("latlng", String.valueOf(latitude) + "," + String.valueOf(longitude));
        try {
            byte[] jsonreply = download(update.toString());
            return parseResults(jsonreply);
        } catch (IOException e) {
            HyperLog.e(TAG, e.getMessage(), e);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any I/O or JSON failure ends here, and the caller treats null as no address found.
        return null;
    }

    /**
     * Keeps only the first result's formatted_address, as address line 0. No feature name is set,
     * so the name delivered for this path comes from an Address built only from that line.
     */
    private static List<Address> parseResults(byte[] jsonReply) throws JSONException {
        String jsonstring = new String(jsonReply, Charset.forName("UTF-8"));
        JSONObject jsonobj = new JSONObject(jsonstring);
        final JSONArray results = jsonobj.getJSONArray("results");
        if (results == null || results.length() == 0) {
            // getString throws JSONException if "error_message" is absent. That exception
            // propagates and fetchAddressUsingHTTP returns null.
            Log.e(TAG,"parseResults: "+jsonobj.getString("error_message"));
            return null;
        }
        ArrayList<Address> addresses = new ArrayList<Address>(1);
        // Runs once. Index 0 exists because an empty array returned above.
        for (int i = 0; i < 1; i++) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0,results.getJSONObject(i).getString("formatted_address"));
            addresses.add(address);
        }
        return addresses;
    }

    @NonNull
    private Uri.Builder buildBaseRequestUri() {
        // A resource id of 0 means the key resource is not defined. The key parameter is then
        // omitted, as it is for an empty key.
        int key = Utils.getStringResource(this, "google_api_key");
        String googleApiKey = null;
        if (key != 0) {
            googleApiKey = getString(key);
        }
        // Uses the default locale's language, matching the Locale given to the Geocoder. The
        // endpoint's host part is replaced by the google_api_base setting.
        Uri.Builder builder = Uri.parse(ENDPOINT_URL.replace("https://maps.googleapis.com", getString(R.string.google_api_base))).buildUpon().appendQueryParameter("language",Locale.getDefault().getLanguage());
        if (googleApiKey != null && !googleApiKey.isEmpty()) {
            builder = builder.appendQueryParameter("key", googleApiKey);
        }
        return builder;
    }

    private void deliverResultToReceiver(int resultCode, String stringAddress, String name, LatLng location,
                                         ResultReceiver receiver) {
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_ADDRESS_KEY, stringAddress);
        bundle.putString(RESULT_DATA_NAME_KEY, name);
        bundle.putParcelable(RESULT_DATA_LOCATION_KEY, location);
        receiver.send(resultCode, bundle);
        looking = false;
    }

    /**
     * Downloads the content at the given address and returns it as a byte array.
     */
    private static byte[] download(String address) throws IOException {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            URL url = new URL(address);
            URLConnection connection = url.openConnection();
            connection.connect();

            inputStream = connection.getInputStream();
            outputStream = new ByteArrayOutputStream();

            // read returns -1 at end of stream. Each chunk is copied by its actual count, not by
            // the buffer size.
            byte data[] = new byte[4096];
            int count;
            while ((count = inputStream.read(data, 0, data.length)) != -1) {
                outputStream.write(data, 0, count);
            }
            return outputStream.toByteArray();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

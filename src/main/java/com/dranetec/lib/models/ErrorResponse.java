/*
 * Turns a failure into a numeric code and a user-facing message. The constructors cover a generic
 * fallback (151), a free-text message (152), a network error whose code and text come from
 * NetworkErrorUtil, explicit values, and an SDK error type translated through a switch. Only
 * getters are exposed, so values never change after construction.
 */
package com.dranetec.lib.models;

import com.android.volley.VolleyError;
import com.dranetec.lib.internal.common.network.NetworkErrorUtil;

public class ErrorResponse {

    /**
     * The error-type switch sets codes from 100 to 147; the no-argument and message constructors
     * set 151 and 152.
     */
    private int errorCode;

    private String errorMessage;

    /**
     * Used when no detail is known; it matches the switch's default branch, so a bare construction
     * and an unmapped type both report 151.
     */
    public ErrorResponse() {
        errorCode = 151;
        errorMessage = "Something went wrong. Try again later";
    }

    /**
     * Any caller-supplied message gets code 152, so callers can tell a custom message from the
     * generic 151 failure; a null message is stored as is.
     */
    public ErrorResponse(String message) {
        errorCode = 152;
        errorMessage = message;
    }

    /**
     * Both values are handed off to the network utility, which reads them from the same
     * VolleyError; this constructor adds no fallback of its own.
     */
    public ErrorResponse(VolleyError error) {
        errorCode = NetworkErrorUtil.getErrorCode(error);
        errorMessage = NetworkErrorUtil.getMessage(error);
    }

    public ErrorResponse(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Each error type maps to a fixed code and message; a null type makes the switch throw
     * NullPointerException, since switching on an enum reads its ordinal.
     */
    public ErrorResponse(DraneTecError.Type error) {
        switch (error) {

            case PUBLISHABLE_KEY_NOT_CONFIGURED:
                errorCode = 100;
                errorMessage = "PublishableKey not configured. Please set PublishableKey to proceed further. Refer to https://docs.dranetec.com/sdks/android/setup.html#step-2-configure-the-sdk for more information.";
                break;

            case USER_ID_NOT_CONFIGURED:
                errorCode = 102;
                errorMessage = "User not configured. Please set UserId to proceed further.";
                break;

            case PLAY_SERVICES_UNAVAILABLE:
                errorCode = 103;
                errorMessage = "Play Services not available. Please update play services to proceed further.";
                break;

            case PERMISSIONS_NOT_REQUESTED:
                errorCode = 104;
                errorMessage = "Location Permissions not granted. Grant Location Permission to the app to proceed further.";
                break;

            case LOCATION_SETTINGS_DISABLED:
                errorCode = 105;
                errorMessage = "Location Settings not enabled. Enable Location Settings to proceed further.";
                break;

            case LOCATION_SETTINGS_LOW_ACCURACY:
                errorCode = 106;
                errorMessage = "Location Settings enabled in LOW_ACCURACY mode. Enable them in HIGH_ACCURACY mode for better" +
                        " results.";
                break;

            // Connectivity error and network disabled share code 107 and one message, so callers
            // cannot tell them apart by code.
            case NETWORK_CONNECTIVITY_ERROR:
            case NETWORK_DISABLED:
                errorCode = 107;
                errorMessage = "Network Connection disabled. Please check your network connectivity and try again.";
                break;

            // Code 108 is for an unstable or missing network, as opposed to 107 for a disabled
            // one.
            case NETWORK_UNAVAILABLE:
                errorCode = 108;
                errorMessage = "Network Connection unstable or unavailable. Please check your network connectivity and try " +
                        "again.";
                break;

            case GOOGLE_API_CLIENT_CONN_FAILED:
                errorCode = 110;
                errorMessage = "GoogleAPIClient connection failed. Please try again in some time.";
                break;

            case GOOGLE_API_CLIENT_CONN_SUSPENDED:
                errorCode = 111;
                errorMessage = "GoogleAPIClient connection suspended. Please try again in some time.";
                break;

            case LOCATION_SETTINGS_CHANGE_UNAVAILABLE:
                errorCode = 112;
                errorMessage = "Location Services change unavailable. Please check your settings and try again.";
                break;

            case INVALID_LOCATION_RECEIVED:
                errorCode = 121;
                errorMessage = "Invalid Location received because of no GPS fix. Please try again in some time.";
                break;

            case GET_CURRENT_LOCATION_TIMED_OUT:
                errorCode = 122;
                errorMessage = "Fetching current location timed out. Please try again in some time.";
                break;

            case INVALID_ETA_RECEIVED:
                errorCode = 123;
                errorMessage = "Unable to fetch eta for your destination. Please try again.";
                break;

            case USER_IS_ALREADY_TRACKING:
                errorCode = 125;
                errorMessage = "User is already being tracked. Stop tracking first to proceed further.";
                break;

            case NO_ACTIVE_ACTION_FOR_USER:
                errorCode = 126;
                errorMessage = "No active actions for user so tracking won't be resumed";
                break;

            case INVALID_ACTION_ID_LIST:
                errorCode = 141;
                errorMessage = "Invalid ActionId parameter. Please try again with valid ActionIds.";
                break;

            // List and single variants use distinct codes, 146 for a short-code list and 145 for
            // one short code, and likewise 141 and 143 for action ids, so codes do not follow case
            // order here.
            case INVALID_SHORT_CODE_LIST:
                errorCode = 146;
                errorMessage = "Invalid ShortCode parameter. Please try again with valid ShortCodes.";
                break;

            case INVALID_SHORT_CODE:
                errorCode = 145;
                errorMessage = "Invalid ShortCode parameter. Please try again with valid ShortCode.";
                break;

            case INVALID_ACTION_ID:
                errorCode = 143;
                errorMessage = "Invalid ActionId parameter. Please try again with valid ActionId.";
                break;

            case INVALID_COLLECTION_ID:
                errorCode = 147;
                errorMessage = "Invalid CollectionId parameter. Please try again with valid CollectionId.";
                break;

            case INVALID_UNIQUE_ID:
                errorCode = 144;
                errorMessage = "Invalid UniqueId parameter. Please try again with valid UniqueId.";
                break;

            // Code 131 marks an empty action id passed to complete action, separate from 143 for
            // an action id that was given but is invalid.
            case INVALID_PARAM_ACTION_ID:
                errorCode = 131;
                errorMessage = "Complete action failed. Action Id cannot be empty. Please try again with a valid Action" +
                        " Id.";
                break;

            case ACTION_ID_LIST_FOR_DIFFERENT_USER:
                errorCode = 142;
                errorMessage = "ActionIds belong to different users. Please try again with valid ActionIds.";
                break;

            // Any type without its own case falls back to the generic code 151 and message.
            default:
                errorCode = 151;
                errorMessage = "Something went wrong. Try again later";
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

/*
 * Collects selected startup checks and reports the first one that fails. Each validate method
 * records a result, or for location only a request flag, and returns the builder for chaining.
 * apply then evaluates the recorded checks in a fixed order (publishable key, Play Services,
 * location permission and setting, user id) and stops at the first failure. That failure's
 * ErrorResponse is sent to each non-null callback, logged and returned; null comes back when every
 * requested check passes.
 */
package com.dranetec.lib.internal.common.util;

import android.content.Context;
import android.util.Log;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.callbacks.DraneTecEventCallback;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecError;

public class ValidationBuilder {

    private Context context;
    /**
     * In each Boolean check field, null means the check was not requested and apply skips it. True
     * or false is the result captured when the matching validate method ran.
     */
    private Boolean playService = null;
    private DraneTecCallback callback;
    private Boolean publishableKey = null;
    private Boolean userId = null;
    private Boolean locationService = null;
    private DraneTecEventCallback eventCallback;


    public ValidationBuilder(Context context, DraneTecCallback callback, DraneTecEventCallback eventCallback) {
        this.context = context;
        this.callback = callback;
        this.eventCallback = eventCallback;
    }


    public ValidationBuilder validatePublishableKey() {
        publishableKey = DraneTecUtils.isPublishableKeyConfigured(context);
        return this;
    }

    public ValidationBuilder validatePlayService() {
        playService = DraneTecUtils.isPlayServicesAvailable(context);
        return this;
    }

    /**
     * Only marks the check as requested. The permission and location-setting lookups run inside
     * apply, so they reflect state at apply time.
     */
    public ValidationBuilder validateLocationService() {
        locationService = true;
        return this;
    }

    public ValidationBuilder validateUserId() {
        // Reads the user id at call time, so an id set after this call but before apply is not
        // seen.
        userId = !HTTextUtils.isEmpty(DraneTec.getUserId());
        return this;
    }


    public ErrorResponse validateAll() {
        validatePublishableKey().validatePlayService().validateLocationService().validateUserId();
        return apply();
    }

    public ErrorResponse apply() {
        ErrorResponse error = null;
        Boolean result = true;

        if (publishableKey != null) {
            result &= publishableKey;
            if(!publishableKey) error = new ErrorResponse(DraneTecError.Type.PUBLISHABLE_KEY_NOT_CONFIGURED);
        }

        // Each later block runs only while result is still true, so only the first failing check's
        // error is kept. With neither a publishable key nor Play Services, only
        // PUBLISHABLE_KEY_NOT_CONFIGURED is reported.
        if(result) {
            if(playService != null) {
                result &= playService;
                if(!playService) {
                    error = new ErrorResponse(DraneTecError.Type.PLAY_SERVICES_UNAVAILABLE);
                    HyperLog.e("ContentValues", "Play Services error: " + DraneTecUtils.getPlayServicesError(context));
                    Log.e("ContentValues", "Play Services error: " + DraneTecUtils.getPlayServicesError(context));
                }
            }
        }
        if(result) {
            if (this.locationService != null && this.locationService) {
                // Permission is tested before the location setting, so a device lacking both gets
                // PERMISSIONS_NOT_REQUESTED.
                if(!DraneTecUtils.isLocationPermissionAvailable(context)) {
                    error = new ErrorResponse(DraneTecError.Type.PERMISSIONS_NOT_REQUESTED);
                    result = false;
                }
                else if(!DraneTecUtils.isLocationEnabled(context)) {
                    error = new ErrorResponse(DraneTecError.Type.LOCATION_SETTINGS_DISABLED);
                    result = false;
                }
            }
        }
        if(result) {
            if (userId != null) {
                result &= userId;
                if (!userId) {
                    error = new ErrorResponse(DraneTecError.Type.USER_ID_NOT_CONFIGURED);
                }
            }
        }

        // Every path that makes result false also sets error, so both callbacks and the log
        // receive the same error object that is returned.
        if (!result && error != null) {
            if(callback != null)
                callback.onError(error);

            if(eventCallback != null)
                eventCallback.onError(error);

            HyperLog.e("ContentValues", error.getErrorMessage());
        }
        return error;
    }
}

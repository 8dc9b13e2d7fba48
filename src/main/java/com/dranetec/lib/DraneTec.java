package com.dranetec.lib;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.models.VehicleType;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.ConsumerClient;
import com.dranetec.lib.models.ActionParams;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.ServiceNotificationParams;
import com.dranetec.lib.models.UserParams;

import java.util.Date;
import java.util.List;

/**
 * Public facing class of DraneTec.
 * Exposes DraneTec APIs for enabling location tracking and referencing of POIs in software programs
 */
public class DraneTec {

	/**
	 * Request code to with which RuntimePermission is available to the application.
	 */
	public static final int REQUEST_CODE_LOCATION_PERMISSION = 0x00;

	/**
	 * Request code to with which LocationServices activity is launched.
	 */
	public static final int REQUEST_CODE_LOCATION_SERVICES = 0x01;

	/**
	 * Filled lazily by initializeDraneTecImpl, which every public method calls before
	 * delegating. An instance set through injectDraneTecImpl is kept rather than replaced.
	 */
	private static DraneTecImpl draneTecImpl;

	private static void initializeDraneTecImpl() {
		// The singleton is looked up only while the field is null, so later calls never overwrite
		// an injected instance.
		if (draneTecImpl == null)
			draneTecImpl = DraneTecImpl.getInstance();
	}

	// Replaces the implementation instance used by this class.
	static void injectDraneTecImpl(DraneTecImpl draneTecImpl) {
		// Passing null makes the next public call fall back to DraneTecImpl.getInstance().
		DraneTec.draneTecImpl = draneTecImpl;
	}

	/**
	 * Initializes the DraneTec SDK.
	 *
	 * @param context
	 *            Application reference for which DraneTec is initialized to
	 *            track and monitor.
	 * @param publishableKey
	 *            DraneTec publishable key.
	 */
	public static void initialize(@NonNull Context context, @NonNull String publishableKey) {
		// The cached instance is set before delegating. BaseIntentService calls the same
		// implementation method with a null key.
		initializeDraneTecImpl();
		draneTecImpl.initialize(context, publishableKey);
	}

	/**
	 * Get or create the User that is associated with this SDK instance.
	 * Empty UserParams are used when none are given.
	 * @param userParams
	 *            User information to be saved on server.
	 * @param callback
	 *            Returns the result of the operation.
	 */
	public static void getOrCreateUser(@Nullable UserParams userParams, @Nullable DraneTecCallback callback) {
		// A null argument is replaced with empty UserParams, so createUser always receives a
		// non-null value.
		if (userParams == null)
			userParams = new UserParams();

		initializeDraneTecImpl();
		draneTecImpl.createUser(userParams, callback);
	}

	/**
	 * Update the User that is associated with this SDK instance.
	 *
	 * @param userParams
	 *            User information to be saved on server.
	 * @param callback
	 *            Returns the result of the operation.
	 */
	public static void updateUser(@Nullable UserParams userParams, @Nullable DraneTecCallback callback) {
		// Null params are rejected before the implementation is touched or looked up. The error
		// goes to the callback when one is given, otherwise only to the log.
		if (userParams == null) {
			if (callback != null) {
				callback.onError(new ErrorResponse("UserParams shouldn't be null"));
			} else {
				HyperLog.e("DraneTec", "updateUser: UserParams shouldn't be null");
			}
			return;
		}

		initializeDraneTecImpl();
		draneTecImpl.updateUser(userParams, callback);
	}

	/**
	 * Checks if the location permission is available.
	 *
	 * @param context
	 *            Context used to check the permission.
	 * @return Availability of location permission.
	 * <br/>
	 * <i>true</i> : Permission available. <br/>
	 * <i>false</i> : Permission not available.
	 */
	public static boolean checkLocationPermission(Context context) {
		initializeDraneTecImpl();
		// Initialization here only sets the cached instance. The answer comes from DraneTecUtils
		// alone.
		return DraneTecUtils.isLocationPermissionAvailable(context);
	}


	/**
	 * Requests location permission.
	 *
	 * <p><b>Note:</b> It is important to note that the activity should
	 * override &#064;onRequestPermissionsResult to receive results of
	 * activity.requestPermissions or activity.requestPermission. If you are
	 * declaring this method in a fragment, you should call the same method from
	 * your hosting activity
	 *
	 * @param activity Activity object to host the AlertDialog, when any custom
	 *                 message is to be shown regarding permissions.
	 * @see android.app.Activity#onRequestPermissionsResult(int, String[],
     *      int[]).
	 * @see android.support.v4.app.ActivityCompat#requestPermissions(android.app.Activity,
     *      String[], int).
	 */
	public static void requestPermissions(@NonNull Activity activity) {
		initializeDraneTecImpl();
		draneTecImpl.requestPermissions(activity);
	}

	/**
     * Requests location permission, passing a title and message along.
     *
     * @see #requestPermissions(Activity)
	 */
    public static void requestPermissions(@NonNull Activity activity, String title, String message) {
		initializeDraneTecImpl();
		draneTecImpl.requestPermissions(activity, title, message);
	}

	/**
	 * Checks if the location services (GPS) is available.
	 *
	 * @param context
	 *            Application context.
	 * @return Availability of Location services.
	 * <br/>
	 * <i>true</i> : Location services available. <br/>
	 * <i>false</i> : Location services not available.
	 */
	public static boolean checkLocationServices(Context context) {
		initializeDraneTecImpl();
		// As with the permission check, the result comes from DraneTecUtils, not from the cached
		// instance.
		return DraneTecUtils.isLocationEnabled(context);
	}

	/**
	 * Starts an activity to request Location services.
	 *
	 * <p>
	 * <b>Note:</b> It is important to note that the activity should override
	 * the &#064;onActivityResult to receive the results of the resolution
	 * activity launched to request location services.
	 *
	 * @param activity
	 *            Activity to be launched to enable location services.
	 * @see android.app.Activity#onActivityResult(int, int, Intent)
	 */
	public static void requestLocationServices(@NonNull Activity activity) {
		initializeDraneTecImpl();
		draneTecImpl.requestLocationServices(activity, null);
	}

	/**
     * Fetches the current location from the device.
	 *
	 * @param callback
	 *            Implementation of DraneTecCallback.
	 */
	public static void getCurrentLocation(@NonNull DraneTecCallback callback) {
		initializeDraneTecImpl();
		draneTecImpl.getCurrentLocation(callback);
	}

    /**
     * Fetches the saved current location from the device.
     *
     * @return DraneTecLocation saved current location
     */
	public static DraneTecLocation getSavedCurrentLocation() {
		initializeDraneTecImpl();
		// Returns synchronously with whatever the implementation has stored. getCurrentLocation
		// fetches through a callback instead.
		return draneTecImpl.getSavedCurrentLocation();
	}

	/**
	 * Returns time taken to reach destination location in the device.
	 *
	 * @param destinationLatLng
	 *            Location coordinates of the destination.
	 * @param vehicleType
     *            The type of the vehicle.
     * @param callback
	 *            Callback containing the time (in seconds).
     */
	public static void getETA(@NonNull LatLng destinationLatLng,
                              @Nullable VehicleType vehicleType,
                              @NonNull DraneTecCallback callback) {
		initializeDraneTecImpl();
		draneTecImpl.getETA(destinationLatLng, vehicleType, callback);
	}

	/**
	 * Resumes location tracking in the device.
	 *
	 * @param callback
	 *            Returns the result of the operation.
	 */
	public static void resumeTracking(@Nullable DraneTecCallback callback) {
		initializeDraneTecImpl();
		draneTecImpl.resumeTracking(callback);
	}


    /**
     * To create a mock Action
     *
     * @param actionParams
     *            Mandatory action parameters.
     * @param startLocation
     *            Start location of the action.
     * @param currentLocation
     *            Current location of the actor.
     * @param callback
     *            Returns the result of the operation.
     */
    public static void createMockAction(@NonNull ActionParams actionParams, @NonNull LatLng startLocation, @NonNull LatLng currentLocation, @NonNull DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.createMockAction(actionParams, startLocation, currentLocation, callback);
    }

    /**
     * To create a mock Action
     *
     * @param actionParams
     *            Mandatory action parameters.
     * @param currentLocation
     *            Current location of the actor.
     * @param callback
     *            Returns the result of the operation.
     */
    public static void createMockAction(@NonNull ActionParams actionParams, @NonNull LatLng currentLocation, @NonNull DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.createMockAction(actionParams, currentLocation, callback);
    }

    /**
     * To create a mock Action
     *
     * @param actionParams
     *            Mandatory action parameters.
     * @param callback
     *            Returns the result of the operation.
     */
    public static void createMockAction(@NonNull ActionParams actionParams, @NonNull DraneTecCallback callback) {
        initializeDraneTecImpl();
        // Null is passed as the current location, reaching the same implementation overload as the
        // variant that takes a current location.
        draneTecImpl.createMockAction(actionParams, null, callback);
    }

	/**
	 * Creates an Action.
	 *
	 * @param actionParams
	 *            Mandatory action parameters.
	 * @param callback
	 *            Returns the result of the operation.
	 */
	public static void createAction(@Nullable ActionParams actionParams, @NonNull DraneTecCallback callback) {
		initializeDraneTecImpl();
		// actionParams is annotated nullable and is forwarded as given, with no null check in this
		// class.
		draneTecImpl.createAction(actionParams, callback);
	}

	/**
	 * To update ActionParams of an Action
	 *
	 * @param actionId Unique identifier of the Action.
	 * @param actionParams Parameters of the Action
	 * @param callback Returns the result of the operation.
	 * @see ActionParams
	 */
	public static void updateAction(@NonNull String actionId, @NonNull ActionParams actionParams, @NonNull DraneTecCallback callback) {
		initializeDraneTecImpl();
		draneTecImpl.updateAction(actionId, actionParams, callback);
	}

    /**
     * Updates the Place of the Actions in the given collection.
     */
    public static void updateActionPlaceByCollectionId(@NonNull String collectionId, @NonNull Place place, DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.updateActionPlaceByCollectionId(collectionId, place, callback);
    }

	/**
	 * Get all the Actions that are in pending state for the user.
	 *
	 * @param callback
	 *            Callback containing list of pending Actions.
	 */
	public static void getPendingActions(@NonNull final DraneTecCallback callback) {
		initializeDraneTecImpl();
		draneTecImpl.getPendingActions(callback);
	}

	/**
	 * Get the Action based on the id.
	 *
	 * @param actionId
	 *            Identifier of the Action.
	 * @param callback
	 *            Returns the result of the operation.
	 *            {@link DraneTecCallback#onSuccess(SuccessResponse)}
	 * @see Action
	 */
	public static void getAction(@NonNull String actionId, @NonNull DraneTecCallback callback) {
		initializeDraneTecImpl();
		draneTecImpl.getAction(actionId, callback);
	}

	/**
	 * Get the Action for a short code.
	 *
	 * @param shortCode
	 *            Short code of the Action.
	 * @param callback
	 *            Returns the result of the operation.
	 *            {@link DraneTecCallback#onSuccess(SuccessResponse)}
	 * @see Action
	 */
	public static void getActionForShortCode(@NonNull String shortCode, @NonNull DraneTecCallback callback) {
		initializeDraneTecImpl();
		draneTecImpl.getActionForShortCode(shortCode, callback);
	}

	/**
	 * Get the Action for a unique identifier.
	 *
	 * @param uniqueId Unique identifier of the Action.
	 * @param type Type of the Action to filter by, or null for any type.
	 * @param callback
	 *            Returns the result of the operation.
	 *            {@link DraneTecCallback#onSuccess(SuccessResponse)}
	 * @see Action
	 */
	public static void getActionForUniqueId(@NonNull String uniqueId, @Nullable String type, @NonNull DraneTecCallback callback) {
		initializeDraneTecImpl();
		draneTecImpl.getActionForUniqueId(uniqueId, type, callback);
	}

	/**
	 * Get all actions associated with a collectionId
	 *
	 * @param collectionId
	 *            Collection identifier of the Action.
	 * @param type
	 *            Type of the Actions to filter by, or null for any type.
	 * @param callback
	 *            Returns the result of the operation.
	 *            {@link DraneTecCallback#onSuccess(SuccessResponse)}
	 * @see Action
	 */
	public static void getActionsForCollectionId(@NonNull String collectionId, @Nullable String type, @NonNull DraneTecCallback callback) {
		initializeDraneTecImpl();
		draneTecImpl.getActionsForCollectionId(collectionId, type, callback);
	}

	/**
	 * Start tracking of an Action.
	 *
	 * @param actionIds
	 *            Identifiers of the Actions.
	 * @param callback
	 *            Returns the result of the operation.
	 *            {@link DraneTecCallback#onSuccess(SuccessResponse)}
	 * @see Action
	 */
	public static void trackAction(@NonNull List<String> actionIds, @NonNull DraneTecCallback callback) {
		initializeDraneTecImpl();
		draneTecImpl.trackAction(actionIds, callback);
	}

	/**
	 * Start tracking of an Action.
	 *
	 * @param uniqueId
	 *            Identifier of the Action.
	 * @param callback
	 *            Returns the result of the operation.
	 *            {@link DraneTecCallback#onSuccess(SuccessResponse)}
	 * @see Action
	 */
	public static void trackActionByUniqueId(@NonNull String uniqueId, @NonNull DraneTecCallback callback) {
		initializeDraneTecImpl();
		draneTecImpl.trackActionByUniqueId(uniqueId, callback);
	}

	/**
	 * Start tracking of an Action.
	 *
	 * @param collectionId
	 *            collectionId of the Action.
	 * @param callback
	 *            Returns the result of the operation.
	 *            {@link DraneTecCallback#onSuccess(SuccessResponse)}
	 * @see Action
	 */
	public static void trackActionByCollectionId(@NonNull String collectionId, @NonNull DraneTecCallback callback) {
		initializeDraneTecImpl();
		draneTecImpl.trackActionByCollectionId(collectionId, callback);
	}

    /**
     * Removes the specified Actions.
     *
     * @param actionIds
     *            Identifiers of the Actions.
     */
    public static void removeActions(List<String> actionIds) {
        initializeDraneTecImpl();
        draneTecImpl.removeActions(actionIds);
    }

	/**
	 * Completes an Action.
	 *
	 * @param actionId
	 *            Identifier of the Action.
	 */
	public static void completeAction(@NonNull String actionId) {
		initializeDraneTecImpl();
		// No result comes back from this call. completeActionInSync is the variant that reports
		// the outcome through a callback.
		draneTecImpl.completeAction(actionId);
	}

	/**
	 * Completes an Action.
	 *
	 * @param uniqueId
	 *            Unique identifier of the Action.
	 */
	public static void completeActionWithUniqueId(@NonNull String uniqueId) {
		initializeDraneTecImpl();
		draneTecImpl.completeActionWithUniqueId(uniqueId);
	}

	/**
	 * Completes an Action and reports the result to the callback.
	 * An empty id is reported as an error.
	 */
	public static void completeActionInSync(@NonNull String actionId, @NonNull DraneTecCallback callback) {
		// This is checked before initialization. The callback is invoked directly here, so an
		// empty id with a null callback throws a NullPointerException.
		if (HTTextUtils.isEmpty(actionId)) {
			callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID));
			return;
		}
		initializeDraneTecImpl();
		// Both in-sync completion methods share this call, and the slot holding the non-null id
		// tells which kind it is. The action id goes in the first slot and the unique id in the
		// second.
		draneTecImpl.completeActionInSync(actionId, null, null, callback);
	}

	/**
	 * Completes an Action by its unique identifier and reports the result to the callback.
	 * An empty id is reported as an error.
	 */
	public static void completeActionWithUniqueIdInSync(@NonNull String uniqueId, @NonNull DraneTecCallback callback) {
		if (HTTextUtils.isEmpty(uniqueId)) {
			callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_UNIQUE_ID));
			return;
		}
		initializeDraneTecImpl();
		// The unique id goes in the second slot, with the action id slot left null.
		draneTecImpl.completeActionInSync(null, uniqueId, null, callback);
	}

	/**
     * Pauses location tracking.
     */
    public static void pauseTracking() {
		initializeDraneTecImpl();
		// No callback is passed, so the caller is never told whether pausing succeeded.
		draneTecImpl.pauseTracking(null);
	}

    /**
     * Completes Mock-Action locally.
     *
     * @param actionId
     *            Identifier of the Action.
     */
    public static void completeMockAction(String actionId) {
        initializeDraneTecImpl();
        draneTecImpl.completeMockAction(actionId);
    }

    /**
     * Completes the Action with the given unique identifier.
     *
     * @param uniqueId
     *            Unique identifier of the Action.
     */
    public static void completeMockActionWithUniqueId(String uniqueId) {
        initializeDraneTecImpl();
        // This makes the same implementation call as completeActionWithUniqueId, not the one used
        // by completeMockAction.
        draneTecImpl.completeActionWithUniqueId(uniqueId);
    }

	/**
	 * Check the state of location tracking.
	 *
	 * @return Tracking state.
	 */
	public static boolean isTracking() {
		initializeDraneTecImpl();
		return draneTecImpl.isTracking();
	}

    /**
     * Check the state of Mock-Action.
     *
     * @return Mock-Action tracking state.
     */
    public static boolean isMockTracking() {
        initializeDraneTecImpl();
        return draneTecImpl.isMockTracking();
    }

    /**
     * Disables or enables the persistent notification.
     *
     */
    public static void disablePersistentNotification(boolean disable) {
        initializeDraneTecImpl();
        draneTecImpl.disablePersistentNotification(disable);
    }

	/**
	 * Enables the error logs.
	 * Specify ERROR level to enable only error logs.
	 * Specify VERBOSE level to enable more logs.
	 *
	 * @param logLevel
	 *            logging level to be used (can be one of HyperLog.ERROR,
	 *            HyperLog.WARN, HyperLog.INFO, HyperLog.DEBUG, HyperLog.ASSERT,
	 *            HyperLog.VERBOSE)
	 *
	 */
	public static void enableDebugLogging(int logLevel) {
		initializeDraneTecImpl();
		draneTecImpl.enableDebugLogging(logLevel);
	}

    /**
     * Enable mock locations
     *
     * @param enable
     */
    public static void enableMockLocations(boolean enable) {
        initializeDraneTecImpl();
        draneTecImpl.enableMockLocations(enable);
    }

	/**
	 * Sets the customizable parameters for the service notification.
	 *
	 * @param serviceNotificationParams
	 */
	public static boolean setServiceNotificationParams(ServiceNotificationParams serviceNotificationParams) {
		initializeDraneTecImpl();
		// Returns the implementation's boolean result for the given params unchanged.
		return draneTecImpl.setServiceNotificationParams(serviceNotificationParams);
	}

	/**
	 * Remove custom service notification settings previously set using {@link #setServiceNotificationParams(ServiceNotificationParams)} method.
	 * <p/>
	 * Clears custom service notification params.
	 */
	public static void clearServiceNotificationParams() {
		initializeDraneTecImpl();
		// Delegates without arguments. This undoes what setServiceNotificationParams stored
		// through the same implementation instance.
		draneTecImpl.clearServiceNotificationParams();
	}

	/**
	 * Returns published key for the instance initiated.
	 *
	 * @param context
	 *            Application instance.
	 * @return DraneTec publishable key.
	 */
	public static String getPublishableKey(Context context) {
		initializeDraneTecImpl();
		return draneTecImpl.getPublishableKey(context);
	}

	/**
	 * Returns user id for the instance initiated.
	 *
	 * @return user id.
	 */
	public static String getUserId() {
		initializeDraneTecImpl();
		return draneTecImpl.getUserID();
	}

	/**
	 * Fetches user object
	 *
	 * @param callback
	 *            Returns the result of the operation
	 *            {@link DraneTecCallback#onSuccess(SuccessResponse)}
	 * @see User
	 */
	public static void getUser(@NonNull DraneTecCallback callback) {
		initializeDraneTecImpl();
		draneTecImpl.getUser(callback);
	}

	/**
	 * Returns the SDK version being used.
	 *
	 * @return SDK Version.
	 */
	public static String getSDKVersion() {
		initializeDraneTecImpl();
		return draneTecImpl.getSDKVersion();
	}

	/**
	 * Fetches the platform through which the SDK is being accessed.
	 *
	 * @return Platform.
	 */
	public static String getSDKPlatform() {
		initializeDraneTecImpl();
		return draneTecImpl.getSDKPlatform();
	}

	/**
	 * Sets the platform environment through which the SDK is being accessed.
	 *
	 */
	public static void setSDKPlatform(String platform) {
		initializeDraneTecImpl();
		draneTecImpl.setSDKPlatform(platform);
	}

    /**
     * Returns Consumer Client Object using this SDK instance, to use Consumer APIs instead of
     * Driver APIs.
     *
     * @return ConsumerClient
     */
    public static ConsumerClient getConsumerClient() {
        initializeDraneTecImpl();
        return draneTecImpl.getConsumerClient();
    }

    /**
     * Fetches placeline information of the Device for a given day.
     *
     * @param day The Date of the day.
     * @param callback Returns the placeline in {@link PlacelineResponse}
     *
     */
    public static void getPlaceline(@NonNull Date day, DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.getPlaceline(day, callback);
    }

    /**
     * Pushes the device logs.
     *
     */
    public static void pushDeviceLogs() {
        initializeDraneTecImpl();
        draneTecImpl.pushDeviceLogs();
    }
}

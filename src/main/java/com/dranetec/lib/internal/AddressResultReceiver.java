/*
 * Turns the address lookup result from FetchAddressIntentService into a Place and hands it to a
 * nested callback interface. On SUCCESS_RESULT it copies the location, address and optional name
 * from the result bundle. On any other code it only logs the bundle's address string and delivers
 * nothing.
 */
package com.dranetec.lib.internal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.service.FetchAddressIntentService;
import com.dranetec.lib.models.Place;

@SuppressLint("ParcelCreator")
public class AddressResultReceiver extends android.os.ResultReceiver {
	public static final String TAG = "AddressResultReceiver";

	/**
	 * This may be null, in which case a successful result is built but dropped.
	 */
	private ResultReceiver resultReceiver;

	public AddressResultReceiver(Handler handler, ResultReceiver resultReceiver) {
		super(handler);
		this.resultReceiver = resultReceiver;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {

		if (resultCode == FetchAddressIntentService.SUCCESS_RESULT) {
			Place place = new Place();
			LatLng latLng = resultData.getParcelable(FetchAddressIntentService.RESULT_DATA_LOCATION_KEY);
			String address = resultData.getString(FetchAddressIntentService.RESULT_DATA_ADDRESS_KEY);
			String name = resultData.getString(FetchAddressIntentService.RESULT_DATA_NAME_KEY);
			// The location is set only when the bundle holds one.
			if (latLng != null)
				place.setLocation(latLng.latitude, latLng.longitude);
			place.setAddress(address);
			// A blank name is skipped, so Place keeps whatever name it had by default.
			if(!HTTextUtils.isEmpty(name))
				place.setName(name);
			if (resultReceiver != null)
				resultReceiver.onResultReceiver(place);
		} else {

			HyperLog.d(TAG, "onReceiveResult: " + resultData.getString(FetchAddressIntentService.RESULT_DATA_ADDRESS_KEY));
		}
	}

	/**
	 * Callback interface to get the result of the address request
	 */
	public interface ResultReceiver {
		public void onResultReceiver(Place place);
	}


}

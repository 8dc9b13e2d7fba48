/*
 * Lets the user choose a pickup and a drop-off on a map, shows nearby vehicles, draws a driving
 * route between the two points and then opens BookRideActivity. Both places are kept as Gson JSON
 * under the "pickup_place" and "dropoff_place" keys of SharedValues, and each rebuild of the
 * bottom panel reads them back from there. setUpDraneTecBottomView configures the map fragment and
 * registers a callback, and that callback calls setBottomView once the bottom panel exists.
 * Choosing a place stores it, rebuilds the panel and requests a route when both places are set.
 * The book button needs two taps: the first draws the route, and the second opens the booking
 * screen.
 */
package com.norvirex.cheetah.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.OkHttpRequestHandler;
import com.google.maps.PendingResult;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.LatLng;
import com.google.maps.model.TrafficModel;
import com.google.maps.model.TravelMode;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.dranetec.lib.tracking.basemvp.BaseView;
import com.dranetec.lib.tracking.model.MarkerModel;
import com.norvirex.cheetah.R;
import com.norvirex.cheetah.base.MyDraneTecMapAdapter;
import com.norvirex.cheetah.library_edited.DraneTecMapFragmentEdited;
import com.norvirex.cheetah.library_edited.PlaceSelectorEdited;
import com.norvirex.cheetah.menu.AboutUsActivity;
import com.norvirex.cheetah.models.User;
import com.norvirex.cheetah.utils.SharedValues;
import com.norvirex.cheetah.utils.Utils;
import com.norvirex.cheetah.utils.VolleyCallback;
import com.norvirex.cheetah.utils.VolleyHelper;
import com.norvirex.cheetah.widgets.DetailsPanelView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own navigation drawer; the floating button opens the drawer, and back handling
 * closes it first.
 */
public class GenerateRideActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Looked up again on every panel rebuild, so it always refers to the fragment currently in the
     * layout.
     */
    private DraneTecMapFragmentEdited mDraneTecMapFragment;
    /**
     * Null until the first location answer; showCurrentLocation uses that null to detect the first
     * fix, and convertLocationToPlace needs it set.
     */
    private Location mCurrentLocation = null;
    private int mNoOfCars = 0;
    /**
     * Every pending request in this queue is cancelled in onStop when the queue is not null.
     */
    private RequestQueue mRequestQueue = null;
    VolleyHelper volleyHelper = new VolleyHelper(this);
    private View mLoadingView = null;
    private DirectionsResult mDirectionsResult = null;
    /**
     * Set by addPolyline and cleared in onResume; while it is true, the book button opens
     * BookRideActivity instead of requesting a route.
     */
    private boolean isPolylineCreated = false;
    /**
     * Filled by checkTripData from storage, and read by getDirectionsApiResult, which must run
     * after it.
     */
    Place mPickUp, mDropOff;
    TextView start_search,end_search;
    FloatingActionButton fab;
    private MyDraneTecMapAdapter myDraneTecMapAdapter;


    /**
     * Chooses which stored slot the place selector fills: pickup when true, drop-off when false.
     */
    private boolean isPickUp;
    /**
     * True while the map shows the place selector; back then returns to the booking panel instead
     * of closing the screen.
     */
    private boolean isSearchClicked;
    View headerView;
    private Button bt_cancel;
    /**
     * Shared panel instance from DetailsPanelView; setBottomView adds the inflated search view
     * into it.
     */
    private BaseView mBaseView;
    private TextView find_ride;
    /**
     * Sets isPickUp only when the "pickup_place" extra is present, so otherwise it keeps its
     * default of false.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("pickup_place")) {
            isPickUp = intent.getBooleanExtra("pickup_place", false);
        }
    }
    @Override
    protected void locationServicesEnabled() {
        super.locationServicesEnabled();
        setUpDraneTecBottomView();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (isSearchClicked) {
            isSearchClicked = false;
            fab.setVisibility(View.VISIBLE);
            setUpDraneTecBottomView();
        }
        else {
            finish();
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_ride_drawer_layout);
        Log.e("generateride","created");
        isSearchClicked = false;
        mLoadingView = findViewById(R.id.loading_view);
        mCoordinatorLayout = findViewById(R.id.coordinator_layout);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.LEFT);
            }
        });
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        headerView = navigationView.getHeaderView(0);
        setUpNavHeader();

        getIntentData();
        if(!isInternetConnected()) {
            showNetworkError();
        }

        // Runs before the panel setup; the location result arrives later and stores the pickup.
        showCurrentLocation();
        setUpDraneTecBottomView();
    }

    @Override
    protected void onResume() {
        // Any earlier route must be requested again after resuming. Because onCreate also asks for
        // a location, the launch makes two requests, and only the one answered first counts as the
        // first fix.
        super.onResume();
        checkLocationServices();
        isPolylineCreated = false;
        showCurrentLocation();

    }

    @Override
    protected void onStop() {
        // Cancels every queued request, since the filter accepts each request.
        super.onStop();
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_about) {
            launchActivity(AboutUsActivity.class, false);
            return true;
        }
        DrawerLayout drawer =  findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds the search bar with pickup and drop-off fields, clear buttons and the book button,
     * then fills the texts from storage.
     */
    private void setBottomView() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View topView = inflater.inflate(R.layout.place_selector_custom_view, null);

        // The view is attached only when the shared panel and its bottom container exist; the
        // listeners below are still wired up.
        if (mBaseView != null && topView != null && mBaseView.mBottomView != null) {
            mBaseView.addBottomView(topView);
        }

        start_search = topView.findViewById(R.id.st_search_text_view);
        end_search = topView.findViewById(R.id.ds_search_text_view);
        find_ride = topView.findViewById(R.id.bt_book_ride);
        ImageView start_search_clear = topView.findViewById(R.id.st_empty_button);
        ImageView end_search_clear = topView.findViewById(R.id.empty_button_end);
        // A stored pickup with no address is replaced by a geocoded one from the current location.
        // showCurrentLocation stores a pickup without an address on the screen's first location
        // fix, so this normally runs after it.
        if (mCurrentLocation != null) {
            if (SharedValues.getValue(mContext, "pickup_place") == null ||
                    new Gson().fromJson(SharedValues.getValue(mContext, "pickup_place"), Place.class).getAddress() == null) {
               SharedValues.saveValue(mContext, "pickup_place", new Gson().toJson(convertLocationToPlace()));
            }
        }
        // Tapping either field switches to the place selector for that slot and hides the drawer
        // button while searching.
        start_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSearchClicked = true;
                isPickUp = true;
                fab.setVisibility(View.GONE);
                setUpDraneTecBottomView();
            }
        });

        end_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPickUp = false;
                isSearchClicked = true;
                fab.setVisibility(View.GONE);
                setUpDraneTecBottomView();
            }
        });

        // Clearing removes the stored place, so checkTripData fails until a new place is chosen.
        start_search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start_search.setText("");
                SharedValues.saveValue(mContext, "pickup_place", null);
            }
        });

        end_search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                end_search.setText("");
                SharedValues.saveValue(mContext, "dropoff_place", null);
            }
        });

        // With both places stored, the first tap requests a route. After addPolyline has set the
        // flag, the next tap opens BookRideActivity and ends this screen. Missing data shows an
        // error instead.
        find_ride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkTripData()) {
                    if (!isPolylineCreated) {
                        getDirectionsApiResult();
                    } else {
                        Intent intent = new Intent(mContext, BookRideActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    showSnackBar(getString(R.string.error_search), true);
                }
            }
        });

        // Runs after the storage check above, so a pickup that was just geocoded shows its address
        // at once.
        updateSearchView();
    }

    /**
     * Expects a user object to be stored under "user"; the header shows its name and phone.
     */
    private void setUpNavHeader() {
        User user = SharedValues.getUserObject(mContext, "user");
        TextView user_name = headerView.findViewById(R.id.navUserName);
        user_name.setText(user.getName());
        TextView mobile_no = headerView.findViewById(R.id.navMobileNumber);
        mobile_no.setText(user.getPhone());
    }

    /**
     * The map style, adapter and panel are applied again on every call. The fragment switches to
     * the place selector only in search mode, where the current-location button is shown just for
     * the pickup.
     */
    private void setUpDraneTecBottomView() {
        mDraneTecMapFragment = (DraneTecMapFragmentEdited) getSupportFragmentManager()
                .findFragmentById(R.id.htMapfragment);
        mDraneTecMapFragment.setMapStyle(R.raw.mapstyle_uberx);
        myDraneTecMapAdapter = new MyDraneTecMapAdapter(mContext);
        mDraneTecMapFragment.setMapAdapter(myDraneTecMapAdapter);
        mBaseView = DetailsPanelView.getInstance();
        mDraneTecMapFragment.setUseCase(mBaseView);
        if (isSearchClicked) {
            PlaceSelectorEdited placeSelector = (PlaceSelectorEdited) mDraneTecMapFragment.setUseCaseType(MapFragmentView.Type.PLACE_SELECTOR);
            if (isPickUp) {
                // If PickUpPlace then show current location button else hide the button
                placeSelector.setShowCurrentLocation(true);
            } else {
                placeSelector.setShowCurrentLocation(false);
            }
        }
        mDraneTecMapFragment.setMapCallback(new MapFragmentCallback() {
            @Override
            public void onBottomBaseViewCreated(final int useCaseType) {
                super.onBottomBaseViewCreated(useCaseType);
                if (mBaseView != null) {
                    setBottomView();
                }
            }

            @Override
            public void onMapLoadedCallback(Context context, GoogleMap googleMap) {
                super.onMapLoadedCallback(context, googleMap);
                mDraneTecMapFragment.bindMapBound();

            }

            @Override
            public void onExpectedPlaceSelected(Place place) {
                super.onExpectedPlaceSelected(place);
                if (place != null) {
                    if (isPickUp) {
                        SharedValues.saveValue(mContext, "pickup_place", new Gson().toJson(place));
                    } else {
                        SharedValues.saveValue(mContext, "dropoff_place", new Gson().toJson(place));
                    }
                    isSearchClicked = false;
                    fab.setVisibility(View.VISIBLE);
                    setUpDraneTecBottomView();
                    if (checkTripData()) {
                        getDirectionsApiResult();
                    }
                }
            }
        });

    }


    /**
     * Shows a progress dialog, requests nearby vehicles and puts a marker at each position
     * returned.
     */
    private void displayCheetahNearMyLocation() {
        Utils.showProgressDialog(mActivity,false);
        volleyHelper.getNearbyCabs(new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Utils.hideProgressDialog();
                    if (result.length() > 0) {
                        // Entries are read by keys "0", "1" and so on up to the object's length.
                        // With keys "0" and "2", the length is 2, so reading "1" throws and is
                        // skipped, and "2" is never read.
                        for (int i = 0; i < result.length(); i++) {
                            try {
                                JSONObject jsonObject = result.getJSONObject(String.valueOf(i));
                                String lat = jsonObject.getString("latitude");
                                String lng = jsonObject.getString("longitude");
                                String people = jsonObject.getString("people");
                                // The value is discarded, but getString throws when the key is
                                // absent, so such an entry gets no marker.
                                jsonObject.getString("vehicle_number");
                                // Coordinates that arrive as the text "null" are skipped; any
                                // other text that is not a number makes parseDouble throw, and the
                                // outer catch ends the loop.
                                if (!"null".equals(lat) && !"null".equals(lng)) {
                                    // The "people" value is used only as the location's provider
                                    // name.
                                    Location location = new Location(people);
                                    location.setLatitude(Double.parseDouble(lat));
                                    location.setLongitude(Double.parseDouble(lng));
                                    showMarker(location, false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        showSnackBar(getString(R.string.no_cars_available), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Utils.hideProgressDialog();
                showSnackBar(error);
            }
        });
        // Runs as soon as the request is queued, without waiting for the answer, so the user's own
        // location shows first.
        mLoadingView.setVisibility(View.GONE);
        showMarker(mCurrentLocation, true);
    }

    private void showCurrentLocation() {
        Utils.showProgressDialog(mActivity, true);
        // The screen's first fix overwrites the stored pickup with a Place that holds coordinates
        // but no address. Later fixes, as when the screen resumes, keep the pickup the user chose.
        DraneTec.getCurrentLocation(new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse response) {
                Utils.hideProgressDialog();
                Location currentLocation = (Location) response.getResponseObject();
                boolean isFirstFix = mCurrentLocation == null;
                mCurrentLocation = currentLocation;
                if (isFirstFix) {
                    Place place = new Place();
                    place.setLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                    SharedValues.saveValue(mContext, "pickup_place", new Gson().toJson(place));
                }
                displayCheetahNearMyLocation();
            }
            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                Utils.hideProgressDialog();

            }
        });
    }
    /**
     * Uses the stored pickup as the current location and shows the vehicles around it; nothing
     * happens when no pickup with coordinates is stored.
     */
    private void showPickUpLocation() {
        String value = SharedValues.getValue(mContext, "pickup_place");
        if (!TextUtils.isEmpty(value)) {
            Place pickUpPlace = new Gson().fromJson(value, Place.class);
            if (pickUpPlace != null && pickUpPlace.getLocation() != null) {
                // The provider name is left empty because only the coordinates are used.
                mCurrentLocation = new Location("");
                mCurrentLocation.setLatitude(pickUpPlace.getLocation().getLatitude());
                mCurrentLocation.setLongitude(pickUpPlace.getLocation().getLongitude());
                displayCheetahNearMyLocation();
            }
        }
    }

    /**
     * Does nothing until the fragment exists or when the location is null. The user's own position
     * turns on the map's location layer, and any other position gets a biker marker.
     */
    private void showMarker(Location location, boolean isMyLocation) {
        if (mDraneTecMapFragment != null && location != null) {
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude());
            if (isMyLocation) {
                mDraneTecMapFragment.setMyLocationEnabled();
            } else {
                MarkerModel markerModelOptions = new MarkerModel(latLng, R.drawable.ic_biker, MarkerModel.Type.CUSTOM);
                markerModelOptions.setZIndex(0);
                mDraneTecMapFragment.addOrUpdateMarker(markerModelOptions);
            }

        }
    }
    /**
     * Needs mPickUp and mDropOff from checkTripData. It marks both ends on the map and then
     * requests a driving route asynchronously.
     */
    private void getDirectionsApiResult() {
        Utils.showProgressDialog(this,true);

        DateTime now = new DateTime();
        try {
            // A missing place or location throws here; the outer catch hides the dialog and shows
            // the message.
            LatLng destination = new LatLng(mDropOff.getLocation().getLatitude(), mDropOff.getLocation().getLongitude());
            com.google.android.gms.maps.model.LatLng dropOff = new com.google.android.gms.maps.model.LatLng(mDropOff.getLocation().getLatitude(), mDropOff.getLocation().getLongitude());
            MarkerModel destinationMarker = new MarkerModel(dropOff, R.drawable.icondestination_marker, MarkerModel.Type.CUSTOM);
            // Marker titles are read from storage under "heading" and "You".
            mDraneTecMapFragment.addOrUpdateMarker(destinationMarker).setTitle(SharedValues.getValue(mContext, "heading"));

            LatLng origin = new LatLng(mPickUp.getLocation().getLatitude(), mPickUp.getLocation().getLongitude());
            com.google.android.gms.maps.model.LatLng pickUp = new com.google.android.gms.maps.model.LatLng(mPickUp.getLocation().getLatitude(), mPickUp.getLocation().getLongitude());
            MarkerModel originMarker = new MarkerModel(pickUp, R.drawable.iconsource_marker, MarkerModel.Type.CUSTOM);
            mDraneTecMapFragment.addOrUpdateMarker(originMarker).setTitle(SharedValues.getValue(mContext, "You"));

            // The request runs on the client's own threads and its answer comes back to the UI
            // thread. The traffic model is applied only together with a departure time, which is
            // why "now" is passed. The context and its threads are shut down once it has answered.
            final GeoApiContext geoApiContext = getGeoApiContext();
            DirectionsApi.newRequest(geoApiContext)
                    .mode(TravelMode.DRIVING)
                    .origin(origin)
                    .destination(destination)
                    .departureTime(now)
                    .alternatives(true)
                    .trafficModel(TrafficModel.BEST_GUESS)
                    .setCallback(new PendingResult.Callback<DirectionsResult>() {
                        @Override
                        public void onResult(final DirectionsResult result) {
                            // Shut down before switching threads, because this context serves only
                            // this one request.
                            geoApiContext.shutdown();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The screen may be gone by the time the route arrives.
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    // The route is kept only when the screen still exists; then it
                                    // is drawn and the map is fitted to it.
                                    mDirectionsResult = result;
                                    addPolyline();
                                    try{
                                        Log.d("cheetah", "mDirectionsResult  " + new JSONObject(new Gson().toJson(mDirectionsResult)).toString(3));
                                        mDraneTecMapFragment.bindMapBound();
                                        Utils.hideProgressDialog();
                                    }catch (Exception e) {
                                        Log.e("cheetah","mDirectionsResult  ",e);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(final Throwable e) {
                            geoApiContext.shutdown();
                            Log.e("cheetah","Directions",e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    Utils.hideProgressDialog();
                                    showSnackBar(e.getMessage());
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            Log.e("cheetah","Exception",e);
            Utils.hideProgressDialog();
            showSnackBar(e.getMessage());
        }

    }
    /**
     * Draws the stored route; a caught ArrayIndexOutOfBoundsException leaves the flag false, so
     * the next tap requests again.
     */
    private void addPolyline() {
        try {
            if (mDraneTecMapFragment != null && mDirectionsResult != null) {
                mDraneTecMapFragment.addDirectionResult(mDirectionsResult);
                isPolylineCreated = true;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("cheetah", "getTimeRequired : " + e.getMessage());
        }
    }

    /**
     * Reloads both places from storage on every call. Gson gives null for a missing value, so a
     * cleared slot makes this false.
     */
    private boolean checkTripData() {
        mPickUp = new Gson().fromJson(SharedValues.getValue(mContext, "pickup_place"), Place.class);
        mDropOff = new Gson().fromJson(SharedValues.getValue(mContext, "dropoff_place"), Place.class);
        if (mPickUp != null && mDropOff != null) {
            return true;
        }

        return false;
    }
    /**
     * A pickup stored from the first fix has no address, so its field stays blank until
     * setBottomView stores a geocoded one.
     */
    private void updateSearchView() {
        Place pickUpPlace = new Gson().fromJson(SharedValues.getValue(mContext, "pickup_place"), Place.class);
        Place dropOffPlace = new Gson().fromJson(SharedValues.getValue(mContext, "dropoff_place"), Place.class);
        if (pickUpPlace != null) {
            start_search.setText(pickUpPlace.getAddress());
        }
        if (dropOffPlace != null) {
            end_search.setText(dropOffPlace.getAddress());
        }
    }

    /**
     * Returns the first address line of the single nearest match, or null when the lookup fails.
     * An empty result list makes get(0) throw, and the catch turns that into null.
     */
    private String getAddressFromLocation(double latitude, double longitude) {
        Geocoder geocoder;
        String address = null;
        try {
            geocoder = new Geocoder(mContext, Locale.getDefault());
            // Here 1 represent max location result to returned, by documents it recommended 1 to 5
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            address = addresses.get(0).getAddressLine(0);
        } catch (Exception e) {
            Log.e("cheetah", "getAddressFromLocation :: (" + latitude + " , " + longitude + ")" + e.getMessage());
        }
        return address;
    }
    /**
     * Needs mCurrentLocation to be set; the address may be null when geocoding fails.
     */
    private Place convertLocationToPlace() {
        Place place = new Place();
        place.setLocation(mCurrentLocation);
        place.setAddress(getAddressFromLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
        return place;
    }

    /**
     * Builds a client whose requests all go to the configured base URL with the server key, at
     * most three queries per second.
     */
    private GeoApiContext getGeoApiContext() {
        final HttpUrl base = HttpUrl.parse(getString(R.string.google_api_base));
        OkHttpRequestHandler.Builder requests = new OkHttpRequestHandler.Builder();
        requests.okHttpClientBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                HttpUrl url = chain.request().url();
                // Keeps the original path without its leading slash and the encoded query; a path
                // such as /maps/api/directions/json with its query is sent under the base URL's
                // path with the same query.
                return chain.proceed(chain.request().newBuilder().url(base.newBuilder()
                        .addEncodedPathSegments(url.encodedPath().substring(1)).encodedQuery(url.encodedQuery()).build()).build());
            }
        });
        GeoApiContext.Builder builder = new GeoApiContext.Builder(requests);
        builder.apiKey(getString(R.string.google_api_server_key));
        builder.queryRateLimit(3);
        return builder.build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}

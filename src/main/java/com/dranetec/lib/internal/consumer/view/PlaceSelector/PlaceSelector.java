/*
 * Shows a place search panel in the map screen's bottom view. Typed text goes through a debounced
 * search that fills a suggestion list, and an empty field brings back recent history. A "choose on
 * map" mode instead reverse-geocodes the camera position after each idle event. Reverse-geocode
 * results return through onResultReceiver, which routes them by the shared mode flag either into
 * the list's current-location row or into the address card. Picking a place notifies the parent
 * fragment through ButtonListener, stores it as a recent place and removes this fragment. onCreate
 * must read the arguments before onCreateView builds the views, and onAttach takes both listeners
 * from the parent fragment.
 */
package com.dranetec.lib.internal.consumer.view.PlaceSelector;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.R;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.AddressResultReceiver;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.consumer.service.FetchAddressIntentService;
import com.dranetec.lib.internal.consumer.utils.AnimationUtils;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.dranetec.lib.tracking.basemvp.BaseView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Implements AddressResultReceiver.ResultReceiver, so addresses found by FetchAddressIntentService
 * are delivered back to onResultReceiver.
 */
public class PlaceSelector extends BaseView implements AddressResultReceiver.ResultReceiver {
    private static final String TAG = "SearchView";

    /**
     * With SOURCE retention the annotation only serves compile-time checks. Values are 0, 1 and 3,
     * and WRAP_CONTENT is set only by the choose-on-map layout.
     */
    @Retention(RetentionPolicy.SOURCE)
    public static @interface State {
        int COLLAPSED = 0;
        int EXPANDED = 1;
        // internal state
        int WRAP_CONTENT = 3;
    }

    /**
     * Root of the inflated place_selector_view layout. initiateView looks up every other view
     * field inside it.
     */
    public FrameLayout mSearchLayout;
    public RecyclerView mRecyclerView;
    public EditText mSearchSrcEditTextView;
    public ImageView mEmptyBtn;
    public ImageView backArrow;
    public ProgressBar mProgressBar;
    public ProgressBar mChooseOnMapProgressBar;
    public TextView mTitle;
    public LinearLayout mPlaceSelectorResult;
    public LinearLayout mChooseOnMapLayout;
    public SavedState mSavedState;
    /**
     * Created in initiateView. Methods that may run earlier, such as showSuggestions and
     * onResultReceiver, check it for null.
     */
    private PlaceSelectorAdapter adapter;
    /**
     * Assigned near the end of initiateView. The click handlers that write recent places only run
     * later, on user input.
     */
    UserPreferences userPreferences;
    public RelativeLayout mSearchTopBar;
    /**
     * Fallback point for reverse geocoding, used when the consumer client has no usable saved
     * current location.
     */
    LatLng currentLatLng;
    TextView mPlaceAddress;
    Button mAddDestinationButton;

    /**
     * Starts as EXPANDED. onCreateView replaces it with any "state" value found in the saved
     * instance bundle.
     */
    int mPlaceSelectorState = State.EXPANDED;
    /**
     * True between showChooseOnMapView and hideChooseOnMapView. Back handling, camera-idle lookups
     * and geocode results all branch on it.
     */
    boolean isChooseOnMapSelected;
    /**
     * -1 means the collapsed height is not known yet. A "height" argument or the first COLLAPSED
     * call fills it in, and the value is then reused.
     */
    int height = -1;
    public ButtonListener mButtonListener;
    private boolean isShowCurrentLocation;
    Place mChooseOnMapSelectedPlace;


    /**
     * Puts the type and, only for a non-null point, a {latitude, longitude} array into the
     * arguments; onCreate reads it back. For example, (12.5, 77.6) is stored as [12.5, 77.6].
     */
    public static PlaceSelector newInstance(LatLng currentLatLng) {
        PlaceSelector placeSelectorViewFragment = new PlaceSelector();
        Bundle args = new Bundle();
        args.putInt("type", MapFragmentView.Type.PLACE_SELECTOR);
        if (currentLatLng != null) {
            args.putDoubleArray("latlng", new double[]{currentLatLng.latitude, currentLatLng.longitude});
        }
        placeSelectorViewFragment.setArguments(args);
        return placeSelectorViewFragment;
    }

    /**
     * Guards the text watcher, the delayed search, its success callback and the lookup in
     * setCurrentLocationLatLng.
     */
    private boolean mIsSearchOpen = false;
    /**
     * Shared by the debounced search and the camera-idle lookups. Removing all of its callbacks
     * therefore cancels both kinds.
     */
    private Handler searchHandler = new Handler();
    /**
     * Latest field text. It is passed to adapter.setQuery before list data is swapped.
     */
    public CharSequence mUserQuery;
    /**
     * Text last handled by onTextChanged. It is compared with the next text to skip repeated
     * searches.
     */
    public CharSequence mOldQueryText;
    private Runnable searchRunnable;
    public PlaceSelectorViewListener mPlaceSelectorViewListener;
    public OnQueryTextListener mOnQueryChangeListener;
    /**
     * True only while clearFocus runs, so requestFocus refuses focus during that time.
     */
    private boolean mClearingFocus;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The search layout is inflated with no parent, so it has no layout params yet.
        // showSearch, which sets its height, is called only after initiateView has passed the
        // layout to addBottomView.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mSearchLayout = (FrameLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.place_selector_view, null);
        initiateView();
        // showSearch sets the open flag before any state is restored.
        showSearch();
        //get state from savedInstance
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("state")) {
                mPlaceSelectorState = savedInstanceState.getInt("state");
            }
        }

        // Applies the restored state, or the EXPANDED default, to the bottom view height.
        setPlaceSelectorState(mPlaceSelectorState);

        return view;
    }

    /**
     * COLLAPSED uses half the screen height, computed once. For example, a 1920 px tall display
     * gives 960. WRAP_CONTENT fits the content, and EXPANDED or any other value fills the parent.
     * If the measurement throws, the error is logged, but the state is still recorded.
     */
    public void setPlaceSelectorState(@State int state) {
        if (state == State.COLLAPSED) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            try {
                // A value from the "height" argument or an earlier collapse skips the display
                // measurement.
                if (height == -1) {
                    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                    height = displayMetrics.heightPixels;
                    //set half height by default
                    height = height / 2;
                }
                mBottomView.getLayoutParams().height = height;
                mBottomView.requestLayout();
            } catch (Exception e) {
                HyperLog.e(TAG, "onCreateView: ", e);
            }

        } else if (state == State.WRAP_CONTENT) {
            mBottomView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mBottomView.requestLayout();
        } else {
            mBottomView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            mBottomView.requestLayout();
        }
        this.mPlaceSelectorState = state;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before onCreateView, so currentLatLng is already set when initiateView falls back
        // to it.
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("latlng")) {
                double[] latlng = bundle.getDoubleArray("latlng");
                if (latlng != null) {
                    currentLatLng = new LatLng(latlng[0], latlng[1]);
                    // The point comes from the "latlng" argument written by newInstance as
                    // {latitude, longitude}. It is kept for initiateView's lookup; reverse
                    // geocoding happens here only if search is already open.
                    if (isSearchOpen())
                        reverseGeoCodeToAddress(currentLatLng);
                }
            }
            // newInstance does not write this key. When a caller supplies it, it replaces the
            // half-screen height used by COLLAPSED.
            if (bundle.containsKey("height")) {
                height = bundle.getInt("height", -1);
            }
        }

    }

    public
    @State
    int getPlaceSelectorState() {
        return mPlaceSelectorState;
    }

    /**
     * Both listeners are taken only when the parent is a MapFragmentView. If that parent does not
     * implement both interfaces, the casts throw. Otherwise the listeners stay null, and every
     * call site checks for that.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof MapFragmentView) {
            mButtonListener = (ButtonListener) getParentFragment();
            mPlaceSelectorViewListener = (PlaceSelectorViewListener) getParentFragment();
        } else
            Log.e(TAG, "onAttachFragment: parent fragment must implement onviewcreated");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending search or map lookup must not run once the view is gone: without a context it
        // cannot build its request.
        searchHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The adapter reads this flag through the showCurrentLocation callback whenever it asks, so a
     * later change applies on the next refresh.
     */
    public void setShowCurrentLocation(boolean showCurrentLocation) {
        this.isShowCurrentLocation = showCurrentLocation;
    }

    /**
     * Finds the views, wires the listeners, creates the adapter and starts the first
     * reverse-geocode. It then hands the layout to addBottomView, after which showSearch can size
     * it.
     */
    private void initiateView() {
        mTitle = (TextView) mSearchLayout.findViewById(R.id.title);
        mProgressBar = (ProgressBar) mSearchLayout.findViewById(R.id.progress_bar);
        mPlaceSelectorResult = (LinearLayout) mSearchLayout.findViewById(R.id.place_selector_result);
        mChooseOnMapLayout = (LinearLayout) mSearchLayout.findViewById(R.id.choose_on_map_layout);
        mSearchTopBar = (RelativeLayout) mSearchLayout.findViewById(R.id.search_top_bar);
        mRecyclerView = (RecyclerView) mSearchLayout.findViewById(R.id.suggestion_recycler_view);
        mSearchSrcEditTextView = (EditText) mSearchLayout.findViewById(R.id.search_edit_text);
        mEmptyBtn = (ImageView) mSearchLayout.findViewById(R.id.empty_button);
        backArrow = (ImageView) mSearchLayout.findViewById(R.id.back_arrow);
        mPlaceAddress = (TextView) mSearchLayout.findViewById(R.id.place_address);
        mAddDestinationButton = (Button) mSearchLayout.findViewById(R.id.add_destination_button_clicked);
        mChooseOnMapProgressBar = (ProgressBar) mSearchLayout.findViewById(R.id.choose_on_map_progress_bar);
        // Tints the spinner drawable with the tracking_experience color, using SRC_ATOP so only
        // its drawn pixels change.
        mChooseOnMapProgressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(mContext, R.color.tracking_experience), PorterDuff.Mode.SRC_ATOP);

        mSearchSrcEditTextView.setOnClickListener(mOnClickListener);
        mEmptyBtn.setOnClickListener(mOnClickListener);

        initSearchView();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.stopNestedScroll();
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

        adapter = new PlaceSelectorAdapter(mContext);
        mRecyclerView.setAdapter(adapter);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Selecting a row puts its text in the field, notifies the parent, saves the place as
        // recent and closes the search. closeSearch also removes this fragment.
        adapter.setItemClickListener(new PlaceSelectorAdapter.ItemClickListener() {

            @Override
            public void onItemClicked(Place place) {
                // The field is filled only when a query listener is set. With a null tag, the
                // watcher treats the new text as user input.
                if (mOnQueryChangeListener != null) {
                    mEmptyBtn.setVisibility(View.VISIBLE);
                    mSearchSrcEditTextView.setText(place.getPlaceDisplayString());
                    mSearchSrcEditTextView.setTag(null);
                }
                if (mButtonListener != null) {
                    mButtonListener.onItemClicked(place);
                }
                userPreferences.setRecentPlace(place);
                closeSearch();
            }

            @Override
            public void onMyLocationClicked(Place place) {
                if (mOnQueryChangeListener != null) {
                    mEmptyBtn.setVisibility(View.VISIBLE);
                    mSearchSrcEditTextView.setText(place.getPlaceDisplayString());
                    mSearchSrcEditTextView.setTag(null);
                }
                if (mButtonListener != null) {
                    mButtonListener.onMyLocationClicked(place);
                }
                userPreferences.setRecentPlace(place);
                closeSearch();
            }

            @Override
            public void onChooseOnMapClicked() {
                showChooseOnMapView();
                if (mButtonListener != null) {
                    mButtonListener.onChooseOnMapClicked();
                }
            }

            @Override
            public boolean showCurrentLocation() {
                return isShowCurrentLocation;
            }
        });
        setSearchTopBarListener();

        mSearchSrcEditTextView.setFocusableInTouchMode(true);
        // Only key-down is examined, so the up event of the same press returns false. Back first
        // leaves map mode; otherwise, while search is open, it notifies the parent and closes.
        // Returning true consumes the key.
        mSearchSrcEditTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (isChooseOnMapSelected) {
                                hideChooseOnMapView();
                                return true;
                            }
                            if (isSearchOpen()) {
                                if (mButtonListener != null) {
                                    mButtonListener.OnBackButtonClicked();
                                }
                                closeSearch();
                                adapter.notifyDataSetChanged();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });
        // showChooseOnMapView makes this layout focusable in touch mode, so it can receive the
        // back key while the list is hidden.
        mChooseOnMapLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (isChooseOnMapSelected) {
                                hideChooseOnMapView();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });
        // Same two steps as the back key: leave map mode first, and only otherwise close the
        // search and notify the parent.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isChooseOnMapSelected) {
                    hideChooseOnMapView();
                } else {
                    closeSearch();
                    if (mButtonListener != null) {
                        mButtonListener.OnBackButtonClicked();
                    }
                }

            }
        });

        mAddDestinationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mChooseOnMapSelectedPlace stays null until the first reverse-geocode result
                // arrives in choose-on-map mode; until then there is no place to add.
                if (mChooseOnMapSelectedPlace == null)
                    return;
                // The center marker is hidden before the parent is told about the place.
                // closeSearch then removes this fragment.
                mMapFragmentView.hideChooseOnMapMarkerImage();
                if (mButtonListener != null)
                    mButtonListener.onItemClicked(mChooseOnMapSelectedPlace);
                userPreferences.setRecentPlace(mChooseOnMapSelectedPlace);
                closeSearch();
            }
        });
        // A non-null saved current location is preferred over the argument point. If neither
        // exists, reverseGeoCodeToAddress returns without starting the service.
        userPreferences = DraneTec.getConsumerClient().getUserPreferences();
        if (userPreferences.getCurrentLocation() != null && !userPreferences.getCurrentLocation().isLocationNull()) {
            reverseGeoCodeToAddress((userPreferences.getCurrentLocation()).getLatLng());
        } else {
            reverseGeoCodeToAddress(currentLatLng);
        }
        addBottomView(mSearchLayout);
    }

    public void showBackArrow(boolean enable) {
        if (enable) {
            backArrow.setVisibility(View.VISIBLE);
        } else {
            backArrow.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true (consumed) only in map mode, after leaving it. Otherwise it returns false and
     * leaves back handling to the caller.
     */
    @Override
    public boolean onBackButtonClicked() {
        if (isChooseOnMapSelected) {
            hideChooseOnMapView();
            return true;
        }
        return false;
    }

    /**
     * WRAP_CONTENT shrinks the bottom view to the address card. The flag is set last, after which
     * camera-idle events start lookups and geocode results go to the card.
     */
    void showChooseOnMapView() {
        hideKeyboard(mChooseOnMapLayout);
        setPlaceSelectorState(State.WRAP_CONTENT);
        mChooseOnMapLayout.setFocusableInTouchMode(true);
        mPlaceSelectorResult.setVisibility(View.GONE);
        mChooseOnMapLayout.setVisibility(View.VISIBLE);
        mMapFragmentView.showChooseOnMapMarkerImage();
        mMapFragmentView.showBackButton();
        isChooseOnMapSelected = true;
    }

    /**
     * Always returns to EXPANDED, whatever state was set before map mode was entered.
     */
    void hideChooseOnMapView() {
        setPlaceSelectorState(State.EXPANDED);
        mPlaceSelectorResult.setVisibility(View.VISIBLE);
        mChooseOnMapLayout.setVisibility(View.GONE);
        mMapFragmentView.hideChooseOnMapMarkerImage();

        isChooseOnMapSelected = false;
    }


    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void showTitle() {
        AnimationUtils.expand(mTitle);
    }

    public void hideTitle() {
        AnimationUtils.collapse(mTitle);
    }

    /**
     * Before the view is attached, the hint is logged and dropped, not kept for later.
     */
    public void setEditTextHint(String editTextHint) {
        if (!isViewAttached()) {
            Log.e(TAG, "setEditTextHint: Wait for view to be attached");
            return;
        }
        mSearchSrcEditTextView.setHint(editTextHint);
    }

    /**
     * Implemented by the parent MapFragmentView, as cast in onAttach.
     */
    public interface ButtonListener {
        void onItemClicked(Place suggestion);

        void onMyLocationClicked(Place suggestion);

        void OnBackButtonClicked();

        void onChooseOnMapClicked();
    }

    /**
     * The parcel order is the superclass state, then the query string, then isSearchOpen as 1 or
     * 0. The constructor must read the fields in the same order they are written.
     */
    private static class SavedState extends View.BaseSavedState {
        String query;
        boolean isSearchOpen;

        private SavedState(Parcel source) {
            super(source);
            query = source.readString();
            isSearchOpen = source.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(query);
            out.writeInt(isSearchOpen ? 1 : 0);
        }

        /**
         * Parcelable lookup uses this field to rebuild instances from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }


    /**
     * Shows the layout at full height and loads history if the list holds only its fixed rows.
     * Existing text is selected so that typing replaces it, and the shown listener is then
     * notified.
     */
    public void showSearch() {
        mSearchLayout.setVisibility(View.VISIBLE);
        mSearchLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSearchLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        mSearchLayout.requestLayout();
        showSuggestions();
        mIsSearchOpen = true;
        if (mSearchSrcEditTextView.length() > 0) {
            mSearchSrcEditTextView.selectAll();
            mEmptyBtn.setVisibility(View.VISIBLE);
        }

        if (mPlaceSelectorViewListener != null) {
            mPlaceSelectorViewListener.onPlaceSelectorViewShown();
        }
    }

    /**
     * setText("") runs while the open flag is still true, so the watcher passes empty text to
     * getResults, which cancels any pending search. The flag is cleared before dismissSuggestions
     * so the closed callback fires. hideProgress shows the clear button, and it is hidden again
     * afterwards. commitAllowingStateLoss lets the removal go ahead even after the host has saved
     * its state.
     */
    void closeSearch() {
        clearFocus();
        hideProgress();
        hideKeyboard(mSearchLayout);
        mSearchSrcEditTextView.setText("");
        mEmptyBtn.setVisibility(View.GONE);
        mIsSearchOpen = false;
        dismissSuggestions();
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * Tapping the top bar reopens the search through showSearch.
     */
    public void setSearchTopBarListener() {
        mSearchTopBar.setOnClickListener(mSearchTopBarListener);
    }

    private View.OnClickListener mSearchTopBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSearch();
        }
    };

    private void initSearchView() {
        // Any editor action, whatever its id, shows the progress and re-runs the current text. If
        // that text matches the last query, onTextChanged hides the progress again.
        mSearchSrcEditTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                showProgress();
                onTextChanged(mSearchSrcEditTextView.getText());
                return true;
            }
        });

        mSearchSrcEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignore text set from code (tagged) unless the field was cleared
                if (mSearchSrcEditTextView.getTag() == null || HTTextUtils.isEmpty(s)) {
                    mUserQuery = s;
                    if (isSearchOpen())
                        PlaceSelector.this.onTextChanged(s);
                }
            }
        });

        mSearchSrcEditTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gainFocus) {
                if (gainFocus) {
                    if (mSearchSrcEditTextView.length() == 0)
                        mSearchSrcEditTextView.selectAll();
                }
            }
        });
    }

    /**
     * Reads the field itself into mUserQuery instead of using the argument. The clear button shows
     * only while there is text.
     */
    private void onTextChanged(CharSequence newText) {

        mUserQuery = mSearchSrcEditTextView.getText();
        boolean hasText = !HTTextUtils.isEmpty(mUserQuery);
        if (hasText) {
            mEmptyBtn.setVisibility(View.VISIBLE);
        } else {
            mEmptyBtn.setVisibility(View.GONE);
        }

        // A repeat of the last query is not sent again, so the progress that the search key shows
        // is hidden. Empty text is always sent, so the history list can reload after clearing.
        // mOldQueryText is updated afterwards, whether or not anything was sent.
        if (!HTTextUtils.equals(newText, mOldQueryText) || HTTextUtils.isEmpty(newText)) {
            if (mOnQueryChangeListener != null) {
                mOnQueryChangeListener.onQueryTextChange(newText.toString());
            }

            getResults(newText.toString());
        } else {
            hideProgress();
        }
        mOldQueryText = newText.toString();
    }

    /**
     * Debounces searches by 800 ms. Every call cancels the pending runnable, so only the last text
     * typed within the window is searched. An empty query skips the delay and shows up to 5
     * history entries at once, with no progress.
     */
    private void getResults(final String newQuery) {
        // Cancels the previous delayed search, so only the newest query waits.
        if (searchRunnable != null)
            searchHandler.removeCallbacks(searchRunnable);

        if (HTTextUtils.isEmpty(newQuery)) {
            setSuggestions(PlaceResultHelper.getHistory(5));
            mProgressBar.setVisibility(View.GONE);
            return;
        }
        // Queries of one character are not searched. For example, "a" still posts a runnable, but
        // after 800 ms it does nothing and the list keeps its current rows.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                if (newQuery.length() > 1) {
                    // The search may have been closed during the delay.
                    if (!isSearchOpen())
                        return;

                    showProgress();

                    // The saved location is passed as find's last argument. It is null when
                    // nothing is saved or the location is empty.
                    DraneTecLocation savedLocation = DraneTec.getSavedCurrentLocation();
                    LatLng savedLatLng = null;
                    if (savedLocation != null && !savedLocation.isLocationNull()) {
                        savedLatLng = savedLocation.getLatLng();
                    }
                    PlaceResultHelper.find(getContext(), newQuery, new DraneTecCallback() {
                                @Override
                                public void onSuccess(@NonNull SuccessResponse response) {
                                    // A result that arrives after the search closed is discarded
                                    // without touching the views.
                                    if (!isSearchOpen())
                                        return;
                                    // The response object is cast to a list of PlaceResult.
                                    // setSuggestions ignores a null or empty list, so the previous
                                    // rows remain.
                                    setSuggestions((List<PlaceResult>) response.getResponseObject());
                                    hideProgress();
                                }

                                @Override
                                public void onError(@NonNull ErrorResponse errorResponse) {
                                    // Errors hide the progress and show the message as a short
                                    // toast. The list keeps its previous rows.
                                    hideProgress();
                                    Toast.makeText(mContext, errorResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();

                                }
                            },
                            savedLatLng);
                }
            }
        };
        searchHandler.postDelayed(searchRunnable, 800);
    }

    /**
     * Blank text does nothing; for example, "  " has a trimmed length of 0. When no listener
     * exists, or the listener returns false, the suggestions are dismissed and the field is
     * cleared. A listener that returns true keeps both.
     */
    private void onSubmitQuery() {
        CharSequence query = mSearchSrcEditTextView.getText();
        if (query != null && HTTextUtils.getTrimmedLength(query) > 0) {
            if (mOnQueryChangeListener == null || !mOnQueryChangeListener.onQueryTextSubmit(query.toString())) {
                dismissSuggestions();
                mSearchSrcEditTextView.setText(null);
            }
        }
    }

    /**
     * Hides the input method for the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focus is requested first because showSoftInput targets the view that is receiving input.
     */
    public void showKeyboard(View view) {

        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public void setTextColor(int color) {
        mSearchSrcEditTextView.setTextColor(color);
    }

    public void setCloseIcon(Drawable icon) {
        mEmptyBtn.setImageDrawable(icon);
    }

    /**
     * The tag makes the watcher skip this non-empty text, so no search starts. It is cleared right
     * after, so later typing is handled again.
     */
    public void setDestinationText(String destinationText) {
        mSearchSrcEditTextView.setTag("from program");
        mSearchSrcEditTextView.setSingleLine(true);
        mSearchSrcEditTextView.setText(destinationText);
        mSearchSrcEditTextView.setTag(null);
    }

    /**
     * History is loaded only when the adapter holds nothing but its FIXED_ROWS. Existing search
     * results are kept.
     */
    public void showSuggestions() {
        if (adapter != null && adapter.getItemCount() == PlaceSelectorAdapter.FIXED_ROWS) {
            setSuggestions(PlaceResultHelper.getHistory(5));
        }
    }

    /**
     * A null or empty list leaves the current rows unchanged. The query is given to the adapter
     * before its data is swapped.
     */
    public void setSuggestions(List<PlaceResult> suggestions) {
        if (suggestions == null || suggestions.size() <= 0)
            return;
        if (!HTTextUtils.isEmpty(mUserQuery))
            adapter.setQuery(mUserQuery.toString());
        adapter.swapData(suggestions);
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties the list and hides the layout. The closed callback fires only when search is no
     * longer open.
     */
    public void dismissSuggestions() {
        if (!HTTextUtils.isEmpty(mUserQuery))
            adapter.setQuery(mUserQuery.toString());
        adapter.swapData(null);
        adapter.notifyDataSetChanged();
        mSearchLayout.setVisibility(View.GONE);
        if (!isSearchOpen() && mPlaceSelectorViewListener != null)
            mPlaceSelectorViewListener.onPlaceSelectorViewClosed();
    }

    /**
     * The tag is not set here, so the watcher sees the text as user input. The cursor moves to the
     * end. A null query leaves mUserQuery unchanged, and submitting needs non-empty text.
     */
    public void setQuery(CharSequence query, boolean submit) {
        mSearchSrcEditTextView.setText(query);
        mSearchSrcEditTextView.setSingleLine(true);
        if (query != null) {
            mSearchSrcEditTextView.setSelection(mSearchSrcEditTextView.length());
            mUserQuery = query;
        }
        // If the query is not empty and submit is requested, submit the query
        if (submit && !HTTextUtils.isEmpty(query)) {
            onSubmitQuery();
        }
    }

    public boolean isSearchOpen() {
        return mIsSearchOpen;
    }

    /**
     * Returns at once if search is already open. Both paths show the layout, focus the field and
     * notify the shown listener.
     */
    public void showSearch(boolean animate) {
        if (isSearchOpen()) {
            return;
        }
        mSearchSrcEditTextView.requestFocus();

        if (animate) {
            setVisibleWithAnimation();
        } else {
            showKeyboard(mSearchSrcEditTextView);
            mSearchLayout.setVisibility(View.VISIBLE);
            if (mPlaceSelectorViewListener != null) {
                mPlaceSelectorViewListener.onPlaceSelectorViewShown();
            }
        }
        mIsSearchOpen = true;
    }

    /**
     * Measures the layout at exactly the parent's size, then grows it from 1 px to the list's
     * measured height. The duration is 1 ms per dp; for example, 900 px at density 3 gives 300 ms.
     * The keyboard opens when the animation ends.
     */
    private void setVisibleWithAnimation() {
        mSearchLayout.setVisibility(View.VISIBLE);

        View parent = (View) mSearchLayout.getParent();
        mSearchLayout.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY));
        final int targetHeight = mRecyclerView.getMeasuredHeight();

        mSearchLayout.getLayoutParams().height = 1;
        mSearchLayout.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame switches to MATCH_PARENT rather than the measured pixel height.
                mSearchLayout.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (targetHeight * interpolatedTime);
                mSearchLayout.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        final int duration = (int) (targetHeight / mSearchLayout.getContext().getResources().getDisplayMetrics().density);
        a.setDuration(duration);
        mSearchLayout.startAnimation(a);

        if (mPlaceSelectorViewListener != null) {
            mPlaceSelectorViewListener.onPlaceSelectorViewShown();
        }

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showKeyboard(mSearchSrcEditTextView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * A true return from onQueryTextSubmit means the listener handled the submit, so onSubmitQuery
     * keeps the text.
     */
    public static interface OnQueryTextListener {
        public boolean onQueryTextSubmit(String query);

        public boolean onQueryTextChange(String newText);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryChangeListener = listener;
    }

    /**
     * Forwards focus to the search field, unless clearFocus is running or the root view is not
     * focusable.
     */
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if (mClearingFocus) return false;
        if (!getView().isFocusable()) return false;

        return mSearchSrcEditTextView.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * The flag stops requestFocus from taking focus back while the field is being cleared.
     */
    public void clearFocus() {
        mClearingFocus = true;
        hideKeyboard(getView());
        mSearchSrcEditTextView.clearFocus();
        mClearingFocus = false;
    }

    /**
     * The spinner takes the clear button's place and fades in from alpha 0 to 1.
     */
    public void showProgress() {
        mEmptyBtn.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mProgressBar, "alpha", 0, 1);
        fadeIn.start();
    }

    /**
     * Always shows the clear button, even for empty text. Callers that need it hidden, such as
     * closeSearch, hide it afterwards.
     */
    public void hideProgress() {
        mEmptyBtn.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mEmptyBtn, "alpha", 0, 1);
        fadeIn.start();
    }

    /**
     * Stores the point, and starts a lookup only while search is open.
     */
    public void setCurrentLocationLatLng(LatLng currentLatLng) {
        this.currentLatLng = currentLatLng;
        if (isSearchOpen()) {
            reverseGeoCodeToAddress(currentLatLng);
        }
    }

    /**
     * Only acts in choose-on-map mode. Each idle event posts its own 400 ms delayed lookup, and
     * earlier posts are not cancelled, so several results can arrive in turn. Lookups still
     * pending when the view is destroyed are dropped.
     */
    @Override
    public void onCameraIdle(final LatLng latLng) {
        if (isChooseOnMapSelected) {
            mChooseOnMapProgressBar.setVisibility(View.VISIBLE);
            searchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reverseGeoCodeToAddress(latLng);
                }
            }, 400);

        }
    }

    /**
     * A null point is ignored. The intent carries a receiver bound to a new Handler on the calling
     * thread, plus the point. If the service's static looking flag is set, it is stopped and then
     * started again. The result comes back through onResultReceiver.
     */
    private void reverseGeoCodeToAddress(LatLng currentLatLng) {
        if (currentLatLng == null) {
            return;
        }
        Intent intent = new Intent(getContext(), FetchAddressIntentService.class);
        intent.putExtra("com.dranetec.lib.RECEIVER", new AddressResultReceiver(new Handler(), this));

        intent.putExtra("com.dranetec.lib.LOCATION_DATA_EXTRA", currentLatLng);

        if (FetchAddressIntentService.looking) {
            mContext.stopService(intent);
        }
        mContext.startService(intent);
    }

    /**
     * Outside map mode, the address fills the list's current-location row. In map mode, it fills
     * the card, becomes the place that the add button sends, and hides the spinner.
     */
    @Override
    public void onResultReceiver(Place place) {
        if (!isChooseOnMapSelected) {
            if (adapter != null) {
                adapter.setCurrentLocationPlace(place);
                adapter.notifyDataSetChanged();
            }
        } else {
            mPlaceAddress.setText(place.getAddress());
            mChooseOnMapSelectedPlace = place;
            mChooseOnMapProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void clearView() {

    }

    @Override
    public void moveCamera(LatLng latLng) {

    }


    /**
     * Only the clear button is handled. Emptying the field makes the watcher load history. The
     * adapter query and data are then reset, and showSuggestions reloads history if only the fixed
     * rows remain.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mEmptyBtn) {
                mSearchSrcEditTextView.setText("");
                adapter.setQuery("");
                adapter.swapData(null);
                showSuggestions();
            }
        }
    };


    /**
     * Shown is fired by both showSearch variants. Closed is fired only from dismissSuggestions,
     * and only once search is no longer open.
     */
    public interface PlaceSelectorViewListener {
        public void onPlaceSelectorViewShown();

        public void onPlaceSelectorViewClosed();
    }
}

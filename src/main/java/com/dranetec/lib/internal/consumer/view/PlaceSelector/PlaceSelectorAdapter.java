/*
 * Backs the place selector's RecyclerView with two fixed rows followed by one row per suggestion,
 * all using the same item layout. Callers push the query, suggestions and current-location place
 * through setters and must then notify the adapter themselves, since none of the setters do.
 * Binding picks the icon, title, address and click action by position and reports clicks to the
 * ItemClickListener. That listener must be set before binding, because row 0 asks it whether to
 * show.
 */
package com.dranetec.lib.internal.consumer.view.PlaceSelector;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.models.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the place selector. Row 0 is the current location, shown only while the listener asks
 * for it and clickable once its address is known; row 1 is "choose on map"; the suggestions
 * follow, with the part matching the query in bold.
 */
public class PlaceSelectorAdapter extends RecyclerView.Adapter<PlaceSelectorAdapter.PlaceViewHolder> {

    /**
     * Positions of the fixed rows; FIXED_ROWS is how many rows come before the suggestions.
     */
    static final int CURRENT_LOCATION = 0, CHOOSE_ON_MAP = 1, FIXED_ROWS = 2;

    private Context mContext;
    private List<PlaceResult> mPlaceResults = new ArrayList<>();
    private String mQuery = "";
    private Place mCurrentLocationPlace;
    private ItemClickListener mItemClickListener;

    public PlaceSelectorAdapter(Context context) {
        mContext = context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * The query is used only for bolding; it does not filter the suggestions.
     */
    public void setQuery(String query) {
        mQuery = query;
    }

    /**
     * A null list clears the suggestions.
     */
    public void swapData(List<PlaceResult> placeResults) {
        // The results are copied into the adapter's own list, so later changes to the passed list
        // do not show here.
        mPlaceResults.clear();
        if (placeResults != null)
            mPlaceResults.addAll(placeResults);
    }

    public void setCurrentLocationPlace(Place place) {
        mCurrentLocationPlace = place;
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.place_selector_item, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position) {
        // Visibility and height are both set on every bind because holders are reused: a holder
        // hidden as row 0 must get its wrap height back when it shows another row.
        boolean shown = position != CURRENT_LOCATION || mItemClickListener.showCurrentLocation();
        holder.itemView.setVisibility(shown ? View.VISIBLE : View.GONE);
        holder.itemView.getLayoutParams().height = shown ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;

        final Place place;
        if (position == CURRENT_LOCATION) {
            place = mCurrentLocationPlace;
            holder.mIcon.setImageResource(android.R.drawable.ic_menu_mylocation);
            holder.mName.setText(R.string.place_selector_current_location);
            setAddress(holder, place == null ? null : place.getAddress());
        } else if (position == CHOOSE_ON_MAP) {
            place = null;
            holder.mIcon.setImageResource(android.R.drawable.ic_dialog_map);
            holder.mName.setText(R.string.place_selector_choose_on_map);
            setAddress(holder, null);
        } else {
            // Suggestions start after the fixed rows, so position 3 shows mPlaceResults.get(1).
            place = mPlaceResults.get(position - FIXED_ROWS).getPlace();
            holder.mIcon.setImageResource(android.R.drawable.ic_menu_myplaces);
            holder.mName.setText(highlightQuery(place.getDisplayText()));
            setAddress(holder, place.getAddress());
        }

        // Position and place are captured as finals for the click listener, which is replaced on
        // every bind.
        final int row = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (row == CHOOSE_ON_MAP)
                    mItemClickListener.onChooseOnMapClicked();
                else if (row != CURRENT_LOCATION)
                    mItemClickListener.onItemClicked(place);
                else if (place != null)
                    mItemClickListener.onMyLocationClicked(place);
            }
        });
    }

    private void setAddress(PlaceViewHolder holder, String address) {
        holder.mAddress.setText(address);
        // A null or empty address hides the address line so the name stands alone.
        holder.mAddress.setVisibility(HTTextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
    }

    private CharSequence highlightQuery(String text) {
        if (text == null || HTTextUtils.isEmpty(mQuery))
            return text;
        // Both strings are lowercased so matching ignores case, and only the first match is
        // bolded: "Central Park" with query "park" bolds characters 8 to 12.
        int start = text.toLowerCase(Locale.getDefault()).indexOf(mQuery.toLowerCase(Locale.getDefault()));
        if (start < 0)
            return text;
        SpannableString highlighted = new SpannableString(text);
        highlighted.setSpan(new StyleSpan(Typeface.BOLD), start, start + mQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return highlighted;
    }

    @Override
    public int getItemCount() {
        // There are always at least the two fixed rows, even with no suggestions.
        return FIXED_ROWS + mPlaceResults.size();
    }

    /**
     * One holder type serves every row; the fixed rows differ only in what binding puts into it.
     */
    class PlaceViewHolder extends RecyclerView.ViewHolder {
        ImageView mIcon;
        TextView mName, mAddress;

        PlaceViewHolder(View itemView) {
            super(itemView);
            mIcon = (ImageView) itemView.findViewById(R.id.place_icon);
            mName = (TextView) itemView.findViewById(R.id.place_name);
            mAddress = (TextView) itemView.findViewById(R.id.place_address);
        }
    }

    /**
     * Receives the selector's row actions; showCurrentLocation is asked on every bind of row 0.
     */
    public interface ItemClickListener {
        void onItemClicked(Place place);

        void onMyLocationClicked(Place place);

        void onChooseOnMapClicked();

        boolean showCurrentLocation();
    }
}

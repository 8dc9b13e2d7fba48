/*
 * Bottom-sheet error dialog that shows a description and one action button. newInstance stores
 * both texts in the arguments, onCreateView applies them, and onAttach picks up the parent
 * fragment as MapFragmentView. A click dismisses the sheet and then notifies that parent, so the
 * callback only arrives when the dialog is shown as a child of a fragment that implements
 * MapFragmentView.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;

public class BottomSheetErrorDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    public static final String TAG = "BottomSheetErrorDialog";
    private static final String ERROR_DESCRIPTION = "description";
    private static final String ERROR_ACTION_TEXT = "action_text";
    Button actionButton;
    TextView errorDescription;
    ImageView errorIcon;
    MapFragmentView mMapFragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.error_bottom_sheet, container, false);
        actionButton = (Button) view.findViewById(R.id.action_button);
        errorDescription = (TextView) view.findViewById(R.id.error_description);
        errorIcon = (ImageView) view.findViewById(R.id.error_icon);
        Bundle args = getArguments();
        if (args != null) {
            // Both keys are always present when built through newInstance. If a null text was
            // passed, getString returns the given string-resource default instead.
            if (args.containsKey(ERROR_DESCRIPTION)) {

                errorDescription.setText(args.getString(ERROR_DESCRIPTION, getString(R.string.error_description)));
            }
            if (args.containsKey(ERROR_ACTION_TEXT)) {

                actionButton.setText(args.getString(ERROR_ACTION_TEXT, getString(R.string.error_action_text)));

            }

        }
        actionButton.setOnClickListener(this);
        return view;

    }


    public static BottomSheetErrorDialog newInstance(String description, String actionText) {

        BottomSheetErrorDialog fragment = new BottomSheetErrorDialog();
        Bundle args = new Bundle();
        args.putString(ERROR_DESCRIPTION, description);
        args.putString(ERROR_ACTION_TEXT, actionText);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onClick(View view) {
        // The sheet is dismissed before the parent is notified, so the parent's handler runs with
        // the sheet already going away.
        dismiss();
        if (mMapFragmentView != null) {
            mMapFragmentView.onErrorButtonClicked();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getParentFragment is null when the dialog is shown from an activity. The check then
        // fails, the error is logged, and clicks only dismiss.
        if (getParentFragment() instanceof MapFragmentView) {
            mMapFragmentView = (MapFragmentView) getParentFragment();
        } else {
            Log.e(TAG, "onAttachFragment: parent fragment must implement onviewcreated");
        }
    }


}

/*
 * Shows a vertical card: an optional profile header at the top, then a scrollable list of profile
 * rows that can be collapsed, then bottom item rows. refreshProfileData and refreshBottomData
 * match model lists to cached views by index. They reuse existing views, create views for extra
 * models, and detach leftover views while keeping them cached so a later, longer refresh can put
 * them back. Clicking the header collapses or expands the scroll list through AnimationUtils.
 * Profile rows ask mDraneTecMapAdapter whether to show a call button, so the adapter must be set
 * before any row is built.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.consumer.utils.AnimationUtils;
import com.dranetec.lib.tracking.model.BottomCardItemModel;
import com.dranetec.lib.tracking.model.UserProfileModel;

import java.util.ArrayList;
import java.util.List;

public class BottomCardView extends LinearLayout {

    private static final String TAG = "BottomCardView";
    private final Context mContext;
    /**
     * Cache of bottom rows in model order: row i shows model i. The list only grows; detached rows
     * stay here for reuse.
     */
    private List<BottomCardItemView> bottomCardItemViews;
    private DraneTecMapAdapter mDraneTecMapAdapter;
    private MapFragmentCallback mMapFragmentCallback;
    /**
     * Shows the first profile model. Each createHeaderView call replaces it.
     */
    private UserProfileViewHeader headerView;

    public BottomCardView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // The divider is drawn only between children, so the header, the scroll list and the
        // bottom rows are separated but the card has no outer edge lines.
        setDividerDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.bottom_card_divider, null));
        setShowDividers(SHOW_DIVIDER_MIDDLE);

        this.mContext = context;


        // Profile rows, not counting the header: row k shows profile model k + 1.
        this.userProfileViews = new ArrayList<>();
        this.bottomCardItemViews = new ArrayList<>();

        this.mScrollView = new ScrollView(mContext);
        mScrollView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        expandedView = new LinearLayout(mContext);
        expandedView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        expandedView.setOrientation(VERTICAL);

        mScrollView.addView(expandedView);
        // Stays hidden until the first row is added, so an empty list takes no space.
        mScrollView.setVisibility(GONE);
        addView(mScrollView);

        // The screen height caps the list at one third of the screen once it grows long, for
        // example 1920 px gives 640 px. If reading the display fails, 300 dp is used instead.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            height = displayMetrics.heightPixels;
        } catch (Exception e) {
            height = (int) Utils.convertDpToPixel(300, mContext);
        }

    }

    /**
     * When the adapter asks for user info, an empty header is created at once. refreshProfileData
     * then counts it as slot 0 and fills it from the first model.
     */
    public void setDraneTecMapAdapter(DraneTecMapAdapter draneTecMapAdapter) {
        this.mDraneTecMapAdapter = draneTecMapAdapter;
        if (mDraneTecMapAdapter != null) {
            boolean showUserInfo = mDraneTecMapAdapter.showUserInfo();
            if (showUserInfo) {
                createHeaderView(null);
            }

        }

    }

    public void setMapFragmentCallback(MapFragmentCallback mapFragmentCallback) {
        mMapFragmentCallback = mapFragmentCallback;
    }


    /**
     * Tracks the state toggled by the header click. It starts true because the list is shown at
     * its full height once it has rows.
     */
    boolean isExpanded = true;
    private LinearLayout expandedView;
    private ScrollView mScrollView;
    /**
     * Target height for the expand animation. It stays WRAP_CONTENT until the list grows past five
     * rows, then becomes one third of the screen.
     */
    int mScrollViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    int height;


    //adds a view at the end of the expandable list
    public void addItemToExpandedView(View view) {
        // The count is checked before the add, so the height cap takes effect when the sixth row
        // goes in. For example, 5 existing children and a 1920 px screen fix the list at 640 px.
        if (expandedView.getChildCount() == 0) {
            mScrollView.setVisibility(VISIBLE);
        } else if (expandedView.getChildCount() > 4) {
            mScrollView.getLayoutParams().height = (height) / 3;
            mScrollViewHeight = (height) / 3;
        }

        // addView throws if the view already has a parent, so the view is first taken out of
        // whichever group holds it.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        expandedView.addView(view);
    }

    //adds a user view at the given position of the expandable list
    private void addItemToExpandedView(UserProfileView view, int position) {
        if (expandedView.getChildCount() == 0) {
            mScrollView.setVisibility(VISIBLE);
        } else if (expandedView.getChildCount() > 4) {
            mScrollView.getLayoutParams().height = (height) / 3;
            mScrollViewHeight = (height) / 3;
        }

        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // position must not exceed the current child count. Callers pass i - 1, which stays in
        // order because rows are added or restored in ascending order.
        expandedView.addView(view, position);
    }

    public void addHeaderItemView(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Index 0 puts the header above the scroll list, which was added in the constructor, and
        // above every other child.
        addView(view, 0);
    }

    public void addBottomItemView(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Appends below the scroll list and any earlier bottom rows.
        addView(view);
    }

    /**
     * A null list counts as empty. Example: with 3 cached rows and 2 models, rows 0 and 1 are
     * updated and row 2 is detached. A later call with 4 models re-appends row 2 and creates row
     * 3.
     */
    public void refreshBottomData(List<BottomCardItemModel> modelList) {

        int size = modelList == null ? 0 : modelList.size();
        int viewSize = bottomCardItemViews == null ? 0 : bottomCardItemViews.size();
        for (int i = 0; i < size; i++) {
            BottomCardItemModel itemModel = modelList.get(i);

            if (i < viewSize) {
                BottomCardItemView bottomItemView = bottomCardItemViews.get(i);
                // A reused row takes the model's click listener and data, and goes back in if an
                // earlier, shorter refresh detached it.
                bottomItemView.setActionButtonOnClickListener(itemModel.getOnClickListener());
                bottomItemView.refreshData(itemModel);
                if (bottomItemView.getParent() == null) {
                    addBottomItemView(bottomItemView);
                }
            } else {
                BottomCardItemView bottomCardItemView = new BottomCardItemView(mContext);
                bottomCardItemView.setActionButtonOnClickListener(itemModel.getOnClickListener());
                bottomCardItemView.refreshData(itemModel);

                if (bottomCardItemView.getParent() != null) {
                    ((ViewGroup) bottomCardItemView.getParent()).removeView(bottomCardItemView);
                }

                addBottomItemView(bottomCardItemView);
                // Caching the new row lets the next refresh update it instead of creating another.
                bottomCardItemViews.add(bottomCardItemView);
            }
        }

        // Surplus rows are only detached, so their views and listeners survive for a later refresh
        // with more models.
        if (size < viewSize) {
            for (int i = size; i < viewSize; i++) {
                BottomCardItemView bottomCardItemView = bottomCardItemViews.get(i);
                if (bottomCardItemView.getParent() != null) {
                    ((ViewGroup) bottomCardItemView.getParent()).removeView(bottomCardItemView);
                }
            }
        }


    }

    private List<UserProfileView> userProfileViews;

    /**
     * Model 0 goes to the header, and model i (i ≥ 1) goes to userProfileViews[i - 1] at list
     * position i - 1. viewSize counts the header as one slot. Example: a header plus 2 cached rows
     * gives viewSize 3. Then 2 models update the header and row 0, and detach row 1.
     */
    public void refreshProfileData(List<UserProfileModel> userProfileModelList) {

        int size = userProfileModelList == null ? 0 : userProfileModelList.size();
        int viewSize = userProfileViews.size();
        if (headerView != null) {
            viewSize++;
        }
        for (int i = 0; i < size; i++) {
            final UserProfileModel userProfileModel = userProfileModelList.get(i);

            if (i < viewSize) {
                if (i == 0) {
                    // A header detached by an earlier, shorter refresh goes back in.
                    if (headerView.getParent() == null) {
                        addHeaderItemView(headerView);
                    }
                    // The listener is rebuilt on every refresh so a click reports the extra detail
                    // of the current model, not a stale one.
                    headerView.setData(userProfileModel);
                    headerView.setUserActionOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mMapFragmentCallback != null && userProfileModel != null) {
                                mMapFragmentCallback.onHeaderActionButtonClicked(userProfileModel.getExtraDetail());
                            }
                        }
                    });
                } else {
                    UserProfileView userProfileView = userProfileViews.get(i - 1);
                    userProfileView.setData(userProfileModel);
                    // As in getUserProfileView, the call button follows the current model's action.
                    if (mDraneTecMapAdapter.showCallButtonForActionID(mContext, userProfileModel.getActionId())) {
                        userProfileView.setUserActionOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mMapFragmentCallback != null) {
                                    mMapFragmentCallback.onCallButtonClicked(mContext, userProfileModel.getActionId());
                                }
                            }
                        });
                        userProfileView.showUserActionButton();
                    } else {
                        userProfileView.hideUserActionButton();
                    }
                    // Rows detached by an earlier, shorter refresh go back in at their position.
                    if (userProfileView.getParent() == null) {
                        addItemToExpandedView(userProfileView, i - 1);
                    }
                }

            } else {

                // No header slot exists yet, so any attached header is removed and a new header is
                // built and put at the top.
                if (i == 0) {
                    if (headerView != null && headerView.getParent() != null) {
                        ((ViewGroup) headerView.getParent()).removeView(headerView);
                    }
                    createHeaderView(userProfileModel);
                    headerView.setData(userProfileModel);
                    headerView.setUserActionOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mMapFragmentCallback != null && userProfileModel != null) {
                                mMapFragmentCallback.onHeaderActionButtonClicked(userProfileModel.getExtraDetail());
                            }
                        }
                    });
                } else {
                    // New rows go to the end of the list and into the cache, so index i - 1 in
                    // both stays in line with model i.
                    UserProfileView profileView = getUserProfileView(userProfileModel);
                    addItemToExpandedView(profileView, i - 1);
                    userProfileViews.add(profileView);
                }
            }
        }


        // Leftover slots are detached: slot 0 is the header and slot k is cached row k - 1.
        if (size < viewSize) {
            for (int i = size; i < viewSize; i++) {
                if (i == 0) {
                    if (headerView.getParent() != null) {
                        ((ViewGroup) headerView.getParent()).removeView(headerView);

                    }
                } else {
                    UserProfileView userProfileView = userProfileViews.get(i - 1);
                    if (userProfileView.getParent() != null) {
                        ((ViewGroup) userProfileView.getParent()).removeView(userProfileView);
                    }
                }

            }
        }


    }

    /**
     * Builds a fresh header and adds it at index 0. Clicking it flips the list between collapsed
     * and expanded. Any previous header view is not removed here, which is why refreshProfileData
     * detaches it before calling.
     */
    private void createHeaderView(UserProfileModel userProfileModel) {

        headerView = null;
        headerView = new UserProfileViewHeader(mContext);

        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no profile rows there is nothing to collapse, so the click does nothing and
                // isExpanded is left unchanged.
                if (userProfileViews.size() < 1) {
                    return;
                }


                if (isExpanded) {
                    AnimationUtils.collapse(mScrollView);
                } else {
                    // Expands back to mScrollViewHeight, which is either WRAP_CONTENT or the
                    // one-third cap.
                    AnimationUtils.expandWithCustomHeight(mScrollView, mScrollViewHeight);
                }
                isExpanded = !isExpanded;

            }
        });

        addHeaderItemView(headerView);


    }

    /**
     * Builds one list row. The call button shows only when the adapter allows it for the model's
     * action id, so mDraneTecMapAdapter must already be set.
     */
    private UserProfileView getUserProfileView(final UserProfileModel userProfileModel) {

        UserProfileView userProfileView = new UserProfileView(mContext);
        userProfileView.setData(userProfileModel);
        if (mDraneTecMapAdapter.showCallButtonForActionID(mContext, userProfileModel.getActionId())) {
            // The listener keeps this model and reports its action id when the call button is
            // clicked.
            userProfileView.setUserActionOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mMapFragmentCallback != null) {
                        mMapFragmentCallback.onCallButtonClicked(mContext, userProfileModel.getActionId());
                    }
                }
            });
            userProfileView.showUserActionButton();
        } else {
            userProfileView.hideUserActionButton();
        }

        return userProfileView;
    }


}

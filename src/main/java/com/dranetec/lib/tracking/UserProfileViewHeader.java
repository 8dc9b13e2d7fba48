/*
 * Shows a profile header with a shimmer placeholder that runs from construction until the first
 * setData call, then shows the circular image, name, status and action text. Construction chains
 * into the three-argument constructor, which inflates the layout into this view, caches the
 * children and starts the shimmer. Both setData overloads stop and hide the shimmer before filling
 * fields. Unlike the card view, an empty status collapses its row with an animation instead of
 * being skipped.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.utils.AnimationUtils;
import com.dranetec.lib.internal.consumer.utils.HTCircleImageView;
import com.dranetec.lib.internal.consumer.utils.HTDownloadImageTask;
import com.dranetec.lib.tracking.model.UserProfileModel;

import io.supercharge.shimmerlayout.ShimmerLayout;

public class UserProfileViewHeader extends RelativeLayout {

    Context mContext;

    RelativeLayout parent;
    HTCircleImageView profileImage;
    TextView userName, userStatus, userAction;
    ShimmerLayout mShimmerLayout;

    public UserProfileViewHeader(Context context) {
        this(context, null);
    }

    public UserProfileViewHeader(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }

    public UserProfileViewHeader(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.user_profile_view_header, this, true);
        initView();
    }

    private void initView() {
        // The shimmer must be found before it is started at the end of this method; it keeps
        // animating until hideShimmerLayout runs.
        mShimmerLayout = (ShimmerLayout) findViewById(R.id.shimmer_layout);
        parent = (RelativeLayout) findViewById(R.id.parent);
        profileImage = (HTCircleImageView) findViewById(R.id.user_profile_image);
        userName = (TextView) findViewById(R.id.user_name);
        userStatus = (TextView) findViewById(R.id.user_status);
        userAction = (TextView) findViewById(R.id.user_action);
        mShimmerLayout.startShimmerAnimation();
    }

    public void setData(UserProfileModel model) {
        // Called first so the placeholder disappears even when every field below is empty.
        hideShimmerLayout();

        setUserName(model.getName());
        // Status is passed through even when empty, since setUserStatus collapses the row in that
        // case.
        setUserStatus(model.getStatus());
        if (!HTTextUtils.isEmpty(model.getActionText())) {
            setUserActionText(model.getActionText());
        }

        String imageUrl = model.getImage();
        if (!HTTextUtils.isEmpty(imageUrl)) {
            // The literal string "null", in any case, counts as no image and collapses the image
            // view; a real URL shows it again at its layout size. An empty URL leaves the current
            // image untouched.
            if(imageUrl.equalsIgnoreCase("null")) {
                AnimationUtils.collapse(profileImage);
            }
            else {
                AnimationUtils.expandWithCustomHeight(profileImage,
                        getResources().getDimensionPixelSize(R.dimen.profile_image));
                new HTDownloadImageTask(profileImage, mContext).execute(model.getImage());
            }
        }
    }

    public void setData(int imageResourceId, String userName, String status, String actionText) {
        setData(imageResourceId, userName, status, actionText, 0);
    }

    public void setData(int imageResourceId, String userName, String status, String actionText, int actionIconRes) {
        // The shimmer is hidden here too, so whichever overload runs first ends the placeholder.
        hideShimmerLayout();

        // A zero resource id or zero action icon leaves the existing image or icon in place, while
        // name, status and action text are always written.
        if(imageResourceId!=0) {
            setUserProfileImage(imageResourceId);
        }
        setUserName(userName);
        setUserStatus(status);
        setUserActionText(actionText);
        if(actionIconRes != 0){
            setUserActionIcon(actionIconRes);
        }
    }

    /**
     * Stops the animation as well as hiding the layout so it is not left running while invisible;
     * both setData overloads call this on every update, not just the first.
     */
    private void hideShimmerLayout(){
        mShimmerLayout.stopShimmerAnimation();
        mShimmerLayout.setVisibility(GONE);
    }

    public void setUserProfileImage(int imageResourceId) {
        profileImage.setImageResource(imageResourceId);
    }

    public void setUserProfileImage(Bitmap bitmap) {
        profileImage.setImageBitmap(bitmap);
    }

    public void setUserStatus(String status) {
        // Text is set before expanding, so the row opens with the new content; an empty status
        // collapses the row but leaves its previous text in the TextView.
        if (!HTTextUtils.isEmpty(status)) {
            userStatus.setText(status);
            AnimationUtils.expand(userStatus);
        }else{
            AnimationUtils.collapse(userStatus);
        }
    }

    public void setUserStatusTextSize(int size) {
        userStatus.setTextSize(size);
    }

    public void setUserStatusTextColor(int color) {
        userStatus.setTextColor(color);
    }

    public void setUserName(String userName) {
        this.userName.setText(userName);
    }

    public void setUserNameTextSize(int size){
        userName.setTextSize(size);
    }

    public void setUserNameTextColor(int color) {
        userName.setTextColor(color);
    }

    public void setUserActionText(String actionText) {
        userAction.setText(actionText);
    }

    public void setUserActionTextSize(int size){
        userAction.setTextSize(size);
    }

    public void setUserActionTextColor(int color) {
        userAction.setTextColor(color);
    }

    public void setUserActionIcon(int icon) {
        userAction.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    public void setUserActionIconPadding(int padding) {
        userAction.setCompoundDrawablePadding(padding);
    }

    /**
     * Returns this so the listener can be chained with other setup calls; the other setters return
     * void.
     */
    public UserProfileViewHeader setUserActionOnClickListener(OnClickListener onClickListener) {
        userAction.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Overridden so clicks go to the inner parent layout and the name text rather than to this
     * wrapper; the image, status and action views do not get this listener.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        parent.setOnClickListener(l);
        userName.setOnClickListener(l);
    }
}

/*
 * Shows one user's profile card inflated from a layout: a circular image, a name, a status, action
 * text with an optional left icon, and a coloured status strip. Each constructor chains into the
 * three-argument one, which inflates the layout into this view and then caches the child views, so
 * every setter depends on that inflation having run. The setData overloads fan out to the
 * single-field setters. The model version skips empty optional fields and picks the strip colour
 * from the model type, while the resource version writes status and action text unconditionally.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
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
import com.dranetec.lib.tracking.model.InfoBoxModel;
import com.dranetec.lib.tracking.model.UserProfileModel;

public class UserProfileView extends RelativeLayout {

    /**
     * Kept for image downloads and colour lookups after construction.
     */
    Context mContext;

    RelativeLayout parent;
    HTCircleImageView profileImage;
    TextView userName, userStatus, userAction;
    View statusStrip;

    public UserProfileView(Context context) {
        this(context, null);
    }

    public UserProfileView(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }

    public UserProfileView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        mContext = context;

        // With attachToRoot true the inflated children are added under this view, and initView
        // then looks them up by id; running initView before this would leave every field null.
        LayoutInflater.from(context).inflate(R.layout.user_profile_view, this, true);
        initView();
    }

    private void initView() {
        parent = (RelativeLayout) findViewById(R.id.parent);
        profileImage = (HTCircleImageView) findViewById(R.id.user_profile_image);
        userName = (TextView) findViewById(R.id.user_name);
        userStatus = (TextView) findViewById(R.id.user_status);
        userAction = (TextView) findViewById(R.id.user_action);
        statusStrip = findViewById(R.id.status_strip);
    }

    /**
     * Overridden so the colour lands on the inner parent layout instead of on this wrapper.
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        parent.setBackgroundColor(color);
    }

    public void setData(UserProfileModel model) {
        setUserName(model.getName());
        // Status, action text and image are only written when HTTextUtils.isEmpty reports them
        // non-empty, so a model lacking them keeps whatever an earlier call showed.
        if (!HTTextUtils.isEmpty(model.getStatus())) {
            setUserStatus(model.getStatus());
        }
        if (!HTTextUtils.isEmpty(model.getActionText())) {
            setUserActionText(model.getActionText());
        }
        if (!HTTextUtils.isEmpty(model.getImage())) {
            new HTDownloadImageTask(profileImage, mContext).execute(model.getImage());
        }
        // The strip is always recoloured: the error colour for InfoBoxModel.Type.ERROR and the
        // normal colour for any other type.
        if(model.getType() == InfoBoxModel.Type.ERROR){
            setStatusStripColor(ContextCompat.getColor(mContext, R.color.info_box_error));
        }else{
            setStatusStripColor(ContextCompat.getColor(mContext, R.color.info_box_normal));
        }
    }

    public void setData(int imageResourceId, String userName, String status, String actionText) {
        setData(imageResourceId, userName, status, actionText, 0);
    }

    public void setData(int imageResourceId, String userName, String status, String actionText, int actionIconRes) {
        // Zero counts as no resource, so the current image stays as it was; likewise the action
        // icon below is left unchanged when actionIconRes is 0.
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

    public void setUserProfileImageFromUrl(String imageUrl) {
        if (!HTTextUtils.isEmpty(imageUrl)) {
            new HTDownloadImageTask(profileImage, mContext).execute(imageUrl);
        }
    }

    public void setUserProfileImage(int imageResourceId) {
        profileImage.setImageResource(imageResourceId);
    }

    public void setUserProfileImage(Bitmap bitmap) {
        profileImage.setImageBitmap(bitmap);
    }

    public void setUserStatus(String status) {
        // Only a GONE status is revealed; an INVISIBLE one stays hidden even after its text is
        // set.
        if(userStatus.getVisibility() == GONE){
            userStatus.setVisibility(VISIBLE);
        }
        userStatus.setText(status);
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

    /**
     * The icon goes at the start (left) of the action text, and the zeroes mean no drawable on the
     * other three sides.
     */
    public void setUserActionIcon(int icon) {
        userAction.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    /**
     * Collapses with an animation rather than switching visibility directly; showUserActionButton
     * reverses it with an expand.
     */
    public void hideUserActionButton() {
        AnimationUtils.collapse(userAction);
    }

    public void showUserActionButton(){
        AnimationUtils.expand(userAction);
    }

    public void setUserActionIconPadding(int padding) {
        userAction.setCompoundDrawablePadding(padding);
    }

    public void setUserActionOnClickListener(OnClickListener onClickListener) {
        userAction.setOnClickListener(onClickListener);
    }

    public void setStatusStripColor(@ColorInt int color){
        statusStrip.setBackgroundColor(color);
    }
}

/*
 * A card row with a description, an action button wrapped in a RippleView, and a progress bar that
 * can take the button's place. The constructor inflates bottom_card_view_item, binds the child
 * views, then applies XML attributes with resource defaults. initView must run before
 * initAttributes, because initAttributes styles the views it binds. A tap reaches the stored
 * listener only once the ripple completes. showProgressLoading fades the ripple out and the bar
 * in, and hideProgressLoading swaps them back.
 */
package com.dranetec.lib.tracking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.consumer.utils.AnimationUtils;
import com.dranetec.lib.internal.consumer.view.RippleView;
import com.dranetec.lib.tracking.model.BottomCardItemModel;

public class BottomCardItemView extends RelativeLayout implements RippleView.OnRippleCompleteListener {

    private final Context mContext;

    /**
     * These hold values read from XML attributes in initAttributes. The public setters change the
     * views without updating these fields.
     */
    private int buttonBackgroundColor;
    private float buttonCornerRadius;
    private int buttonLeftDrawable;
    private float buttonDrawablePadding;
    private String descriptionString;
    private String actionString;
    private int backgroundColor;
    private int descriptionTextColor;
    private int buttonTextColor;
    private float descriptionTextSize;
    private float actionButtonTextSize;

    TextView description;
    ProgressBar mProgressBar;
    TextView actionButtonText;
    RelativeLayout mParent;
    RippleView mActionRippleView;
    GradientDrawable buttonBackground;
    /**
     * Kept here rather than set on the button; onComplete forwards to it once the ripple has
     * finished.
     */
    View.OnClickListener onClickListener;

    public BottomCardItemView(Context context) {
        this(context, null);
    }

    public BottomCardItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomCardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.bottom_card_view_item, this, true);

        initView();
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        // With null attrs, as from the one-argument constructor, lookups fall back to the defaults
        // given below unless the theme supplies a value.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BottomCardItemView);

        // getString returns null when the attribute is absent, and setText(null) then shows an
        // empty string.
        descriptionString = attributes.getString(R.styleable.BottomCardItemView_descriptionText);
        actionString = attributes.getString(R.styleable.BottomCardItemView_actionText);

        backgroundColor = attributes.getColor(R.styleable.BottomCardItemView_backgroundColor,
                getResources().getColor(R.color.bottom_card_view_item));

        buttonBackgroundColor = attributes.getColor(R.styleable.BottomCardItemView_buttonBackGroundColor,
                getResources().getColor(R.color.bottom_card_view_action_button));

        descriptionTextSize = attributes.getDimension(R.styleable.BottomCardItemView_descriptionTextSize,
                getResources().getDimension(R.dimen.text_small));

        actionButtonTextSize = attributes.getDimension(R.styleable.BottomCardItemView_buttonTextSize,
                getResources().getDimension(R.dimen.text_very_small));

        descriptionTextColor = attributes.getColor(R.styleable.BottomCardItemView_descriptionTextColor,
                getResources().getColor(R.color.bottom_card_view_description_text));

        buttonTextColor = attributes.getColor(R.styleable.BottomCardItemView_buttonTextColor,
                getResources().getColor(R.color.bottom_card_view_action_button_text));

        // A missing drawable attribute yields 0, which setCompoundDrawablesWithIntrinsicBounds
        // treats as no drawable.
        buttonLeftDrawable = attributes.getResourceId(R.styleable.BottomCardItemView_buttonLeftDrawable, 0);
        buttonDrawablePadding = attributes.getDimension(R.styleable.BottomCardItemView_buttonDrawablePadding,
                getResources().getDimension(R.dimen.padding_base));

        buttonCornerRadius = attributes.getDimension(R.styleable.BottomCardItemView_cornerRadius,
                getResources().getDimension(R.dimen.bottom_card_action_button_corner_radius));

        setDescription(descriptionString);
        setActionButtonText(actionString);
        // Dimensions come back as float pixels and are truncated to int, so 10.7px becomes 10. For
        // that reason the text sizes are applied with COMPLEX_UNIT_PX rather than as sp.
        setActionButtonBackgroundCornerRadius((int) buttonCornerRadius);
        setActionButtonTextSize(TypedValue.COMPLEX_UNIT_PX, (int) actionButtonTextSize);
        setDescriptionTextSize(TypedValue.COMPLEX_UNIT_PX, (int) descriptionTextSize);

        setActionButtonTextLeftDrawable(buttonLeftDrawable);
        setActionButtonTextLeftDrawablePadding((int) buttonDrawablePadding);

        mParent.setBackgroundColor(backgroundColor);
        actionButtonText.setTextColor(buttonTextColor);
        Log.d("BottomCardItemView", "initAttributes: " + buttonBackgroundColor);
        // Colours the mutated round layer bound in initView, not the shared resource drawable.
        buttonBackground.setColor(buttonBackgroundColor);
        description.setTextColor(descriptionTextColor);

        // Must come last, because the array may not be read after it is recycled.
        attributes.recycle();

    }

    private void initView() {
        mParent = (RelativeLayout) findViewById(R.id.parent);
        description = (TextView) findViewById(R.id.description);
        mActionRippleView = (RippleView) findViewById(R.id.action_text_ripple);
        actionButtonText = (TextView) findViewById(R.id.action_text);
        // Registers this view, so onComplete runs when the ripple animation finishes.
        mActionRippleView.setOnRippleCompleteListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The button's background must be a LayerDrawable whose roundShape layer is a
        // GradientDrawable. Otherwise these casts throw ClassCastException. It is mutated so
        // styling one button leaves the others that share the drawable as they are.
        buttonBackground = (GradientDrawable)
                ((LayerDrawable) (actionButtonText.getBackground().mutate())).findDrawableByLayerId(R.id.roundShape);
    }

    public void setActionButtonOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Also forces the view visible, which undoes any earlier hiding; setActionButtonText does the
     * same for the button.
     */
    public void setDescription(String text) {
        description.setText(text);
        description.setVisibility(VISIBLE);
    }

    public void setActionButtonText(String text) {
        actionButtonText.setText(text);
        actionButtonText.setVisibility(VISIBLE);
    }

    /**
     * The one-argument forms take sp. The two-argument forms take an explicit TypedValue unit, as
     * initAttributes does with pixels.
     */
    public void setDescriptionTextSize(int sp) {
        description.setTextSize(sp);
    }

    public void setDescriptionTextSize(int unit, int sp) {
        description.setTextSize(unit, sp);
    }

    public void setDescriptionTextColor(int color) {
        description.setTextColor(color);
    }

    public void setActionButtonTextSize(int sp) {
        actionButtonText.setTextSize(sp);
    }

    public void setActionButtonTextSize(int unit, int sp) {
        actionButtonText.setTextSize(unit, sp);
    }

    public void setActionButtonTextColor(int color) {
        actionButtonText.setTextColor(color);
    }

    /**
     * Changes only this card's button, since the drawable was mutated in initView.
     */
    public void setActionButtonBackgroundColor(int color) {
        buttonBackground.setColor(color);
    }

    public void setActionButtonBackgroundCornerRadius(int radius) {
        buttonBackground.setCornerRadius(radius);
    }

    public void setActionButtonTextLeftDrawable(int drawableID) {
        actionButtonText.setCompoundDrawablesWithIntrinsicBounds(drawableID, 0, 0, 0);
    }

    /**
     * Alias for setActionButtonTextLeftDrawable.
     */
    public void setActionButtonIcon(int drawableID) {
        setActionButtonTextLeftDrawable(drawableID);
    }

    public void setActionButtonTextLeftDrawablePadding(int padding) {
        actionButtonText.setCompoundDrawablePadding(padding);
    }

    /**
     * setBackgroundColor replaces the rounded LayerDrawable with a plain colour. After this,
     * colour and corner-radius calls still change buttonBackground, but it is no longer on screen.
     */
    public void showOnlyActionButtonIcon() {
        actionButtonText.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        actionButtonText.setText("");
    }

    /**
     * Copies only the two strings; styling stays as set, and both views are made visible again.
     */
    public void refreshData(BottomCardItemModel bottomCardItemModel) {
        setDescription(bottomCardItemModel.getDescription());
        setActionButtonText(bottomCardItemModel.getActionButtonText());
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Passes the button's text view, not the ripple view, as the clicked view. Nothing happens
        // until a listener has been set.
        if (actionButtonText != null && onClickListener != null) {
            onClickListener.onClick(actionButtonText);
        }
    }

    public void showProgressLoading(String descriptionString) {
        setDescription(descriptionString);
        showProgressLoading();
    }

    public void showProgressLoading() {
        // Both animations run together for 300 ms: the ripple fades from alpha 1 to 0 while the
        // progress bar fades from 0 to 1.
        ValueAnimator rippleAnimator = ObjectAnimator.ofFloat(mActionRippleView, "alpha", 1, 0);
        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(mProgressBar, "alpha", 0, 1);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(rippleAnimator, progressAnimator);
        set.setDuration(300);
        // Only the ripple animator has this listener. When it ends, the ripple becomes GONE, so it
        // no longer takes space or receives touches.
        rippleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mActionRippleView.setVisibility(GONE);
            }
        });
        // The bar must be visible before the set starts, or its fade-in would not be seen.
        mProgressBar.setVisibility(VISIBLE);

        set.start();
    }

    /**
     * Uses AnimationUtils instead of an alpha animation, so alpha values left by
     * showProgressLoading are not changed here.
     */
    public void hideProgressLoading() {
        AnimationUtils.collapse(mProgressBar);
        AnimationUtils.expand(mActionRippleView);
    }
}

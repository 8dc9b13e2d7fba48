/*
 * Compound call-to-action button that inflates the cta layout into itself: a card holding a title
 * area with text and an optional icon, between a left and a right arrow button. Clicks on the
 * title and on each arrow go to one CTAButton.OnClickListener and are dropped while none is set.
 * XML attributes choose the full-width or small title style, whether the arrows show, and the id
 * of a view looked up once inflation finishes.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.consumer.view.RippleView;

public class CTAButton extends RippleView {

    private final Context mContext;
    CardView cardView;
    CTAButton.OnClickListener mOnClickListener;
    boolean showArrowButton;
    ImageButton leftButton, rightButton;
    LinearLayout titleLayout;
    TextView title;
    ImageView titleIcon;
    boolean isBigCTA;

    private View mBottomView;
    /**
     * -1 means no bottom view was named in XML.
     */
    private int bottomViewResId = -1;

    public CTAButton(Context context) {
        this(context, null);
    }

    public CTAButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTAButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        // Attaching the layout to this view is what lets init find the children with findViewById.
        // init must also run before initAttr, because initAttr styles the title and toggles the
        // arrow buttons.
        LayoutInflater.from(mContext).inflate(R.layout.cta, this, true);

        init();
        initAttr(attrs);


    }

    private void initAttr(AttributeSet attrs) {
        // With no XML attributes (one-argument constructor), the defaults apply: full-width style,
        // arrows hidden, and no bottom view.
        TypedArray attributeArray = mContext.obtainStyledAttributes(attrs, R.styleable.CTAButton);
        isBigCTA = attributeArray.getBoolean(R.styleable.CTAButton_cta_full_width, true);
        bottomViewResId = attributeArray.getResourceId(R.styleable.CTAButton_bottom_view, -1);
        showArrowButton = attributeArray.getBoolean(R.styleable.CTAButton_show_arrow_button, false);

        if (isBigCTA) {
            setBigCTA();
        } else {
            setSmallCTA();
        }
        setArrowButtonVisibility(showArrowButton);
        // The TypedArray is recycled only after every value has been read.
        attributeArray.recycle();
    }

    public void setArrowButtonVisibility(boolean visible) {
        if (visible) {
            rightButton.setVisibility(VISIBLE);
            leftButton.setVisibility(VISIBLE);
        } else {
            leftButton.setVisibility(GONE);
            rightButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs after the XML children are inflated. findViewById only searches
        // this view's own subtree, so the named view must sit inside the CTAButton.
        if (bottomViewResId != -1) {
            View bottomView = findViewById(bottomViewResId);
            setBottomView(bottomView);
        }
    }

    private void setBottomView(View bottomView) {
        mBottomView = bottomView;
    }


    private void init() {
        cardView = (CardView) findViewById(R.id.card_view);
        title = (TextView) findViewById(R.id.title);
        leftButton = (ImageButton) findViewById(R.id.left_arrow);
        rightButton = (ImageButton) findViewById(R.id.right_arrow);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        titleIcon = (ImageView) findViewById(R.id.title_icon);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onTitleButtonClick();
                }
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onLeftButtonClick();

                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onRightButtonClick();
                }
            }
        });
        // consumes clicks on the button itself
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setTitleIcon(int titleIconImageRes) {
        titleIcon.setImageResource(titleIconImageRes);
        // A resource of 0 clears the image and also hides the icon, so the title then takes its
        // space.
        if (titleIconImageRes != 0) {
            titleIcon.setVisibility(VISIBLE);
        } else {
            titleIcon.setVisibility(GONE);
        }
    }

    public void setTitle(String text) {
        title.setText(text);
    }


    public void setTitleColor(@ColorInt int color) {
        title.setTextColor(color);
    }


    /**
     * The int is passed to TextView.setTextSize(float), which reads the value as scaled pixels
     * (sp).
     */
    public void setTitleSize(int size) {
        title.setTextSize(size);
    }

    public void setSmallCTA() {
        TextViewCompat.setTextAppearance(title, R.style.CTATitleStyle);
        getResources().getDimension(R.dimen.padding_high);

    }

    public void setBigCTA() {
        TextViewCompat.setTextAppearance(title, R.style.CTATitleStyle_FullWidth);
    }

    public void setCornerRadius(float cornerRadius) {
        cardView.setRadius(cornerRadius);
    }


    /**
     * The color goes to the inner card instead of this view's own background, so the rounded card
     * shape is kept.
     */
    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        cardView.setCardBackgroundColor(backgroundColor);
    }


    public void setOnButtonClickListener(CTAButton.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }


    /**
     * One listener receives all three click targets, so each implementer must handle every
     * callback.
     */
    public interface OnClickListener {
        void onRightButtonClick();

        void onLeftButtonClick();

        void onTitleButtonClick();
    }
}

package com.vellanor.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellanor.common.base.R;

/**
 * Quantity stepper: minus, count, plus, kept within [min, max]. A click past a limit shows a tip
 * instead of changing the count. In the shopping cart the new count is only reported: the row shows
 * it once the owner sets it back with setCurrCount (after the server accepted it).
 */
public class CountClickView extends LinearLayout {

    // onClickStatus values
    private static final int STATUS_ADD = 1;
    private static final int STATUS_REMOVE = 2;

    private final LinearLayout minusLayout;
    private final LinearLayout plusLayout;
    private final ImageView minusView;
    private final ImageView plusView;
    private final TextView countText;

    private int minusRes;
    private int minusDisabledRes;
    private int plusRes;
    private int plusDisabledRes;
    private int minCount = 0;
    /**
     * There is no upper limit until setMaxCount is called.
     */
    private int maxCount = Integer.MAX_VALUE;
    private int count;
    private boolean fromShoppingCart;
    private AfterClickListener afterClickListener;

    public CountClickView(Context context) {
        this(context, null);
    }

    public CountClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The layout is inflated into this view, so the ids below are found with findViewById.
        LayoutInflater.from(context).inflate(R.layout.common_count_click_view, this, true);
        minusLayout = findViewById(R.id.ll_minus);
        plusLayout = findViewById(R.id.ll_plus);
        minusView = findViewById(R.id.iv_minus);
        plusView = findViewById(R.id.iv_plus);
        countText = findViewById(R.id.edt_count);
        minusLayout.setOnClickListener(v -> onStep(STATUS_REMOVE));
        plusLayout.setOnClickListener(v -> onStep(STATUS_ADD));
        // count starts at 0, the default minCount, so minus starts in its disabled state. Icons
        // stay unset until setButtonRes.
        refresh();
    }

    private void onStep(int status) {
        if (afterClickListener != null) {
            // onClickStatus fires even for a click that the limits refuse.
            afterClickListener.onClickStatus(status);
        }
        boolean add = status == STATUS_ADD;
        // At a limit the count is left unchanged and only a tip shows; onCountChanged is not
        // called.
        if (add ? count >= maxCount : count <= minCount) {
            Toast.makeText(getContext(), add ? R.string.tips_disable_plus : R.string.tips_disable_reduce,
                    Toast.LENGTH_SHORT).show();
        } else {
            int newCount = add ? count + 1 : count - 1;
            // In the cart the view keeps the old count; the owner calls setCurrCount once the
            // server accepts the new one.
            if (!fromShoppingCart) {
                setCurrCount(newCount);
            }
            if (afterClickListener != null) {
                afterClickListener.onCountChanged(newCount);
            }
        }
        if (afterClickListener != null) {
            afterClickListener.onAfterClick();
        }
    }

    private void refresh() {
        countText.setText(String.valueOf(count));
        // A resource id of 0 means no drawable was set; the image is then left unchanged.
        int minus = count <= minCount ? minusDisabledRes : minusRes;
        int plus = count >= maxCount ? plusDisabledRes : plusRes;
        if (minus != 0) {
            minusView.setImageResource(minus);
        }
        if (plus != 0) {
            plusView.setImageResource(plus);
        }
    }

    /** Drawables of minus, minus at the minimum, plus, plus at the maximum. */
    public void setButtonRes(int minusRes, int minusDisabledRes, int plusRes, int plusDisabledRes) {
        this.minusRes = minusRes;
        this.minusDisabledRes = minusDisabledRes;
        this.plusRes = plusRes;
        this.plusDisabledRes = plusDisabledRes;
        refresh();
    }

    /** Size of the minus and plus images in dp. */
    public void setBtnSize(int widthDp, int heightDp) {
        for (ImageView view : new ImageView[]{minusView, plusView}) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = dp(widthDp);
            params.height = dp(heightDp);
            view.setLayoutParams(params);
        }
    }

    /** Background colour resource behind the minus and plus images. */
    public void setBtnParentBg(int colorRes) {
        // getColor takes a colour resource id, not a colour value.
        int color = getResources().getColor(colorRes);
        minusLayout.setBackgroundColor(color);
        plusLayout.setBackgroundColor(color);
    }

    /**
     * Background and text colour resources of the count, then its width in dp and text size in sp;
     * 0 keeps the default width or size.
     */
    public void setCountViewAttr(int bgColorRes, int textColorRes, int widthDp, int textSizeSp) {
        countText.setBackgroundColor(getResources().getColor(bgColorRes));
        countText.setTextColor(getResources().getColor(textColorRes));
        // A width of 0 or less keeps the layout's width.
        if (widthDp > 0) {
            ViewGroup.LayoutParams params = countText.getLayoutParams();
            params.width = dp(widthDp);
            countText.setLayoutParams(params);
        }
        if (textSizeSp > 0) {
            countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        }
    }

    /** True in the shopping cart: a click only reports the new count, the owner sets it. */
    public void setIsFromShoppingCart(boolean fromShoppingCart) {
        this.fromShoppingCart = fromShoppingCart;
    }

    /**
     * The count is not clamped here; only the button icons are refreshed.
     */
    public void setMinCount(int minCount) {
        this.minCount = minCount;
        refresh();
    }

    /**
     * The count is not clamped here; only the button icons are refreshed.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        refresh();
    }

    /**
     * The count is not clamped to [min, max]; a count past a limit only disables that button.
     */
    public void setCurrCount(int count) {
        this.count = count;
        refresh();
    }

    public int getCount() {
        return count;
    }

    public void setAfterClickListener(AfterClickListener afterClickListener) {
        this.afterClickListener = afterClickListener;
    }

    private int dp(int dp) {
        // The cast rounds down: 3 dp at density 1.5 gives 4, where DensityUtils gives 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Per click: onClickStatus first, then onCountChanged when the click stays within the limits,
     * then onAfterClick.
     */
    public interface AfterClickListener {
        /** Called first on every click: STATUS_ADD (1) or STATUS_REMOVE (2). */
        void onClickStatus(int status);

        /** The new count, when the click stays within the limits. */
        void onCountChanged(int value);

        /** Called last on every click. */
        void onAfterClick();
    }
}

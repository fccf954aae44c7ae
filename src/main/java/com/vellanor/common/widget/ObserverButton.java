/*
 * Keeps the button disabled until every EditText passed to watchEditTexts holds non-blank text.
 * One shared TextWatcher reruns the check after each edit in any watched field, and the result
 * drives setEnabled.
 */
package com.vellanor.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;

import com.vellanor.common.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText观察者按钮，多个EditText都输入字符串时，按钮启用
 */
public class ObserverButton extends AppCompatTextView {

    /**
     * Grows with each watchEditTexts call. Passing the same field twice adds it twice and
     * registers the watcher on it twice.
     */
    private List<EditText> editTexts = new ArrayList<>();
    /**
     * Starts false, so the constructor's updateEnabled call leaves the button disabled until
     * fields are watched.
     */
    private boolean allFilled;

    private int defaultBgColor = 0xFF888888;
    private int pressBgColor = 0xFF0000FF;

    private int defaultTextColor = 0xFFFFFFFF;
    private int pressTextColor = 0xFFFFFFFF;

    public ObserverButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes not set in XML keep the field defaults given as fallbacks. The array must be
        // recycled once read.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ObserverButton);
        defaultBgColor = array.getColor(R.styleable.ObserverButton_defaultBgColor, defaultBgColor);
        pressBgColor = array.getColor(R.styleable.ObserverButton_pressBgColor, pressBgColor);

        defaultTextColor = array.getColor(R.styleable.ObserverButton_defaultTextColor, defaultTextColor);
        pressTextColor = array.getColor(R.styleable.ObserverButton_pressTextColor, pressTextColor);

        int defaultBgResId = array.getResourceId(R.styleable.ObserverButton_defaultBgResource, 0);
        int pressBgResId = array.getResourceId(R.styleable.ObserverButton_pressBgResource, 0);

        array.recycle();
        updateEnabled();
    }

    public ObserverButton(Context context) {
        this(context,null);
    }

    public ObserverButton(Context context, AttributeSet attrs) {
        // Zero means no default style attribute is applied.
        this(context, attrs,0);
    }

    public void watchEditTexts(EditText... editTexts) {
        for (EditText editText : editTexts) {
            editText.addTextChangedListener(textWatcher);
            this.editTexts.add(editText);
        }
        // Checks at once, so text already present in the fields counts.
        checkAllFilled();
    }

    private void updateEnabled() {
        if (allFilled) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }

    /**
     * Runs when fields are watched and after every edit; an empty watch list leaves allFilled
     * true.
     */
    private void checkAllFilled() {
        allFilled = true;
        for (EditText editText : editTexts) {
            // Trimming makes whitespace-only input count as empty, and the loop stops at the first
            // empty field.
            String input = editText.getText().toString().trim();
            if (TextUtils.isEmpty(input)) {
                allFilled = false;
                break;
            }
        }
        updateEnabled();
    }

    /**
     * Field initializers run before the constructor body, so this watcher exists before
     * watchEditTexts can be called.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only after-change events act, and any single edit rechecks all watched fields.
            checkAllFilled();
        }
    };

}

package com.vellanor.common.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.vellanor.common.base.R;

import java.util.List;

/**
 * Confirm dialog (title, content, left and right buttons) or, with style 4, a list of items to
 * pick from with an optional cancel button.
 */
public class DialogBuilder {

    /**
     * Any other style value, including the default 0, gives the confirm dialog.
     */
    private static final int STYLE_LIST = 4;

    private final Context context;
    private final int style;
    private String title;
    private String content;
    private String leftText;
    private String rightText;
    private ConfirmListener leftListener;
    /**
     * setRightButton and setOnConfirmListener both write this field, so the last call wins.
     */
    private ConfirmListener confirmListener;
    private List<String> items;
    private OnItemClickListener itemClickListener;

    public DialogBuilder(Context context) {
        this(context, 0);
    }

    public DialogBuilder(Context context, int style) {
        this.context = context;
        this.style = style;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    /** Text of the right (confirm) button. */
    public DialogBuilder setConfirmText(String text) {
        this.rightText = text;
        return this;
    }

    /** Text of the left (cancel) button; in a list, shows a cancel button with it. */
    public DialogBuilder setCancelText(String text) {
        // This shares leftText with setLeftButton but keeps any left listener already set.
        this.leftText = text;
        return this;
    }

    /** Left button; the dialog closes on its click, after the listener (may be null). */
    public DialogBuilder setLeftButton(String text, ConfirmListener listener) {
        this.leftText = text;
        this.leftListener = listener;
        return this;
    }

    /** Right (confirm) button; the dialog closes on its click, after the listener (may be null). */
    public DialogBuilder setRightButton(String text, ConfirmListener listener) {
        this.rightText = text;
        this.confirmListener = listener;
        return this;
    }

    /** Listener of the right (confirm) button. */
    public DialogBuilder setOnConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    /** Items of a list dialog (style 4); the listener gets the picked index. */
    public DialogBuilder setItems(List<String> items, OnItemClickListener listener) {
        this.items = items;
        this.itemClickListener = listener;
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        // In list style the content and right button are ignored. In confirm style the items are
        // ignored.
        if (style == STYLE_LIST) {
            // Null items give an empty list rather than an error. toArray copies, so later changes
            // to the list don't reach the shown dialog.
            String[] names = items == null ? new String[0] : items.toArray(new String[0]);
            builder.setItems(names, (dialog, which) -> {
                if (itemClickListener != null) {
                    // which is the index into the names array as it was when show() ran.
                    itemClickListener.onItemClick(which);
                }
            });
            if (leftText != null) {
                // A list gets a cancel button only if leftText was set. It has no listener and
                // only closes the dialog.
                builder.setNegativeButton(leftText, null);
            }
        } else {
            if (content != null) {
                builder.setMessage(content);
            }
            // This dialog has no input field, so the listeners get an empty value.
            builder.setNegativeButton(leftText != null ? leftText
                    : context.getString(R.string.common_dialog_cancel), (dialog, which) -> {
                if (leftListener != null) {
                    leftListener.onConfirm("");
                }
            });
            builder.setPositiveButton(rightText != null ? rightText
                    : context.getString(R.string.common_dialog_confirm), (dialog, which) -> {
                if (confirmListener != null) {
                    confirmListener.onConfirm("");
                }
            });
        }
        builder.show();
    }

    public interface ConfirmListener {
        /** val: the text typed in the dialog, empty when it has no input. */
        void onConfirm(String val);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}

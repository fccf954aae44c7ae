/*
 * Sets up a dialog without a title bar, showing the common loading layout, that touches outside
 * the dialog do not dismiss.
 */
package com.vellanor.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.vellanor.common.base.R;

/**
 * A plain progress indicator shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // This must come before setContentView, because the window rejects feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_loading_dialog);
        setCanceledOnTouchOutside(false);
    }
}

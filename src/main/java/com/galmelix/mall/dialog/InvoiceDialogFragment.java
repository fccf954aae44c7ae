/*
 * Shows a dialog pinned to the bottom of the screen where the user picks no invoice, an electronic
 * invoice or an increment invoice. All three choices are child pages loaded into one container,
 * and only one is visible at a time. On creation, the dialog reads the earlier choice from its
 * arguments, selects the matching radio button and shows that page. Radio clicks swap the visible
 * page. The submit button forwards to the current page's submit, which posts the result and
 * dismisses this dialog.
 */
package com.galmelix.mall.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmelix.mall.R;
import com.vellanor.common.base.BaseSupportFragment;
import com.vellanor.common.base.BaseSwipeBackFragment;
import com.vellanor.common.utils.MapUtils;

import java.util.HashMap;

import me.yokeyword.fragmentation.ISupportFragment;

public class InvoiceDialogFragment extends BaseSupportFragment implements View.OnClickListener {
    private RadioButton notRadio;
    private RadioButton electronicRadio;
    private RadioButton incrementRadio;
    private ImageView closeView;
    private TextView submitView;
    /**
     * Index 0 is the no-invoice page, 1 the electronic page and 2 the increment page. currentType
     * always holds the index of the page currently shown.
     */
    private BaseSwipeBackFragment[] pages = new BaseSwipeBackFragment[3];
    private int currentType;
    /**
     * Holds the earlier choice. Only its "invoiceType" entry is read, to pick the starting page.
     */
    private HashMap<String, String> invoiceMap;

    /**
     * The bundle must carry a SerializableMap under "map" holding "invoiceType"; the same
     * bundle is handed to the electronic and increment pages, which read "elecMap" and "increMap"
     * from it.
     */
    public static InvoiceDialogFragment create(Bundle map) {
        InvoiceDialogFragment fragment = new InvoiceDialogFragment();
        fragment.setArguments(map);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_invoice, container);
        FrameLayout layout = view.findViewById(R.id.fragment);
        // Removes the dialog title bar. requestFeature must run before the window gets its
        // content, and that happens after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // This order matters: initPages reads invoiceMap and checks radio buttons, so
        // loadInvoiceMap and bindViews must run first.
        loadInvoiceMap();
        bindViews(view);
        initPages();
        return view;
    }

    private void bindViews(View view) {
        notRadio = view.findViewById(R.id.invoice_not);
        electronicRadio = view.findViewById(R.id.invoice_electronic);
        incrementRadio = view.findViewById(R.id.invoice_increment);
        RadioGroup group = view.findViewById(R.id.invoice);
        closeView = view.findViewById(R.id.close);
        submitView = view.findViewById(R.id.submit);
        notRadio.setOnClickListener(this);
        electronicRadio.setOnClickListener(this);
        incrementRadio.setOnClickListener(this);
        closeView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart. It is set to full width at the bottom with a clear
        // background, so only the layout's own background shows.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void loadInvoiceMap() {
        // A SerializableMap under "map" is required. Without it, getMap is called on null.
        MapUtils.SerializableMap<String> serializableHashMap = (MapUtils.SerializableMap<String>) getArguments().getSerializable("map");
        invoiceMap = (HashMap<String, String>) serializableHashMap.getMap();
    }

    private void initPages() {
        pages[0] = NormalInvoiceFragment.newInstance();
        pages[1] = ElectronicInvoiceFragment.create(getArguments());
        pages[2] = IncrementInvoiceFragment.create(getArguments());
        // All three pages are added to the R.id.fragment container at once, with page 0 shown
        // first. The switch below then shows the page that matches the saved type.
        loadMultipleRootFragment(R.id.fragment, 0, new ISupportFragment[]{pages[0], pages[1], pages[2]});
        // Show the page matching the previously chosen invoice type
        switch (invoiceMap.get("invoiceType")) {
            // Any unlisted code, for example "2", falls back to the no-invoice page, the same as
            // "1".
            default:
                notRadio.setChecked(true);
                showHideFragment(pages[0]);
                currentType = 0;
                break;
            case "1":
                notRadio.setChecked(true);
                showHideFragment(pages[0]);
                currentType = 0;
                break;
            case "3":
                incrementRadio.setChecked(true);
                showHideFragment(pages[2]);
                currentType = 2;
                break;
            case "4":
                electronicRadio.setChecked(true);
                showHideFragment(pages[1]);
                currentType = 1;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.invoice_not:
                // The page at the old currentType is hidden before currentType is changed, which
                // keeps the index in step with the visible page.
                showHideFragment(pages[0], pages[currentType]);
                currentType = 0;
                break;
            case R.id.invoice_electronic:
                showHideFragment(pages[1], pages[currentType]);
                currentType = 1;
                break;
            case R.id.invoice_increment:
                showHideFragment(pages[2], pages[currentType]);
                currentType = 2;
                break;
            case R.id.submit:
                // Each cast relies on the index order set in initPages. Close, by contrast,
                // dismisses without posting any event.
                switch (currentType) {
                    case 0:
                        ((NormalInvoiceFragment) pages[currentType]).submit();
                        break;
                    case 1:
                        ((ElectronicInvoiceFragment) pages[currentType]).submit();
                        break;
                    case 2:
                        ((IncrementInvoiceFragment) pages[currentType]).submit();
                        break;
                    default:
                        break;
                }
                break;
        }
    }
}

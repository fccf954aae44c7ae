/*
 * Backs the "no invoice" choice in the invoice dialog. It has no input fields. Its submit posts an
 * "invoice" bus event whose map holds only invoiceType "1", then dismisses the parent
 * InvoiceDialogFragment.
 */
package com.galmelix.mall.dialog;

import android.os.Bundle;

import com.galmelix.mall.R;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.utils.EventBusUtils;

import java.util.HashMap;

public class NormalInvoiceFragment extends BaseMvpFragment {

    public static NormalInvoiceFragment newInstance() {
        Bundle args = new Bundle();
        NormalInvoiceFragment fragment = new NormalInvoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dialog_invoice_not;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    /**
     * No checks are made, so every call posts the event. The dialog's initPages maps type "1" back
     * to this page.
     */
    public void submit() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("invoiceType", "1");
        EventBusUtils.post(new BusEvent("invoice", hashMap));
        ((InvoiceDialogFragment)getParentFragment()).dismiss();
    }
}

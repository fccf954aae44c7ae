/*
 * Collects and checks the details for an electronic invoice, whose type code is "4", as one page
 * of the invoice dialog. initViews binds the four edit fields, and initData refills them from an
 * earlier choice carried in the arguments. submit is run by InvoiceDialogFragment's submit button
 * while this page is showing, so it depends on the fields that initViews bound. When every check
 * passes, submit posts the entered values as an "invoice" bus event and then closes the parent
 * dialog.
 */
package com.galmelix.mall.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.galmelix.mall.R;
import com.galmelix.mall.utils.PhoneUtils;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.MapUtils;
import com.vellanor.common.utils.ToastUtils;

import java.util.HashMap;

public class ElectronicInvoiceFragment extends BaseMvpFragment {
    private EditText titleEdit;
    private EditText identifyEdit;
    private EditText phoneEdit;
    private EditText emailEdit;

    /**
     * InvoiceDialogFragment passes its own argument bundle here, so this page reads "elecMap" from
     * the same bundle the dialog received.
     */
    public static ElectronicInvoiceFragment create(Bundle map) {
        ElectronicInvoiceFragment fragment = new ElectronicInvoiceFragment();
        fragment.setArguments(map);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dialog_invoice_electronic;
    }

    @Override
    protected void initViews() {
        titleEdit = findView(R.id.invoice_title_edit);
        identifyEdit = findView(R.id.invoice_identify_edit);
        phoneEdit = findView(R.id.invoice_phone_edit);
        emailEdit = findView(R.id.invoice_email_edit);
    }

    @Override
    protected void initData() {
        // A SerializableMap is required under "elecMap"; only a map whose invoiceType is "4"
        // refills the fields.
        MapUtils.SerializableMap<String> serializableHashMap = (MapUtils.SerializableMap<String>) getArguments().getSerializable("elecMap");
        // The map must hold an "invoiceType" entry, because the check below calls equals on that
        // value.
        HashMap<String, String> mHashMap = (HashMap<String, String>) serializableHashMap.getMap();

        if (mHashMap != null) {
            // A saved choice of another type, such as "3" for the increment page, leaves these
            // fields empty.
            if (mHashMap.get("invoiceType").equals("4")) {
                titleEdit.setText(mHashMap.get("invoiceTitle"));
                identifyEdit.setText(mHashMap.get("invoiceIdentifNumber"));
                phoneEdit.setText(mHashMap.get("invoiceReceivePhone"));
                // These keys match the ones submit writes, so a map this page produced earlier
                // refills the same fields.
                emailEdit.setText(mHashMap.get("invoiceReceiveEmial"));
            }
        }
    }

    /**
     * Checks run in order: title, taxpayer number, phone, email. The first failure shows a toast
     * and returns, so nothing is posted and the dialog stays open.
     */
    public void submit() {
        HashMap<String, String> hashMap = new HashMap<>();
        if (TextUtils.isEmpty(titleEdit.getText())) {
            ToastUtils.show("请输入发票抬头");
            return;
        }

        // The taxpayer number is optional here, but a value that is given must have 15, 18 or 20
        // characters. For example, a 17-character entry is rejected.
        if (!TextUtils.isEmpty(identifyEdit.getText())) {
            String identifyNumber = identifyEdit.getText().toString();
            if (!((identifyNumber.length() == 18) || (identifyNumber.length() == 15) || (identifyNumber.length() == 20))) {
                ToastUtils.show("请输入正确的纳税人识别号");
                return;
            }
        }

        if (TextUtils.isEmpty(phoneEdit.getText())) {
            ToastUtils.show("请输入电话号码");
            return;
        } else {
            // A phone number is required, and its format is judged by PhoneUtils.isPhoneNumber.
            if (!PhoneUtils.isPhoneNumber(phoneEdit.getText().toString())) {
                ToastUtils.show("请输入正确的电话号码");
                return;
            }
        }

        if (TextUtils.isEmpty(emailEdit.getText())) {
            ToastUtils.show("请输入电子邮箱");
            return;
        } else {
            if (!PhoneUtils.isEmail(emailEdit.getText().toString())) {
                ToastUtils.show("请输入正确的电子邮箱");
                return;
            }
        }

        // An empty taxpayer number is still stored, as an empty string.
        hashMap.put("invoiceType", "4");
        hashMap.put("invoiceTitle", titleEdit.getText().toString());
        hashMap.put("invoiceIdentifNumber", identifyEdit.getText().toString());
        hashMap.put("invoiceReceivePhone", phoneEdit.getText().toString());
        hashMap.put("invoiceReceiveEmial", emailEdit.getText().toString());
        // The event goes out before the parent dialog is dismissed. The cast assumes this page is
        // hosted inside InvoiceDialogFragment.
        EventBusUtils.post(new BusEvent("invoice", hashMap));
        ((InvoiceDialogFragment) getParentFragment()).dismiss();
    }
}

/*
 * Collects and checks the company, tax, bank and delivery details for an increment invoice, whose
 * type code is "3", as one page of the invoice dialog. initViews binds eight edit fields, and
 * initData refills them from an earlier choice found under "increMap" in the arguments.
 * InvoiceDialogFragment calls submit while this page is showing. Each field is required. If all
 * checks pass, submit posts the values as an "invoice" bus event and closes the parent dialog.
 */
package com.galmelix.mall.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.galmelix.mall.R;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.MapUtils;
import com.vellanor.common.utils.ToastUtils;

import java.util.HashMap;

public class IncrementInvoiceFragment extends BaseMvpFragment {
    private EditText unitEdit;
    private EditText identifyEdit;
    private EditText registeredAddressEdit;
    private EditText registeredPhoneEdit;
    private EditText depositBankEdit;
    private EditText bankAccountEdit;
    private EditText receiverEdit;
    private EditText receiveAddressEdit;

    /**
     * This receives the same bundle the dialog was given, so "increMap" has to be present in it.
     */
    public static IncrementInvoiceFragment create(Bundle map) {
        IncrementInvoiceFragment fragment = new IncrementInvoiceFragment();
        fragment.setArguments(map);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dialog_invoice_increment;
    }

    @Override
    protected void initViews() {
        unitEdit = findView(R.id.invoice_unit_edit);
        identifyEdit = findView(R.id.invoice_identify_edit);
        registeredAddressEdit = findView(R.id.invoice_registered_address_edit);
        registeredPhoneEdit = findView(R.id.invoice_registered_phone_edit);
        depositBankEdit = findView(R.id.invoice_deposit_bank_edit);
        bankAccountEdit = findView(R.id.invoice_bank_account_edit);
        receiverEdit = findView(R.id.invoice_name_edit);
        receiveAddressEdit = findView(R.id.invoice_address_edit);
    }

    @Override
    protected void initData() {
        getArguments().getSerializable("map");
        // A SerializableMap is required under "increMap"; only a map whose invoiceType is "3"
        // refills the fields.
        MapUtils.SerializableMap<String> serializableHashMap = (MapUtils.SerializableMap<String>) getArguments().getSerializable("increMap");
        // The map must hold "invoiceType", because equals is called on that value.
        HashMap<String, String> mHashMap = (HashMap<String, String>) serializableHashMap.getMap();
        if (mHashMap != null) {
            // Only a map saved by this page's own submit, with type "3", refills the fields. An
            // electronic choice ("4") leaves them empty.
            if (mHashMap.get("invoiceType").equals("3")) {
                unitEdit.setText(mHashMap.get("invoiceCompany"));
                identifyEdit.setText(mHashMap.get("invoiceIdentifNumber"));
                registeredAddressEdit.setText(mHashMap.get("invoiceRegisteredAddress"));
                registeredPhoneEdit.setText(mHashMap.get("invoiceRegisteredPhone"));
                depositBankEdit.setText(mHashMap.get("invoiceOpenBank"));
                bankAccountEdit.setText(mHashMap.get("invoiceBankAccount"));
                receiverEdit.setText(mHashMap.get("invoiceReceiver"));
                receiveAddressEdit.setText(mHashMap.get("invoiceReceiveAddr"));
            }
        }
    }

    /**
     * Each empty field stops submit with its own toast, in the order the fields are bound. The
     * first failure returns, so no event is posted and the dialog stays open.
     */
    public void submit() {
        HashMap<String, String> hashMap = new HashMap<>();
        if (TextUtils.isEmpty(unitEdit.getText())) {
            ToastUtils.show("请输入单位名称");
            return;
        }
        // Unlike on the electronic page, the taxpayer number is required here.
        if (TextUtils.isEmpty(identifyEdit.getText())) {
            ToastUtils.show("请输入纳税人识别号");
            return;
        } else {
            String identifyNumber = identifyEdit.getText().toString();
            // Allowed lengths are 15, 18 or 20 characters. A 16-character number, for example,
            // fails.
            if (!((identifyNumber.length() == 18) || (identifyNumber.length() == 15) || (identifyNumber.length() == 20))) {
                ToastUtils.show("请输入正确的纳税人识别号");
                return;
            }
        }

        if (TextUtils.isEmpty(registeredAddressEdit.getText())) {
            ToastUtils.show("请输入注册地址");
            return;
        }

        // The registered phone is only checked for being non-empty. It gets no format check.
        if (TextUtils.isEmpty(registeredPhoneEdit.getText())) {
            ToastUtils.show("请输入注册电话");
            return;
        }

        if (TextUtils.isEmpty(depositBankEdit.getText())) {
            ToastUtils.show("请输入开户行");
            return;
        }

        if (TextUtils.isEmpty(bankAccountEdit.getText())) {
            ToastUtils.show("请输入银行账户");
            return;
        }

        if (TextUtils.isEmpty(receiverEdit.getText())) {
            ToastUtils.show("请输入收票人");
            return;
        }

        if (TextUtils.isEmpty(receiveAddressEdit.getText())) {
            ToastUtils.show("请输入详细地址");
            return;
        }

        // These keys match the ones initData reads back, so reopening the dialog with this map
        // restores every field.
        hashMap.put("invoiceType", "3");
        hashMap.put("invoiceCompany", unitEdit.getText().toString());
        hashMap.put("invoiceIdentifNumber", identifyEdit.getText().toString());
        hashMap.put("invoiceRegisteredAddress", registeredAddressEdit.getText().toString());
        hashMap.put("invoiceRegisteredPhone", registeredPhoneEdit.getText().toString());
        hashMap.put("invoiceOpenBank", depositBankEdit.getText().toString());
        hashMap.put("invoiceBankAccount", bankAccountEdit.getText().toString());
        hashMap.put("invoiceReceiver", receiverEdit.getText().toString());
        hashMap.put("invoiceReceiveAddr", receiveAddressEdit.getText().toString());
        // The event is posted before the parent dialog is dismissed. The cast assumes this page
        // sits inside InvoiceDialogFragment.
        EventBusUtils.post(new BusEvent("invoice", hashMap));
        ((InvoiceDialogFragment)getParentFragment()).dismiss();
    }
}

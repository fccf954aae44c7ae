/*
 * Lets the user create a new shipping address or edit an existing one. initData reads the fragment
 * arguments. A serialized "bean" fills the fields and the area codes and puts the form in edit
 * mode. Without one, addressId stays empty and the form creates a new address. Tapping the city
 * row opens a three-level picker backed by AddressArea, which writes the province, city and
 * district codes. submit validates the form and asks for confirmation; saveAddress then posts the
 * address as JSON, returns RESULT_OK to the caller and pops.
 */
package com.galmelix.mall.aftersale;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.galmelix.mall.R;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.fragments.my.bean.DataBean;
import com.galmelix.mall.fragments.my.bean.MyShippingAddressBean;
import com.galmelix.mall.utils.AddressArea;
import com.galmelix.mall.utils.PhoneUtils;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.dialog.DialogBuilder;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AddressEditFragment extends BaseMvpFragment implements View.OnClickListener {

    private Toolbar toolbar;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView cityText;
    private EditText postcodeEdit;
    private EditText contentEdit;
    private Button submitButton;
    private RelativeLayout cityLayout;

    /**
     * Used for editing: the bundle may carry "bean", the address to edit, and "isFromDialog",
     * which makes a successful save also post a bus event.
     */
    public static AddressEditFragment createWithArgs(Bundle args) {
        AddressEditFragment fragment = new AddressEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment with no arguments set, unlike createWithArgs.
     */
    public static AddressEditFragment newInstance() {
        return new AddressEditFragment();
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_shipping_add;
    }

    @Override
    protected void initViews() {

        toolbar = findView(R.id.toolbar);

        nameEdit = findView(R.id.address_add_name);
        phoneEdit = findView(R.id.address_add_phone);
        cityText = findView(R.id.address_add_city);
        postcodeEdit = findView(R.id.address_add_postcode);
        contentEdit = findView(R.id.address_add_content);
        submitButton = findView(R.id.address_add_btn);
        cityLayout = findView(R.id.address_add_city_ll);

    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * The address passed in for editing, or null when a new address is being added.
     */
    private MyShippingAddressBean bean;
    /**
     * Read from the "isFromDialog" argument and unboxed in onSuccess to decide whether to post
     * "init_address_dialog".
     */
    private Boolean fromDialog;

    /**
     * Area codes sent in the request, set either from the edited bean or from the picker callback;
     * an empty provinceCode blocks submit.
     */
    private String provinceCode;
    private String cityCode;
    private String districtCode;

    private String memberId;

    /**
     * An empty string means "create"; in edit mode it holds the bean id as text, and it picks the
     * confirm text, the "id" key and the success toast.
     */
    private String addressId = "";

    @Override
    protected void initData() {
        getArguments().getString("flag");
        fromDialog = getArguments().getBoolean("isFromDialog");
        toolbar.setNavigationOnClickListener(v -> pop());
        cityLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        memberId = UserManager.getUser().getMemberId();
        // AddressArea must be initialised before selectByCodes and before showCityPicker reads its
        // province, city and district lists.
        addressArea = new AddressArea();
        addressArea.init();
        bean = (MyShippingAddressBean)getArguments().getSerializable("bean");
        if(bean != null){
            toolbar.setTitle("编辑地址");
            provinceCode = bean.getProvinceCode();
            cityCode = bean.getCityCode();
            districtCode = bean.getDistrictCode();
            // After this call, the label below reads the area names from addressArea, and
            // showCityPicker reads its index fields as the picker's starting selection.
            addressArea.selectByCodes(provinceCode,cityCode,districtCode);
            // For an id of 42 this gives "42", which makes addressId non-empty, so submit and
            // saveAddress treat the form as an update.
            addressId = String.valueOf(bean.getId());
            nameEdit.setText(bean.getReceiver());
            phoneEdit.setText(bean.getPhone());
            postcodeEdit.setText(bean.getPostalCode());
            contentEdit.setText(bean.getAddress());
            // The three names are joined with no separator, the same way the picker callback
            // builds its label.
            cityText.setText(String.format("%s%s%s",addressArea.provinceName,addressArea.cityName,addressArea.districtName));
        }
    }

    private AddressArea addressArea;


    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.address_add_btn:
                submit();
                break;
            case R.id.address_add_city_ll:
                // Closes the soft keyboard before the picker opens.
                hideSoftInput();
                showCityPicker();
                break;
        }
    }

    /**
     * The checks run in order and the first one that fails shows a toast and stops. Only
     * provinceCode is checked for the area, because the picker sets all three codes together. The
     * postcode is never checked, so it may be sent empty.
     */
    private void submit() {
        if(TextUtils.isEmpty(nameEdit.getText())){
            ToastUtils.show("请输入收货人姓名");
            return;
        }
        if(TextUtils.isEmpty(phoneEdit.getText())){
            ToastUtils.show("请输入收货人电话");
            return;
        }
        if(!PhoneUtils.isPhoneNumber(phoneEdit.getText().toString())){
            ToastUtils.show("请输入正确的手机号");
            return;
        }
        if(TextUtils.isEmpty(provinceCode)){
            ToastUtils.show("请选择城市");
            return;
        }
        if(TextUtils.isEmpty(contentEdit.getText())){
            ToastUtils.show("请输入详细地址");
            return;
        }
        String content;
        if(!TextUtils.isEmpty(addressId)){
            content = "是否修改地址";
        }else {
            content = "是否新增地址";
        }
        // saveAddress runs only from the dialog's confirm listener, so cancelling sends nothing.
        DialogBuilder builder = new DialogBuilder(context);
        builder.setContent(content);
        builder.setOnConfirmListener(val -> saveAddress());
        builder.show();
    }

    /**
     * Builds a JSON body from the form. The "id" key is added only when editing; without it, the
     * same saveAddress endpoint receives a new address.
     */
    private void saveAddress(){
        HashMap<String, Object> hashMap = new HashMap<>();
        // An existing address is updated, otherwise a new one is created
        if(!TextUtils.isEmpty(addressId)){
            hashMap.put("id", addressId);
        }
        hashMap.put("memberId", memberId);
        hashMap.put("receiver", nameEdit.getText().toString());
        hashMap.put("provinceCode", provinceCode);
        hashMap.put("cityCode", cityCode);
        hashMap.put("districtCode", districtCode);
        hashMap.put("address", contentEdit.getText().toString());
        hashMap.put("postalCode", postcodeEdit.getText().toString());
        hashMap.put("phone", phoneEdit.getText().toString());
        String result = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
        MineApiManager.getApiService().saveAddress(body)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse basicResponse) {
                        // addressId does not change while the request runs, so the toast matches
                        // the mode chosen in submit.
                        if(TextUtils.isEmpty(addressId)){
                            ToastUtils.show("添加成功");
                        }else {
                            ToastUtils.show("修改成功");
                        }
                        Bundle bundle = new Bundle();
                        // The bundle is empty; AddressListFragment only checks for request code 10
                        // and RESULT_OK, then reloads its list.
                        setFragmentResult(Activity.RESULT_OK, bundle);
                        if(fromDialog){
                            // The same empty bundle is posted under "init_address_dialog" when the
                            // form was opened from a dialog.
                            EventBusUtils.post(new BusEvent("init_address_dialog", bundle));
                        }
                        pop();
                    }
                });
    }

    /**
     * The picker returns three indices into nested lists: cities are grouped by province, and
     * districts by province and then city. For a selection of (2, 0, 5), the code reads
     * provinces[2], cities[2][0] and districts[2][0][5], stores their ids as codes and joins their
     * names into the label.
     */
    private void showCityPicker(){
        OptionsPickerBuilder pickerBuilder = new OptionsPickerBuilder(context,
                (options1, options2, options3, v) -> {
                    provinceCode = addressArea.provinces.get(options1).getId();
                    cityCode = addressArea.cities.get(options1).get(options2).getId();
                    districtCode = addressArea.districts.get(options1).get(options2).get(options3).getId();
                    String tx = addressArea.provinces.get(options1).getName()+addressArea.cities.get(options1).get(options2).getName()
                            +addressArea.districts.get(options1).get(options2).get(options3).getName();
                    cityText.setText(tx);
                });
        pickerBuilder.setTitleText("城市选择");
        pickerBuilder.setDividerColor(Color.BLACK);
        pickerBuilder.setTextColorCenter(Color.BLACK);
        pickerBuilder.setContentTextSize(20);
        OptionsPickerView<DataBean> pvOptions = pickerBuilder.build();
        // Starts the wheels at the indices from addressArea, which selectByCodes set in edit mode.
        pvOptions.setSelectOptions(addressArea.provinceIndex, addressArea.cityIndex, addressArea.districtIndex);
        pvOptions.setPicker(addressArea.provinces, addressArea.cities, addressArea.districts);
        pvOptions.show();
    }
}

/*
 * Lists shipping addresses with the receiver, phone, full address text and a default marker, and
 * tracks which row is the default. convert records the position of any bound row whose isDefault
 * is "1". setDefaultPosition moves the mark by editing the data and refreshing both rows. Taps on
 * the check, edit and delete views reach the child click listener.
 */
package com.galmelix.mall.fragments.my.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.my.bean.MyShippingAddressBean;
import com.galmelix.mall.utils.AddressArea;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class FragmentAddressAdapter extends BaseQuickAdapter<MyShippingAddressBean, BaseViewHolder> {

    /**
     * A value of -1 means no default row is known yet. The position is learned only from rows that
     * have been bound so far.
     */
    private int selectedPosition = -1;
    private AddressArea addressHelper;

    public FragmentAddressAdapter() {
        super(R.layout.fragment_my_shipping_address_item);
        addChildClickViewIds(R.id.address_check, R.id.address_edite, R.id.address_delete);
        addressHelper = new AddressArea();
        addressHelper.init();
    }

    @Override
    protected void convert(BaseViewHolder helper, MyShippingAddressBean item) {
        // The helper holds a single set of names, so selectByCodes must run for this row before its
        // names are read.
        addressHelper.selectByCodes(item.getProvinceCode(), item.getCityCode(), item.getDistrictCode());

        helper.setText(R.id.address_name, TextUtils.isEmpty(item.getReceiver()) ? "" : item.getReceiver());
        helper.setText(R.id.address_phone, TextUtils.isEmpty(item.getPhone()) ? "" : item.getPhone());
        // The parts are joined with no separator: province, city, district, then the street
        // address or an empty string.
        helper.setText(R.id.address_content,
                String.format("%s%s%s%s",
                        addressHelper.provinceName,
                        addressHelper.cityName,
                        addressHelper.districtName,
                        !TextUtils.isEmpty(item.getAddress()) ? item.getAddress() : ""));

        TextView checkBox = helper.getView(R.id.address_check);
        if ("1".equals(item.getIsDefault())) {
            selectedPosition = helper.getAdapterPosition();
            checkBox.setSelected(true);
        } else {
            checkBox.setSelected(false);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * defaultPosition must be a valid index into getData(). Example: with the default at 2 and a
     * call with 5, row 2 becomes "0", row 5 becomes "1", both rows refresh, and 5 is stored.
     */
    public void setDefaultPosition(int defaultPosition) {
        if(selectedPosition != -1) {
            getData().get(selectedPosition).setIsDefault("0");
            notifyItemChanged(selectedPosition);
        }
        getData().get(defaultPosition).setIsDefault("1");
        notifyItemChanged(defaultPosition);
        selectedPosition = defaultPosition;
    }
}

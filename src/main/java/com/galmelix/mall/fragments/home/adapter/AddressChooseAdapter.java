/*
 * Binds shipping-address rows for a chooser list: each row's province, city and district codes are
 * turned into names through one AddressArea helper shared by every row, then joined with the
 * street text. Which row is highlighted depends on the id given to the constructor. When that id
 * is "-1", every row whose default flag is "1" is highlighted instead. Each branch sets both the
 * icon and the tick, so a recycled row never keeps the look of the address it showed before.
 */
package com.galmelix.mall.fragments.home.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.my.bean.MyShippingAddressBean;
import com.galmelix.mall.utils.AddressArea;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class AddressChooseAdapter extends BaseQuickAdapter<MyShippingAddressBean, BaseViewHolder> {
    /**
     * "-1" means no address id was given; the constructor always overwrites it, and the value must
     * not be null because the matching branch calls equals on it.
     */
    private String selectedAddressId = "-1";
    /**
     * One helper serves all rows, so its name fields only hold the names of the row whose codes
     * were selected most recently.
     */
    private AddressArea areaHelper;

    public AddressChooseAdapter(String addressId) {
        super(R.layout.item_choose_address_list);
        areaHelper = new AddressArea();
        // init runs here so the helper is ready before the first row is bound.
        areaHelper.init();
        selectedAddressId = addressId;
    }

    @Override
    protected void convert(BaseViewHolder helper, MyShippingAddressBean item) {
        // selectByCodes fills the helper's name fields, which the next line reads, so the two calls
        // must stay in this order.
        areaHelper.selectByCodes(item.getProvinceCode(), item.getCityCode(), item.getDistrictCode());
        // Names and street are joined with no separators, e.g. "A", "B", "C" and "12 Road" give
        // "ABC12 Road"; a null or empty street adds nothing.
        helper.setText(R.id.tv_address_content, String.format("%s%s%s%s", areaHelper.provinceName, areaHelper.cityName,
                areaHelper.districtName, TextUtils.isEmpty(item.getAddress()) ? "" : item.getAddress()));

        //控制选择与默认
        ImageView iv_location = helper.getView(R.id.iv_location);
        ImageView iv_tickle = helper.getView(R.id.iv_tickle);

        if (!"-1".equals(selectedAddressId)) {
            //按照地址ID来处理
            if (selectedAddressId.equals(String.valueOf(item.getId()))) {
                iv_location.setImageResource(R.drawable.ico_address_selected);
                iv_tickle.setVisibility(View.VISIBLE);
            } else {
                iv_location.setImageResource(R.drawable.ico_address);
                // INVISIBLE keeps the tick's layout space, so rows line up whether or not they are
                // selected.
                iv_tickle.setVisibility(View.INVISIBLE);
            }
        } else {
            //未传入地址ID，按照默认
            if ("1".equals(item.getIsDefault())) {
                iv_location.setImageResource(R.drawable.ico_address_selected);
                iv_tickle.setVisibility(View.VISIBLE);
            } else {
                iv_location.setImageResource(R.drawable.ico_address);
                iv_tickle.setVisibility(View.INVISIBLE);
            }
        }

    }
}

/*
 * Shows a full-screen dialog that lists the signed-in member's shipping addresses and returns the
 * one the user taps. onAttach keeps the activity as context. onCreateView then inflates the
 * layout, wires the views, builds the adapter and starts the address request. Its result fills
 * both the adapter and the addresses list that click positions index into. A tap packs the chosen
 * address into a Bundle, posts it on the event bus under "choose_address" and closes the dialog,
 * while the create button opens an address editor two fragment levels up and closes.
 */
package com.galmelix.mall.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.home.adapter.AddressChooseAdapter;
import com.galmelix.mall.fragments.my.bean.MyShippingAddressBean;
import com.galmelix.mall.aftersale.AddressEditFragment;
import com.galmelix.mall.api.mine.MineApiManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.vellanor.common.base.BaseSupportFragment;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Choose Address Dialog Fragment
 */
public class AddressChooseDialog extends BaseSupportFragment implements OnItemClickListener {

    public static AddressChooseDialog newInstance() {

        Bundle args = new Bundle();

        AddressChooseDialog fragment = new AddressChooseDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stays null until the address request succeeds, and it then holds the same list the adapter
     * shows, so a clicked position indexes it directly.
     */
    List<MyShippingAddressBean> addresses = null;
    AddressChooseAdapter addressAdapter = null;

    private ImageView closeButton;
    private RecyclerView addressList;
    private TextView createAddressButton;
    private Context context;

    /**
     * Id of the address the adapter marks. initViews replaces this "-1" default with the
     * "addressId" argument before setupList builds the adapter with it.
     */
    private String selectedAddressId = "-1";

    private String memberId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.view_choose_address, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The title bar is removed and the window background made transparent, so only the
        // inflated layout's own drawing is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // initViews must run first because it sets the view fields and selectedAddressId, and
        // setupList uses both to build the adapter.
        initViews(view);
        setupList();

        return view;
    }

    private void initViews(View view) {

        closeButton = view.findViewById(R.id.iv_close);
        addressList = view.findViewById(R.id.recy_address_list);
        createAddressButton = view.findViewById(R.id.tv_create_address);

        createAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromDialog", true);
                // Casts the parent's parent to SupportFragment, so this button works only when the
                // dialog's parent fragment is itself nested in a SupportFragment. The editor is
                // started there with isFromDialog set to true, and the dialog then dismisses.
                SupportFragment viewPagerFragment = (SupportFragment) getParentFragment().getParentFragment();
                viewPagerFragment.start(AddressEditFragment.createWithArgs(bundle));
                dismiss();
            }
        });

        selectedAddressId = getArguments().getString("addressId");
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The dialog fills the screen both ways. The display metrics read just above are not
            // used for this.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept for the LinearLayoutManager in setupList; onAttach runs before onCreateView, so it
        // is set by then.
        context = activity;
        super.onAttach(activity);
    }

    /**
     * 设置地址列表
     */
    private void setupList() {
        // Read before loadAddresses, which sends it as the only request parameter.
        memberId = UserManager.getUser().getMemberId();

        closeButton.setOnClickListener(v -> dismiss());

        addressList.setLayoutManager(new LinearLayoutManager(context));
        addressAdapter = new AddressChooseAdapter(selectedAddressId);
        addressAdapter.setOnItemClickListener(this);
        addressList.setAdapter(addressAdapter);
        loadAddresses();
    }

    /**
     * 处理地址选择后点击事件，通过事件总线返回所选地址信息
     */
    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Every value comes from the bean at the clicked position. The id is stored twice, as a
        // String under "addressId" and as an int under "Id", and the whole bean is also added as a
        // Serializable.
        String addressDistrictCode = addresses.get(position).getDistrictCode();
        String addressId = String.valueOf(addresses.get(position).getId());
        String addressContent = addresses.get(position).getAddress();
        int Id = addresses.get(position).getId();
        String addressReceiver = addresses.get(position).getReceiver();
        String addressPhone = addresses.get(position).getPhone();

        Bundle dataBundle = new Bundle();
        dataBundle.putString("addressId", addressId);
        dataBundle.putString("addressDistrictCode", addressDistrictCode);
        dataBundle.putString("addressContent", addressContent);
        dataBundle.putInt("Id", Id);
        dataBundle.putString("addressReceiver", addressReceiver);
        dataBundle.putString("addressPhone", addressPhone);
        if (addresses.get(position) != null)
            dataBundle.putSerializable("addressBean", addresses.get(position));

        // Listeners tell this event apart by its "choose_address" tag, and the dialog closes right
        // after posting.
        EventBusUtils.post(new BusEvent("choose_address", dataBundle));
        dismiss();
    }

    /**
     * 获取地址列表数据
     */
    private void loadAddresses() {
        MineApiManager.getApiService().getAddressList(memberId)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<List<MyShippingAddressBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<MyShippingAddressBean>> response) {
                        // The adapter and addresses end up holding the same response list, so
                        // adapter rows and click positions agree; the ArrayList made on the next
                        // line is replaced at once.
                        addressAdapter.setNewData(response.getData());
                        addresses = new ArrayList<>();
                        addresses = response.getData();
                    }
                });
    }
}

/*
 * Shows the signed-in member's shipping addresses and handles editing, deleting and choosing the
 * default. loadAddresses replaces the adapter data. It runs on lazy init, on pull-to-refresh, on a
 * "login" bus event, after a successful delete, and when an edit or add screen started with
 * request code 10 returns RESULT_OK. When the "flag" argument is "order", tapping a row returns
 * that address to the caller instead of editing it.
 */
package com.galmelix.mall.aftersale;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.fragments.my.adapter.FragmentAddressAdapter;
import com.galmelix.mall.fragments.my.bean.MyShippingAddressBean;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.dialog.DialogBuilder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddressListFragment extends BaseMvpFragment implements OnRefreshListener {

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView addressList;
    private TextView addButton;

    private FragmentAddressAdapter adapter;
    public static AddressListFragment createWithArgs(Bundle args) {
        AddressListFragment fragment = new AddressListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static AddressListFragment newInstance() {
        return new AddressListFragment();
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_shipping_address;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void initViews() {
        toolbar = findView(R.id.toolbar);
        refreshLayout = findView(R.id.smart_refresh);
        addressList = findView(R.id.address_list);
        addButton = findView(R.id.member_add);
        // Request code 10 is shared with the edit path, so onFragmentResult reloads after both
        // adding and editing.
        addButton.setOnClickListener(v -> startForResult(AddressEditFragment.newInstance(), 10));
    }

    /**
     * Taken from UserManager in initData and refreshed on the "login" event; loadAddresses and
     * setDefaultAddress send it.
     */
    private String memberId;

    /**
     * Only the value "order" changes behaviour: it turns row taps into pick-and-return.
     */
    private String flag;

    @Override
    protected void initData() {
        flag = getArguments().getString("flag");
        toolbar.setNavigationOnClickListener(v -> pop());
        addressList.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new FragmentAddressAdapter();
        addressList.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        memberId = UserManager.getUser().getMemberId();
        adapter.setOnItemChildClickListener((adapter,view,position) -> {
            // Uses this.adapter because the lambda parameter named adapter hides the field.
            MyShippingAddressBean bean = this.adapter.getItem(position);
            switch (view.getId()){
                case R.id.address_edite:
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", bean);
                    startForResult(AddressEditFragment.createWithArgs(bundle), 10);
                    break;
                case R.id.address_check:
                    // Tapping the address that is already the default sends no request.
                    if(position != this.adapter.getSelectedPosition()){
                        // The position is passed along so that a successful request can move the
                        // default mark without reloading the list.
                        setDefaultAddress(bean.getId(), position);
                    }
                    break;
                case R.id.address_delete:
                    DialogBuilder builder = new DialogBuilder(context);
                    builder.setContent("是否删除地址");
                    // The delete request is sent only after the user confirms.
                    builder.setOnConfirmListener(val -> deleteAddress(bean.getId(), position));
                    builder.show();
                    break;
            }
        });
        adapter.setOnItemClickListener((adapter, view,position) -> {
            // When opened from an order, the tapped address is returned to the caller
            if("order".equals(flag)){
                Bundle bundle = new Bundle();
                // The caller reads the chosen address from the "addressBean" key.
                bundle.putSerializable("addressBean", this.adapter.getItem(position));
                setFragmentResult(Activity.RESULT_OK, bundle);
                pop();
            }

        });
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        loadAddresses();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadAddresses();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Only the "login" action is handled: it takes the new user's memberId and reloads the list;
     * all other actions fall through the switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOutMessage(BusEvent event) {
        String action = event.getAction();
        switch (action) {
            case "login": {
                LogUtils.log("登录成功");
                memberId = UserManager.getUser().getMemberId();
                loadAddresses();
                break;
            }
        }
    }

    /**
     * onSuccess replaces the adapter data with the returned list. onFinish, which receives the
     * throwable of a failed call, stops the pull-to-refresh animation.
     */
    private void loadAddresses(){
        MineApiManager.getApiService().getAddressList(memberId)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<List<MyShippingAddressBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<MyShippingAddressBean>> listBasicResponse) {
                        adapter.setNewData(listBasicResponse.getData());
                    }

                    @Override
                    public void onFinish(Throwable throwable) {
                        super.onFinish(throwable);
                        refreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * Sends {"id", "memberId"} as JSON. On success, only the adapter's default marker moves to the
     * position; the list is not reloaded.
     */
    private void setDefaultAddress(int id , int position){
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", id);
        hashMap.put("memberId", memberId);
        String result = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
        MineApiManager.getApiService().setDefaultAddress(body)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse basicResponse) {
                        adapter.setDefaultPosition(position);
                    }
                });
    }

    /**
     * Deletes by id and then reloads the whole list, so positions after the removed row are
     * re-read from the server.
     */
    private void deleteAddress(int id, int position){
        MineApiManager.getApiService().deleteAddress(id)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse basicResponse) {
                        loadAddresses();
                    }
                });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Reloads only for results from this screen's request code 10 that report RESULT_OK.
        if(requestCode == 10 && resultCode == Activity.RESULT_OK){
            loadAddresses();
        }
    }
}

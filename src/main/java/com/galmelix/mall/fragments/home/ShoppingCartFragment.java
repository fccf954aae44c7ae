/*
 * Shows the member's cart with per-item selection, running totals, checkout and an edit mode that
 * deletes selected items. Quantity changes are checked against stock before being saved. Shared
 * state is the editMode flag, the select and edit flags on each cart bean, and totals that
 * updateTotals recomputes from the beans and resetCheckState zeroes. The list and total count load
 * in initData and again on a "refreshShoppingCart" bus event, after a delete, and (count only)
 * after a quantity update. An empty cart shows hot-search tags that open SearchFragment with the
 * tag text.
 */
package com.galmelix.mall.fragments.home;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.home.adapter.FragmentShoppingCartAdapter;
import com.galmelix.mall.fragments.home.api.MallApiProvider;
import com.galmelix.mall.fragments.home.bean.ShoppingCartBean;
import com.galmelix.mall.fragments.home.bean.StockInfoBean;
import com.galmelix.mall.fragments.home.bean.TopSearchBean;
import com.galmelix.mall.fragments.my.bean.MyShippingAddressBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.nex3z.flowlayout.FlowLayout;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.DensityUtils;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShoppingCartFragment extends BaseMvpFragment implements View.OnClickListener, FragmentShoppingCartAdapter.GoodsCountListener {

    private TextView shippingEditButton;
    private RecyclerView recyclerView;
    private RelativeLayout bottomEditLayout;
    private CheckBox deleteAllCheck;
    private TextView deleteButton;
    private CheckBox selectAllCheck;
    private TextView countText;
    private TextView moneyText;

    /**
     * false shows the payment bar and checkout; true shows the delete bar. The value is copied
     * onto every bean through setEdit.
     */
    private boolean editMode;

    private RelativeLayout bottomPaymentLayout;
    private FragmentShoppingCartAdapter cartAdapter;
    private FlowLayout topSearchLayout;

    private  String memberId;
    private String addressId;
    /**
     * Used for stock checks until loadDefaultAddress returns, and restored when the member has no
     * default address.
     */
    private String districtCode = "110105";
    private Toolbar toolbar;
    /**
     * Index of the first item whose isMarket() is false, or -1 when there is none. It is mirrored
     * into the adapter through setMarkPosition.
     */
    private int firstOffMarketIndex = -1;
    private View emptyView;

    /**
     * Pops first, then posts "update_cart_num" with an empty bundle so subscribers can refresh the
     * cart count after leaving.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pop();
            Bundle bundle = new Bundle();
            EventBusUtils.post(new BusEvent("update_cart_num", bundle));
        }
    };

    public static ShoppingCartFragment newInstance() {
        Bundle args = new Bundle();
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shopping_cart;
    }

    @Override
    protected void initViews() {
        toolbar = findView(R.id.toolbar);
        shippingEditButton = findView(R.id.shipping_edit);
        recyclerView = findView(R.id.shopping_card_list);
        bottomPaymentLayout = findView(R.id.shopping_bottom_payment);
        selectAllCheck = findView(R.id.shopping_card_all);
        countText = findView(R.id.shopping_card_count);
        moneyText = findView(R.id.shopping_card_money);
        bottomEditLayout = findView(R.id.shopping_bottom_edit);
        deleteAllCheck = findView(R.id.shopping_card_delete_all);
        deleteButton = findView(R.id.shopping_card_delete);

    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Runs on the main thread. Only action "refreshShoppingCart" reloads both the list and the
     * total count; any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshShoppingCart(BusEvent busEvent) {
        String action = busEvent.getAction();
        if (action.equals("refreshShoppingCart")) {
            loadCart();
            loadCartCount();
        }
    }

    @Override
    protected void initData() {
        // memberId is read once here, and every cart request below uses it.
        memberId = UserManager.getUser().getMemberId();
        // Asynchronous: a stock check that runs before it returns uses the initial districtCode.
        loadDefaultAddress();
        toolbar.setNavigationOnClickListener(backClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        cartAdapter = new FragmentShoppingCartAdapter();
        // setAdapter comes before setEmptyView so the adapter has a parent to inflate the empty
        // layout against.
        recyclerView.setAdapter(cartAdapter);
        emptyView = View.inflate(mActivity, R.layout.empty_shopping_cart, null);
        cartAdapter.setEmptyView(emptyView);
        // The tag layout lives inside the empty view, so hot-search tags appear only while the
        // adapter has no items.
        topSearchLayout = emptyView.findViewById(R.id.flyt_type);

        shippingEditButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        countText.setOnClickListener(this);
        selectAllCheck.setOnClickListener(this);
        deleteAllCheck.setOnClickListener(this);
        cartAdapter.setGoodsCountListener(this);
        cartAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ShoppingCartBean item = (ShoppingCartBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.shipping_cart_item_img:
                    case R.id.shipping_cart_item_name:
                        start(ProductDetailFragment.newInstance(String.valueOf(item.getProductId())));
                        break;
                    case R.id.shipping_cart_item_checkbox:
                        // Flips the flag and redraws just that row. It then recomputes totals
                        // before the all-check updates, because both compare against
                        // selectedItemCount, which updateTotals sets.
                        item.setSelect(!item.isSelect());
                        adapter.notifyItemChanged(position);
                        updateTotals();
                        if (!editMode) {
                            updateSelectAllCheck();
                        } else {
                            updateDeleteAllCheck();
                        }
                        break;
                }
            }
        });

        loadCart();
        loadCartCount();
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Labels and bars are chosen from the old editMode before it is flipped below.
            case R.id.shipping_edit:  // 编辑
                if (!editMode) {
                    shippingEditButton.setText("完成");
                    bottomEditLayout.setVisibility(View.VISIBLE);
                    bottomPaymentLayout.setVisibility(View.GONE);
                } else {
                    shippingEditButton.setText("编辑");
                    bottomEditLayout.setVisibility(View.GONE);
                    bottomPaymentLayout.setVisibility(View.VISIBLE);
                }
                editMode = !editMode;

                // Every bean gets the new mode so the adapter draws rows for it. Selection is
                // cleared on each switch, so a selection made in one mode never carries into the
                // other.
                List<ShoppingCartBean> adapterList = cartAdapter.getData();
                for (ShoppingCartBean bean : adapterList) {
                    bean.setEdit(editMode);
                }
                resetCheckState();
                cartAdapter.notifyDataSetChanged();
                break;

            case R.id.shopping_card_all:  // 全选 全选有货商品
                // The CheckBox has already toggled itself when the click arrives, so isChecked()
                // is the new state. Checking selects items with stock status 1 or 2 and recomputes
                // totals; unchecking clears every selection.
                boolean selectAllChecked = ((CheckBox) v).isChecked();
                if (selectAllChecked) {
                    selectAllInStock();
                    updateTotals();
                } else {
                    resetCheckState();
                }
                break;

            case R.id.shopping_card_count:  // 结算
                // Collects product ids of selected rows in list order. The cast to ArrayList holds
                // because the list is built as one. The flag tells OrderFillFragment the order
                // comes from the cart.
                List<Integer> productIdList = new ArrayList<>();
                for (ShoppingCartBean datum : cartAdapter.getData()) {
                    if (datum.isSelect()) {
                        productIdList.add(datum.getProductId());
                    }
                }

                if (productIdList.size() <= 0) {
                    ToastUtils.show("请选择商品");
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putIntegerArrayList("productIdList", (ArrayList<Integer>) productIdList);
                bundle.putString("flag", OrderFillFragment.shoppingCartFlag);
                start(OrderFillFragment.newInstance(bundle));

                break;

            case R.id.shopping_card_delete_all:  // 编辑模式下全选

                // Unlike the payment-mode select-all, this selects every item regardless of stock
                // status, for deletion.
                boolean deleteAllChecked = ((CheckBox) v).isChecked();
                if (deleteAllChecked) {
                    selectAll();
                    updateTotals();
                } else {
                    resetCheckState();
                }
                break;
            case R.id.shopping_card_delete:  // 删除
                deleteSelected();
                break;

        }
    }

    /**
     * Written by updateTotals and zeroed by resetCheckState. totalCount is set only by
     * loadCartCount and feeds the toolbar title.
     */
    private double totalPrice;
    private int selectedCount;
    private int selectedItemCount;
    private int totalCount;

    /**
     * 统计选中商品的件数和金额
     */
    private void updateTotals() {
        totalPrice = 0.00;
        selectedCount = 0;
        selectedItemCount = 0;
        List<ShoppingCartBean> adapterList = cartAdapter.getData();
        for (ShoppingCartBean datum : adapterList) {
            if (datum.isSelect()) {
                // Example: selected items priced 12.5 × 2 and 3.0 × 1 give totalPrice 28.0,
                // selectedCount 3 and selectedItemCount 2, shown as "¥28.00".
                totalPrice += datum.getPrice() * datum.getCount();
                selectedCount += datum.getCount();
                selectedItemCount += 1;
            }
        }
        // The title is refreshed in both modes, but the money and count labels only outside edit
        // mode.
        toolbar.setTitle(String.format(mActivity.getResources().getString(R.string.shopping_card_title), selectedCount, totalCount));
        if (!editMode) {
            DecimalFormat df = new DecimalFormat("0.00");
            // A negative total is displayed as 0.00.
            moneyText.setText("¥" + (totalPrice < 0 ? df.format(0) : df.format(totalPrice)));
            countText.setText(String.format(mActivity.getResources().getString(R.string.shopping_card_count), selectedCount));
        }
    }

    /**
     * 重置
     */
    private void resetCheckState() {
        // Unlike updateTotals, this writes the money and count labels even in edit mode. It then
        // unchecks both all-boxes, clears every select flag and redraws the whole list.
        totalPrice = 0.00;
        selectedCount = 0;
        selectedItemCount = 0;
        DecimalFormat df = new DecimalFormat("0.00");
        moneyText.setText("¥" + (totalPrice < 0 ? df.format(0) : df.format(totalPrice)));
        countText.setText(String.format(mActivity.getResources().getString(R.string.shopping_card_count), selectedCount));
        toolbar.setTitle(String.format(mActivity.getResources().getString(R.string.shopping_card_title), selectedCount, totalCount));
        selectAllCheck.setChecked(false);
        deleteAllCheck.setChecked(false);
        List<ShoppingCartBean> adapterList = cartAdapter.getData();
        for (ShoppingCartBean datum : adapterList) {
            datum.setSelect(false);
        }
        cartAdapter.notifyDataSetChanged();
    }

    private void selectAllInStock() {
        List<ShoppingCartBean> adapterList = cartAdapter.getData();
        for (ShoppingCartBean datum : adapterList) {
            // Items with any other status keep whatever select flag they already had; they are not
            // cleared.
            if (datum.getStockStatus() == 1 || datum.getStockStatus() == 2) {
                datum.setSelect(true);
            }
        }
        cartAdapter.notifyDataSetChanged();
    }

    private void selectAll() {
        List<ShoppingCartBean> adapterList = cartAdapter.getData();
        for (ShoppingCartBean datum : adapterList) {
            datum.setSelect(true);
        }
        cartAdapter.notifyDataSetChanged();
    }

    private void updateSelectAllCheck() {
        int allCount = 0;
        List<ShoppingCartBean> adapterList = cartAdapter.getData();
        for (ShoppingCartBean datum : adapterList) {
            // The count covers only items where isMarket() is true, and it is compared with the
            // number of selected items.
            if (datum.isMarket()) {
                allCount += 1;
            }
        }
        // Matches only on exact equality. For example, 3 items with isMarket() true and 3 selected
        // checks the box, while 2 selected unchecks it. With an empty cart, 0 equals 0 and the box
        // is checked.
        if (allCount == selectedItemCount) {
            selectAllCheck.setChecked(true);
        } else {
            selectAllCheck.setChecked(false);
        }
    }

    private void updateDeleteAllCheck() {
        int size = cartAdapter.getData().size();
        // In edit mode the comparison uses the full item count. For example, 4 items with 4
        // selected checks the box.
        if (size == selectedItemCount) {
            deleteAllCheck.setChecked(true);
        } else {
            deleteAllCheck.setChecked(false);
        }
    }

    @Override
    public void onGoodsCountChanged(Boolean isPlus, int productId, int count, int position) {
        // Adapter callback for a quantity change; the new count is passed on to the stock check
        // unchanged.
        checkStockAndUpdate(isPlus, productId, count, position);
    }

    /**
     * The count is sent to the server only after a stock check returns status 1. With status 2 or
     * 3 on an increase, the local item falls back to count - 1 without a notify or server call.
     * Decreases under those statuses are sent too. A null data field is ignored.
     */
    private void checkStockAndUpdate(Boolean isPlus, int productId, int count, int position) {
        // 查询库存
        MallApiProvider.getApiService().getStockInfo(String.valueOf(productId), districtCode, String.valueOf(count))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<StockInfoBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<StockInfoBean> ret) {
                        if (ret.getData() != null) {
                            // A status other than 1, 2 or 3 leaves the item and the server
                            // untouched.
                            if (1 == ret.getData().getStatus()) {
                                // 数量直接更新
                                updateItemCount(productId, count, position);
                            } else if (2 == ret.getData().getStatus()) {
                                if (isPlus) {
                                    ToastUtils.show("不能再加啦");
                                    ShoppingCartBean item = cartAdapter.getItem(position);
                                    item.setCount(count - 1);
                                } else {
                                    updateItemCount(productId, count, position);
                                }
                            } else if (3 == ret.getData().getStatus()) {
                                if (isPlus) {
                                    ToastUtils.show("不能再加啦");
                                    ShoppingCartBean item = cartAdapter.getItem(position);
                                    item.setCount(count - 1);
                                } else {
                                    updateItemCount(productId, count, position);
                                }
                            }
                        }
                    }
                });
    }

    private void loadDefaultAddress() {
        MallApiProvider.getApiService().getDefaultAddress(memberId)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<MyShippingAddressBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<MyShippingAddressBean> ret) {
                        MyShippingAddressBean data = ret.getData();
                        if (data != null) {
                            // Only districtCode is taken from the address; addressId is left
                            // unchanged.
                            districtCode = data.getDistrictCode();
                        } else {
                            // With no default address, addressId becomes "-1" and districtCode
                            // returns to its initial value.
                            addressId = "-1";
                            districtCode = "110105";
                        }
                    }
                });

    }

    private void loadCart() {
        MallApiProvider.getApiService().getShoppingCartList(memberId)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<List<ShoppingCartBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<ShoppingCartBean>> ret) {
                        List<ShoppingCartBean> data = ret.getData();
                        // Each loaded item takes the current edit flag, so a reload during editing
                        // keeps the edit layout. The mark starts over for the new list.
                        firstOffMarketIndex = -1;
                        cartAdapter.setMarkPosition(-1);
                        // The loop condition guards a null list. Example: isMarket() values [true,
                        // false, false] set the mark to index 1.
                        for (int i = 0; data != null && i < data.size(); i++) {
                            data.get(i).setEdit(editMode);
                            if (!data.get(i).isMarket() && firstOffMarketIndex == -1) {
                                firstOffMarketIndex = i;
                                cartAdapter.setMarkPosition(firstOffMarketIndex);
                            }
                        }
                        // Totals are recomputed from the select flags that come with the new list.
                        cartAdapter.setNewData(data);
                        updateTotals();

                        // A null or empty list hides the bottom bar and fetches tags into the
                        // empty view.
                        if (data == null || data.size() == 0) {
                            findView(R.id.bottom_fl).setVisibility(View.GONE);
                            loadHotSearch();
                        } else {
                            findView(R.id.bottom_fl).setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void loadCartCount() {
        MallApiProvider.getApiService().getCartCount(memberId)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<Integer>>() {
                    @Override
                    public void onSuccess(BasicResponse<Integer> ret) {
                        // Stores the total, refreshes the title through updateTotals, then posts
                        // "update_cart_num" so other screens can update their badge.
                        totalCount = ret.getData();
                        updateTotals();
                        Bundle bundle = new Bundle();
                        EventBusUtils.post(new BusEvent("update_cart_num", bundle));
                    }
                });
    }

    /**
     * The server is updated first. Only on success is the local count written, the row redrawn and
     * the total count refreshed.
     */
    private void updateItemCount(int productId, int count, int position) {
        MallApiProvider.getApiService().updateShoppingCartCount(memberId, productId, count)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse ret) {
                        loadCartCount();
                        ShoppingCartBean item = cartAdapter.getItem(position);
                        item.setCount(count);
                        cartAdapter.notifyItemChanged(position);
                    }
                });
    }

    /**
     * Collects selected ids the same way as checkout and shows a toast when none are selected. The
     * JSON body has fields memberId and productIdList, and success reloads the list and count,
     * which also resets the mark and totals.
     */
    private void deleteSelected() {
        List<Integer> productIdList = new ArrayList<>();
        for (ShoppingCartBean datum : cartAdapter.getData()) {
            if (datum.isSelect()) {
                productIdList.add(datum.getProductId());
            }
        }

        if (productIdList.size() <= 0) {
            ToastUtils.show("请选择商品");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("productIdList", productIdList);
        String jsonString = new Gson().toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonString);
        MallApiProvider.getApiService().deleteShoppingCart(requestBody)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<Boolean>>() {
                    @Override
                    public void onSuccess(BasicResponse<Boolean> ret) {
                        loadCart();
                        loadCartCount();
                    }
                });
    }

    private void loadHotSearch() {
        Map<String, Object> map = new HashMap<>();
        map.put("dictGroupId", 19);
        map.put("pageNo", 1);
        map.put("pageSize", 9999);
        String jsonString = new Gson().toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonString);
        MallApiProvider.getApiService().getTopSearch(requestBody)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<TopSearchBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<TopSearchBean> ret) {
                        // loadCart calls this every time the cart comes back empty; clearing first
                        // keeps tags from being duplicated.
                        topSearchLayout.removeAllViews();
                        for (TopSearchBean.ListBean searchName : ret.getData().getList()) {
                            // Only entries whose status string equals "0" become tags.
                            if (searchName.getStatus().equals("0")) {
                                TextView textView = createHotSearchTag(searchName.getValue());
                                topSearchLayout.addView(textView);
                            }
                        }
                    }
                });
    }

    private TextView createHotSearchTag(final String text) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setPadding(DensityUtils.dp2px(mActivity, 15), DensityUtils.dp2px(mActivity, 6), DensityUtils.dp2px(mActivity, 15), DensityUtils.dp2px(mActivity, 6));
        textView.setBackgroundResource(R.drawable.shape_gray_rect);
        // Opens SearchFragment with flag "shoppingCart" and the tag text, which makes it search
        // for that text as soon as it loads.
        textView.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("flag", "shoppingCart");
            bundle.putString("search", text);
            start(SearchFragment.newInstanceWithArgs(bundle));
        });
        return textView;
    }
}

/*
 * Builds and submits an order in one of two modes chosen by the "flag" argument. Cart mode carries
 * a list of product IDs; single-product mode carries one product ID, a buy count and optionally a
 * preselected address. onLazyInitView asks the server to confirm the order, which fills the
 * product list and totals, and in cart mode also fetches the default address. Address, coupon and
 * invoice choices arrive through fragment results and event-bus events and are held in fields
 * until the submit button posts them as a JSON body. A successful submission opens the payment
 * screen with the returned order number and amount.
 */
package com.galmelix.mall.fragments.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.aftersale.AddressEditFragment;
import com.galmelix.mall.aftersale.AddressListFragment;
import com.galmelix.mall.dialog.CouponChooseDialog;
import com.galmelix.mall.dialog.InvoiceDialogFragment;
import com.galmelix.mall.fragments.home.adapter.FragmentFillOrderAdapter;
import com.galmelix.mall.fragments.home.api.MallApiProvider;
import com.galmelix.mall.fragments.home.bean.ConfirmOrderBean;
import com.galmelix.mall.fragments.home.bean.SubmitOrderBean;
import com.galmelix.mall.fragments.my.bean.DiscountCouponBean;
import com.galmelix.mall.fragments.my.bean.MyShippingAddressBean;
import com.galmelix.mall.utils.AddressArea;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.MapUtils;
import com.vellanor.common.utils.PriceFormatUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderFillFragment extends BaseMvpFragment implements View.OnClickListener {

    /**
     * Compared against the "flag" argument in initData, onClick and onLazyInitView to pick cart
     * mode; a flag matching neither constant sends no confirm request and leaves the submit button
     * doing nothing.
     */
    public static String shoppingCartFlag = "shoppingCart";
    /**
     * Selects single-product mode, which reads productId, buyCount and an optional address from
     * the arguments.
     */
    public static String goodsDetailFlag = "goodsDetail";

    private Toolbar toolbar;

    private RelativeLayout addressContentLayout;
    private TextView addressNameText;
    private TextView addressPhoneText;
    private TextView addressText;
    private LinearLayout addressNotContentLayout;
    private RecyclerView goodsListView;
    private TextView invoiceText;
    private EditText remarkEdit;
    private TextView sumPriceText;
    private TextView sumPayText;
    private TextView payText;
    private TextView submitButton;
    private TextView couponText;
    /**
     * Sent as the "flag" argument to the address list and address edit screens.
     */
    public String orderFlag = "order";  // 在收货地址列表使用

    private FragmentFillOrderAdapter fillOrderAdapter;

    private String memberId;
    /**
     * Zero until an address is filled in; both submit methods refuse to proceed while it is zero.
     */
    private int addressId;
    private String flag;
    private ArrayList<Integer> productIds;
    private String productId;
    /**
     * Kept as a string and sent unchanged in both the confirm and submit requests.
     */
    private String buyCount;
    /**
     * Null until a coupon is chosen, and set to an empty string when one is cleared; in both cases
     * the submit methods leave couponCode out of the request.
     */
    private String couponCode;
    /**
     * The confirmed totalAmount, set only by showConfirmOrder; coupon pricing in getInvoiceInfo
     * subtracts from this value.
     */
    private Double orderTotal;
    private ConfirmOrderBean confirmOrder;
    private List<ConfirmOrderBean.ProductInfoBean> productInfoList;
    private RelativeLayout discountCouponLayout;
    private TextView orderCountText;
    /**
     * Invoice fields merged into every submission; onLazyInitView seeds invoiceType "1", and
     * getInvoiceInfo merges each choice from the invoice dialog into it.
     */
    private HashMap<String, String> invoiceMap = new HashMap<String, String>();
    /**
     * This map and the next keep the fields of the type "4" and type "3" invoices separately, so
     * the invoice dialog can be given each kind's last values.
     */
    private HashMap<String, String> electronicInvoiceMap = new HashMap<String, String>();
    private HashMap<String, String> specialInvoiceMap = new HashMap<String, String>();

    public static OrderFillFragment newInstance(Bundle args) {
        OrderFillFragment fragment = new OrderFillFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fill_order;
    }

    @Override
    protected void initViews() {
        toolbar = findView(R.id.toolbar);
        addressContentLayout = findView(R.id.address_content_ll);
        addressNameText = findView(R.id.address_name);
        addressPhoneText = findView(R.id.address_phone);
        addressText = findView(R.id.address_content);
        ImageView addressRightImg = findView(R.id.address_right);
        addressNotContentLayout = findView(R.id.address_not_content_ll);
        goodsListView = findView(R.id.goods_list);
        invoiceText = findView(R.id.order_invoice_tv);
        ImageView invoiceImg = findView(R.id.order_invoice_img);
        TextView remarkText = findView(R.id.order_remark);
        remarkEdit = findView(R.id.order_remark_edit);
        sumPriceText = findView(R.id.order_sum_price_tv);
        TextView offText = findView(R.id.order_off_tv);
        sumPayText = findView(R.id.order_sum_pay_tv);
        TextView orderText = findView(R.id.order_tv);
        payText = findView(R.id.order_pay_tv);
        submitButton = findView(R.id.order_submit);
        orderCountText = findView(R.id.order_sum_count);
        discountCouponLayout = findView(R.id.order_discount_coupon);
        couponText = findView(R.id.coupon);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void initData() {
        // Read once here and reused by every confirm, address and submit request.
        memberId = UserManager.getUser().getMemberId();
        toolbar.setNavigationOnClickListener(v -> {
            pop();
        });

        goodsListView.setLayoutManager(new LinearLayoutManager(context));
        fillOrderAdapter = new FragmentFillOrderAdapter();
        goodsListView.setAdapter(fillOrderAdapter);

        submitButton.setOnClickListener(this);
        addressContentLayout.setOnClickListener(this);
        addressNotContentLayout.setOnClickListener(this);
        discountCouponLayout.setOnClickListener(this);
        invoiceText.setOnClickListener(this);


        // Mode-specific arguments are read here, but the network loads wait for onLazyInitView.
        flag = getArguments().getString("flag");
        if(shoppingCartFlag.equals(flag)) {
            productIds = getArguments().getIntegerArrayList("productIdList");
        } else if(goodsDetailFlag.equals(flag)) {
            productId = getArguments().getString("productId");
            // The buy count is read from the "bugCount" key, so callers must store it under that
            // exact key.
            buyCount = getArguments().getString("bugCount");
            // Without a passed address the screen shows the empty-address row; no default address
            // is fetched in this mode.
            MyShippingAddressBean bean = (MyShippingAddressBean) getArguments().getSerializable("addressBean");
            if (bean != null) {
                fillAddress(bean);

            } else {
                addressNotContentLayout.setVisibility(View.VISIBLE);
                addressContentLayout.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_content_ll:
                Bundle bundle = new Bundle();
                bundle.putString("flag", orderFlag);
                // Request codes 20 and 30 are matched in onFragmentResult, which handles the
                // chosen or newly created address.
                startForResult(AddressListFragment.createWithArgs(bundle), 20);
                break;
            case R.id.address_not_content_ll:
                Bundle bundle2 = new Bundle();
                bundle2.putString("flag", orderFlag);
                startForResult(AddressEditFragment.createWithArgs(bundle2), 30);

                break;
            case R.id.order_submit:
                // Submission follows the same mode as the confirm request: cart mode posts the
                // product ID list, and single-product mode posts productId and buyCount.
                if(shoppingCartFlag.equals(flag)) {
                    submitCartOrder();
                } else if(goodsDetailFlag.equals(flag)) {
                    submitProductOrder();

                }

                break;
            case R.id.order_discount_coupon:
                showCouponDialog();

                break;
            case R.id.order_invoice_tv:
                showInvoiceDialog();
                break;


        }
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Cart mode also fetches the default address, since its arguments carry none.
        if(shoppingCartFlag.equals(flag)) {
            loadDefaultAddress();
            loadConfirmOrderByCart();
        } else if(goodsDetailFlag.equals(flag)) {
            loadConfirmOrderByProduct();
        }
        // No invoice is the default, so the label and invoiceMap's type "1" agree; the other two
        // maps are seeded with their own types so the dialog sees each kind's type.
        invoiceText.setText("不要发票");
        invoiceMap.put("invoiceType", "1");
        electronicInvoiceMap.put("invoiceType", "4");
        specialInvoiceMap.put("invoiceType", "3");


    }



    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            // fillAddress ignores a null bean, so a result without an address leaves the current
            // one shown.
            MyShippingAddressBean bean = (MyShippingAddressBean) data.getSerializable("addressBean");
            fillAddress(bean);
        } else if (requestCode == 30 && resultCode == Activity.RESULT_OK) {
            loadDefaultAddress();
        }
    }

    private void fillAddress(MyShippingAddressBean bean) {
        if (bean != null) {
            addressNotContentLayout.setVisibility(View.GONE);
            addressContentLayout.setVisibility(View.VISIBLE);
            addressId = bean.getId();
            addressNameText.setText(bean.getReceiver());
            addressPhoneText.setText(bean.getPhone());
            AddressArea addressUtils = new AddressArea();
            addressUtils.init();
            // AddressArea must be initialised before selectByCodes turns the province, city and
            // district codes into the names read below.
            addressUtils.selectByCodes(bean.getProvinceCode(), bean.getCityCode(), bean.getDistrictCode());

            // Joins the parts with no separator: province "A", city "B", district "C" and detail
            // "D" give "ABCD"; a null or empty detail adds nothing instead of the text "null".
            String address = String.format("%s%s%s%s",
                    addressUtils.provinceName,
                    addressUtils.cityName,
                    addressUtils.districtName,
                    TextUtils.isEmpty(bean.getAddress()) ? "" :bean.getAddress());
            addressText.setText(address);
        }
    }

    private void loadConfirmOrderByCart() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("productIdList", productIds);
        // The cart confirm body is JSON with memberId and productIdList, and Gson writes the
        // Integer list as a JSON array.
        String params = new Gson().toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params);
        MallApiProvider.getApiService().confirmCartOrder(body)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<ConfirmOrderBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<ConfirmOrderBean> response) {
                        showConfirmOrder(response.getData());
                    }
                });
    }

    private void loadConfirmOrderByProduct() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("productId", productId);
        map.put("buyCount", buyCount);
        String params = new Gson().toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params);
        MallApiProvider.getApiService().confirmProductOrder(body)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<ConfirmOrderBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<ConfirmOrderBean> response) {
                        showConfirmOrder(response.getData());
                    }
                });
    }

    /**
     * Both confirm requests end here; the whole bean is kept so that clearing a coupon can restore
     * actualAmount later.
     */
    private void showConfirmOrder(ConfirmOrderBean bean) {
        confirmOrder = bean;
        productInfoList = bean.getProductInfo();
        fillOrderAdapter.setNewData(productInfoList);
        // orderTotal keeps the pre-discount totalAmount while both pay labels show the server's
        // actualAmount; once a coupon is picked, getInvoiceInfo recomputes the pay labels from
        // orderTotal instead.
        orderTotal = bean.getTotalAmount().doubleValue();
        sumPriceText.setText("¥"+PriceFormatUtils.format(bean.getTotalAmount().doubleValue()));
        // The count is formatted with %d, so getTotalProductCout must return an integer type or
        // String.format throws.
        orderCountText.setText(String.format("共%d件商品 小计", bean.getTotalProductCout()));
        sumPayText.setText("¥"+PriceFormatUtils.format(bean.getActualAmount().doubleValue()));
        payText.setText("¥"+PriceFormatUtils.format(bean.getActualAmount().doubleValue()));

    }

    private void loadDefaultAddress() {
        MallApiProvider.getApiService().getDefaultAddress(memberId)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<MyShippingAddressBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<MyShippingAddressBean> response) {
                        MyShippingAddressBean bean = response.getData();
                        // A null payload means the member has no default address, so the
                        // empty-address row is shown and tapping it opens the address editor.
                        if (bean != null) {
                            addressNotContentLayout.setVisibility(View.GONE);
                            addressContentLayout.setVisibility(View.VISIBLE);
                            addressId = bean.getId();
                            addressNameText.setText(bean.getReceiver());
                            addressPhoneText.setText(bean.getPhone());
                            AddressArea addressUtils = new AddressArea();
                            addressUtils.init();
                            addressUtils.selectByCodes(bean.getProvinceCode(), bean.getCityCode(), bean.getDistrictCode());

                            String address = String.format("%s%s%s%s",
                                    addressUtils.provinceName,
                                    addressUtils.cityName,
                                    addressUtils.districtName,
                                    TextUtils.isEmpty(bean.getAddress()) ? "" :bean.getAddress());
                            addressText.setText(address);
                        } else {
                            addressNotContentLayout.setVisibility(View.VISIBLE);
                            addressContentLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void submitCartOrder() {
        // Zero means neither fillAddress nor loadDefaultAddress has filled in an address yet.
        if (addressId == 0) {
            ToastUtils.show("请选择收货地址");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("addressId", addressId);
        map.put("comments", remarkEdit.getText().toString());
        map.put("productIdList", productIds);
        if(!TextUtils.isEmpty(couponCode)) {
            map.put("couponCode", couponCode);
        }
        // The order channel is fixed at "2" for orders from this screen.
        map.put("orderChannel", "2");
        // invoiceMap is merged last, so an invoice field with the same name as an earlier key
        // overwrites it in the request.
        map.putAll(invoiceMap);
        String params = new Gson().toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params);
        MallApiProvider.getApiService().submitCartOrder(body)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<SubmitOrderBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<SubmitOrderBean> response) {
                        SubmitOrderBean bean = response.getData();
                        if (bean != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("orderNumber", bean.getOrderNo());
                            bundle.putString("payAmount", bean.getPayAmount());
                            start(PayOrderFragment.newInstance(bundle));
                            // Posted after the payment screen opens, so subscribers to
                            // "refreshShoppingCart" can reload the cart; a null payload skips both
                            // steps.
                            EventBusUtils.post(new BusEvent("refreshShoppingCart"));
                        }
                    }
                });
    }

    private void submitProductOrder() {
        if (addressId == 0) {
            ToastUtils.show("请选择收货地址");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("addressId", addressId);
        map.put("comments", remarkEdit.getText().toString());
        map.put("productId", productId);
        map.put("buyCount", buyCount);
        if(!TextUtils.isEmpty(couponCode)) {
            map.put("couponCode", couponCode);
        }
        map.put("orderChannel", "2");
        map.putAll(invoiceMap);
        String params = new Gson().toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params);
        MallApiProvider.getApiService().submitProductOrder(body)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<SubmitOrderBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<SubmitOrderBean> response) {
                        SubmitOrderBean bean = response.getData();
                        if (bean != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("orderNumber", bean.getOrderNo());
                            bundle.putString("payAmount", bean.getPayAmount());
                            // Unlike the cart path, this success handler posts no refresh event.
                            start(PayOrderFragment.newInstance(bundle));
                        }
                    }
                });
    }

    private void showCouponDialog() {
        Bundle bundle = new Bundle();
        // products passed to the coupon dialog
        if(this.productInfoList != null) {
            ArrayList<HashMap<String, Object>> productList = new ArrayList<>();
            for(ConfirmOrderBean.ProductInfoBean bean : this.productInfoList) {
                HashMap<String, Object> productMap = new HashMap<>();
                productMap.put("productId", bean.getProductId());
                // Each entry pairs a product ID with its buy count under the key "number".
                productMap.put("number",  bean.getBuyCount());
                productList.add(productMap);
            }

            bundle.putSerializable("goodsInfo", productList);
            // The current couponCode goes along so the dialog receives the present selection; it
            // is null if no coupon was ever chosen.
            bundle.putString("couponCode", couponCode);

        }
        FragmentManager fm = getFragmentManager();
        CouponChooseDialog couponChooseDialog = CouponChooseDialog.create(bundle);
        couponChooseDialog.show(fm, "DiscountCoupon");
    }

    private void showInvoiceDialog(){
        FragmentManager fm = getFragmentManager();
        InvoiceDialogFragment invoiceDialog;
        Bundle bundle = new Bundle();

        // Each invoice map is wrapped in a SerializableMap before going into the bundle under the
        // keys "map", "elecMap" and "increMap".
        MapUtils.SerializableMap<String> myinvoiceMap = new MapUtils.SerializableMap<>();
        MapUtils.SerializableMap<String> myElectroMap = new MapUtils.SerializableMap<>();
        MapUtils.SerializableMap<String> myIncreMap = new MapUtils.SerializableMap<>();

        myinvoiceMap.setMap(invoiceMap);
        bundle.putSerializable("map", myinvoiceMap);
        myElectroMap.setMap(electronicInvoiceMap);
        bundle.putSerializable("elecMap", myElectroMap);
        myIncreMap.setMap(specialInvoiceMap);
        bundle.putSerializable("increMap", myIncreMap);

        invoiceDialog = InvoiceDialogFragment.create(bundle);
        invoiceDialog.show(fm, "dialogInvoice");
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }
    /**
     * Delivered on the main thread because it updates labels; one handler serves both the
     * "invoice" and "selectCoupon" actions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getInvoiceInfo(BusEvent event) {
        if(event.getAction().equals("invoice")) {
            // putAll merges rather than replaces, so keys from an earlier invoice choice stay in
            // invoiceMap unless the new data overwrites them.
            invoiceMap.putAll((HashMap<String, String>) event.getData());
            invoiceMap.get("invoiceType").equals("1");
            // Types "3" and "4" also copy the data into their own maps, so reopening the dialog
            // shows each kind's last values; an unknown type leaves the label unchanged.
            switch (invoiceMap.get("invoiceType")){
                case "1":
                    invoiceText.setText("不要发票");
                    break;
                case "3":
                    invoiceText.setText("增值税专用发票");
                    specialInvoiceMap.putAll((HashMap<String, String>) event.getData());
                    break;
                case "4":
                    invoiceText.setText("增值税普通电子发票");
                    electronicInvoiceMap.putAll((HashMap<String, String>) event.getData());
                    break;
            }
        } else if(event.getAction().equals("selectCoupon")) {
            // A null payload is handled below as removing the coupon.
            DiscountCouponBean selectBean = (DiscountCouponBean) event.getData();
            if(selectBean != null) {
                this.couponCode = selectBean.getCouponNo();
                BigDecimal couponAmount = selectBean.getParValue();
                // Needs showConfirmOrder to have set orderTotal before any coupon is applied.
                BigDecimal orderTotalAmount = BigDecimal.valueOf(this.orderTotal);
                couponText.setText("-" + couponAmount.setScale(2, RoundingMode.HALF_UP));
                // The pay amount is total minus coupon value, floored at zero: a total of 100.0
                // with a 30 coupon shows ¥70.00, and with a 120 coupon it shows ¥0.00. setScale(2,
                // HALF_UP) rounds 12.345 to 12.35.
                BigDecimal toPayAmount = orderTotalAmount.subtract(couponAmount);
                if(toPayAmount.compareTo(BigDecimal.valueOf(0.0)) == -1) {
                    toPayAmount = BigDecimal.valueOf(0.0);
                }
                sumPayText.setText("¥"+ toPayAmount.setScale(2, RoundingMode.HALF_UP));
                payText.setText("¥"+ toPayAmount.setScale(2, RoundingMode.HALF_UP));
            } else {
                // Clearing the coupon empties couponCode, so submissions leave it out, and the pay
                // labels go back to the server's actualAmount, printed through BigDecimal's own
                // string form rather than PriceFormatUtils.
                couponText.setText("");
                this.couponCode = "";
                sumPayText.setText("¥"+this.confirmOrder.getActualAmount());
                payText.setText("¥"+this.confirmOrder.getActualAmount());
            }


        }
    }



}

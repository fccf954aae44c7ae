/*
 * Loads and shows one return or exchange service record, identified by member id plus the order
 * number, return number and product id taken from the fragment arguments. initViews binds the
 * views, initData reads the arguments and the logged-in member id and sets up the horizontal
 * picture list, and onLazyInitView triggers the single detail request. The response decides the
 * wording from the return type and decides which section is shown from the numeric return status.
 * For status 20 the user can enter a courier company and tracking number, which submitLogistics
 * posts as JSON before announcing a refresh over the event bus and closing the screen.
 */
package com.galmelix.mall.aftersale;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.config.UrlConstants;
import com.galmelix.mall.fragments.my.adapter.BackOrdersDetail_Adapter;
import com.galmelix.mall.fragments.my.bean.BackOrderDetail;
import com.galmelix.mall.fragments.my.bean.ProductSeriesListBean;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.webview.WebViewFragment;
import com.galmelix.mall.utils.OrderStatusFormatter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.ImageLoadUtils;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.PriceFormatUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.guide.ImageGalleryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ReturnDetailFragment extends BaseMvpFragment {

    private Toolbar toolbar;
    private TextView returnNoText;
    private TextView statusText;
    private TextView orderNoText;
    private ImageView goodsImage;
    private TextView goodsName;
    private TextView goodsSecondName;
    private TextView priceText;
    private TextView countText;
    private TextView applyReasons;
    private TextView issueContent;
    private RecyclerView imageList;
    private BackOrdersDetail_Adapter imageAdapter;
    private RelativeLayout applyLayout;
    private RelativeLayout backLayout;
    private RelativeLayout refuseLayout;
    private TextView refuseContent;
    private TextView backNamePhone;
    private TextView backAddress;
    private EditText logisticsNameEdit;
    private EditText logisticsNumberEdit;
    private TextView submitButton;
    private TextView contactService;
    private TextView serviceNumberLabel;
    private TextView returnTitle;
    private TextView returnGiftTips;
    /**
     * These four identifiers are filled in initData and reused by both the detail request and the
     * logistics submission, so loadReturnDetail depends on initData having run first.
     */
    private String memberId;
    private String orderNo;
    private String returnNo;
    private String productId;

    /**
     * The bundle is expected to carry the string keys "orderNo", "returnNo" and "productId"; a
     * missing key leaves the matching field null.
     */
    public static ReturnDetailFragment newInstance(Bundle bundle) {
        ReturnDetailFragment fragment = new ReturnDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_back_orders_detail;
    }

    @Override
    protected void initViews() {
        toolbar = findView(R.id.toolbar);
        returnNoText = findView(R.id.tv_orderBack);
        statusText = findView(R.id.tv_status);
        orderNoText = findView(R.id.tv_ordernm);
        goodsImage = findView(R.id.goods_Image);
        goodsName = findView(R.id.tv_goodname);
        goodsSecondName = findView(R.id.tv_goods_secondName);
        priceText = findView(R.id.tv_price);
        countText = findView(R.id.tv_number);
        applyReasons = findView(R.id.apply_reasons);
        issueContent = findView(R.id.issue_content);
        imageList = findView(R.id.img);
        applyLayout = findView(R.id.apply_ll);
        backLayout = findView(R.id.back_ll);
        refuseLayout = findView(R.id.refuse_ll);
        refuseContent = findView(R.id.tv_refuse_content);
        backNamePhone = findView(R.id.back_name_phone);
        backAddress = findView(R.id.back_address);
        logisticsNameEdit = findView(R.id.logistics_name);
        logisticsNumberEdit = findView(R.id.logistics_number);
        submitButton = findView(R.id.submit);
        contactService = findView(R.id.tv_contact_service);
        serviceNumberLabel = findView(R.id.textView4);
        returnTitle = findView(R.id.tv_return_title);
        returnGiftTips = findView(R.id.tv_return_gift_tips);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void initData() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        // This assumes a user is logged in, since getUser() is dereferenced without a check.
        memberId = UserManager.getUser().getMemberId();
        orderNo = getArguments().getString("orderNo");
        returnNo = getArguments().getString("returnNo");
        productId = getArguments().getString("productId");
        // Pictures are laid out horizontally in a single row; the adapter starts empty and is
        // filled only for status 10.
        imageList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new BackOrdersDetail_Adapter();
        imageList.setAdapter(imageAdapter);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        loadReturnDetail();
    }

    private void loadReturnDetail() {
        // Only the success path is handled here, so the screen keeps its layout defaults until a
        // response with data arrives.
        MineApiManager.getApiService().getReturnDetail(memberId, orderNo, returnNo, productId).compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<BackOrderDetail>>() {
                    @Override
                    public void onSuccess(BasicResponse<BackOrderDetail> response) {
                        BackOrderDetail backOrderDetail = response.getData();
                        returnNoText.setText(backOrderDetail.getReturnNo());
                        // The status label depends on both the numeric status and the return type,
                        // so the same status code can read differently for a return and for an
                        // exchange.
                        statusText.setText(OrderStatusFormatter.getReturnStatusText(backOrderDetail.getReturnStatus(), backOrderDetail.getReturnType()));
                        orderNoText.setText(backOrderDetail.getOrderNo());
                        orderNoText.setText(backOrderDetail.getOrderNo());
                        ImageLoadUtils.loadImage(goodsImage, backOrderDetail.getOrderProductView().getProductImg());
                        goodsName.setText(backOrderDetail.getOrderProductView().getProductName());
                        // The series values are joined with one space each, so "Red" and "XL"
                        // become "Red XL " with a trailing space.
                        StringBuffer seriesList = new StringBuffer();
                        for (ProductSeriesListBean bean : backOrderDetail.getOrderProductView().getProductSeriesList()) {
                            seriesList.append(bean.getValue() + " ");
                        }
                        goodsSecondName.setText(seriesList.toString());
                        priceText.setText("¥" + PriceFormatUtils.format(backOrderDetail.getOrderProductView().getPrice()));
                        countText.setText("售后数量X" + backOrderDetail.getReturnCount());
                        // The return type string is first reduced to a label index: "NG" and "7D"
                        // share the return wording, and "EX" gets the exchange wording. Any other
                        // type keeps -1, so the labels keep their layout text.
                        int labelIndex = -1;
                        switch (backOrderDetail.getReturnType()) {
                            case "NG":
                            case "7D":
                                labelIndex = 0;
                                break;
                            case "EX":
                                labelIndex = 1;
                                break;
                        }
                        switch (labelIndex) {
                            case 0:
                                serviceNumberLabel.setText("退货服务编号");
                                returnTitle.setText("退货申请");
                                // The gift tip appears only on the return wording; the exchange
                                // branch clears it to an empty string.
                                returnGiftTips.setText("需要将赠品一起退还");
                                break;
                            case 1:
                                serviceNumberLabel.setText("换货服务编号");
                                returnTitle.setText("换货申请");
                                returnGiftTips.setText("");
                                break;
                        }
                        // The return status selects one of four layouts. Status 10 shows the
                        // application and its pictures, status 20 shows an editable logistics
                        // form, 92 and 94 show the refusal section, and every other code shows the
                        // logistics fields read-only.
                        switch (backOrderDetail.getReturnStatus()) {
                            case 10:
                                applyLayout.setVisibility(View.VISIBLE);
                                backLayout.setVisibility(View.GONE);
                                submitButton.setVisibility(View.GONE);
                                // A reason code outside the five mapped values leaves this single
                                // space, so the reason line looks blank instead of showing the raw
                                // code.
                                String reasonStr = " ";
                                switch (backOrderDetail.getReturnReason()) {
                                    case "11":
                                        reasonStr = "无理由";
                                        break;
                                    case "12":
                                        reasonStr = "服务体验";
                                        break;
                                    case "13":
                                        reasonStr = "产品质量";
                                        break;
                                    case "14":
                                        reasonStr = "物品破损";
                                        break;
                                    case "90":
                                        reasonStr = "其他";
                                        break;
                                }
                                applyReasons.setText(reasonStr);
                                issueContent.setText(backOrderDetail.getReturnComment());
                                // picUrl holds comma-separated addresses: "a,b" yields the list
                                // [a, b], and "a" alone yields [a]. An empty or null value leaves
                                // the picture list untouched.
                                if (!TextUtils.isEmpty(backOrderDetail.getPicUrl())) {
                                    List<String> imgUrlList = new ArrayList<>();
                                    if (backOrderDetail.getPicUrl().contains(",")) {
                                        String[] imageUrls = backOrderDetail.getPicUrl().split(",");
                                        Collections.addAll(imgUrlList, imageUrls);
                                    } else {
                                        Collections.addAll(imgUrlList, backOrderDetail.getPicUrl());
                                    }
                                    LogUtils.log("imgUrlList: " + imgUrlList);
                                    imageAdapter.setNewData(imgUrlList);
                                    // Any tap opens the gallery with the adapter's full list; the
                                    // tapped position is not passed on.
                                    imageAdapter.setOnItemClickListener((adapter, view, position) -> {
                                        ImageGalleryBuilder builder = ImageGalleryBuilder.create(mContext);
                                        builder.setImageList(imageAdapter.getData());//传入图片路径的集合
                                        builder.setShowIndicator(true);
                                        builder.show();
                                    });
                                }
                                break;
                            case 20:
                                applyLayout.setVisibility(View.GONE);
                                backLayout.setVisibility(View.VISIBLE);
                                submitButton.setVisibility(View.VISIBLE);
                                backNamePhone.setText(backOrderDetail.getReturner() + " " + backOrderDetail.getReturnPhone());
                                backAddress.setText(backOrderDetail.getReturnAddr());
                                // Setting both focus flags makes the two logistics fields editable
                                // by touch, undoing the read-only state that the other statuses
                                // apply.
                                logisticsNameEdit.setFocusableInTouchMode(true);
                                logisticsNameEdit.setFocusable(true);
                                logisticsNumberEdit.setFocusableInTouchMode(true);
                                logisticsNumberEdit.setFocusable(true);
                                // The submit button's listener is attached only for status 20,
                                // which is the only layout that also shows the button.
                                submitButton.setOnClickListener(v -> {
                                    submitLogistics();
                                });
                                break;
                            case 40:
                            case 51:
                            case 50:
                            case 80:
                            case 91:
                            case 93:
                            case 90:
                            // default shares this block with the listed codes, so any unknown
                            // status shows the address and stored tracking details read-only.
                            // Cases 92 and 94 below are still matched by their own labels, even
                            // though they are placed after default.
                            default:
                                applyLayout.setVisibility(View.GONE);
                                backLayout.setVisibility(View.VISIBLE);
                                submitButton.setVisibility(View.GONE);
                                // Clearing focusability stops the keyboard from opening on these
                                // fields, while setText still fills them with the saved courier
                                // and number.
                                logisticsNameEdit.setFocusable(false);
                                logisticsNameEdit.setFocusableInTouchMode(false);
                                logisticsNumberEdit.setFocusable(false);
                                logisticsNumberEdit.setFocusableInTouchMode(false);
                                backNamePhone.setText(backOrderDetail.getReturner() + " " + backOrderDetail.getReturnPhone());
                                backAddress.setText(backOrderDetail.getReturnAddr());
                                logisticsNameEdit.setText(backOrderDetail.getTrackingCompany());
                                logisticsNumberEdit.setText(backOrderDetail.getTrackingNumber());
                                break;
                            // Only 92 shows the contact-service link, which opens the chat landing
                            // page in the in-app web view. It then continues into the 94 block to
                            // show the refusal reason.
                            case 92:
                                contactService.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("title", "客服中心");
                                        bundle.putString("url", UrlConstants.chatLandingUrl);
                                        start(WebViewFragment.create(bundle));
                                    }
                                });
                                contactService.setVisibility(View.VISIBLE);
                                // falls through to show the refuse layout
                            case 94:
                                applyLayout.setVisibility(View.GONE);
                                backLayout.setVisibility(View.GONE);
                                submitButton.setVisibility(View.GONE);
                                refuseLayout.setVisibility(View.VISIBLE);
                                // A null or empty stop reason is shown as a fixed placeholder so
                                // the refusal section is never blank.
                                if (backOrderDetail.getStopReason() != null && !backOrderDetail.getStopReason().isEmpty()) {
                                    refuseContent.setText(backOrderDetail.getStopReason());
                                } else {
                                    refuseContent.setText("无");
                                }
                                break;
                        }
                    }
                });
    }

    private void submitLogistics() {
        // Both fields are checked in order and the method returns at the first empty one, so only
        // one toast appears and no request is sent.
        if (TextUtils.isEmpty(logisticsNameEdit.getText())) {
            ToastUtils.show("请输入物流公司");
            return;
        }
        if (TextUtils.isEmpty(logisticsNumberEdit.getText())) {
            ToastUtils.show("请输入物流单号");
            return;
        }
        // The map keys form the JSON body sent to the server, so renaming any of them changes the
        // request contract.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("memberId", memberId);
        hashMap.put("returnNo", returnNo);
        hashMap.put("trackingCompany", logisticsNameEdit.getText().toString());
        hashMap.put("trackingNumber", logisticsNumberEdit.getText().toString());
        // Gson serialises the map into a JSON object, which is sent with an application/json media
        // type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(hashMap));

        MineApiManager.getApiService().submitReturnTracking(body).compose(RxSchedulers.applySchedulers(this)).subscribe(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {
                // The event name is a plain string, so any subscriber must listen for exactly
                // "refresh_return_service_list". The fragment closes only after a successful
                // submission.
                EventBusUtils.post(new BusEvent("refresh_return_service_list"));
                ToastUtils.show("提交成功");
                pop();
            }
        });
    }
}

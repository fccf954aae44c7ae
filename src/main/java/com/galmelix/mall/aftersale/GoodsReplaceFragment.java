/*
 * Runs an exchange or return request for one order product. The status argument chooses the kind:
 * 0 means exchange and 1 means return, which sets both the titles and the applyType that is sent.
 * The user picks a reason in ReturnReasonDialog, and the choice comes back as an EventBus event
 * that is turned into a reason code. The user also writes a description and may attach up to three
 * images. Commit checks the description and the reason, uploads the images through ImageUploader,
 * and from onAllUploaded posts the URL list to applyAfterSale. On success it pops back to
 * MainFragment and broadcasts "outoffragment_replace". imagePaths is shared by the adapter, the
 * picker result handler and the remove handler.
 */
package com.galmelix.mall.aftersale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.MainFragment;
import com.galmelix.mall.R;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.dialog.ReturnReasonDialog;
import com.galmelix.mall.fragments.my.adapter.Comments_Adapter;
import com.galmelix.mall.fragments.my.bean.OrderDetailsBean;
import com.galmelix.mall.fragments.my.bean.ProductSeriesListBean;
import com.galmelix.mall.order.view.ImageUploader;
import com.galmelix.mall.order.view.UploadCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.ImageLoadUtils;
import com.vellanor.common.utils.PriceFormatUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.dialog.LoadingDialog;
import com.vellanor.common.widget.guide.ImageGalleryBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 换货申请 退货申请
 */
public class GoodsReplaceFragment extends BaseMvpFragment implements View.OnClickListener,
        OnItemClickListener, OnItemChildClickListener {

    private RecyclerView imagesRecycler;

    private ImageView addImageButton;

    private ArrayList<String> imagePaths;
    private Comments_Adapter imageAdapter;
    /**
     * Index into returnReasons of the current choice. It starts at 0 and is passed to
     * ReturnReasonDialog as "returnReasonIndex" each time the dialog opens.
     */
    private int reasonIndex = 0;


    /**
     * Display labels whose order must match the positions in mapReasonCode. Index 2 is shown as
     * "产品质量" and is sent as code "13".
     */
    private List<String> returnReasons;

    private OrderDetailsBean.OrderProductViewListBean detailBean;
    private String orderNo;

    private TextView orderNoView;
    private TextView statusView;
    private TextView goodsNameView;
    private TextView goodsSpecView;
    private TextView priceView;
    private ImageView goodsImage;
    private TextView countView;
    /**
     * 0 means exchange and 1 means return. Any other value leaves the toolbar title, typeView and
     * applyType unset.
     */
    private int status;
    private TextView typeView;
    /**
     * The quantity to return or exchange. It is shown in rebackCountView, and submitReplace reads
     * it back from that view's text.
     */
    private int count;
    private TextView rebackCountView;
    private TextView reasonView;
    private EditText descEdit;

    /**
     * These argument keys must match the ones read in initViews.
     */
    public static GoodsReplaceFragment newInstance(OrderDetailsBean.OrderProductViewListBean bean, String orderno, int status, int count) {
        Bundle args = new Bundle();
        args.putSerializable("ReplaceGoods", bean);
        args.putString("orderno", orderno);
        args.putInt("status", status);
        args.putInt("count",count);
        GoodsReplaceFragment fragment = new GoodsReplaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.goods_replace;
    }

    @Override
    protected void initViews() {
        // The arguments are read before setupViews because it uses detailBean, orderNo, status and
        // count.
        detailBean = (OrderDetailsBean.OrderProductViewListBean) getArguments().getSerializable("ReplaceGoods");
        orderNo = getArguments().getString("orderno");
        status = getArguments().getInt("status");

        count = getArguments().getInt("count");
        setupViews();
    }

    private void setupViews() {
        imagePaths = new ArrayList<>();
        // Reasons in index order 0 to 4, matching codes 11, 12, 13, 14 and 90 in mapReasonCode.
        returnReasons = new ArrayList<>();
        returnReasons.add("无理由");
        returnReasons.add("服务体验");
        returnReasons.add("产品质量");
        returnReasons.add("物品破损");
        returnReasons.add("其他");

        Toolbar toolbar = findView(R.id.toolbar);
        goodsNameView = findView(R.id.tv_goodname);
        typeView = findView(R.id.tv_reback_name);
        goodsSpecView = findView(R.id.tv_goods_secondName);
        priceView = findView(R.id.tv_price);

        goodsImage = findView(R.id.goods_Image);
        countView = findView(R.id.tv_number);

        rebackCountView = findView(R.id.tv_reback_num);
        reasonView = findView(R.id.tv_repalce_reason);

        descEdit = findView(R.id.edt_question_desc);

        imagesRecycler = findView(R.id.recy_Images);
        addImageButton = findView(R.id.iv_add_images);
        ImageView next = findView(R.id.iv_next1);
        LinearLayout commit = findView(R.id.ll_commit);

        commit.setOnClickListener(this);

        next.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        reasonView.setOnClickListener(this);

        // The same status check appears again in submitReplace to choose applyType, so both places
        // must agree.
        switch (status) {
            case 0:
                toolbar.setTitle("换货申请");
                typeView.setText("换货申请");
                break;

            case 1:
                toolbar.setTitle("退货申请");
                typeView.setText("退货申请");
                break;

        }

        // Unlike the review page, leaving this page asks for no confirmation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });

        orderNoView = findView(R.id.tv_ordernm);
        statusView = findView(R.id.tv_status);
        // The status line is hidden on this page.
        statusView.setVisibility(View.GONE);

        goodsNameView.setText(detailBean.getProductName());



        List<ProductSeriesListBean> listBeans = detailBean.getProductSeriesList();

        String textContent = "";
        // Builds the spec line by joining each value with two trailing spaces.
        for (int i = 0; i < listBeans.size(); i++) {
            textContent = textContent + listBeans.get(i).getValue() + "  ";
        }

        goodsSpecView.setText(textContent);


        // Unlike the review page, the price goes through PriceFormatUtils before it is shown.
        priceView.setText("¥" + PriceFormatUtils.format(detailBean.getPrice()));

        // The image is loaded only when a URL is present; otherwise the layout's default is kept.
        if(detailBean.getProductImg() != null) {
            ImageLoadUtils.loadImage(goodsImage, detailBean.getProductImg());
        }
        countView.setText("购买数量x"+detailBean.getCount());

        orderNoView.setText(orderNo);
        // This text is later sent as the "count" field, so the view acts as the store for the
        // quantity.
        rebackCountView.setText(count+"");


        imagesRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new Comments_Adapter(imagePaths);
        imageAdapter.setOnItemChildClickListener(this);
        imageAdapter.setOnItemClickListener(this);
        imagesRecycler.setAdapter(imageAdapter);
    }

    @Override
    protected void initData() {

    }

    /**
     * Turns a reason index into its server code. For example, index 3 gives "14". Index 0, and any
     * index outside 1 to 4, falls back to "11".
     */
    private void mapReasonCode(int position){
        switch (position){
            case 1:
                reasonCode = "12";
                break;
            case 2:
                reasonCode = "13";
                break;
            case 3:
                reasonCode = "14";
                break;
            case 4:
                reasonCode = "90";
                break;
            default:
                reasonCode = "11";
                break;
        }
    }

    /**
     * The default code is the one for index 0, so it agrees with reasonIndex's starting value
     * before any selection.
     */
    private String reasonCode = "11";//原因代码 退货原因。11,无理由 12,服务体验 13,产品质量 14,物品破损 90,其他

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_images:
                // Opens the picker for the remaining slots only. Request code 145 must match
                // onActivityResult.
                int currentNum = imagePaths.size();
                if (currentNum < 3) {
                    ImageSelector.ImageSelectorBuilder builder = ImageSelector.builder();
                    builder.useCamera(true);
                    builder.setSingle(false);
                    builder.setMaxSelectCount(3 - currentNum);
                    builder.canPreview(true);
                    builder.start(this, 145);
                }
                break;
            case R.id.iv_next1:
            case R.id.tv_repalce_reason:
                // The dialog receives the current index. Its result arrives through
                // onReturnReasonSelected, not through a return value.
                FragmentManager fm = getFragmentManager();
                Bundle bundle = new Bundle();
                bundle.putInt("returnReasonIndex", reasonIndex);
                ReturnReasonDialog.newInstance(bundle).show(fm, "ChooseReturnReason");
                break;
            case R.id.ll_commit:
                // Both checks must pass before the loading dialog appears. The reason text is set
                // only by onReturnReasonSelected, so an empty label means no reason has come back
                // from the dialog.
                if(TextUtils.isEmpty(descEdit.getText())){
                    ToastUtils.show(R.string.please_enter_description);
                    return;
                }
                if(TextUtils.isEmpty(reasonView.getText())){
                    ToastUtils.show("请选择退换货理由");
                    return;
                }
                WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
                LoadingDialog loadingDialog = new LoadingDialog(activityWeakReference.get());
                loadingDialog.show();
                {
                    // Submission waits for onAllUploaded so that every image URL is sent together;
                    // onUploaded does nothing here. On failure the dialog closes and the message
                    // is shown.
                    ImageUploader.upload(activity, "img", "mall", imagePaths, new UploadCallback() {
                        @Override
                        public void onUploaded(String finalUrl) {

                        }

                        @Override
                        public void onAllUploaded(List<String> finalUrlList) {
                            submitReplace(finalUrlList,loadingDialog);
                        }

                        @Override
                        public void onUploadFailed(String message) {
                            loadingDialog.dismiss();
                            ToastUtils.show(message);
                        }
                    });
                }
                break;
        }
    }


    /**
     * Must return true so onReturnReasonSelected receives the reason events.
     */
    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * 接收退换货理由的选择结果
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReturnReasonSelected(BusEvent event) {
        // Only reason-selection events are handled. The event data is parsed as an int index, and
        // that index sets both the code and the label, keeping the two in step.
        if (event.getAction().equals("select_return_reason")) {
            reasonIndex = Integer.parseInt(event.getData().toString());
            mapReasonCode(reasonIndex);
            reasonView.setText(returnReasons.get(reasonIndex));

        }
    }

    private void submitReplace(List<String> finalUrlList,LoadingDialog loadingDialog){

       // orderNo: 订单号
        //        productId: 商品id
        //        memberId: 用户id
        //        applyType：申请类型(RE：退货申请，EX：换货申请)

        HashMap<String, Object> hashMap = new HashMap<>();
        // Builds the request body. productId is sent as a string, count is the text of
        // rebackCountView, and imageList holds the uploaded URLs, which Gson writes as a JSON
        // array.
        hashMap.put("orderNo", orderNo);
        hashMap.put("productId", detailBean.getProductId()+"");
        hashMap.put("memberId", UserManager.getUser().getMemberId());
        switch (status) {
            case 0:
                hashMap.put("applyType", "EX");
                break;

            case 1:
                hashMap.put("applyType", "RE");
                break;
        }
        hashMap.put("returnReason", reasonCode);
        hashMap.put("returnComment",descEdit.getText().toString());
        hashMap.put("count",rebackCountView.getText().toString());
        hashMap.put("imageList", finalUrlList);
        // The JSON is sent as the raw body. DefaultObserver calls onFinish after the request ends,
        // whether or not it succeeded.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(hashMap));
        MineApiManager.getApiService().applyAfterSale(body)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onFinish(Throwable e) {
                        // onFinish dismisses the loading dialog on both outcomes, guarded by
                        // isShowing.
                        super.onFinish(e);
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(BasicResponse response){
                        ToastUtils.show("提交成功");
                        // popTo with false keeps MainFragment and removes the fragments above it.
                        // The event is posted afterwards so that listeners can react to the
                        // finished request.
                        popTo(MainFragment.class,false);
                        EventBusUtils.post(new BusEvent("outoffragment_replace"));
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only this page's picker code. It appends results while fewer than three images
        // are held and hides the add button once there are exactly three.
        if (requestCode == 145 && data != null) {
            List<String> selectedImages = data.getStringArrayListExtra("select_result");
            if (imagePaths.size() < 3) { // 添加进来
                imagePaths.addAll(selectedImages);
            }
            if (imagePaths.size() == 3) {
                addImageButton.setVisibility(View.GONE);
            }
            // 是否是来自于相机拍照的图片，
            boolean isCameraImage = data.getBooleanExtra("is_camera_image", false);
            Log.d("ImageSelector", "是否是拍照图片：" + isCameraImage);
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.iv_reduce:
                // Removes the tapped image and shows the add button again, since a slot has
                // opened.
                adapter.remove(position);
                addImageButton.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_commentsImage:
                ImageGalleryBuilder builder = ImageGalleryBuilder.create(activity);
                // Opens a preview of every chosen image, starting at the tapped position.
                builder.setImageList(imagePaths);
                builder.setCurrentPosition(position);
                builder.setShowIndicator(true);
                builder.show();
                break;
            default:
                break;
        }
    }
}

/*
 * Lets the user rate and review one purchased product: it reads the product from its arguments,
 * fills an order summary with gift lines, and keeps a horizontal strip of chosen images. Control
 * runs from the commit button through ImageUploader into submitComment, whose JSON body combines
 * product fields with the rating bar and text box; a reported success closes the page. imagePaths
 * is one list shared by the adapter, the picker result handler, the remove handler and the upload,
 * so it is changed in place and the adapter is notified. setupViews must run before showOrderInfo,
 * because that method reads productBean and the views it finds. Back navigation always passes
 * through a confirmation dialog.
 */
package com.galmelix.mall.aftersale;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.fragments.my.adapter.Comments_Adapter;
import com.galmelix.mall.fragments.my.bean.OrderDetailsBean;
import com.galmelix.mall.fragments.my.bean.ProductSeriesListBean;
import com.galmelix.mall.fragments.my.bean.ResponseBean;
import com.galmelix.mall.fragments.my.bean.giftItemBean;
import com.galmelix.mall.order.view.ImageUploader;
import com.galmelix.mall.order.view.UploadCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.DensityUtils;
import com.vellanor.common.utils.ImageLoadUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.dialog.DialogBuilder;
import com.vellanor.common.widget.dialog.LoadingDialog;
import com.vellanor.common.widget.guide.ImageGalleryBuilder;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 评价订单商品
 */
public class CommentCommitFragment extends BaseMvpFragment implements View.OnClickListener, OnItemChildClickListener, OnItemClickListener {
    private Toolbar toolbar;
    private TextView commitView;
    private TextView orderNoView;
    private TextView statusView;
    private TextView goodsNameView;
    private ImageView goodsImage;
    private TextView goodsSpecView;
    private TextView priceView;
    private TextView countView;
    private LinearLayout giftLayout;
    private RatingBar ratingBar;
    private EditText commentEdit;

    private RecyclerView imagesRecycler;
    private Comments_Adapter imageAdapter;
    /**
     * Paths of the images the user picked. The same instance backs imageAdapter, so any addition
     * needs notifyDataSetChanged to show. The picker limit of three minus the current size keeps
     * it at three or fewer.
     */
    private ArrayList<String> imagePaths;
    private ImageView addImageButton;
    /**
     * Filled from the fragment arguments in setupViews. It is read again in submitComment for the
     * order number and product id.
     */
    private OrderDetailsBean.OrderProductViewListBean productBean;


    /**
     * Stores the product under "productBean"; setupViews reads it back with the same key, so the
     * two must stay in step.
     */
    public static CommentCommitFragment newInstance(OrderDetailsBean.OrderProductViewListBean bean) {
        Bundle args = new Bundle();
        args.putSerializable("productBean", bean);
        CommentCommitFragment fragment = new CommentCommitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; this fragment makes its network calls directly.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.comments_commit;
    }

    @Override
    protected void initViews() {
        setupViews();
    }

    /**
     * Fills the summary views from productBean. The status text is a fixed label and is not taken
     * from the bean. No gift rows are added when the gift list is null or empty.
     */
    private void showOrderInfo(){
        orderNoView.setText(productBean.getOrderNo());
        statusView.setText("已完成 在线支付");
        statusView.setTextColor(activity.getResources().getColor(R.color.red));

        goodsNameView.setText(productBean.getProductName());

        List<ProductSeriesListBean> listBeans = productBean.getProductSeriesList();
        String textContent = "";
        for (int i = 0; i < listBeans.size(); i++) {
            // Each spec value is followed by two spaces, so values "Red" and "XL" give "Red  XL
            // ", trailing spaces included.
            textContent = textContent + listBeans.get(i).getValue() + "  ";
        }
        goodsSpecView.setText(textContent);

        ImageLoadUtils.loadImage(goodsImage,productBean.getProductImg());

        // The price is joined to the currency sign as it stands, with no formatting.
        priceView.setText("¥"+ productBean.getPrice());
        countView.setText("数量x" + productBean.getCount());

        if(productBean.getGiftItemList()!=null && productBean.getGiftItemList().size()>0){
            for(giftItemBean bean:productBean.getGiftItemList()){
                // Adds one 12sp TextView per gift, with 18dp left and right margins and a 6dp top
                // margin, so each gift gets its own line in giftLayout.
                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutparams.setMargins(DensityUtils.dp2px(activity, 18),
                        DensityUtils.dp2px(activity, 6),
                        DensityUtils.dp2px(activity, 18), 0);
                TextView tv_desc = new TextView(activity);
                tv_desc.setText("赠品:" + bean.getProductName());
                tv_desc.setTextColor(activity.getResources().getColor(R.color.three_three));
                tv_desc.setTextSize(12);
                giftLayout.addView(tv_desc, layoutparams);
            }
        }
    }


    private void setupViews() {
        // Created before the adapter so that the adapter and this fragment hold the same list.
        imagePaths = new ArrayList<>();

        // The key must match the one used in newInstance, or productBean is null and showOrderInfo
        // fails.
        productBean = (OrderDetailsBean.OrderProductViewListBean) getArguments().getSerializable("productBean");

        toolbar = rootView.findViewById(R.id.toolbar);
        // The toolbar back arrow is sent through onBackPressedSupport, so it shows the same
        // confirmation as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressedSupport();
            }
        });
        commitView = rootView.findViewById(R.id.tv_commit);
        commitView.setOnClickListener(this);

        orderNoView = rootView.findViewById(R.id.tv_ordernm);
        statusView = rootView.findViewById(R.id.tv_status);

        goodsNameView = rootView.findViewById(R.id.tv_goodname);
        goodsImage = rootView.findViewById(R.id.goods_Image);
        goodsSpecView = rootView.findViewById(R.id.tv_goods_secondName);
        priceView = rootView.findViewById(R.id.tv_price);
        countView = rootView.findViewById(R.id.tv_number);
        giftLayout = rootView.findViewById(R.id.ll_give);

        ratingBar = rootView.findViewById(R.id.ratingBar);
        commentEdit = rootView.findViewById(R.id.edt_comment);

        imagesRecycler = rootView.findViewById(R.id.recy_Images);
        imagesRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new Comments_Adapter(imagePaths);
        // Child clicks (remove and preview) go to onItemChildClick. The whole-item click handler
        // does nothing.
        imageAdapter.setOnItemChildClickListener(this);
        imageAdapter.setOnItemClickListener(this);
        imagesRecycler.setAdapter(imageAdapter);

        addImageButton = rootView.findViewById(R.id.iv_add_images);
        addImageButton.setOnClickListener(this);

        // Runs last because it needs productBean and every view found above.
        showOrderInfo();
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true consumes the back press. The page is popped only from the left button,
        // and the right button has no listener.
        DialogBuilder dialog = new DialogBuilder(activity);
        dialog.setTitle("确认取消发布吗");
        dialog.setLeftButton("确认取消", new DialogBuilder.ConfirmListener() {
            @Override
            public void onConfirm(String val) {
                pop();
            }
        });
        dialog.setRightButton("继续发布", null);
        dialog.show();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_images:
                pickImages();
                break;
            case R.id.tv_commit:
                commit();
                break;
            default:
                break;
        }
    }

    private void pickImages() {
        // The picker opens only when all three permissions are granted and fewer than three images
        // are chosen. With one image already chosen, the picker allows two more. Request code 101
        // must match the check in onActivityResult.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        int currentNum = imagePaths.size();
                        if (currentNum < 3) {
                            ImageSelector.ImageSelectorBuilder builder = ImageSelector.builder();
                            builder.useCamera(true);
                            builder.setSingle(false);
                            builder.setMaxSelectCount(3 - currentNum);
                            builder.canPreview(true);
                            builder.start(this, 101);
                        }
                    }
                });
    }

    /**
     * 提交
     */
    private void commit(){
        // The loading dialog stays up through upload and submit. It is dismissed on upload failure
        // or in submitComment's onFinish. The review is posted from onUploaded with the single URL
        // that callback gives, and onAllUploaded does nothing here.
        WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        LoadingDialog loadingDialog = new LoadingDialog(activityWeakReference.get());
        loadingDialog.show();
        ImageUploader.upload(activity, "img", "mall", imagePaths, new UploadCallback() {
            @Override
            public void onUploaded(String finalUrl) {
                submitComment(finalUrl, loadingDialog);
            }

            @Override
            public void onAllUploaded(List<String> finalUrlList) {

            }

            @Override
            public void onUploadFailed(String message) {
                loadingDialog.dismiss();
                ToastUtils.show(message);
            }
        });
    }

    private void submitComment(String url,LoadingDialog loadingDialog) {
        // Builds the review body. The rating is cast to int, so a 3.5-star rating is sent as 3.
        // productId is turned into a string, and failReason is sent empty.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("orderNum", productBean.getOrderNo());
        hashMap.put("memberId", UserManager.getUser().getMemberId());
        hashMap.put("commentSatisfaction", (int) ratingBar.getRating());
        hashMap.put("commentDetail", commentEdit.getText().toString().trim());
        hashMap.put("commentImg", url);
        hashMap.put("productId", productBean.getProductId()+"");
        hashMap.put("failReason", "");
        // Gson serialises the map into the JSON string that becomes the request body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(hashMap));
        MineApiManager.getApiService().addComment(body)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<ResponseBean>>() {
                    @Override
                    public void onFinish(Throwable e) {
                        // onFinish dismisses the dialog on both the success and the error path.
                        // isShowing guards against dismissing it twice.
                        super.onFinish(e);
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(BasicResponse<ResponseBean> response) {
                        ResponseBean bean = response.getData();
                        // Only a success flag in the response data closes the page. Otherwise the
                        // user stays on the form with the dialog already gone.
                        if (bean.isSuccess()) {
                            ToastUtils.show("您的评价已提交审核，审核通过后可在商品评价页进行查看~");
                            pop();
                        }
                    }
                });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the picker's request code, and ignores results that carry no intent.
        if (requestCode == 101 && data != null) {
            List<String> selectedImages = data.getStringArrayListExtra("select_result");
            // Results are appended only while fewer than three are held. The add button is hidden
            // once exactly three are present.
            if (imagePaths.size() < 3) { // 添加进来
                imagePaths.addAll(selectedImages);
            }
            if (imagePaths.size() == 3) {
                addImageButton.setVisibility(View.GONE);
            }
            // 是否是来自于相机拍照的图片，
            boolean isCameraImage = data.getBooleanExtra("is_camera_image", false);
            Log.d("ImageSelector", "是否是拍照图片：" + isCameraImage);
            // The adapter shares imagePaths, so this refresh is all it needs to show the new
            // images.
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
                // Removes the tapped image. The add button is shown again because fewer than three
                // images now remain.
                adapter.remove(position);
                addImageButton.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_commentsImage:
                ImageGalleryBuilder builder = ImageGalleryBuilder.create(activity);
                // Opens a full-screen preview over all chosen images, starting at the tapped one.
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

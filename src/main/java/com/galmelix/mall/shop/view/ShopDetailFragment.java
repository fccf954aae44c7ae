/*
 * Shows one store's detail page: a header with the store picture, name, open status, hours,
 * address and the phone and map buttons, above a two-column grid of the store's photos. Once the
 * enter animation ends, the store id is read from the arguments and a single request fills
 * shopDetail, phoneNumbers and imageUrls. Click handlers that initData attached earlier read these
 * fields. Tapping a photo opens a gallery over imageUrls, the phone icon opens a dial chooser over
 * phoneNumbers, and the map label pushes ShopMapFragment with the store's name, address and
 * coordinates. initData attaches its listeners to views that initViews looked up.
 */
package com.galmelix.mall.shop.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.shop.adapter.FragmentShopDetailAdapter;
import com.galmelix.mall.fragments.shop.bean.ShopDetailBean;
import com.galmelix.mall.shop.api.ShopApiFactory;
import com.galmelix.mall.utils.OrderStatusFormatter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.GridSpacingItemDecoration;
import com.vellanor.common.utils.ImageLoadUtils;
import com.vellanor.common.utils.DensityUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.widget.dialog.DialogBuilder;
import com.vellanor.common.widget.guide.ImageGalleryBuilder;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailFragment extends BaseMvpFragment {

    private Toolbar toolbar;
    private RecyclerView shopPicList;
    /**
     * The header is inflated separately and added to the adapter as a header row, so it scrolls
     * together with the photo grid.
     */
    private View headView;
    private ImageView shopImage;
    private TextView shopNameView;
    private TextView shopStatusView;
    private TextView shopTimeView;
    private ImageView shopPhoneView;
    private TextView shopAddressView;
    private TextView shopMapView;

    private FragmentShopDetailAdapter adapter;
    /**
     * Holds photo URLs in the same order as the adapter's image list, so a grid position can index
     * the gallery directly. It stays null until a response carries an image list.
     */
    private List<String> imageUrls;
    /**
     * Holds the numbers offered in the dial dialog. It is rebuilt on each successful load, so the
     * dialog index maps straight into this list.
     */
    private List<String> phoneNumbers;
    private ShopDetailBean shopDetail;
    /**
     * Read from the "storeId" argument. Bundle.getInt returns 0 when the key is absent.
     */
    private int storeId;

    public static ShopDetailFragment newInstance(Bundle bundle) {
        ShopDetailFragment fragment = new ShopDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_detail;
    }

    @Override
    protected void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar);
        shopPicList = rootView.findViewById(R.id.shop_pic_list);

        // Inflated without a parent; initData attaches it through adapter.addHeaderView.
        headView = View.inflate(activity, R.layout.fragment_shop_detail_head, null);
        shopImage = headView.findViewById(R.id.shop_img);
        shopNameView = headView.findViewById(R.id.shop_name);
        shopStatusView = headView.findViewById(R.id.shop_status);
        shopTimeView = headView.findViewById(R.id.shop_time);
        shopPhoneView = headView.findViewById(R.id.shop_phone);
        shopAddressView = headView.findViewById(R.id.shop_address);
        shopMapView = headView.findViewById(R.id.shop_map);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void initData() {

        toolbar.setNavigationIcon(R.drawable.ico_back_white);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(v->pop());


        // A vertical grid with two columns. The decoration below uses the same span count, so its
        // spacing lines up with these columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false);
        shopPicList.setLayoutManager(gridLayoutManager);
        // The 80 dp spacing is converted to pixels for the current screen density before the
        // decoration uses it.
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(2, DensityUtils.dp2px(activity, 80.0F), true, true);
        shopPicList.addItemDecoration(itemDecoration);
        shopPicList.setHasFixedSize(true);

        adapter = new FragmentShopDetailAdapter();
        adapter.addHeaderView(headView);
        shopPicList.setAdapter(adapter);


        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ImageGalleryBuilder builder = ImageGalleryBuilder.create(activity);
                builder.setImageList(imageUrls);
                // The tapped position selects the starting photo. This relies on imageUrls having
                // the same order as the adapter's data.
                builder.setCurrentPosition(position);
                builder.setShowIndicator(true);
                builder.show();
            }
        });

        shopPhoneView.setOnClickListener(v->{

            DialogBuilder builder = new DialogBuilder(context, 4);
            builder.setTitle("电话");
            // The chooser index refers to phoneNumbers, so the chosen entry becomes a tel: URI.
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // For example, with an empty hotline, phone P and tel T, the list is [P, T] and
            // picking index 1 dials tel:T.
            builder.setItems(phoneNumbers, position -> {

                Intent intent = new Intent(Intent.ACTION_DIAL);

                Uri data = Uri.parse("tel:" + phoneNumbers.get(position));

                intent.setData(data);

                startActivity(intent);
            });

            builder.setCancelText("取消");
            builder.show();

        });


        shopMapView.setOnClickListener(v -> {
            // The map needs the store's place, so it waits for the detail.
            if (shopDetail == null) {
                return;
            }

            Bundle bundle = new Bundle();
            // These four extras use the keys that ShopMapFragment reads back in its initData.
            bundle.putString("shopName",shopDetail.getName());
            bundle.putString("address",shopDetail.getAddress());
            bundle.putDouble("latitude",shopDetail.getLatitude());
            bundle.putDouble("longitude",shopDetail.getLongitude());

            start(ShopMapFragment.newInstance(bundle));
        });
    }


    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);

        // The arguments are read here rather than in initData, so the request starts only after
        // the transition animation.
        storeId = getArguments().getInt("storeId");

        loadShopDetail();
    }


    private void loadShopDetail() {
        // Only success is handled here. The header views keep their layout content until a
        // response arrives.
        ShopApiFactory.getShopApi().getShopDetail(storeId)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<ShopDetailBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<ShopDetailBean> basicResponse) {
                        // Every view below reads from shopDetail; the map click handler waits for it.
                        shopDetail = basicResponse.getData();

                        ImageLoadUtils.loadImage(shopImage, shopDetail.getKvUrl());
                        // An empty or null name is shown as an empty string instead of being
                        // passed to setText.
                        shopNameView.setText(TextUtils.isEmpty(shopDetail.getName()) ? "" : shopDetail.getName());
                        shopAddressView.setText(TextUtils.isEmpty(shopDetail.getAddress()) ? "" : shopDetail.getAddress());
                        shopStatusView.setText(OrderStatusFormatter.formatOpenStatus(shopDetail.getIsOpen()));
                        // Only "1" and "0" change the colour; any other value, including null,
                        // leaves the layout's default colour.
                        switch (String.valueOf(shopDetail.getIsOpen())) {
                            case "1":
                                shopStatusView.setTextColor(activity.getResources().getColor(R.color.gray));
                                break;
                            case "0":
                                shopStatusView.setTextColor(activity.getResources().getColor(R.color.blue));
                                break;
                        }

                        // The four times fill the placeholders in order: weekday begin and end,
                        // then weekend begin and end. A null value prints as "null".
                        shopTimeView.setText(String.format("周一~周五 %s~%s 周末 %s~%s",
                                shopDetail.getWorkDayBegin(), shopDetail.getWorkDayEnd(),
                                shopDetail.getWeekendBegin(), shopDetail.getWeekendEnd()));
                        // Replaces the grid's data with the store's images.
                        adapter.setNewData(shopDetail.getImgList());

                        // Hotline, phone and tel are added in that order, and empty or null ones
                        // are skipped, so the dialog lists at most three numbers.
                        phoneNumbers = new ArrayList<>();
                        if (!TextUtils.isEmpty(shopDetail.getHotline())) {
                            phoneNumbers.add(shopDetail.getHotline());
                        }
                        if (!TextUtils.isEmpty(shopDetail.getPhone())) {
                            phoneNumbers.add(shopDetail.getPhone());
                        }
                        if (!TextUtils.isEmpty(shopDetail.getTel())) {
                            phoneNumbers.add(shopDetail.getTel());
                        }


                        // When the image list is null, imageUrls keeps its previous value, which
                        // is null on the first load.
                        if (shopDetail.getImgList() != null) {
                            imageUrls = new ArrayList<>();
                            for (ShopDetailBean.ImgListBean imgListBean : shopDetail.getImgList()) {
                                imageUrls.add(imgListBean.getUrl());
                            }
                        }
                    }
                });
    }
}

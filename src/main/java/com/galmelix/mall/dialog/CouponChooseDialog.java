/*
 * Shows a bottom sheet of coupons the member can use for a set of goods, lets the user pick at
 * most one or add a coupon by number, and returns the pick on the event bus. The caller's Bundle
 * supplies "goodsInfo", a serialized list of maps sent with the coupon request, and optionally
 * "couponCode", which preselects the coupon with that number. setupViews reads the member id and
 * goods list before loadCoupons sends them. Adding a coupon reloads the whole list, and the OK
 * button posts the selected coupon, or null, under "selectCoupon".
 */
package com.galmelix.mall.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.my.bean.DiscountCouponBean;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.widget.adapter.FragmentDialogChooseDiscountCouponAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseSupportFragment;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Choose Coupon Dialog Fragment
 */

public class CouponChooseDialog extends BaseSupportFragment {
    /**
     * setupViews casts this Bundle's "goodsInfo" entry to ArrayList<HashMap<String, Object>>, so
     * it must hold that type.
     */
    public static CouponChooseDialog create(Bundle bundle) {
        CouponChooseDialog fragment = new CouponChooseDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    private Context context;

    private RecyclerView couponList;
    private EditText couponInput;
    private TextView addButton;
    private TextView okButton;

    private String memberId;

    private ArrayList<HashMap<String, Object>> goodsList;

    FragmentDialogChooseDiscountCouponAdapter couponAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_choose_discount_coupon, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initViews(view);
        setupViews();
        return view;
    }

    private void initViews(View view) {
        couponList = view.findViewById(R.id.recy_list);
        couponInput = view.findViewById(R.id.content);
        addButton = view.findViewById(R.id.add);
        okButton = view.findViewById(R.id.ok);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is anchored to the bottom, spans the full screen width and gets a transparent
        // background, so the layout draws its own sheet.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度铺满全屏
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    private void setupViews() {
        // memberId and goodsList are set here before loadCoupons runs further down, because both
        // go into its request body.
        memberId = UserManager.getUser().getMemberId();

        goodsList = (ArrayList<HashMap<String, Object>>) getArguments().getSerializable("goodsInfo");
        couponList.setLayoutManager(new LinearLayoutManager(context));
        couponAdapter = new FragmentDialogChooseDiscountCouponAdapter();
        couponList.setAdapter(couponAdapter);
        // Keeps the choice single. Tapping the selected coupon clears it, and tapping another
        // clears every item and selects the tapped one. For example, with A selected, tapping B
        // leaves only B selected; tapping B again leaves none.
        couponAdapter.setOnItemClickListener((adapter, view1, position) -> {
            if (couponAdapter.getItem(position).isSelect()) {
                couponAdapter.getItem(position).setSelect(false);
                couponAdapter.notifyDataSetChanged();
            } else {
                for (DiscountCouponBean item : couponAdapter.getData()) {
                    item.setSelect(false);
                }
                couponAdapter.getItem(position).setSelect(true);
                couponAdapter.notifyDataSetChanged();
            }
        });
        addButton.setOnClickListener(v -> {
            // An empty number only shows a prompt toast and sends no request.
            if (TextUtils.isEmpty(couponInput.getText())) {
                ToastUtils.show("请输入优惠券编号");
            } else {
                addCoupon();
            }

        });
        loadCoupons();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop keeps the last selected item. The click handler allows at most one, so
                // this is the chosen coupon; when nothing is selected, bean stays null and null is
                // posted.
                DiscountCouponBean bean = null;
                for (DiscountCouponBean item : couponAdapter.getData()) {
                    if (item.isSelect()) {
                        bean = item;
                    }
                }
                EventBusUtils.post(new BusEvent("selectCoupon", bean));
                dismiss();
            }
        });
    }

    private void loadCoupons() {
        // The request body is JSON of the form {"memberId": ..., "productMapList": [goods maps]}.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("memberId", memberId);
        hashMap.put("productMapList", goodsList);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(hashMap));

        MineApiManager.getApiService().getUsableCoupons(body)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<List<DiscountCouponBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<DiscountCouponBean>> response) {
                        // Preselection comes only from the "couponCode" argument and is applied
                        // before the adapter gets the data. A reload after addCoupon therefore
                        // drops a tapped selection unless it matches that code.
                        if (!TextUtils.isEmpty(getArguments().getString("couponCode"))) {
                            for (DiscountCouponBean item : response.getData()) {
                                if (getArguments().getString("couponCode").equals(item.getCouponNo())) {
                                    item.setSelect(true);
                                }
                            }
                        }
                        couponAdapter.setNewData(response.getData());
                    }
                });
    }

    private void addCoupon() {
        // Sends memberId and the typed number as JSON; on success it shows a toast and calls
        // loadCoupons so the new coupon appears.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("memberId", memberId);
        hashMap.put("couponNo", couponInput.getText().toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(hashMap));
        MineApiManager.getApiService().addCoupon(body)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {
                        ToastUtils.show("添加成功");
                        loadCoupons();
                    }
                });
    }
}

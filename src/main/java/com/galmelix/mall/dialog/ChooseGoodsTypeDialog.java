/*
 * Shows a product option picker as a dialog fragment. The arguments supply a product id, quantity,
 * district code and two maps: one from series name to its attribute entries, and one from product
 * id to attribute ids. bindViews builds one column of tappable labels per series, marks the labels
 * of the starting product and resolves the product id. Each label tap rebuilds the selected id
 * list, looks up the first product whose ids contain all of them, and reloads info and stock. The
 * plus and minus buttons ask the stock service about the new amount, and messageHandler applies
 * the reply to the number, the buttons and confirm; confirm posts the chosen product id and count
 * on the event bus.
 */
package com.galmelix.mall.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.home.api.MallApiProvider;
import com.galmelix.mall.fragments.home.bean.ProductInfoBean;
import com.galmelix.mall.fragments.home.bean.StockInfoBean;
import com.galmelix.mall.fragments.my.bean.ProductSeriesListBean;
import com.nex3z.flowlayout.FlowLayout;
import com.vellanor.common.base.BaseSupportFragment;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.ImageLoadUtils;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.MapUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChooseGoodsTypeDialog extends BaseSupportFragment implements View.OnClickListener {
    private Context context;
    private ImageView ivClose;
    private ImageView ivPicMain;
    private TextView tvPrice;
    private TextView tvSerialNo;
    private ImageView ivPlus;
    private ImageView ivReduce;
    private TextView tvNum;
    private LinearLayout llAttrContainer;
    private LinearLayout llChooseSize;
    private LinearLayout llChooseType;
    private TextView tvConfirm;
    /**
     * Product whose info and stock are shown. matchesAttrIds rewrites it on every match attempt
     * and leaves "-1" when no product fits the selection.
     */
    private String productId;
    /**
     * Quantity as text. It stays null if the arguments omit it, and after that only messageHandler
     * changes it, so an amount is adopted only once the stock service has replied.
     */
    private String count;
    /**
     * District code sent with every stock request.
     */
    private String addressDistrictCode;

    /**
     * Attribute ids of the current selection. At the start it holds every id listed for the
     * starting product; after a tap it is rebuilt from the labels tagged as selected.
     */
    List<Integer> productAttrIdList;
    /**
     * Labels grouped per series, in the same order as the columns added to llAttrContainer; the
     * series index stored on each label indexes this list.
     */
    List<List<TextView>> attrSeriesViewLists;
    /**
     * Series name mapped to its attribute entries, each a map holding attrName and attrId values;
     * null means the product has no options.
     */
    Map<String, List<Map>> seriesInfoMap;
    /**
     * Product id key mapped to the attribute ids that product carries; matchesAttrIds searches it.
     */
    Map<String, List<Integer>> productToSeriesMap;


    /**
     * Handles stock-check replies built by checkStock: what is always 36, arg1 is the requested
     * action (17 plus one, 18 minus one, 16 no change) and arg2 is the stock status (1 available,
     * 2 insufficient, 3 delisted) and obj is the amount checked. A reply whose status is none of
     * these arrives with arg2 left at 0 and matches no case, so nothing changes.
     */
    private Handler messageHandler = new Handler() {
        // The Handler is created with no looper argument, so it is bound to the looper of the
        // thread that constructs the fragment, and these view updates run on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 36:

                    switch (msg.arg1) {
                        case 17://加1
                            switch (msg.arg2) {
                                case 1://返回库存数值
                                    // obj is the amount that was sent as text; for example, a plus
                                    // from 2 carries "3". It becomes both the shown number and
                                    // count, and reduce is enabled again.
                                    int newCount = Integer.parseInt((String) msg.obj);
                                    tvNum.setText("" + newCount);
                                    count = String.valueOf(newCount);
                                    ivReduce.setClickable(true);
                                    tvConfirm.setBackgroundColor(getResources().getColor(R.color.red));
                                    tvConfirm.setClickable(true);

                                    break;
                                case 2://商品库存不足
                                    ToastUtils.show(getContext().getResources().getString(R.string.tips_disable_plus), Toast.LENGTH_LONG);
                                    // The requested amount is dropped, so the number and count
                                    // keep their old value. Only plus is turned off until a later
                                    // available reply turns it back on.
                                    ivPlus.setClickable(false);
                                    break;
                                case 3://此商品已下架，请选择其它商品
                                    ToastUtils.show("此商品已下架，请选择其它商品", Toast.LENGTH_LONG);
                                    ivPlus.setClickable(false);
                                    tvConfirm.setBackgroundColor(getResources().getColor(R.color.gray));
                                    tvConfirm.setClickable(false);

                                    tvNum.setText("1");
                                    count = "1";
                                    break;
                            }
                            break;
                        case 18://减1
                            switch (msg.arg2) {
                                case 1://返回库存数值
                                    // The decrease is accepted and the lower amount is adopted.
                                    // Plus is enabled again, so a plus disabled by an earlier
                                    // shortage works again.
                                    int newCount = Integer.parseInt((String) msg.obj);
                                    tvNum.setText("" + newCount);
                                    count = String.valueOf(newCount);
                                    ivPlus.setClickable(true);
                                    tvConfirm.setBackgroundColor(getResources().getColor(R.color.red));
                                    tvConfirm.setClickable(true);
                                    break;
                                case 2://商品库存不足
                                    ToastUtils.show("商品库存不足", Toast.LENGTH_LONG);
                                    ivPlus.setClickable(false);
                                    ivReduce.setClickable(true);

                                    // On a decrease the server has already been asked about the
                                    // lower amount, so the number still drops to it even though
                                    // stock is short; confirm is disabled because even that amount
                                    // cannot be bought.
                                    int lowerCount = Integer.parseInt((String) msg.obj);
                                    tvNum.setText("" + lowerCount);
                                    count = String.valueOf(lowerCount);
                                    tvConfirm.setBackgroundColor(getResources().getColor(R.color.gray));
                                    tvConfirm.setClickable(false);

                                    break;
                                case 3://此商品已下架，请选择其它商品
                                    ToastUtils.show("此商品已下架，请选择其它商品", Toast.LENGTH_LONG);
                                    ivPlus.setClickable(false);

                                    tvNum.setText("1");
                                    count = "1";

                                    tvConfirm.setBackgroundColor(getResources().getColor(R.color.gray));
                                    tvConfirm.setClickable(false);
                                    break;
                            }
                            break;
                        case 16://不加不减
                            switch (msg.arg2) {
                                case 1://返回库存数值
                                    // This behavior is sent on opening and after a selection
                                    // change. Availability only enables the buttons and confirm
                                    // again and leaves the shown number as it is.
                                    ivPlus.setClickable(true);

                                    int shownCount = Integer.parseInt(tvNum.getText().toString());
                                    ivReduce.setClickable(true);
                                    tvConfirm.setBackgroundColor(getResources().getColor(R.color.red));
                                    tvConfirm.setClickable(true);

                                    break;
                                case 2://商品库存不足
                                    // A shortage at the current amount leaves the number and
                                    // confirm as they were; only plus is turned off.
                                    ToastUtils.show("商品库存不足", Toast.LENGTH_LONG);
                                    ivPlus.setClickable(false);
                                    ivReduce.setClickable(true);
                                    break;
                                case 3://此商品已下架，请选择其它商品
                                    ToastUtils.show("此商品已下架，请选择其它商品", Toast.LENGTH_LONG);
                                    ivPlus.setClickable(false);

                                    // A delisted product resets the quantity to 1 and turns
                                    // confirm off, as on the plus and minus paths.
                                    tvNum.setText("1");
                                    count = "1";
                                    tvConfirm.setBackgroundColor(getResources().getColor(R.color.gray));
                                    tvConfirm.setClickable(false);

                                    break;
                            }
                            break;
                    }
            }
        }
    };

    public static ChooseGoodsTypeDialog newInstance() {
        Bundle args = new Bundle();
        ChooseGoodsTypeDialog fragment = new ChooseGoodsTypeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_choose_goods_type, container);
        // The title feature has to be requested before the dialog window gets its content, so it
        // is done while the view is still being built. The transparent background lets the
        // layout's own shape show through.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // bindViews reads count from the arguments, so refreshCount has to follow it to show that
        // value.
        bindViews(view);
        refreshCount();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // context is kept for building label views in addAttrColumn and createAttrTextView, which
        // run from onCreateView after attachment.
        context = activity;
        super.onAttach(activity);
    }

    /**
     * Shows count, or 1 when the arguments gave none. The plus and minus paths parse this text
     * back with Integer.parseInt, so it must stay a plain integer.
     */
    private void refreshCount() {
        if (count != null) {
            tvNum.setText("" + count);
        } else {
            tvNum.setText("1");
        }
    }

    /**
     * Binds the views, reads the arguments, builds the option columns and then starts the info and
     * stock requests. It runs on each view creation and needs the arguments bundle to be set.
     */
    private void bindViews(View view) {
        ivClose = view.findViewById(R.id.iv_close);
        ivPicMain = view.findViewById(R.id.iv_pic_main);
        tvPrice = view.findViewById(R.id.tv_price);
        tvSerialNo = view.findViewById(R.id.tv_serial_No);
        ivPlus = view.findViewById(R.id.iv_plus);
        ivReduce = view.findViewById(R.id.iv_reduce);
        tvNum = view.findViewById(R.id.tv_num);

        llAttrContainer = view.findViewById(R.id.ll_attr_container);
        LinearLayout attrColumnLayout = view.findViewById(R.id.ll_attr_column);
        TextView attrTitleView = view.findViewById(R.id.tv_attr_title);
        FlowLayout attrContentLayout = view.findViewById(R.id.flyt_attr_content);
        View view_attr_divider = view.findViewById(R.id.attr_divider);

        llChooseType = view.findViewById(R.id.ll_choose_type);
        llChooseSize = view.findViewById(R.id.ll_choose_size);
        FlowLayout typeFlowLayout = view.findViewById(R.id.flyt_type);
        FlowLayout sizeFlowLayout = view.findViewById(R.id.flyt_size);
        TextView tvAttrName1 = view.findViewById(R.id.tv_attr_name_1);
        TextView tvAttrName2 = view.findViewById(R.id.tv_attr_name_2);

        tvConfirm = view.findViewById(R.id.tv_confirm);

        ivClose.setOnClickListener(this);
        ivPlus.setOnClickListener(this);
        ivReduce.setOnClickListener(this);
        tvNum.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        productAttrIdList = new ArrayList<>();
        attrSeriesViewLists = new ArrayList<>();
        List<TextView> flytTypeLabelsView = new ArrayList<>();
        List<TextView> flytSizeLabelsView = new ArrayList<>();

        //获取数据
        Bundle bundle = getArguments();
        String addressId = bundle.getString("addressId");
        addressDistrictCode = bundle.getString("addressDistrictCode");
        productId = bundle.getString("productId");
        count = bundle.getString("count");
        // A trailing .0 is removed before productId is used as a key in the lookup below; for
        // example, "101.0" becomes "101".
        productId = stripDecimal(productId);

        //接收商品规格
        MapUtils.SerializableMap seriesInfoMapBean = (MapUtils.SerializableMap) bundle.getSerializable("seriesInfoMap");
        seriesInfoMap = seriesInfoMapBean.getMap();
        MapUtils.SerializableMap productToSeriesMapBean = (MapUtils.SerializableMap) bundle.getSerializable("productToSeriesMap");
        productToSeriesMap = productToSeriesMapBean.getMap();
        LogUtils.log("传递过来 seriesInfoMapBean：--" + seriesInfoMap);
        LogUtils.log("传递过来 productToSeriesMapBean：--" + productToSeriesMap);

        if (seriesInfoMap == null) {//没有属性，则隐藏choose fragment
            llChooseType.setVisibility(View.GONE);
            llChooseSize.setVisibility(View.GONE);
        } else {
            // productId must be a key of productToSeriesMap at this point, because addAll on the
            // null result for a missing key would throw.
            productAttrIdList.addAll(productToSeriesMap.get(productId));
            LogUtils.log("初始化 productAttrIdList: " + productAttrIdList);
            //动态布局
            int attrSeriesIndex = 0;
            for (String key : seriesInfoMap.keySet()) {
                LogUtils.log("Key in seriesInfoMap：--" + key);

                List<TextView> flytLabelsViewList = new ArrayList<>();
                attrSeriesViewLists.add(flytLabelsViewList);
                List<Map> attrMapList = seriesInfoMap.get(key);
                addAttrColumn(key, attrMapList, flytLabelsViewList, attrSeriesIndex);

                attrSeriesIndex++;
            }
            // The selection is the whole id list of the passed product, so the first key in
            // iteration order whose list contains all of those ids wins. That can be a different
            // key whose list is a superset.
            matchesAttrIds(productAttrIdList);//检查属性id存不存在,不存在修改productId

        }
        loadProductInfo();
        // count can still be null here when the arguments omitted it; refreshCount, which runs
        // right after, then shows 1.
        checkStock(16, count);
    }

    // 注册添加属性列的点击监听器
    View.OnClickListener attrClickListener = new View.OnClickListener() {
        // Shared by every option label. It makes the tapped label the only selected one in its
        // series, collects the ids of all selected labels, and then either reloads the matched
        // product or disables confirm.
        @Override
        public void onClick(View view) {
            //取消本系列选中，选中本属性
            String oldStr;
            String newStr;
            // The series index tag holds an Integer, so toString gives "2" for the third column.
            // stripDecimal leaves that unchanged, and Integer.valueOf turns it back into the list
            // index.
            oldStr = view.getTag(R.id.tag_attr_series_index).toString();
            LogUtils.log("click: oldStr-- " + oldStr);
            newStr = stripDecimal(oldStr);
            LogUtils.log("click: newStr-- " + newStr);

            int attrSeriesIndex = Integer.valueOf(newStr);
            LogUtils.log("click: attrSeriesIndex-- " + attrSeriesIndex);
            clearSeriesSelection(attrSeriesIndex);
            setAttrSelected((TextView) view, true);

            //把所有选中的属性id加入列表
            productAttrIdList.clear();
            int attrSeriesSize = attrSeriesViewLists.size();
            for (int attrSeriesIdx = 0; attrSeriesIdx < attrSeriesSize; attrSeriesIdx++) {
                List<TextView> labelsList = attrSeriesViewLists.get(attrSeriesIdx);
                int attrSize = labelsList.size();
                for (int attrIdx = 0; attrIdx < attrSize; attrIdx++) {
                    TextView tv = labelsList.get(attrIdx);
                    // Only the exact string "selected" counts.
                    String selected = tv.getTag(R.id.tag_attr_selected).toString();
                    if ("selected".equals(selected)) {
                        // tag_attr_id holds the id text with any .0 already removed, so
                        // Integer.valueOf can parse it directly.
                        productAttrIdList.add(Integer.valueOf(tv.getTag(R.id.tag_attr_id).toString()));
                    }
                }
            }

            //检查在product_to_series中
            boolean flagMatch = matchesAttrIds(productAttrIdList);
            // On a match, productId has already been switched, so both requests use the new
            // product, and count is checked again at its current value.
            if (flagMatch) {
                //加载商品信息
                loadProductInfo();
                //检查库存
                checkStock(16, count);
            } else {
                // No product has this selection, so there is nothing to confirm.
                tvConfirm.setBackgroundColor(getResources().getColor(R.color.gray));
                tvConfirm.setClickable(false);
            }


        }

    };

    /**
     * Inflates one column, titles it with the series name and fills its flow layout with one label
     * per entry. Labels whose id is in productAttrIdList start selected. Each label is also
     * appended to flytLabelsViewList, the list registered for this series.
     */
    private void addAttrColumn(String title, List<Map> attrMapList, List<TextView> flytLabelsViewList, int attrSeriesIndex) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.item_attr_column, null);

        TextView tv_attr_title = view.findViewById(R.id.tv_attr_title);
        FlowLayout flowLayout = view.findViewById(R.id.flyt_attr_content);

        tv_attr_title.setText(title);
        //添加TextView
        int size = attrMapList.size();
        for (int i = 0; i < size; i++) {
            String attrName = attrMapList.get(i).get("attrName").toString();
            String attrId = attrMapList.get(i).get("attrId").toString();
            // Values may arrive as text such as "5.0". Stripping gives "5", which Integer.parseInt
            // below needs, since it would throw on "5.0".
            attrName = stripDecimal(attrName);
            attrId = stripDecimal(attrId);
            TextView textView;
            if (productAttrIdList.contains(Integer.parseInt(attrId))) {//选中属性
                textView = createAttrTextView(attrName, attrId, attrSeriesIndex, true);
            } else {//未选中属性
                textView = createAttrTextView(attrName, attrId, attrSeriesIndex, false);
            }
            flytLabelsViewList.add(textView);
            flowLayout.addView(textView);
        }
        //添加布局属性容器
        llAttrContainer.addView(view, attrSeriesIndex);
    }

    /**
     * Unmarks every label of one series only; the other series keep their selection.
     */
    private void clearSeriesSelection(int attrSeriesIndex) {
        //清空此系列的选中状态
        int size = attrSeriesViewLists.get(attrSeriesIndex).size();
        for (int i = 0; i < size; i++) {
            setAttrSelected(attrSeriesViewLists.get(attrSeriesIndex).get(i), false);
        }

    }

    /**
     * Stretches the dialog window to fill the screen in both directions each time the fragment
     * starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Returns "" for null or empty input. A trailing ".0" is removed, for example "12.0" becomes
     * "12", while "3.05" stays as it is.
     */
    private String stripDecimal(String oldStr) {
        if (oldStr == null || TextUtils.isEmpty(oldStr)) {
            return "";
        }

        String newStr = oldStr;
        // Only the exact two-character suffix is removed, so "12.00" ends with "00" and is
        // returned unchanged.
        if (oldStr.endsWith(".0")) {
            int indexOf = oldStr.lastIndexOf(".");
            newStr = oldStr.substring(0, indexOf);
        }
        return newStr;
    }

    /**
     * Fetches the product for the current productId and, on success, fills in the image, price and
     * series text. It is called on opening and after each selection that matches a product.
     */
    private void loadProductInfo() {
        MallApiProvider.getApiService().getProductInfo(productId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<ProductInfoBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<ProductInfoBean> basicResponse) {
                        ProductInfoBean bean = basicResponse.getData();

                        LogUtils.log("商品详情返回：--" + bean.getProductName());
                        ImageLoadUtils.loadImage(ivPicMain, bean.getProductImage());

                        String productPrice = String.valueOf(bean.getProductPrice());//去掉末尾0
                        // Zeros are trimmed only when there is a decimal point, so "100" stays
                        // "100". "25.50" becomes "25.5", and "30.0" becomes "30." and then "30".
                        if (productPrice.contains(".")) {
                            while (productPrice.endsWith("0")) {
                                productPrice = productPrice.substring(0, productPrice.length() - 1);
                            }
                            if (productPrice.endsWith(".")) {
                                productPrice = productPrice.substring(0, productPrice.length() - 1);
                            }
                        }
                        tvPrice.setText("¥" + productPrice);

                        List<ProductSeriesListBean> list = bean.getProductSeriesList();
                        int listSize = list.size();
                        // Series values are joined in list order with no separator.
                        String seriesValue = "";
                        for (int i = 0; i < listSize; i++) {
                            seriesValue = seriesValue + list.get(i).getValue();
                        }
                        tvSerialNo.setText(seriesValue);
                    }
                });
    }

    /**
     * Builds the reply message with the requested behavior and amount before the request, fills in
     * the status when the response arrives, and passes it to messageHandler. The count parameter
     * is the amount being tried, which can differ from the field.
     */
    private void checkStock(int behavior, String count) {
        Message message = new Message();
        message.what = 36;
        message.arg1 = behavior;
        message.obj = count;

        MallApiProvider.getApiService().getStockInfo(productId, addressDistrictCode, count)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<StockInfoBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<StockInfoBean> basicResponse) {
                        // When there is no data, no message is sent and the view stays as it was.
                        if (basicResponse.getData() == null) {
                            return;
                        }
                        if (1 == basicResponse.getData().getStatus()) {
                            message.arg2 = 1;
                        } else if (2 == basicResponse.getData().getStatus()) {
                            message.arg2 = 2;
                        } else if (3 == basicResponse.getData().getStatus()) {
                            message.arg2 = 3;
                        }
                        // Each call builds its own Message, because this instance is handed over
                        // to the handler's queue.
                        messageHandler.sendMessage(message);

                    }
                });
    }
    /**
     * Builds one option label that carries its id, series index and selected state in view tags,
     * with 12sp text and 9dp by 6dp padding, and wires it to attrClickListener.
     */
    private TextView createAttrTextView(String attrName, String attrId, int attrSeriesIndex, boolean isSelected) {
        TextView textView = new TextView(context);
        LogUtils.log("put attrId:" + attrId);
        LogUtils.log("put attrSeriesIndex:" + attrSeriesIndex);
        textView.setTag(R.id.tag_attr_id, stripDecimal(attrId));
        textView.setTag(R.id.tag_attr_series_index, attrSeriesIndex);
        textView.setTag(R.id.tag_attr_selected, isSelected);
        textView.setText(attrName);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setPadding((int) dpToPx(9), (int) dpToPx(6), (int) dpToPx(9), (int) dpToPx(6));
        textView.setBackgroundResource(R.drawable.shape_gray_rect);
        textView.setOnClickListener(attrClickListener);

        // setAttrSelected replaces the Boolean tag stored above with the "selected" or
        // "unselected" string that attrClickListener compares.
        if (isSelected) {
            setAttrSelected(textView, true);
        } else {
            setAttrSelected(textView, false);
        }
        return textView;
    }

    /**
     * The background and the tag are changed together, so the look of a label always matches the
     * state attrClickListener reads.
     */
    private void setAttrSelected(TextView textView, boolean isSelected) {
        textView.setBackgroundResource(isSelected ? R.drawable.shape_empty_rect_black : R.drawable.shape_gray_rect);
        textView.setTag(R.id.tag_attr_selected, isSelected ? "selected" : "unselected");
    }

    /**
     * Picks the first key, in the map's iteration order, whose id list contains every selected id,
     * and sets productId to it with any trailing .0 removed. For selection [3, 7] with "101" → [3,
     * 8] and "102" → [3, 7, 9], 101 fails on 7 and 102 is chosen. An empty selection matches the
     * first key.
     */
    private boolean matchesAttrIds(List<Integer> productAttrIdList) {//获取productId
        // productId is reset first, so a failed search never leaves the previous product in place.
        productId = "-1";
        boolean allAttrMatch = false;
        int size;
        Set<String> keys = productToSeriesMap.keySet();
        for (String key : keys) {
            System.out.println("Key = " + key);
            List<Integer> targetAttrIds = productToSeriesMap.get(key);
            allAttrMatch = true;
            size = productAttrIdList.size();
            int idx = 0;
            while (idx < size) {
                if (!targetAttrIds.contains(productAttrIdList.get(idx))) {
                    allAttrMatch = false;
                    break;
                }
                idx++;
            }
            if (allAttrMatch) {
                productId = stripDecimal(key);
                return true;
            }
        }
        return false;
    }

    /**
     * Scales by the current display density; at density 2.0, 9dp gives 18 pixels.
     */
    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;

            case R.id.iv_plus:
                increaseCount();
                break;

            case R.id.iv_reduce:
                decreaseCount();
                break;

            // Confirm posts the current productId and count; listeners receive them under the
            // event name choose_goods_type.
            case R.id.tv_confirm:
                Bundle bundle = new Bundle();
                bundle.putString("productId", productId);
                bundle.putString("count", count);
                EventBusUtils.post(new BusEvent("choose_goods_type", bundle));
                dismiss();
                break;

        }
    }

    /**
     * The next amount comes from the shown number rather than the count field, and it is only
     * shown once messageHandler gets status 1; from 2 it asks about 3.
     */
    private void increaseCount() {
        int quantity = Integer.parseInt(tvNum.getText().toString());

        quantity++;
        checkStock(17, String.valueOf(quantity));

    }

    /**
     * Never asks for less than 1. At 1 it only shows a hint, and from 3 it asks the stock service
     * about 2.
     */
    private void decreaseCount() {
        int quantity = Integer.parseInt(tvNum.getText().toString());
        if (quantity > 1) {//数量大于1时才减
            quantity--;
            checkStock(18, String.valueOf(quantity));
        } else {
            ToastUtils.show(getContext().getResources().getString(R.string.tips_disable_reduce), Toast.LENGTH_LONG);
        }
    }

}

/*
 * Shows one product's detail page. The page has banner images, name and price, a series and
 * quantity summary, and a delivery address that drives stock and gift lookups. It also has an HTML
 * description in a web view and a bottom bar for collect, add to cart and buy now. initData sets
 * the default address values and starts loading the product info and the web page. onLazyInitView
 * and onResume then load user-specific data, and the default address request always ends with a
 * stock check. Goods-type and address choices arrive as event bus actions; each success callback
 * writes straight into the views.
 */
package com.galmelix.mall.fragments.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.launcher.ARouter;

import com.galmelix.mall.R;
import com.galmelix.mall.config.UrlConstants;
import com.galmelix.mall.dialog.AddressChooseDialog;
import com.galmelix.mall.dialog.ChooseGoodsTypeDialog;
import com.galmelix.mall.fragments.home.api.MallApiProvider;
import com.galmelix.mall.fragments.my.bean.giftItemBean;
import com.galmelix.mall.fragments.home.bean.ProductInfoBean;
import com.galmelix.mall.fragments.home.bean.ProductSeriesBean;
import com.galmelix.mall.fragments.home.bean.StockInfoBean;
import com.galmelix.mall.fragments.home.util.GlideImageLoader;
import com.galmelix.mall.fragments.my.bean.MyShippingAddressBean;
import com.galmelix.mall.aftersale.AddressEditFragment;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.utils.AddressArea;
import com.nex3z.flowlayout.FlowLayout;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.MapUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.ProgressWebView;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Product detail page shown as a child of ProductDetailFragment. Several handlers cast
 * getParentFragment() to ProductDetailFragment or SupportFragment, so it must only be hosted
 * inside such a parent.
 */
public class ProductDetailFragment2 extends BaseMvpFragment implements View.OnClickListener {


    /**
     * 商品详情页面
     */

    private Toolbar toolbar;

    /**
     * Title overlay with the back and cart icons that sits over the banner; the scroll listener
     * shows it only at the very top and shows the parent's title view otherwise.
     */
    private RelativeLayout customTitleLayout;
    private ImageView backIcon;
    private ImageView cartIcon;
    /**
     * Cart badge: hidden when the count is 0, the number itself for 1 to 9, and "9+" above that.
     */
    private TextView cartCountView;

    /**
     * Carousel for the product's image URLs; it is hidden and replaced by the placeholder when the
     * banner request returns none.
     */
    private Banner banner;
    private ImageView bannerPlaceholder;
    private ScrollView mainScrollView;
    private FlowLayout giftFlowLayout;
    private TextView goodsNameView;
    private TextView goodsPriceView;
    private RelativeLayout chooseTypeColumn;
    private TextView selectedContentView;
    private RelativeLayout giftColumn;

    private RelativeLayout fullGiftColumn;
    private RelativeLayout addressColumn;
    private TextView addressContentView;
    /**
     * Create-address link, shown until an address is known and hidden once a default or chosen
     * address fills the row.
     */
    private TextView addressCreateView;
    private TextView stockStatusView;

    /**
     * Shows the product's HTML description, loaded from UrlConstants.goodDetailUrl with productId
     * and the user's token (empty when logged out) as query parameters.
     */
    private ProgressWebView webView;

    /**
     * Tip above the bottom bar, shown for stock status 2 or 3 and hidden for status 1.
     */
    private TextView noStockTipsView;

    private LinearLayout collectLayout;
    private ImageView collectionIcon; //收藏
    /**
     * Add-to-cart and buy-now buttons; loadStockInfo greys them out and makes them unclickable
     * when the product cannot be bought.
     */
    private LinearLayout addCartLayout;
    private LinearLayout instantBuyLayout;

    /**
     * hasAddress decides whether tapping the address row opens the address chooser or the address
     * editor; it is set true only when a default address loads.
     */
    private boolean isGift,hasDefaultAddress, hasAddress;
    /**
     * productId and count are strings passed to every product request, and both change when a
     * goods-type choice arrives on the event bus. addressId and addressDistrictCode start as
     * defaults in initData and are replaced by the default address or a chosen one.
     */
    private String productId, count, memberId, addressId, addressDistrictCode;
    /**
     * Address handed to the order-fill page on buy-now; it is built from the default address or
     * taken from a choose_address event.
     */
    MyShippingAddressBean shippingAddress;
    /**
     * Series data from loadProductSeries, null until that request succeeds; showDialog wraps both
     * maps to pass them to the goods-type dialog.
     */
    Map<String, List<HashMap<String, String>>> seriesInfoMap;
    Map<String, List<Integer>> productToSeriesMap;


    /**
     * Optional receiver of scroll updates; while it is null the scroll listener only toggles the
     * title bars.
     */
    private UriListener listener;
    //地址区域解析工具
    private AddressArea regionHelper;

    public void setUriListener(UriListener listener) {
        this.listener = listener;
    }

    /**
     * Callback that receives the scroll position and banner height packed into a Uri as query
     * parameters.
     */
    public interface UriListener {
        void onUriChanged(Uri uri);
    }

    /**
     * Stores productId in the arguments, where initData reads it back, so the fragment must be
     * created through this method or given the same key.
     */
    public static ProductDetailFragment2 newInstance(String productId) {

        Bundle args = new Bundle();
        args.putString("productId", productId);
        ProductDetailFragment2 fragment = new ProductDetailFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No presenter is used; every request below goes straight to the API services.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_detail_vp;
    }


    /**
     * Binds the views from fragment_goods_detail_vp, some only as locals; click listeners and data
     * are wired later in initData.
     */
    @Override
    protected void initViews() {

        toolbar = rootView.findViewById(R.id.toolbar);
        noStockTipsView = rootView.findViewById(R.id.tv_no_stock_tips);

        LinearLayout bottomLayout = rootView.findViewById(R.id.ll_bottom);
        addCartLayout = rootView.findViewById(R.id.ll_add_cart);
        instantBuyLayout = rootView.findViewById(R.id.ll_instant_buy);
        collectLayout = rootView.findViewById(R.id.ll_collect);
        collectionIcon = rootView.findViewById(R.id.iv_collection);
        TextView collectText = rootView.findViewById(R.id.tv_collect);

        customTitleLayout = rootView.findViewById(R.id.rl_custom_title_2);
        backIcon = rootView.findViewById(R.id.iv_back_2);
        cartIcon = rootView.findViewById(R.id.iv_cart_2);
        cartCountView = rootView.findViewById(R.id.tv_cart_count_2);

        banner = rootView.findViewById(R.id.goods_vp);
        bannerPlaceholder = rootView.findViewById(R.id.iv_goods_banner);
        mainScrollView = rootView.findViewById(R.id.scv_main);
        giftFlowLayout = rootView.findViewById(R.id.flyt_gift);
        goodsNameView = rootView.findViewById(R.id.tv_goods_name);
        goodsPriceView = rootView.findViewById(R.id.tv_goods_price);
        chooseTypeColumn = rootView.findViewById(R.id.rl_choose_type_column);
        selectedContentView = rootView.findViewById(R.id.tv_selected_content);
        TextView selectedDetailView = rootView.findViewById(R.id.tv_selected_detail);

        giftColumn = rootView.findViewById(R.id.rl_gift_column);
        fullGiftColumn = rootView.findViewById(R.id.rl_full_gift_column);
        addressColumn = rootView.findViewById(R.id.rl_address_column);
        addressContentView = rootView.findViewById(R.id.tv_address_content);
        addressCreateView = rootView.findViewById(R.id.tv_address_create);
        stockStatusView = rootView.findViewById(R.id.tv_stock_status);

        RelativeLayout detailLayout = rootView.findViewById(R.id.rl_detail);
        webView = rootView.findViewById(R.id.wv_goods_detail);


        // Every scroll change first reports position and banner height to the listener, then swaps
        // the title bars.
        mainScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                int banner_height = banner.getHeight();
                if (null != listener) {
                    // Example: scrollY 120 with a banner 750 px high gives a Uri with scheme
                    // "scheme", authority "authority", fragment "DetailFragment" and query
                    // rv_scrollY=120 and banner_height=750.
                    Uri.Builder builder = new Uri.Builder();
                    Uri uri = builder.scheme("scheme")
                            .fragment("DetailFragment")
                            .authority("authority")
                            .appendQueryParameter("rv_scrollY", scrollY + "")
                            .appendQueryParameter("banner_height", banner_height + "")
                            .build();

                    listener.onUriChanged(uri);
                }


                // At the top the overlay title shows; any positive offset hides it and shows the
                // parent's title view instead. Negative values match neither branch and leave both
                // as they are. The cast requires the parent to be a ProductDetailFragment.
                if (scrollY == 0) {
                    LogUtils.log("上下滑动 scrollY：" + scrollY);
                    customTitleLayout.setVisibility(View.VISIBLE);

                } else if (scrollY > 0) {
                    customTitleLayout.setVisibility(View.GONE);
                    ((ProductDetailFragment) getParentFragment()).getTitleView().setVisibility(View.VISIBLE);

                }
            }
        });

    }

    /**
     * Defaults are set before any request because loadStockInfo and loadGifts read
     * addressDistrictCode and count; an address loaded later overwrites them.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void initData() {
        // The region helper must be initialised here, before any address handler calls
        // selectByCodes.
        regionHelper = new AddressArea();
        regionHelper.init();

        // Throws if the fragment was created without arguments; newInstance always sets them.
        productId = getArguments().getString("productId");


        LogUtils.log("productId: " + productId);

        isGift = false;
        count = "1";
        // -1 marks that no address has been chosen yet; it is passed as is to the dialogs.
        addressId = "-1";
        addressDistrictCode = "110105";//默认地区 北京
        addressContentView.setText("北京市朝阳区");


        // The first page load happens here, which is why loadProductInfo(true) skips reloading the
        // web view. The client is attached right after so later link taps stay in this view.
        webView.loadUrl(UrlConstants.goodDetailUrl + "?productId=" + productId + "&st=" + (UserManager.isLoggedIn() ? UserManager.getUser().getToken() : ""));
        webView.setWebViewClient(new DetailWebViewClient());
        // Fetches name, price and series; on the non-gift path it also starts the series and gift
        // requests.
        loadProductInfo(true);
        addressCreateView.setVisibility(View.VISIBLE);


        backIcon.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        chooseTypeColumn.setOnClickListener(this);
        // The address row and the create link share one listener that checks login and whether an
        // address exists.
        addressColumn.setOnClickListener(addressClickListener);
        addressCreateView.setOnClickListener(addressClickListener);
        collectLayout.setOnClickListener(this);
        addCartLayout.setOnClickListener(this);
        instantBuyLayout.setOnClickListener(this);


    }


    /**
     * Runs once when the fragment first becomes visible, after initData. Logged-in users get
     * collection state, the default address (which then loads stock) and the cart count.
     * Logged-out users go straight to a stock check for the default district.
     */
    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);


        if (UserManager.isLoggedIn()) {
            memberId = UserManager.getUser().getMemberId();
            checkCollectionStatus(false);
            loadDefaultAddress(true);
            loadCartCount();

        } else {
            loadDefaultAddress(false);

        }

        // Starts the banner loop at 5000 ms before any images are set; showBanner supplies the
        // adapter later.
        banner.setLoopTime(5000).start();
        loadBanner();

    }

    /**
     * Each time the page resumes, logged-in users get a fresh cart badge and default address, so
     * changes made on other pages show up here. Logged-out users have no member to query, so the
     * badge is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserManager.isLoggedIn()) {
            memberId = UserManager.getUser().getMemberId();
            loadCartCount();
            loadDefaultAddress(true);

        } else {
            cartCountView.setText("");
            cartCountView.setVisibility(View.GONE);
        }

    }


    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Receives bus events on the main thread and dispatches on the action string. The data is cast
     * to a Bundle, and other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoodsChooseFinishedMessage(BusEvent message) {

        switch (message.getAction()) {
            // A new series or count choice reloads info with isFirstEnter false, so the web page
            // reloads for the new productId. Collection state, stock and banner are then refreshed
            // for the new product.
            case "choose_goods_type":

                LogUtils.log("已选择商品类型");
                Bundle data = (Bundle) message.getData();
                productId = data.getString("productId");
                count = data.getString("count");

                LogUtils.log("eventbus 接收到 productId:" + productId + "\t count:" + count);
                loadProductInfo(false);

                if (UserManager.isLoggedIn()) {
                    checkCollectionStatus(false);
                }

                loadStockInfo();

                loadBanner();

                break;

            // The shown address is set twice: first the raw addressContent, then a label rebuilt
            // from the bean's region codes through regionHelper.
            case "choose_address":
                LogUtils.log("已选择收货地址");
                Bundle addressData = (Bundle) message.getData();
                addressId = addressData.getString("addressId");
                // The chosen district drives the next stock and gift queries, so it must be set
                // before loadStockInfo and loadGifts below.
                addressDistrictCode = addressData.getString("addressDistrictCode");

                LogUtils.log("选择地址后，回传addressId：" + addressId);
                LogUtils.log("选择地址后，回传addressDistrictCode：" + addressDistrictCode);


                String addressContent = addressData.getString("addressContent");
                String addressReceiver = addressData.getString("addressReceiver");
                String addressPhone = addressData.getString("addressPhone");
                MyShippingAddressBean addressBean = (MyShippingAddressBean) addressData.getSerializable("addressBean");

                addressContentView.setText(addressContent);
                addressCreateView.setVisibility(View.GONE);

                if (shippingAddress == null) {
                    shippingAddress = new MyShippingAddressBean();
                }
                // The bean from the event replaces the field, so the new address goes to buy-now
                // and its codes drive the label below.
                shippingAddress = addressBean;
                loadStockInfo();
                loadGifts();

                // selectByCodes resolves province, city and district names from the codes. The
                // label is those names followed by the street address, or nothing when the street
                // is empty.
                regionHelper.selectByCodes(shippingAddress.getProvinceCode(), shippingAddress.getCityCode(), shippingAddress.getDistrictCode());
                addressContentView.setText(String.format("%s%s%s%s", regionHelper.provinceName, regionHelper.cityName, regionHelper.districtName,
                        TextUtils.isEmpty(shippingAddress.getAddress()) ? "" : shippingAddress.getAddress()));
                break;

            // Also posted by addToCart in this fragment, so adding an item refreshes this badge.
            case "update_cart_num":
                loadCartCount();

                break;
            // Lets another component ask this page to open the address chooser.
            case "init_address_dialog":
                showDialog("ChooseAddress");
                break;
            default:
                break;
        }

    }

    /**
     * isFirstEnter is true only from initData, which has already loaded the web page; later calls
     * reload it for the current productId. isGift decides between a price with option rows and the
     * gift layout.
     */
    private void loadProductInfo(Boolean isFirstEnter) {

        MallApiProvider.getApiService().getProductInfo(productId)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<ProductInfoBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<ProductInfoBean> response) {
                        ProductInfoBean infoBean = response.getData();
                        LogUtils.log("商品详情返回：--" + infoBean.getProductName());

                        LogUtils.log(UrlConstants.goodDetailUrl + "?productId=" + productId + "&st=" + (UserManager.isLoggedIn() ? UserManager.getUser().getToken() : ""));
                        LogUtils.log(UrlConstants.goodDetailUrl + "?productId=" + productId + "&st=" + (UserManager.isLoggedIn() ? UserManager.getUser().getToken() : ""));


                        if (!isFirstEnter) {
                            webView.loadUrl(UrlConstants.goodDetailUrl + "?productId=" + productId + "&st=" + (UserManager.isLoggedIn() ? UserManager.getUser().getToken() : ""));
                            webView.setWebViewClient(new DetailWebViewClient());
                        }

                        goodsNameView.setText(infoBean.getProductName());
                        //商品价格，去掉末尾多余的0
                        if (!isGift) {
                            String goodsPriceStr = String.valueOf(infoBean.getProductPrice());

                            // Trailing zeros are stripped only when there is a decimal point, so
                            // "100" stays "100". Example: "12.50" becomes "12.5", and "12.0"
                            // becomes "12." and then "12".
                            if (goodsPriceStr.contains(".")) {
                                while (goodsPriceStr.endsWith("0")) {
                                    goodsPriceStr = goodsPriceStr.substring(0, goodsPriceStr.length() - 1);
                                }
                                if (goodsPriceStr.endsWith(".")) {
                                    goodsPriceStr = goodsPriceStr.substring(0, goodsPriceStr.length() - 1);
                                }
                            }
                            goodsPriceView.setText("\u00A5" + goodsPriceStr);
                            // For regular products the type and address rows are shown and the
                            // series and gifts are fetched.
                            chooseTypeColumn.setVisibility(View.VISIBLE);
                            addressColumn.setVisibility(View.VISIBLE);

                            loadProductSeries();
                            loadGifts();

                            // Builds a summary of the chosen series values plus quantity. Example:
                            // values "Red" and "L" with count "2" give " Red L 2件", with a leading
                            // space.
                            int size = infoBean.getProductSeriesList().size();
                            String selectedSerialContent = "";
                            for (int i = 0; i < size; i++) {
                                selectedSerialContent += " " + infoBean.getProductSeriesList().get(i).getValue();
                            }
                            selectedSerialContent += " " + count + "件";
                            selectedContentView.setText(selectedSerialContent);
                        } else {
                            // Gifts show "赠品" instead of a price and hide the type, address and
                            // both gift rows.
                            giftColumn.setVisibility(View.GONE);
                            fullGiftColumn.setVisibility(View.GONE);
                            chooseTypeColumn.setVisibility(View.GONE);
                            addressColumn.setVisibility(View.GONE);
                            goodsPriceView.setText("赠品");
                        }


                    }
                });
    }

    /**
     * Stores both series maps for the goods-type dialog; the null check guards the lookup of
     * productToSeriesMap by the current productId.
     */
    private void loadProductSeries() {
        MallApiProvider.getApiService().getProductSeries(productId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<ProductSeriesBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<ProductSeriesBean> response) {
                        ProductSeriesBean infoBean = response.getData();
                        LogUtils.log("商品系列详情返回：--" + infoBean);

                        seriesInfoMap = infoBean.getSeriesInfoMap();
                        productToSeriesMap = infoBean.getProductToSeriesMap();

                        LogUtils.log("seriesInfoMapBean：--" + seriesInfoMap);
                        LogUtils.log("productToSeriesMapBean：--" + productToSeriesMap);


                        if (seriesInfoMap != null && productToSeriesMap != null) {
                            List<List<String>> lists = new ArrayList<>();


                            int listsize = productToSeriesMap.get(productId).size();
                            for(int i = 0; i < listsize; i++) {
                            }
                        }


                    }
                });

    }


    /**
     * Handles the title icons, type row, collect, cart and buy-now. The parent casts rely on the
     * ProductDetailFragment host named in the class doc.
     */
    @Override
    public void onClick(View v) {
        ProductDetailFragment productDetailFragment;
        switch (v.getId()) {
            case R.id.iv_back_2:
                productDetailFragment = ((ProductDetailFragment) getParentFragment());
                productDetailFragment.pop();

                break;
            case R.id.iv_cart_2:

                productDetailFragment = ((ProductDetailFragment) getParentFragment());
                productDetailFragment.start(ShoppingCartFragment.newInstance());

                break;

            // Same branching as addressClickListener: the chooser if an address exists, the editor
            // for result with request code 10 if not, and login otherwise.
            case R.id.tv_address_create:
            case R.id.rl_address_column:

                if (UserManager.isLoggedIn()) {
                    if (hasAddress) {
                        showDialog("ChooseAddress");
                    } else {
                        ((SupportFragment) getParentFragment()).startForResult(AddressEditFragment.createWithArgs(new Bundle()), 10);
                    }
                } else {
                    ARouter.getInstance().build("/user/LoginActivity").navigation();
                }


                break;

            case R.id.rl_choose_type_column:
                showDialog("ChooseGoodsType");
                break;
            // Does not toggle directly. It first asks the server for the current state, and
            // checkCollectionStatus(true) then adds or cancels.
            case R.id.ll_collect:

                if (UserManager.isLoggedIn()) {
                    checkCollectionStatus(true);
                } else {
                    ARouter.getInstance().build("/user/LoginActivity").navigation();
                }

                break;
            case R.id.ll_add_cart:
                if (UserManager.isLoggedIn()) {
                    addToCart();
                } else {
                    ARouter.getInstance().build("/user/LoginActivity").navigation();
                }
                break;


            // The order page gets the address only when one is known. The bundle is built before
            // the login check, and a logged-out tap only opens login.
            case R.id.ll_instant_buy:
                Bundle fillData = new Bundle();
                if (shippingAddress != null) {
                    fillData.putSerializable("addressBean", shippingAddress);
                }
                fillData.putString("productId", productId);
                fillData.putString("bugCount", count);


                fillData.putString("flag", OrderFillFragment.goodsDetailFlag);

                if (UserManager.isLoggedIn()) {
                    ((SupportFragment) getParentFragment()).start(OrderFillFragment.newInstance(fillData));
                } else {
                    ARouter.getInstance().build("/user/LoginActivity").navigation();
                }

                break;
        }
    }


    /**
     * Pairs with startForResult(..., 10) on the address tap paths.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // 10 is the request code used when opening the address editor. Only a successful edit
        // reloads the default address.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            loadDefaultAddress(UserManager.isLoggedIn());
        }
    }

    /**
     * Dialogs go into this fragment's child fragment manager under the tag that chose them;
     * unknown tags do nothing.
     */
    private void showDialog(String tag) {
        FragmentManager fm = getChildFragmentManager();
        switch (tag) {
            case "ChooseGoodsType":

                ChooseGoodsTypeDialog chooseGoodsTypeDialog = ChooseGoodsTypeDialog.newInstance();

                Bundle args = new Bundle();

                //传递参数及传递数据组装
                args.putString("addressId", addressId);
                args.putString("addressDistrictCode", addressDistrictCode);
                args.putString("productId", productId);
                args.putString("count", count);

                // Bundle values must be Serializable, so the plain maps are wrapped. If
                // loadProductSeries has not finished yet, the wrapped maps are null.
                MapUtils.SerializableMap<List<HashMap<String, String>>> seriesInfoMapBean = new MapUtils.SerializableMap<>();
                MapUtils.SerializableMap<List<Integer>> productToSeriesMapBean = new MapUtils.SerializableMap<>();

                seriesInfoMapBean.setMap(seriesInfoMap);
                productToSeriesMapBean.setMap(productToSeriesMap);

                args.putSerializable("seriesInfoMap", seriesInfoMapBean);
                args.putSerializable("productToSeriesMap", productToSeriesMapBean);

                chooseGoodsTypeDialog.setArguments(args);

                chooseGoodsTypeDialog.show(fm, tag);
                break;

            // The chooser gets the current address id and district: "-1" and the initData district
            // until an address is known.
            case "ChooseAddress":
                AddressChooseDialog addressChooseDialog = AddressChooseDialog.newInstance();
                Bundle addressBundle = new Bundle();
                addressBundle.putString("addressId", addressId);
                addressBundle.putString("addressDistrictCode", addressDistrictCode);
                addressChooseDialog.setArguments(addressBundle);
                addressChooseDialog.show(fm, tag);
                break;
        }
    }

    /**
     * Logged-out taps go to login. With an address the chooser opens; otherwise the address editor
     * opens with request code 10 so onFragmentResult reloads the default address.
     */
    View.OnClickListener addressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UserManager.isLoggedIn()) {
                if (hasAddress) {
                    showDialog("ChooseAddress");
                } else {
                    ((SupportFragment) getParentFragment()).startForResult(AddressEditFragment.createWithArgs(new Bundle()), 10);
                }

            } else {
                ARouter.getInstance().build("/user/LoginActivity").navigation();
            }
        }
    };

    /**
     * A null or empty list hides the banner and shows the loading image; otherwise showBanner
     * fills it.
     */
    private void loadBanner() {
        MallApiProvider.getApiService().getProductBanners(productId).compose(RxSchedulers.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<List<String>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<String>> response) {
                        LogUtils.log("response.getData()" + String.valueOf(response.getData()));
                        if (response.getData() == null || response.getData().isEmpty()) {
                            banner.setVisibility(View.GONE);
                            bannerPlaceholder.setVisibility(View.VISIBLE);
                            bannerPlaceholder.setImageResource(R.drawable.ico_loading_image);

                        } else {
                            showBanner(response.getData());
                            bannerPlaceholder.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Returns early for empty input, which loadBanner already excludes. Setting a new adapter on
     * each call lets a new product's images replace the old ones.
     */
    private void showBanner(List<String> urls) {

        if (urls == null || urls.size() == 0) {
            return;
        }
        banner.setVisibility(View.VISIBLE);
        // Circle indicator on the right. The 5000 ms delay matches the initial start.
        banner.setAdapter(new GlideImageLoader(urls))
                .setLoopTime(5000)
                .setIndicator(new CircleIndicator(activity))
                .setIndicatorGravity(IndicatorConfig.Direction.RIGHT);
    }


    /**
     * With isClicked false this only syncs the icon to the server state. With true it also flips
     * the state, cancelling when collected and adding when not. The icon shows the server state
     * before the flip, so it stays correct if the second request does not succeed.
     */
    private void checkCollectionStatus(Boolean isClicked) {

        MallApiProvider.getApiService().checkCollection(memberId, productId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<Boolean>>() {
                    @Override
                    public void onSuccess(BasicResponse<Boolean> response) {
                        Boolean booleanResult = response.getData();
                        if (booleanResult) {

                            collectionIcon.setImageResource(R.drawable.ico_collection_selected);

                            if (isClicked) {
                                cancelCollection();
                            }
                        } else {

                            collectionIcon.setImageResource(R.drawable.ico_collection);
                            if (isClicked) {
                                addCollection();
                            }
                        }
                    }
                });

    }


    /**
     * The icon changes only when the server returns true; otherwise it keeps showing the
     * not-collected state.
     */
    private void addCollection() {
        MallApiProvider.getApiService().addCollection(memberId,productId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<Boolean>>() {
                    @Override
                    public void onSuccess(BasicResponse<Boolean> response) {
                        Boolean booleanResult = response.getData();
                        if (booleanResult) {
                            collectionIcon.setImageResource(R.drawable.ico_collection_selected);
                        }
                    }
                });
    }


    /**
     * Mirror of addCollection: the icon returns to not collected only when the server confirms.
     */
    private void cancelCollection() {

        MallApiProvider.getApiService().cancelCollection(memberId, productId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<Boolean>>() {
                    @Override
                    public void onSuccess(BasicResponse<Boolean> response) {
                        Boolean booleanResult = response.getData();
                        if (booleanResult) {

                            collectionIcon.setImageResource(R.drawable.ico_collection);
                        }
                    }
                });

    }

    /**
     * On success it posts update_cart_num, which onGoodsChooseFinishedMessage receives to refresh
     * the badge through loadCartCount.
     */
    private void addToCart() {
        MallApiProvider.getApiService().addToCart(memberId,productId, count   )
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<String>>() {
                    @Override
                    public void onSuccess(BasicResponse<String> response) {

                                ToastUtils.show("已加入购物车", Toast.LENGTH_LONG);
                                EventBusUtils.post(new BusEvent("update_cart_num", new Bundle()));

                    }
                });
    }


    /**
     * Example: 0 hides the badge, 7 shows "7", and 12 shows "9+".
     */
    private void loadCartCount() {
        MallApiProvider.getApiService().getCartCount(memberId)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<Integer>>() {
                    @Override
                    public void onSuccess(BasicResponse<Integer> response) {
                        int cartCount = response.getData();
                        if (cartCount == 0) {
                            cartCountView.setText("");
                            cartCountView.setVisibility(View.GONE);
                        } else {
                            if (cartCount > 9) {
                                cartCountView.setText("9+");
                            } else {
                                cartCountView.setText(cartCount + "");
                            }
                            cartCountView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Stock is loaded at the end of both paths, so it uses the default address's district when one
     * exists and the initData default otherwise.
     */
    private void loadDefaultAddress(boolean isLogged) {
        if (isLogged) {
            MineApiManager.getApiService().getDefaultAddress(memberId)
                    .compose(RxSchedulers.applySchedulers(this))
                    .subscribe(new DefaultObserver<BasicResponse<MyShippingAddressBean>>() {
                        @Override
                        public void onSuccess(BasicResponse<MyShippingAddressBean> response) {

                            if (response.getData() != null) {
                                addressId = String.valueOf(response.getData().getId());
                                addressDistrictCode = String.valueOf(response.getData().getDistrictCode());
                                LogUtils.log("默认地址赋值addressId：" + addressId);
                                LogUtils.log("默认地址赋值addressDistrictCode：" + addressDistrictCode);
                                hasDefaultAddress = true;
                                hasAddress = true;
                                addressContentView.setText(response.getData().getAddress());
                                addressCreateView.setVisibility(View.GONE);

                                // 设置地址 start

                                shippingAddress = new MyShippingAddressBean();
                                shippingAddress.setId(response.getData().getId());
                                shippingAddress.setReceiver(response.getData().getReceiver());
                                shippingAddress.setPhone(response.getData().getPhone());
                                shippingAddress.setAddress(response.getData().getAddress());

                                shippingAddress.setProvinceCode(response.getData().getProvinceCode());
                                shippingAddress.setCityCode(response.getData().getCityCode());
                                shippingAddress.setDistrictCode(response.getData().getDistrictCode());

                                //地址
                                regionHelper.selectByCodes(shippingAddress.getProvinceCode(), shippingAddress.getCityCode(), shippingAddress.getDistrictCode());
                                addressContentView.setText(String.format("%s%s%s%s", regionHelper.provinceName, regionHelper.cityName, regionHelper.districtName,
                                        TextUtils.isEmpty(shippingAddress.getAddress()) ? "" : shippingAddress.getAddress()));

                                // 设置地址 end
                            } else {
                                // hasAddress is left as it was, so an address known earlier still
                                // opens the chooser.
                                hasDefaultAddress = false;
                            }
                            loadStockInfo();
                        }

                    });

        } else {
            loadStockInfo();
        }
    }

    /**
     * Status 1 enables both buttons. Status 2 (no stock in the district) and status 3 (off shelf)
     * grey them out and show a tip. Null data or any other status leaves the bar unchanged.
     */
    private void loadStockInfo() {
        MallApiProvider.getApiService().getStockInfo(productId, addressDistrictCode, count)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<StockInfoBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<StockInfoBean> response) {
                        if (response.getData() != null) {
                            if (1 == response.getData().getStatus()) {
                                noStockTipsView.setVisibility(View.GONE);
                                addCartLayout.setBackgroundColor(getResources().getColor(R.color.light_brown));
                                addCartLayout.setClickable(true);
                                instantBuyLayout.setBackgroundColor(getResources().getColor(R.color.red));
                                instantBuyLayout.setClickable(true);
                                stockStatusView.setText("有货");
                            } else if (2 == response.getData().getStatus()) {
                                noStockTipsView.setText("所选地区暂时无货，非常抱歉");
                                noStockTipsView.setVisibility(View.VISIBLE);
                                addCartLayout.setBackgroundColor(getResources().getColor(R.color.nine_nine));
                                addCartLayout.setClickable(false);

                                instantBuyLayout.setBackgroundColor(getResources().getColor(R.color.nine_nine));
                                instantBuyLayout.setClickable(false);

                                stockStatusView.setText("无货");
                            } else if (3 == response.getData().getStatus()) {
                                noStockTipsView.setText("商品已经下架了");
                                noStockTipsView.setVisibility(View.VISIBLE);
                                addCartLayout.setBackgroundColor(getResources().getColor(R.color.nine_nine));
                                addCartLayout.setClickable(false);

                                instantBuyLayout.setBackgroundColor(getResources().getColor(R.color.nine_nine));
                                instantBuyLayout.setClickable(false);
                                stockStatusView.setText("下架");
                            }
                        }
                    }
                });
    }


    /**
     * Gifts depend on product, district and count, so this reruns after a type or address change.
     * The layout is cleared before adding, so repeated loads do not stack tags.
     */
    private void loadGifts() {
        MallApiProvider.getApiService().getGiftList(productId, addressDistrictCode, count)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<List<giftItemBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<giftItemBean>> response) {
                        if (response.getData() != null) {
                            giftColumn.setVisibility(View.VISIBLE);
                            int size = response.getData().size();
                            if (size == 0) {
                                giftColumn.setVisibility(View.GONE);
                            } else {
                                giftFlowLayout.removeAllViews();
                                for (int i = 0; i < size; i++) {
                                    String productName = response.getData().get(i).getProductName();
                                    // The gift's int id travels as a string and is parsed back as
                                    // a long when the tag is tapped.
                                    int productId = response.getData().get(i).getProductId();
                                    TextView textView = createGiftView(productName, String.valueOf(productId));

                                    giftFlowLayout.addView(textView);
                                }
                            }
                        } else {
                            giftColumn.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Builds one 12sp tag with 9×6 dp padding that opens the gift detail for giftProductId.
     */
    private TextView createGiftView(String text, String giftProductId) {

        // The id is also stored under R.id.tag_product_id; the click handler itself uses the
        // captured string.
        TextView textView = new TextView(getActivity());

        textView.setTag(R.id.tag_product_id, giftProductId);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(getResources().getColor(R.color.nine_nine));
        textView.setPadding((int) dpToPx(9), (int) dpToPx(6), (int) dpToPx(9), (int) dpToPx(6));
        textView.setBackgroundResource(R.color.white);
        // Opens the gift detail in the parent's stack, so the parent must be a SupportFragment.
        textView.setOnClickListener(v -> {
            Bundle paramData = new Bundle();
            paramData.putLong("productId", Long.parseLong(giftProductId));

            ((SupportFragment) getParentFragment()).start(GiftDetailFragment.newInstance(paramData));
        });

        return textView;
    }


    /**
     * Example: 9 dp at density 2.0 is 18.0 px; callers cast to int, which drops any fraction.
     */
    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    private class DetailWebViewClient extends WebViewClient {

        /**
         * Loading the URL here and returning true keeps link navigation in this web view instead
         * of handing it elsewhere.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        /**
         * Defers to WebViewClient's default handling, which cancels the load on a certificate
         * error.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Returns the toolbar bound in initViews, or null before that runs.
     */
    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }
}

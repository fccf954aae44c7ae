/*
 * Builds the shop home screen. A banner carousel drives a large header image and a row of
 * indicator dots. Below it is a flattened list of product categories and their products. A scroll
 * listener fades the title bar in. initViews starts independent network calls for banners, the
 * product list and an app update check, and each becomes visible again refreshes the cart badge
 * for a logged-in user. Taps on banners, products, the search bar and the cart open other
 * fragments by calling start on the parent fragment, so this fragment must be hosted inside one of
 * the expected types.
 */
package com.galmelix.mall.fragments.home;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.home.adapter.Home_Recy_Adapter;
import com.galmelix.mall.fragments.home.api.MallApiProvider;
import com.galmelix.mall.fragments.home.bean.BannerBean;
import com.galmelix.mall.fragments.home.bean.GoodsRecyBean;
import com.galmelix.mall.fragments.home.bean.MultipleItem;
import com.galmelix.mall.fragments.home.bean.ShoopingBean;
import com.galmelix.mall.fragments.home.bean.UpdateVersionBean;
import com.galmelix.mall.fragments.home.util.CustomScrollView;
import com.galmelix.mall.fragments.home.util.GlideImageLoader;
import com.galmelix.mall.webview.WebViewFragment;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.gyf.immersionbar.ImmersionBar;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.BaseSwipeBackFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.update.UpdateDownloader;
import com.vellanor.common.utils.DensityUtils;
import com.vellanor.common.utils.ImageLoadUtils;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.UserManager;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own banner click listener and product row click listener. No presenter is used;
 * every call goes straight to MallApiProvider.
 */
public class StoreFragment extends BaseMvpFragment implements OnBannerListener, OnItemClickListener {


    private Banner banner;
    private ImageView headerImage;
    /**
     * Filled with one Glide-loaded ImageView per banner URL in addBannerIndicators.
     */
    private List<ImageView> bannerImages;

    /**
     * Replaced by the server list on success; OnBannerClick indexes it by the carousel position.
     */
    private List<BannerBean> bannerBeans;
    private RecyclerView goodsRecycler;

    private List<GoodsRecyBean> goodsBeans;
    /**
     * Flattened rows for the adapter; reset in loadGoodsList and appended to by showGoodsList.
     */
    List<MultipleItem> multipleItems;

    private CustomScrollView scrollView;
    private LinearLayout titleLayout;
    private RelativeLayout cartLayout;
    private TextView cartCount;

    /**
     * Icon URLs in banner order, so an index here matches the same index in bannerBeans and in the
     * indicator dots.
     */
    private List<String> bannerUrls;
    /**
     * Index of the dot currently enabled, so onPageSelected can disable it before enabling the new
     * one.
     */
    private int currentPosition=0;
    private LinearLayout indicatorLayout;
    /**
     * Only set while a user is logged in, just before loadCartCount uses it.
     */
    private String memberId;

    private LinearLayout searchLayout;

    /**
     * Arguments are an empty Bundle; the screen needs no parameters.
     */
    public static StoreFragment newInstance() {
        Bundle bundle = new Bundle();
        StoreFragment fragment = new StoreFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.store_fragment;
    }

    @Override
    protected void initViews() {
        banner=findView(R.id.home_vp);
        headerImage=findView(R.id.iv_headbanner);
        goodsRecycler=findView(R.id.recy_shopping);
        scrollView=findView(R.id.csl_scroll);
        titleLayout=findView(R.id.ll_fl_search);
        cartLayout=findView(R.id.home_shipping_cart);
        cartCount=findView(R.id.tv_number);
        indicatorLayout=findView(R.id.main_linear);
        searchLayout=findView(R.id.ll_search);
        // The parent fragment must be a SupportFragment, or this cast throws when the bar is
        // tapped.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ((SupportFragment) getParentFragment()).start(SearchFragment.newInstance());
            }
        });
        // Views must be found before this point, since the scroll listener and the load callbacks
        // write to them.
        initImmersionBar();
        loadBanners("mall");
        loadGoodsList();
        // Here the parent is cast to BaseSwipeBackFragment, a stricter requirement than the
        // SupportFragment cast used elsewhere.
        cartLayout.setOnClickListener((View view)->{
           ((BaseSwipeBackFragment) getParentFragment()).start(ShoppingCartFragment.newInstance());
        });
        checkUpdate();
    }

    private void initImmersionBar() {
        ImmersionBar.with(mActivity).statusBarColor(R.color.white).init();
        final int imageHeight =DensityUtils.dp2px(mActivity, 56.0F);
        // Fades the title bar from transparent to opaque white over the first 56 dp of scroll.
        scrollView.setScrollViewListener(new CustomScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(CustomScrollView sView, int x, int y, int oldx, int oldy) {
                LogUtils.log("x="+x+"y="+y);
                LogUtils.log(imageHeight+"");
                    if (y<=imageHeight){
                        Log.e("x,y","x="+x+"y="+y);
                        // For example, if imageHeight is 168 px and y is 84, scale is 0.5 and
                        // alpha is 127 after truncation, so the bar is half opaque. Past
                        // imageHeight the bar stays fully opaque.
                        float scale =(float) y / imageHeight;
                        float alpha = scale*255;
                        titleLayout.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                    }else{
                        titleLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    }
            }
        });
    }

    /**
     * For each banner URL, creates a Glide-loaded ImageView and an 85 x 7 px indicator dot, all
     * starting disabled.
     */
    private void addBannerIndicators() {
        for (String img : bannerUrls) {
            ImageView imageView = new ImageView(mActivity);
            Glide.with(this).load(img).into(imageView);
            bannerImages.add(imageView);
            View view = new View(mActivity);
            view.setBackgroundResource(R.drawable.viewpager_inselected);
            view.setEnabled(false);//默认所有的点都不可用 除了第一个
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(85, 7);
            // Compares references, not contents. Only the dot whose URL is the same String object
            // as the first entry gets no left margin.
            if (img!=bannerUrls.get(0)){
                layoutParams.leftMargin = 15;//除了第一个 其它点都设置它的左边距
            }
            indicatorLayout.addView(view,layoutParams);

        }
    }

    /**
     * Resets both lists before the request so a repeat call does not append to old rows.
     */
    private void loadGoodsList() {
        goodsBeans=new ArrayList<>();
        multipleItems = new ArrayList<>();
        MallApiProvider.getApiService().getGoodsList().compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<List<GoodsRecyBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<GoodsRecyBean>> response) {
                        goodsBeans = response.getData();
                        showGoodsList(goodsBeans);
                    }
                });
        // Vertical scrolling and nested scrolling are turned off, so the whole list is laid out
        // inside the outer CustomScrollView and scrolls with the banner. The layout manager is set
        // here at once, while the adapter only arrives with the data.
        goodsRecycler.setLayoutManager(new LinearLayoutManager(mActivity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

        });
        goodsRecycler.setNestedScrollingEnabled(false);
        goodsRecycler.setHasFixedSize(true);
        goodsRecycler.setFocusable(false);
    }

    /**
     * Flattens categories into one list: a MORETYPE header with the category name, then one
     * CONTENTTYPE row per product. For example, categories with 3 and 1 products give 6 rows.
     */
    private void showGoodsList(List<GoodsRecyBean> goodsRecylists) {
        for (GoodsRecyBean productsBean : goodsRecylists) {
            MultipleItem multipleItem = new MultipleItem(MultipleItem.MORETYPE, productsBean.getCategoryName());
            multipleItems.add(multipleItem);
            List<GoodsRecyBean.ProductListBean> productListBeans = productsBean.getProductList();
            for (int i = 0; i < productListBeans.size(); i++) {
                GoodsRecyBean.ProductListBean productListBean = productListBeans.get(i);
                // Only the product id and image go into the row; the id is what onItemClick later
                // navigates with.
                ShoopingBean shoopingBean = new ShoopingBean(productListBean.getProductId(), productListBean.getProductImage());
                multipleItem = new MultipleItem(MultipleItem.CONTENTTYPE, shoopingBean);
                multipleItems.add(multipleItem);
            }
        }
        Home_Recy_Adapter recy_adapter = new Home_Recy_Adapter(getActivity(), multipleItems);
        recy_adapter.setOnItemClickListener(this);
        goodsRecycler.setAdapter(recy_adapter);

    }

    /**
     * 获取轮播列表
     */
    private void loadBanners(String sys) {
        // All three lists are recreated here, since showBanners appends to bannerUrls and
        // bannerImages.
        bannerImages=new ArrayList<>();
        bannerBeans=new ArrayList<>();
        bannerUrls=new ArrayList<>();
        MallApiProvider.getApiService().getBanners(sys)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<List<BannerBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<BannerBean>> response) {
                        bannerBeans = response.getData();
                        // A null or empty list skips showBanners entirely. That function needs at
                        // least one URL, because it reads index 0 and enables the first dot.
                        if (bannerBeans!=null&& bannerBeans.size()>0) {
                            showBanners(bannerBeans);
                        }
                    }
                });
        // The loop time is set right away, without waiting for the banner data to arrive.
        banner.setLoopTime(5000);
    }

    private void showBanners(List<BannerBean> bannerBeans) {
        for (int i = 0; i <bannerBeans.size() ; i++) {
            bannerUrls.add(bannerBeans.get(i).getIcon());
        }
        // The carousel adapter and the header image both use bannerUrls, so carousel position i
        // maps to header image i.
        banner.setAdapter(new GlideImageLoader(bannerUrls))
                .setOnBannerListener(this);
        //设置头部banner
        ImageLoadUtils.loadImage(headerImage,bannerUrls.get(0));
        addBannerIndicators();
        // Enables the first dot to match currentPosition's starting value of 0.
        indicatorLayout.getChildAt(0).setEnabled(true);
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page changes that arrive after the activity starts finishing are ignored, so no
                // image loads or dot updates happen then.
                if (!mActivity.isFinishing()) {
                    ImageLoadUtils.loadImage(headerImage,bannerUrls.get(position));
                    //控制点状态
                    indicatorLayout.getChildAt(currentPosition).setEnabled(false);
                    indicatorLayout.getChildAt(position).setEnabled(true);
                    currentPosition=position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initData() {
    }



    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (UserManager.isLoggedIn()) {
           memberId = UserManager.getUser().getMemberId();
            loadCartCount();
        }else {
            cartCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnBannerClick(Object data, int position) {
        // The carousel position indexes bannerBeans directly, matching the order used to build
        // bannerUrls.
        BannerBean bannerBean = bannerBeans.get(position);
        int i;
        // Maps the server type string to a local case. "4" becomes 0, "3" becomes 1, "2" becomes
        // 2, and anything else becomes -1.
        switch (bannerBean.getType()){
            case "4":
                i=0;
                break;
            case "3":
                i=1;
                break;
            case "2":
                i=2;
                break;
            default:
                i=-1;
                break;
        }
        switch (i){
            case 0:
                //商品ID
                long productId = 0;
                try {
                    // The banner args are a JSON object whose "id" field holds the product id. If
                    // parsing fails, the stack trace is printed and no navigation happens.
                    productId = new JSONObject(bannerBean.getArgs()).getLong("id");
                    jumpToGoodDetail(productId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case 1:
                // Flag 4 and the banner's url are what WebViewFragment.create receives for this
                // case.
                Bundle bundle = new Bundle() ;
                bundle.putInt("flag",4);
                bundle.putString("url", bannerBean.getUrl());
                ((SupportFragment) getParentFragment()).start(WebViewFragment.create(bundle));
                break;
            // Type "2" and any unmatched type take no action.
            case 2:

                break;
                default:break;
        }
    }

    /**
     * 商品列表item点击事件
     */
    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Only product rows navigate; category header rows are ignored.
        if (adapter.getItemViewType(position)==MultipleItem.CONTENTTYPE) {
            MultipleItem item = (MultipleItem) adapter.getItem(position);
             ShoopingBean content =item.getSystemBean();
             jumpToGoodDetail(content.getProductId());
        }
    }

    private void jumpToGoodDetail(long productId) {
        ((SupportFragment) getParentFragment()).start(ProductDetailFragment.newInstance(String.valueOf(productId)));
    }

    /**
     * Badge rules: more than 9 shows "9+", 0 or less hides the badge, and anything else shows the
     * number. For example, 12 shows "9+" and 3 shows "3".
     */
    private void loadCartCount() {
        MallApiProvider.getApiService().getCartCount(memberId)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<Integer>>() {
                    @Override
                    public void onSuccess(BasicResponse<Integer> response) {
                        cartCount.setVisibility(View.VISIBLE);
                        if (response.getData()>9){
                            cartCount.setVisibility(View.VISIBLE);
                            cartCount.setText("9+");
                        }else if (response.getData()<=0){
                            cartCount.setVisibility(View.GONE);
                        }else {
                            cartCount.setVisibility(View.VISIBLE);
                            cartCount.setText(String.valueOf(response.getData()));
                        }
                    }
                });
    }
    /**
     * The download starts only when both haveUpdate and showTip are "1". A force value of "1" then
     * makes it a forced update; any other force value starts an optional download of the same
     * path.
     */
    private void checkUpdate() {
        LogUtils.log("当前版本-->1.1.1");
        MallApiProvider.getApiService().checkVersion("mall", 3, "android")
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<UpdateVersionBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<UpdateVersionBean> response) {
                        UpdateVersionBean versionBean = response.getData();
                        if ("1".equals(versionBean.getHaveUpdate())&&"1".equals(versionBean.getShowTip()) ) {
                            if ("1".equals(versionBean.getForce())){
                                //强制升级
                                UpdateDownloader.with(mActivity).setForce(true).setApkUrl(versionBean.getPath()).start();
                            }else {
                                UpdateDownloader.with(mActivity).setForce(false).setApkUrl(versionBean.getPath()).start();
                            }
                        }
                    }
                });
    }

}

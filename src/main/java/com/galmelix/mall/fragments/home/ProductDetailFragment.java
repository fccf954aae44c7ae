package com.galmelix.mall.fragments.home;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.my.adapter.ArrayTabPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Product detail container: the 商品 / 详情 / 评价 pages under one title bar. The title bar fades
 * in as the 商品 page scrolls and is fully shown on the other pages.
 */
public class ProductDetailFragment extends BaseMvpFragment implements ProductDetailFragment2.UriListener {

    private LinearLayout titleLayout;
    private ImageView backIcon;
    private ImageView cartIcon;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProductDetailFragment2 goodsFragment;
    /**
     * Same order as the pages added in setupPages.
     */
    private String[] tabTitles = new String[]{"商品", "详情", "评价"};
    /**
     * Last scroll state of the 商品 page, applied again when that page is selected.
     */
    private int goodsScrollY;
    /**
     * Starts at 0, so the bar is transparent until the first scroll report.
     */
    private float goodsTitleAlpha;

    public static ProductDetailFragment newInstance(String productId) {
        Bundle args = new Bundle();
        args.putString("productId", productId);
        ProductDetailFragment fragment = new ProductDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // This screen has no presenter.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_detail;
    }

    @Override
    protected void initViews() {
        titleLayout = rootView.findViewById(R.id.ll_goods_detail_title);
        backIcon = rootView.findViewById(R.id.iv_back);
        cartIcon = rootView.findViewById(R.id.iv_cart);
        tabLayout = rootView.findViewById(R.id.tab_goods_detail);
        viewPager = rootView.findViewById(R.id.vp_goods_detail);

        // The pages keep a spacer of the status bar height plus 44dp under this bar.
        titleLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        backIcon.setOnClickListener(v -> pop());
        cartIcon.setOnClickListener(v -> start(ShoppingCartFragment.newInstance()));
        setupPages();
    }

    private void setupPages() {
        // Needs the arguments set by newInstance. A fragment created any other way has null
        // arguments.
        String productId = getArguments().getString("productId");
        goodsFragment = ProductDetailFragment2.newInstance(productId);
        goodsFragment.setUriListener(this);
        List<Fragment> pages = new ArrayList<>();
        pages.add(goodsFragment);
        pages.add(GoodsParamsFragment.newInstance(productId));
        pages.add(GoodsCommentsFragment.newInstance(productId));
        viewPager.setAdapter(new ArrayTabPagerAdapter(getChildFragmentManager(), pages, tabTitles));
        // A limit of 2 keeps all three pages alive, so the 商品 page keeps its scroll and keeps
        // reporting it.
        viewPager.setOffscreenPageLimit(pages.size() - 1);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Back on page 0, the saved scroll state is applied instead of the full bar.
                if (position == 0) {
                    showGoodsTitle();
                } else {
                    titleLayout.setAlpha(1f);
                    titleLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // The 商品 page starts at the top, where it shows its own title bar.
        showGoodsTitle();
    }

    @Override
    protected void initData() {
    }

    /**
     * Scroll position of the 商品 page: the bar's opacity follows the scroll over the banner height.
     */
    @Override
    public void onUriChanged(Uri uri) {
        // Both parameters must be present and whole numbers, or parseInt throws. For example,
        // rv_scrollY 150 with banner_height 600 gives alpha 0.25; 600 or more gives 1; a banner
        // height of 0 gives 1.
        goodsScrollY = Integer.parseInt(uri.getQueryParameter("rv_scrollY"));
        int bannerHeight = Integer.parseInt(uri.getQueryParameter("banner_height"));
        goodsTitleAlpha = bannerHeight > 0 ? Math.min(1f, (float) goodsScrollY / bannerHeight) : 1f;
        // Off page 0 the state is only stored, for onPageSelected to apply.
        if (viewPager.getCurrentItem() == 0) {
            showGoodsTitle();
        }
    }

    /**
     * At the top the 商品 page's own title bar is used, so this one is hidden and takes no taps.
     */
    private void showGoodsTitle() {
        titleLayout.setAlpha(goodsTitleAlpha);
        // INVISIBLE rather than GONE keeps the bar's layout space.
        titleLayout.setVisibility(goodsScrollY > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The 商品 page starts the address editor through this fragment (request 10); the result is
     * handed back to it.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Every result is passed on, whatever its request code.
        goodsFragment.onFragmentResult(requestCode, resultCode, data);
    }

    public View getTitleView() {
        return titleLayout;
    }

    public int getStatusBarHeight() {
        // Returns 0 when the platform has no such dimen.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int dp2px(float dp) {
        // Rounds to the nearest pixel using the system density: 11dp at density 1.5 is 16.5, which
        // becomes 17px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}

/*
 * Shows a product's review summary and a review list that can be filtered by rating. The product
 * id comes from the fragment arguments in initData, or from a "choose_goods_type" bus event.
 * Either onLazyInitView or the bus handler then fires two independent requests. The statistics
 * request fills the total, the rating percentage and the per-tab counts, and the list request
 * replaces the adapter's contents. The shared status field ("-1" all, "0" good, "1" medium, "2"
 * bad) is set by tab clicks, drives tab highlighting and is sent as the list filter.
 */
package com.galmelix.mall.fragments.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.home.adapter.GoodsCommentsAdapter;
import com.galmelix.mall.fragments.home.api.MallApiProvider;
import com.galmelix.mall.fragments.home.bean.CommentStaticsBean;
import com.galmelix.mall.fragments.home.bean.CommentsListBean;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.RxSchedulers;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodsCommentsFragment extends BaseMvpFragment
        implements View.OnClickListener {
    /**
     * "-1" means no product is known yet; onLazyInitView skips loading while it holds this
     * value.
     */
    String productId = "-1";
    /**
     * Holds the rating filter; the same codes are used by onClick, highlightTab and
     * showStatusCount, and "-1" is never sent to the server.
     */
    String status = "-1";

    private TextView totalText, percentText;
    private RecyclerView commentsList;
    private TextView allButton, goodButton, mediumButton, badButton;
    GoodsCommentsAdapter adapter;
    /**
     * Nothing in this class changes pageNo or pageSize, so each list request here asks for page
     * "1" with size "10".
     */
    String pageNo = "1";
    String pageSize = "10";
    private TextView tipsView;
    /**
     * Kept after initViews so the tip view's height can be set from the parent's status bar
     * height.
     */
    ViewGroup.LayoutParams tipsLayoutParams;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_comments_vp;
    }

    @Override
    protected void initViews() {
        totalText = rootView.findViewById(R.id.tv_comments_total_number);
        percentText = rootView.findViewById(R.id.tv_percent_number);
        commentsList = rootView.findViewById(R.id.rcyl_comments_list);
        allButton = rootView.findViewById(R.id.tv_comments_all);
        goodButton = rootView.findViewById(R.id.tv_comments_good);
        badButton = rootView.findViewById(R.id.tv_comments_bad);
        mediumButton = rootView.findViewById(R.id.tv_comments_medium);
        tipsView = rootView.findViewById(R.id.tv_tips);
        tipsLayoutParams = tipsView.getLayoutParams();
        // The tip view's height is the parent's status bar height plus 44dp; the cast requires the
        // parent fragment to be a ProductDetailFragment.
        tipsLayoutParams.height = ((ProductDetailFragment) getParentFragment()).getStatusBarHeight() + ProductDetailFragment.dp2px(44.0F);
        tipsView.setLayoutParams(tipsLayoutParams);
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        productId = arguments.getString("productId");
        // The adapter is created here before any request can complete, because both response
        // callbacks write into it.
        commentsList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new GoodsCommentsAdapter(context);
        commentsList.setAdapter(adapter);

        allButton.setOnClickListener(this);
        goodButton.setOnClickListener(this);
        mediumButton.setOnClickListener(this);
        badButton.setOnClickListener(this);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Only the "choose_goods_type" action is handled. It takes the new productId from the event's
     * Bundle and reloads both statistics and list, keeping the current status filter, so a
     * selected tab stays in effect for the new product.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoodsChooseFinishedMessage(BusEvent event) {
        switch (event.getAction()) {
            case "choose_goods_type":
                LogUtils.log("已选择商品类型");
                Bundle data = (Bundle) event.getData();
                productId = data.getString("productId");
                LogUtils.log("eventbus 接收到 productId:" + productId);
                loadCommentStatics();
                loadComments(pageNo,pageSize,status);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ParentCallback) {
            ParentCallback parent = (ParentCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The id is stored under "productId", which is the key initData reads back.
     */
    public static GoodsCommentsFragment newInstance(String productId) {

        Bundle args = new Bundle();
        args.putString("productId", productId);
        GoodsCommentsFragment fragment = new GoodsCommentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Loading is skipped while productId still holds "-1", the no-product marker.
        if (!"-1".equals(productId)) {
            loadCommentStatics();
            loadComments(pageNo,pageSize,status);
        }
    }

    private void loadCommentStatics() {
        MallApiProvider.getApiService().getCommentStatics(productId)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<CommentStaticsBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<CommentStaticsBean> response) {
                        // A response without data leaves every view as it was.
                        if (response.getData() != null) {
                            CommentStaticsBean dataBean = response.getData();
                            int comments_total_number = dataBean.getCount();
                            totalText.setText("共 " + comments_total_number + " 条评论");
                            // With zero reviews the percentage is forced to 100% and the tab
                            // labels are not touched. Otherwise the labels are first reset to
                            // their bare names, so a rating absent from countMap does not keep a
                            // count left over from an earlier product.
                            if (comments_total_number != 0) {
                                resetTabLabels();
                                percentText.setText("好评度 " + dataBean.getPercent());
                                List<CommentStaticsBean.CountMapBean> countMapBeans = dataBean.getCountMap();
                                // Each countMap entry pairs a status code with its count and
                                // updates only the matching tab.
                                int size = countMapBeans.size();
                                for (int i = 0; i < size; i++) {
                                    String comment_status = countMapBeans.get(i).getComment_status();
                                    int comment_count = countMapBeans.get(i).getCount();
                                    showStatusCount(comment_status,comment_count);
                                }
                            }else{
                                percentText.setText("好评度 100%");
                            }
                        }
                    }
                });
    }

    /**
     * Maps a status code to its tab label, for example ("2", 5) gives "差评 5"; any code other than
     * "0", "1" or "2" is ignored.
     */
    private void showStatusCount(String comment_status,int comment_count){
        switch (comment_status) {
            case "0":
                goodButton.setText("好评 " + comment_count);
                break;
            case "1":
                mediumButton.setText("中评 " + comment_count);
                break;
            case "2":
                badButton.setText("差评 " + comment_count);
                break;
        }
    }

    private void resetTabLabels(){
        goodButton.setText("好评");
        mediumButton.setText("中评");
        badButton.setText("差评");
    }

    /**
     * Builds a JSON body with productId, pageNo, pageSize and optionally status, then posts it;
     * the result always replaces the list rather than appending.
     */
    private void loadComments(String pageNo,String pageSize,String status) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("productId", productId);
        hashMap.put("pageNo", pageNo);
        hashMap.put("pageSize", pageSize);
        // Leaving status out of the body when it is "-1" is how the "all" tab asks for reviews of
        // every rating.
        if (!"-1".equals(status)) {
            hashMap.put("status", status);
        }
        String result = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
        MallApiProvider.getApiService().getCommentsList(body)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<CommentsListBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<CommentsListBean> response) {
                        CommentsListBean commentsListBean = response.getData();
                        // A missing body or a total of zero or less clears the list by passing
                        // null to setNewData; otherwise the returned page replaces the adapter
                        // data.
                        if (commentsListBean != null) {
                            int total = commentsListBean.getTotal();
                            if (total > 0) {
                                adapter.setNewData(commentsListBean.getList());
                            } else {
                                adapter.setNewData(null);
                            }
                        } else {
                            adapter.setNewData(null);
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // All four tabs are restored to gray with black text first, so that only the tab matching
        // the new status is highlighted afterwards.
        resetTabStyles();
        switch (v.getId()) {
            case R.id.tv_comments_all:
                status = "-1";
                break;
            case R.id.tv_comments_bad:
                status = "2";
                break;
            case R.id.tv_comments_good:
                status = "0";
                break;
            case R.id.tv_comments_medium:
                status = "1";
                break;
        }
        highlightTab(status);
        // Only the list is reloaded on a tab click; the statistics do not depend on the filter.
        loadComments(pageNo,pageSize,status);
    }

    private void resetTabStyles() {
        allButton.setBackgroundResource(R.drawable.shape_gray_rect_rd13);
        goodButton.setBackgroundResource(R.drawable.shape_gray_rect_rd13);
        mediumButton.setBackgroundResource(R.drawable.shape_gray_rect_rd13);
        badButton.setBackgroundResource(R.drawable.shape_gray_rect_rd13);
        allButton.setTextColor(getResources().getColor(R.color.black));
        goodButton.setTextColor(getResources().getColor(R.color.black));
        mediumButton.setTextColor(getResources().getColor(R.color.black));
        badButton.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Mirrors the status codes in onClick: the matching tab gets the black background and white
     * text, and an unknown code highlights nothing.
     */
    private void highlightTab(String status){
        switch (status){
            case "-1":
                allButton.setBackgroundResource(R.drawable.shape_black_rect_rd13);
                allButton.setTextColor(getResources().getColor(R.color.white));
                break;
            case "0":
                goodButton.setBackgroundResource(R.drawable.shape_black_rect_rd13);
                goodButton.setTextColor(getResources().getColor(R.color.white));
                break;
            case "1":
                mediumButton.setBackgroundResource(R.drawable.shape_black_rect_rd13);
                mediumButton.setTextColor(getResources().getColor(R.color.white));
                break;
            case "2":
                badButton.setBackgroundResource(R.drawable.shape_black_rect_rd13);
                badButton.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * Declares no methods; onAttach only tests whether the host context implements it.
     */
    public interface ParentCallback {
    }
}

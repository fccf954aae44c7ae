/*
 * Searches goods by keyword and shows a cloud of hot-search tags while no results are listed.
 * initViews binds the views and wires the back and search buttons. initData then sets up the
 * result adapter and the clear-text watcher, and loads the tags. It also searches at once when the
 * arguments carry flag "shoppingCart". search() sends the trimmed keyword to the API and switches
 * visibility among the result list, the tag block and the empty layout. Tapping a result opens its
 * product detail, and tapping a tag searches for the tag's text.
 */
package com.galmelix.mall.fragments.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.home.adapter.GoodsSearchAdapter;
import com.galmelix.mall.fragments.home.api.MallApiProvider;
import com.galmelix.mall.fragments.home.bean.SearchGoodsBean;
import com.galmelix.mall.fragments.home.bean.TopSearchBean;
import com.google.gson.Gson;
import com.nex3z.flowlayout.FlowLayout;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.DensityUtils;
import com.vellanor.common.utils.RxSchedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SearchFragment extends BaseMvpFragment {

    private EditText searchEdit;
    private ImageView backButton;
    private RelativeLayout emptyLayout;
    private RecyclerView resultRecycler;
    private GoodsSearchAdapter resultAdapter;
    private ImageView clearButton;
    private Toolbar toolbar;
    private FlowLayout hotSearchFlow;
    private LinearLayout topSearchLayout;
    private String source;

    /**
     * Attaches an empty Bundle so getArguments() in initData is non-null. Both getString lookups
     * then fall back to "", so no automatic search runs.
     */
    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads string keys "flag" and "search". ShoppingCartFragment passes flag "shoppingCart" plus
     * a tag's text, which makes initData run that search right away.
     */
    public static SearchFragment newInstanceWithArgs(Bundle bundle) {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Requests go straight through MallApiProvider from this fragment, with no presenter in
        // between.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected void initViews() {

        searchEdit = findView(R.id.edit_search);
        backButton = findView(R.id.iv_back);
        emptyLayout = findView(R.id.rl_empty);
        RelativeLayout btnSearch = findView(R.id.rl_search);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input clears the current results instead of sending an empty query.
                if (TextUtils.isEmpty(searchEdit.getText())) {
                    clearResults();
                } else {
                    search(searchEdit.getText().toString());
                }
            }
        });

        resultRecycler = findView(R.id.recy_search);
        toolbar = findView(R.id.toolbar);
        hotSearchFlow = findView(R.id.flyt_type);
        topSearchLayout = findView(R.id.top_search);
        clearButton = findView(R.id.iv_clear);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void initData() {

        resultRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        resultAdapter = new GoodsSearchAdapter();
        resultRecycler.setAdapter(resultAdapter);

        // Rows hold SearchGoodsBean. The numeric product id is turned into a string for
        // ProductDetailFragment.
        resultAdapter.setOnItemClickListener((adapter, view, position) -> {
            SearchGoodsBean item = (SearchGoodsBean) adapter.getItem(position);
            start(ProductDetailFragment.newInstance(String.valueOf(item.getProductId())));
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only toggles the clear icon: it is visible while any text is present and gone at
                // zero length.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying non-empty text fires onTextChanged with length 0, so the watcher above
                // also hides this button.
                searchEdit.setText("");
            }
        });
        // Tags are appended to hotSearchFlow without clearing it first, so this load runs once per
        // initData.
        loadHotSearch();
        // Starting state: results hidden and hot-search block shown until a search returns items.
        resultRecycler.setVisibility(View.GONE);
        topSearchLayout.setVisibility(View.VISIBLE);
        source = getArguments().getString("flag", "");
        final String keyword = getArguments().getString("search", "");
        // Only the exact flag "shoppingCart" triggers an automatic search; a missing flag yields
        // "" and fails the comparison.
        if( source.equals("shoppingCart")){
            search(keyword);
        }
    }

    /**
     * Sends keyword.trim(), so " shoes " and "shoes" give the same query. The request is tied to
     * this fragment through applySchedulers(this).
     */
    public void search(String keyword) {
        MallApiProvider.getApiService().searchGoods(keyword.trim())
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<List<SearchGoodsBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<SearchGoodsBean>> ret) {
                        // A null data field leaves the list and every layout as they were.
                        if (ret.getData() != null) {
                            resultAdapter.setNewData(ret.getData());
                            // An empty list shows the now-empty recycler together with the tag
                            // block and the empty layout. For example, three matches instead show
                            // three rows and hide the tags and the empty layout.
                            if (ret.getData().size() <=0) {
                                resultRecycler.setVisibility(View.VISIBLE);
                                topSearchLayout.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                resultRecycler.setVisibility(View.VISIBLE);
                                topSearchLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Drops the adapter data and shows the tags and empty layout. It does not change the
     * recycler's visibility.
     */
    private void clearResults() {
        resultAdapter.setNewData(null);
        topSearchLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Posts a JSON body with fields dictGroupId, pageNo and pageSize. Only entries whose status
     * string equals "0" become tags, in response order.
     */
    private void loadHotSearch() {
        Map<String, Object> map = new HashMap<>();
        map.put("dictGroupId", 19);
        map.put("pageNo", 1);
        map.put("pageSize", 9999);
        String jsonString = new Gson().toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonString);
        MallApiProvider.getApiService().getTopSearch(requestBody)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<TopSearchBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<TopSearchBean> ret) {
                        for (TopSearchBean.ListBean searchName : ret.getData().getList()) {
                            if (searchName.getStatus().equals("0")) {
                                TextView textView = createHotSearchTag(searchName.getValue());
                                hotSearchFlow.addView(textView);
                            }
                        }
                    }
                });
    }

    /**
     * Builds a tag with 12sp black text and a gray background. Padding of 15dp horizontal and 6dp
     * vertical is converted to pixels for this screen's density. Clicking it searches for the tag
     * text within this same fragment.
     */
    private TextView createHotSearchTag(final String text) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setPadding(DensityUtils.dp2px(mActivity, 15), DensityUtils.dp2px(mActivity, 6), DensityUtils.dp2px(mActivity, 15), DensityUtils.dp2px(mActivity, 6));
        textView.setBackgroundResource(R.drawable.shape_gray_rect);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(text);
            }
        });
        return textView;
    }

}

/*
 * Binds product-review rows: avatar, display name with an anonymous fallback, a 0–5 star rating,
 * time, a horizontal album and the review text. The album URLs come from a comma-separated string.
 * Each row gets its own album adapter, and tapping an image opens a full-screen gallery at that
 * index over the row's whole URL list. The context passed in must be an Activity, because the
 * gallery builder is created from it.
 */
package com.galmelix.mall.fragments.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.home.bean.CommentsListBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vellanor.common.utils.ImageLoadUtils;
import com.vellanor.common.widget.guide.ImageGalleryBuilder;

import java.util.ArrayList;
import java.util.List;

public class GoodsCommentsAdapter extends BaseQuickAdapter<CommentsListBean.ListBean, BaseViewHolder> {

    /**
     * Used both for the album's layout manager and, cast to Activity, for the gallery.
     */
    private Context context;

    public GoodsCommentsAdapter(Context context) {
        super(R.layout.fragment_goods_comments_item);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentsListBean.ListBean item) {
        //用户头像
        ImageView iv_user_head = helper.getView(R.id.iv_user_head);
        ImageLoadUtils.loadImage(iv_user_head, item.getMemberHeadUrl());
        //用户昵称
        String userName = "匿名用户";
        // Null, empty or whitespace-only names use the anonymous label; other names are shown
        // untrimmed, e.g. " Bob " stays " Bob ".
        if (item.getMemberName() != null && !"".equals(item.getMemberName().trim())) {
            userName = item.getMemberName();
        }
        helper.setText(R.id.tv_user_name, userName);
        //满意度，最大5星
        int starsNum = item.getCommentSatisfaction();
        setStarRating(helper, starsNum);
        //评论时间
        helper.setText(R.id.tv_comments_date, item.getCommentTime());
        //评论相册
        RecyclerView rcyl_comments_album = helper.getView(R.id.rcyl_comments_album);
        // A new horizontal layout manager is attached on every bind, so a recycled row never keeps
        // the album layout of another review.
        rcyl_comments_album.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        List<String> imgUrlList = new ArrayList<>();
        if (item.getCommentImg() != null) {
            // 图片地址以逗号分隔
            String[] imgUrlArray = item.getCommentImg().toString().split(",");
            for (int i = 0, size = imgUrlArray.length; i < size; i++) {
                imgUrlList.add(imgUrlArray[i]);
            }
            GoodsCommentsAlbumAdapter goodsCommentsAlbumAdapter = new GoodsCommentsAlbumAdapter();
            // The listener captures this row's own URL list, so the tapped position indexes the
            // same images that are on screen.
            goodsCommentsAlbumAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    ImageGalleryBuilder builder = ImageGalleryBuilder.create((Activity) context);
                    builder.setImageList(imgUrlList);
                    builder.setCurrentPosition(position);
                    builder.setShowIndicator(true);
                    builder.show();
                }
            });
            rcyl_comments_album.setAdapter(goodsCommentsAlbumAdapter);
            rcyl_comments_album.setVisibility(View.VISIBLE);
            goodsCommentsAlbumAdapter.setNewData(imgUrlList);
        } else {
            // A null image value hides the album entirely.
            rcyl_comments_album.setVisibility(View.GONE);
        }
        //用户评论内容
        helper.setText(R.id.tv_comments_content, item.getCommentDetail());
    }

    /**
     * Clamps the rating to 0–5: 7 becomes 5, and 0 or any negative becomes 0. Then it colours the
     * first num stars red and the rest gray, so 3 gives three red stars and two gray ones.
     */
    private void setStarRating(BaseViewHolder helper, int num) {
        if (num > 5) {
            num = 5;
        }
        if (num < 1) {
            num = 0;
        }
        List<ImageView> starsIvList = new ArrayList<>();
        starsIvList.add(helper.getView(R.id.iv_star_1));
        starsIvList.add(helper.getView(R.id.iv_star_2));
        starsIvList.add(helper.getView(R.id.iv_star_3));
        starsIvList.add(helper.getView(R.id.iv_star_4));
        starsIvList.add(helper.getView(R.id.iv_star_5));
        int i = 0;
        // i is declared outside the loops so the gray loop carries on from the first star left
        // uncoloured.
        for (; i < num; i++) {//红色
            // The image is set through the holder by the star's view id, so each list entry is
            // used only for its id.
            helper.setImageResource(starsIvList.get(i).getId(), R.drawable.ico_comments_star_red);
        }
        for (; i < 5; i++) {//灰色
            helper.setImageResource(starsIvList.get(i).getId(), R.drawable.ico_comments_star_gray);
        }
    }
}

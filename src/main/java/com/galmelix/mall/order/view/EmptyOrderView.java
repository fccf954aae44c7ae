/*
 * Builds a standalone placeholder for an empty order list by inflating the empty_order layout with
 * no parent, then putting the given drawable in its image and the given text in its message.
 */
package com.galmelix.mall.order.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelix.mall.R;

public class EmptyOrderView {
    public static View createEmptyView(String emptyContent, int resource, Context context){
        View viewEmpty = View.inflate(context, R.layout.empty_order, null);
        ImageView emptyImg = viewEmpty.findViewById(R.id.iv_empty);
        TextView emptyTv = viewEmpty.findViewById(R.id.tv_empty_message);
        emptyImg.setImageResource(resource);
        emptyTv.setText(emptyContent);
        return viewEmpty;
    }
}

/*
 * Draws a thin accent-coloured bar along the top edge whose length is progress percent of the view
 * width.
 */
package com.vellanor.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.vellanor.common.base.ColorRes;

public class WebViewProgressBar extends View {

    private Paint paint;
    /**
     * Starting at 1 shows a short sliver before the first update.
     */
    private int progress = 1;

    public WebViewProgressBar(Context context) {
        this(context, null);
    }

    public WebViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.DITHER_FLAG);//防抖动
        paint.setStyle(Paint.Style.STROKE);//设置空心
        paint.setStrokeWidth(5);//线的宽度
        paint.setAntiAlias(true);//边缘的平滑
        paint.setColor(context.getResources().getColor(ColorRes.colorAccent));//颜色
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Multiplies before dividing in integer math: width 250 and progress 33 give 8250 / 100 =
        // 82 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100, 5, paint);
    }
}

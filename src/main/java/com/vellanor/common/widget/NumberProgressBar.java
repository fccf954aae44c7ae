/*
 * Draws a horizontal progress track with a round knob and a percentage label above the knob,
 * recomputing every position from the measured size on each draw. The constructor converts fixed
 * dp sizes to pixels and sets up five paints. setProgress stores the value and requests a redraw.
 * onDraw derives the knob position, then paints the label, the filled track, the empty track and
 * the knob, in that order.
 */
package com.vellanor.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.vellanor.common.base.ColorRes;

public class NumberProgressBar  extends View {

    private Context context;
    private int horizontalPadding;

    //progress
    private int progress;

    //internal drawing fields
    private int contentWidth;
    /**
     * Half the track height, so the 10dp-tall track gets semicircular ends.
     */
    private float barRadius;
    private int innerRadius;
    /**
     * Radius of the blue knob, and also the gap between the track centre and the view's bottom
     * edge.
     */
    private int outerRadius;
    private RectF outerCircleRect;
    private RectF innerCircleRect;
    //center Y of horizontal progress bar
    private int centerY;
    //width of text in center of outer circle
    private int textWidth;
    //height of text in center of outer circle
    private float textHeight;

    //paint field
    private int unreachedColor = 0xFFE5E5E5;
    private Paint reachedPaint = new Paint();
    private Paint unreachedPaint = new Paint();
    private Paint outerCirclePaint = new Paint();
    private Paint innerCirclePaint = new Paint();
    private Paint textPaint = new Paint();

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // convert default dp values to px for internal use
        innerRadius = dp2px(context,4);
        outerRadius = dp2px(context,8);
        // Integer division: at density 2, dp2px gives 20, so barRadius becomes 10 px.
        barRadius = dp2px(context,10) / 2;

        // The track starts and ends two paddings (12dp) in from each side, which leaves room for
        // the 8dp knob at 0 and 100 percent.
        horizontalPadding = dp2px(context,6);

        initPaints();
    }

    private void initPaints() {
        // for unreached bar

        unreachedPaint.setColor(unreachedColor);
        unreachedPaint.setStrokeWidth(dp2px(context, 1));
        unreachedPaint.setDither(true);
        unreachedPaint.setAntiAlias(true);
        unreachedPaint.setStyle(Paint.Style.FILL);

        // for reached bar
        reachedPaint.setColor(context.getResources().getColor(ColorRes.blue));
        reachedPaint.setStrokeWidth(dp2px(context, 1));
        reachedPaint.setAntiAlias(true);
        reachedPaint.setDither(true);
        reachedPaint.setStyle(Paint.Style.FILL);

        // for inner circle
        innerCirclePaint.setColor(Color.WHITE);
        innerCirclePaint.setAntiAlias(true);
        innerCirclePaint.setStyle(Paint.Style.FILL);

        // for outer circle
        outerCirclePaint.setColor(context.getResources().getColor(ColorRes.blue));
        outerCirclePaint.setAntiAlias(true);
        outerCirclePaint.setStyle(Paint.Style.FILL);

        int paintTextSizePx = sp2px(context,11);

        // for text above outer circle
        textPaint.setColor(context.getResources().getColor(ColorRes.blue));
        textPaint.setTextSize(paintTextSizePx);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float percent = progress / 100f;

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Example at density 2 with a width of 400: padding is 12 px and contentWidth is 352.
        // Progress 50 gives distance 176 and progressX 200, the middle of the view.
        contentWidth = width - horizontalPadding * 4;
        // The knob's bottom touches the view's bottom edge, and the label goes above it.
        centerY = height - outerRadius;
        float distance = contentWidth * percent;
        float progressX = distance + horizontalPadding * 2;

        // draw text
        String text = progress + "%";
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        textWidth = rect.width();
        textHeight = rect.height();
        // Centres the label on the knob; textWidth / 2 uses integer division.
        float textX = progressX - textWidth / 2;
        // Puts the text baseline above the knob. At density 2 this is centerY - 4 - 8 - 24, plus
        // half the text height.
        float textY = centerY - innerRadius / 2 - outerRadius / 2 - horizontalPadding*2 + (textHeight / 2f);
        canvas.drawText(text, textX, textY, textPaint);

        // draw reached part
        canvas.drawRoundRect(new RectF(horizontalPadding * 2, centerY - barRadius, progressX, centerY + barRadius), barRadius, barRadius, reachedPaint);
        // draw unreached part
        canvas.drawRoundRect(new RectF(progressX, centerY - barRadius, horizontalPadding * 2+ contentWidth, centerY + barRadius), barRadius, barRadius, unreachedPaint);

        // draw outer circle and inner circle
        outerCircleRect = new RectF(progressX - outerRadius, centerY - outerRadius, progressX + outerRadius, centerY + outerRadius);
        innerCircleRect = new RectF(progressX - innerRadius, centerY - innerRadius, progressX + innerRadius, centerY + innerRadius);

        // Full-sweep arcs with useCenter draw solid discs. Because they are drawn after both track
        // pieces, the blue disc hides the seam at progressX. The smaller white disc drawn last
        // leaves a blue ring.
        canvas.drawArc(outerCircleRect, 0, 360, true, outerCirclePaint);
        canvas.drawArc(innerCircleRect, 0, 360, true, innerCirclePaint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // invalidate schedules onDraw, which recomputes everything from progress.
        invalidate();
    }


    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
        // which gives 28 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // Scales by the display's sp factor, which follows the user's font size; the cast
        // truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

}

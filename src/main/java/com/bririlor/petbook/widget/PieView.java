/*
 * Draws a donut-style pie chart with a leader line and label for each slice, a title and total in
 * the centre, and enlarges a slice when it is touched. Data arrives through updatePieDate, which
 * turns entity values into fractions and colours and passes them to updateDate. updateDate swaps
 * the lists, rebuilds the paint and text metrics in init, and invalidates. onDraw lays out slices
 * clockwise from angle 0, records each slice's start angle, and computes the centre and radii that
 * onTouchEvent later reads to map a touch to a slice index.
 */
package com.bririlor.petbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bririlor.petbook.R;
import com.bririlor.petbook.flows.bean.ChartEntity;
import com.bririlor.petbook.flows.bean.PieEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PieView extends View {

    private float radius;//饼状图半径
    private int centerPointRadius;//指示点的半径
    private int xOffset;
    private int yOffset;
    private Paint mPaint;
    private Context mContext;
    private RectF rectF;
    private float showPriceSize;
    private Rect titleRect;
    /**
     * Holds one point per slice, on the pie's edge at the middle of the slice (a quarter of the
     * way round for a single slice); rebuilt every onDraw and indexed by slice position.
     */
    private List<Point> mPointList;//这个点只是便于绘制辅助线，对于里面startX,startY
    private String totalPrice = "2000.00";
    private String title = "总支出";
    private List<String> labels = new ArrayList();
    private Rect desRect;//绘制总价格
    private Rect textRect;
    private boolean isAnimation;    //是否实现动画
    private float showRateSize;//百分比字体的大小
    private List<Integer> mColorList = new ArrayList();//颜色集合
    private List<Float> mRateList = new ArrayList<>();//百分比集合
    private Point lastPoint;
    private int paintPosition;
    private boolean isShowRateText = true;//是否显示数字标签

    private float mChangeAngle;

    private float startAngle = 0;
    /**
     * Subtracted from every drawn sweep but not from the angle advance, so a non-zero value would
     * leave a gap after each slice.
     */
    private int offset = 0;
    /**
     * Extra vertical distance for a label's leader line; it grows by 8dp for each consecutive
     * slice thinner than 15 degrees and is raised further when labels collide.
     */
    private int enlargeYOffset = 0;
    private float maxY;
    private int sign = 0;

    /**
     * Start angle of each slice, in degrees clockwise from the positive x axis; filled in onDraw
     * and read by onTouchEvent, so touches resolve only after a draw.
     */
    private List<Float> startAngleList = new ArrayList<>();

    /**
     * True when the previous slice's sweep was under 15 degrees.
     */
    private boolean isLastSweep = false;
    /**
     * Seeds a single full slice (100 / 100 = 1.0) in the theme colour so a complete ring is drawn
     * before any data is set. This runs after init, while mRateList is still empty, so textRect is
     * first created here.
     */
    private void initData() {

        float[] rates = {100};
        int[] colors = {ContextCompat.getColor(getContext(), R.color.theme_color)};
        for (int i = 0; i < rates.length; i++) {
            mRateList.add(rates[i] / 100);
            mColorList.add(colors[i]);
        }
        textRect = new Rect();
        if (mRateList.size() > 0) {
            // textRect is measured from a sample label built from the first rate; its width and
            // height are the label band reserved around the pie in measuring, layout and overlap
            // checks.
            mPaint.getTextBounds("其他选项 " + mRateList.get(0) + "%", 0, ("其他选项 " + mRateList.get(0) + "%").length(), textRect);
        }

    }

    /**
     * Converts the fixed sizes to pixels and creates a fresh paint; updateDate calls it again,
     * which discards any paint state left by drawing.
     */
    private void init() {
        radius = dp2px(80);
        centerPointRadius = dp2px(2);
        xOffset = dp2px(20);
        yOffset = dp2px(5);


        showRateSize = dp2px(10);
        showPriceSize = dp2px(20);


        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mPaint.setColor(Color.RED);//更改颜色
        //绘制指示点需要
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        //绘制百分比
        mPaint.setTextSize(showRateSize);
        // Re-measures the sample label with the current first rate, so textRect follows the data
        // after updateDate.
        if (mRateList.size() > 0) {
            textRect = new Rect();
            mPaint.getTextBounds("其他选项 " + mRateList.get(0) + "%", 0, ("其他选项 " + mRateList.get(0) + "%").length(), textRect);
        }

    }

    public PieView(Context context) {
        this(context, null);
    }

    public PieView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
        initData();
    }
    /**
     * Without an exact size, each axis reserves the diameter, twice the dot radius, the padding,
     * and on both sides a band of xOffset + yOffset plus the sample label's size. With defaults of
     * 80dp, 2dp, 20dp and 5dp, that is 164dp + padding + 2 × (25dp + label).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        //测量模式为AT_MOST或UNSPECIFIED时，使用计算出的默认尺寸
        if (heightMode != View.MeasureSpec.EXACTLY) {
            //饼状图高度 直径  圆标两侧留的空隙    顶部标签高度 指示线长度
            height = (int) (radius * 2) + centerPointRadius * 2 + getPaddingTop() + getPaddingBottom() + (xOffset + yOffset + textRect.height()) * 2;
        } else {
            //否则使用测量规格中的高度
            height = heightSize;
        }

        if (widthMode != MeasureSpec.EXACTLY) {
            //饼状图宽度 直径+圆标两侧留的空格+两侧指示线长度
            width = (int) (radius * 2) + centerPointRadius * 2 + getPaddingLeft() + getPaddingRight() + (xOffset + yOffset + textRect.width()) * 2;
        } else {
            //否则使用测量规格中的宽度
            width = widthSize;
        }
        //保存测量高度即宽度
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (startAngleList != null) {
            startAngleList.clear();
        }
        //绘制饼图
        mPaint.setTextSize(showRateSize);
        // The pie rectangle is built once and cached. Its left and top skip the padding, the dot
        // radius and the label band, and it is 2 × radius square.
        if (rectF == null) {
            rectF = new RectF(
                    getPaddingLeft() + 0 + centerPointRadius + (xOffset + yOffset + textRect.width()),
                    getPaddingTop() + 0 + centerPointRadius + (xOffset + yOffset + textRect.height()),
                    getPaddingLeft() + radius * 2 + centerPointRadius + (xOffset  + yOffset + textRect.width()),
                    getPaddingTop() + radius * 2 + centerPointRadius + (xOffset + yOffset + textRect.height())
            );
        }

        // With the rectangle 2 × radius tall, this comes to radius minus half of (label height +
        // yOffset); touch hit-testing uses it as the outer bound.
        outerRadius = (rectF.bottom - rectF.top - textRect.height() - yOffset)/2;

        mPointList = new ArrayList<>();



        // The selected slice is drawn in a rectangle 20px larger on every side, so it stands out
        // from the ring.
        if (selectedRectF == null) {
            selectedRectF = new RectF();
            selectedRectF.set(rectF.left - 20, rectF.top - 20, rectF.right + 20, rectF.bottom  + 20);
        }

        //保存每次循环需要移动的角度，值为扇形的角度值的一半
        for (int i = 0; i < mRateList.size(); i++) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mColorList.get(i));
            // The start angle is recorded before drawing, so index i in startAngleList matches
            // slice i.
            startAngleList.add(startAngle);
            if ( i == selectedPos) {
                canvas.drawArc(selectedRectF,
                        startAngle, ( mRateList.get(i) * 360 - offset), true, mPaint);
            } else {
                canvas.drawArc(rectF,
                        startAngle, ( mRateList.get(i) * 360 - offset), true, mPaint);
            }
            Log.d("yxjie", "startAngle:" + startAngle);
            Log.d("yxjie", "sweepAngle = " + (mRateList.get(i) * 360 - offset));
            // Consecutive thin slices (under 15 degrees) push labels further out by 8dp each, and
            // any wider slice resets the offset to 8dp. For example, sweeps of 10, 8 and 6 give
            // 8dp, 16dp and 24dp.
            if ((mRateList.get(i) * 360 - offset) < 15 && isLastSweep) {
                enlargeYOffset += dp2px(8);
                isLastSweep = true;
            } else {
                enlargeYOffset = dp2px(8);
                isLastSweep = false;
            }
            // Overwrites the flag set above, so the next slice sees whether this one was thin.
            isLastSweep = (mRateList.get(i) * 360 - offset) < 15;
            if (isShowRateText) {
                // A single slice covers 360 degrees, so half its sweep would put the label at 180;
                // a quarter places it at 90 instead.
                if (mRateList.size() == 1) {
                    dealPoint(rectF, startAngle, ((mRateList.get(i) * 360 - offset)) / 4, mPointList);
                } else {
                    dealPoint(rectF, startAngle, ((mRateList.get(i) * 360 - offset)) / 2, mPointList);

                }
                Point point = mPointList.get(i);
                mPaint.setColor(Color.parseColor("#00000000"));
                canvas.drawCircle(point.x, point.y, centerPointRadius, mPaint);
                dealRateText(canvas, point, i, mPointList, enlargeYOffset);
            }
            // Advances by the full slice angle, not the drawn sweep. For example, rates 0.25 and
            // 0.75 start at 0 and 90.
            startAngle += mRateList.get(i) * 360;
        }
        //每次绘制后把开始角度重置为0
        startAngle = 0;
        // Label placement state is per draw; clearing it lets the next pass start with no earlier
        // labels to avoid.
        isLastSweep = false;
        lastTextX = 0;
        lastTextY = 0;
        LastYList.clear();

        //大圆内部绘制一个小圆可成为饼图
        innerRadius = radius / 1.5f;
        // A white circle of radius / 1.5 over the centre cuts the donut's hole, and the same
        // innerRadius bounds the hole in touch tests.
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.white_color));//更改颜色
        mPaint.setStyle(Paint.Style.FILL);
        //绘制中心圆
        centerOffX = (rectF.left + rectF.right) / 2;
        centerOffY = (rectF.top + rectF.bottom) / 2;
        canvas.drawCircle(centerOffX, centerOffY, innerRadius, mPaint);
        mPaint.setColor(Color.GREEN);
        canvas.drawPoint(centerOffX,centerOffY, mPaint);
        // After translating to the centre, the title and price are placed relative to (0,0): the
        // title above the centre and the price below it.
        canvas.translate(centerOffX, centerOffY);
        mPaint.setColor(Color.BLUE);
        canvas.drawPoint(0, 0, mPaint);
        //绘制标题、总价格

        drawTitle(canvas, title, R.color.text_4_color, 0, 0);
        drawPrice(canvas, totalPrice, R.color.text_1_color, 0, 0);

    }

    /**
     * Written in onDraw and read in onTouchEvent.
     */
    private float outerRadius, innerRadius;
    private float centerOffX, centerOffY;
    /**
     * Index of the touched slice, or -1 when none is selected.
     */
    private int selectedPos = -1;
    private RectF selectedRectF;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Offsets are measured from the centre found in the last draw; centerOffX and centerOffY
        // stay 0 until the first draw.
        float xOff = event.getX() - centerOffX;
        float yOff = event.getY() - centerOffY;
        // The hole test compares |x| and |y| separately, so the hole is square; the outside test
        // compares the distance from the centre, so the pie is round.
        if ((Math.abs(xOff) < innerRadius) && (Math.abs(yOff) < innerRadius)) {
            if (selectedPos != -1) {
                selectedPos = -1;
                postInvalidate();
            }
        } else if (xOff * xOff + yOff * yOff > outerRadius * outerRadius) {
            if (selectedPos != -1) {
                selectedPos = -1;
                postInvalidate();
            }
        } else {
            // atan2 on screen coordinates (y pointing down) gives clockwise angles that match
            // drawArc. Negative results are shifted into 0–360, so -90 (straight above the centre)
            // becomes 270.
            int angle = (int) (Math.atan2(yOff, xOff) * 180 / Math.PI);
            Log.d("Yxjie", "角度1：" + angle);
            if (angle < 0) {
                angle += 360;
            }
            Log.d("Yxjie", "角度2：" + angle);

            int count = startAngleList.size();
            // Scanning from the last slice picks the highest start angle below the touch angle.
            // With starts 0 and 90, an angle of 120 selects slice 1 and an angle of 45 selects
            // slice 0.
            for (int p = count - 1; p >= 0; p--) {
                if (angle > startAngleList.get(p)) {
                    Log.d("Yxjie", "选中范围：" + p);
                    selectedPos = p;
                    postInvalidate();
                    break;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 绘制标题
     * @param canvas
     * @param text
     * @param id
     * @param offX
     * @param offY
     */
    private void drawTitle(Canvas canvas, String text, int id, float offX, float offY) {
        //绘制标题
        mPaint.setColor(Color.RED);//更改颜色
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setColor(ContextCompat.getColor(getContext(), id));
        titleRect = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), titleRect);
        // Left-aligned text is shifted left by half its width to centre it on offX, and its
        // baseline sits two thirds of the text height above offY.
        canvas.drawText(text, offX - titleRect.width() / 2, offY - titleRect.height() * 2 / 3, mPaint);
    }

    /**
     * 绘制中间总计金额
     * @param canvas
     * @param text
     * @param id
     * @param offX
     * @param offY
     */
    private void drawPrice(Canvas canvas, String text, int id, float offX, float offY) {
        //绘制总价格
        mPaint.setColor(ContextCompat.getColor(getContext(), id));
        mPaint.setTextAlign(Paint.Align.LEFT);
        desRect = new Rect();
        mPaint.setTextSize(showPriceSize);
        // The asset font stays on the paint afterwards; dealRateText resets the typeface to
        // default before drawing labels.
        Typeface style = Typeface.createFromAsset(getContext().getAssets(), "fonts/dinpro.ttf");
        mPaint.setTypeface(style);
        mPaint.getTextBounds(text, 0, text.length(), desRect);

        // The price is centred on offX with its baseline one text height below offY, so it sits
        // under the title.
        canvas.drawText(text, offX - desRect.width() / 2 , offY + desRect.height() , mPaint);
    }

    /**
     * 绘制百分比文字  并且计算线的点位，实现引导线
     * @param canvas
     * @param p
     */
    private void dealRateText(Canvas canvas, Point p, int position, List<Point> pointList, int enlargeYOffset) {

        mPaint.setTypeface(Typeface.DEFAULT);//需要设置为默认样式最好
        // lastPoint is the previous slice's point, or for slice 0 its own point.
        if (position == 0) {
            lastPoint = pointList.get(0);
        } else {
            lastPoint = pointList.get(position - 1);
        }
        // drawLines reads the array as two separate segments: (0,1)-(2,3) runs diagonally out by
        // yOffset, and (4,5)-(6,7) runs horizontally to xOffset from the point, where the label
        // starts.
        float[] linePoints = new float[8];
        linePoints[0] = p.x;
        linePoints[1] = p.y;
        //左边和右边的处理有些不同
        if (p.x < radius + centerPointRadius + (xOffset + yOffset + textRect.width())) {
            //左边
            mPaint.setTextAlign(Paint.Align.RIGHT);
            // The left/right threshold equals the centre x when there is no left padding. Left
            // labels run leftwards with right-aligned text; points above the centre bend up and
            // those below bend down, each by yOffset plus enlargeYOffset.
            linePoints[6] = p.x - xOffset;
            if (p.y <= radius + centerPointRadius + (xOffset + yOffset + textRect.height())) {
                linePoints[2] = p.x - yOffset;
                linePoints[3] = p.y - yOffset - enlargeYOffset;
                linePoints[4] = p.x - yOffset;
                linePoints[5] = p.y - yOffset - enlargeYOffset;
                linePoints[7] = p.y - yOffset - enlargeYOffset;
            } else {
                linePoints[2] = p.x - yOffset;
                linePoints[3] = p.y + yOffset + enlargeYOffset;
                linePoints[4] = p.x - yOffset;
                linePoints[5] = p.y + yOffset + enlargeYOffset;
                linePoints[7] = p.y + yOffset + enlargeYOffset;
            }
        } else {
            //右边
            mPaint.setTextAlign(Paint.Align.LEFT);
            linePoints[6] = p.x + xOffset;
            if (p.y <= radius + centerPointRadius + (xOffset + yOffset + textRect.height())) {
                linePoints[2] = p.x + yOffset ;
                linePoints[3] = p.y - yOffset - enlargeYOffset;
                linePoints[4] = p.x + yOffset ;
                linePoints[5] = p.y - yOffset - enlargeYOffset;
                linePoints[7] = p.y - yOffset - enlargeYOffset;
            } else {
                linePoints[2] = p.x + yOffset;
                linePoints[3] = p.y + yOffset + enlargeYOffset;
                linePoints[4] = p.x + yOffset;
                linePoints[5] = p.y + yOffset + enlargeYOffset;
                linePoints[7] = p.y + yOffset + enlargeYOffset;
            }
        }
        //如果和已绘制的标签同边且距离太近，则增大纵向偏移后重新计算
        if (sameSide(linePoints[6]) && isOverlayY(linePoints[7])) {
            // Retries with another 8dp of vertical offset until the label end is no longer within
            // one label height of a label drawn on the same side during this pass.
            dealRateText(canvas, p, position, pointList, enlargeYOffset + dp2px(8));
            return;
        }
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.theme_color));
        canvas.drawLines(linePoints, mPaint);

        //绘制标签文字
        mPaint.setStyle(Paint.Style.STROKE);
        // Labels exist only when data came from updatePieDate with entries. Otherwise the line is
        // drawn without text and no position is recorded for overlap checks.
        if (labels.size() > 0) {
            canvas.drawText(labels.get(position), linePoints[6], linePoints[7] + textRect.height() / 2, mPaint);

            Log.d("Yxjie", "sameSide = " + sameSide(linePoints[6]));
            lastTextX = linePoints[6];
            lastTextY = linePoints[7] ;
            LastYList.add(lastTextY);
        }


    }

    private float lastTextX = 0, lastTextY = 0;
    /**
     * The first label (lastTextX still 0) counts as same side. After that, only the previous
     * label's x is compared, within half the outer radius.
     */
    private boolean sameSide(float posX) {
        boolean result = false;
        if (lastTextX == 0) return true;
        result = (Math.abs(posX - lastTextX) < outerRadius / 2);
        return result;
    }

    private List<Float> LastYList = new ArrayList<>();

    /**
     * Checks against every label end recorded in this pass, not only the last one.
     */
    private boolean isOverlayY(float posY) {
        if (LastYList.size() == 0) {
            return false;
        } else {
            for (Float lastY : LastYList) {
                if (Math.abs(posY - lastY) < textRect.height()) {
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * 通过path和PathMeasure 获取各条弧度的终点坐标
     * @param rectF 整个饼状图区域所在的矩形
     * @param startAngle 该圆弧的起始角度
     * @param sweepAngle 需要旋转的角度，取这段弧终点的坐标
     */
    private void dealPoint(RectF rectF, float startAngle, float sweepAngle, List<Point> list) {
        // Builds an arc over sweepAngle on the rectangle's oval and takes the position at its full
        // length, which is the arc's end point. For example, start 0 with sweep 90 halved to 45
        // gives the point 45 degrees clockwise, at the lower right.
        Path path = new Path();
        path.addArc(rectF, startAngle, sweepAngle);
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float[] pos = {0f, 0f};
        pathMeasure.getPosTan(pathMeasure.getLength() / 1, pos, null);
        float offX = pos[0];
        float offY = pos[1];

        list.add(new Point(Math.round(offX), Math.round(offY)));
    }

    /**
     * 参数分别是百分比,颜色集合和是否显示线的数值
     * @param mRate
     * @param mColorList
     * @param isShowRate
     */
    public void updateDate(List<Float> mRate, List<Integer> mColorList, boolean isShowRate) {
        // Keeps the caller's lists by reference rather than copying them, then rebuilds the paint
        // and text metrics before redrawing.
        isShowRateText = isShowRate;
        this.mRateList = mRate;
        this.mColorList = mColorList;
        init();
        invalidate();
    }

    /**
     * Reused for every updatePieDate call. After updateDate these are the same objects as
     * mRateList and mColorList, so clearing them also empties the drawn data until they are
     * refilled.
     */
    List<Integer> colorList = new ArrayList<>();
    List<Float> rateList = new ArrayList<>();

    public void updatePieDate(String title, String price, ChartEntity mChartEntity) {
        this.title = title;
        totalPrice = price;
        if (labels != null) {
            labels.clear();
        }
        if (colorList != null) {
            colorList.clear();
        }
        if (rateList != null) {
            rateList.clear();
        }
        // With no data, one full slice is drawn in the theme colour with rate labels turned off.
        if (mChartEntity == null || mChartEntity.getData().size() == 0) {
            rateList.add(1f);
            colorList.add(getResources().getColor(R.color.theme_color));
            updateDate(rateList, colorList, false);
        } else {
            List<PieEntity> mPieList = mChartEntity.getData();
            for (PieEntity pie : mPieList) {
                // Values are percentages: 25 becomes 0.25, a quarter of the ring. The values are
                // not normalised, so the slices close the ring only when they total 100.
                rateList.add((float)(pie.getValue() / 100.0));
                if (pie.getColor() == null) {
                    colorList.add(getResources().getColor(R.color.theme_color));
                } else {
                    // Color.parseColor accepts forms such as #RRGGBB and throws
                    // IllegalArgumentException for anything it cannot parse.
                    colorList.add(Color.parseColor(pie.getColor()));
                }
                labels.add(pie.getName());
            }
            updateDate(rateList, colorList, true);
        }
    }

    private float formatFloat(float d) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        return Float.parseFloat(decimalFormat.format(d));
    }

    //dp和px转化
    protected int dp2px(int dp) {
        // Truncated to an int; 80dp at density 2.0 gives 160px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    //sp和px转化
    protected int sp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, getResources().getDisplayMetrics());
    }

    public String getFormatPercentRate(float value) {
        // The pattern has no integer digit, so 0.5 formats as ".50" while 12.3 gives "12.30".
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        return decimalFormat.format(value);
    }
}

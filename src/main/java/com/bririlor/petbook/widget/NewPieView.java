/*
 * Draws a donut-style pie chart: slices come from a list of fractions of a full circle, each with
 * its own colour and an optional label joined to the slice by a bent leader line, and a title and
 * amount sit over a white centre hole. updatePieDate turns chart entries into fractions, colours
 * and labels and passes them to updateDate, which swaps them in, re-measures and redraws. onDraw
 * records each slice's start angle, and onTouchEvent uses those angles to pick the touched slice,
 * which the next draw paints on a larger oval. Label placement shares per-draw state (the last
 * label end and earlier label heights), which onDraw resets after each pass.
 */
package com.bririlor.petbook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.bririlor.petbook.flows.bean.NewChartEntity;
import com.bririlor.petbook.flows.bean.PieEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NewPieView extends View {

    /**
     * Amount and caption drawn at the centre; these defaults show until updatePieDate replaces
     * them.
     */
    private String totalPrice = "2000.00";
    private String title = "总支出";

    private Context mContext;

    /**
     * Every drawing step uses this paint and leaves its text size, typeface, style or alignment
     * changed, so each later step first sets what it relies on.
     */
    private Paint mPaint;  //绘制扇形的画笔
    private List<Integer> mColorList = new ArrayList<>();
    /**
     * Each entry is a fraction of the full circle, and times 360 gives the slice's sweep, e.g.
     * 0.25 → 90 degrees. Nothing rescales the list, so a total under 1 leaves part of the circle
     * empty. mColorList and labels are indexed in step with it.
     */
    private List<Float> mRateList = new ArrayList<>();  //圆弧扫过的夹角

    /**
     * textRect holds the bounds of a sample label at the rate text size. It stands in for every
     * label's size when reserving room around the pie and when spacing labels apart.
     */
    private Rect desRect, titleRect, textRect; //展示金额文字和扇形相关的间距矩形
    private float radius;  //半径
    private List<String> labels = new ArrayList<>();
    private IChangeCallback callback;

    private int centerPointRadius;  //中心控制点半径
    private float centerOffX, centerOffY;  //圆心在Canvas中的坐标
    private float outerRadius, innerRadius;

    private int xOffset, yOffset;
    private float showPriceSize, showRateSize;  //展示金额和比率字体大小

    /**
     * rectF is built on the first draw and then kept, so a later textRect doesn't move it.
     * selectedRectF is that oval grown by 20 pixels on every side.
     */
    private RectF rectF, selectedRectF;   //动画笔触区域

    private boolean isShowRateText = true;  //百分比开关
    private float mChangeAngle;  //记录改变的角度
    private float startAngle = 0;  //开始角度值
    private Point lastPoint;
    private List<Point> mPointList;
    /**
     * Trimmed from each drawn sweep while the start still advances by the full share; at 0 the
     * slices meet.
     */
    private int offset = 0;
    /**
     * Extra rise or drop of the current leader's elbow, grown across runs of thin slices.
     */
    private int enlargeYOffset = 0;
    private int sign = 0;
    private boolean isAnimation;
    /**
     * Start angle of each slice from the last draw, read by onTouchEvent for hit testing.
     */
    private List<Float> startAngleList = new ArrayList<>();
    /**
     * End of the last placed leader in this draw; lastTextX of 0 means no label has been placed
     * yet.
     */
    private float lastTextX, lastTextY;
    private boolean isLastSweep = false; //上一个扇形角度是否小于15度
    private float maxY;
    private int paintPosition;
    /**
     * Index of the slice drawn on the enlarged oval; -1 means none.
     */
    private int selectedPos = -1;
    /**
     * Heights of the leader ends already placed in this draw, checked to keep labels apart.
     */
    private List<Float> LastYList = new ArrayList<>();

    public NewPieView(Context context) {
        this(context, null);
    }

    public NewPieView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewPieView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
        initData();
    }

    /**
     * updatePieDate reuses these lists and updateDate keeps them as mColorList and mRateList, so
     * afterwards clearing them also clears the drawn data.
     */
    List<Integer> colorList = new ArrayList<>();
    List<Float> rateList = new ArrayList<>();

    public void setCallback(IChangeCallback callback) {
        this.callback = callback;
    }

    /**
     * Seeds one full-circle slice in the theme colour so the view can draw before data arrives. It
     * must run after init, which creates mPaint and skips measuring while the list is still empty.
     */
    private void initData() {

        float[] ratePercent = {100};
        int[] colors = {ContextCompat.getColor(getContext(), R.color.theme_color)};

        for (int i = 0; i < ratePercent.length; i++) {
            mRateList.add(ratePercent[i] / 100);
            mColorList.add(colors[i]);
        }
        textRect = new Rect();
        if (mRateList.size() > 0)
            mPaint.getTextBounds("其他选项 " + String.valueOf(mRateList.get(0)) + "%", 0, ("其他选项 " + String.valueOf(mRateList.get(0)) + "%").length(), textRect);
    }

    /**
     * updateDate calls this again, which rebuilds the paint and re-measures textRect from the new
     * first rate; with an empty list textRect keeps its old bounds.
     */
    private void init() {
        radius = dp2px(80);
        centerPointRadius = dp2px(2);
        xOffset = dp2px(20);
        yOffset = dp2px(5);
        showRateSize = dp2px(10);
        showPriceSize = dp2px(20);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.RED);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(showRateSize);
        if (mRateList.size() > 0) {
            textRect = new Rect();
            mPaint.getTextBounds("其他选项 " + String.valueOf(mRateList.get(0)) + "%", 0, ("其他选项 " + String.valueOf(mRateList.get(0)) + "%").length(), textRect);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int pxWidth = widthSize;
        int pxHeight = heightSize;

        // Without a fixed size it asks for the diameter, the centre dot and, on each side, both
        // offsets plus one label. E.g. radius 160, dot 4, offsets 40 and 10, label height 20, no
        // padding: 320 + 8 + 140 = 468.
        if (heightMode != MeasureSpec.EXACTLY) {
            pxHeight = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + centerPointRadius * 2 + (xOffset + yOffset + textRect.height()) * 2);
        }

        if (widthMode != MeasureSpec.EXACTLY) {
            pxWidth = (int) (getPaddingLeft() + getPaddingRight() + radius * 2 + centerPointRadius * 2 + (xOffset + yOffset + textRect.width()) * 2);
        }
        setMeasuredDimension(pxWidth, pxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (startAngleList != null) {
            startAngleList.clear();
        }
        // drawPrice leaves the larger price size on the paint, so the label size is restored
        // first.
        mPaint.setTextSize(showRateSize);
        // The top and bottom edges carry the same margins, so this oval's height is always twice
        // the radius.
        if (rectF == null)
            rectF = new RectF(getPaddingLeft() + 0 + centerPointRadius + (xOffset + yOffset + textRect.width()),
                    0 + getPaddingTop() + centerPointRadius + (xOffset + yOffset + textRect.height()), 0 + getPaddingLeft() + radius * 2 + centerPointRadius +
                    (xOffset + yOffset + textRect.width()), 0 + getPaddingTop() + radius * 2 + centerPointRadius +
                    (xOffset + yOffset + textRect.height()));
        // The radius less half of a label height plus yOffset, e.g. 160 − (20 + 10) / 2 = 145; it
        // bounds slice touches and spaces labels in sameSide.
        outerRadius = (rectF.bottom - rectF.top - textRect.height() - yOffset) / 2;

        // dealPoint appends one point per slice, so index i matches slice i.
        mPointList = new ArrayList<>();

        // 选中区域
        if (selectedRectF == null) {
            selectedRectF = new RectF();
            selectedRectF.set(rectF.left - 10 * 2, rectF.top - 10 * 2, rectF.right + 10 * 2, rectF.bottom + 10 * 2);
        }

        //绘制圆弧
        for (int i = 0; i < mRateList.size(); i++) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mColorList.get(i));
            startAngleList.add(startAngle);
            if (i == selectedPos) {
                // 选中
                canvas.drawArc(selectedRectF, startAngle, mRateList.get(i) * 360 - offset, true, mPaint);
            } else {
                // 未选中
                canvas.drawArc(rectF, startAngle, mRateList.get(i) * 360 - offset, true, mPaint);
            }

            // 判断是否中心并排的线超出限制
            Log.d("yxjie", "startAngle:" + startAngle);
            Log.d("yxjie", "sweepAngle = " + (mRateList.get(i) * 360 - offset));
            // Consecutive slices under 15 degrees push their elbows further, e.g. three 10-degree
            // slices get 8, 16 and 24 dp; any wider slice resets it to 8 dp.
            if (mRateList.get(i) * 360 - offset < 15 && isLastSweep) {
                enlargeYOffset += dp2px(8);
                isLastSweep = true;
            } else {
                enlargeYOffset = dp2px(8);
                isLastSweep = false;
            }
            isLastSweep = (mRateList.get(i) * 360 - offset < 15);


            //初始化点
            if (isShowRateText) {
                // A lone slice covers the whole circle, so its anchor is a quarter of its sweep
                // past the start (90 degrees, straight below the centre); otherwise the anchor is
                // the slice's midpoint on the oval.
                if (mRateList.size() == 1) {
                    dealPoint(rectF, startAngle, (mRateList.get(i) * 360 - offset) / 4, mPointList);
                } else {
                    dealPoint(rectF, startAngle, (mRateList.get(i) * 360 - offset) / 2, mPointList);  //获取圆弧中点
                }
                Point rateTextPoint = mPointList.get(i);
                mPaint.setColor(Color.parseColor("#00000000"));
                canvas.drawCircle(rateTextPoint.x, rateTextPoint.y, centerPointRadius, mPaint);
                dealRateText(canvas, rateTextPoint, i, mPointList, enlargeYOffset);
            }
            // The next slice starts where this share ends, e.g. shares 0.25 and 0.75 start at 0
            // and 90.
            startAngle += mRateList.get(i) * 360;
        }
        // These are fields, so they are reset for the next draw; otherwise the next pie would
        // start where this one ended and appear rotated.
        startAngle = 0;
        isLastSweep = false;
        lastTextX = 0;
        lastTextY = 0;
        LastYList.clear();


        // E.g. radius 160 gives a hole of about 106.7, painted over the slices' inner parts.
        innerRadius = radius / 1.5f;
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.white_color));
        mPaint.setStyle(Paint.Style.FILL);
        centerOffX = (rectF.left + rectF.right) / 2;
        centerOffY = (rectF.top + rectF.bottom) / 2;
        canvas.drawCircle(centerOffX, centerOffY, innerRadius, mPaint);

        // 绘制偏移位置
        mPaint.setColor(Color.GREEN);
        canvas.drawPoint(centerOffX, centerOffY, mPaint);

        //绘制中心金额部分
        canvas.translate(centerOffX, centerOffY);

        // 绘制开始点
        mPaint.setColor(Color.BLUE);
        canvas.drawPoint(0, 0, mPaint);

        drawTitle(canvas, title, R.color.text_4_color, 0, 0);
        drawPrice(canvas, totalPrice, R.color.text_1_color, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Offsets from the centre found in the last draw; before any draw the centre is 0, 0.
        float tcx = event.getX() - centerOffX;
        float tcy = event.getY() - centerOffY;
        // The centre test uses a square of half-side innerRadius, not a circle, so taps near the
        // square's corners also count as centre taps. The outside test is round.
        if (Math.abs(tcx) < innerRadius && Math.abs(tcy) < innerRadius) {
            // 中间
            if (callback != null) {
                callback.change();
            }
            if (selectedPos != -1) {
                selectedPos = -1;
                postInvalidate();
            }
        } else if (tcx * tcx + tcy * tcy > outerRadius * outerRadius) {
            // 范围外
            if (selectedPos != -1) {
                selectedPos = -1;
                postInvalidate();
            }
        } else {
            // 范围内
            int degrees = (int) (Math.atan2(tcy, tcx) * 180 / Math.PI);
            Log.d("Yxjie", "角度1：" + degrees);
            // Brings upper-half angles into 0–360, e.g. −30 becomes 330.
            if (degrees < 0) {
                degrees += 360;
            }
            Log.d("Yxjie", "角度2：" + degrees);
            // Scanning from the last start picks the last slice starting below the angle, e.g.
            // starts 0, 90, 270 and angle 200 select index 1.
            for (int i = startAngleList.size() - 1; i >= 0; i--) {
                if (degrees > startAngleList.get(i)) {
                    Log.d("Yxjie", "选中范围：" + i);
                    selectedPos = i;
                    postInvalidate();
                    break;
                }
            }

        }
        // Unless the view is clickable, the default handling returns false for the press, so later
        // events of the gesture aren't delivered and each tap is handled when it goes down.
        return super.onTouchEvent(event);
    }

    /**
     * Left-aligned text starts half its width left of x to centre it, and its baseline sits one
     * and a half text heights above y, placing the title above the amount.
     */
    private void drawTitle(Canvas canvas, String title, int colorId, float x, float y) {
        mPaint.setColor(Color.RED);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setColor(ContextCompat.getColor(getContext(), colorId));
        titleRect = new Rect();
        mPaint.getTextBounds(title, 0, title.length(), titleRect);
        canvas.drawText(title, x - titleRect.width() / 2, y - titleRect.height() * 3 / 2, mPaint);
    }

    /**
     * The baseline lies half a text height below y, centring the digits on y; the arrow is centred
     * horizontally with its top half its height below y. Font and bitmap are loaded on every call.
     */
    private void drawPrice(Canvas canvas, String price, int colorId, float x, float y) {
        mPaint.setColor(ContextCompat.getColor(getContext(), colorId));
        mPaint.setTextAlign(Paint.Align.LEFT);
        desRect = new Rect();
        mPaint.setTextSize(showPriceSize);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/dinpro.ttf");
        mPaint.setTypeface(font);
        mPaint.getTextBounds(price, 0, price.length(), desRect);
        canvas.drawText(price, x - desRect.width() / 2, y + desRect.height() / 2, mPaint);

        // 绘制箭头
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_arrow);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        canvas.drawBitmap(bitmap, x - bitmapWidth / 2, y + bitmapHeight / 2, mPaint);
    }

    private void dealRateText(Canvas canvas, Point p, int pos, List<Point> pointList, int enlargeYOffset) {
        // drawPrice leaves the asset font on the shared paint, so labels switch back to the
        // default typeface.
        mPaint.setTypeface(Typeface.DEFAULT);
        if (pos == 0) lastPoint = pointList.get(0);
        else lastPoint = pointList.get(pos - 1);
// 点与对应字段连接线
        float[] lines = new float[8];
        lines[0] = p.x;
        lines[1] = p.y;
        // The threshold equals rectF's centre x when left padding is zero. To its right labels are
        // left-aligned at the leader end, to its left right-aligned, so text always grows away
        // from the pie.
        if (p.x >= radius + centerPointRadius + (xOffset + yOffset + textRect.width())) {
            // 右方
            // 绘制字体对齐
            mPaint.setTextAlign(Paint.Align.LEFT);
            lines[6] = p.x + xOffset;
            // Anchors above the centre line get an elbow that rises, those below one that drops,
            // each by yOffset plus the enlargement.
            if (p.y <= radius + centerPointRadius + (xOffset + yOffset + textRect.height())) {
                // 上方
                lines[2] = p.x + yOffset;
                lines[3] = p.y - yOffset - enlargeYOffset;
                lines[4] = p.x + yOffset;
                lines[5] = p.y - yOffset - enlargeYOffset;
                lines[7] = p.y - yOffset - enlargeYOffset;
            } else {
                // 下方
                lines[2] = p.x + yOffset;
                lines[3] = p.y + yOffset + enlargeYOffset;
                lines[4] = p.x + yOffset;
                lines[5] = p.y + yOffset + enlargeYOffset;
                lines[7] = p.y + yOffset + enlargeYOffset;

            }
        } else {
            // 左方
            mPaint.setTextAlign(Paint.Align.RIGHT);
            lines[6] = p.x - xOffset;
            if (p.y <= radius + centerPointRadius + (xOffset + yOffset + textRect.height())) {
                // 上方
                lines[2] = p.x - yOffset;
                lines[3] = p.y - yOffset - enlargeYOffset;
                lines[4] = p.x - yOffset;
                lines[5] = p.y - yOffset - enlargeYOffset;
                lines[7] = p.y - yOffset - enlargeYOffset;
            } else {
                // 下方
                lines[2] = p.x - yOffset;
                lines[3] = p.y + yOffset + enlargeYOffset;
                lines[4] = p.x - yOffset;
                lines[5] = p.y + yOffset + enlargeYOffset;
                lines[7] = p.y + yOffset + enlargeYOffset;
            }
        }
        // A label whose end is near the last one horizontally and within a label height of any
        // earlier one is retried 8 dp further out. Each retry moves it further, so it ends once
        // clear of all placed labels.
        if (sameSide(lines[6]) && isOverlayY(lines[7])) {
            dealRateText(canvas, p, pos, pointList, enlargeYOffset + dp2px(8));
        } else {
            mPaint.setColor(ContextCompat.getColor(mContext, R.color.theme_color));
            canvas.drawLines(lines, mPaint);
            // The text that follows is drawn with stroke style; the slice loop sets fill again
            // before the next arc.
            mPaint.setStyle(Paint.Style.STROKE);
            if (labels.size() > 0) {
                // The baseline is half a label height below the leader end. labels needs an entry
                // for every slice once it isn't empty.
                canvas.drawText(labels.get(pos), lines[6], lines[7] + textRect.height() / 2, mPaint);
                Log.d("Yxjie", "sameSide = " + sameSide(lines[6]));
                lastTextX = lines[6];
                lastTextY = lines[7];
                LastYList.add(lines[7]);
            }
        }


    }

    /**
     * True when no label has been placed yet, else when the new end lies within half the outer
     * radius of the last one, e.g. within 72.5 for 145.
     */
    private boolean sameSide(float posX) {
        if (lastTextX == 0) {
            return true;
        } else {
            return Math.abs(posX - lastTextX) < outerRadius / 2;
        }
    }

    /**
     * Compares against every label placed in this draw, not just the last.
     */
    private boolean isOverlayY(float textY) {
        if (LastYList.size() == 0) {
            return false;
        } else {
            for (float lastY : LastYList) {
                if (Math.abs(textY - lastY) < textRect.height()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Measuring the arc's full length gives its end point, the spot on the oval at startAngle +
     * sweepAngle; e.g. start 90 and half of a 90-degree sweep lands at 135, lower left.
     */
    private void dealPoint(RectF rectF, float startAngle, float sweepAngle, List<Point> pointList) {
        Path path = new Path();
        path.addArc(rectF, startAngle, sweepAngle);

        PathMeasure pathMeasure = new PathMeasure(path, false);

        float contour = pathMeasure.getLength();
        float[] pos = {0, 0};
        pathMeasure.getPosTan(contour / 1, pos, null);

        float px = pos[0];
        float py = pos[1];

        Point point = new Point(Math.round(px), Math.round(py));
        pointList.add(point);
    }

    /**
     * Keeps the passed lists themselves; colorList must be at least as long as dataList or onDraw
     * runs past its end.
     */
    public void updateDate(List<Float> dataList, List<Integer> colorList, boolean isShowRateText) {
        this.isShowRateText = isShowRateText;
        mRateList = dataList;
        mColorList = colorList;
        init();
        invalidate();
    }

    /**
     * Values are percentages, e.g. 25 → 0.25 → a 90-degree slice. A missing colour falls back to
     * the theme colour, otherwise the string goes through Color.parseColor. A null or empty set
     * draws one full slice with labels off.
     */
    public void updatePieDate(String title, String price, NewChartEntity chartEntity, boolean isParent) {
        this.title = title;
        totalPrice = price;
        if (labels != null)
            labels.clear();

        if (colorList != null)
            colorList.clear();

        if (rateList != null)
            rateList.clear();

        if (isParent) {
            if (chartEntity != null && chartEntity.getParent().size() != 0) {
                for (PieEntity pie: chartEntity.getParent()) {
                    rateList.add((float) (pie.getValue() / 100.0));
                    if (pie.getColor() == null) {
                        colorList.add(ContextCompat.getColor(getContext(), R.color.theme_color));
                    } else {
                        colorList.add(Color.parseColor(pie.getColor()));
                    }
                    labels.add(pie.getName());
                }
                updateDate(rateList, colorList, true);
            } else {
                rateList.add((float) 1);
                colorList.add(getResources().getColor(R.color.theme_color));
                updateDate(rateList, colorList, false);
            }
        } else {
            if (chartEntity != null && chartEntity.getChild().size() != 0) {
                for (PieEntity pie: chartEntity.getChild()) {
                    rateList.add((float) (pie.getValue() / 100.0));
                    if (pie.getColor() == null) {
                        colorList.add(ContextCompat.getColor(getContext(), R.color.theme_color));
                    } else {
                        colorList.add(Color.parseColor(pie.getColor()));
                    }
                    labels.add(pie.getName());
                }
                updateDate(rateList, colorList, true);
            } else {
                rateList.add((float) 1);
                colorList.add(getResources().getColor(R.color.theme_color));
                updateDate(rateList, colorList, false);
            }
        }

    }

    /**
     * Rounds through "#.00", e.g. 3.14159 → "3.14" → 3.14.
     */
    private float formatFloat(float value) {
        DecimalFormat df = new DecimalFormat("#.00");
        return Float.parseFloat(df.format(value));
    }

    /**
     * Truncates toward zero, e.g. 80 dp at density 2.0 → 160 px.
     */
    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Like dp2px but also scales with the user's font size setting.
     */
    protected int sp2px(int sp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
    }

    /**
     * Called on each touch that lands in the centre square.
     */
    public interface IChangeCallback {
        void change();
    }

    /**
     * The pattern needs no integer digit, so 0.5 formats as ".50" and 25 as "25.00".
     */
    public String getFormatPercentRate(float rate) {
        DecimalFormat df = new DecimalFormat(".00");
        return df.format(rate);
    }
}

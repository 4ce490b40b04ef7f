/*
 * ViewGroup that places children left to right and wraps to a new line when the next child would
 * pass the content width. It supports optional fixed columns, a line limit and a horizontal
 * gravity applied to each line. Settings come from the platform attributes horizontalSpacing,
 * verticalSpacing, numColumns, maxLines and gravity, or from setters that request a new layout
 * (setGravity only on a change). onMeasure walks the children to add up the line heights. onLayout
 * repeats the same line breaking, gathering each line's children in mCache and handing each
 * finished line to layoutSameLineChild, which shifts it by gravity and places the views side by
 * side.
 */
package com.bririlor.petbook.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FlowColumnLayout extends ViewGroup {

    /**
     * initView reads these attributes by position, so this order must match the indices 0 to 4
     * used there.
     */
    private static final int[] LAYOUT_ATTRS = new int[]{android.R.attr.horizontalSpacing, android.R.attr.verticalSpacing, android.R.attr.numColumns, android.R.attr.maxLines, android.R.attr.gravity};
    private float hSpacing = 0.0f;      // 水平间距
    private float vSpacing = 0.0f;      // 垂直间距
    private int colCount = 0;           // 列数
    private int maxLines = 0;           // 最大行数
    private int mGravity = 0;           // 对齐方式
    /**
     * Children of the line being built in onLayout; layoutSameLineChild empties it after placing
     * them.
     */
    private ArrayList<View> mCache = new ArrayList<>();

    public FlowColumnLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public FlowColumnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public FlowColumnLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FlowColumnLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    public float getHorizontalSpacing() {
        return this.hSpacing;
    }

    public void setHorizontalSpacing(float horizontalSpacing) {
        this.hSpacing = horizontalSpacing;
        requestLayout();
    }

    public float getVerticalSpacing() {
        return this.vSpacing;
    }

    public void setVerticalSpacing(float verticalSpacing) {
        this.vSpacing = verticalSpacing;
        requestLayout();
    }

    public int getColumns() {
        return this.colCount;
    }

    public void setColumns(int columns) {
        this.colCount = columns;
        requestLayout();
    }

    public int getGravity() {
        return this.mGravity;
    }

    public void setGravity(int gravity) {
        if (mGravity != gravity) {
            mGravity = gravity;
            requestLayout();
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
            // Spacing is read as whole pixels and then stored as a float. A missing attribute
            // leaves 0, which means no spacing, free column widths, no line limit and left
            // alignment.
            this.hSpacing = a.getDimensionPixelOffset(0, 0);
            this.vSpacing = a.getDimensionPixelOffset(1, 0);
            this.colCount = a.getInt(2, 0);
            this.maxLines = a.getInt(3, 0);
            this.mGravity = a.getInt(4, 0);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size of the width spec is used whatever its mode, so the view always claims the full
        // offered width.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int count = this.getChildCount();
        float allLineW = maxWidth - this.getPaddingLeft() - this.getPaddingRight();
        // With no children the height is 0 and no padding is added.
        float allLineH = count > 0 ? this.getPaddingTop() : 0.0F;
        int lineCount = 0;
        float sameLineW = 0.0F;
        float sameLineH = 0.0F;

        for (int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // With fixed columns, each child's layout width is overwritten before measuring:
                // the content width minus the gaps, split evenly. For example, 320 px of content
                // with 3 columns and 10 px spacing gives (320-20)/3 = 100 px.
                if (this.colCount > 0) {
                    int grandW = (int) (allLineW - this.hSpacing * (this.colCount - 1));
                    child.getLayoutParams().width = grandW / this.colCount;
                }

                this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
                int childW = child.getMeasuredWidth();
                int childH = child.getMeasuredHeight();
                // A rounded line width of 0 means no line is open, so this child starts one.
                if (Math.round(sameLineW) == 0) {
                    // A child at least as wide as the content gets a line to itself: its height
                    // plus the vertical gap is added at once, and the line is closed.
                    if (childW >= allLineW) {
                        allLineH += childH + this.vSpacing;
                        ++lineCount;
                        sameLineW = 0.0F;
                        sameLineH = 0.0F;
                        if (this.maxLines > 0 && lineCount == this.maxLines) {
                            break;
                        }
                    } else {
                        sameLineW += childW;
                        sameLineH = childH;
                        allLineH += sameLineH;
                    }
                } else if (sameLineW + childW + this.hSpacing > allLineW) {
                    ++lineCount;
                    if (this.maxLines > 0 && lineCount == this.maxLines) {
                        break;
                    }
                    sameLineW = childW;
                    sameLineH = childH;
                    allLineH += this.vSpacing + sameLineH;
                } else {
                    sameLineW += childW + this.hSpacing;
                    // Only the amount by which this child is taller than the line is added, so
                    // allLineH always includes the tallest child of the open line.
                    if (sameLineH < childH) {
                        allLineH += childH - sameLineH;
                        sameLineH = childH;
                    }
                }
            }
        }

        // When the last line was a full-width child, the vertical gap added after it is taken
        // back.
        if (Math.round(sameLineW) == 0 && count > 0) {
            allLineH -= this.vSpacing;
        }

        // Bottom padding is added only when there is at least one child.
        super.setMeasuredDimension(maxWidth, (int) (allLineH + (count > 0 ? this.getPaddingBottom() : 0.0F)));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = this.getMeasuredWidth();
        int count = this.getChildCount();
        float allLineW = maxWidth - this.getPaddingLeft() - this.getPaddingRight();
        // The x start (left padding) of each line.
        float lineLeft = this.getPaddingLeft();
        float allLineV = this.getPaddingTop();
        float sameLineW = 0.0F;
        float sameLineH = 0.0F;
        int lineCount = 0;
        this.mCache.clear();

        int i;
        for (i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            // This pass must mirror onMeasure's line breaks, or children would be placed outside
            // the measured height; like there, gone children take no room.
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            if (Math.round(sameLineW) == 0) {
                this.mCache.add(child);
                if (childW >= allLineW) {
                    // A full-width child is placed alone at once, with its own width as the
                    // occupied width for gravity.
                    this.layoutSameLineChild((int) lineLeft, (int) allLineV, this.mCache, childW, (int) allLineW);
                    allLineV += childH + this.vSpacing;
                    ++lineCount;
                    sameLineW = 0.0F;
                    sameLineH = 0.0F;
                    if (this.maxLines > 0 && lineCount == this.maxLines) {
                        sameLineW = childW;
                        // this child is already laid out on the last allowed line, keep it visible
                        ++i;
                        break;
                    }
                } else {
                    sameLineW += childW;
                    sameLineH = childH;
                }
            } else if (sameLineW + childW + this.hSpacing > allLineW) {
                // The open line is placed, using the width it had built up, before this child
                // starts the next line.
                this.layoutSameLineChild((int) lineLeft, (int) allLineV, this.mCache, (int) sameLineW, (int) allLineW);
                allLineV += sameLineH + this.vSpacing;
                ++lineCount;
                sameLineW = childW;
                sameLineH = childH;
                // The child that overflowed the last allowed line is not laid out; it and all
                // later children get an empty frame below.
                if (this.maxLines > 0 && lineCount == this.maxLines) {
                    break;
                }

                // The child joins the new line only after the limit check, so a child that broke
                // the limit is never placed.
                this.mCache.add(child);
            } else {
                this.mCache.add(child);
                sameLineW += this.hSpacing + childW;
                if (sameLineH < childH) {
                    sameLineH = childH;
                }
            }
        }

        // children beyond maxLines are hidden
        for (; i < count; ++i) {
            // An empty frame hides them only until a later pass finds room for them.
            this.getChildAt(i).layout(0, 0, 0, 0);
        }

        // Places the last open line still held in mCache. After a maxLines break the cache is
        // already empty, so nothing more is placed.
        this.layoutSameLineChild((int) lineLeft, (int) allLineV, this.mCache, (int) sameLineW, (int) allLineW);
        this.mCache.clear();
    }

    private void layoutSameLineChild(int l, int t, List<View> viewList, int occupyWidth, int maxWidth) {
        // Horizontal centering puts half the free space before the first child, right gravity
        // all of it.
        int horizontal = this.mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        // If the line is wider than the content, no offset is applied and the line starts at the
        // left padding. With 300 px of content and a 200 px line, centring adds 50 px and right
        // gravity adds 100 px.
        if (horizontal == Gravity.CENTER_HORIZONTAL && maxWidth >= occupyWidth) {
            l += (int) ((maxWidth - occupyWidth) * 0.5F);
        } else if (horizontal == Gravity.RIGHT && maxWidth >= occupyWidth) {
            l += maxWidth - occupyWidth;
        }

        Iterator<View> iterator = viewList.iterator();

        while (iterator.hasNext()) {
            View v = iterator.next();
            int vW = v.getMeasuredWidth();
            int vH = v.getMeasuredHeight();
            // The right edge is clamped to the content width, so a wider child gets a frame cut to
            // fit.
            v.layout(l, t, Math.min(vW, maxWidth) + l, vH + t);
            // The next child starts after this one's full measured width plus the spacing, even
            // when this child's frame was clamped.
            l = (int) (l + (vW + this.hSpacing));
        }

        // Emptying the list lets onLayout reuse mCache for the next line.
        viewList.clear();
    }

}

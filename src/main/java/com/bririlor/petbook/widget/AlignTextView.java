/*
 * Text view that justifies plain-string text by drawing each character itself and spreading the
 * leftover width evenly over the gaps between characters. onDraw replaces the standard drawing
 * only when the text is a String. It walks the existing layout's lines and hands every line but
 * the last to drawScaledText. The last line is drawn unstretched from the left padding, unless
 * alignOnlyOneLine is set and the whole text fits on one line.
 */
package com.bririlor.petbook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import com.bririlor.petbook.R;

public class AlignTextView extends AppCompatTextView {

    private boolean alignOnlyOneLine;

    public AlignTextView(Context context) {
        this(context, null);
    }

    public AlignTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AlignTextView);
        // When true, a text that fits on one line is also stretched.
        alignOnlyOneLine = typedArray.getBoolean(R.styleable.AlignTextView_alignOnlyOneLine, false);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence charSequence = getText();
        // Spanned or other CharSequence text goes through the normal drawing, so its styling still
        // renders.
        if (!(charSequence instanceof String)) {
            super.onDraw(canvas);
            return;
        }
        String content = (String) charSequence;
        // super.onDraw is skipped, so the paint takes the current text colour here, as it would.
        getPaint().setColor(getCurrentTextColor());
        Layout layout = getLayout();
        for (int i = 0; i < layout.getLineCount(); i++) {
            // Layout baselines are measured from the layout's top, so adding the top padding moves
            // them into view coordinates.
            int lineBaseLine = layout.getLineBaseline(i) + getPaddingTop();
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            if(alignOnlyOneLine && layout.getLineCount() == 1) {
                String line = content.substring(lineStart, lineEnd);
                float lineWidth = StaticLayout.getDesiredWidth(content, lineStart, lineEnd, getPaint());
                drawScaledText(canvas, line, lineBaseLine, lineWidth);
            }else {
                if (i == layout.getLineCount() - 1) {
                    // The last line takes the rest of the text from its start and is drawn as it
                    // is, with no stretching.
                    String remainText = content.substring(lineStart);
                    canvas.drawText(remainText, getPaddingLeft(), lineBaseLine, getPaint());
                    break;
                } else {
                    String line = content.substring(lineStart, lineEnd);
                    float lineWidth = StaticLayout.getDesiredWidth(content, lineStart, lineEnd, getPaint());
                    drawScaledText(canvas, line, lineBaseLine, lineWidth);
                }
            }
        }
    }

    private void drawScaledText(Canvas canvas, String lineText, float lineY, float lineWidth) {
        // An empty line has nothing to draw, and the charAt call below would throw on it.
        if(lineText.length() < 1) {
            return;
        }
        float x = getPaddingLeft();
        boolean endWithNewline = lineText.charAt(lineText.length() - 1) == '\n';
        int gaps = lineText.length() - 1;
        // A line ending in a line break closes a paragraph and stays unjustified; a single
        // character has no gap to widen.
        if (endWithNewline || gaps == 0) {
            canvas.drawText(lineText, x, lineY, getPaint());
            return;
        }
        // The free space is the view width minus the line's natural width and the horizontal
        // padding, split over the gaps. For example, a 300 px view with 10 px padding on each side
        // and a 5-character line measuring 200 px gives (300-200-20)/4 = 20 px added after each
        // character.
        float d = (getMeasuredWidth() - lineWidth - getPaddingLeft() - getPaddingRight()) / gaps;
        for (int j = 0; j < lineText.length(); ++j) {
            String c = String.valueOf(lineText.charAt(j));
            float cw = StaticLayout.getDesiredWidth(c, getPaint());
            canvas.drawText(c, x, lineY, getPaint());
            // Each character advances by its own width plus the shared extra gap, so the last
            // character ends near the right padding edge.
            x += cw + d;
        }
    }
}

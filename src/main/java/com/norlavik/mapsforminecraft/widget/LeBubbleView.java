package com.norlavik.mapsforminecraft.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.TextView;

/**
 * A text bubble with an arrow on one side. The arrow sits at a fraction of that side's length,
 * measured from its left or top end.
 */
public class LeBubbleView extends TextView {

    public enum ArrowDirection {
        /** Arrow on the right side, for a bubble left of its anchor. */
        RIGHT,
        /** Arrow on the top side, for a bubble below its anchor. */
        TOP
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float mArrowSize;
    private final float mArrowPosition;
    private final ArrowDirection mDirection;

    public LeBubbleView(Context context, float arrowPosition, ArrowDirection direction) {
        super(context);
        mArrowPosition = arrowPosition;
        mDirection = direction;
        mArrowSize = 10 * getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.argb(230, 33, 33, 33));
        setTextColor(Color.WHITE);
        int padding = (int) mArrowSize;
        // The arrow's side gets twice the padding, so the text stays clear of it.
        setPadding(padding, direction == ArrowDirection.TOP ? 2 * padding : padding,
                direction == ArrowDirection.RIGHT ? 2 * padding : padding, padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float a = mArrowSize;
        mPath.reset();
        if (mDirection == ArrowDirection.RIGHT) {
            float y = h * mArrowPosition;
            mPath.addRoundRect(new RectF(0, 0, w - a, h), a, a, Path.Direction.CW);
            mPath.moveTo(w - a, y - a);
            mPath.lineTo(w, y);
            mPath.lineTo(w - a, y + a);
        } else {
            float x = w * mArrowPosition;
            mPath.addRoundRect(new RectF(0, a, w, h), a, a, Path.Direction.CW);
            mPath.moveTo(x - a, a);
            mPath.lineTo(x, 0);
            mPath.lineTo(x + a, a);
        }
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }
}

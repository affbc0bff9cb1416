/*
 * Places a text bubble in a PopupWindow beside an anchor view. init must run before show, because
 * it stores the anchor and builds the bubble view and the popup. show measures the bubble and
 * works out window coordinates that line the arrow tip up with the anchor's middle.
 * dismissBubblePopupWindow closes the popup only if it exists and is showing.
 */
package com.norlavik.mapsforminecraft.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a LeBubbleView in a popup beside an anchor view, its arrow pointing at the anchor: a RIGHT
 * arrow puts the bubble left of the anchor, a TOP arrow puts it below.
 */
public class LeBubbleTextViewHelper {
    private final String mText;
    private final float mArrowPosition;
    private final LeBubbleView.ArrowDirection mDirection;
    private View mAnchor;
    private LeBubbleView mBubbleView;
    private PopupWindow mPopupWindow;

    public LeBubbleTextViewHelper(String text, float arrowPosition, LeBubbleView.ArrowDirection direction) {
        mText = text;
        mArrowPosition = arrowPosition;
        mDirection = direction;
    }

    public void init(View anchor) {
        mAnchor = anchor;
        mBubbleView = new LeBubbleView(anchor.getContext(), mArrowPosition, mDirection);
        mBubbleView.setText(mText);
        mPopupWindow = new PopupWindow(mBubbleView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background leaves only the bubble's own drawn shape visible.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public LeBubbleView getBubbleView() {
        return mBubbleView;
    }

    public void show() {
        // Measuring with UNSPECIFIED gives the bubble's natural size before it is shown, which the
        // placement needs.
        mBubbleView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = mBubbleView.getMeasuredWidth();
        int height = mBubbleView.getMeasuredHeight();
        int[] anchor = new int[2];
        mAnchor.getLocationInWindow(anchor);
        int x;
        int y;
        if (mDirection == LeBubbleView.ArrowDirection.RIGHT) {
            x = anchor[0] - width;
            // The bubble sits left of the anchor, with the point at mArrowPosition of its height
            // level with the anchor's centre; e.g. a 200x80 bubble at 0.5 beside a 40-high anchor
            // at (500, 300) goes to (300, 280).
            y = anchor[1] + mAnchor.getHeight() / 2 - (int) (height * mArrowPosition);
        } else {
            // Every direction other than RIGHT places the bubble below the anchor; e.g. a 200-wide
            // bubble at 0.25 under a 60-wide anchor at x 100 gets x 80.
            x = anchor[0] + mAnchor.getWidth() / 2 - (int) (width * mArrowPosition);
            y = anchor[1] + mAnchor.getHeight();
        }
        mPopupWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dismissBubblePopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}

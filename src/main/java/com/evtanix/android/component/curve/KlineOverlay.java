/*
 * Overlay graph that draws a tech title, a legend and cursor info over the base drawing, and turns
 * taps on it into numbered operations for the operation listener. layoutChildren pins the title
 * top-right and gives the legend the leftover width. drawContent draws the base content first and
 * then these children. onTouchEvent sends an operation only on finger-up inside the overlay.
 */
package com.evtanix.android.component.curve;

import android.graphics.Canvas;
import android.view.MotionEvent;

public class KlineOverlay extends CurveGraph {

    public KlineOverlay(CurveContext context, int id, int unitId) {
        super(context, id, unitId);
    }

    @Override
    protected void onReset() {
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (techTitle != null) {
            techTitle.measure(this.widthSpec, this.heightSpec);
            techTitle.setPosition(0, 0);
            // Right-aligns the title: with left 0, width 1080 and a title layout width of 300, the
            // title starts at x = 780.
            techTitle.left = this.left + this.width
                    - techTitle.getLayoutParams().width;
            techTitle.top = this.top;
        }
        if (legend != null) {
            legend.measure(this.widthSpec, this.heightSpec);
            legend.setPosition(0, 0);
            legend.left = this.left;
            legend.top = this.top;
            if (techTitle != null) {
                // The legend gets only the width the title leaves, so the two do not overlap;
                // without a title its width is not changed here.
                legend.width = this.width - techTitle.width;
            }
        }
    }

    @Override
    protected void drawContent(int w, int h, Canvas canvas) {
        super.drawContent(w, h, canvas);
        canvas.save();
        canvas.translate(this.left, this.top);
        if (cursorInfo != null) {
            boolean isPad = AppConfig.isTablet(this.getCurveUnit().rid);
            // Both spans come from the overlay width: an 800-wide phone overlay gets xSpan 200 and
            // ySpan 160, while a tablet gets 100 for both.
            int xSpan = isPad ? this.width / 8 : this.width / 4;
            int ySpan = isPad ? this.width / 8 : this.width / 5;
            cursorInfo.draw(this.left, this.top, this.width,
                    this.height, xSpan, ySpan, canvas);
        }
        if (this.techTitle != null) {
            this.techTitle.draw(canvas);
        }
        if (legend != null) {
            legend.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = true;
        CurveUnit curveUnit = getCurveUnit();
        float x = event.getX();
        float y = event.getY();
        if (contains(x, y) && operationListener != null
                && event.getAction() == MotionEvent.ACTION_UP) {
            // A tap inside the visible cursor-info box sends operation 17 and returns at once, so
            // the title and default operations are not also sent.
            if (cursorInfo != null && cursorInfo.visibility == 0) {
                // 判断是否点在十字光标知道区域
                int width = cursorInfo.getWidth();
                int height = cursorInfo.getHeight();
                int left = cursorInfo.getLeft();
                int top = cursorInfo.getTop();
                if (x >= left && x <= left + width && y >= top
                        && y <= top + height) {
                    // 点在十字光标上的信息上
                    operationListener.handleOperation(this,
                            17, event);
                    return consumed;
                }
            }
            // Otherwise the visible title gets operation 18, and any other tap gets 4 unless the
            // unit is empty; the event counts as consumed even when nothing is sent.
            if (techTitle != null && techTitle.getVisibility() == 0 && techTitle.contains(x, y)) {
                // 点在副图标题
                operationListener.handleOperation(this,
                        18, event);
            } else if (!curveUnit.isEmptyUnit()) {
                operationListener.handleOperation(this,
                        4, event);
            }
        } else {
            consumed = false;
        }
        return consumed;
    }
}

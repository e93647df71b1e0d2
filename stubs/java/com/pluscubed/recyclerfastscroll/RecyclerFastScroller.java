// Small working replacement for a RecyclerView fast-scroll handle. No outside library or service
// is behind it: it draws a handle beside the list and scrolls the list when dragged.
package com.pluscubed.recyclerfastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerFastScroller extends View {

    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF handleRect = new RectF();
    private RecyclerView recyclerView;

    public RecyclerFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        handlePaint.setColor(Color.GRAY);
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                invalidate();
            }
        });
        invalidate();
    }

    /**
     * Only this one colour is kept, so the handle looks the same while it is dragged, whereas the
     * library scroller switches to a separate pressed colour.
     */
    public void setHandleNormalColor(int color) {
        handlePaint.setColor(color);
        invalidate();
    }

    /**
     * The handle is drawn whenever the list can scroll and never fades out, whereas the library
     * scroller hides itself after a delay once scrolling stops.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (recyclerView == null) return;
        int range = recyclerView.computeVerticalScrollRange();
        int extent = recyclerView.computeVerticalScrollExtent();
        if (range <= extent || getHeight() <= 0) return;

        float density = getResources().getDisplayMetrics().density;
        float handleHeight = Math.max(48 * density, getHeight() * (float) extent / range);
        handleHeight = Math.min(handleHeight, getHeight());
        float fraction = (float) recyclerView.computeVerticalScrollOffset() / (range - extent);
        fraction = Math.max(0f, Math.min(1f, fraction));
        float top = fraction * (getHeight() - handleHeight);

        handleRect.set(0, top, getWidth(), top + handleHeight);
        float radius = Math.min(getWidth() / 2f, 4 * density);
        canvas.drawRoundRect(handleRect, radius, radius, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return false;
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount == 0 || getHeight() <= 0) return false;

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
            int pos = Math.round(fraction * (itemCount - 1));
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(pos, 0);
            } else {
                recyclerView.scrollToPosition(pos);
            }
            invalidate();
        }
        return true;
    }
}

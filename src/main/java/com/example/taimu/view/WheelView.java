/*
 * Shows NumericWheelAdapter items as a vertical column centred on currentItem. A drag adds to
 * dragOffset, each whole item height of it becomes one setCurrentItem step, and that step notifies
 * the OnWheelChangedListeners in the order they were added. The leftover pixels shift the drawn
 * rows between steps and are dropped on release. Cyclic mode wraps indices both in setCurrentItem
 * and in onDraw; without it, the first and last items are hard stops.
 */
package com.example.taimu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.example.taimu.view.ui.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of adapter items. The current item sits in the middle; a drag of one item
 * height moves it by one.
 */
public class WheelView extends View
{

    private final List<OnWheelChangedListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemHeight;
    private NumericWheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private float lastY;
    // Drag distance not yet turned into whole items, always within (-itemHeight, itemHeight).
    private float dragOffset;

    public WheelView(Context context)
    {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        // Rows are 36 dp tall and the text is 18 sp, both scaled by the current display metrics.
        itemHeight = DisplayUtils.dpToPx(36, getResources());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
    }

    public void setAdapter(NumericWheelAdapter adapter)
    {
        this.adapter = adapter;
        // Keeps the current item within the new range, without telling the listeners.
        int count = getCount();
        // Shrinking the range pulls the index to the new last item: current 10 with 5 items
        // becomes 4, and an empty adapter gives 0.
        if (currentItem >= count)
            currentItem = Math.max(0, count - 1);
        requestLayout();
        invalidate();
    }

    public NumericWheelAdapter getAdapter()
    {
        return adapter;
    }

    public void setVisibleItems(int count)
    {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic)
    {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener)
    {
        listeners.add(listener);
    }

    public int getCurrentItem()
    {
        return currentItem;
    }

    /**
     * Out-of-range indices are ignored, or wrapped when cyclic. Listeners hear only real changes,
     * after the new item is set, so a listener setting the same item again is a no-op.
     */
    public void setCurrentItem(int index)
    {
        int count = getCount();
        if (count == 0)
            return;
        if (index < 0 || index >= count)
        {
            if (!cyclic)
                return;
            // Java's % keeps the sign, so count is added before the second %. With 12 items, -1
            // becomes (-1 + 12) % 12 = 11 and 13 becomes 1.
            index = (index % count + count) % count;
        }
        if (index == currentItem)
            return;
        int old = currentItem;
        currentItem = index;
        invalidate();
        // The indexed loop re-reads the size on each pass, so a listener added during a callback
        // is still called.
        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).onChanged(this, old, index);
    }

    private int getCount()
    {
        // A negative item count is treated as empty.
        return adapter == null ? 0 : Math.max(0, adapter.getItemsCount());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The width reserves one item height plus the padding, then adds the wider of the first
        // and last item texts only.
        int width = itemHeight + getPaddingLeft() + getPaddingRight();
        int count = getCount();
        if (count > 0)
            width += (int) Math.max(paint.measureText(adapter.getItem(0)), paint.measureText(adapter.getItem(count - 1)));
        // The height is the visible rows times the row height: 5 rows of 36 dp is 180 dp before
        // the parent spec applies.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(visibleItems * itemHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int count = getCount();
        if (count == 0)
            return;
        float centerX = getWidth() / 2f, centerY = getHeight() / 2f;
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        // ascent is negative, so this offset moves the baseline to put the glyphs' vertical middle
        // on y.
        float textOffset = -(paint.descent() + paint.ascent()) / 2f;
        // One extra row beyond each edge is drawn so items sliding in during a drag are visible; 5
        // visible items give half 3, which draws rows -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++)
        {
            int index = currentItem + i;
            // Without cyclic mode, indices before 0 or past the end go to the adapter as they are,
            // and a null text skips that row.
            if (cyclic)
                index = (index % count + count) % count;
            String text = adapter.getItem(index);
            if (text == null)
                continue;
            float y = centerY + i * itemHeight + dragOffset;
            // Current item dark, the others fading with distance from the centre.
            float distance = Math.abs(y - centerY) / itemHeight;
            paint.setColor(i == 0 ? 0xFF333333 : 0xFF888888);
            // setColor resets the alpha, so alpha must be set after it. At 2 rows from the centre,
            // alpha is 255 - 120 = 135, and it bottoms out at 40 from about 3.6 rows.
            paint.setAlpha(Math.max(40, (int) (255 - distance * 60)));
            canvas.drawText(text, centerX, y + textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int count = getCount();
        if (!isEnabled() || count == 0)
            return false;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                ViewParent parent = getParent();
                // This stops a scrolling parent from taking over the vertical moves mid-drag.
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // With a row of 72 px, a total of 150 px down takes two steps back and leaves 6
                // px.
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down brings earlier items to the centre.
                while (dragOffset >= itemHeight)
                {
                    dragOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                // When setCurrentItem refuses a step past an end, the offset is still reduced, so
                // it stays below one item height.
                while (dragOffset <= -itemHeight)
                {
                    dragOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                // Without cyclic mode, the end items may not be dragged past the centre. The count
                // is read again because a listener may have changed the adapter during the steps
                // above.
                if (!cyclic && (currentItem == 0 && dragOffset > 0 || currentItem == getCount() - 1 && dragOffset < 0))
                    dragOffset = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // There is no fling or snap animation; a release or cancel simply drops the
                // partial drag.
                dragOffset = 0;
                invalidate();
                break;
        }
        return true;
    }
}

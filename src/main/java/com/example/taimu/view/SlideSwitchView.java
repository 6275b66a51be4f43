/*
 * Paints a pill-shaped track with a white knob at the left or right end, coloured by the opened
 * flag. onTouchEvent turns a release inside the bounds into performClick, which picks toggleToOn
 * or toggleToOff from the current flag. Callers decide whether to accept the change and call
 * setOpened, which stores the flag and redraws.
 */
package com.example.taimu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch. A tap only asks the listener; the state changes through setOpened.
 */
public class SlideSwitchView extends View
{

    public interface OnStateChangedListener
    {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SlideSwitchView(Context context)
    {
        super(context);
    }

    public SlideSwitchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener)
    {
        this.listener = listener;
    }

    public boolean isOpened()
    {
        return opened;
    }

    public void setOpened(boolean opened)
    {
        this.opened = opened;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 50 by 28 dp, and resolveSize lets an exact or smaller parent spec
        // win; at density 2 the default is 100 by 56 px.
        setMeasuredDimension(resolveSize(Math.round(50 * density), widthMeasureSpec),
                resolveSize(Math.round(28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // A radius of half the height makes the track ends semicircles and puts the knob centre
        // one radius in from either end.
        float width = getWidth(), height = getHeight(), radius = height / 2f;
        track.set(0, 0, width, height);
        paint.setColor(opened ? 0xFF4CD964 : 0xFFCCCCCC);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // A knob of 85% of the radius leaves a thin ring of track colour around it.
        canvas.drawCircle(opened ? width - radius : radius, radius, radius * 0.85f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // When disabled, events stay unconsumed, so no click can reach the listener.
        if (!isEnabled())
            return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP)
        {
            float x = event.getX(), y = event.getY();
            // A release outside the view counts as a cancelled tap and does not click.
            if (x >= 0 && x < getWidth() && y >= 0 && y < getHeight())
                performClick();
        }
        // Consuming ACTION_DOWN as well is what lets the view receive the later ACTION_UP.
        return true;
    }

    @Override
    public boolean performClick()
    {
        // super.performClick runs any OnClickListener and accessibility handling; with no listener
        // its result is passed on unchanged.
        boolean handled = super.performClick();
        if (listener == null)
            return handled;
        if (opened)
            listener.toggleToOff(this);
        else
            listener.toggleToOn(this);
        return true;
    }
}

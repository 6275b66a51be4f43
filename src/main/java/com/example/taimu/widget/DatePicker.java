/*
 * Shows three side-by-side wheels for year, month and day that share one Calendar holding the
 * chosen date, starting at today. Turning a wheel writes into the Calendar, reports the date to
 * the OnChangeListener and rebuilds the day wheel for that month's length. The setters move wheels
 * by index, and onMeasure pushes the Calendar back into the wheels. Indexes are offsets: year
 * index 0 is 1900, and month or day index 0 is the first.
 */
package com.example.taimu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.example.taimu.view.NumericWheelAdapter;
import com.example.taimu.view.OnWheelChangedListener;
import com.example.taimu.view.WheelView;

import org.xutils.common.util.DensityUtil;

import java.util.Calendar;

public class DatePicker extends LinearLayout
{

    public static interface OnChangeListener
    {

        /**
         * month runs 1 to 12, and dayOfWeek is a Calendar constant such as Calendar.SUNDAY.
         */
        void onChange(int year, int month, int day, int dayOfWeek);
    }

    private Calendar calendar = Calendar.getInstance();
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    /**
     * Null until setOnChangeListener is called; every wheel listener checks it before calling
     * back.
     */
    private OnChangeListener listener;
    private OnWheelChangedListener yearListener = new OnWheelChangedListener()
    {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue)
        {
            // Index to year: index 124 is 2024.
            setKeepingDay(Calendar.YEAR, newValue + 1900);
            if (listener != null)
                listener.onChange(getYear(), getMonth(), getDay(), getDayOfWeek());
            // Re-sync the month and day wheels.
            setMonth(getMonth());
            // setKeepingDay may have clamped the day and replaced the day adapter, so the month
            // and day wheels are pointed back at the Calendar's values.
            setDay(getDay());
        }
    };
    private OnWheelChangedListener monthListener = new OnWheelChangedListener()
    {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue)
        {
            // Month wheel indexes 0 to 11 match Calendar.MONTH directly, so no offset is added
            // here.
            setKeepingDay(Calendar.MONTH, newValue);
            if (listener != null)
                listener.onChange(getYear(), getMonth(), getDay(), getDayOfWeek());
            setMonth(getMonth());
            setDay(getDay());
        }
    };
    private OnWheelChangedListener dayListener = new OnWheelChangedListener()
    {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue)
        {
            // Index 0 is day 1.
            calendar.set(Calendar.DATE, newValue + 1);
            if (listener != null)
                listener.onChange(getYear(), getMonth(), getDay(), getDayOfWeek());
            dayWheel.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DATE), "%02d日"));
        }
    };

    public DatePicker(Context context)
    {
        super(context);
        init(context);
    }

    public DatePicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        yearWheel = new WheelView(context);
        int yearNumColumns = 5;//列数
        int horizontalSpacing = 30;//展示间隔
        // Worked example: if getScreenWidth() returns 1080, the column width is (1080 - 20) / 5 = 212, and the
        // month wheel gets 212 - 30 = 182.
        int columnWidth = (DensityUtil.getScreenWidth() - 20) / yearNumColumns;
        LinearLayout.LayoutParams yearLayoutParams = new LayoutParams(columnWidth, LayoutParams.WRAP_CONTENT);
        yearWheel.setLayoutParams(yearLayoutParams);
        // This 1900 start is what makes the wheel index equal year minus 1900 in setYear and the
        // year listener.
        yearWheel.setAdapter(new NumericWheelAdapter(1900, 2100, "%02d年"));
        yearWheel.setVisibleItems(5);
        yearWheel.setCyclic(false);
        yearWheel.addChangingListener(yearListener);
        addView(yearWheel);


        monthWheel = new WheelView(context);
        LinearLayout.LayoutParams monthLayoutParams = new LinearLayout.LayoutParams(columnWidth - horizontalSpacing
                , LayoutParams.WRAP_CONTENT);
        monthWheel.setLayoutParams(monthLayoutParams);
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d月"));
        monthWheel.setVisibleItems(5);
        monthWheel.setCyclic(false);
        monthWheel.addChangingListener(monthListener);
        addView(monthWheel);


        dayWheel = new WheelView(context);
        LinearLayout.LayoutParams dayLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dayWheel.setLayoutParams(dayLayoutParams);
        // Sized to the current month at construction; later year or month changes rebuild it in
        // setKeepingDay.
        dayWheel.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DATE), "%02d日"));
        dayWheel.setVisibleItems(5);
        dayWheel.setCyclic(false);
        dayWheel.addChangingListener(dayListener);
        addView(dayWheel);
    }

    /**
     * Sets the year or month, keeping the day within the month it lands in (Mar 31 becomes Apr 30,
     * Feb 29 becomes Feb 28 in a non-leap year), and gives the day wheel that month's days.
     */
    private void setKeepingDay(int field, int value)
    {
        int day = getDay();
        // Moving to day 1 first keeps the lenient Calendar from rolling over: keeping Jan 31 while
        // MONTH becomes February would resolve into March, and getActualMaximum would report 31.
        // Traced: Jan 31 2023 to February gives day 31, max 28, so Feb 28.
        calendar.set(Calendar.DATE, 1);
        calendar.set(field, value);
        calendar.set(Calendar.DATE, Math.min(day, calendar.getActualMaximum(Calendar.DATE)));
        dayWheel.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DATE), "%02d日"));
    }

    public void setOnChangeListener(OnChangeListener listener)
    {
        this.listener = listener;
    }

    public void setYear(int year)
    {
        // Inverse of the year listener: 2024 becomes index 124.
        yearWheel.setCurrentItem(year - 1900);
    }

    public int getYear()
    {
        return calendar.get(Calendar.YEAR);
    }

    public void setMonth(int month)
    {
        // Takes a 1-based month, matching getMonth, and turns it into the 0-based index.
        monthWheel.setCurrentItem(month - 1);
    }

    public int getMonth()
    {
        // Calendar.MONTH is 0-based, so January returns 1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public void setDay(int day)
    {
        dayWheel.setCurrentItem(day - 1);
    }

    public int getDay()
    {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getDayOfWeek()
    {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static String getChineseWeekday(int dayOfWeek)
    {
        // Maps each Calendar weekday constant to a one-character label, Sunday included; any other
        // value returns null.
        switch (dayOfWeek)
        {
            case Calendar.MONDAY:
                return "一";
            case Calendar.TUESDAY:
                return "二";
            case Calendar.WEDNESDAY:
                return "三";
            case Calendar.THURSDAY:
                return "四";
            case Calendar.FRIDAY:
                return "五";
            case Calendar.SATURDAY:
                return "六";
            case Calendar.SUNDAY:
                return "日";
            default:
                return null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Each measure pass sets the wheels from the Calendar, which is how they first show
        // today's date; it runs on every measure, not only the first.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setYear(getYear());
        setMonth(getMonth());
        setDay(getDay());
    }
}

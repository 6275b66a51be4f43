package com.example.taimu.view;

/**
 * The numbers min..max, each shown through a String.format pattern such as "%02d月".
 */
public class NumericWheelAdapter
{

    private final int min;
    private final int max;
    private final String format;

    public NumericWheelAdapter(int min, int max, String format)
    {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    public int getItemsCount()
    {
        return max - min + 1;
    }

    public String getItem(int index)
    {
        if (index < 0 || index >= getItemsCount())
            return null;
        return String.format(format, min + index);
    }
}

/*
 * Called by WheelView after its current item really changes, with both indices.
 */
package com.example.taimu.view;

public interface OnWheelChangedListener
{

    void onChanged(WheelView wheel, int oldValue, int newValue);
}

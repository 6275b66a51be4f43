/*
 * Posts a subclass-built notification: show fetches the system NotificationManager, calls
 * buildNotification, and posts any non-null result under getTag and getNotificationId.
 */
package com.example.taimu.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public abstract class BaseNotification
{

    /**
     * Final constants, so subclasses change them by overriding the getters; by default every show
     * replaces whatever was last posted under this tag and id.
     */
    protected final int notificationId = 0;
    protected final String tag = "default_tag";

    protected int getNotificationId()
    {
        return notificationId;
    }

    protected String getTag()
    {
        return tag;
    }

    protected Context context;

    public BaseNotification(Context context)
    {
        this.context = context;
    }

    protected abstract Notification buildNotification();

    public void show()
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildNotification();
        if (notification != null)
        {
            manager.notify(getTag(), getNotificationId(), notification);
        }
    }

}

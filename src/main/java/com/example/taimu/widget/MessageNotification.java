/*
 * Turns a Message into a notification: buildNotification sets the message's title and content on
 * an auto-cancelling, maximum-priority builder with a bundled sound, then consults four
 * overridable hooks. getLayoutId (-1 for none) and customizeViews supply and fill a custom layout,
 * getContentIntent supplies a tap action, and customizeNotification edits the built result.
 */
package com.example.taimu.widget;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.example.taimu.R;
import com.example.taimu.mode.Message;

public abstract class MessageNotification extends BaseNotification
{

    protected Message message;

    public MessageNotification(Context context, Message message)
    {
        super(context);
        this.message = message;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Notification buildNotification()
    {
        int layoutId = getLayoutId();
        PendingIntent contentIntent = getContentIntent();
        String title = message.getTitle();
        String content = message.getContent();
        String packageName = context.getPackageName();
        // The sound is this package's raw resource notice_sound, addressed by its id.
        String uriString = "android.resource://" + packageName + "/" + R.raw.notice_sound;
        Uri soundUri = Uri.parse(uriString);
        // Every build raises the notification stream to its maximum volume, with flags 0 so no
        // volume UI shows; the setting persists after the notification is gone.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, max, 0);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle("详情");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon
                (R.mipmap.ic_launcher, 0).setAutoCancel(true).setTicker(content).setPriority(Notification.PRIORITY_MAX);
        builder.setContentTitle(title).setContentText(content).setSound(soundUri);
        // A subclass with its own layout fills it in customizeViews.
        if (layoutId != -1)
        {
            RemoteViews views = new RemoteViews(packageName, layoutId);
            customizeViews(views);
            builder.setContent(views);
        }

        if (contentIntent != null)
        {
            builder.setContentIntent(contentIntent);
        }
        Notification notification = builder.build();

        // Runs on the finished Notification, so a subclass can change fields the builder does not
        // expose.
        customizeNotification(notification);
        return notification;
    }

    protected int getLayoutId()
    {
        // -1 is the sentinel the layout check in buildNotification tests for; a real layout id
        // replaces it.
        return -1;
    }

    protected void customizeViews(RemoteViews view)
    {

    }

    protected PendingIntent getContentIntent()
    {
        // Null leaves the notification without a content intent.
        return null;
    }

    protected void customizeNotification(Notification notification)
    {

    }

}

/*
 * Gives message notifications a custom layout showing the message's title and content, and a tap
 * that opens SecondActivity with the boolean extra notification_extra_tag set to true.
 */
package com.example.taimu.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.example.taimu.R;
import com.example.taimu.activity.SecondActivity;
import com.example.taimu.mode.Message;

public class NoticeNotification extends MessageNotification
{
    public NoticeNotification(Context context, Message message)
    {
        super(context, message);
    }

    @Override
    protected PendingIntent getContentIntent()
    {

        Intent intent = new Intent(context, SecondActivity.class);
        intent.putExtra("notification_extra_tag",true);
        // All notices share request code 0, so FLAG_CANCEL_CURRENT cancels the PendingIntent held
        // by any earlier notice and issues a new one.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.view_notice_notifiy;
    }

    @Override
    protected void customizeViews(RemoteViews view)
    {
        String title = message.getTitle();
        String content = message.getContent();
        view.setTextViewText(R.id.title, title);
        view.setTextViewText(R.id.content, content);
    }

}

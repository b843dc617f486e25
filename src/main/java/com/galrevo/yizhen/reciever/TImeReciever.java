/*
 * Shows a medicine-time reminder notification whose text comes from the medicinename extra. The
 * tap action depends on Helper.getProcessStatus. For a background process, the tap sends a
 * broadcast to NotificationReciever, which restores the last task. For the other recognised
 * status, the tap launches StartActivity. Afterwards Helper.startClock runs and the startClock
 * action is passed to peekService.
 */
package com.galrevo.yizhen.reciever;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.StartActivity;
import com.galrevo.yizhen.util.Helper;

public class TImeReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String msg = intent.getStringExtra("medicinename");
        // 创建一个通知管理器
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pintent = null;
        int processStatus = Helper.getProcessStatus(context.getPackageName(), context);
        // Current millis cut to an int serve as both the notification id and the PendingIntent
        // request code, so reminders fired at different milliseconds get separate notifications.
        int id = new Long(System.currentTimeMillis()).intValue();
        ActivityManager systemService2 = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // When the status matches neither case, pintent stays null and the notification has no tap
        // action.
        if (processStatus == Helper.PROCESSBACKGROUD) {
            // 应用在后台：通过广播把应用的任务切回前台
            Intent it = new Intent(context, NotificationReciever.class);
            it.putExtra("msg", msg);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, so msg stays current.
            pintent = PendingIntent.getBroadcast(context, id, it, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (processStatus == Helper.SERVICEBACKGROUD) {
            // 从启动界面重新打开应用
            Intent it = new Intent(context, StartActivity.class);
            it.addCategory(Intent.CATEGORY_LAUNCHER);
            it.setAction(Intent.ACTION_MAIN);
            it.putExtra("msg", msg);
            pintent = PendingIntent.getActivity(context, id, it, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Log.e("+++", "other");
        // 创建一个通知
        Notification noti = new NotificationCompat.Builder(context)
                .setContentIntent(pintent).setContentText(msg)
                // 设置通知的的标题
                .setContentTitle("吃药时间到啦")
                // 设置通知图标
                .setSmallIcon(R.drawable.app_logo).setAutoCancel(true)
                // 设置开始时间
                .setWhen(System.currentTimeMillis())
                // 设置在状态栏显示的内容
                .setTicker("").setDefaults(Notification.DEFAULT_ALL).build();

        // 使用管理器显示通知
        manager.notify(id, noti);

        Helper.startClock(context, msg);
        //set alarmclock service

        Intent it = new Intent(new Intent("com.galrevo.yizhen.startClock"));
        it.putExtra("msg", msg);
        peekService(context, it);

    }

}

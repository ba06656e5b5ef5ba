/*
 * Wraps the Hyphenate chat client: one shared instance initializes the SDK with push settings,
 * logs users in and out, and turns incoming chat messages into system notifications. init must run
 * first, from the main process, because it stores the context, registers the message listener and
 * creates the notification channel the listener posts to. For each message, the listener reads
 * currentUserId, currentChatId and notificationPaused, which the login callbacks and the public
 * setters change, to decide whether to notify.
 */
package com.priritor.mobile.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.priritor.mobile.MyLifecycleHandler;
import com.priritor.mobile.R;
import com.priritor.mobile.receiver.NotificationBroadcastReceiver;
import com.heytap.msp.push.HeytapPushManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.push.EMPushConfig;
import com.hyphenate.push.EMPushHelper;
import com.hyphenate.push.EMPushType;
import com.hyphenate.push.PushListener;
import com.hyphenate.util.EMLog;

import java.util.List;

import org.json.JSONObject;

public class ChatUtil {
    public static final String TAG = "ChatUtil";

    /**
     * Created lazily by getInstance; that method is synchronized, so concurrent first calls share
     * one instance.
     */
    public static ChatUtil instance;

    public static synchronized ChatUtil getInstance() {
        if(instance == null)
            instance = new ChatUtil();
        return instance;
    }

    public EMMessageListener messageListener = null;
    public EMConnectionListener connectionListener;
    public Context context;
    public NotificationManager notificationManager;
    public int notificationId = 1;
    /**
     * The value "000" means no chat screen is open; the listener compares this field with the
     * sender to decide whether to stay silent.
     */
    public String currentChatId = "000";

    /**
     * Returns at once outside the main process, so a secondary process never initializes the SDK,
     * registers listeners or sets context. setGlobalListeners runs after EMClient init because it
     * registers through the client's chat manager.
     */
    public void init(Context appContext) {
        if(!isMainProcess(appContext)) {
            return;
        }
        context = appContext;

        EMOptions options = buildOptions(appContext);

        EMClient.getInstance().init(appContext, options);

        setGlobalListeners();
        HeytapPushManager.init(context, true);
        EMPushHelper.getInstance().setPushListener(new PushListener() {
            @Override
            public boolean isSupportPush(EMPushType pushType, EMPushConfig pushConfig) {
                EMLog.e("PushClient", "isSupportPush  pushType : " + pushType.toString() + "  pushConfig : " + pushConfig);
                return super.isSupportPush(pushType, pushConfig);
            }

            @Override
            public void onError(EMPushType pushType, long errorCode) {
                EMLog.e("PushClient", "Push client occur a error: " + pushType + " - " + errorCode);
            }
        });

        //1.创建通知栏管理工具
        notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        //将通知渠道添加进系统中,要在发送之前添加
        //只在Android O之上需要渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one given to NotificationCompat.Builder in the message
            // listener, or notifications are not shown on Android 8 and above.
            NotificationChannel notificationChannel = new NotificationChannel(
                    "com.priritor.mobile.chat",
                    "聊天消息",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("环信");
            notificationChannel.enableLights(true);
            //将通知渠道添加到系统中
            notificationManager.createNotificationChannel(notificationChannel);

        }
    }

    /**
     * Finds the running process with this pid and compares its name with the package name. If no
     * entry matches, the name stays null and the result is false.
     */
    public boolean isMainProcess(Context context){
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid){
                // 返回当前进程名
                processName = appProcess.processName;
                break;
            }
        }

        // 进程名与包名相同即为主进程
        return (context.getApplicationInfo().packageName).equals(processName);
    }



    /**
     * Turns on automatic login and enables Mi and HW push in the push config passed to
     * EMClient.init.
     */
    public final EMOptions buildOptions(Context context) {
        EMOptions options = new EMOptions();
        options.setAutoLogin(true);
        EMPushConfig.Builder builder = new EMPushConfig.Builder(context);
        builder.enableMiPush("YOUR_MI_APP_ID", "YOUR_MI_APP_KEY")
                .enableHWPush();
        options.setPushConfig(builder.build());
        return options;
    }

    /**
     * Completes asynchronously. currentUserId is set only on success and reset to empty on error;
     * the message listener uses it to skip messages sent by this user.
     */
    public void login(final String userID, final String password) {
        EMClient.getInstance().login(userID, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                EMLog.i(TAG, "登录聊天服务器成功！");
                currentUserId = userID;
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                EMLog.i(TAG, "登录聊天服务器失败！：" + message);
                currentUserId = "";
            }
        });
    }

    public void loginWithToken(final String userID, String password) {
        EMClient.getInstance().loginWithToken(userID, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                currentUserId = userID;
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                currentUserId = "";
            }
        });
    }

    public void logout() {
        EMClient.getInstance().logout(true);
    }

    public void registerConnectionListener() {
        connectionListener = new EMConnectionListener() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onDisconnected(int errorCode) {
            }
        };
    }

    public void registerMessageListener() {
        // 创建消息监听
        messageListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> list) {
                //发通知
                for(EMMessage message : list) {
                    boolean inForeground = MyLifecycleHandler.isApplicationInForeground();
                    // Messages whose sender equals currentUserId are skipped; before any
                    // successful login the id is empty.
                    if(message.getFrom().equals(currentUserId)) {
                        continue;
                    }
                    // A message notifies unless the app is in the foreground, notifications are
                    // paused, and either no chat is open or the open chat is with the sender; the
                    // inner !isNotificationPaused() is always false at that point. For example,
                    // foreground, paused and chat id "000" stays silent, while the same state with
                    // chat "u2" open still notifies for a message from "u1". In the background
                    // every message notifies.
                    if(!(inForeground && isNotificationPaused() && (!isNotificationPaused() || getCurrentChatId().equals("000") || getCurrentChatId().equals(message.getFrom())))) {
                        // em_push_content from em_apns_ext replaces the default text when present,
                        // and the custom object of em_push_ext is forwarded as "ext". Any
                        // exception while reading these keeps whatever was read before it.
                        String content = "您有一个新消息";
                        JSONObject obj = null;
                        JSONObject extObj = null;
                        try {
                            obj = message.getJSONObjectAttribute("em_apns_ext");
                            if(obj != null && obj.length() > 0) {
                                content = obj.optString("em_push_content", "您有一个新消息");
                            }
                            JSONObject pushExt = message.getJSONObjectAttribute("em_push_ext");
                            if(pushExt != null && pushExt.length() > 0) {
                                extObj = pushExt.getJSONObject("custom");
                            }
                        }
                        catch (Exception ex) {

                        }

                        Intent resultIntent = new Intent(getContext(), NotificationBroadcastReceiver.class);
                        resultIntent.setAction("com.priritor.mobile.im.click");
                        Bundle bundle = new Bundle();
                        bundle.putString("from", message.getFrom());
                        bundle.putString("to", message.getTo());
                        if(extObj != null && extObj.length() > 0)
                           bundle.putString("ext", extObj.toString());
                        resultIntent.putExtras(bundle);
                        // nextNotificationId is called twice per message, so the first message
                        // uses request code 1 and notification id 2, and the next uses 3 and 4.
                        // Distinct request codes keep one message's PendingIntent and extras from
                        // replacing another's under FLAG_CANCEL_CURRENT, and distinct ids give
                        // each message its own notification. A mutability flag is required for
                        // apps targeting Android 12 and above.
                        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(getContext(), nextNotificationId(), resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "com.priritor.mobile.chat");
                        // 设置小图标
                        builder.setSmallIcon(R.mipmap.icon)
                                // 设置通知类别
                                .setCategory("CATEGORY_MESSAGE")
                                .setContentTitle("示例应用")
                                // 内容部分
                                .setContentText(content)
                                //点击后通知消失
                                .setContentIntent(resultPendingIntent).setAutoCancel(true);
                        notificationManager.notify(nextNotificationId(), builder.build());
                    }
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> list) {

            }

            @Override
            public void onMessageRead(List<EMMessage> list) {

            }

            @Override
            public void onMessageDelivered(List<EMMessage> list) {

            }

            @Override
            public void onMessageRecalled(List<EMMessage> list) {

            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {

            }
        };
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    public String currentUserId = "";
    public void setGlobalListeners() {
        registerConnectionListener();
        registerMessageListener();
    }

    /**
     * Post-increments, so ids start at 1 and every call returns a new value.
     */
    private int nextNotificationId() {
        return this.notificationId++;
    }

    private Context getContext() {
        return context;
    }

    public void setCurrentChatId(String currentChatId) {
        this.currentChatId = currentChatId;
    }

    private String getCurrentChatId() {
        return this.currentChatId;
    }

    /**
     * Changed only through setNotificationPaused and setNotificationResumed; as the listener
     * condition shows, it suppresses notifications only while the app is in the foreground.
     */
    public boolean notificationPaused = false;
    private boolean isNotificationPaused() {
        return notificationPaused;
    }

    public void setNotificationPaused() {
        notificationPaused = true;
    }

    public void setNotificationResumed() {
        notificationPaused = false;
    }

}

/*
 * A started, non-bindable service that shows a draggable overlay window listing call-transcription
 * messages. onCreate inflates and adds the overlay, wires the drag, move-to-top and close handlers
 * to the same LayoutParams, and then registers an EventManager listener. Each type 201 event
 * carries RTASRData, which addNewMsg may append to chatListItems as a ChatListItem; a copy of that
 * list is then given to the adapter, and a debounced scroll to the last row is scheduled unless
 * the user is pressing the list. A static instance lets isWindowShowing be queried without
 * binding, and onDestroy removes the overlay and unregisters the listener.
 */
package com.selviro.ai.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.luck.picture.lib.thread.PictureThreadUtils;
import com.selviro.ai.R;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.databinding.AiViewFloatCallTransBinding;
import com.selviro.ai.manager.EventManager;
import com.selviro.ai.ui.adapter.CallTransMsgListAdapter;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CallTransFloatWindowService extends Service {

    private static final String TAG = "CallTransFloatWindowService";

    private WindowManager windowManager;
    private View floatingView;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a service instance is
     * alive.
     */
    private static CallTransFloatWindowService instance;
    private AiViewFloatCallTransBinding binding;
    private CallTransMsgListAdapter callTransMsgListAdapter;

    /**
     * The row index the list was last scrolled to; it starts at 0 and is used to skip repeated
     * scrolls to the same row.
     */
    private int lastItemIndex;

    // 消息列表
    private List<ChatListItem> chatListItems;
    
    public CallTransFloatWindowService() {
        // Messages pile up here for the whole life of the service; the shown code never removes
        // them.
        this.chatListItems = new ArrayList<>();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is controlled through startService and
        // stopService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        LogUtil.debug(TAG,"onCreate");

        // initView has to run first because initListener uses floatingView, windowManager and the
        // same params object, so drag moves and the top button both change the window that was
        // actually added.
        WindowManager.LayoutParams params = initView();
        initListener(params);

        initData();
    }

    private WindowManager.LayoutParams initView() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        floatingView = LayoutInflater.from(this).inflate(R.layout.ai_view_float_call_trans, null);
        // Inflated with a null parent because the view becomes the root of its own overlay window.
        binding = AiViewFloatCallTransBinding.bind(floatingView);

        // 设置窗口参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // 添加不获取焦点的标志
                PixelFormat.TRANSLUCENT
        );

        // 设置初始位置
        params.gravity = Gravity.TOP | Gravity.START;
        // The overlay starts at the left edge, 100 pixels below the top; drags change these same
        // fields.
        params.x = 0;
        params.y = 100;

        // 添加视图
        windowManager.addView(floatingView, params);

        // The adapter is attached after the window has been added; events only arrive once
        // initData has registered the listener, which happens after this setup.
        callTransMsgListAdapter = new CallTransMsgListAdapter();

        binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        binding.rvContent.setAdapter(callTransMsgListAdapter);
        binding.rvContent.setHasFixedSize(true);
        // With no item animator, each list update is applied without animation.
        binding.rvContent.setItemAnimator(null);


        return params;
    }

    private void initData() {
        // 注册事件监听器
        EventManager.getInstance().registerListener("CallTransFloatWindowService", event -> {
            switch (event.getType()) {
                case 200:
                    StateInfo stateInfo = event.getMsg();
                    break;
                // Type 201 carries RTASRData; its tag is mapped with Role.valueOf, which throws
                // IllegalArgumentException for a name that is not a Role constant.
                case 201:
                    RTASRData rtasrData = event.getMsg();

                    addNewMsg(rtasrData.getPid(), rtasrData.getData(),
                            rtasrData.getSrcLang(), rtasrData.getTransData(),
                            rtasrData.getTransLang(), Role.valueOf(rtasrData.getTag()),
                            rtasrData.getDataState(), rtasrData.getTranState());

                    // A new ArrayList copy is passed on every event, so the adapter receives a
                    // distinct list object each time rather than the one this service keeps
                    // changing.
                    callTransMsgListAdapter.submitList(new ArrayList<>(chatListItems));

                    //如果触摸在列表，不滚动到底部
                    if (binding.rvContent.isPressed()) {
                        // This return only leaves the event lambda; the message has already been
                        // added, and only the automatic scroll is skipped while the list is
                        // pressed.
                        return;
                    }

                    // The pending scroll is cancelled before a new one is posted, so a burst of
                    // events within 100 ms ends in a single scroll.
                    HandlerUtil.getInstance().removeTaskOnMainThread(scrollToEndTask);
                    HandlerUtil.getInstance().runDelayTaskOnMainThread(scrollToEndTask, 100);
                    break;
            }
        });
    }

    private void initListener(WindowManager.LayoutParams params) {
        // 设置触摸监听器
        View topBar = floatingView.findViewById(R.id.cl_top_bar);
        // Only the top bar drags the window; the window follows the finger's raw screen movement
        // measured from where the touch began.
        topBar.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Saves the window position and the raw touch point when the finger goes down.
                    case MotionEvent.ACTION_DOWN:
                        // 记录初始位置
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // 更新位置
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(floatingView, params);
                        return true;
                }
                // Other actions, such as ACTION_UP, are not consumed.
                return false;
            }
        });

        // 设置置顶按钮点击事件
        View topButton = floatingView.findViewById(R.id.iv_top);
        topButton.setOnClickListener(v -> {
            // 将悬浮窗移动到屏幕顶部
            params.x = 0;
            // Moves the window to the top-left corner; the next drag then starts from (0, 0).
            params.y = 0;
            windowManager.updateViewLayout(floatingView, params);
        });

        // 设置关闭按钮点击事件
        View closeButton = floatingView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(v -> {
            // stopSelf leads to onDestroy, which removes the overlay and unregisters the listener.
            stopSelf();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG,"onDestroy");
        instance = null;
        // The view is only removed when it exists, since removeView needs a view that was added.
        if (floatingView != null) {
            windowManager.removeView(floatingView);
        }

        // 取消注册事件监听器
        EventManager.getInstance().unregisterListener("CallTransFloatWindowService");
    }

    /**
     * 检查悬浮窗是否正在显示
     * @return 是否正在显示
     */
    public boolean isFloatingWindowShowing() {
        // Before initView has run there is no view, so this reports that nothing is showing.
        if (floatingView == null) {
            return false;
        }

        // 检查 floatingView 是否已经被添加到窗口管理器中
        return floatingView.isAttachedToWindow();
    }

    /**
     * 检查悬浮窗是否正在显示（静态方法）
     * @return 是否正在显示
     */
    public static boolean isWindowShowing() {
        // Lets callers check the overlay without holding a reference to the service.
        return instance != null && instance.isFloatingWindowShowing();
    }

    public static void startService(Context context) {
        LogUtil.debug(TAG,"startService");
        Intent intent = new Intent(context, CallTransFloatWindowService.class);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        LogUtil.debug(TAG,"stopService");
        Intent intent = new Intent(context, CallTransFloatWindowService.class);
        context.stopService(intent);
    }

    /**
     * A single Runnable instance is kept so that removeTaskOnMainThread can cancel the exact task
     * that was posted earlier.
     */
    private final Runnable scrollToEndTask = this::scrollToEnd;

    private void scrollToEnd() {
        // Runs the scroll on the UI thread; the binding null check guards a service whose view was
        // never set up.
        PictureThreadUtils.runOnUiThread(() -> {
            if (binding == null) {
                return;
            }

            // With an empty list this gives -1; the scroll only happens when the last index
            // differs from the one used before.
            int atPosition = callTransMsgListAdapter.getItemCount() - 1;
            if (lastItemIndex != atPosition) {
                lastItemIndex = atPosition;
                binding.rvContent.scrollToPosition(atPosition);
            }
        });
    }

    private void addNewMsg(String pid, String src, String srcLang, String trans, String transLang, Role role,
                           int srcState, int transState) {
        // Events without a pid or a role are dropped.
        if (TextUtils.isEmpty(pid)) {
            return;
        }

        if (role == null) {
            return ;
        }

        // Drops events with no source or translated text unless srcState is 3; only srcState 2
        // appends an item below, so an event that passes with state 3 is only logged.
        if (TextUtils.isEmpty(src) && TextUtils.isEmpty(trans) && srcState != 3) {
            return;
        }

        LogUtil.debug(TAG,"addNewMsg: " + pid + " " + src + " " + srcLang + " " + trans + " " + transLang + " " + role + " " + srcState + " " + transState);

        // A speaker A item keeps the source text and leaves the translation empty; every state-2
        // event appends a new item, even when its pid was seen before.
        if (srcState == 2 && Role.A == role) {
            ChatListItem item = new ChatListItem(pid, src, srcLang, "", transLang, role, System.currentTimeMillis());
            chatListItems.add(item);
        }

        // A speaker B item keeps only the translated text, with leading punctuation and spaces
        // removed, and leaves the source empty.
        if (srcState == 2 && Role.B == role) {
            //把开头是(.<;)等去掉
            trans = StringUtil.removeLeadingPunctuationAndSpaces(trans);

            ChatListItem item = new ChatListItem(pid, "", srcLang, trans, transLang, role, System.currentTimeMillis());
            chatListItems.add(item);
        }
    }

}

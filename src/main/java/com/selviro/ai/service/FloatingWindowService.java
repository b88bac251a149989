/*
 * Shows a draggable overlay window that lists translation lines, driven entirely by intents sent
 * to onStartCommand. onCreate builds the overlay once and adds it near the bottom-right corner.
 * Later SHOW, HIDE and TRANSLATION_UPDATE intents only change text, visibility and list rows on
 * that same view, and each returns early if the view was never attached. Touches on the panel and
 * the list go to one handler that either moves the window or, on a short tap, opens
 * VideoTranslationActivity. The nested adapter keys rows by id, so repeated updates for one id
 * rewrite a row instead of adding one.
 */
package com.selviro.ai.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.selviro.ai.R;
import com.selviro.ai.ui.VideoTranslationActivity;
import com.selviro.ai.util.DisplayUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A started service only: onBind returns null, so other components talk to it solely through start
 * intents and read its state through the static getFWindowState.
 */
public class FloatingWindowService extends Service {

    public static final String TAG = "FloatingWindowService";

    // Actions
    public static final String ACTION_FLOATING_WINDOW_SHOW = "com.selviro.ai.service.FLOATING_WINDOW_SHOW";
    /**
     * Each action constant is matched in onStartCommand's switch; an intent with any other action,
     * or with no action, is ignored.
     */
    public static final String ACTION_FLOATING_WINDOW_HIDE = "com.selviro.ai.service.FLOATING_WINDOW_HIDE";
    public static final String ACTION_TRANSLATION_UPDATE   = "com.selviro.ai.service.TRANSLATION_UPDATE";

    // Extras
    public static final String EXTRA_ITEM_ID        = "item_id";
    public static final String EXTRA_ORIGINAL_TEXT  = "original_text";
    public static final String EXTRA_TRANSLATED_TEXT = "translated_text";
    public static final String EXTRA_HINT_TIPS      = "hint_tips";

    // 标记FloatingWindow的 显示/隐藏/需要隐藏 状态
    public enum FWindowState {VISIBLE, INVISIBLE, NEED_TO_HIDE}

    /**
     * Static and volatile so any thread in the process can read the latest value without a
     * reference to the service; onDestroy puts it back to INVISIBLE.
     */
    private static volatile FWindowState sFWindowState = FWindowState.INVISIBLE; //定义并初始化 FloatingWindow的 显示/隐藏 状态

    /**
     * 获取 FloatingWindow的 显示/隐藏/需要隐藏 状态
     */
    public static FWindowState getFWindowState() {
        return sFWindowState;
    }

    /**
     * 设置 FloatingWindow的 显示/隐藏/需要隐藏 状态
     */
    private void setFWindowState(FWindowState fWindowState) {
        // Every state change goes through here, so the log shows each transition as old -> new.
        LogUtil.debug(TAG, "sFWindowState: " + sFWindowState + " -> " + fWindowState);
        sFWindowState = fWindowState;
    }

    // Settings
    private static final boolean closeToApp = false;        // 点击好浮窗后是否关闭浮窗，true关闭，false不关闭。
    private static final boolean showOriginalText = false;  // 是否显示原始文本
    private static final boolean showDividingLine = false;     // 是否显示分割线
    /**
     * With isAllowScroll false the scroll listener is never registered, isUserScrolledToAbove
     * stays false, and every translation update scrolls the list to its end.
     */
    private static final boolean isAllowScroll = false;      // 是否允许悬浮窗滚动

    // 其它
    private WindowManager.LayoutParams params;
    private WindowManager windowManager;

    private View floatingView;
    private ShapeConstraintLayout scl_vt_floating_window;
    private ImageView iv_vt_close;
    private TextView tv_vt_hint_tips;
    private RecyclerView rv_vt_translations;
    private TranslationListAdapter translationListAdapter;

    /**
     * Screen position of the window and raw finger position captured on ACTION_DOWN; each
     * ACTION_MOVE adds the finger's offset to this window origin.
     */
    private int initialWindowX, initialWindowY;
    private float initialTouchX, initialTouchY;
    /**
     * These sizes are used only for the first placement in initFloatingWindow; the real size
     * during a drag comes from floatingView.getWidth() and getHeight().
     */
    private int windowWidth = 900, windowHeight = 612, windowMargin = 50;
    private long pressStartTime;
    /**
     * Both thresholds are filled in initFloatingWindow and read by handleFloatingWindowTouch to
     * tell a tap from a drag or a long press.
     */
    private int mScaledTouchSlop;
    private int mLongPressTimeout;

    /**
     * Set true on ACTION_DOWN, cleared once movement passes the touch slop and again on ACTION_UP,
     * so it only holds for the span of one gesture.
     */
    private boolean isFWindowClick = false;         // 用于区分单击事件和拖动事件
    private boolean isUserScrolledToAbove = false;  // 用户是否向上滚动了列表

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.debug(TAG, "onCreate()");

        LogUtil.debug(TAG, "调试功能 closeToApp=" + closeToApp);
        LogUtil.debug(TAG, "调试功能 showOriginalText=" + showOriginalText);
        LogUtil.debug(TAG, "调试功能 showDividingLine=" + showDividingLine);
        LogUtil.debug(TAG, "调试功能 isAllowScroll=" + isAllowScroll);

        // If overlay permission is missing this stops the service and leaves floatingView null,
        // which makes every later handler return early.
        initFloatingWindow();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            switch (action) {
                case ACTION_FLOATING_WINDOW_SHOW:
                    String hint = intent.getStringExtra(EXTRA_HINT_TIPS);
                    showFloatingWindowView(hint);
                    break;

                case ACTION_FLOATING_WINDOW_HIDE:
                    hideFloatingWindowView();
                    break;

                case ACTION_TRANSLATION_UPDATE:
                    // A missing id extra becomes -1, which is then used like any other id.
                    int itemId = intent.getIntExtra(EXTRA_ITEM_ID, -1);
                    String originalText = intent.getStringExtra(EXTRA_ORIGINAL_TEXT);
                    String translatedText = intent.getStringExtra(EXTRA_TRANSLATED_TEXT);
                    updateTranslationItem(itemId, originalText, translatedText);
                    break;

            }
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until another start intent arrives.
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by MultiLanguageUtil becomes the base context, so getString and the
        // inflated layouts resolve resources through it.
        Context context = MultiLanguageUtil.attachBaseContext(newBase);
        super.attachBaseContext(context); // 传递给父类
    }

    @Override
    public void onDestroy() {
        LogUtil.debug(TAG, "onDestroy()");

        // A non-null parent means the view is currently added; removeView is only tried then, and
        // the try block keeps a failed removal from stopping onDestroy.
        if (windowManager != null && floatingView != null && floatingView.getParent() != null) {
            LogUtil.debug(TAG, "onDestroy()->执行removeView");
            try {
                windowManager.removeView(floatingView);
            } catch (Exception e) {
                LogUtil.error(TAG, "onDestroy()->removeView error: " + e.getMessage());
            }
        }
        // Reset even when nothing was removed, so getFWindowState never reports VISIBLE once the
        // service is gone.
        setFWindowState(FWindowState.INVISIBLE);
        super.onDestroy();
    }

    private void initFloatingWindow() {
        LogUtil.debug(TAG, "initFloatingWindow()");

        // 检查悬浮窗权限
        if (!Settings.canDrawOverlays(this)) {
            LogUtil.debug(TAG, "initFloatingWindow()->Settings.canDrawOverlays(this)=false");
            stopSelf();
            return;
        }

        //获取系统服务
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        //获取触摸移动阈值和长按时长
        mScaledTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        // getLongPressTimeout is static and not scaled per display, unlike the touch slop read
        // just above.
        mLongPressTimeout = ViewConfiguration.getLongPressTimeout();

        //获取浮窗的布局
        floatingView = LayoutInflater.from(this).inflate(R.layout.ai_window_video_translation, null);
        scl_vt_floating_window = floatingView.findViewById(R.id.scl_vt_floating_window);
        iv_vt_close = floatingView.findViewById(R.id.iv_vt_close);
        tv_vt_hint_tips = floatingView.findViewById(R.id.tv_vt_hint_tips);
        rv_vt_translations = floatingView.findViewById(R.id.rv_vt_translations);

        //初始化RecyclerView及其适配器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The two debug flags are copied into the adapter once and are fixed for its lifetime.
        translationListAdapter = new TranslationListAdapter(showOriginalText,showDividingLine);
        rv_vt_translations.setLayoutManager(layoutManager);
        // Item animations are turned off just below, so notifyItemChanged redraws a row in place
        // without a fade.
        rv_vt_translations.setAdapter(translationListAdapter);
        // 禁用所有默认动画
        rv_vt_translations.setItemAnimator(null);


        //浮窗布局参数
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
        );
        // Gravity START|TOP makes x and y offsets from the top-left corner. For a 1080x2400
        // screen: x = 1080 - 900 - 50 = 130 and y = 2400 - 612 - 50 = 1738; on a screen smaller
        // than 950 the value is clamped to 0.
        Point screenSize = DisplayUtil.getScreenSize(this);
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = Math.max(0, screenSize.x - windowWidth - windowMargin);
        params.y = Math.max(0, screenSize.y - windowHeight - windowMargin);


        // 设置触摸事件拖动功能
        View.OnTouchListener onTouchListener = (view, event) -> handleFloatingWindowTouch(event);
        // The same listener sits on the container and on the list, so a drag can start anywhere on
        // the panel. Because it returns true for down, move, up and cancel, the RecyclerView's own
        // touch handling does not receive those events.
        scl_vt_floating_window.setOnTouchListener(onTouchListener);
        rv_vt_translations.setOnTouchListener(onTouchListener);

        // 设置滚动监听
        if (isAllowScroll) {
            rv_vt_translations.setOnScrollChangeListener(this::updateScrollState);
        }

        // 设置"关闭"按钮点击事件
        iv_vt_close.setOnClickListener(v -> {
            // The close broadcast is limited to this app's package, and stopSelf then leads to
            // onDestroy, which removes the overlay.
            LogUtil.debug(TAG, "iv_vt_close.click()->点击了悬浮窗关闭按钮");
            Intent intent = new Intent("com.selviro.ai.ui.FLOATING_WINDOW_CLOSE");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);  //发送广播
            stopSelf();
        });

        //将浮窗视图添加到WindowManager
        if (floatingView != null && floatingView.getParent() == null) {
            LogUtil.debug(TAG, "initFloatingWindow()->执行addView");
            try {
                windowManager.addView(floatingView, params);
                setFWindowState(FWindowState.VISIBLE);
            } catch (Exception e) {
                LogUtil.error(TAG, "initFloatingWindow()->addView error: " + e.getMessage());
                // On failure the state stays INVISIBLE and the service stops, leaving the view
                // unattached so later updates do nothing.
                setFWindowState(FWindowState.INVISIBLE);
                stopSelf();
            }
        } else {
            setFWindowState(FWindowState.VISIBLE);
        }
    }

    // 滚动监听器
    private void updateScrollState(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // True when the content is taller than the viewport and the bottom edge is more than 50 px
        // away. Range 2000, extent 600, offset 1300 gives 100 remaining, so the value is true;
        // offset 1380 gives 20, so it is false.
        int computeVerticalScrollRange = rv_vt_translations.computeVerticalScrollRange();
        int computeVerticalScrollExtent = rv_vt_translations.computeVerticalScrollExtent();
        int computeVerticalScrollOffset = rv_vt_translations.computeVerticalScrollOffset();
        isUserScrolledToAbove = computeVerticalScrollRange > computeVerticalScrollExtent && computeVerticalScrollRange - computeVerticalScrollExtent - computeVerticalScrollOffset > 50;   // 距离底部50像素以上视为向上滚动
    }

    // 处理浮窗的触摸事件，并返回是否消费事件
    private boolean handleFloatingWindowTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Dragging needs an attached view. Returning false here means no MOVE or UP events
                // follow for this gesture.
                if (floatingView == null || floatingView.getParent() == null) {
                    LogUtil.debug(TAG, "handleFloatingWindowTouch()->case MotionEvent.ACTION_DOWN floatingView=null|floatingView.getParent()=null");
                    return false;
                }
                // The view's current screen position becomes the drag origin.
                int[] location = new int[2];
                floatingView.getLocationOnScreen(location);
                initialWindowX = location[0];
                initialWindowY = location[1];

                // 记录按下事件初始值
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                // Event time, not wall-clock time, so it can be subtracted directly from the
                // ACTION_UP event time.
                pressStartTime = event.getEventTime();

                isFWindowClick = true;

                return true;

            case MotionEvent.ACTION_MOVE:
                // 计算移动量
                int dx = (int) (event.getRawX() - initialTouchX);
                int dy = (int) (event.getRawY() - initialTouchY);

                // 获取屏幕尺寸并计算新位置
                Point screenSize = DisplayUtil.getScreenSize(this);
                // Clamps so the whole window stays on screen. With a 1080-wide screen and a
                // 900-wide view, x is kept in 0..180; if the view is wider than the screen, max(0,
                // …) pins it to 0.
                params.x = Math.max(0, Math.min(initialWindowX + dx, screenSize.x - floatingView.getWidth()));
                params.y = Math.max(0, Math.min(initialWindowY + dy, screenSize.y - floatingView.getHeight()));

                // 更新窗口布局
                if (floatingView != null && floatingView.getParent() != null && floatingView.isAttachedToWindow()) {
                    try {
                        windowManager.updateViewLayout(floatingView, params);
                    } catch (Exception e) {
                        LogUtil.error(TAG, "handleFloatingWindowTouch() case MotionEvent.ACTION_MOVE->updateViewLayout error: " + e.getMessage());
                    }
                }

                // 检测移动距离超过阈值则为拖动事件
                if (Math.abs(dx) > mScaledTouchSlop || Math.abs(dy) > mScaledTouchSlop) {
                    isFWindowClick = false;
                }
                return true;

            case MotionEvent.ACTION_UP:
                // 判断是否为长按事件
                long pressDuration = event.getEventTime() - pressStartTime;
                // Example: DOWN at 1000 ms and UP at 1600 ms with a 500 ms timeout gives 600 >
                // 500, a long press, so no navigation.
                boolean isLongPress = pressDuration > mLongPressTimeout;

                // 单击事件且非长按事件时执行跳转
                if (isFWindowClick && !isLongPress && !VideoTranslationActivity.isInForeground()) {
                    LogUtil.debug(TAG, "handleFloatingWindowTouch() case MotionEvent.ACTION_UP->点击悬浮窗回到APP");
                    setFWindowState(FWindowState.NEED_TO_HIDE);
                    // 通过Intent跳转到VideoTranslationActivity
                    Intent intent = new Intent(this,VideoTranslationActivity.class);
                    // NEW_TASK is required to start an activity from a service context; SINGLE_TOP
                    // reuses an existing instance at the top instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                isFWindowClick = false; // 重置状态
                return true;

            // Cancel is consumed without changing isFWindowClick; the next ACTION_DOWN sets it
            // again.
            case MotionEvent.ACTION_CANCEL:
                return true;

            default:
                return false;
        }
    }

    // 显示悬浮窗并设置提示文本
    private void showFloatingWindowView(String hintTips) {
        LogUtil.debug(TAG, "showFloatingWindowView(" + hintTips + ")");

        // 检查悬浮窗权限
        if (!Settings.canDrawOverlays(this)) {
            LogUtil.debug(TAG, "showFloatingWindowView()->Settings.canDrawOverlays(this)=false");
            stopSelf();
            return;
        }

        if (floatingView == null || floatingView.getParent() == null) {
            LogUtil.debug(TAG, "showFloatingWindowView()->floatingView=null|floatingView.getParent()=null");
            return;
        }

        // A null or empty hint returns before setVisibility, so a SHOW intent without a hint does
        // not make a hidden window visible.
        if (tv_vt_hint_tips == null || hintTips == null || hintTips.isEmpty()) {
            LogUtil.debug(TAG, "showFloatingWindowView()->tv_vt_hint_tips=null|hintTips=null|hintTips.isEmpty()=true");
            return;
        }

        tv_vt_hint_tips.setText(hintTips);
        floatingView.setVisibility(View.VISIBLE);
        setFWindowState(FWindowState.VISIBLE);
    }

    // 隐藏悬浮窗
    private void hideFloatingWindowView() {
        LogUtil.debug(TAG, "hideFloatingWindowView()");

        // INVISIBLE keeps the view attached to the WindowManager, so a later SHOW can bring it
        // back without another addView; the state becomes INVISIBLE on both branches.
        if (floatingView != null && floatingView.getParent() != null) {
            floatingView.setVisibility(View.INVISIBLE);
            setFWindowState(FWindowState.INVISIBLE);
        } else {
            LogUtil.debug(TAG, "hideFloatingWindowView()->floatingView=null|floatingView.getParent()=null");
            setFWindowState(FWindowState.INVISIBLE);
        }
    }

    // 更新或添加翻译条目
    private void updateTranslationItem(int itemId, String originalText, String translatedText) {
        LogUtil.debug(TAG, "updateTranslationItem(" + itemId + "," + originalText + "," + translatedText + ")");

        if (floatingView == null || floatingView.getParent() == null) {
            LogUtil.debug(TAG, "updateTranslationItem()->floatingView=null|floatingView.getParent()=null");
            return;
        }

        if (tv_vt_hint_tips == null || rv_vt_translations == null || translationListAdapter == null) {
            LogUtil.debug(TAG, "updateTranslationItem()->tv_vt_hint_tips=null|rv_vt_translations=null|translationListAdapter=null");
            return;
        }

        // Original text present with an empty translation marks a line still being translated. If
        // either extra is missing, the string is null here.
        boolean isFirstItem = !originalText.isEmpty() && translatedText.isEmpty();  // 原文已有、译文为空，即正在翻译中
        // True for an empty list, or for a list whose only row has this same id. Example: empty
        // list and update (3, "hi", "") shows the translating hint and hides the list; a later (3,
        // "hi", "你好") takes the else branch and shows the list.
        boolean isOnlyCurrentItem = translationListAdapter.getItemCount() == 0 || (translationListAdapter.getItemCount() == 1 && itemId == translationListAdapter.getFirstItemId());   // 判断内容列表是否为当前翻译项

        if (isFirstItem && isOnlyCurrentItem) {
            tv_vt_hint_tips.setText(getString(R.string.ysai_videot_translating));
            tv_vt_hint_tips.setVisibility(View.VISIBLE);
            rv_vt_translations.setVisibility(View.INVISIBLE);
        } else {
            tv_vt_hint_tips.setVisibility(View.INVISIBLE);
            rv_vt_translations.setVisibility(View.VISIBLE);
        }

        // 更新或添加条目
        translationListAdapter.updateItem(itemId, originalText, translatedText);
        // 滚动列表
        if (!isAllowScroll || !isUserScrolledToAbove) {
            // scrollBy with Integer.MAX_VALUE moves as far down as the content allows, which keeps
            // the newest row in view unless the user has scrolled up while scrolling is enabled.
            if (translationListAdapter.getItemCount() > 0) {
                rv_vt_translations.scrollBy(0, Integer.MAX_VALUE);
            }
        }
    }


    /**
     * RecyclerView适配器
     */
    private static class TranslationListAdapter extends RecyclerView.Adapter<TranslationViewHolder> {
        /**
         * Rows are kept in arrival order and each id appears at most once, because updateItem
         * rewrites an existing id instead of adding it again.
         */
        private final List<TranslationItem> items = new ArrayList<>();  // 存储所有翻译条目的列表
        private final boolean showOriginalText; // 控制是否显示原始文本
        private final boolean showDividingLine; // 控制是否显示分割线


        TranslationListAdapter(boolean showOriginalText, boolean showDividingLine) {
            this.showOriginalText = showOriginalText;
            this.showDividingLine = showDividingLine;
        }

        // 根据ID更新或添加条目
        @SuppressLint("NotifyDataSetChanged")
        int updateItem(int id, String originalText, String translatedText) {
            int position;

            // 查找是否存在相同ID的条目
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).id == id) {
                    // 更新现有条目
                    TranslationItem item = items.get(i);
                    item.originalText = originalText;
                    item.translatedText = translatedText;
                    position = i;
                    // 通知指定位置条目已更新
                    notifyItemChanged(position);
                    return position;
                }
            }

            // 无当前ID的条目则添加新条目
            items.add(new TranslationItem(id, originalText, translatedText));
            position = items.size() - 1;
            // 通知最后一项插入
            notifyItemInserted(position);
            return position;
        }

        @SuppressLint("NotifyDataSetChanged")
        void clear() {
            // The old size is read before clearing because notifyItemRangeRemoved needs the count
            // of rows that were removed.
            int size = items.size();
            if (size > 0) {
                LogUtil.debug(TAG,"TranslationListAdapter.clear()->清空数据");
                items.clear();
                notifyItemRangeRemoved(0, size);
            }
        }

        /**
         * Returns -1 for an empty list. updateTranslationItem checks getItemCount before relying
         * on this value.
         */
        int getFirstItemId() {
            if (items.isEmpty()) {
                return -1;
            }
            return items.get(0).id;
        }

        @NonNull
        @Override
        public TranslationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing the parent with attachToRoot false gives the row layout params from the
            // RecyclerView while leaving the attaching to RecyclerView.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ai_item_floating_video_translation, parent, false);
            return new TranslationViewHolder(itemView);
        }

        /**
         * Every binding sets visibility and colour explicitly, because recycled holders keep
         * whatever a previous row set.
         */
        @Override
        public void onBindViewHolder(@NonNull TranslationViewHolder holder, int position) {
            // 获取当前位置的数据项
            TranslationItem item = items.get(position);
            // 设置原始文本和翻译文本
            holder.tv_videot_original_text.setText(item.originalText);
            holder.tv_videot_translated_text.setText(item.translatedText);
            // 根据配置控制原始文本的可见性
            holder.tv_videot_original_text.setVisibility(showOriginalText ? View.VISIBLE : View.GONE);
            // 总是显示翻译文本
            holder.tv_videot_translated_text.setVisibility(View.VISIBLE);
            // 根据配置和位置控制分割线的可见性
            holder.view_videot_dividing_line.setVisibility(showDividingLine && position != 0 ? View.VISIBLE : View.GONE);

            Context context = holder.itemView.getContext();
            // 设置原始文本颜色
            holder.tv_videot_original_text.setTextColor(ContextCompat.getColor(context, R.color.ai_videot_fwindow_original_text));
            // 根据showOriginalText的值设置翻译文本颜色
            holder.tv_videot_translated_text.setTextColor(ContextCompat.getColor(context, showOriginalText ? R.color.ai_videot_fwindow_translated_text : R.color.ai_videot_fwindow_original_text));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    // 存储翻译项的数据类
    private static class TranslationItem {
        /**
         * Final because updateItem matches rows by this id and only ever changes the two texts.
         */
        final int id; // 条目ID
        String originalText; // 原始文本
        String translatedText; // 翻译文本

        // 构造一个新的翻译条目
        TranslationItem(int id, String originalText, String translatedText) {
            this.id = id;
            this.originalText = originalText;
            this.translatedText = translatedText;
        }
    }

    // RecyclerView的ViewHolder
    private static class TranslationViewHolder extends RecyclerView.ViewHolder {
        /**
         * The three views are looked up once per holder and reused on every bind.
         */
        final TextView tv_videot_original_text; // 显示原始文本的TextView
        final TextView tv_videot_translated_text; // 显示翻译文本的TextView
        final View view_videot_dividing_line; // 分割线视图

        // 构造一个新的TranslationViewHolder
        TranslationViewHolder(View itemView) {
            super(itemView);
            tv_videot_original_text = itemView.findViewById(R.id.tv_videot_original_text);
            tv_videot_translated_text = itemView.findViewById(R.id.tv_videot_translated_text);
            view_videot_dividing_line = itemView.findViewById(R.id.view_videot_dividing_line);
        }
    }
}

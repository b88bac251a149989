/*
 * Shows short messages either as a system Toast or as a custom view added to a window's decor
 * view. The custom view fades and scales in, then is dismissed by a timer. All work is posted to
 * the main thread. Static fields hold the current system toast, the current custom view and its
 * pending dismiss task, so each new message first removes whatever is showing. Context overloads
 * look up the hosting Activity, and Window overloads use the given window directly. Both fall back
 * to a system toast when the decor view is not an attached ViewGroup. The above-IME variant keeps
 * the bottom margin in step with the keyboard height.
 */
package com.selviro.claw.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class ToastUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Custom-view display times: 2000 ms for LENGTH_SHORT and 3500 ms for anything treated as
     * long.
     */
    private static final long SHORT_DURATION = 2000L;
    private static final long LONG_DURATION = 3500L;
    /**
     * The fade and scale animation lasts 180 ms in each direction, starting from or ending at 85%
     * size.
     */
    private static final long ANIMATION_DURATION = 180L;
    private static final float ANIMATION_START_SCALE = 0.85F;

    /**
     * Current-message state. It is read and written only inside code posted to MAIN_HANDLER, so it
     * needs no locking.
     */
    private static Toast sToast;
    private static View sGravityToastView;
    private static Runnable sGravityToastDismissTask;

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        if (context == null) return;
        MAIN_HANDLER.post(() -> {
            // A plain system toast still removes any custom view first, so the two kinds are never
            // on screen together.
            removeGravityToastView();
            showSystemToast(context, message, duration);
        });
    }

    public static void showToastGravity(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, true, false);
    }

    public static void showToastGravity(Context context, int message) {
        showToast(context, context.getString(message), Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, true, false);
    }

    public static void showToastGravity(Context context, String message, boolean showIcon) {
        // Only the showIcon overloads switch on the dark translucent background. The other
        // overloads keep the light frame.
        showToast(context, message, Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, showIcon, true);
    }

    public static void showToastGravity(Window window, Context context, String message) {
        // Without a window, this falls back to the Context path, which looks up the Activity
        // itself.
        if (window == null) {
            showToastGravity(context, message);
            return;
        }
        showToast(window, context, message, Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, true, false);
    }

    public static void showToastGravity(Window window, Context context, String message, boolean showIcon) {
        if (window == null) {
            showToastGravity(context, message, showIcon);
            return;
        }
        showToast(window, context, message, Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, showIcon, true);
    }

    public static void showToastGravityAboveIme(Window window, Context context, String message, boolean showIcon) {
        if (window == null) {
            showToastGravity(context, message, showIcon);
            return;
        }
        // Always bottom-centered. The vertical position comes from the IME inset instead of the
        // fixed gravity margin.
        showToastAboveIme(window, context, message, Toast.LENGTH_SHORT, 0, showIcon, true);
    }

    public static void showToastGravity(Window window, Context context, int message) {
        // Returns before getString, because resolving the resource id needs a non-null context.
        if (context == null) return;
        showToastGravity(window, context, context.getString(message));
    }

    public static void showToastGravity(Window window, Context context, int message, boolean showIcon) {
        if (context == null) return;
        showToastGravity(window, context, context.getString(message), showIcon);
    }

    public static void showToastGravity(Context context, String message, int gravity) {
        showToast(context, message, Toast.LENGTH_SHORT, gravity, 0, true, false);
    }

    /**
     * Passing 0 as icon makes showGravityToastView use the application icon.
     */
    public static void showToastGravity(Context context, String message, int gravity, int icon) {
        showToast(context, message, Toast.LENGTH_SHORT, gravity, icon, true, false);
    }

    public static void showToast(Context context, String message, int duration, int gravity) {
        showToast(context, message, duration, gravity, 0, true, false);
    }

    public static void showToastCenter(Context context, String message, int duration) {
        showToast(context, message, duration, Gravity.CENTER);
    }

    public static void showToastCenter(Window window, Context context, String message, int duration) {
        if (window == null) {
            showToastCenter(context, message, duration);
            return;
        }
        showToast(window, context, message, duration, Gravity.CENTER, 0, true, false);
    }

    public static void showToast(Context context, String message, int duration, int gravity, int icon, boolean showIcon, boolean useDarkBackground) {
        if (context == null) return;
        MAIN_HANDLER.post(() -> {
            // Unwraps the context to its Activity. A finishing, destroyed or window-less Activity,
            // or a non-Activity context, falls back to a system toast.
            Activity activity = findActivity(context);
            if (isActivityUnavailable(activity)) {
                showSystemToast(context, message, duration);
                return;
            }

            View contentView = activity.getWindow().getDecorView();
            // The custom view can only be added to a decor view that is a ViewGroup and still
            // attached to a window.
            if (!(contentView instanceof ViewGroup) || !contentView.isAttachedToWindow()) {
                showSystemToast(context, message, duration);
                return;
            }
            showGravityToastView(activity, (ViewGroup) contentView, message, duration, gravity, icon, showIcon, useDarkBackground);
        });
    }

    private static void showToast(Window window, Context context, String message, int duration, int gravity, int icon, boolean showIcon, boolean useDarkBackground) {
        if (context == null) return;
        MAIN_HANDLER.post(() -> {
            View contentView = window.getDecorView();
            if (!(contentView instanceof ViewGroup) || !contentView.isAttachedToWindow()) {
                showSystemToast(context, message, duration);
                return;
            }
            // This path inflates the views with the given context, which need not be an Activity.
            showGravityToastView(context, (ViewGroup) contentView, message, duration, gravity, icon, showIcon, useDarkBackground);
        });
    }

    private static void showToastAboveIme(Window window, Context context, String message, int duration, int icon, boolean showIcon, boolean useDarkBackground) {
        if (context == null) return;
        MAIN_HANDLER.post(() -> {
            View contentView = window.getDecorView();
            if (!(contentView instanceof ViewGroup) || !contentView.isAttachedToWindow()) {
                showSystemToast(context, message, duration);
                return;
            }
            showGravityToastView(context, (ViewGroup) contentView, message, duration, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, icon, showIcon, useDarkBackground, true);
        });
    }

    private static void showGravityToastView(Context context, ViewGroup contentView, String message, int duration, int gravity, int icon, boolean showIcon, boolean useDarkBackground) {
        showGravityToastView(context, contentView, message, duration, gravity, icon, showIcon, useDarkBackground, false);
    }

    private static void showGravityToastView(Context context, ViewGroup contentView, String message, int duration, int gravity, int icon, boolean showIcon, boolean useDarkBackground, boolean aboveIme) {
        // Both kinds of current message are cleared, so only the newest message is visible.
        cancelSystemToast();
        removeGravityToastView();

        LinearLayout toastView = new LinearLayout(context);
        toastView.setGravity(Gravity.CENTER_VERTICAL);
        toastView.setOrientation(LinearLayout.HORIZONTAL);
        toastView.setPadding(DisplayUtil.dpToPx(context, 14.0F), DisplayUtil.dpToPx(context, 10.0F),
                DisplayUtil.dpToPx(context, 16.0F), DisplayUtil.dpToPx(context, 10.0F));

        // An icon of 0 resolves to the application icon. The icon view is added only when the
        // result is non-zero and showIcon is true.
        if (icon == 0) {
            icon = getApplicationIconResId(context);
        }
        if (icon != 0 && showIcon) {
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(icon);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 18.0F), DisplayUtil.dpToPx(context, 18.0F));
            iconParams.setMarginEnd(DisplayUtil.dpToPx(context, 8.0F));
            toastView.addView(iconView, iconParams);
        }

        TextView textView = new TextView(context);
        textView.setText(message);
        if (useDarkBackground) {
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setTextColor(isNightMode(context) ? Color.WHITE : Color.BLACK);
        }
        textView.setTextSize(14F);
        textView.setGravity(Gravity.CENTER);
        // Caps the text width at screen width minus 112 dp. For example, a 1080 px screen at
        // density 3 gives 1080 - 336 = 744 px.
        textView.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dpToPx(context, 112.0F));
        toastView.addView(textView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (useDarkBackground) {
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            // Translucent black with rounded 18 dp corners. The text is forced white to contrast
            // with it.
            background.setColor(Color.parseColor("#B3000000"));
            background.setCornerRadius(DisplayUtil.dpToPx(context, 18.0F));
            toastView.setBackground(background);
        } else {
            // The light variant uses the platform toast frame, with text color following night
            // mode.
            toastView.setBackgroundResource(android.R.drawable.toast_frame);
        }
        toastView.setClickable(false);
        toastView.setFocusable(false);
        // Starts invisible and at 85% scale, so the animation below grows it to full size.
        toastView.setAlpha(0F);
        toastView.setScaleX(ANIMATION_START_SCALE);
        toastView.setScaleY(ANIMATION_START_SCALE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        if (aboveIme) {
            // The initial margin comes from the keyboard inset at the moment of showing. The
            // listener below updates it later.
            updateImeBottomMargin(context, params, getImeBottom(contentView), useDarkBackground);
        } else {
            applyGravityMargin(context, params, gravity, useDarkBackground);
        }

        if (aboveIme) {
            // Recomputes the bottom margin whenever insets change, so the message moves as the
            // keyboard opens or closes.
            ViewCompat.setOnApplyWindowInsetsListener(toastView, (view, insets) -> {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    updateImeBottomMargin(view.getContext(), (FrameLayout.LayoutParams) layoutParams, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom, useDarkBackground);
                    view.setLayoutParams(layoutParams);
                }
                return insets;
            });
        }
        try {
            contentView.addView(toastView, params);
            if (aboveIme) {
                // Asks for insets once the view is attached, so the listener runs at least once
                // with current values.
                ViewCompat.requestApplyInsets(toastView);
            }
            // Stored only after addView succeeds, so a failed add leaves no stale reference.
            sGravityToastView = toastView;
            toastView.animate()
                    .alpha(1F)
                    .scaleX(1F)
                    .scaleY(1F)
                    .setDuration(ANIMATION_DURATION)
                    .start();

            // Stored so that a newer message, or removeGravityToastView, can cancel the pending
            // dismissal.
            sGravityToastDismissTask = ToastUtil::dismissGravityToastView;
            MAIN_HANDLER.postDelayed(sGravityToastDismissTask, getDurationMillis(duration));
        } catch (RuntimeException ignored) {
            showSystemToast(context, message, duration);
        }
    }

    private static void applyGravityMargin(Context context, FrameLayout.LayoutParams params, int gravity, boolean useDarkBackground) {
        // The offset is 116 dp for the dark style and 64 dp otherwise, for example 232 px or 128
        // px at density 2. CENTER and other non-top, non-bottom gravities get no margin.
        int offset = DisplayUtil.dpToPx(context, useDarkBackground ? 116.0F : 64.0F);
        int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (verticalGravity == Gravity.TOP) {
            params.topMargin = offset;
        } else if (verticalGravity == Gravity.BOTTOM) {
            params.bottomMargin = offset;
        }
    }

    private static void updateImeBottomMargin(Context context, FrameLayout.LayoutParams params, int imeBottom, boolean useDarkBackground) {
        int defaultOffset = DisplayUtil.dpToPx(context, useDarkBackground ? 116.0F : 64.0F);
        int extraOffset = DisplayUtil.dpToPx(context, 16.0F);
        // With a keyboard inset of 800 px at density 3, the margin is 800 + 48 = 848 px. With no
        // keyboard, it uses the default offset.
        params.bottomMargin = imeBottom > 0 ? imeBottom + extraOffset : defaultOffset;
    }

    private static int getImeBottom(View view) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        // Root insets can be null before the view is attached, in which case this is treated as no
        // keyboard.
        if (insets == null) {
            return 0;
        }
        return insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
    }

    private static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    private static int getApplicationIconResId(Context context) {
        if (context == null || context.getApplicationInfo() == null) {
            return 0;
        }
        return context.getApplicationInfo().icon;
    }

    /**
     * Walks down the ContextWrapper chain until it finds an Activity. It stops if a wrapper
     * returns itself as its base, and returns null for an application context.
     */
    private static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                break;
            }
            current = base;
        }
        return null;
    }

    private static boolean isActivityUnavailable(Activity activity) {
        return activity == null
                || activity.isFinishing()
                || activity.isDestroyed()
                || activity.getWindow() == null;
    }

    private static void showSystemToast(Context context, String message, int duration) {
        // Clears both the custom view and any previous system toast, so only the new toast
        // remains.
        removeGravityToastView();
        cancelSystemToast();
        sToast = Toast.makeText(context, message, duration);
        sToast.show();
    }

    private static void cancelSystemToast() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }

    private static void removeGravityToastView() {
        if (sGravityToastDismissTask != null) {
            MAIN_HANDLER.removeCallbacks(sGravityToastDismissTask);
            sGravityToastDismissTask = null;
        }
        if (sGravityToastView != null) {
            sGravityToastView.animate().cancel();
            removeViewFromParent(sGravityToastView);
            sGravityToastView = null;
        }
    }

    private static void dismissGravityToastView() {
        // The task reference is cleared first, so a later removeGravityToastView does not try to
        // remove a callback that has already run.
        if (sGravityToastDismissTask != null) {
            MAIN_HANDLER.removeCallbacks(sGravityToastDismissTask);
            sGravityToastDismissTask = null;
        }
        View toastView = sGravityToastView;
        if (toastView == null) {
            return;
        }

        toastView.animate().cancel();
        toastView.animate()
                .alpha(0F)
                .scaleX(ANIMATION_START_SCALE)
                .scaleY(ANIMATION_START_SCALE)
                .setDuration(ANIMATION_DURATION)
                .withEndAction(() -> {
                    // The static field is cleared only if no newer message replaced it during the
                    // 180 ms fade. The view is still always removed from its parent.
                    if (sGravityToastView == toastView) {
                        sGravityToastView = null;
                    }
                    removeViewFromParent(toastView);
                })
                .start();
    }

    /**
     * A view with no ViewGroup parent is left alone. Exceptions during removal are swallowed, so
     * dismissal never crashes the caller.
     */
    private static void removeViewFromParent(View view) {
        ViewParent viewParent = view.getParent();
        if (viewParent instanceof ViewGroup) {
            try {
                ((ViewGroup) viewParent).removeView(view);
            } catch (RuntimeException ignored) {
            }
        }
    }

    private static long getDurationMillis(int duration) {
        // Any value other than Toast.LENGTH_LONG counts as short. For example, passing 5000 still
        // gives 2000 ms.
        return duration == Toast.LENGTH_LONG ? LONG_DURATION : SHORT_DURATION;
    }
}

/*
 * Shows an edit and delete bubble menu for a schedule item at the spot where the item was touched.
 * bindClick stores the raw screen point of each touch-down in a view tag. show reads and clears
 * that tag to place the bubble, and falls back to the anchor's centre when no point is stored.
 * Only one popup is held, and show dismisses the previous one first. When editing is not allowed,
 * the bubble is widened and the edit entry is relabelled, dimmed and made inert.
 */
package com.selviro.claw.ui.schedule;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.selviro.claw.R;

public class ClawScheduleActionPopup {
    private PopupWindow popupWindow;

    /**
     * Clears any stale point first; touch-down stores the point and cancel clears it, and
     * returning false lets normal click handling go on; long press is turned off so a press acts
     * only as a click.
     */
    public static void bindClick(View view, View.OnClickListener listener) {
        view.setTag(R.id.claw_action_touch_point, null);
        view.setOnTouchListener((target, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                target.setTag(R.id.claw_action_touch_point, new PointF(event.getRawX(), event.getRawY()));
            } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                target.setTag(R.id.claw_action_touch_point, null);
            }
            return false;
        });
        view.setOnClickListener(listener);
        view.setOnLongClickListener(null);
        view.setLongClickable(false);
    }

    public void show(View anchor, OnActionClickListener listener) {
        show(anchor, true, listener);
    }

    public void show(View anchor, boolean canEdit, OnActionClickListener listener) {
        dismiss();
        Context context = anchor.getContext();
        // Inflated with no parent; the layout must have a BubbleLayout root whose first child is
        // the bubble body resized below.
        BubbleLayout content = (BubbleLayout) LayoutInflater.from(context)
                .inflate(R.layout.popup_claw_memo_more, null);
        popupWindow = BubblePopupHelper.create(context, content);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(true);

        TextView edit = content.findViewById(R.id.tv_edit);
        TextView delete = content.findViewById(R.id.tv_delete);
        // Disabling alone is backed by the early return in the click listener below.
        edit.setEnabled(canEdit);
        if (!canEdit) {
            // Widens the bubble body to 192dp to fit the completed-state label.
            ViewGroup.LayoutParams bubbleParams = content.getChildAt(0).getLayoutParams();
            bubbleParams.width = dp(context, 192);
            content.getChildAt(0).setLayoutParams(bubbleParams);
            edit.setText(R.string.claw_schedule_completed_action);
            edit.setAlpha(0.6f);
        }
        // The popup closes before the callback runs, and a null listener is allowed.
        edit.setOnClickListener(v -> {
            if (!canEdit) {
                return;
            }
            dismiss();
            if (listener != null) {
                listener.onEditClick();
            }
        });
        delete.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onDeleteClick();
            }
        });

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The stored point is used once; a later show without a fresh touch-down places the bubble
        // at the anchor's centre.
        PointF touchPoint = (PointF) anchor.getTag(R.id.claw_action_touch_point);
        anchor.setTag(R.id.claw_action_touch_point, null);
        float anchorLeft = touchPoint == null
                ? location[0] + anchor.getWidth() / 2f
                : touchPoint.x;
        float anchorTop = touchPoint == null
                ? location[1] + anchor.getHeight() / 2f
                : touchPoint.y;
        Rect drawableFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(drawableFrame);
        // Measures the bubble's natural size, capped at the visible window area.
        content.measure(
                View.MeasureSpec.makeMeasureSpec(drawableFrame.width(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(drawableFrame.height(), View.MeasureSpec.AT_MOST)
        );
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int margin = dp(context, 8);
        // The bubble's top-left corner goes at the touch point, clamped to stay 8dp inside the
        // visible frame; with a frame 1080px wide, width 400 and margin 24, a touch at x 900 gives
        // min(900, 656) = 656.
        int x = Math.max(drawableFrame.left + margin,
                Math.min(Math.round(anchorLeft), drawableFrame.right - width - margin));
        int y = Math.max(drawableFrame.top + margin,
                Math.min(Math.round(anchorTop), drawableFrame.bottom - height - margin));
        popupWindow.showAtLocation(
                anchor.getRootView(),
                Gravity.TOP | Gravity.LEFT,
                x,
                y
        );
    }

    /**
     * Clears the field even when the window is already hidden, for example after an outside touch.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    private int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public interface OnActionClickListener {
        void onEditClick();

        void onDeleteClick();
    }
}

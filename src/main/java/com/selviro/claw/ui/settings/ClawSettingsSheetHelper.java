/*
 * Configures Material bottom-sheet dialogs for settings screens. Both configure methods set an
 * on-show listener, so their work runs only once the dialog is shown, and a later call replaces an
 * earlier listener. When the dialog shows, the window is made to draw behind the system bars, the
 * sheet container is cleared, and the content's bottom padding tracks the navigation-bar and
 * keyboard insets. configureExpanded also fixes the sheet at a fraction of the screen height.
 * updateExpandedHeight and prepareCollapsedForMeasure adjust a sheet that is already shown. Each
 * method finds the sheet by the library's design_bottom_sheet id and returns silently when it is
 * absent.
 */
package com.selviro.claw.ui.settings;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ClawSettingsSheetHelper {

    private ClawSettingsSheetHelper() {
    }

    /**
     * Same as the three-argument form with no render callback.
     */
    public static void configureWrapContent(BottomSheetDialog dialog, View sheetView) {
        configureWrapContent(dialog, sheetView, null);
    }

    public static void configureWrapContent(
            BottomSheetDialog dialog,
            View sheetView,
            Runnable renderCallback
    ) {
        // The padding is captured before the dialog shows, so every inset pass adds to the
        // layout's own bottom padding instead of stacking on padding an earlier pass added.
        int basePaddingBottom = sheetView.getPaddingBottom();
        dialog.setOnShowListener(d -> {
            configureWindow(dialog);
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet == null) {
                return;
            }
            prepareBottomSheet(bottomSheet);
            applyBottomInsets(bottomSheet, sheetView, basePaddingBottom);
            // The callback may be null; it runs last, after insets have been requested.
            if (renderCallback != null) {
                renderCallback.run();
            }
        });
    }

    public static void configureExpanded(BottomSheetDialog dialog, View content, float heightRatio) {
        int basePaddingBottom = content.getPaddingBottom();
        dialog.setOnShowListener(d -> {
            configureWindow(dialog);
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet == null) {
                return;
            }

            // Example: heightRatio 0.8 on a display 2400 pixels high gives 1920 pixels, used for
            // the container, the content and the peek height.
            int safeHeight = Math.round(content.getResources().getDisplayMetrics().heightPixels * heightRatio);
            ViewGroup.LayoutParams sheetParams = bottomSheet.getLayoutParams();
            sheetParams.height = safeHeight;
            bottomSheet.setLayoutParams(sheetParams);

            // Content height is set only when the view already has layout params, that is, when it
            // has been added to a parent.
            ViewGroup.LayoutParams contentParams = content.getLayoutParams();
            if (contentParams != null) {
                contentParams.height = safeHeight;
                content.setLayoutParams(contentParams);
            }

            prepareBottomSheet(bottomSheet);
            applyBottomInsets(bottomSheet, content, basePaddingBottom);

            // Setting peek equal to the full height and skipping the collapsed state makes the
            // sheet open fully, and a downward drag hides it rather than stopping at a shorter
            // height.
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setSkipCollapsed(true);
            behavior.setPeekHeight(safeHeight);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
    }

    /**
     * Resizes a sheet that is already shown; safeHeight is in pixels or a LayoutParams constant
     * such as WRAP_CONTENT.
     */
    public static void updateExpandedHeight(BottomSheetDialog dialog, View content, int safeHeight) {
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            return;
        }
        ViewGroup.LayoutParams sheetParams = bottomSheet.getLayoutParams();
        sheetParams.height = safeHeight;
        bottomSheet.setLayoutParams(sheetParams);

        ViewGroup.LayoutParams contentParams = content.getLayoutParams();
        if (contentParams != null) {
            contentParams.height = safeHeight;
            content.setLayoutParams(contentParams);
        }

        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setSkipCollapsed(true);
        // WRAP_CONTENT (-2) is not a valid peek height, so it becomes MATCH_PARENT (-1), the value
        // the behavior reads as an automatic peek height.
        behavior.setPeekHeight(safeHeight == ViewGroup.LayoutParams.WRAP_CONTENT ? ViewGroup.LayoutParams.MATCH_PARENT : safeHeight);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Puts the sheet at wrap-content height with fit-to-contents enabled and collapses it to a
     * zero peek.
     */
    public static void prepareCollapsedForMeasure(BottomSheetDialog dialog, View content) {
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            return;
        }
        ViewGroup.LayoutParams sheetParams = bottomSheet.getLayoutParams();
        sheetParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        bottomSheet.setLayoutParams(sheetParams);

        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setFitToContents(true);
        behavior.setSkipCollapsed(false);
        // With peek 0 in the collapsed state, the sheet takes no visible space while its content
        // lays out at its natural height.
        behavior.setPeekHeight(0);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private static void configureWindow(BottomSheetDialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Without this the decor view would consume the system-bar insets, and the listener in
        // applyBottomInsets would never see them.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // ADJUST_RESIZE makes the keyboard arrive as an ime inset, which applyBottomInsets turns
        // into padding.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setNavigationBarColor(Color.WHITE);
        // setNavigationBarContrastEnforced exists only from API 29; turning it off keeps the
        // system from adding a scrim over the white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(false);
        }
    }

    private static void prepareBottomSheet(FrameLayout bottomSheet) {
        // The container's padding is cleared so that only the content's padding lifts it above the
        // bars and keyboard.
        bottomSheet.setBackgroundColor(Color.TRANSPARENT);
        bottomSheet.setPadding(0, 0, 0, 0);
    }

    /**
     * The listener sits on the sheet container but pads the content, using the larger of the two
     * insets rather than their sum. Example: base 16, navigation bar 48 and no keyboard gives 64;
     * a 800-pixel keyboard gives 816.
     */
    private static void applyBottomInsets(View sheetView, View content, int basePaddingBottom) {
        ViewCompat.setOnApplyWindowInsetsListener(sheetView, (v, insets) -> {
            int systemBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            int imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            int bottomInset = Math.max(systemBottom, imeBottom);
            content.setPadding(
                    content.getPaddingLeft(),
                    content.getPaddingTop(),
                    content.getPaddingRight(),
                    basePaddingBottom + bottomInset
            );
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        // This forces a first pass, because the window may already have dispatched its insets
        // before the listener was set.
        ViewCompat.requestApplyInsets(sheetView);
    }
}

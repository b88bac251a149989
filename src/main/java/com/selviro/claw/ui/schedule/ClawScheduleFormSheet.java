/*
 * A bottom-sheet dialog form for creating or editing a schedule item, with title, note, a category
 * grid, a repeat-mode grid and start/end date and time fields kept as text. The constructor builds
 * the adapters and fills the fields from the item or a default one-hour range; initBehavior waits
 * until the dialog is shown to size the sheet and install drag handling. While dragging, onSlide
 * records the largest fraction of the sheet height pulled below its expanded top, and
 * onStateChanged uses that value to hide the sheet or snap it back. submit validates the title,
 * the note and the parsed times, then hands plain strings to the listener. setSubmitting locks the
 * controls while a caller works, and updateCategories is ignored during that time.
 */
package com.selviro.claw.ui.schedule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.selviro.claw.R;
import com.selviro.claw.databinding.LayoutClawDailyScheduleFormBinding;
import com.selviro.claw.utils.ClawApiLogger;
import com.selviro.claw.utils.ClawInputFilters;
import com.selviro.claw.utils.GsonUtil;
import com.selviro.claw.utils.ToastUtil;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The setters below overwrite whatever the constructor wrote into the fields, so the last call
 * wins; setInitialDate and setInitialRange do nothing in edit mode.
 */
public class ClawScheduleFormSheet extends BottomSheetDialog {

    /**
     * Dates and times arrive as the displayed text ("uuuu/MM/dd" and "HH:mm"), not as millis; item
     * may be null and is passed back unchanged.
     */
    public interface OnScheduleFormListener {
        void onSubmit(boolean editing, ClawScheduleItem item, String categoryName, String repeatValue, String title, String note,
                      String dateText, String startTime, String endDate, String endTime);
    }

    private static final String TAG = "ClawScheduleFormSheet";

    /**
     * With a 1680 px sheet, a drag that reaches 588 px or more below the expanded top marks the
     * sheet for hiding.
     */
    private static final float DISMISS_DRAG_FRACTION = 0.35f;

    private final boolean editing;
    private final ClawScheduleItem item;
    private final OnScheduleFormListener listener;
    private final List<ClawScheduleCategory> categories;
    private final ClawScheduleCategoryAdapter categoryAdapter;
    private final ClawScheduleRepeatAdapter repeatAdapter;
    private final ClawDateTimePickerPopup dateTimePickerPopup;
    private final LayoutClawDailyScheduleFormBinding binding;
    /**
     * Captured once from the layout, so each inset callback adds to this base instead of stacking
     * on padding from an earlier callback.
     */
    private final int formBasePaddingBottom;

    /**
     * STRICT with "uuuu" makes parsing reject a day-of-month past the month's end rather than
     * moving it to a valid day; TIME_FORMATTER is only used for formatting here.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("uuuu/MM/dd", Locale.CHINA).withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm", Locale.CHINA);

    /**
     * -1 means not measured yet; it is set on the first slide or whenever the sheet reaches
     * EXPANDED.
     */
    private int sheetExpandedTop = -1;
    /**
     * -1 forces the first slide of a drag to be logged.
     */
    private float lastLoggedDragFraction = -1f;
    /**
     * Largest drag fraction since the last EXPANDED state; the hide-or-restore decision reads only
     * this value, not the final position.
     */
    private float maxSheetDragFraction;
    /**
     * Once true, a later COLLAPSED state goes straight to HIDDEN; EXPANDED resets it.
     */
    private boolean allowSheetHidden;
    private boolean autoDismissOnSubmit = true;

    public ClawScheduleFormSheet(Context context, boolean editing, ClawScheduleItem item,
                                 List<ClawScheduleCategory> categories, String remarkMode, OnScheduleFormListener listener) {
        super(context, R.style.Theme_ClawSchedule_BottomSheet);
        this.editing = editing;
        this.item = item;
        this.listener = listener;
        // Copying lets updateCategories clear and refill this list without touching the caller's
        // list; a null argument falls back to the daily defaults.
        this.categories = new ArrayList<>(categories == null ? ClawScheduleCategory.dailyFallbacks(context) : categories);
        // The selection callback does nothing; the chosen category is read from the adapter at
        // submit time.
        this.categoryAdapter = new ClawScheduleCategoryAdapter(category -> {});
        this.repeatAdapter = new ClawScheduleRepeatAdapter();
        this.dateTimePickerPopup = new ClawDateTimePickerPopup(context);
        this.binding = LayoutClawDailyScheduleFormBinding.inflate(getLayoutInflater());
        this.formBasePaddingBottom = binding.formSheet.getPaddingBottom();
        setContentView(binding.getRoot());
        setCanceledOnTouchOutside(true);
        // initView fills every field first; initBehavior only registers a show listener, so sheet
        // sizing happens later, at show time.
        initView();
        initBehavior();
    }

    public void setAutoDismissOnSubmit(boolean autoDismissOnSubmit) {
        this.autoDismissOnSubmit = autoDismissOnSubmit;
    }

    /**
     * Skipped in edit mode so stored times stay; otherwise the range starts at initialStart and
     * lasts one hour.
     */
    public void setInitialDate(LocalDate initialDate) {
        if (editing) {
            return;
        }
        LocalDateTime start = ClawScheduleDraft.initialStart(initialDate, LocalDateTime.now());
        showDateTimeRange(start, start.plusHours(1));
    }

    /**
     * While submitting, submit, cancel and back are disabled and back-press and outside touch
     * cannot cancel; on false the label returns to save or submit depending on editing.
     */
    public void setSubmitting(boolean submitting) {
        binding.btnFormSubmit.setEnabled(!submitting);
        binding.btnFormSubmit.setText(submitting
                ? getContext().getString(R.string.claw_schedule_form_submitting)
                : getContext().getString(editing ? R.string.claw_schedule_form_submit_save
                : R.string.claw_schedule_form_submit));
        setCancelable(!submitting);
        setCanceledOnTouchOutside(!submitting);
        binding.btnFormCancel.setEnabled(!submitting);
        binding.tvFormBack.setEnabled(!submitting);
    }

    /**
     * The length filters installed in initView also run on this text.
     */
    public void prefill(String title, String note) {
        binding.editScheduleName.setText(title);
        binding.editRemark.setText(note);
    }

    /**
     * A start of zero or less is ignored. An end not after the start becomes start plus one hour,
     * e.g. start 1000 and end 1000 give end 3601000.
     */
    public void setInitialRange(long startAtMillis, long endAtMillis) {
        if (editing || startAtMillis <= 0L) {
            return;
        }
        long end = endAtMillis > startAtMillis ? endAtMillis : startAtMillis + 60 * 60 * 1000L;
        ZoneId zoneId = ZoneId.systemDefault();
        showDateTimeRange(Instant.ofEpochMilli(startAtMillis).atZone(zoneId).toLocalDateTime(),
                Instant.ofEpochMilli(end).atZone(zoneId).toLocalDateTime());
    }

    /**
     * The filters are installed before the stored title and note are written, so those values pass
     * through them as well.
     */
    private void initView() {
        binding.formSheet.setVisibility(View.VISIBLE);
        binding.tvFormTitle.setText(editing ? R.string.claw_schedule_form_title_edit : R.string.claw_schedule_form_title_add);
        binding.btnFormSubmit.setText(editing ? R.string.claw_schedule_form_submit_save : R.string.claw_schedule_form_submit);
        binding.editScheduleName.setFilters(new InputFilter[]{
                ClawInputFilters.characterLimitToast(
                        getContext(),
                        ClawScheduleDraft.TITLE_MAX_LENGTH,
                        getContext().getString(R.string.claw_input_max_length_toast, ClawScheduleDraft.TITLE_MAX_LENGTH)
                )
        });
        binding.editRemark.setFilters(new InputFilter[]{
                ClawInputFilters.characterLimitToast(
                        getContext(),
                        ClawScheduleDraft.NOTE_MAX_LENGTH,
                        getContext().getString(R.string.claw_input_max_length_toast, ClawScheduleDraft.NOTE_MAX_LENGTH)
                )
        });
        // Edit mode with a null item leaves both fields empty.
        binding.editScheduleName.setText(editing && item != null ? item.getTitle() : "");
        binding.editRemark.setText(editing && item != null ? item.getNote() : "");
        initCategoryRecycler();
        initRepeatRecycler();
        initDateTimeFields();
        binding.tvFormBack.setOnClickListener(v -> dismiss());
        binding.btnFormCancel.setOnClickListener(v -> dismiss());
        binding.btnFormSubmit.setOnClickListener(v -> submit());
        // Only the start-date picker is given today's date as an extra argument; the end-date
        // picker uses the overload without it.
        binding.tvStartDate.setOnClickListener(v -> dateTimePickerPopup.showDatePicker(binding.tvStartDate, binding.tvStartDate.getText().toString(),
                LocalDate.now(), text -> binding.tvStartDate.setText(text)));
        binding.tvEndDate.setOnClickListener(v -> dateTimePickerPopup.showDatePicker(binding.tvEndDate, binding.tvEndDate.getText().toString(),
                text -> binding.tvEndDate.setText(text)));
        binding.tvStartTime.setOnClickListener(v -> dateTimePickerPopup.showTimePicker(binding.tvStartTime, binding.tvStartTime.getText().toString(),
                text -> binding.tvStartTime.setText(text)));
        binding.tvEndTime.setOnClickListener(v -> dateTimePickerPopup.showTimePicker(binding.tvEndTime, binding.tvEndTime.getText().toString(),
                text -> binding.tvEndTime.setText(text)));
        // One listener serves both text fields; gaining focus scrolls the field above the keyboard
        // area.
        View.OnFocusChangeListener focusListener = (v, hasFocus) -> {
            if (hasFocus) {
                ensureInputVisible(v);
            }
        };
        binding.editScheduleName.setOnFocusChangeListener(focusListener);
        binding.editRemark.setOnFocusChangeListener(focusListener);
    }

    /**
     * The whole block runs in the show listener, each time the dialog is shown.
     */
    private void initBehavior() {
        setOnShowListener(dialog -> {
            Window window = getWindow();
            if (window != null) {
                // Edge-to-edge drawing with resize mode lets applyBottomInsets receive the
                // navigation-bar and keyboard insets and pad the form itself.
                WindowCompat.setDecorFitsSystemWindows(window, false);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                window.setNavigationBarColor(Color.WHITE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // This window call exists only from API 29 (Q) on, hence the version check.
                    window.setNavigationBarContrastEnforced(false);
                }
            }
            FrameLayout bottomSheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet == null) {
                return;
            }
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            // 84% of the screen height, e.g. 2000 px gives round(1680.0) = 1680 px.
            int sheetHeight = Math.round(screenHeight * 0.84f);
            params.height = sheetHeight;
            bottomSheet.setLayoutParams(params);
            Log.d(TAG, "onShow screenHeight=" + screenHeight + ", sheetHeight=" + sheetHeight + ", dismissDragFraction=" + DISMISS_DRAG_FRACTION);
            // Transparent background and zero padding leave the look of the sheet to the inflated
            // layout.
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            bottomSheet.setPadding(0, 0, 0, 0);
            applyBottomInsets(bottomSheet);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setDraggable(true);
            behavior.setHideable(true);
            behavior.setSkipCollapsed(false);
            // Peek height equals the full sheet height, so the collapsed position coincides with
            // the expanded one; a COLLAPSED state is then treated as a drag release and resolved
            // below.
            behavior.setPeekHeight(sheetHeight);
            // Hide only once the sheet was dragged past DISMISS_DRAG_FRACTION; otherwise snap back to expanded.
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    Log.d(TAG, "onStateChanged state=" + stateName(newState)
                            + ", top=" + bottomSheet.getTop()
                            + ", expandedTop=" + sheetExpandedTop
                            + ", height=" + bottomSheet.getHeight()
                            + ", maxDragFraction=" + maxSheetDragFraction);
                    // Reaching EXPANDED re-measures the resting top and clears all drag tracking,
                    // so each drag is judged on its own.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        sheetExpandedTop = bottomSheet.getTop();
                        maxSheetDragFraction = 0f;
                        lastLoggedDragFraction = -1f;
                        allowSheetHidden = false;
                        return;
                    }
                    // A release past the threshold turns the settle into a hide; setting
                    // allowSheetHidden first keeps later callbacks from repeating this.
                    if (newState == BottomSheetBehavior.STATE_SETTLING
                            && !allowSheetHidden
                            && maxSheetDragFraction >= DISMISS_DRAG_FRACTION) {
                        Log.d(TAG, "hide by SETTLING maxDragFraction=" + maxSheetDragFraction);
                        allowSheetHidden = true;
                        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        return;
                    }
                    // COLLAPSED is never left as is: it becomes HIDDEN if hiding was allowed or
                    // the drag passed the threshold, otherwise EXPANDED.
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        if (allowSheetHidden) {
                            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        } else if (maxSheetDragFraction >= DISMISS_DRAG_FRACTION) {
                            Log.d(TAG, "hide by COLLAPSED maxDragFraction=" + maxSheetDragFraction);
                            allowSheetHidden = true;
                            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        } else {
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                        return;
                    }
                    // A HIDDEN state reached after a short drag, e.g. a quick fling of 0.2 of the
                    // height, is reverted to EXPANDED.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN
                            && !allowSheetHidden
                            && maxSheetDragFraction < DISMISS_DRAG_FRACTION) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    // Fallback when a slide starts before any EXPANDED state recorded the resting
                    // top.
                    if (sheetExpandedTop < 0) {
                        sheetExpandedTop = bottomSheet.getTop();
                    }
                    // Upward movement clamps to 0. Example: top 400, expandedTop 100 and height
                    // 1680 give 300 / 1680 ≈ 0.18.
                    int draggedDistance = Math.max(0, bottomSheet.getTop() - sheetExpandedTop);
                    // At least 1 so the division cannot fail before the sheet is laid out.
                    int bottomSheetHeight = Math.max(1, bottomSheet.getHeight());
                    float dragFraction = (float) draggedDistance / bottomSheetHeight;
                    maxSheetDragFraction = Math.max(maxSheetDragFraction, dragFraction);
                    // Logs only when the fraction moves by 0.05 or more since the last log.
                    if (lastLoggedDragFraction < 0f || Math.abs(dragFraction - lastLoggedDragFraction) >= 0.05f) {
                        lastLoggedDragFraction = dragFraction;
                        Log.d(TAG, "onSlide slideOffset=" + slideOffset
                                + ", top=" + bottomSheet.getTop()
                                + ", expandedTop=" + sheetExpandedTop
                                + ", draggedDistance=" + draggedDistance
                                + ", sheetHeight=" + bottomSheetHeight
                                + ", dragFraction=" + dragFraction
                                + ", maxDragFraction=" + maxSheetDragFraction);
                    }
                }
            });
            // Opening expanded also runs the EXPANDED branch, which sets the initial expandedTop.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
    }

    /**
     * The bottom padding is the base plus the larger of the two insets, not their sum. Base 16,
     * nav bar 48 and keyboard 800 give 816. Insets are returned unconsumed.
     */
    private void applyBottomInsets(View bottomSheet) {
        ViewCompat.setOnApplyWindowInsetsListener(bottomSheet, (view, insets) -> {
            int navigationBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            int imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            int bottomInset = Math.max(navigationBottom, imeBottom);
            Log.d(TAG, "applyBottomInsets navigationBottom=" + navigationBottom
                    + ", imeBottom=" + imeBottom
                    + ", basePaddingBottom=" + formBasePaddingBottom);
            binding.formSheet.setPadding(
                    binding.formSheet.getPaddingLeft(),
                    binding.formSheet.getPaddingTop(),
                    binding.formSheet.getPaddingRight(),
                    formBasePaddingBottom + bottomInset
            );
            return insets;
        });
        // Asks for an inset pass now so the padding is right without waiting for the next inset
        // change.
        ViewCompat.requestApplyInsets(bottomSheet);
    }

    /**
     * The categories are serialized only when the API logger is enabled.
     */
    private void initCategoryRecycler() {
        if (ClawApiLogger.isEnabled()) {
            ClawApiLogger.log("Categories form type=SCHEDULE", "displayed body=" + GsonUtil.toJson(categories));
        }
        // Five columns; the initial selection is the sign found by preferredCategorySign.
        binding.categoryRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        binding.categoryRecyclerView.setAdapter(categoryAdapter);
        categoryAdapter.submitList(categories, preferredCategorySign());
    }

    private void initRepeatRecycler() {
        binding.repeatRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        binding.repeatRecyclerView.setAdapter(repeatAdapter);
        // With no item animator, selection changes redraw the cells without change animations.
        binding.repeatRecyclerView.setItemAnimator(null);
        // The guard keeps the 8dp right gap from being added twice to each cell.
        if (binding.repeatRecyclerView.getItemDecorationCount() == 0) {
            binding.repeatRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                           @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    outRect.right = dp(8);
                }
            });
        }
        // The item's repeat mode is preselected whenever an item is given, even outside edit mode;
        // otherwise the adapter keeps its own default.
        if (item != null && !TextUtils.isEmpty(item.getRepeatMode())) {
            repeatAdapter.setSelectedMode(item.getRepeatMode());
        }
    }

    private void initDateTimeFields() {
        // Example: start equals end with a backend id keeps the zero-length range. Without one, or
        // with end before start, the end becomes start plus one hour.
        if (editing && item != null && item.getStartAtMillis() > 0L) {
            // Keep a zero-length range only for items already stored on the backend; otherwise default to one hour.
            long end = item.getEndAtMillis() == item.getStartAtMillis() && (item.getBackendId() != null && !item.getBackendId().isEmpty())
                    ? item.getEndAtMillis() : item.getEndAtMillis() > item.getStartAtMillis()
                    ? item.getEndAtMillis() : item.getStartAtMillis() + 60 * 60 * 1000L;
            showDateTimeRange(
                    Instant.ofEpochMilli(item.getStartAtMillis()).atZone(ZoneId.systemDefault()).toLocalDateTime(),
                    Instant.ofEpochMilli(end).atZone(ZoneId.systemDefault()).toLocalDateTime()
            );
            return;
        }
        // New items start at initialStart for today and last one hour.
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime start = ClawScheduleDraft.initialStart(now.toLocalDate(), now);
        showDateTimeRange(start, start.plusHours(1));
    }

    /**
     * Each instant is split into separate date and time texts; submit joins them again with a
     * space and parses them with the combined pattern.
     */
    private void showDateTimeRange(LocalDateTime start, LocalDateTime end) {
        binding.tvStartDate.setText(DATE_FORMATTER.format(start));
        binding.tvStartTime.setText(TIME_FORMATTER.format(start));
        binding.tvEndDate.setText(DATE_FORMATTER.format(end));
        binding.tvEndTime.setText(TIME_FORMATTER.format(end));
    }

    @Nullable
    public ClawScheduleCategory selectedCategory() {
        return categoryAdapter.getSelectedCategory();
    }

    /**
     * Ignored while the submit button is disabled, which is the state setSubmitting(true) leaves.
     */
    public void updateCategories(@NonNull List<ClawScheduleCategory> categories) {
        if (!binding.btnFormSubmit.isEnabled()) {
            return;
        }
        ClawScheduleCategory selected = categoryAdapter.getSelectedCategory();
        // The current selection wins; with none, the item's stored code is matched instead.
        String selectedCode = selected == null ? item != null ? item.categoryCode : "" : selected.getCode();
        String preferredSign = "";
        List<ClawScheduleCategory> nextCategories = new ArrayList<>(categories);
        // The loop does not stop early, so with duplicate codes the last match sets the sign.
        for (ClawScheduleCategory category : nextCategories) {
            if (category.getCode().equals(selectedCode)) {
                preferredSign = category.getSign();
            }
        }
        // In edit mode a selected category missing from the new list is appended, so the selection
        // survives the refresh.
        if (preferredSign.isEmpty() && selected != null && editing) {
            nextCategories.add(selected);
            preferredSign = selected.getSign();
        }
        // The shared list is refilled in place, and the adapter gets the same list instance.
        this.categories.clear();
        this.categories.addAll(nextCategories);
        categoryAdapter.submitList(this.categories, preferredSign);
    }

    /**
     * Matches by code when the item has one, otherwise by name; the first match wins, and "" means
     * no preference.
     */
    private String preferredCategorySign() {
        if (item == null) {
            return "";
        }
        String code = item.categoryCode == null ? "" : item.categoryCode;
        for (ClawScheduleCategory category : categories) {
            if ((!code.isEmpty() && category.getCode().equals(code)) || (code.isEmpty() && category.getName().equals(item.getCategory()))) {
                return category.getSign();
            }
        }
        return "";
    }

    /**
     * Runs 260 ms later, maps the target's bounds into the scroll view's coordinates, and scrolls
     * only as far as needed. Example: scrollY 0, height 800 and a 72 px reserve give visibleBottom
     * 728, so a bottom of 900 scrolls by 172.
     */
    private void ensureInputVisible(View target) {
        binding.formContentScroll.postDelayed(() -> {
            Rect rect = new Rect(0, 0, target.getWidth(), target.getHeight());
            binding.formContentScroll.offsetDescendantRectToMyCoords(target, rect);
            int keyboardReserve = dp(24);
            int visibleBottom = binding.formContentScroll.getScrollY() + binding.formContentScroll.getHeight() - keyboardReserve;
            if (rect.bottom > visibleBottom) {
                binding.formContentScroll.smoothScrollBy(0, rect.bottom - visibleBottom);
            }
        }, 260);
    }

    /**
     * Rounds to whole pixels, e.g. 8dp at density 2.75 gives 22 px.
     */
    private int dp(float dp) {
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Used only for log output; unknown values keep their number.
     */
    private String stateName(int state) {
        if (state == BottomSheetBehavior.STATE_COLLAPSED) return "COLLAPSED";
        if (state == BottomSheetBehavior.STATE_EXPANDED) return "EXPANDED";
        if (state == BottomSheetBehavior.STATE_HALF_EXPANDED) return "HALF_EXPANDED";
        if (state == BottomSheetBehavior.STATE_DRAGGING) return "DRAGGING";
        if (state == BottomSheetBehavior.STATE_SETTLING) return "SETTLING";
        if (state == BottomSheetBehavior.STATE_HIDDEN) return "HIDDEN";
        return "UNKNOWN(" + state + ")";
    }

    /**
     * The checks run in order: blank name, title, note, then times. The first failure shows a
     * toast, focuses the field where that applies, and returns before the listener is called.
     */
    private void submit() {
        if (ClawScheduleDraft.isBlankText(binding.editScheduleName.getText().toString())) {
            ToastUtil.showToastCenter(getWindow(), getContext(), getContext().getString(R.string.claw_schedule_name_required), Toast.LENGTH_SHORT);
            binding.editScheduleName.requestFocus();
            ensureInputVisible(binding.editScheduleName);
            return;
        }
        final String title;
        try {
            title = ClawScheduleDraft.requireTitle(getContext(), binding.editScheduleName.getText().toString());
        } catch (IllegalArgumentException e) {
            binding.editScheduleName.requestFocus();
            ensureInputVisible(binding.editScheduleName);
            ToastUtil.showToastCenter(getWindow(), getContext(), e.getMessage(), Toast.LENGTH_SHORT);
            return;
        }
        final String note;
        try {
            note = ClawScheduleDraft.requireNote(getContext(), binding.editRemark.getText().toString());
        } catch (IllegalArgumentException e) {
            binding.editRemark.requestFocus();
            ensureInputVisible(binding.editRemark);
            ToastUtil.showToastCenter(getWindow(), getContext(), e.getMessage(), Toast.LENGTH_SHORT);
            return;
        }
        try {
            // Same strict rules as DATE_FORMATTER, applied to the joined date and time text.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("uuuu/MM/dd HH:mm", Locale.CHINA)
                    .withResolverStyle(ResolverStyle.STRICT);
            long startMillis = LocalDateTime.parse(binding.tvStartDate.getText() + " " + binding.tvStartTime.getText(), formatter)
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            long endMillis = LocalDateTime.parse(binding.tvEndDate.getText() + " " + binding.tvEndTime.getText(), formatter)
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            // The flag is true only for new items and is passed on to the time validation.
            ClawScheduleDraft.validateTimes(getContext(), !editing, startMillis, endMillis);
        } catch (DateTimeParseException e) {
            ToastUtil.showToastCenter(getWindow(), getContext(), getContext().getString(R.string.claw_schedule_form_time_invalid), Toast.LENGTH_SHORT);
            return;
        } catch (IllegalArgumentException e) {
            ToastUtil.showToastCenter(getWindow(), getContext(), e.getMessage(), Toast.LENGTH_SHORT);
            return;
        }
        // With no listener, the sheet still closes when autoDismissOnSubmit is set.
        if (listener != null) {
            listener.onSubmit(editing, item, selectedCategoryName(), repeatAdapter.getSelectedMode(), title, note,
                    binding.tvStartDate.getText().toString(), binding.tvStartTime.getText().toString(),
                    binding.tvEndDate.getText().toString(), binding.tvEndTime.getText().toString());
        }
        // When false, the sheet stays open; the caller then decides when to dismiss, for instance
        // after setSubmitting.
        if (autoDismissOnSubmit) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        dateTimePickerPopup.dismiss();
        super.dismiss();
    }

    /**
     * With no category selected, the custom-category string is returned instead of null.
     */
    private String selectedCategoryName() {
        ClawScheduleCategory category = categoryAdapter.getSelectedCategory();
        if (category == null) {
            return getContext().getString(R.string.claw_schedule_form_category_custom);
        }
        return category.getName();
    }
}

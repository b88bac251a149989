/*
 * Shows a bottom-sheet form for creating or editing a periodic reminder: its name, its start and
 * end time of day, the repeat interval and unit, a category and the weekdays. The constructor
 * fills the fields from the source task or from defaults, wires the pickers, and locks the sheet
 * expanded at a fixed height. On submit, save validates the input through
 * ClawTimerPresentation.draft and passes the built task and a copy of the weekday set to the
 * Submit callback. Whoever owns that callback then calls setSubmitting and showError. While
 * submitting is set, every edit path returns early, and updateCategories can be called again later
 * to replace the list while keeping the selection.
 */
package com.selviro.claw.ui.timer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.selviro.claw.R;
import com.selviro.claw.data.response.ClawTimerTask;
import com.selviro.claw.databinding.LayoutClawTimerFormBinding;
import com.selviro.claw.ui.schedule.ClawDateTimePickerPopup;
import com.selviro.claw.ui.schedule.ClawScheduleCategory;
import com.selviro.claw.ui.schedule.ClawScheduleCategoryAdapter;
import com.selviro.claw.ui.schedule.ClawScheduleDraft;
import com.selviro.claw.utils.ClawApiLogger;
import com.selviro.claw.utils.ClawInputFilters;
import com.selviro.claw.utils.GsonUtil;
import com.selviro.claw.utils.ToastUtil;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ClawTimerFormSheet extends BottomSheetDialog {
    /**
     * Receives the built task and a separate copy of the selected day numbers; save never
     * dismisses the sheet, so the receiver decides when it closes.
     */
    public interface Submit { void save(ClawTimerTask draft, Set<Integer> weekdays); }

    private final ClawScheduleCategoryAdapter categoryAdapter;
    private final ClawDateTimePickerPopup timePicker;
    private final LayoutClawTimerFormBinding binding;
    /**
     * Day numbers as used in ClawTimerPresentation.WEEK_ORDER, so the Sunday chip toggles 7; the
     * chips edit this set in place, and save copies it before handing it to Submit.
     */
    private final Set<Integer> weekdays = new HashSet<>();
    private final ClawTimerTask source;
    private final Submit submit;
    /**
     * The pickers keep interval between 1 and the unit's maximum; submitting blocks edits and
     * repeated saves while the owner's save is in flight.
     */
    private int interval; private String unit; private boolean submitting;

    /**
     * Starts with ClawScheduleCategory.timerFallbacks as the category list; updateCategories can
     * replace it later.
     */
    public ClawTimerFormSheet(Context context, ClawTimerTask source, Set<Integer> initialDays, Submit submit) {
        this(context, source, initialDays, ClawScheduleCategory.timerFallbacks(context), submit);
    }

    /**
     * Order matters here: binding must exist before any view is touched, and categoryAdapter must
     * be attached before updateCategories reads its selection.
     */
    public ClawTimerFormSheet(Context context, ClawTimerTask source, Set<Integer> initialDays, List<ClawScheduleCategory> categories, Submit submit) {
        super(context, R.style.Theme_ClawSchedule_BottomSheet); this.source=source; this.submit=submit; weekdays.addAll(initialDays);
        binding=LayoutClawTimerFormBinding.inflate(getLayoutInflater()); setContentView(binding.getRoot()); timePicker=new ClawDateTimePickerPopup(context);
        binding.timerFormTitle.setText(source==null ? R.string.claw_timer_add_new:R.string.claw_timer_edit);
        binding.timerFormSubmit.setText(source==null ? R.string.claw_timer_form_submit_add:R.string.claw_timer_form_submit_save);
        binding.timerNameInput.setText(source==null ? "" : source.title);
        binding.timerNameInput.setFilters(new InputFilter[]{ClawInputFilters.characterLimitToast(context,ClawTimerPresentation.TITLE_MAX_LENGTH,getContext().getString(R.string.claw_input_max_length_toast,ClawTimerPresentation.TITLE_MAX_LENGTH))});
        // An edited task shows its stored instants in the task's own timezone, not the device
        // zone, so a task stored at 09:00 in another zone still reads 09:00.
        ZoneId zone=source==null?ZoneId.systemDefault():ZoneId.of(source.timezone); DateTimeFormatter time=DateTimeFormatter.ofPattern("HH:mm");
        binding.timerStartTime.setText(source==null?"09:00":time.format(Instant.ofEpochMilli(source.startAtMillis).atZone(zone)));
        binding.timerEndTime.setText(source==null?"18:00":time.format(Instant.ofEpochMilli(source.endAtMillis).atZone(zone)));
        // A new task defaults to every 45 minutes between 09:00 and 18:00.
        interval=source==null?45:source.intervalValue; unit=source==null?"MINUTE":source.intervalUnit; updateInterval();
        // The click callback is empty because the adapter tracks the selection itself, and save
        // reads it through getSelectedCategory.
        categoryAdapter=new ClawScheduleCategoryAdapter(category -> {});
        binding.timerCategories.setLayoutManager(new GridLayoutManager(context,5)); binding.timerCategories.setAdapter(categoryAdapter);
        // The chips come from weekdays, which initialDays has already filled.
        updateCategories(categories); renderWeekdays();
        binding.timerStartTime.setOnClickListener(v -> timePicker.showTimePicker(v,binding.timerStartTime.getText().toString(),value -> binding.timerStartTime.setText(value)));
        binding.timerEndTime.setOnClickListener(v -> timePicker.showTimePicker(v,binding.timerEndTime.getText().toString(),value -> binding.timerEndTime.setText(value)));
        binding.timerIntervalValue.setOnClickListener(v -> pickInterval());
        binding.timerIntervalUnit.setOnClickListener(v -> pickUnit());
        binding.timerFormBack.setOnClickListener(v -> dismiss()); binding.timerFormCancel.setOnClickListener(v -> dismiss()); binding.timerFormSubmit.setOnClickListener(v -> save());
        // The sheet is fixed at 84 percent of the display height and opens fully expanded; it
        // cannot be dragged or swiped away, so it closes only through back, cancel, outside taps
        // or dismiss.
        setOnShowListener(dialog -> { FrameLayout sheet=findViewById(com.google.android.material.R.id.design_bottom_sheet); if(sheet!=null){ ViewGroup.LayoutParams p=sheet.getLayoutParams(); p.height=Math.round(context.getResources().getDisplayMetrics().heightPixels*.84f); sheet.setLayoutParams(p); BottomSheetBehavior<FrameLayout> b=BottomSheetBehavior.from(sheet); b.setDraggable(false); b.setHideable(false); b.setSkipCollapsed(true); b.setState(BottomSheetBehavior.STATE_EXPANDED); }});
        // Bottom padding adds whichever is taller, the navigation bar or the keyboard, so the
        // buttons stay above the keyboard; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(binding.timerFormRoot,(view,inset)->{int bottom=Math.max(inset.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom,inset.getInsets(WindowInsetsCompat.Type.ime()).bottom);view.setPadding(dp(24),dp(12),dp(24),dp(16)+bottom);return inset;});
    }

    /**
     * Ignored while a save is in flight, so the category being submitted cannot change under it.
     */
    public void updateCategories(List<ClawScheduleCategory> availableCategories) {
        if (submitting) return;
        ClawScheduleCategory selectedCategory = categoryAdapter.getSelectedCategory();
        // Priority for the selection: the user's current pick, then the edited task's category,
        // then CUSTOM for a new task.
        String selectedCode = selectedCategory != null ? selectedCategory.getCode() : source == null ? "CUSTOM" : source.categoryCode;
        List<ClawScheduleCategory> displayedCategories = new ArrayList<>(availableCategories);
        // If an edited task's category code is missing from the list, an extra entry is built from
        // its stored label and color so it can still be selected.
        if (source != null) {
            boolean sourceCategoryAvailable = false;
            for (ClawScheduleCategory category : displayedCategories) {
                sourceCategoryAvailable |= category.getCode().equals(source.categoryCode);
            }
            if (!sourceCategoryAvailable) {
                displayedCategories.add(ClawScheduleCategory.server(
                        source.categoryCode,
                        ClawTimerPresentation.label(getContext(), source),
                        source.categoryColor));
            }
        }
        String selectedSign = "";
        // The adapter selects by sign, so the chosen code is turned into the sign of the matching
        // category here.
        for (ClawScheduleCategory category : displayedCategories) if(category.getCode().equals(selectedCode)){selectedSign=category.getSign();break;}
        // If no category has that code, it falls back to CUSTOM and then to the first entry; with
        // an empty list the sign stays empty.
        if(selectedSign.isEmpty()) for(ClawScheduleCategory category:displayedCategories) if("CUSTOM".equals(category.getCode())){selectedSign=category.getSign();break;}
        if(selectedSign.isEmpty()&&!displayedCategories.isEmpty())selectedSign=displayedCategories.get(0).getSign();
        if (ClawApiLogger.isEnabled()) {
            ClawApiLogger.log("Categories form type=PERIODIC_REMINDER", "displayed body=" + GsonUtil.toJson(displayedCategories));
        }
        categoryAdapter.submitList(displayedCategories,selectedSign);
    }

    /**
     * Every toggle rebuilds all seven chips from weekdays rather than updating a single chip.
     */
    private void renderWeekdays() {
        binding.timerWeekdays.removeAllViews();
        // Each chip gets equal width through weight 1, and all but the last get an end margin. A
        // tap adds the day, or removes it when add returns false because the day was already
        // present, then redraws the row.
        for(int index=0;index<ClawTimerPresentation.WEEK_ORDER.length;index++){int day=ClawTimerPresentation.WEEK_ORDER[index];TextView chip=new TextView(getContext());chip.setText(ClawTimerPresentation.weekLabel(getContext(),index));chip.setGravity(Gravity.CENTER);chip.setTextSize(14);chip.setContentDescription(getContext().getString(R.string.claw_timer_week_desc,ClawTimerPresentation.weekLabel(getContext(),index)));LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0,dp(40),1);if(index<6)params.setMarginEnd(dp(8));chip.setLayoutParams(params);boolean selected=weekdays.contains(day);GradientDrawable background=new GradientDrawable();background.setColor(Color.parseColor(selected?"#635DF8":"#F5F5FD"));background.setCornerRadius(dp(30));chip.setBackground(background);chip.setTextColor(Color.parseColor(selected?"#FFFFFF":"#635DF8"));chip.setSelected(selected);chip.setOnClickListener(v->{if(submitting)return;if(!weekdays.add(day))weekdays.remove(day);renderWeekdays();});binding.timerWeekdays.addView(chip);}
    }
    private void updateInterval(){binding.timerIntervalValue.setText(Integer.toString(interval));binding.timerIntervalUnit.setText(ClawTimerPresentation.unit(getContext(),unit));}
    /**
     * The number picker knows limits only for MINUTE and HOUR, so for any other unit, such as DAY
     * from an existing task, it opens the unit picker instead.
     */
    private void pickInterval(){ if(submitting) return; if(!"MINUTE".equals(unit)&&!"HOUR".equals(unit)){ pickUnit(); return; }timePicker.showValuePicker(binding.timerIntervalValue,getContext().getString(R.string.claw_timer_interval),1,ClawTimerPresentation.maxInterval(getContext(),unit),interval,value->Integer.toString(value),value->{interval=value;updateInterval();});}
    /**
     * Switching the unit re-clamps the value: 45 MINUTE becomes 23 HOUR, and 1 stays 1.
     */
    private void pickUnit(){ if(submitting) return; String[] values=new String[]{"MINUTE","HOUR"};String[] labels=new String[2];int selected=0;for(int i=0;i<values.length;i++){labels[i]=ClawTimerPresentation.unit(getContext(),values[i]);if(values[i].equals(unit))selected=i;}timePicker.showValuePicker(binding.timerIntervalUnit,getContext().getString(R.string.claw_timer_interval_unit),0,labels.length-1,selected,false,value->labels[value],value->{unit=values[value];interval=ClawTimerPresentation.clampInterval(getContext(),interval,unit);updateInterval();});}
    /**
     * Validates the form and passes a built task to Submit; it never sets submitting itself.
     */
    private void save(){
        if(submitting)return;
        // A blank name is reported as a toast, and any inline error left from an earlier failed
        // save is hidden.
        if(ClawScheduleDraft.isBlankText(binding.timerNameInput.getText().toString())){
            binding.timerFormError.setVisibility(View.GONE);
            ToastUtil.showToastCenter(getWindow(), getContext(), getContext().getString(R.string.claw_timer_name_required), Toast.LENGTH_SHORT);
            binding.timerNameInput.requestFocus();
            return;
        }
        // draft parses and checks the times, the interval and whether one step fits the window,
        // and it may throw. The category and the weekdays are checked after it, and the selected
        // category's code and name then overwrite the code that draft derived from the label. Any
        // RuntimeException, including a time parse failure, becomes a toast showing its message,
        // or a generic text when the message is null.
        try{ClawScheduleCategory category=categoryAdapter.getSelectedCategory(); ZoneId effectiveZone=source==null?ZoneId.systemDefault():ZoneId.of(source.timezone); ClawTimerTask draft=ClawTimerPresentation.draft(getContext(),source,binding.timerNameInput.getText().toString(),category==null?getContext().getString(R.string.claw_timer_category_custom):category.getName(),binding.timerStartTime.getText().toString(),binding.timerEndTime.getText().toString(),interval,unit,weekdays,LocalDate.now(effectiveZone),effectiveZone); if(category==null) throw new IllegalArgumentException(getContext().getString(R.string.claw_timer_error_category_required)); draft.categoryCode=category.getCode(); draft.categoryLabel=category.getName(); if(weekdays.isEmpty()) throw new IllegalArgumentException(getContext().getString(R.string.claw_timer_error_days_required)); submit.save(draft,new HashSet<>(weekdays));}catch(RuntimeException error){binding.timerFormError.setVisibility(View.GONE);ToastUtil.showToastCenter(getWindow(),getContext(),error.getMessage()==null?getContext().getString(R.string.claw_timer_error_check_settings):error.getMessage(),Toast.LENGTH_SHORT);}
    }
    /**
     * Nothing in this class calls this method. Passing true blocks cancel, outside taps and every
     * view inside the scroll area, shows the saving label and closes any open picker; passing
     * false restores the add or save label.
     */
    public void setSubmitting(boolean value){submitting=value;setCancelable(!value);setCanceledOnTouchOutside(!value);enabled(binding.timerFormScroll,!value);binding.timerFormSubmit.setEnabled(!value);binding.timerFormCancel.setEnabled(!value);binding.timerFormBack.setEnabled(!value);binding.timerFormSubmit.setText(value?getContext().getString(R.string.claw_timer_saving):getContext().getString(source==null?R.string.claw_timer_form_submit_add:R.string.claw_timer_form_submit_save));if(value){timePicker.dismiss();binding.timerFormError.setVisibility(View.GONE);}}
    /**
     * Sets the enabled state on the view and on all of its descendants, recursively.
     */
    private void enabled(View view,boolean enabled){view.setEnabled(enabled);if(view instanceof ViewGroup){ViewGroup group=(ViewGroup)view;for(int i=0;i<group.getChildCount();i++)enabled(group.getChildAt(i),enabled);}}
    /**
     * Shows a persistent inline error, or a generic text when message is null. It stays until a
     * blank-name save, a failed validation or setSubmitting(true) hides it again.
     */
    public void showError(String message){
        binding.timerFormError.setText(message==null?getContext().getString(R.string.claw_timer_error_save):message);
        binding.timerFormError.setVisibility(View.VISIBLE);
    }
    /**
     * Closes the picker popup first so that it does not outlive the sheet.
     */
    @Override public void dismiss(){timePicker.dismiss();super.dismiss();}
    /**
     * Converts dp to pixels: 24 dp at density 2.0 gives 48 px.
     */
    private int dp(int value){return Math.round(value*getContext().getResources().getDisplayMetrics().density);}
}

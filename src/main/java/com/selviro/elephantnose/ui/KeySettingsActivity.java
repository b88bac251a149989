/*
 * Lets the user see and change which function each earbud gesture triggers, for the left and right
 * sides. The UIInfo LiveData from UIViewModel drives the screen. updateUI reveals the gesture rows
 * the device lists and fills each row's label. showSelectDialog reads the latest value from the
 * same LiveData to build a picker. The side and uiAction fields carry the tapped row from
 * showSelectDialog into the picker's selection callback, which sends the choice back through
 * setUI, and the reset buttons ask the view model to restore one side.
 */
package com.selviro.elephantnose.ui;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UIInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.databinding.ActivityKeySettingsBinding;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.elephantnose.ui.dialog.PickerDialogFragment;
import com.selviro.elephantnose.viewmodel.UIViewModel;
import com.selviro.lib.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class KeySettingsActivity extends BaseActivity<ActivityKeySettingsBinding> {

    private UIViewModel viewModel;
    /**
     * A single picker is reused for every row, and its data, preselected position and listener are
     * overwritten on each showSelectDialog call.
     */
    private PickerDialogFragment pickerDialogFragment;

    /**
     * Holds the side of the last tapped row, written by showSelectDialog and read later by the
     * picker's selection callback rather than captured at click time. Because the isAdded check
     * allows only one picker at a time, the value belongs to the open dialog.
     */
    private DeviceSide side;
    private UiAction uiAction;

    @Override
    protected ActivityKeySettingsBinding getViewBinding() {
        return ActivityKeySettingsBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        pickerDialogFragment = new PickerDialogFragment();
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(UIViewModel.class);
        // With the activity as lifecycle owner, updateUI runs only while the activity is at least
        // started, and a value already held by the LiveData is delivered as soon as observation
        // begins.
        viewModel.getUiInfoLiveData().observe(this, this::updateUI);
    }

    @Override
    protected void initListener() {
        binding.ivArrow.setOnClickListener(v -> finish());

        // All eight rows share one handler, which tells them apart by view id.
        binding.llLeftClick.setOnClickListener(this::showSelectDialog);
        binding.llLeftDoubleClick.setOnClickListener(this::showSelectDialog);
        binding.llLeftTripleClick.setOnClickListener(this::showSelectDialog);
        binding.llLeftLongPress.setOnClickListener(this::showSelectDialog);
        binding.llRightClick.setOnClickListener(this::showSelectDialog);
        binding.llRightDoubleClick.setOnClickListener(this::showSelectDialog);
        binding.llRightTripleClick.setOnClickListener(this::showSelectDialog);
        binding.llRightLongPress.setOnClickListener(this::showSelectDialog);

        // Reset only sends a request for one side; the labels here change only through the
        // updateUI observer, not directly.
        binding.tvLeftReset.setOnClickListener(v -> {
            viewModel.resetUI(DeviceSide.LEFT);
        });
        binding.tvRightReset.setOnClickListener(v -> {
            viewModel.resetUI(DeviceSide.RIGHT);
        });
    }

    /**
     * Runs for each new UIInfo. Rows are only ever made visible here, never hidden, so rows for
     * gestures the device does not list keep their existing visibility. A null or empty action
     * list skips that step, but the labels below are still refreshed.
     */
    private void updateUI(UIInfo uiInfo) {
        LogUtil.info(TAG, "UIInfo = " + uiInfo);
        final List<UiAction> uiActionList = uiInfo.getUiActionList();
        if (uiActionList != null && !uiActionList.isEmpty()) {
            for (UiAction uiAction : uiActionList) {
                switch (uiAction) {
                    case CLICK:
                        binding.llLeftClick.setVisibility(View.VISIBLE);
                        binding.llRightClick.setVisibility(View.VISIBLE);
                        break;
                    case DOUBLE_CLICK:
                        binding.llLeftDoubleClick.setVisibility(View.VISIBLE);
                        binding.llRightDoubleClick.setVisibility(View.VISIBLE);
                        break;
                    case TRIPLE_HIT:
                        binding.llLeftTripleClick.setVisibility(View.VISIBLE);
                        binding.llRightTripleClick.setVisibility(View.VISIBLE);
                        break;
                    case LONG_PRESS:
                        binding.llLeftLongPress.setVisibility(View.VISIBLE);
                        binding.llRightLongPress.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }

        // Each label is set from a string resource id; for example, a null left one-click function
        // shows R.string.none.
        binding.tvLeftClickState.setText(getUiFunctionString(uiInfo.getLeftOneClickFunction()));
        binding.tvLeftDoubleClickState.setText(getUiFunctionString(uiInfo.getLeftTwoClickFunction()));
        binding.tvLeftTripleClickState.setText(getUiFunctionString(uiInfo.getLeftThreeClickFunction()));
        binding.tvLeftLongPressState.setText(getUiFunctionString(uiInfo.getLeftLongClickFunction()));
        binding.tvRightClickState.setText(getUiFunctionString(uiInfo.getRightOneClickFunction()));
        binding.tvRightDoubleClickState.setText(getUiFunctionString(uiInfo.getRightTwoClickFunction()));
        binding.tvRightTripleClickState.setText(getUiFunctionString(uiInfo.getRightThreeClickFunction()));
        binding.tvRightLongPressState.setText(getUiFunctionString(uiInfo.getRightLongClickFunction()));
    }

    /**
     * Maps a function to its display string resource. Null, NONE and any value without a case all
     * map to R.string.none, while for example PLAY_OR_PAUSE maps to R.string.play_or_pause. The
     * same mapping feeds both the row labels and the picker entries, so both use identical
     * wording.
     */
    private int getUiFunctionString(UiFunction func) {
        if (func == null) return R.string.none;
        switch (func) {
            case NONE:
                return R.string.none;
            case DEFAULT:
                return R.string.app_default;
            case PLAY_OR_PAUSE:
                return R.string.play_or_pause;
            case PREVIOUS_SONG:
                return R.string.previous_song;
            case NEXT_SONG:
                return R.string.next_song;
            case VOICE_ASSISTANT:
                return R.string.voice_assistant;
            case INCREASE_VOLUME:
                return R.string.increase_volume;
            case DECREASE_VOLUME:
                return R.string.decrease_volume;
            case GAME_MODE:
                return R.string.game_mode;
            case ANC_OR_PASS:
                return R.string.anc_or_pass;
            case ANSWER:
                return R.string.answer;
            case HANGUP:
                return R.string.hangup;
            case SPATIAL_AUDIO_SWITCH:
                return R.string.spatial_audio_switch;
            case SPATIAL_AUDIO_CENTERED:
                return R.string.spatial_audio_centered;
            default:
                return R.string.none;
        }
    }

    private void showSelectDialog(View view) {
        // Ignores taps while the picker is already shown, or when the activity is not visible or
        // already destroyed.
        if (pickerDialogFragment.isAdded()) return;
        if (!isVisible || isDestroyed()) return;

        final int id = view.getId();

        // Reads the latest published value. With no UIInfo or no selectable functions there is
        // nothing to pick, so no dialog opens.
        final UIInfo uiInfo = viewModel.getUiInfoLiveData().getValue();
        if (uiInfo == null) return;
        final List<UiFunction> uiFunctionList = uiInfo.getUiFunctionList();
        if (uiFunctionList == null || uiFunctionList.isEmpty()) return;

        // indexOf returns -1 when the row's current function is not in the selectable list, and
        // that value reaches setPreSelectPosition unchanged. If the id matches no row, index stays
        // 0 and side and uiAction keep their previous values.
        int index = 0;
        if (id == R.id.ll_left_click) {
            side = DeviceSide.LEFT;
            uiAction = UiAction.CLICK;
            index = uiFunctionList.indexOf(uiInfo.getLeftOneClickFunction());
        } else if (id == R.id.ll_left_double_click) {
            side = DeviceSide.LEFT;
            uiAction = UiAction.DOUBLE_CLICK;
            index = uiFunctionList.indexOf(uiInfo.getLeftTwoClickFunction());
        } else if (id == R.id.ll_left_triple_click) {
            side = DeviceSide.LEFT;
            uiAction = UiAction.TRIPLE_HIT;
            index = uiFunctionList.indexOf(uiInfo.getLeftThreeClickFunction());
        } else if (id == R.id.ll_left_long_press) {
            side = DeviceSide.LEFT;
            uiAction = UiAction.LONG_PRESS;
            index = uiFunctionList.indexOf(uiInfo.getLeftLongClickFunction());
        }

        // Row ids are distinct, so at most one branch across the two chains matches.
        if (id == R.id.ll_right_click) {
            side = DeviceSide.RIGHT;
            uiAction = UiAction.CLICK;
            index = uiFunctionList.indexOf(uiInfo.getRightOneClickFunction());
        } else if (id == R.id.ll_right_double_click) {
            side = DeviceSide.RIGHT;
            uiAction = UiAction.DOUBLE_CLICK;
            index = uiFunctionList.indexOf(uiInfo.getRightTwoClickFunction());
        } else if (id == R.id.ll_right_triple_click) {
            side = DeviceSide.RIGHT;
            uiAction = UiAction.TRIPLE_HIT;
            index = uiFunctionList.indexOf(uiInfo.getRightThreeClickFunction());
        } else if (id == R.id.ll_right_long_press) {
            side = DeviceSide.RIGHT;
            uiAction = UiAction.LONG_PRESS;
            index = uiFunctionList.indexOf(uiInfo.getRightLongClickFunction());
        }


        // Entries are built in the same order as uiFunctionList, so a picked position maps
        // straight back to its UiFunction.
        final List<String> data = new ArrayList<>();
        for (UiFunction uiFunction : uiFunctionList) {
            data.add(getString(getUiFunctionString(uiFunction)));
        }
        pickerDialogFragment.setData(data);
        pickerDialogFragment.setPreSelectPosition(index);

        // The callback reads the side and uiAction fields when a choice is made. NONE is sent with
        // SwitchState.OFF and any other function with ON; for example, picking NEXT_SONG on the
        // right double-click row sends RIGHT, DOUBLE_CLICK, NEXT_SONG, ON.
        pickerDialogFragment.setSelectedListener((pos, text) -> {
            final UiFunction selectedUiFunction = uiFunctionList.get(pos);

            final SwitchState state = selectedUiFunction == UiFunction.NONE ? SwitchState.OFF : SwitchState.ON;
            viewModel.setUI(side, uiAction, selectedUiFunction, state);
        });

        pickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }
}

/*
 * Shows and changes the earbuds' nod, shake and turn motion switches through MotionViewModel. Each
 * switch mirrors its LiveData state, and only a user's touch sends a new state back with
 * setMotionSwitch. The nod and turn sections appear only when the view model reports them as
 * supported, and the shake wording changes with that support. One tip dialog instance is shown at
 * start when the view model asks for it, and again whenever a switch is touched while the view
 * model says the connection tip is needed.
 */
package com.selviro.elephantnose.ui;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceMotion;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.databinding.ActivityMotionBinding;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.elephantnose.viewmodel.MotionViewModel;

import java.util.List;

public class MotionActivity extends BaseActivity<ActivityMotionBinding> {

    private MotionViewModel viewModel;
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    @Override
    protected ActivityMotionBinding getViewBinding() {
        return ActivityMotionBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

        viewModel = new ViewModelProvider(this).get(MotionViewModel.class);

        // The observers set switch positions in code, and the isPressed check in each change
        // listener keeps these updates from being sent back as commands. A null state leaves the
        // switch unchecked.
        viewModel.getMotionNodSwitchLiveData().observe(this, new Observer<SwitchState>() {
            @Override
            public void onChanged(SwitchState state) {
                binding.swNodMotion.setChecked(SwitchState.ON == state);
            }
        });

        viewModel.getMotionShakeSwitchLiveData().observe(this, new Observer<SwitchState>() {
            @Override
            public void onChanged(SwitchState state) {
                binding.swShakeMotion.setChecked(SwitchState.ON == state);
            }
        });

        viewModel.getMotionTurnSwitchLiveData().observe(this, new Observer<SwitchState>() {
            @Override
            public void onChanged(SwitchState state) {
                binding.swTurnMotion.setChecked(SwitchState.ON == state);
            }
        });

        // Support is read once here rather than observed. Shake has no support check and is always
        // shown. For example, a list holding only NOD shows the nod section, hides every turn
        // section and sets the hang-up-or-reject text.
        final List<DeviceMotion> supportMotion = viewModel.getSupportMotion();
        final boolean supportNod = supportMotion.contains(DeviceMotion.NOD);
        final boolean supportTurn = supportMotion.contains(DeviceMotion.TURN);
        binding.llNodMotion.setVisibility(supportNod ? View.VISIBLE : View.GONE);
        binding.clNodMotion.setVisibility(supportNod ? View.VISIBLE : View.GONE);
        binding.clTurnMotionDesc1.setVisibility(supportTurn ? View.VISIBLE : View.GONE);
        binding.clTurnMotionDesc2.setVisibility(supportTurn ? View.VISIBLE : View.GONE);
        binding.llTurnMotion.setVisibility(supportTurn ? View.VISIBLE : View.GONE);
        binding.tvBobbleheadState.setText(getString(supportNod ? R.string.hang_up_or_reject_call : R.string.answer_or_hang_up));

        // With neither nod nor turn supported, shake is labelled as the general motion switch, the
        // tips text replaces the bobblehead label, and the bobblehead state line is hidden.
        if (supportNod || supportTurn) {
            binding.tvShakeMotion.setText(R.string.shake_motion_switch);
            binding.tvBobblehead.setText(R.string.bobblehead_x2);
            binding.tvBobbleheadState.setVisibility(View.VISIBLE);
        } else {
            binding.tvShakeMotion.setText(R.string.somatosensory_switch);
            binding.tvBobblehead.setText(R.string.motion_tips);
            binding.tvBobbleheadState.setVisibility(View.GONE);
        }

        if (viewModel.isNeedShowUseTip()) {
            showMotionUseTipDialog();
        }
    }

    @Override
    protected void initListener() {
        binding.ivArrow.setOnClickListener(v -> {
            finish();
        });

        // When the connection tip is needed, the switch is flipped back to its prior position, the
        // tip is shown, and no command is sent.
        binding.swNodMotion.setOnCheckedChangeListener((sw, isChecked) -> {
            if (!sw.isPressed()) return;
            if (viewModel.isNeedShowTwsConnectTip()) {
                sw.setChecked(!isChecked);
                showMotionUseTipDialog();
                return;
            }
            viewModel.setMotionSwitch(DeviceMotion.NOD, isChecked ? SwitchState.ON : SwitchState.OFF);
        });

        binding.swShakeMotion.setOnCheckedChangeListener((sw, isChecked) -> {
            if (!sw.isPressed()) return;
            if (viewModel.isNeedShowTwsConnectTip()) {
                sw.setChecked(!isChecked);
                showMotionUseTipDialog();
                return;
            }
            viewModel.setMotionSwitch(DeviceMotion.SHAKE, isChecked ? SwitchState.ON : SwitchState.OFF);
        });

        binding.swTurnMotion.setOnCheckedChangeListener((sw, isChecked) -> {
            if (!sw.isPressed()) return;
            if (viewModel.isNeedShowTwsConnectTip()) {
                sw.setChecked(!isChecked);
                showMotionUseTipDialog();
                return;
            }
            viewModel.setMotionSwitch(DeviceMotion.TURN, isChecked ? SwitchState.ON : SwitchState.OFF);
        });
    }

    /**
     * One dialog instance is reused, and the isAdded check stops a second show while it is open,
     * since the start-up call and a switch touch can both request it.
     */
    private void showMotionUseTipDialog() {
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.tips));
        msgDialogFragment.setMsg(getString(R.string.motion_use_tips));
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }
}

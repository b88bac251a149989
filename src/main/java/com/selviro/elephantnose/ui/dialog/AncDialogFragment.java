/*
 * Lets the user pick a noise-control mode (off, ANC or pass-through) with three check boxes,
 * backed by an AncViewModel shared with the host activity. onCreate starts observing the current
 * mode, onCreateDialog builds the views and then asks the view model for the mode, and each
 * observed value clears the boxes and checks the one matching OFF, ANC or PASS. User taps go
 * through onCheckedChanged, which sends the chosen mode to the view model; on products other than
 * D19_PRO the boxes act as a single-choice group, while on D19_PRO the tap is undone so the boxes
 * follow the observed mode. The pass-through option is hidden when the view model does not list it
 * as supported.
 */
package com.selviro.elephantnose.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.selviro.elephantnose.R;
import com.selviro.elephantnose.constant.AncMode;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.databinding.DialogAncBinding;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.viewmodel.AncViewModel;

/**
 * 降噪模式弹窗
 */
public class AncDialogFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener {
    private OnDialogClick onDialogClick;
    private DialogAncBinding binding;
    private AncViewModel viewModel;

    public interface OnDialogClick {
        void onConfirm();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this dialog and its host share the same mode data.
        viewModel = new ViewModelProvider(requireActivity()).get(AncViewModel.class);
        // Observed with this fragment's lifecycle, so updates arrive while it is started and the
        // observer is removed when it is destroyed.
        viewModel.getAncModeLiveData().observe(this, ancMode->{
            // Values that arrive before init has inflated the layout are skipped.
            if(null == binding){
                return;
            }
            binding.cbAnc.setChecked(false);
            binding.cbClose.setChecked(false);
            binding.cbPass.setChecked(false);
            switch (ancMode){
                case OFF:
                    binding.cbClose.setChecked(true);
                    break;
                case ANC:
                    binding.cbAnc.setChecked(true);
                    break;
                case PASS:
                    binding.cbPass.setChecked(true);
                    break;
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        init(builder);
        // Requested after init, so the binding exists by the time the observer receives the mode.
        viewModel.getAncMode();
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        return dialog;
    }

    private void init(AlertDialog.Builder builder) {
        binding = DialogAncBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());

        binding.tvOk.setOnClickListener(v -> {
            dismiss();
            if(null == onDialogClick){
                return;
            }
            onDialogClick.onConfirm();
        });
        binding.cbAnc.setOnCheckedChangeListener(this);
        binding.cbClose.setOnCheckedChangeListener(this);
        binding.cbPass.setOnCheckedChangeListener(this);
        AncMode[] supportAncMode = viewModel.getSupportAncMode();
        boolean match = false;
        // Scans the supported modes for PASS; if it is absent, cbPass, its label and ivLineRight
        // are hidden.
        for(AncMode ancMode:supportAncMode){
            if(ancMode == AncMode.PASS){
                match = true;
                break;
            }
        }
        if(!match){
            binding.cbPass.setVisibility(View.GONE);
            binding.tvPass.setVisibility(View.GONE);
            binding.ivLineRight.setVisibility(View.GONE);
        }
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only changes made while the button is pressed count, so the setChecked calls below and
        // in the observer do not send modes again.
        if(!buttonView.isPressed()){
            return;
        }
        // Example on a non-D19_PRO product: tapping cbPass clears all three boxes, checks cbPass
        // again and sends PASS.
        if(DeviceManager.getInstance().getCurrentProduct() != Product.D19_PRO){
            binding.cbAnc.setChecked(false);
            binding.cbClose.setChecked(false);
            binding.cbPass.setChecked(false);
            buttonView.setChecked(true);
        }else{
            // On D19_PRO the tap is reverted, leaving the observed mode to set the boxes.
            buttonView.setChecked(!isChecked);
        }


        int id = buttonView.getId();
        if (id == R.id.cb_anc) {
            viewModel.setAncMode(AncMode.ANC);
        } else if (id == R.id.cb_pass) {
            viewModel.setAncMode(AncMode.PASS);
        } else {
            // Any other box, here cbClose, means OFF.
            viewModel.setAncMode(AncMode.OFF);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onDialogClick = null;
    }
}

/*
 * Fills one NumberPicker from the fixed CODES table, showing each entry as its name followed by a
 * plus sign and the code, and hides the shared layout's title. OK closes the dialog and passes the
 * code string at the wheel's position to onResult; cancel closes it and calls onFail. The wheel's
 * value is an index into CODES, so the table's order is the order the user scrolls through.
 */
package com.selviro.ai.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selviro.ai.databinding.AiDialogPickerBinding;

/**
 * 选择国际区号弹窗：picks a country calling code; the callback gets it without the plus sign.
 */
public class CodePickerDialogFragment extends DialogFragment {

    /**
     * Country or region and its calling code.
     */
    private static final String[][] CODES = {
            {"China", "86"}, {"Hong Kong", "852"}, {"Macao", "853"}, {"Taiwan", "886"},
            {"United States / Canada", "1"}, {"United Kingdom", "44"}, {"Germany", "49"},
            {"France", "33"}, {"Italy", "39"}, {"Spain", "34"}, {"Russia", "7"}, {"Japan", "81"},
            {"South Korea", "82"}, {"Singapore", "65"}, {"Malaysia", "60"}, {"Thailand", "66"},
            {"Vietnam", "84"}, {"Indonesia", "62"}, {"Philippines", "63"}, {"India", "91"},
            {"Australia", "61"}, {"Brazil", "55"}, {"Mexico", "52"}, {"Turkey", "90"},
            {"Saudi Arabia", "966"}, {"United Arab Emirates", "971"}};

    private ICodeCallBack callBack;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        AiDialogPickerBinding binding = AiDialogPickerBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());
        binding.tvTitle.setVisibility(View.GONE);
        // Built in the same order as CODES, so wheel index i is row i of the table; for example
        // the row for United Kingdom is shown as "United Kingdom +44", and onResult receives "44".
        String[] names = new String[CODES.length];
        for (int i = 0; i < CODES.length; i++) {
            names[i] = CODES[i][0] + " +" + CODES[i][1];
        }
        binding.npOption.setMinValue(0);
        // The range 0 to length-1 matches the table, which keeps getValue inside its rows.
        binding.npOption.setMaxValue(names.length - 1);
        binding.npOption.setDisplayedValues(names);
        binding.tvOk.setOnClickListener(v -> {
            dismiss();
            if (callBack != null) {
                callBack.onResult(CODES[binding.npOption.getValue()][1]);
            }
        });
        // A cancel tap is reported through onFail so the caller learns that no code was chosen; a
        // back press closes the dialog without calling either method.
        binding.tvCancel.setOnClickListener(v -> {
            dismiss();
            if (callBack != null) {
                callBack.onFail();
            }
        });
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        return dialog;
    }

    public void setCallBack(ICodeCallBack callBack) {
        this.callBack = callBack;
    }

    public interface ICodeCallBack {
        void onResult(String code);

        void onFail();
    }
}

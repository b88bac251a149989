/*
 * Shows an equalizer dialog with one slider and one frequency label per band, taken from the
 * BandInfo list given through setBandInfoList. init builds the view: it pairs each slider
 * container with its band in layout order, hides extra slots, and sets each slider from the band's
 * gain. Each slider drag sends the current gains through onChange, confirm sends them through
 * onConfirm, and cancel returns the gains the dialog opened with. Gains and slider positions are
 * converted linearly, using a ±6 range for D33, D68 and D68_PRO and the Constant limits for other
 * products.
 */
package com.selviro.elephantnose.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.constant.Constant;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.databinding.DialogCustomEqBinding;
import com.selviro.elephantnose.manager.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class EqDialogFragment extends DialogFragment {
    private OnDialogClick onDialogClick;
    /**
     * Read when the dialog is built and again by both result methods, so it must be set before the
     * dialog is shown.
     */
    private List<BandInfo> bandInfoList = new ArrayList<>();
    /**
     * Index i holds the container and slider for band i, in the layout's child order. Stays null
     * when no bands are supplied.
     */
    private List<Pair<LinearLayout, SeekBar>> seekBarPairList;
    private final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Reports only when the user lets go of a slider, so the caller gets one gain array per
        // drag rather than one per progress step.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (onDialogClick != null) {
                onDialogClick.onChange(getSubmitData());
            }
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        init(builder);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The transparent window background lets the layout's own shape show, and the rest of the
        // screen is dimmed to 40%.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        return dialog;
    }

    private void init(AlertDialog.Builder builder) {
        DialogCustomEqBinding binding = DialogCustomEqBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());

        //确定，提交数据
        binding.tvOk.setOnClickListener(v -> {
            // Dismisses before the callback, so the dialog closes even when no listener is set.
            dismiss();
            if (onDialogClick == null) {
                return;
            }
            onDialogClick.onConfirm(getSubmitData());
        });

        //取消，不提交数据
        binding.tvCancel.setOnClickListener(v -> {
            dismiss();
            if (onDialogClick == null) {
                return;
            }
            // Returns the gains the dialog opened with, read from bandInfoList, so a caller that
            // applied live onChange values can restore them.
            onDialogClick.onCancel(getLastGainData());
        });

        //设置频率默认值
        if (bandInfoList == null || bandInfoList.isEmpty()) {
            // The buttons are wired before this point, so the dialog can still be closed when
            // there are no bands; the sliders and labels keep their layout defaults.
            return;
        }

        //SeekBar LinearLayout
        seekBarPairList = new ArrayList<>();
        // A child counts as a band slot only if it is a LinearLayout whose first child is a
        // SeekBar.
        for (int i = 0; i < binding.clEq.getChildCount(); i++) {
            View childAt = binding.clEq.getChildAt(i);
            if (!(childAt instanceof LinearLayout)) {
                continue;
            }

            View linearLayoutChildAt = ((LinearLayout) childAt).getChildAt(0);
            if (!(linearLayoutChildAt instanceof SeekBar)) {
                continue;
            }

            seekBarPairList.add(new Pair<>(((LinearLayout) childAt), (SeekBar) linearLayoutChildAt));
        }

        //初始化SeekBar
        int minNum = Math.min(seekBarPairList.size(), bandInfoList.size());
        for (int i = 0; i < seekBarPairList.size(); i++) {
            Pair<LinearLayout, SeekBar> pair = seekBarPairList.get(i);

            if (i >= minNum) {
                pair.first.setVisibility(View.GONE);
                pair.second.setVisibility(View.VISIBLE);
                continue;
            }

            pair.first.setVisibility(View.VISIBLE);
            pair.second.setVisibility(View.VISIBLE);
            pair.second.setProgress(gainToProgress(bandInfoList.get(i).getGain()));
            pair.second.setOnSeekBarChangeListener(onSeekBarChangeListener);
        }




        //TextView 频率
        List<TextView> textViewList = new ArrayList<>();
        for (int i = 0; i < binding.clEq.getChildCount(); i++) {
            View childAt = binding.clEq.getChildAt(i);
            // For these three products the scale ends read 6dB and -6dB, matching the ±6 range
            // used by the conversions below.
            if (DeviceManager.getInstance().getCurrentProduct() == Product.D33
                    ||  DeviceManager.getInstance().getCurrentProduct() == Product.D68
                    ||  DeviceManager.getInstance().getCurrentProduct() == Product.D68_PRO) {

                if (childAt.getId() == R.id.tv_db_high) {
                    ((TextView) childAt).setText("6dB");
                } else if (childAt.getId() == R.id.tv_db_low) {
                    ((TextView) childAt).setText("-6dB");
                }
            }
            // The three dB scale labels are skipped. Every other TextView child, in layout order,
            // becomes the label for band i.
            if (childAt.getId() == R.id.tv_db_high || childAt.getId() == R.id.tv_db_mid || childAt.getId() == R.id.tv_db_low) {
                continue;
            }

            if (childAt instanceof TextView) {
                textViewList.add(((TextView) childAt));
            }
        }

        //初始化TextView
        for (int i = 0; i < textViewList.size(); i++) {
            TextView textView = textViewList.get(i);
            if (i >= minNum) {
                textView.setVisibility(View.GONE);
                continue;
            }
            textView.setVisibility(View.VISIBLE);

            // On D68_PRO the listed ids get fixed text. Other ids, such as tv_eq_3, fall back to
            // the band's reported frequency.
            if (DeviceManager.getInstance().getCurrentProduct() == Product.D68_PRO) {
                if (textView.getId()== R.id.tv_eq_1) {
                    textView.setText("25");
                }
                else if(textView.getId()== R.id.tv_eq_2) {
                    textView.setText("40");
                }
                else if(textView.getId()== R.id.tv_eq_4) {
                    textView.setText("500");
                }
                else if(textView.getId()== R.id.tv_eq_5) {
                    textView.setText("1K");
                }
                else if(textView.getId()== R.id.tv_eq_6) {
                    textView.setText("2K");
                }
                else if(textView.getId()== R.id.tv_eq_7) {
                    textView.setText("3K");
                }
                else if(textView.getId()== R.id.tv_eq_8) {
                    textView.setText("6K");
                }
                else if(textView.getId()== R.id.tv_eq_9) {
                    textView.setText("8K");
                }
                else if(textView.getId()== R.id.tv_eq_10) {
                    textView.setText("10K");
                }else {
                    textView.setText(freqToStr(bandInfoList.get(i).getFrequency()));
                }
            } else {
                textView.setText(freqToStr(bandInfoList.get(i).getFrequency()));
            }

        }
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    public void setBandInfoList(List<BandInfo> bandInfoList) {
        // Only the reference is stored. The list takes effect when the dialog is next created.
        this.bandInfoList = bandInfoList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the listener is dropped, later slider releases and button clicks skip their
        // callbacks.
        this.onDialogClick = null;
    }

    /**
     * Gain to Progress
     */
    private int gainToProgress(double gain) {
        // Maps a gain linearly onto 0..100. For example, on the ±6 range a gain of 3 gives
        // (3+6)/12*100 = 75, and a gain of 1 gives 58.33, which is truncated to 58.
        double maxGain = Constant.MAX_FREQUENCY_POINT_GAIN;
        //按默认最大增益限制
        double use = Math.min(gain, maxGain);
        double minGain = Constant.MIN_FREQUENCY_POINT_GAIN;
        if (DeviceManager.getInstance().getCurrentProduct() == Product.D33
                || DeviceManager.getInstance().getCurrentProduct() == Product.D68
                || DeviceManager.getInstance().getCurrentProduct() == Product.D68_PRO) {
            maxGain = 6;
            minGain = -6;
        }

        // The upper clamp above uses the default maximum, which is read before the product range
        // replaces it.
        return (int) ((use - minGain) / (maxGain - minGain) * 100);
    }

    /**
     * Progress to Gain
     */
    private double progressToGain(int progress) {
        double maxGain = Constant.MAX_FREQUENCY_POINT_GAIN;
        double minGain = Constant.MIN_FREQUENCY_POINT_GAIN;
        if (DeviceManager.getInstance().getCurrentProduct() == Product.D33
                || DeviceManager.getInstance().getCurrentProduct() == Product.D68
                ||  DeviceManager.getInstance().getCurrentProduct() == Product.D68_PRO) {
            maxGain = 6;
            minGain = -6;
        }

        // Reverses gainToProgress. On the ±6 range, progress 75 gives 0.75*12 - 6 = 3, but
        // progress 58 gives 0.96, so a truncated progress does not give back the exact gain.
        return ((progress * 0.01) * (maxGain - minGain)) - maxGain;
    }

    /**
     * 取得提交的数据
     */
    private double[] getSubmitData() {
        // Entry i reads slider i, so there must be at least as many slider slots as bands. With no
        // bands the loop never touches seekBarPairList.
        double[] gainArray = new double[bandInfoList.size()];

        for (int i = 0; i < bandInfoList.size(); i++) {
            gainArray[i] = progressToGain(seekBarPairList.get(i).second.getProgress());
        }

        return gainArray;
    }

    /**
     * 取得之前的增益数据
     */
    private double[] getLastGainData() {
        double[] gainArray = new double[bandInfoList.size()];

        for (int i = 0; i < bandInfoList.size(); i++) {
            gainArray[i] = bandInfoList.get(i).getGain();
        }

        return gainArray;
    }

    private String freqToStr(int freq) {
        // 10000 must be replaced first, because otherwise it would become 1K0. For example, 1000
        // gives 1K, 2000 gives 2K and 250 stays 250.
        return String.valueOf(freq).replace("10000", "10K").replace("000", "K");
    }

    /**
     * Each gain array is in band order, with one entry per BandInfo.
     */
    public interface OnDialogClick {
        /**
         * 拖动改变
         */
        void onChange(double[] gainArray);

        /**
         * 中立按钮：不提交数据
         *
         * @param lastGainArray 上次的gain数据
         */
        void onCancel(double[] lastGainArray);

        /**
         * 确定按钮：提交数据
         */
        void onConfirm(double[] gainArray);
    }
}

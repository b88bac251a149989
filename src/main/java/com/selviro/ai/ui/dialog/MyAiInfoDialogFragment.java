/*
 * Shows an editable form of twelve profile fields and returns the entered values as a new
 * MyAIProfile. A caller may pass an existing profile with setOldMyAIProfile before showing, and
 * onCreateDialog pre-fills the form from it. Tapping confirm closes the dialog, reads every field
 * and passes the result to the OnDialogClick callback if one is set.
 */
package com.selviro.ai.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selviro.ai.data.MyAIProfile;
import com.selviro.ai.databinding.AiDialogMyAiInfoBinding;
import com.selviro.ai.util.StringUtil;

/**
 * 我的AI资料编辑弹窗
 */
public class MyAiInfoDialogFragment extends DialogFragment {

    private OnDialogClick onDialogClick;
    /**
     * Source of the initial field values; it is read only when the view is built and is left
     * untouched by onDestroyView, so a reused instance pre-fills from the same profile.
     */
    private MyAIProfile oldMyAIProfile;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        initCommonStyle(builder);

        Dialog dialog = builder.create();

        // Outside taps do not close the form, and the screen behind is dimmed more heavily (0.8)
        // than in the plain message dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.8f);

        return dialog;
    }

    private void initCommonStyle(AlertDialog.Builder builder) {

        AiDialogMyAiInfoBinding binding = AiDialogMyAiInfoBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());

        // Without an old profile, each field starts as the layout leaves it.
        if (oldMyAIProfile != null) {
            binding.etNickname.setText(oldMyAIProfile.getNickname());
            binding.etMyGender.setText(oldMyAIProfile.getGender());
            binding.etCity.setText(oldMyAIProfile.getCityOfResidence());
            binding.etBirthday.setText(oldMyAIProfile.getBirthday());
            binding.etSpouseNickname.setText(oldMyAIProfile.getSpouseNickname());
            binding.etChildNickname.setText(oldMyAIProfile.getChildNickname());
            binding.etMyProfession.setText(oldMyAIProfile.getProfession());
            binding.etMyConstellation.setText(oldMyAIProfile.getConstellation());
            binding.etMyMbti.setText(oldMyAIProfile.getMbti());
            binding.etInterestsHobbies.setText(oldMyAIProfile.getInterestsHobbies());
            binding.etFavoriteStar.setText(oldMyAIProfile.getFavoriteStars());
            binding.etFavoriteFood.setText(oldMyAIProfile.getFavoriteFoods());
        }

        binding.tvConfirm.setOnClickListener(v -> {

            // Dismissing first does not stop the reads below, which use the binding captured by
            // this click handler.
            dismiss();

            // A fresh profile is built instead of editing oldMyAIProfile, so the caller receives
            // the edits apart from the original.
            MyAIProfile myAIProfile = new MyAIProfile();
            // An empty box yields an empty string for that field.
            myAIProfile.setNickname(StringUtil.nullToEmpty(binding.etNickname.getText().toString()));
            myAIProfile.setGender(StringUtil.nullToEmpty(binding.etMyGender.getText().toString()));
            myAIProfile.setCityOfResidence(StringUtil.nullToEmpty(binding.etCity.getText().toString()));
            myAIProfile.setBirthday(StringUtil.nullToEmpty(binding.etBirthday.getText().toString()));
            myAIProfile.setSpouseNickname(StringUtil.nullToEmpty(binding.etSpouseNickname.getText().toString()));
            myAIProfile.setChildNickname(StringUtil.nullToEmpty(binding.etChildNickname.getText().toString()));
            myAIProfile.setProfession(StringUtil.nullToEmpty(binding.etMyProfession.getText().toString()));
            myAIProfile.setConstellation(StringUtil.nullToEmpty(binding.etMyConstellation.getText().toString()));
            myAIProfile.setMbti(StringUtil.nullToEmpty(binding.etMyMbti.getText().toString()));
            myAIProfile.setInterestsHobbies(StringUtil.nullToEmpty(binding.etInterestsHobbies.getText().toString()));
            myAIProfile.setFavoriteStars(StringUtil.nullToEmpty(binding.etFavoriteStar.getText().toString()));
            myAIProfile.setFavoriteFoods(StringUtil.nullToEmpty(binding.etFavoriteFood.getText().toString()));

            // With no callback, confirm only closes the dialog and the built profile is dropped.
            if (onDialogClick == null) {
                return;
            }

            onDialogClick.onConfirm(myAIProfile);
        });
    }

    public void setOldMyAIProfile(MyAIProfile oldMyAIProfile) {
        this.oldMyAIProfile = oldMyAIProfile;
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the callback when the view goes away, so it must be set again before the next
        // show.
        onDialogClick = null;
    }

    public interface OnDialogClick {

        void onConfirm(MyAIProfile myAIProfile);

        void onCancel();
    }
}

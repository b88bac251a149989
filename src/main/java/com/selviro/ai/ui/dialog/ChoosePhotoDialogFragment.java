/*
 * Bottom-anchored dialog offering camera, album and cancel. Camera and album close the dialog and
 * then call the matching IPhotoCallBack method, while cancel only closes it. The callback must be
 * set before the user taps; with none set, every choice just closes the dialog.
 */
package com.selviro.ai.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selviro.ai.databinding.AiDialogChoosePhotoBinding;

/**
 * 选择头像来源：camera or photo album.
 */
public class ChoosePhotoDialogFragment extends DialogFragment {

    private IPhotoCallBack callBack;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        AiDialogChoosePhotoBinding binding = AiDialogChoosePhotoBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());
        binding.tvCamera.setOnClickListener(v -> {
            dismiss();
            if (callBack != null) {
                callBack.onClickCamera();
            }
        });
        binding.tvAlbum.setOnClickListener(v -> {
            dismiss();
            if (callBack != null) {
                callBack.onClickPhotos();
            }
        });
        // Cancel reports nothing, so a caller cannot tell it apart from a back press.
        binding.tvCancel.setOnClickListener(v -> dismiss());
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Anchors the transparent-backed window to the bottom of the screen, like an action sheet.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    public void setCallBack(IPhotoCallBack callBack) {
        this.callBack = callBack;
    }

    public interface IPhotoCallBack {
        void onClickCamera();

        void onClickPhotos();
    }
}

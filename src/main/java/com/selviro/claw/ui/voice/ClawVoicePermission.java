package com.selviro.claw.ui.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selviro.claw.R;
import com.selviro.claw.ui.dialog.MsgDialogFragment;

/**
 * The microphone permission the voice conversation needs before it opens. Results come back to
 * the caller's onRequestPermissionsResult under REQUEST_CODE.
 */
public final class ClawVoicePermission {

    public static final int REQUEST_CODE = 8412;
    private static final String DENIED_TAG = "claw_voice_permission_denied";

    private ClawVoicePermission() {
    }

    public static boolean granted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void request(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE);
    }

    public static void request(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE);
    }

    /**
     * After a refusal: while the system may still ask again only the reason is shown; once it no
     * longer asks, the dialog offers the app's settings page instead.
     */
    public static void handleDenied(FragmentManager fragmentManager, Activity activity) {
        if (fragmentManager.isStateSaved() || fragmentManager.findFragmentByTag(DENIED_TAG) != null) {
            return;
        }
        boolean canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.RECORD_AUDIO);
        MsgDialogFragment dialog = new MsgDialogFragment();
        dialog.setTitle(activity.getString(R.string.ysclaw_permission_hint));
        dialog.setMsg(activity.getString(R.string.claw_voice_permission));
        dialog.setShowCancel(!canAskAgain);
        if (!canAskAgain) {
            dialog.setConfirmText(activity.getString(R.string.claw_voice_permission_settings));
            dialog.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                }

                @Override
                public void onCancel() {
                }
            });
        }
        dialog.show(fragmentManager, DENIED_TAG);
    }
}

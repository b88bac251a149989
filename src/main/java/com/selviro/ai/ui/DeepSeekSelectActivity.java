/*
 * Lets the user pick one of five role rows, highlights the chosen one with its name and
 * description, and on confirm stores its id under the key the chat screen reads, then opens that
 * screen. The stored role is highlighted when the screen opens. A separate dialog edits a user
 * profile kept as JSON in preferences.
 */
package com.selviro.ai.ui;

import com.selviro.ai.R;
import com.selviro.ai.constant.DeepSeekRolePreset;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.MyAIProfile;
import com.selviro.ai.databinding.ActivityDeepseekSelectBinding;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MyAiInfoDialogFragment;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ThemeUtil;

public class DeepSeekSelectActivity extends BaseActivity<ActivityDeepseekSelectBinding> {

    /**
     * Starts as the stored id in initData and follows every selectPreset call, so confirm saves
     * the preset shown.
     */
    private int currentPresetId;

    private final MyAiInfoDialogFragment myAiInfoDialogFragment = new MyAiInfoDialogFragment();


    @Override
    protected ActivityDeepseekSelectBinding getViewBinding() {
        return ActivityDeepseekSelectBinding.inflate(getLayoutInflater());
    }


    @Override
    protected void initView() {
        ThemeUtil.setStatusBarTransparent(this.getWindow());
        ThemeUtil.setStatusBarLightMode(this.getWindow(), false);
    }


    @Override
    protected void initData() {
        currentPresetId = SpUtil.getInstance().getInt("current_ai_deepseek_role", SpConstant.AI_DEEPSEEK_ROLE_DEFAULT);
        // selectPreset switches on this value and calls getId on it, so the lookup has to return a
        // preset for the stored id or that call throws.
        DeepSeekRolePreset rolePreset = DeepSeekRolePreset.getPresetById(currentPresetId);
        selectPreset(rolePreset);
    }


    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> {
            finish();
        });

        // Each row maps to a fixed preset; a tap only changes the screen and currentPresetId, and
        // nothing is saved until confirm.
        binding.llRole0.setOnClickListener(v -> {
            selectPreset(DeepSeekRolePreset.BLACK_JUAN);

        });
        binding.llRole1.setOnClickListener(v -> {
            selectPreset(DeepSeekRolePreset.FOREST_MEOW);
        });
        binding.llRole2.setOnClickListener(v -> {
            selectPreset(DeepSeekRolePreset.MONSTER_D);
        });
        binding.llRole3.setOnClickListener(v -> {
            selectPreset(DeepSeekRolePreset.FLOWER_MOM);
        });
        binding.llRole4.setOnClickListener(v -> {
            selectPreset(DeepSeekRolePreset.DR_GUO);
        });

        binding.tvConfirm.setOnClickListener(v -> {
            // Saved before the chat starts because its initViewModel reads this id; finish then
            // removes this screen so back from the chat does not return here.
            savePreset(currentPresetId);
            // The chat opens with the picked role.
            startActivity(new android.content.Intent(this, DeepSeekChatActivity.class));
            finish();
        });

        binding.llMyAi.setOnClickListener(v -> {
            showMyAiProfileDialog();
        });
    }

    // --------- private ---------

    private void selectPreset(DeepSeekRolePreset rolePreset) {
        // All five rows and labels are reset first so only one stays highlighted after a change.
        binding.llRole0.setBackground(null);
        binding.llRole1.setBackground(null);
        binding.llRole2.setBackground(null);
        binding.llRole3.setBackground(null);
        binding.llRole4.setBackground(null);
        binding.tvRole0.setTextColor(getColor(R.color.ai_text_color));
        binding.tvRole1.setTextColor(getColor(R.color.ai_text_color));
        binding.tvRole2.setTextColor(getColor(R.color.ai_text_color));
        binding.tvRole3.setTextColor(getColor(R.color.ai_text_color));
        binding.tvRole4.setTextColor(getColor(R.color.ai_text_color));

        // A preset not named in this switch leaves every row plain but still sets the name,
        // description and id.
        switch (rolePreset) {
            case BLACK_JUAN:
                binding.llRole0.setBackground(getDrawable(R.drawable.ai_bg_card));
                binding.tvRole0.setTextColor(getColor(R.color.ai_primary_color));
                break;
            case FOREST_MEOW:
            // CYCLING_MEOW has no row of its own and lights row 1 with FOREST_MEOW;
            // currentPresetId keeps CYCLING_MEOW's id, so confirming saves it unchanged.
            case CYCLING_MEOW:
                binding.llRole1.setBackground(getDrawable(R.drawable.ai_bg_card));
                binding.tvRole1.setTextColor(getColor(R.color.ai_primary_color));
                break;
            case MONSTER_D:
                binding.llRole2.setBackground(getDrawable(R.drawable.ai_bg_card));
                binding.tvRole2.setTextColor(getColor(R.color.ai_primary_color));
                break;
            case FLOWER_MOM:
                binding.llRole3.setBackground(getDrawable(R.drawable.ai_bg_card));
                binding.tvRole3.setTextColor(getColor(R.color.ai_primary_color));
                break;
            case DR_GUO:
                binding.llRole4.setBackground(getDrawable(R.drawable.ai_bg_card));
                binding.tvRole4.setTextColor(getColor(R.color.ai_primary_color));
                break;
        }
        binding.tvRoleName.setText(rolePreset.getNameResId());
        binding.tvRoleDesc.setText(rolePreset.getDescResId());
        currentPresetId = rolePreset.getId();
    }


    private void savePreset(int id) {
        // The chat screen's initViewModel reads this same key, so a change here needs the same
        // change there.
        SpUtil.getInstance().putInt("current_ai_deepseek_role", id);
    }


    private void showMyAiProfileDialog() {
        // The fragment instance is reused, so a second tap while it is shown is ignored.
        if (myAiInfoDialogFragment.isAdded()) return;
        String aiInfoJson = SpUtil.getInstance().getString("ai_deepseek_user_desc", "");
        // The stored profile is handed over only when its JSON is non-empty; otherwise the reused
        // dialog keeps any profile it was given before.
        if (!StringUtil.isNullOrEmpty(aiInfoJson)) {
            MyAIProfile myAiProfile = GsonUtil.fromJson(aiInfoJson, MyAIProfile.class);
            myAiInfoDialogFragment.setOldMyAIProfile(myAiProfile);
        }
        myAiInfoDialogFragment.setOnDialogClick(new MyAiInfoDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm(MyAIProfile myAIProfile) {
                // The confirmed profile replaces the stored JSON as a whole; cancel leaves it as
                // it was.
                SpUtil.getInstance().putString("ai_deepseek_user_desc", GsonUtil.toJson(myAIProfile));
            }

            @Override
            public void onCancel() {

            }
        });
        myAiInfoDialogFragment.show(getSupportFragmentManager(), TAG);
    }


}

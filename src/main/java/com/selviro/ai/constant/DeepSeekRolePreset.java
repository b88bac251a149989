/*
 * Fixes six chat roles, each bundling an id, name and description string resources, a drawable and
 * a speech-synthesis voice name, with getters and a lookup by id. The ids run 0 to 5 in
 * declaration order. getPresetById compares the id field rather than the ordinal, so reordering
 * the constants does not change which role an id selects.
 */
package com.selviro.ai.constant;

import com.selviro.ai.R;

/**
 * DeepSeek 角色预设：id 即请求中的 persona_sort，附名称、简介、头像与合成发音人
 */
public enum DeepSeekRolePreset {
    FOREST_MEOW(0, R.string.ysai_ds_role_forest_meow, R.string.ai_ds_role_forest_meow_desc, R.drawable.ai_ic_ds_role_forest_meow, "xiaoyan"),
    DR_GUO(1, R.string.ysai_ds_role_dr_guo, R.string.ai_ds_role_dr_guo_desc, R.drawable.ai_ic_ds_role_dr_guo, "aisjiuxu"),
    FLOWER_MOM(2, R.string.ysai_ds_role_flower_mom, R.string.ai_ds_role_flower_mom_desc, R.drawable.ai_ic_ds_role_flower_mom, "aisjinger"),
    BLACK_JUAN(3, R.string.ysai_ds_role_black_juan, R.string.ai_ds_role_black_juan_desc, R.drawable.ai_ic_ds_role_black_juan, "aisbabyxu"),
    MONSTER_D(4, R.string.ysai_ds_role_monster_d, R.string.ai_ds_role_monster_d_desc, R.drawable.ai_ic_ds_role_monster_d, "aisxping"),
    // No row of its own on the role page; it shares the forest cat's row.
    CYCLING_MEOW(5, R.string.ysai_ds_role_cycling_meow, R.string.ai_ds_role_cycling_meow_desc, R.drawable.ai_ic_ds_role_cycling_meow, "xiaoyan");

    private final int id;
    private final int nameResId;
    private final int descResId;
    private final int imageResId;
    /**
     * A plain voice name passed on as text, not a resource id; CYCLING_MEOW and FOREST_MEOW share
     * the same one.
     */
    private final String ttsSpokesman;

    DeepSeekRolePreset(int id, int nameResId, int descResId, int imageResId, String ttsSpokesman) {
        this.id = id;
        this.nameResId = nameResId;
        this.descResId = descResId;
        this.imageResId = imageResId;
        this.ttsSpokesman = ttsSpokesman;
    }

    public int getId() {
        return id;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getDescResId() {
        return descResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getTTSSpokesman() {
        return ttsSpokesman;
    }

    /**
     * 未知 id 返回默认角色 FOREST_MEOW
     */
    public static DeepSeekRolePreset getPresetById(int id) {
        // Scans in declaration order, so if two constants ever shared an id the earlier one would
        // win; for example, 3 gives BLACK_JUAN and 9 falls through.
        for (DeepSeekRolePreset preset : values()) {
            if (preset.id == id) {
                return preset;
            }
        }
        return FOREST_MEOW;
    }
}

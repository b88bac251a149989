package com.selviro.elephantnose.constant;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceMotion;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.data.KeySettingsData;
import com.selviro.elephantnose.gtcmd.gtcomm.GTUiFunction;

import java.util.List;

/**
 * Catalogue of device models. Each constant overrides only what differs from the enum-level
 * defaults, so any capability a constant leaves out takes that default. UiAction, UiFunction,
 * DeviceSide and DeviceMotion come from the Qualcomm GAIA client package but are used for every
 * chip family here, including JIE_LI, AIROHA and BLUETRUM. getProductId values are unique but
 * neither contiguous nor in declaration order: 11, 12, 45, 52 and 54 are unused and the largest is
 * 77. So ordinal() cannot stand in for the id, and a new constant needs an id checked against
 * every existing one. Display names are not unique either: several chip variants of one model
 * share a name and drawables and differ only by id, chip and isShowInList.
 */
public enum Product {

    /**
     * Qualcomm open-ear model, id 1. D13_PRO_VW (id 43) reuses both of its drawables and its whole
     * key configuration, but has its own display name and is hidden from the list.
     */
    D13_PRO {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d13;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_d13;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            // A literal rather than a string resource, so this non-ASCII name is the same in every
            // locale. D13_PRO_VW returns a different literal for the same drawables.
            return "D13至臻版";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.QUALCOMM;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportMotion() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            // Four actions give 4 × 2 = 8 entries in getResetUi below, one per side for each
            // action.
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            // NONE leads the list, as it does in every getUiFunction here. Every function that
            // getResetUi assigns below, including GAME_MODE, is in this list, so the defaults stay
            // within the choices offered.
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public BatteryType getBatteryType() {
            return BatteryType.ALL;
        }

        @Override
        public boolean isSupportReset() {
            // isSupportReset returns false only on the Qualcomm constants and on D68_PRO, and all
            // of them still override getResetUi. This flag and the default key table are therefore
            // set independently.
            return false;
        }

        @Override
        public boolean isSupportOta() {
            return true;
        }

        // Default key bindings. For each action in getUiActions order there is one LEFT entry,
        // then one RIGHT entry. Single click is not mirrored: left lowers the volume and right
        // raises it. D81, D67, D82, D13_PRO_VW and D88 return this same table entry for entry.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.GAME_MODE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.NEXT_SONG)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Unique among all constants. Matching must use this value, not ordinal(), because
            // later declarations do not follow id order.
            return 1;
        }
    },

    /**
     * JIE_LI half-in-ear model with identity overrides only. Key setting, ANC, AI, battery and
     * reset all come from the enum defaults.
     */
    D36 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d36;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_d36;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_tws;
        }

        @Override
        public String getProductName() {
            return "D36";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_HALF_IN_EAR;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 2.
            return 2;
        }
    },

    /**
     * One of the three-action products (no LONG_PRESS). Every three-action constant here offers
     * ANSWER and HANGUP, and no four-action constant offers either.
     */
    D53 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d53;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_d53;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D53";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            // Three actions, so the reset table below has 3 × 2 = 6 entries and no LONG_PRESS row.
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            // Includes ANSWER and HANGUP, though neither is bound by default in getResetUi.
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.ANSWER,
                    UiFunction.HANGUP
            );
        }

        // Six entries, LEFT before RIGHT for each action. Click plays or pauses on both sides,
        // double click steps tracks, and triple hit adjusts volume (left down, right up). D55
        // returns the identical table.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.INCREASE_VOLUME)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            return 3;
        }
    },

    /**
     * Same key configuration as D53 (three actions, call functions, six-entry reset) under a
     * different chip image set and id 10.
     */
    D55 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d55;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_d55;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D55";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.ANSWER,
                    UiFunction.HANGUP
            );
        }

        // Identical to D53's table. A change here that should apply to both models must be made in
        // both constants.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.INCREASE_VOLUME)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 10 is declared before ids 4 to 9, which is one reason declaration order cannot be
            // used as id order.
            return 10;
        }
    },

    /**
     * Overrides four actions and a function list but not getResetUi, so its default bindings come
     * from the enum default.
     */
    D37 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d37;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_d37;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_tws;
        }

        @Override
        public String getProductName() {
            return "D37";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_HALF_IN_EAR;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            // LONG_PRESS is offered here, unlike the three-action open-ear models.
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 5, declared after id 10.
            return 5;
        }
    },

    /**
     * Open-ear JIE_LI model with ANC on. Of the three-action products, only D39, D57, D49, EVA_01,
     * D72, D71 and D70 turn ANC on. None of them offers ANC_OR_PASS as a key function.
     */
    D39 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d39;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_d39;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D39";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAnc() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            // Nine functions: the usual seven plus ANSWER and HANGUP, in this order. D57, D49,
            // EVA_01, D11, D72, D71, D89, D70, D71_NEW and D71_PRO list the same nine in the same
            // order.
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.ANSWER,
                    UiFunction.HANGUP,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 7.
            return 7;
        }
    },

    /**
     * Same capability set as D39. Only the drawables, the name and id 9 differ.
     */
    D57 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d57;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_d57;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D57";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAnc() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.ANSWER,
                    UiFunction.HANGUP,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 9.
            return 9;
        }
    },

    /**
     * In-ear model and the only AIROHA constant. ANC and OTA are both on.
     */
    D38 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d38;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_d38;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_tws;
        }

        @Override
        public String getProductName() {
            return "D38";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_IN_EAR;
        }

        @Override
        public DeviceChip getDeviceChip() {
            // AIROHA appears on this constant alone, so any AIROHA-specific path is exercised only
            // through D38.
            return DeviceChip.AIROHA;
        }

        @Override
        public boolean isSupportAnc() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportOta() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            // ANC_OR_PASS is offered here. Every constant that offers it (D38, D59, EVA_00, D33)
            // also returns true from isSupportAnc.
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.ANC_OR_PASS
            );
        }

        // Single click is NONE on both sides, so a single tap does nothing by default. ANC_OR_PASS
        // sits on the left triple hit only, with NEXT_SONG on the right.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.NONE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.NONE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.ANC_OR_PASS),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 4, declared after id 9.
            return 4;
        }
    },

    /**
     * Headset. Every DEVICE_TYPE_HEADSET constant here turns key setting off and reports a SINGLE
     * battery, and none overrides the action or function lists.
     */
    D19 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d19;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_d19;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_headset;
        }

        @Override
        public String getProductName() {
            return "D19";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_HEADSET;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAnc() {
            return true;
        }

        // Key setting off, so getUiActions, getUiFunction and getResetUi are left at their
        // defaults for this constant.
        @Override
        public boolean isSupportKeySet() {
            return false;
        }

        // SINGLE, as for every headset here. The earbud models that override the battery use ALL
        // or DOUBLE.
        @Override
        public BatteryType getBatteryType() {
            return BatteryType.SINGLE;
        }

        @Override
        public List<AncMode> getAncModeList() {
            // Narrowed to OFF and ANC. Every headset here with ANC on pins the same pair, whereas
            // D33 keeps the enum default.
            return List.of(AncMode.OFF, AncMode.ANC);
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 6.
            return 6;
        }
    },

    /**
     * Same capability set as D19, with its own drawables and id 8.
     */
    D51 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d51;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_d51;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_headset;
        }

        @Override
        public String getProductName() {
            return "D51";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_HEADSET;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAnc() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return false;
        }

        @Override
        public BatteryType getBatteryType() {
            return BatteryType.SINGLE;
        }

        @Override
        public List<AncMode> getAncModeList() {
            return List.of(AncMode.OFF, AncMode.ANC);
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 8.
            return 8;
        }
    },

    /**
     * JIE_LI half-in-ear model with four actions and no ANC.
     */
    D58 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d58;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_d58;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_tws;
        }

        @Override
        public String getProductName() {
            return "D58";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_HALF_IN_EAR;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            // VOICE_ASSISTANT comes last here, after the volume entries. The order differs from
            // D13_PRO's list but the set has the same seven non-game entries.
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT
            );
        }

        // Volume sits on the long presses with left raising and right lowering. This is the
        // reverse of the click and triple-hit volume layouts elsewhere, where left lowers. Double
        // click is the voice assistant on both sides.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.DECREASE_VOLUME)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 14 is declared before id 13 (D60).
            return 14;
        }
    },

    /**
     * Open-ear JIE_LI model whose display name does not follow the constant name.
     */
    D60 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d60;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_d60;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            // A literal that differs from the constant name, so name() cannot be used to derive
            // what the user sees.
            return "MYV M20";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 13.
            return 13;
        }
    },

    /**
     * JIE_LI in-ear model with ANC and the ANC_OR_PASS key function.
     */
    D59 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d59;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_d59;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_tws;
        }

        @Override
        public String getProductName() {
            return "D59";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_IN_EAR;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAnc() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            // Eight functions, with ANC_OR_PASS last. This is valid here because isSupportAnc
            // returns true above.
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.ANC_OR_PASS
            );
        }

        // Left triple hit toggles ANC or passthrough and right triple hit calls the assistant.
        // EVA_00 returns this same table entry for entry.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.ANC_OR_PASS),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.NEXT_SONG)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 15.
            return 15;
        }
    },

    /**
     * JIE_LI open-ear model.
     */
    D61 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d61;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_d61;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D61";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        // isSupportAi is on while isSupportNewAi is not overridden, unlike most AI-enabled
        // constants here, which turn both on.
        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 16.
            return 16;
        }
    },

    /**
     * JIE_LI in-ear model with ANC and ANC_OR_PASS. It has the same key configuration as D59.
     */
    EVA_00 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_eva_00;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_eva_00;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_tws;
        }

        @Override
        public String getProductName() {
            return "EVA-00";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_IN_EAR;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAnc() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.ANC_OR_PASS
            );
        }

        // Identical to D59's table.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.ANC_OR_PASS),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.NEXT_SONG)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 18, declared before id 17 (EVA_01_1).
            return 18;
        }
    },

    /**
     * Open-ear JIE_LI model offering GAME_MODE.
     */
    EVA_01_1 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_eva_01_1;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_eva_01_1;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "EVA01.1";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        // Triple hit is GAME_MODE on both sides and long press is the assistant on both sides.
        // Only the click rows differ between sides, and those are identical too.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.GAME_MODE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.GAME_MODE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 17.
            return 17;
        }
    },

    /**
     * Open-ear JIE_LI model with ANC, AI and three actions.
     */
    D49 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d49;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_d49;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D49";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAnc() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        // Renaming is turned off here and on A03, the only two constants that override
        // isSupportEditName.
        @Override
        public boolean isSupportEditName() {
            return false;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.ANSWER,
                    UiFunction.HANGUP,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 21.
            return 21;
        }
    },

    /**
     * JIE_LI headset with ANC and no AI.
     */
    T02 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_t02;
        }

        // Returns the overall drawable rather than a separate image_product_ one. From here on
        // every constant does the same, except S01 and D13_PRO_VW.
        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_t02;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_headset;
        }

        @Override
        public String getProductName() {
            return "T02";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_HEADSET;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAnc() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return false;
        }

        @Override
        public BatteryType getBatteryType() {
            return BatteryType.SINGLE;
        }

        @Override
        public List<AncMode> getAncModeList() {
            return List.of(AncMode.OFF, AncMode.ANC);
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 22, declared before id 19 (D19_PRO).
            return 22;
        }
    },

    /**
     * JIE_LI headset with ANC, AI, spatial audio and SHAKE motion.
     */
    D19_PRO {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d19_pro;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d19_pro;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_headset;
        }

        @Override
        public String getProductName() {
            return "D19 PRO";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_HEADSET;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAnc() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return false;
        }

        @Override
        public BatteryType getBatteryType() {
            return BatteryType.SINGLE;
        }

        // Spatial audio is on here, on D75, on D79 and on D30. EVA_TEL, the other motion-enabled
        // headset, returns false.
        @Override
        public boolean isSupportSpatialAudio() {
            return true;
        }

        @Override
        public List<AncMode> getAncModeList() {
            return List.of(AncMode.OFF, AncMode.ANC);
        }

        @Override
        public boolean isSupportMotion() {
            return true;
        }

        // SHAKE only. D88 is the one constant that adds TURN.
        @Override
        public List<DeviceMotion> getDeviceMotionList() {
            return List.of(DeviceMotion.SHAKE);
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 19.
            return 19;
        }
    },

    /**
     * JIE_LI build of a model that D55_PRO_BLUETRUM also describes.
     */
    D55_PRO {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d55_pro;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d55_pro;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        // Shared with D55_PRO_BLUETRUM (id 44), which uses the same drawables. The two constants
        // are told apart by id and chip, not by this name.
        @Override
        public String getProductName() {
            return "D55 PRO";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        // On here and on its BLUETRUM twin. Most of the BLUETRUM_5656C3 constants also turn it on.
        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 20.
            return 20;
        }
    },

    /**
     * Open-ear JIE_LI model with ANC and three actions. Its function list matches D39's.
     */
    EVA_01 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_eva_01;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_eva_01;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "EVA-01";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAnc() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.ANSWER,
                    UiFunction.HANGUP,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 25, declared before id 23 (D11).
            return 25;
        }
    },

    /**
     * Open-ear JIE_LI model with AI and light mode, and ANC explicitly off.
     */
    D11 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d11;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d11;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D11";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        // Explicitly false. D89 and D71_PRO also pin it off instead of relying on the default.
        @Override
        public boolean isSupportAnc() {
            return false;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        // Light mode is turned on only on D11, D72, D71, D89, D70, D71_NEW, D71_PRO, D89_BLUETRUM
        // and D87.
        @Override
        public boolean isSupportLightMode() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.ANSWER,
                    UiFunction.HANGUP,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 23.
            return 23;
        }
    },

    /**
     * Qualcomm open-ear model. Compared with D13_PRO it reports a DOUBLE battery and turns OTA
     * off.
     */
    D81 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d81;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d81;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() { return "CHAO ROOKIE 01"; }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.QUALCOMM;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportMotion() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.GAME_MODE
            );
        }

        // DOUBLE, as on D82, D33, D68 and D68_PRO. The other Qualcomm earbuds here use ALL.
        @Override
        public BatteryType getBatteryType() {
            return BatteryType.DOUBLE;
        }

        @Override
        public boolean isSupportReset() {
            return false;
        }

        // OTA off, as on D82, D33, D68 and D68_PRO. D13_PRO, D67, D13_PRO_VW and D88 keep it on.
        @Override
        public boolean isSupportOta() {
            return false;
        }

        // Identical to D13_PRO's table.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.GAME_MODE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.NEXT_SONG)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 24.
            return 24;
        }
    },

    /**
     * Qualcomm headset with ANC and SHAKE motion. Its display name differs from the constant name.
     */
    EVA_TEL {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_eva_nerv_tel;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_eva_nerv_tel;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_headset;
        }

        @Override
        public String getProductName() {
            return "NERV.tel";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_HEADSET;
        }

        // The only headset on a Qualcomm chip. The other headsets are JIE_LI.
        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.QUALCOMM;
        }

        @Override
        public boolean isSupportAnc() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return false;
        }

        @Override
        public BatteryType getBatteryType() {
            return BatteryType.SINGLE;
        }

        @Override
        public List<AncMode> getAncModeList() {
            return List.of(AncMode.OFF, AncMode.ANC);
        }

        // Explicitly false, whereas D19_PRO, the other headset with motion, returns true.
        @Override
        public boolean isSupportSpatialAudio() {
            return false;
        }

        @Override
        public boolean isSupportMotion() {
            return true;
        }

        // SHAKE only.
        @Override
        public List<DeviceMotion> getDeviceMotionList() {
            return List.of(DeviceMotion.SHAKE);
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 26.
            return 26;
        }
    },

    /**
     * Open-ear JIE_LI model with AI, ANC, light mode and three actions. It has no reset table
     * override.
     */
    D72 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d72;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d72;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() { return "D72"; }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public boolean isSupportAnc() {
            return true;
        }

        @Override
        public boolean isSupportLightMode() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.ANSWER,
                    UiFunction.HANGUP,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 27.
            return 27;
        }
    },

    /**
     * JIE_LI build of the D73 model.
     */
    D73 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d73;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d73;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        // Shared with D73_BLUETRUM (id 34), which also reuses both drawables. Only the id and chip
        // separate them.
        @Override
        public String getProductName() {
            return "D73";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        // Turned on here but not overridden on D73_BLUETRUM, so the two builds can differ in this
        // step.
        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT
            );
        }

        // Click plays or pauses, double click steps tracks, triple hit adjusts volume (left down,
        // right up) and long press calls the assistant. D60, D61, D55_PRO, D73_BLUETRUM,
        // D79_BLUETRUM, D78_BLUETRUM, D55_PRO_BLUETRUM, D91, A01 and D78_KAZ return the same
        // table.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 28.
            return 28;
        }
    },

    /**
     * JIE_LI open-ear model with AI, SHAKE motion and spatial audio. D79_BLUETRUM shares its name
     * and drawables.
     */
    D79 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d79;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d79;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D79";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportMotion() {
            return true;
        }

        // Spatial audio is on, and the two spatial-audio key functions below are offered only here
        // and on D30.
        @Override
        public boolean isSupportSpatialAudio() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        // Nine functions, with SPATIAL_AUDIO_SWITCH and SPATIAL_AUDIO_CENTERED appended after the
        // assistant.
        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.SPATIAL_AUDIO_SWITCH,
                    UiFunction.SPATIAL_AUDIO_CENTERED
            );
        }

        @Override
        public List<DeviceMotion> getDeviceMotionList() {
            return List.of(DeviceMotion.SHAKE);
        }

        // Both sides match on every action: click plays or pauses, double click calls the
        // assistant, triple hit switches spatial audio and long press centres it. D30 returns the
        // same table.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.SPATIAL_AUDIO_SWITCH),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.SPATIAL_AUDIO_SWITCH),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.SPATIAL_AUDIO_CENTERED),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.SPATIAL_AUDIO_CENTERED)
            );
        }

        // Explicitly false here and on D30, the two constants that also bind
        // SPATIAL_AUDIO_CENTERED by default.
        @Override
        public boolean isSupportSpatialAudioCenter() {
            return false;
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 29.
            return 29;
        }
    },

    /**
     * JIE_LI headset with ANC, AI and spatial audio.
     */
    D75 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d75;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d75;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_headset;
        }

        @Override
        public String getProductName() {
            return "D75";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_HEADSET;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAnc() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return false;
        }

        @Override
        public BatteryType getBatteryType() {
            return BatteryType.SINGLE;
        }

        @Override
        public boolean isSupportSpatialAudio() {
            return true;
        }

        @Override
        public List<AncMode> getAncModeList() {
            return List.of(AncMode.OFF, AncMode.ANC);
        }

        // D75 is the only constant that returns true here.
        @Override
        public boolean isUseDeviceAncConfig() {
            return true;
        }

        // D75 is also the only constant that returns true here.
        @Override
        public boolean isUseRcspCustom() {
            return true;
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 30.
            return 30;
        }
    },

    /**
     * JIE_LI open-ear model with the same spatial-audio key set as D79, plus SHAKE motion.
     */
    D30 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d30;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d30;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() { return "D30"; }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportMotion() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.SPATIAL_AUDIO_SWITCH,
                    UiFunction.SPATIAL_AUDIO_CENTERED
            );
        }

        @Override
        public boolean isSupportSpatialAudio() {
            return true;
        }

        // False, as on D79.
        @Override
        public boolean isSupportSpatialAudioCenter() {
            return false;
        }

        @Override
        public List<DeviceMotion> getDeviceMotionList() {
            return List.of(DeviceMotion.SHAKE);
        }

        // Identical to D79's table.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.SPATIAL_AUDIO_SWITCH),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.SPATIAL_AUDIO_SWITCH),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.SPATIAL_AUDIO_CENTERED),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.SPATIAL_AUDIO_CENTERED)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 31.
            return 31;
        }
    },

    /**
     * Qualcomm open-ear model with AI and SHAKE motion. Its battery, reset, OTA and key settings
     * match D13_PRO.
     */
    D67 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d67;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d67;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() { return "D67"; }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.QUALCOMM;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportMotion() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<DeviceMotion> getDeviceMotionList() {
            return List.of(DeviceMotion.SHAKE);
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public BatteryType getBatteryType() {
            return BatteryType.ALL;
        }

        @Override
        public boolean isSupportReset() {
            return false;
        }

        @Override
        public boolean isSupportOta() {
            return true;
        }

        // Identical to D13_PRO's table.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.GAME_MODE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.NEXT_SONG)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 32.
            return 32;
        }
    },

    /**
     * Toothbrush. It has identity and chip overrides only, with no audio or key capabilities set
     * here.
     */
    S01 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_s01;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_s01;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_toothbrush;
        }

        @Override
        public String getProductName() {
            return "S01";
        }

        // The only DEVICE_TYPE_TOOTHBRUSH constant.
        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_TOOTHBRUSH;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 33.
            return 33;
        }
    },

    /**
     * BLUETRUM_5656C3 build of the D73 model, hidden from the list.
     */
    D73_BLUETRUM {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d73;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d73;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        // Same literal as D73, so the two constants can only be told apart by id or chip.
        @Override
        public String getProductName() {
            return "D73";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            // BLUETRUM_5656C3, which is not the same chip value as plain BLUETRUM used by D91,
            // D93, D32, D97, D86_PRO and D110.
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        // Hidden here, while D73 does not override isShowInList.
        @Override
        public boolean isShowInList() {
            return false;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 34.
            return 34;
        }
    },

    /**
     * Qualcomm open-ear model. Its settings match D81, except that isSupportAi is not overridden
     * while isSupportNewAi is on.
     */
    D82 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d82;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d82;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() { return "D82"; }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.QUALCOMM;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportMotion() {
            return true;
        }

        // New AI is on without the isSupportAi override. D86, D32, A03 and D102 do the same.
        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public BatteryType getBatteryType() {
            return BatteryType.DOUBLE;
        }

        @Override
        public boolean isSupportReset() {
            return false;
        }

        @Override
        public boolean isSupportOta() {
            return false;
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.GAME_MODE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.NEXT_SONG)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 35.
            return 35;
        }
    },

    /**
     * JIE_LI open-ear model with AI, ANC and light mode. D71_NEW shares its display name.
     */
    D71 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d71;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d71;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        // Shared with D71_NEW (id 41), which has its own drawables and is hidden from the list.
        @Override
        public String getProductName() { return "D71"; }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportAnc() {
            return true;
        }

        @Override
        public boolean isSupportLightMode() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.ANSWER,
                    UiFunction.HANGUP,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 36.
            return 36;
        }
    },

    /**
     * BLUETRUM_5656C3 build of the D79 model, hidden from the list.
     */
    D79_BLUETRUM {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d79;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d79;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        // Same literal as D79, but the spatial-audio and motion overrides of D79 are absent here.
        @Override
        public String getProductName() {
            return "D79";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public boolean isShowInList() {
            return false;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT
            );
        }

        // Unlike D79's spatial-audio layout, this uses the common BLUETRUM table shared with D73.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 37.
            return 37;
        }
    },

    /**
     * JIE_LI open-ear model with AI and light mode, ANC pinned off and three actions.
     */
    D89 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d89;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d89;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() { return "D89"; }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        // On here but not on D89_BLUETRUM, which reuses this name and these drawables.
        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        // Explicitly false.
        @Override
        public boolean isSupportAnc() {
            return false;
        }

        @Override
        public boolean isSupportLightMode() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.ANSWER,
                    UiFunction.HANGUP,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 38.
            return 38;
        }
    },

    /**
     * JIE_LI open-ear model with AI, ANC and light mode. Its capability set matches D71.
     */
    D70 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d70;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d70;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() { return "D70"; }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportAnc() {
            return true;
        }

        @Override
        public boolean isSupportLightMode() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.ANSWER,
                    UiFunction.HANGUP,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 40, declared before id 39 (D83).
            return 40;
        }
    },

    /**
     * JIE_LI headset with AI. Unlike the other headsets, ANC is not turned on here.
     */
    D83 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d83;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d83;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_headset;
        }

        @Override
        public String getProductName() {
            return "D83";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_HEADSET;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return false;
        }

        @Override
        public BatteryType getBatteryType() {
            return BatteryType.SINGLE;
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 39.
            return 39;
        }
    },

    /**
     * Variant of the D71 model with its own drawables, hidden from the list. ANC is not overridden
     * here, unlike D71.
     */
    D71_NEW {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d71_new;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d71_new;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        // Same literal as D71.
        @Override
        public String getProductName() { return "D71"; }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportLightMode() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        // Hidden here. D71, which shares the name, does not override this method.
        @Override
        public boolean isShowInList() {
            return false;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.ANSWER,
                    UiFunction.HANGUP,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 41.
            return 41;
        }
    },

    /**
     * Hidden variant of D13_PRO. It has the same chip, drawables, key tables, battery, reset and
     * OTA settings.
     */
    D13_PRO_VW {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d13;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_d13;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        // A non-ASCII literal that differs from D13_PRO's, even though the drawables are shared.
        @Override
        public String getProductName() {
            return "D13 AI版";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.QUALCOMM;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportMotion() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        // Hidden, so in list terms only D13_PRO represents these drawables.
        @Override
        public boolean isShowInList() {
            return false;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public BatteryType getBatteryType() {
            return BatteryType.ALL;
        }

        @Override
        public boolean isSupportReset() {
            return false;
        }

        @Override
        public boolean isSupportOta() {
            return true;
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.GAME_MODE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.NEXT_SONG)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 43, declared before id 42 (D78_BLUETRUM).
            return 43;
        }
    },

    /**
     * BLUETRUM_5656C3 open-ear model with AI and the common BLUETRUM key table.
     */
    D78_BLUETRUM {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d78;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d78;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D78";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        // Explicitly true. It is not a hidden variant, although the KAZ variant D78_KAZ exists.
        @Override
        public boolean isShowInList() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 42.
            return 42;
        }
    },

    /**
     * BLUETRUM_5656C3 build of the D55 PRO model, hidden from the list.
     */
    D55_PRO_BLUETRUM {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d55_pro;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d55_pro;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D55 PRO";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        // Hidden. D55_PRO, which shares the name and drawables, does not override this.
        @Override
        public boolean isShowInList() {
            return false;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 44. Id 45 is not used by any constant.
            return 44;
        }
    },

    /**
     * BLUETRUM_5656C3 open-ear model with AI and GAME_MODE.
     */
    D85 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d85;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d85;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D85";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isShowInList() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            // GAME_MODE comes before VOICE_ASSISTANT here, the reverse of D91 and later lists.
            // This matters only where list order is shown.
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.GAME_MODE,
                    UiFunction.VOICE_ASSISTANT
            );
        }

        // Double click carries volume (left down, right up) and triple hit steps tracks. The right
        // long press is GAME_MODE. No other constant uses this exact table.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.GAME_MODE)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 46.
            return 46;
        }
    },

    /**
     * Open-ear model on plain BLUETRUM with the common BLUETRUM key table.
     */
    D91 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d91;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d91;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D91";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            // Plain BLUETRUM rather than BLUETRUM_5656C3. None of the plain BLUETRUM constants
            // overrides isNeedFetchConnectedDevice.
            return DeviceChip.BLUETRUM;
        }

        @Override
        public boolean isShowInList() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 47.
            return 47;
        }
    },

    /**
     * JIE_LI open-ear model with AI and light mode, ANC pinned off and three actions.
     */
    D71_PRO {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d71_pro;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d71_pro;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D71 Pro";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.JIE_LI;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportAnc() {
            return false;
        }

        @Override
        public boolean isSupportLightMode() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.ANSWER,
                    UiFunction.HANGUP,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 48.
            return 48;
        }
    },

    /**
     * BLUETRUM_5656C3 build of the D89 model, hidden from the list.
     */
    D89_BLUETRUM {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d89;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d89;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D89";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isShowInList() {
            return false;
        }

        @Override
        public boolean isSupportLightMode() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        // Four actions here against three on D89, so the two builds offer different key choices
        // under one name.
        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT
            );
        }

        // Click carries volume, double click plays or pauses, triple hit steps tracks and long
        // press is the assistant on both sides. No other constant uses this exact table.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 49.
            return 49;
        }
    },

    /**
     * Open-ear model on plain BLUETRUM.
     */
    D93 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d93;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d93;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D93";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM;
        }

        @Override
        public boolean isShowInList() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT
            );
        }

        // The common BLUETRUM table except that the right long press is NONE, which D32 shares.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.NONE)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 50.
            return 50;
        }
    },

    /**
     * BLUETRUM_5656C3 open-ear model with the common BLUETRUM key table.
     */
    A01 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_a01;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_a01;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "A01";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 53, declared before ids 51, 55, 56 and 57. Ids 52 and 54 are unused.
            return 53;
        }
    },

    /**
     * BLUETRUM_5656C3 open-ear model with GAME_MODE.
     */
    D95 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d95;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d95;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D95";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        // Click carries volume (left down, right up), double click plays or pauses, triple hit
        // steps tracks, and long press is the assistant (left) and GAME_MODE (right). D96, D101,
        // D95_KAZ, D100, D95_WF, D97, D77, D86, D86_PRO, D87 and D110 return the same table.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.GAME_MODE)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 56.
            return 56;
        }
    },

    /**
     * Same configuration as D95 under its own drawables and id 57.
     */
    D96 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d96;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d96;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D96";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.GAME_MODE)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 57.
            return 57;
        }
    },

    /**
     * Qualcomm open-ear model with ANC, LDAC, AI and ANC_OR_PASS.
     */
    D33 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d33;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d33;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D33";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.QUALCOMM;
        }

        @Override
        public boolean isSupportAnc() {
            return true;
        }

        // Returns the enum default unchanged, so D33 gets whatever ANC mode set that default
        // lists, not the OFF and ANC pair the headsets pin.
        @Override
        public List<AncMode> getAncModeList() {
            return super.getAncModeList();
        }

        @Override
        public boolean isSupportLDAC() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public BatteryType getBatteryType() {
            return BatteryType.DOUBLE;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        // Nine functions: GAME_MODE and ANC_OR_PASS together. ANC_OR_PASS is valid because
        // isSupportAnc returns true above.
        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.GAME_MODE,
                    UiFunction.ANC_OR_PASS
            );
        }

        @Override
        public boolean isSupportReset() {
            return false;
        }

        @Override
        public boolean isSupportOta() {
            return false;
        }

        // Single click is NONE on both sides. ANC_OR_PASS sits on the left double click, and long
        // press carries volume (left down, right up). No other constant uses this exact table.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.NONE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.NONE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.ANC_OR_PASS),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.INCREASE_VOLUME)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 55, declared after id 57.
            return 55;
        }
    },

    /**
     * Open-ear model on plain BLUETRUM with device-side license auth and LDAC.
     */
    D32 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d32;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d32;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D32";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM;
        }

        // DEVICE_AUTH, as on D92 and A03. D78_KAZ and D95_KAZ use SCAN_CODE, and D110 and D106 mix
        // both.
        @Override
        public LicenseAuthType getLicenseAuthType() {
            return LicenseAuthType.DEVICE_AUTH;
        }

        @Override
        public boolean isShowInList() {
            return true;
        }

        // D32 is the only constant that returns true here.
        @Override
        public boolean isSupportCallTrans() {
            return true;
        }

        @Override
        public boolean isSupportLDAC() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT
            );
        }

        @Override
        public boolean isSupportOta() {
            return true;
        }

        // Same table as D93, with NONE on the right long press.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.NONE)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 51, declared after ids 53 to 57.
            return 51;
        }
    },

    /**
     * Same configuration as D95 under its own drawables and id 58.
     */
    D101 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d101;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d101;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D101";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.GAME_MODE)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            return 58;
        }
    },

    /**
     * Qualcomm open-ear model with LDAC and AI, a DOUBLE battery, and reset and OTA off.
     */
    D68 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d68;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d68;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D68";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.QUALCOMM;
        }

        @Override
        public boolean isSupportLDAC() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public BatteryType getBatteryType() {
            return BatteryType.DOUBLE;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public boolean isSupportReset() {
            return false;
        }

        @Override
        public boolean isSupportOta() {
            return false;
        }

        // Click plays or pauses, double click steps tracks, triple hit is the assistant (left) and
        // GAME_MODE (right), and long press carries volume. D98, D99, D106 and D92 return the same
        // table, and D68_PRO maps the same functions through GTUiFunction.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.GAME_MODE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.INCREASE_VOLUME)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 59.
            return 59;
        }
    },

    /**
     * Variant of the D78 model with its own drawables. It is the first of the two constants here
     * whose isSupport returns false.
     */
    D78_KAZ {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d78_kaz;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d78_kaz;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D78-KAZ";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        // D78_KAZ and D95_KAZ are the only constants that return true here.
        @Override
        public boolean isOverseasProduct() {
            return true;
        }

        // False here and on D95_KAZ only. Every other constant returns true.
        @Override
        public boolean isSupport() {
            return false;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT)
            );
        }

        // SCAN_CODE, shared only with D95_KAZ.
        @Override
        public LicenseAuthType getLicenseAuthType() {
            return LicenseAuthType.SCAN_CODE;
        }

        @Override
        public int getProductId() {
            // Id 60.
            return 60;
        }
    },

    /**
     * Variant of the D95 model with its own drawables. Like D78_KAZ, it is marked overseas,
     * unsupported and scan-code licensed.
     */
    D95_KAZ {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d95_kaz;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d95_kaz;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D95-KAZ";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isOverseasProduct() {
            return true;
        }

        @Override
        public boolean isSupport() {
            return false;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.GAME_MODE)
            );
        }

        @Override
        public LicenseAuthType getLicenseAuthType() {
            return LicenseAuthType.SCAN_CODE;
        }

        @Override
        public int getProductId() {
            // Id 61.
            return 61;
        }
    },

    /**
     * Qualcomm open-ear model with AI, LDAC, device wake-up and two motions.
     */
    D88 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d88;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d88;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D88";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.QUALCOMM;
        }

        // D88 is the only constant that returns true here.
        @Override
        public boolean isSupportDeviceWakeUp() {
            return true;
        }

        @Override
        public boolean isSupportMotion() {
            return true;
        }

        @Override
        public boolean isShowInList() {
            return true;
        }

        @Override
        public boolean isSupportLDAC() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public BatteryType getBatteryType() {
            return BatteryType.ALL;
        }

        @Override
        public boolean isSupportReset() {
            return false;
        }

        @Override
        public boolean isSupportOta() {
            return true;
        }

        // The only list with TURN besides SHAKE.
        @Override
        public List<DeviceMotion> getDeviceMotionList() {
            return List.of(DeviceMotion.SHAKE, DeviceMotion.TURN);
        }

        // Identical to D13_PRO's table.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.GAME_MODE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.NEXT_SONG)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 62.
            return 62;
        }
    },

    /**
     * Same configuration as D95 under its own drawables and id 63.
     */
    D100 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d100;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d100;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D100";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.GAME_MODE)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            return 63;
        }
    },

    /**
     * BLUETRUM_5656C3 open-ear model with the D95 key configuration.
     */
    D95_WF {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d95_wf;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d95_wf;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        // A non-ASCII literal unrelated to the constant name, so name() cannot be used to derive
        // what the user sees.
        @Override
        public String getProductName() { return "木鱼耳机"; }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.GAME_MODE)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 64.
            return 64;
        }
    },

    /**
     * Open-ear model on plain BLUETRUM with LDAC and the D95 key table.
     */
    D97 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d97;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d97;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D97";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM;
        }

        @Override
        public boolean isSupportLDAC() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.GAME_MODE)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 65.
            return 65;
        }
    },

    /**
     * BLUETRUM_5656C3 open-ear model with the D68 key table.
     */
    D98 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d98;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d98;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() { return "D98"; }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        // Identical to D68's table.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.GAME_MODE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.INCREASE_VOLUME)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 66.
            return 66;
        }
    },

    /**
     * BLUETRUM_5656C3 open-ear model with the D95 key table, explicitly listed.
     */
    D77 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d77;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d77;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D77";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isShowInList() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.GAME_MODE)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 68, declared before id 67 (A03).
            return 68;
        }
    },

    /**
     * BLUETRUM_5656C3 open-ear model with new AI only and the D95 key table.
     */
    D86 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d86;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d86;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D86";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        // New AI is on without the isSupportAi override.
        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.GAME_MODE)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 69.
            return 69;
        }
    },

    /**
     * Open-ear model on plain BLUETRUM with LDAC and the D95 key table.
     */
    D86_PRO {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d86_pro;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d86_pro;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D86 Pro";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM;
        }

        @Override
        public boolean isSupportLDAC() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.GAME_MODE)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 70.
            return 70;
        }
    },

    /**
     * Wired earphones on a BLE chip, with device-side license auth and new AI. There are no key,
     * ANC or battery overrides.
     */
    A03 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_a03;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_a03;
        }

        // The only constant with the wired-earphone icon.
        @Override
        public int getProductIcon() {
            return R.drawable.ic_wired_earphones;
        }

        @Override
        public String getProductName() {
            return "A03";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_WIRED_EARPHONES;
        }

        @Override
        public DeviceChip getDeviceChip() {
            // BLUETRUM_BLE appears on this constant alone.
            return DeviceChip.BLUETRUM_BLE;
        }

        @Override
        public LicenseAuthType getLicenseAuthType() {
            return LicenseAuthType.DEVICE_AUTH;
        }

        // Renaming is off here and on D49 only.
        @Override
        public boolean isSupportEditName() {
            return false;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 67, declared after id 70.
            return 67;
        }
    },

    /**
     * BLUETRUM_5656C3 open-ear model with the D68 key table.
     */
    D99 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d99;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d99;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() { return "D99"; }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.GAME_MODE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.INCREASE_VOLUME)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 71.
            return 71;
        }
    },

    /**
     * Open-ear model on GT_BLE with AI and a DOUBLE battery, and reset and OTA off.
     */
    D68_PRO {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d68_pro;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d68_pro;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D68 Pro";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            // GT_BLE appears on this constant alone.
            return DeviceChip.GT_BLE;
        }

        @Override
        public BatteryType getBatteryType() {
            return BatteryType.DOUBLE;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportReset() {
            return false;
        }

        @Override
        public boolean isSupportOta() {
            return false;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.GAME_MODE
            );
        }

        // The only table that fills the function through GTUiFunction.X.getUiFunction() instead of
        // naming a UiFunction constant. The bindings follow the D68 table: click plays or pauses,
        // double click steps tracks, triple hit is the assistant or GAME_MODE, and long press
        // carries volume.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, GTUiFunction.PLAY_OR_PAUSE.getUiFunction()),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, GTUiFunction.PLAY_OR_PAUSE.getUiFunction()),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, GTUiFunction.PREVIOUS_SONG.getUiFunction()),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, GTUiFunction.NEXT_SONG.getUiFunction()),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, GTUiFunction.VOICE_ASSISTANT.getUiFunction()),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, GTUiFunction.GAME_MODE.getUiFunction()),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, GTUiFunction.DECREASE_VOLUME.getUiFunction()),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, GTUiFunction.INCREASE_VOLUME.getUiFunction())
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 72.
            return 72;
        }
    },

    /**
     * BLUETRUM_5656C3 open-ear model with light mode and the D95 key table.
     */
    D87 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d87;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d87;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D87";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportLightMode() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.GAME_MODE)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 73.
            return 73;
        }
    },

    /**
     * Open-ear model on plain BLUETRUM with LDAC and the D95 key table.
     */
    D110 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d110;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d110;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D110";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM;
        }

        // MIX_SCAN_AND_DEVICE, shared only with D106.
        @Override
        public LicenseAuthType getLicenseAuthType() {
            return LicenseAuthType.MIX_SCAN_AND_DEVICE;
        }

        @Override
        public boolean isSupportLDAC() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        // On here and on D106 only, the same two constants that use MIX_SCAN_AND_DEVICE.
        @Override
        public boolean isSupportAiClaw() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.GAME_MODE)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 74.
            return 74;
        }
    },

    /**
     * BLUETRUM_5656C3 open-ear model with the D68 key table.
     */
    D106 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d106;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d106;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D106";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public LicenseAuthType getLicenseAuthType() {
            return LicenseAuthType.MIX_SCAN_AND_DEVICE;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        // On here and on D110 only.
        @Override
        public boolean isSupportAiClaw() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.GAME_MODE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.INCREASE_VOLUME)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 75.
            return 75;
        }
    },

    /**
     * BLUETRUM_5656C3 open-ear model with device-side license auth and the D68 key table.
     */
    D92 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d92;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d92;
        }

        @Override
        public int getProductIcon() {
            return R.drawable.ic_ows;
        }

        @Override
        public String getProductName() {
            return "D92";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            return DeviceChip.BLUETRUM_5656C3;
        }

        @Override
        public LicenseAuthType getLicenseAuthType() {
            return LicenseAuthType.DEVICE_AUTH;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportAi() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        @Override
        public List<UiAction> getUiActions() {
            return List.of(UiAction.CLICK, UiAction.DOUBLE_CLICK, UiAction.TRIPLE_HIT, UiAction.LONG_PRESS);
        }

        @Override
        public List<UiFunction> getUiFunction() {
            return List.of(
                    UiFunction.NONE,
                    UiFunction.PREVIOUS_SONG,
                    UiFunction.NEXT_SONG,
                    UiFunction.PLAY_OR_PAUSE,
                    UiFunction.INCREASE_VOLUME,
                    UiFunction.DECREASE_VOLUME,
                    UiFunction.VOICE_ASSISTANT,
                    UiFunction.GAME_MODE
            );
        }

        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.GAME_MODE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.DECREASE_VOLUME),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.INCREASE_VOLUME)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 76.
            return 76;
        }
    },

    /**
     * Open-ear model on JIE_LI_GATT with new AI and key setting. It does not override actions or
     * functions.
     */
    D102 {
        @Override
        public int getProductOverallImage() {
            return R.drawable.image_product_overall_d102;
        }

        @Override
        public int getProductImage() {
            return R.drawable.image_product_overall_d102;
        }

        @Override
        public int getProductIcon() {
            // Uses ic_tws even though getType returns DEVICE_TYPE_OPEN. Every other open-ear
            // constant uses ic_ows.
            return R.drawable.ic_tws;
        }

        @Override
        public String getProductName() {
            return "D102";
        }

        @Override
        public DeviceType getType() {
            return DeviceType.DEVICE_TYPE_OPEN;
        }

        @Override
        public DeviceChip getDeviceChip() {
            // JIE_LI_GATT appears on this constant alone.
            return DeviceChip.JIE_LI_GATT;
        }

        @Override
        public boolean isNeedFetchConnectedDevice() {
            return true;
        }

        @Override
        public boolean isSupportKeySet() {
            return true;
        }

        @Override
        public boolean isSupportNewAi() {
            return true;
        }

        // Both sides match on every action: click plays or pauses, double click is next track,
        // triple hit is previous track and long press is the assistant. Because getUiActions and
        // getUiFunction are not overridden, these entries are checked against the enum defaults.
        @Override
        public List<KeySettingsData> getResetUi() {
            return List.of(
                    new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                    new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                    new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT)
            );
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public int getProductId() {
            // Id 77, the highest in use. A new constant needs an id not taken above, such as 78.
            return 77;
        }
    };

    public static final int PID_ALL = 0x0000;

    public abstract int getProductId();

    public abstract String getProductName();

    public abstract boolean isSupport();

    public boolean isOverseasProduct() {
        return false;
    }

    public boolean isShowInList() {
        return true;
    }

    public abstract int getProductIcon();

    public abstract int getProductImage();

    public abstract DeviceType getType();

    /**
     * AI and name editing default to on, while most other features default to off.
     */
    public boolean isSupportAi() {
        return true;
    }

    public boolean isSupportEditName() {
        return true;
    }

    public boolean isSupportOta() {
        return false;
    }

    public boolean isSupportAnc() {
        return false;
    }

    public List<AncMode> getAncModeList() {
        // List.of gives an unmodifiable list, so callers must copy it before filtering or sorting.
        return List.of(AncMode.values());
    }

    public boolean isSupportSpatialAudio() {
        return false;
    }

    public boolean isSupportSpatialAudioCenter() {
        return false;
    }

    public boolean isSupportReset() {
        return true;
    }

    public boolean isSupportKeySet() {
        return false;
    }

    public List<UiAction> getUiActions() {
        return List.of(UiAction.values());
    }

    public List<UiFunction> getUiFunction() {
        return List.of(UiFunction.values());
    }

    public List<KeySettingsData> getResetUi() {
        // Default key layout used for reset. Each side and action pair appears exactly once, and
        // the list cannot be modified.
        return List.of(
                new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT)
        );
    }

    public List<DeviceMotion> getDeviceMotionList() {
        return List.of(DeviceMotion.values());
    }

    public boolean isSupportMotion() {
        return false;
    }

    public boolean isSupportLightMode() {
        return false;
    }

    public boolean isSupportDeviceWakeUp() {
        return false;
    }

    public boolean isSupportCoupleOrTeamMode() {
        return false;
    }

    public BatteryType getBatteryType() {
        return BatteryType.DOUBLE;
    }

    public abstract DeviceChip getDeviceChip();

    public boolean isSupportHearingAid() {
        return false;
    }

    public boolean isSupportCallTrans() {
        return false;
    }

    public boolean isSupportNewAi() {
        return false;
    }

    public boolean isSupportLDAC() {
        return false;
    }

    public boolean isUseRcspCustom() {
        return false;
    }

    public LicenseAuthType getLicenseAuthType() {
        return LicenseAuthType.SCAN_CODE;
    }

    public boolean isSupportAiClaw() {
        return false;
    }

    public boolean isUseDeviceAncConfig() {
        return false;
    }

    public abstract int getProductOverallImage();

    public boolean isNeedFetchConnectedDevice() {
        return false;
    }

    /**
     * 根据PID获取机型
     *
     * @param id PID
     * @return 对应的机型，未找到时返回 null
     */
    public static Product getProductById(int id) {
        // Scans in declaration order and returns the first match, so if two constants share a PID
        // the later one is never found.
        for (Product product : Product.values()) {
            if (product.getProductId() == id) {
                return product;
            }
        }

        // Unknown PIDs give null, so callers must check before use.
        return null;
    }

    /**
     * 判断该PID对应的机型是否受支持
     *
     * @param pid PID
     * @return true - 支持，false - 不支持或未知PID
     */
    public static boolean isSupportDevice(int pid) {
        for (Product product : Product.values()) {
            if (product.getProductId() == pid) {
                // Uses the same first-match order as getProductById, so the two methods agree on
                // which constant a PID means.
                return product.isSupport();
            }
        }

        // An unknown PID counts as unsupported instead of raising an error.
        return false;
    }
}

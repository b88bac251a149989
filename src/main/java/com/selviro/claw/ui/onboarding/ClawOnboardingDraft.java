package com.selviro.claw.ui.onboarding;

import android.os.Bundle;

import com.selviro.claw.constant.ClawPersonaVoice;
import com.selviro.claw.data.response.ClawMemberConfig;

import java.util.EnumSet;

/**
 * Persisted draft state holding ClawOnboarding user input across view lifecycles.
 */
public final class ClawOnboardingDraft extends ClawOnboardingAdapter.State {
    /**
     * Only fields in this set keep their local value when restore(ClawMemberConfig) runs, and only
     * these are written by saveEdits.
     */
    private final EnumSet<Field> edited = EnumSet.noneOf(Field.class);

    /**
     * Identifies the editable draft fields.
     */
    public enum Field {
        NAME,
        CALL_NAME,
        COLOR,
        PERSONALITY,
        SPEECH_STYLE,
        VOICE,
        BADGE
    }

    /**
     * Marks a field as locally edited.
     */
    public void markEdited(Field field) {
        edited.add(field);
    }

    /**
     * Returns whether a field has a local edit.
     */
    public boolean isEdited(Field field) {
        return edited.contains(field);
    }

    /**
     * Saves locally edited fields in configuration-change state.
     */
    public Bundle saveEdits() {
        Bundle values = new Bundle();
        // Only edited fields are saved. A null value is still stored under its key, so
        // restoreEdits restores it as null and marks it edited again.
        for (Field field : edited) {
            String value;
            switch (field) {
                case NAME: value = clawName; break;
                case CALL_NAME: value = userCallName; break;
                case COLOR: value = clawColor; break;
                case PERSONALITY: value = personality; break;
                case SPEECH_STYLE: value = speechStyle; break;
                case VOICE: value = voice; break;
                case BADGE: value = badge; break;
                default: throw new IllegalStateException();
            }
            values.putString(field.name(), value);
        }
        return values;
    }

    /**
     * Restores fields edited before the activity was recreated.
     */
    public void restoreEdits(Bundle values) {
        if (values == null) return;
        for (Field field : Field.values()) {
            // A key missing from the bundle leaves both the field and its edited flag untouched.
            if (!values.containsKey(field.name())) continue;
            String value = values.getString(field.name());
            switch (field) {
                case NAME: clawName = value; break;
                case CALL_NAME: userCallName = value; break;
                case COLOR: clawColor = value; break;
                case PERSONALITY: personality = value; break;
                case SPEECH_STYLE: speechStyle = value; break;
                case VOICE: voice = value; break;
                case BADGE: badge = value; break;
                default: break;
            }
            markEdited(field);
        }
    }

    /**
     * Restores server values for fields that have not been edited locally.
     */
    public void restore(ClawMemberConfig config) {
        clawName = merge(Field.NAME, config.getClawName(), clawName);
        userCallName = merge(Field.CALL_NAME, config.getName(), userCallName);
        clawColor = merge(Field.COLOR, config.getColor(), clawColor);
        personality = merge(Field.PERSONALITY, config.getPersonalitySelection(), personality);
        speechStyle = merge(Field.SPEECH_STYLE, config.getWayOfSpeakingSelection(), speechStyle);
        badge = merge(Field.BADGE, config.getIcon(), badge);
        // An unsupported voice leaves the draft voice as it is, even if it was never edited. A
        // supported voice is merged in its canonical form.
        if (ClawPersonaVoice.supported(config.getVoice())) {
            voice = merge(Field.VOICE, ClawPersonaVoice.canonical(config.getVoice()), voice);
        }
    }

    /**
     * Uses the trimmed backend value unless the field was edited locally or the value is blank.
     *
     * @param fallback Current draft value.
     */
    private String merge(Field field, String preferred, String fallback) {
        // A blank value or the literal "null" in any case counts as absent. For example, " null "
        // keeps the fallback, while " Ruby " becomes "Ruby".
        return edited.contains(field) || preferred == null
                || preferred.trim().isEmpty() || "null".equalsIgnoreCase(preferred.trim())
                ? fallback : preferred.trim();
    }
}

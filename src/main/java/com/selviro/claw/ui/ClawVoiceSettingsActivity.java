/*
 * Builds a settings screen for voice-session options and saves them back. initData loads the
 * options for the current scope into draft, with any restored draft layered on top when the scope
 * is unchanged, then leaves at once if the business check fails. showForm turns draft into views
 * that each carry a fixed id. collect reads those views back into a new options object for save
 * and onSaveInstanceState. The voice is held apart in selectedVoice because it is picked through
 * dialogs, not a form field.
 */
package com.selviro.claw.ui;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.selviro.claw.R;
import com.selviro.claw.assistant.ClawAssistant;
import com.selviro.claw.assistant.ClawVoiceCatalog;
import com.selviro.claw.assistant.ClawVoiceSessionOptions;
import com.selviro.claw.assistant.ClawVoiceSessionSettings;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.databinding.ActivityClawVoiceSettingsBinding;
import com.selviro.claw.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** 阿里云语音会话配置页面。 */
public final class ClawVoiceSettingsActivity extends BaseActivity<ActivityClawVoiceSettingsBinding> {

    /**
     * Scope the draft belongs to; it is stored with the saved state so a restored draft is used
     * only when the scope still matches.
     */
    private String scope;
    /**
     * Options the form was last built from; collect copies it through toBuilder, so any option
     * without a control keeps this value.
     */
    private ClawVoiceSessionOptions draft;
    /**
     * Voice id chosen in the pick or custom dialogs; showForm resets it from draft, and collect
     * copies it into the result.
     */
    private String selectedVoice;
    /**
     * Draft JSON and scope from the saved state, read in onCreate and used once by initData.
     */
    private String savedJson, savedScope;
    /**
     * Whether the advanced card is expanded; it is saved with the state so a rebuilt form opens
     * the same way.
     */
    private boolean advancedOpen;

    /**
     * Reads the saved keys before calling super.onCreate, so they are already set if initData runs
     * inside the base onCreate.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedJson = savedInstanceState.getString("voiceDraft");
            savedScope = savedInstanceState.getString("voiceScope");
            advancedOpen = savedInstanceState.getBoolean("advanced");
        }
        super.onCreate(savedInstanceState);
    }
    @Override protected ActivityClawVoiceSettingsBinding getViewBinding() { return ActivityClawVoiceSettingsBinding.inflate(getLayoutInflater()); }
    @Override protected void initView() {
        TextView titleView = findViewById(R.id.tvPageTitle);
        titleView.setText(R.string.claw_voice_settings_page_title);
    }
    @Override protected void initData() {
        scope = ClawVoiceSessionSettings.scope();
        draft = ClawVoiceSessionSettings.read(this);
        // Equality with a null savedScope is false, so on a fresh start the stored settings stand;
        // fromJson is given the stored draft as its second argument.
        if (scope.equals(savedScope)) {
            draft = ClawVoiceSessionOptions.fromJson(savedJson, draft);
        }
        // Unsupported setups get a short notice and close before any form is built.
        if (!ClawBusinessManager.isAlibaba()) {
            Toast.makeText(this, R.string.claw_voice_settings_unsupported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showForm();
    }
    @Override protected void initListener() {
        findViewById(R.id.ivPageBack).setOnClickListener(view -> finish());
        // Reset loads the deployment defaults only into the form; nothing is stored until Save.
        binding.sessionReset.setOnClickListener(view -> { draft = ClawVoiceSessionSettings.deploymentDefaults(); showForm(); });
        binding.sessionSave.setOnClickListener(view -> save());
    }

    /**
     * Converts dp to pixels, rounded; at density 2.75, dp(16) is 44.
     */
    private int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }
    private TextView text(String value, int sp) {
        TextView textView = new TextView(this); textView.setText(value); textView.setTextSize(sp); textView.setTextColor(0xFF35353B); textView.setPadding(0, dp(8), 0, dp(8)); return textView;
    }
    /**
     * Appends a white rounded card with a bold title to the form and returns it, so controls added
     * to it land under that title.
     */
    private LinearLayout card(String title) {
        LinearLayout layout = new LinearLayout(this); layout.setOrientation(LinearLayout.VERTICAL); layout.setPadding(dp(16), dp(12), dp(16), dp(12));
        GradientDrawable background = new GradientDrawable(); background.setColor(0xFFFFFFFF); background.setCornerRadius(dp(20)); layout.setBackground(background);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); params.bottomMargin = dp(18);
        binding.sessionForm.addView(layout, params); TextView titleView = text(title, 18); titleView.setTypeface(null, Typeface.BOLD); layout.addView(titleView); return layout;
    }
    /**
     * Rebuilds the whole form from draft. removeAllViews comes first so a second call (after
     * reset) leaves no duplicate views or clashing ids, which collect needs because it finds each
     * control by id.
     */
    private void showForm() {
        selectedVoice = draft.voice; binding.sessionForm.removeAllViews();
        TextView hint = text(getString(R.string.claw_voice_settings_hint), 13); hint.setTextColor(0xFF737383); binding.sessionForm.addView(hint);
        LinearLayout sound = card(getString(R.string.claw_voice_settings_card_sound));
        // The button shows the catalog label of the chosen voice and opens the picker; chooseVoice
        // and customVoice update its text.
        Button voiceButton = new Button(this); voiceButton.setId(R.id.sessionVoice); voiceButton.setAllCaps(false); voiceButton.setText(ClawVoiceCatalog.label(selectedVoice)); voiceButton.setContentDescription(getString(R.string.claw_voice_settings_voice_title)); sound.addView(voiceButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); voiceButton.setOnClickListener(view -> chooseVoice(voiceButton));
        sound.addView(text(getString(R.string.claw_voice_settings_sound_hint), 12));
        sound.addView(text(getString(R.string.claw_voice_settings_session_language), 15));
        Spinner spinner = new Spinner(this); spinner.setId(R.id.sessionLanguage); spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{getString(R.string.claw_voice_settings_language_zh), getString(R.string.claw_voice_settings_language_en), getString(R.string.claw_voice_settings_language_custom)})); sound.addView(spinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        // The custom code field is filled with draft.language even when a preset is shown, so
        // choosing Custom starts from the current code.
        LinearLayout languageBox = new LinearLayout(this); languageBox.setOrientation(LinearLayout.VERTICAL); sound.addView(languageBox); input(languageBox, getString(R.string.claw_voice_settings_custom_language), draft.language, R.id.sessionLanguageCode);
        // Maps the language to a spinner position: "zh-CN" to 0, "en-US" to 1, anything else to 2,
        // which also shows the custom field.
        spinner.setSelection("zh-CN".equals(draft.language) ? 0 : ("en-US".equals(draft.language) ? 1 : 2)); languageBox.setVisibility(spinner.getSelectedItemPosition() == 2 ? View.VISIBLE : View.GONE);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { languageBox.setVisibility(position == 2 ? View.VISIBLE : View.GONE); } public void onNothingSelected(AdapterView<?> parent) {} });
        // Speed and pitch use -500 to 500; collect undoes that offset by subtracting 500, so the
        // two must change together.
        slider(sound, getString(R.string.claw_voice_settings_volume), R.id.sessionVolume, draft.volume, 0, 100); slider(sound, getString(R.string.claw_voice_settings_speed), R.id.sessionSpeed, draft.speechRate, -500, 500); slider(sound, getString(R.string.claw_voice_settings_pitch), R.id.sessionPitch, draft.pitchRate, -500, 500);
        sound.addView(text(getString(R.string.claw_voice_settings_sound_default_hint), 12));
        LinearLayout features = card(getString(R.string.claw_voice_settings_card_features));
        toggle(features, getString(R.string.claw_voice_settings_web_search), R.id.sessionSearch, draft.enableSearch); toggle(features, getString(R.string.claw_voice_settings_memory), R.id.sessionMemory, draft.enableMemory); toggle(features, getString(R.string.claw_voice_settings_multi_turn), R.id.sessionConversation, draft.enableConversation); toggle(features, getString(R.string.claw_voice_settings_intent), R.id.sessionIntent, draft.enableIntent); toggle(features, getString(R.string.claw_voice_settings_navigation), R.id.sessionNavigation, draft.interactiveNavigation); toggle(features, getString(R.string.claw_voice_settings_json), R.id.sessionJson, draft.enableLlmJsonReturn); toggle(features, getString(R.string.claw_voice_settings_geo), R.id.sessionGeoPreflight, draft.enableGeoPreflight);
        LinearLayout advanced = card(getString(R.string.claw_voice_settings_card_advanced));
        Button advancedButton = new Button(this); advancedButton.setId(R.id.sessionAdvanced); advancedButton.setText(advancedOpen ? R.string.claw_voice_settings_collapse : R.string.claw_voice_settings_expand); advanced.addView(advancedButton);
        LinearLayout advancedBox = new LinearLayout(this); advancedBox.setOrientation(LinearLayout.VERTICAL); advanced.addView(advancedBox); advancedBox.setVisibility(advancedOpen ? View.VISIBLE : View.GONE);
        // The toggle only flips visibility; the hidden fields stay in the tree, so collect still
        // reads them when collapsed.
        advancedButton.setOnClickListener(view -> { advancedOpen = !advancedOpen; advancedBox.setVisibility(advancedOpen ? View.VISIBLE : View.GONE); advancedButton.setText(advancedOpen ? R.string.claw_voice_settings_collapse : R.string.claw_voice_settings_expand); });
        advancedBox.addView(text(getString(R.string.claw_voice_settings_codes_hint), 12)); input(advancedBox, getString(R.string.claw_voice_settings_llm_code), draft.llmChatCode, R.id.sessionLlmCode); input(advancedBox, getString(R.string.claw_voice_settings_vllm_code), draft.vllmChatCode, R.id.sessionVllmCode); input(advancedBox, getString(R.string.claw_voice_settings_intent_version), draft.intentVersion, R.id.sessionIntentVersion); input(advancedBox, getString(R.string.claw_voice_settings_intent_code), draft.intentConfigCode, R.id.sessionIntentCode); advancedBox.addView(text(getString(R.string.claw_voice_settings_audio_hint), 12));
    }
    /**
     * Adds a titled single-line field with the given id and text; the title doubles as its content
     * description.
     */
    private EditText input(LinearLayout parent, String title, String value, int id) { parent.addView(text(title, 14)); EditText edit = new EditText(this); edit.setId(id); edit.setSingleLine(true); edit.setText(value); edit.setContentDescription(title); edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); parent.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48))); return edit; }
    /**
     * A SeekBar counts from 0, so the range is shifted by min. For speed, -500 to 500 gives max
     * 1000, and a value of -200 is stored as progress 300. The label adds min back, so dragging to
     * 700 shows 200.
     */
    private void slider(LinearLayout parent, String title, int id, int value, int min, int max) { TextView label = text(getString(R.string.claw_voice_settings_slider_label, title, value), 15); parent.addView(label); SeekBar seek = new SeekBar(this); seek.setId(id); seek.setContentDescription(title); seek.setMax(max - min); seek.setProgress(value - min); parent.addView(seek, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44))); seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { public void onProgressChanged(SeekBar bar, int progress, boolean user) { label.setText(getString(R.string.claw_voice_settings_slider_label, title, progress + min)); } public void onStartTrackingTouch(SeekBar bar) {} public void onStopTrackingTouch(SeekBar bar) {} }); }
    private void toggle(LinearLayout parent, String title, int id, boolean checked) { SwitchCompat toggle = new SwitchCompat(this); toggle.setId(id); toggle.setText(title); toggle.setTextSize(15); toggle.setTextColor(0xFF35353B); toggle.setMinHeight(dp(48)); toggle.setChecked(checked); parent.addView(toggle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); }
    /**
     * Trimmed text of the field with this id; the view must exist, so these readers are only valid
     * after showForm.
     */
    private String value(int id) { return ((EditText) findViewById(id)).getText().toString().trim(); }
    private boolean checked(int id) { return ((SwitchCompat) findViewById(id)).isChecked(); }
    private int progress(int id) { return ((SeekBar) findViewById(id)).getProgress(); }
    /**
     * Builds the result from the live controls, on top of draft.
     */
    private ClawVoiceSessionOptions collect() {
        int selected = ((Spinner) findViewById(R.id.sessionLanguage)).getSelectedItemPosition();
        // Positions 0 and 1 give fixed codes; position 2 takes the trimmed custom field, which may
        // be empty.
        String language = selected == 0 ? "zh-CN" : (selected == 1 ? "en-US" : value(R.id.sessionLanguageCode));
        // Volume is 0 to 100, so its progress is used as is; speed and pitch subtract 500 to undo
        // the slider shift.
        return draft.toBuilder().voice(selectedVoice).language(language).volume(progress(R.id.sessionVolume)).speechRate(progress(R.id.sessionSpeed) - 500).pitchRate(progress(R.id.sessionPitch) - 500).enableSearch(checked(R.id.sessionSearch)).enableMemory(checked(R.id.sessionMemory)).enableConversation(checked(R.id.sessionConversation)).enableIntent(checked(R.id.sessionIntent)).interactiveNavigation(checked(R.id.sessionNavigation)).enableLlmJsonReturn(checked(R.id.sessionJson)).llmChatCode(value(R.id.sessionLlmCode)).vllmChatCode(value(R.id.sessionVllmCode)).enableGeoPreflight(checked(R.id.sessionGeoPreflight)).intentVersion(value(R.id.sessionIntentVersion)).intentConfigCode(value(R.id.sessionIntentCode)).build();
    }
    /**
     * An IllegalArgumentException from collecting or saving is shown as a long toast and leaves
     * the page open for correction.
     */
    private void save() {
        try {
            ClawVoiceSessionOptions options = collect();
            // A false result from save shows a channel-changed notice and closes without reloading
            // the assistant.
            if (!ClawVoiceSessionSettings.save(this, scope, options)) {
                Toast.makeText(this, R.string.claw_voice_settings_toast_channel_changed, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // After a successful save the assistant reloads its session settings, then the page
            // closes.
            ClawAssistant.reloadSessionConfiguration();
            Toast.makeText(this, R.string.claw_voice_settings_toast_saved, Toast.LENGTH_SHORT).show();
            finish();
        } catch (IllegalArgumentException exception) {
            Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Stores the live form as JSON. If collect throws, the last draft is stored instead, so edits
     * since showForm are lost in that case. Scope and the advanced flag go with it for initData
     * and showForm.
     */
    @Override protected void onSaveInstanceState(Bundle outState) { try { outState.putString("voiceDraft", collect().toJson()); } catch (RuntimeException ignored) { outState.putString("voiceDraft", draft.toJson()); } outState.putString("voiceScope", scope); outState.putBoolean("advanced", advancedOpen); super.onSaveInstanceState(outState); }

    /**
     * Opens a searchable single-choice voice list. A pick sets selectedVoice and the button text;
     * the neutral button switches to a free-form voice code.
     */
    private void chooseVoice(Button voiceButton) {
        LinearLayout box = new LinearLayout(this); box.setPadding(dp(20), 0, dp(20), 0); box.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(this); search.setId(R.id.sessionVoiceSearch); search.setSingleLine(); search.setHint(R.string.claw_voice_settings_search_hint); box.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));
        // The list is at most 380dp tall, or half the screen height if that is smaller.
        ListView listView = new ListView(this); listView.setId(R.id.sessionVoiceList); listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE); box.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.min(dp(380), getResources().getDisplayMetrics().heightPixels / 2)));
        // allVoices stays parallel to the adapter rows, so a clicked position maps back to a voice
        // id.
        List<ClawVoiceCatalog.Voice> allVoices = new ArrayList<>(); ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<>()) {
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                // Rows allow many lines and a 64dp minimum height, because each item holds a label
                // and a description on two lines.
                CheckedTextView item = (CheckedTextView) super.getView(position, convertView, parent); item.setSingleLine(false); item.setMaxLines(Integer.MAX_VALUE); item.setTextSize(14); item.setTextColor(0xFF35353B); item.setPadding(dp(12), dp(12), dp(12), dp(12)); item.setMinHeight(dp(64)); item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); return item;
            }
        }; listView.setAdapter(adapter);
        // Reruns on every keystroke. It lowercases the trimmed query and rebuilds both lists from
        // voices whose label joined to description contains it; an empty query matches all. The
        // current voice is then checked again, since clearing the adapter drops the old choice.
        Runnable filter = () -> { String needle = search.getText().toString().trim().toLowerCase(Locale.ROOT); allVoices.clear(); adapter.clear(); for (ClawVoiceCatalog.Voice voice : ClawVoiceCatalog.voices()) if ((voice.label() + voice.description).toLowerCase(Locale.ROOT).contains(needle)) { allVoices.add(voice); adapter.add(voice.label() + "\n" + voice.description); } listView.clearChoices(); for (int i = 0; i < allVoices.size(); i++) if (allVoices.get(i).id.equals(selectedVoice)) listView.setItemChecked(i, true); adapter.notifyDataSetChanged(); };
        filter.run(); search.addTextChangedListener(new TextWatcher() { public void beforeTextChanged(CharSequence s, int start, int count, int after) {} public void onTextChanged(CharSequence s, int start, int before, int count) { filter.run(); } public void afterTextChanged(Editable s) {} });
        AlertDialog dialog = new MaterialAlertDialogBuilder(this, R.style.Theme_ClawVoice_Dialog).setTitle(R.string.claw_voice_settings_voice_title).setView(box).setNegativeButton(R.string.ysclaw_cancel, null).setNeutralButton(R.string.claw_voice_settings_custom_voice, null).create();
        // Positions index allVoices, which the filter keeps in step with the visible rows.
        listView.setOnItemClickListener((parent, view, position, id) -> { selectedVoice = allVoices.get(position).id; voiceButton.setText(ClawVoiceCatalog.label(selectedVoice)); dialog.dismiss(); });
        // The neutral listener is set only after show because getButton returns null before then.
        // Replacing the listener stops the automatic dismiss, so it dismisses itself before
        // opening the custom dialog.
        showDialog(dialog); dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(view -> { dialog.dismiss(); customVoice(voiceButton); });
    }

    /**
     * Asks for a raw voice code, prefilled with the current one.
     */
    private void customVoice(Button voiceButton) {
        EditText code = new EditText(this); code.setSingleLine(); code.setText(selectedVoice); code.setHint(R.string.claw_voice_settings_custom_voice_code_hint);
        // The OK button is wired after show, so a bad code keeps the dialog open with the error on
        // the field. A throwaway build from draft checks the code; draft itself is not changed,
        // only selectedVoice and the button text.
        AlertDialog dialog = new MaterialAlertDialogBuilder(this, R.style.Theme_ClawVoice_Dialog).setTitle(R.string.claw_voice_settings_custom_voice_title).setView(code).setNegativeButton(R.string.ysclaw_cancel, null).setPositiveButton(R.string.ysclaw_confirm, null).create(); showDialog(dialog); dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> { try { String next = code.getText().toString().trim(); draft.toBuilder().voice(next).build(); selectedVoice = next; voiceButton.setText(ClawVoiceCatalog.label(next)); dialog.dismiss(); } catch (IllegalArgumentException exception) { code.setError(exception.getMessage()); } });
    }

    /**
     * Keeps the keyboard hidden when the dialog opens and resizes it when the keyboard shows.
     * Tinting comes after show because the buttons exist only then. A button the dialog lacks is
     * null, and the check skips it.
     */
    private void showDialog(AlertDialog dialog) {
        if (dialog.getWindow() != null) dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        for (int id : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(id);
            if (button != null) button.setTextColor(0xFF625CF4);
        }
    }
}

/*
 * Text translation screen: the user picks source and target languages from bubble popups and types
 * text, and a translate tap must pass language checks and a usage check before the view model is
 * asked to translate. The view model's LiveData reports results, which fill the output view, and
 * errors, which show as a toast. The chosen languages and the headset/speaker play mode are stored
 * in SpUtil preferences under "mt_lang_in", "mt_lang_out" and "mt_play_type", and are read back
 * when data is initialised. srcLanguage and outLanguage are the shared state read by the
 * translate, play, swap and popup code, and speaking the output goes through the TTSManager
 * singleton.
 */
package com.selviro.ai.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.LanguageSide;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.TranslateData;
import com.selviro.ai.databinding.ActivityMachineTranslationBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.adapter.LanguageListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.DisplayUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.MachineTranslationViewModel;

import java.util.List;

public class MachineTranslationActivity extends BaseActivity<ActivityMachineTranslationBinding> {

    /**
     * These defaults are replaced in initLanguage by the stored choice or by the iFly-dependent
     * fallback.
     */
    private String srcLanguage = LanguageConstant.getDefaultChineseLang();
    private String outLanguage = LanguageConstant.getDefaultEnglishLang();

    private MachineTranslationViewModel viewModel;


    /**
     * One dialog instance is reused for every usage-exceeded prompt, and isAdded stops it from
     * being shown twice at once.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();


    @Override
    protected ActivityMachineTranslationBinding getViewBinding() {
        return ActivityMachineTranslationBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {

        // The translate button starts unselected; the watcher below keeps its selected state equal
        // to "input is not empty", so it acts as a visual enabled hint only and clicks still reach
        // the listener.
        binding.tvTranslation.setSelected(false);

        binding.etInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                binding.tvTranslation.setSelected(!StringUtil.isNullOrEmpty(text));
            }
        });


    }

    @Override
    protected void initData() {
        DataReportManager.getInstance().reportTextTranslationEnter();


        initLanguage();


        // Applies the stored play mode to both the icon and the audio route as soon as the screen
        // opens, before any playback.
        switchPlayType();

        viewModel = new ViewModelProvider(this).get(MachineTranslationViewModel.class);

        // Each emitted result replaces the whole output text rather than appending to it.
        viewModel.getTranslateDataLiveData().observe(this, (TranslateData translateData) -> {
            binding.tvOutput.setText(translateData.getOutText());
        });


        viewModel.getErrorMsgLiveData().observe(this, (ErrorMsg errorMsg) -> {
            ToastUtil.showToast(this, errorMsg.toString());
        });

    }

    /**
     * Shown when the usage check reports that payment is needed; confirm opens the recharge page
     * and cancel does nothing.
     */
    private void showUsageExceededDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_usage_exceeded_title));
        msgDialogFragment.setMsg(getString(R.string.ysai_usage_exceeded_msg));
        msgDialogFragment.setConfirmText(getString(R.string.ysai_go_recharge));

        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                UsagePayPageHelper.jumpUsagePayPage(MachineTranslationActivity.this);
            }

            @Override
            public void onCancel() {

            }
        });

        // TAG is inherited from BaseActivity and is used here as the fragment tag.
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    protected void initListener() {

        binding.ivBack.setOnClickListener(v -> {
            finish();
        });

        binding.ivClear.setOnClickListener(v -> {
            binding.etInputText.setText("");
            binding.tvOutput.setText("");
        });

        binding.tvTranslation.setOnClickListener(v -> {

            // 0.判断输入和输出的语言是否相同
            if (StringUtil.isEqual(srcLanguage, outLanguage)) {
                ToastUtil.showToast(this, getString(R.string.ysai_language_same_tip));
                return;
            }

            // Both pair checks must pass, one pairing "cn_tibetan" with "cn" and one pairing
            // "cn_uyghur" with "cn"; if either fails, the only-Chinese tip is shown and no request
            // is made.
            if (!StringUtil.isValidExclusivePair(srcLanguage, outLanguage, "cn_tibetan", "cn") ||
                    !StringUtil.isValidExclusivePair(srcLanguage, outLanguage, "cn_uyghur", "cn")) {
                ToastUtil.showToast(this, getString(R.string.ysai_language_only_chinese_tip));
                return;
            }

            // Drops focus from the input before reading it, which typically also lets the soft
            // keyboard stop editing.
            binding.etInputText.clearFocus();

            // 1.获取输入框中的文本
            String srcText = binding.etInputText.getText().toString();
            // 2.判断srcText是否为空
            if (StringUtil.isNullOrEmpty(srcText)) {
                ToastUtil.showToast(this, getString(R.string.ysai_please_input_text_tip));
                return;
            }


            // srcText is captured at tap time, so edits made while the usage check runs do not
            // change the request; onPass translates and reports use, and onNeedPay only shows the
            // recharge dialog.
            viewModel.checkDeviceUsageSafe(5, new UserDeviceUsageManager.SafeDeviceUsageCallback() {
                @Override
                public void onPass() {

                    //3.开始翻译
                    viewModel.translate(TAG, srcLanguage, outLanguage, srcText);
                    DataReportManager.getInstance().reportTextTranslationUse();
                }

                @Override
                public void onNeedPay() {
                    showUsageExceededDialog();
                }
            });


        });

        // 复制翻译结果
        binding.ivCopy.setOnClickListener(v -> {
            copyText();
        });

        // Plays the translated output text, not the input, in the target language, and the
        // debounce wrapper filters rapid repeat taps.
        binding.ivPlay.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                binding.etInputText.clearFocus();
                String playText = binding.tvOutput.getText().toString();

                if (StringUtil.isNullOrEmpty(playText)) {
                    ToastUtil.showToast(MachineTranslationActivity.this, getString(R.string.ysai_please_translate_first));
                    return;
                }

                // A target language with no TTS speaker is rejected up front, before any playback
                // state changes.
                if (StringUtil.isNullOrEmpty(LanguageConstant.getLanguageSpokesman(outLanguage))) {
                    ToastUtil.showToast(MachineTranslationActivity.this, getString(R.string.ysai_not_tts_tip));
                    return;
                }


                // The button toggles playback: a tap while TTS is speaking only stops it and does
                // not start a new playback.
                if (TTSManager.getInstance().isTts()) {
                    TTSManager.getInstance().stopTTS();
                    return;
                }

                // Each playback registers a fresh listener, which removes itself at play end, so
                // one listener is added per play.
                TTSManager.getInstance().addTTSCallbackListener(new TTSManager.TTSCallbackListener() {
                    @Override
                    public void onPlayStart(String key) {

                        // Callbacks can come after the activity is gone, so the icon is left alone
                        // then; the update is posted with runOnUiThread because it touches views.
                        if (MachineTranslationActivity.this.isDestroyed()) return;

                        MachineTranslationActivity.this.runOnUiThread(() -> {
                            binding.ivPlay.setImageResource(R.drawable.ai_ic_speaker_selected);
                        });
                    }

                    @Override
                    public void onPlayEnd(String key) {

                        // The listener is removed before the destroyed check, so it is dropped
                        // from TTSManager even when the activity no longer exists.
                        TTSManager.getInstance().removeTTSCallbackListener(this);

                        if (MachineTranslationActivity.this.isDestroyed()) return;

                        MachineTranslationActivity.this.runOnUiThread(() -> {
                            binding.ivPlay.setImageResource(R.drawable.ai_ic_speaker);
                        });
                    }
                });


                TTSManager.getInstance().playTTSNoQueue(TAG, playText, outLanguage);

            }
        });

        binding.ivChange.setOnClickListener(v -> {
            exchangeLanguage();
        });

        binding.llLanguageIn.setOnClickListener(v -> {
            showLanguagePop(v, LanguageSide.SRC);
        });

        binding.llLanguageOut.setOnClickListener(v -> {
            showLanguagePop(v, LanguageSide.OUT);
        });

        binding.ivPlayType.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Flips between the two stored modes, treating a value that was never set as
                // PLAY_TYPE_BT, then switchPlayType applies the new value.
                int playType = SpUtil.getInstance().getInt("mt_play_type", Constant.PLAY_TYPE_BT);

                if (playType == Constant.PLAY_TYPE_BT) {
                    SpUtil.getInstance().putInt("mt_play_type", Constant.PLAY_TYPE_SPEAKER);
                } else {
                    SpUtil.getInstance().putInt("mt_play_type", Constant.PLAY_TYPE_BT);
                }

                switchPlayType();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lets the audio manager choose the output again each time the screen returns to the
        // foreground.
        AudioSourceManager.getInstance().autoSwitchOutput();
    }


    @Override
    protected void onDestroy() {
        // On leaving, speech is stopped and output is forced back to the headset route, whatever
        // play mode the user chose here.
        super.onDestroy();

        // 停止TTS
        TTSManager.getInstance().stopTTS();

        // 将output切换为耳机模式
        AudioSourceManager.getInstance().changeToHeadsetNoLimit(this);
    }


    /**
     * 复制文本
     */
    private void copyText() {
        // An empty output shows a tip instead of copying; otherwise the text goes to the clipboard
        // as plain text with an empty label.
        CharSequence copyText = binding.tvOutput.getText();

        if (StringUtil.isNullOrEmpty(copyText.toString())) {
            ToastUtil.showToast(this, getString(R.string.ysai_please_input_text));
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", copyText);
        clipboard.setPrimaryClip(clip);
        ToastUtil.showToast(this, getString(R.string.ysai_text_copy_tip));
    }


    /**
     * 初始化语种
     */
    private void initLanguage() {
        // The iFly flag only changes the fallback codes ("cn"/"en" instead of the defaults); a
        // stored choice always wins.
        boolean isUseIflyApi = SettingsManager.getInstance().isUseIflyApi();

        // 1.获取上次选择的语种
        srcLanguage = SpUtil.getInstance().getString("mt_lang_in",
                isUseIflyApi ? "cn" : LanguageConstant.getDefaultChineseLang());
        outLanguage = SpUtil.getInstance().getString("mt_lang_out",
                isUseIflyApi ? "en" : LanguageConstant.getDefaultEnglishLang());

        // 2.设置语种
        binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, outLanguage));

    }

    /**
     * 保存语种
     */
    private void saveLanguage() {
        SpUtil.getInstance().putString("mt_lang_in", srcLanguage);
        SpUtil.getInstance().putString("mt_lang_out", outLanguage);
    }

    /**
     * 切换语种
     */
    private void changeLanguage(LanguageSide side, String lang) {

        // Changing the source clears both input and output, because the typed text belongs to the
        // old language; changing the target clears only the output; both cases persist at once.
        if (side == LanguageSide.SRC) {
            srcLanguage = lang;
            binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
            binding.etInputText.setText("");
            binding.tvOutput.setText("");
        } else {
            outLanguage = lang;
            binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, outLanguage));
            binding.tvOutput.setText("");
        }
        saveLanguage();
    }

    /**
     * 交换语种
     */
    private void exchangeLanguage() {
        // The texts are swapped along with the languages, so the previous output becomes the new
        // input; for example, zh→en with input "你好" and output "hello" becomes en→zh with input
        // "hello" and output "你好".
        String temp = srcLanguage;
        srcLanguage = outLanguage;
        outLanguage = temp;

        binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, outLanguage));

        String inputText = binding.etInputText.getText().toString();
        String outputText = binding.tvOutput.getText().toString();

        binding.etInputText.setText(outputText);
        binding.tvOutput.setText(inputText);
        saveLanguage();
    }

    /**
     * Builds a popup list of text-translation languages with the current language of the chosen
     * side marked, scrolls to it, and applies the tapped language through changeLanguage.
     */
    private void showLanguagePop(View anchor, LanguageSide side) {
        BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.popup_select, null);
        PopupWindow popupWindow = BubblePopupHelper.create(this, bubbleLayout);
        RecyclerView rvContent = bubbleLayout.findViewById(R.id.rv_content);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        LanguageListAdapter adapter = new LanguageListAdapter();
        rvContent.setLayoutManager(layoutManager);
        rvContent.setAdapter(adapter);


        List<LanguageListItem> translateItemList = LanguageConstant.getTextTransLanguageList();

        String cLang = side == LanguageSide.SRC ? srcLanguage : outLanguage;
        int checkedPosition = -1;
        // Every item's selection flag is rewritten, because the list from LanguageConstant may
        // carry flags from an earlier popup; if several items matched, checkedPosition would hold
        // the last one.
        for (int i = 0; i < translateItemList.size(); i++) {
            LanguageListItem item = translateItemList.get(i);

            if (item.getLang().equals(cLang)) {
                item.setIsSelect(true);
                checkedPosition = i;
            } else {
                item.setIsSelect(false);
            }

        }

        adapter.submitList(translateItemList);

        if (checkedPosition != -1) {
            int finalCheckedPosition = checkedPosition;
            // The scroll is posted so it runs after the RecyclerView has laid out the submitted
            // list; with no match, the list stays at the top.
            rvContent.post(() -> layoutManager.scrollToPositionWithOffset(finalCheckedPosition, 0));
        }

        // The popup is dismissed before the language change is applied.
        adapter.setOnItemClickListener(item -> {
            popupWindow.dismiss();
            changeLanguage(side, item.getLang());
        });


        // Window coordinates of the anchor place the popup at the anchor's left edge, directly
        // below its bottom, with the arrow pointing up.
        int[] outLocation = new int[2];
        anchor.getLocationInWindow(outLocation);

        bubbleLayout.setArrowDirection(ArrowDirection.TOP);

        // The arrow offset differs per side so that it points at the tapped language label.
        bubbleLayout.setArrowPosition(DisplayUtil.dpToPx(this, side == LanguageSide.OUT ? 65.0f : 12.0f));
        popupWindow.showAtLocation(anchor, 0, outLocation[0], outLocation[1] + anchor.getHeight());

    }


    /**
     * Reads the stored mode, defaulting to PLAY_TYPE_BT, and sets both the icon and the audio
     * output route; any value other than PLAY_TYPE_BT is treated as speaker.
     */
    private void switchPlayType() {
        int playType = SpUtil.getInstance().getInt("mt_play_type", Constant.PLAY_TYPE_BT);

        if (playType == Constant.PLAY_TYPE_BT) {
            binding.ivPlayType.setImageResource(R.drawable.ai_ic_play_bt);
            AudioSourceManager.getInstance().changeToHeadsetNoLimit(this);
        } else {
            binding.ivPlayType.setImageResource(R.drawable.ai_ic_play_speaker);
            AudioSourceManager.getInstance().changeToSpeakerNoLimit(this);
        }

    }


}

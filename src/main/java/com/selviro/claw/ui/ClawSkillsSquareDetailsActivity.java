/*
 * Shows one skill from the skills square. The skill id arrives in the launching intent and is
 * sent, with the user id and a server language tag, to a detail RPC. The JSON reply is parsed to
 * fill the icon, title and introduction. Parsing also replaces skillsId and stores
 * creationExample, which the enter button later passes to the voice conversation sheet once voice
 * permission is granted, asking for it first if needed.
 */
package com.selviro.claw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.calrira.business.CalriRaBusinessInstance;
import com.calrira.business.rpc.request.ApiV1SkillsDetailGetReq;
import com.google.gson.Gson;
import com.selviro.claw.R;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.databinding.ActivityClawSkillsSquareDetailsBinding;
import com.selviro.claw.manager.DataReportManager;
import com.selviro.claw.ui.base.BaseActivity;
import com.selviro.claw.ui.helper.ClawElaitErrorText;
import com.selviro.claw.ui.skills_square.ClawSkillssDetailEntity;
import com.selviro.claw.ui.voice.ClawVoiceConversationSheet;
import com.selviro.claw.ui.voice.ClawVoicePermission;
import com.selviro.claw.utils.MultiLanguageUtil;

import java.util.Locale;

import kotlin.Unit;

/**
 * 技能广场详情
 */
public class ClawSkillsSquareDetailsActivity extends BaseActivity<ActivityClawSkillsSquareDetailsBinding> {

    /**
     * Intent key the caller fills with the skill id; a null or blank value makes initData show a
     * toast and close the screen.
     */
    public static final String EXTRA_SKILLS_ID = "extra_skills_id";

    /**
     * Starts as the intent's id, but a successful parse overwrites it with the id from the server
     * reply, which the enter button then uses.
     */
    private String skillsId = "";
    /**
     * Stays empty until the detail reply is parsed, so a tap on enter before that opens the sheet
     * with an empty example.
     */
    private String creationExample = "";

    @Override
    protected ActivityClawSkillsSquareDetailsBinding getViewBinding() {
        return ActivityClawSkillsSquareDetailsBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the view only on a fresh start, not when recreated from saved state, and not if
        // the screen is already closing.
        if (savedInstanceState == null && !isFinishing()) {
            DataReportManager.getInstance().reportClawSkillView(skillsId);
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        this.skillsId = intent.getStringExtra(EXTRA_SKILLS_ID);

        // A missing or whitespace-only id cannot be fetched, so the screen closes before any
        // request is sent.
        if (skillsId == null || skillsId.trim().isEmpty()) {
            Toast.makeText(this, getString(R.string.ysclaw_memoc_error_ss2005), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        getSkillsData(skillsId);
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> {
            finish();
        });

        binding.sllEnter.setOnClickListener(v -> {
            DataReportManager.getInstance().reportClawSkillTry(skillsId);

            String skillsId = this.skillsId;
            if (skillsId == null || skillsId.trim().isEmpty()) {
                return;
            }
            // Without permission the request's result comes back through
            // onRequestPermissionsResult, which opens the same sheet.
            if (ClawVoicePermission.granted(this)) {
                ClawVoiceConversationSheet.open(getSupportFragmentManager(), this.skillsId, this.creationExample);
            } else {
                ClawVoicePermission.request(this);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left alone.
        if (requestCode != ClawVoicePermission.REQUEST_CODE) {
            return;
        }
        // Checks the current permission state rather than grantResults; if it is still missing,
        // ClawVoicePermission handles the denial.
        if (ClawVoicePermission.granted(this)) {
            ClawVoiceConversationSheet.open(getSupportFragmentManager(), skillsId, creationExample);
            return;
        }
        ClawVoicePermission.handleDenied(getSupportFragmentManager(), this);
    }

    /**
     * 获取详细数据
     */
    private void getSkillsData(String skillsId) {
        ApiV1SkillsDetailGetReq req = new ApiV1SkillsDetailGetReq();
        req.user_id = ClawBusinessManager.getResolvedUserId();
        req.skillId = skillsId;
        req.language = getCalibratedLanguage();
        // Each callback hops to the UI thread and drops its result if the activity is finishing or
        // destroyed, so no view or toast is touched after it is gone. A failed fetch also closes
        // the screen, since there is nothing to show.
        CalriRaBusinessInstance.Companion.getInstance().rpcFetchSkillDetail(
                req,
                success -> {
                    Log.d("debug_now", success);
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        parseSkillsDetail(success);
                    });
                    return Unit.INSTANCE;
                }, error -> {
                    Log.d("debug_now", "error: rpc错误，技能广场详情获取失败");
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) return;
                        Toast.makeText(ClawSkillsSquareDetailsActivity.this,
                                ClawElaitErrorText.format(ClawSkillsSquareDetailsActivity.this,
                                        R.string.ysclaw_memoc_error_ss2006, error),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    });
                    return Unit.INSTANCE;
                });
    }

    /**
     * 解析详情数据
     */
    private void parseSkillsDetail(String data) {
        try {
            Gson gson = new Gson();
            ClawSkillssDetailEntity model = gson.fromJson(data, ClawSkillssDetailEntity.class);
            // Gson returns null for an empty body, which is handled as a failed load with a toast
            // and close. A parse exception shows the same toast but leaves the screen open.
            if (model != null) {
                Glide.with(this).load(model.getIconUrl()).into(binding.ivIcon);
                binding.tvTitle.setText(model.getName());
                binding.stvIntroduction.setText(model.getDetail());
                skillsId = model.getSkillId();
                creationExample = model.getCreationExample();
            } else {
                Toast.makeText(this, getString(R.string.ysclaw_memoc_error_ss2007), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            Log.d("debug_now", "error: 解析错误，技能广场详情解析失败");
            Toast.makeText(this, getString(R.string.ysclaw_memoc_error_ss2007), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the language tag sent to the server: the in-app setting, or the system preferred
     * locale if that is blank. Chinese maps to zh-CN and English to en-US whatever the country, so
     * zh_TW also sends zh-CN. Other languages send language-country, e.g. fr with FR gives fr-FR,
     * or just ja when the country is blank. A blank language from both sources gives zh-CN.
     */
    private String getCalibratedLanguage() {
        Locale set = MultiLanguageUtil.getLanguageSetting();
        String language = set.getLanguage();

        if (language.trim().isEmpty()) {
            set = MultiLanguageUtil.getSysPreferredLocale();
            language = set == null ? "" : set.getLanguage();
        }

        if (Locale.CHINESE.getLanguage().equals(language)) {
            return "zh-CN";
        } else if (Locale.ENGLISH.getLanguage().equals(language)) {
            return "en-US";
        }

        String country = set == null ? "" : set.getCountry();
        if (language.trim().isEmpty()) {
            return "zh-CN";
        } else if (country.trim().isEmpty()) {
            return language;
        }
        return language + "-" + country;
    }
}

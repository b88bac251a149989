/*
 * Shows one memory whose id arrives as an intent extra, fetched through a business RPC together
 * with the logged-in user's uid. The account and business generations captured in initData act as
 * a session token. A reply that arrives after the page finishes, or after either generation
 * changes, is dropped. The status text doubles as a retry button, and the loading flag keeps a
 * second request from starting while one is in flight.
 */
package com.selviro.claw.ui.home;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selviro.claw.R;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.databinding.ActivityClawHomeMemoryDetailBinding;
import com.selviro.claw.home.ClawHomeMemoryDetail;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.ui.base.BaseActivity;
import com.selviro.claw.ui.helper.ClawHomeMessageRouter;
import com.selviro.claw.utils.ClawErrorText;

public final class ClawHomeMemoryDetailActivity extends BaseActivity<ActivityClawHomeMemoryDetailBinding> {

    public static final String EXTRA_MEMORY_ID = "claw_memory_id";

    private long account;
    private long business;
    private boolean loading;

    @Override
    protected ActivityClawHomeMemoryDetailBinding getViewBinding() {
        return ActivityClawHomeMemoryDetailBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tvPageTitle))
                .setText(R.string.claw_home_memory_page_title);
    }

    @Override
    protected void initData() {
        // Captured before the first load so that current() has values to compare against.
        account = ClawAuthManager.getInstance().getGeneration();
        business = ClawBusinessManager.getGeneration();
        load();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.ivPageBack).setOnClickListener(view -> finish());
        // Tapping the status retries; load() ignores the tap while a request is pending or after
        // the session has moved on.
        binding.memoryStatus.setOnClickListener(view -> load());
    }

    // 页面仍存活且账号与业务会话未切换时，结果才有效
    private boolean current() {
        return !isFinishing()
            && !isDestroyed()
            && account == ClawAuthManager.getInstance().getGeneration()
            && business == ClawBusinessManager.getGeneration();
    }

    private void load() {
        if (loading || !current()) {
            return;
        }
        String memoryId = getIntent().getStringExtra(EXTRA_MEMORY_ID);
        // A missing or empty id, or no logged-in user, shows the deleted-memory text without
        // sending any request.
        if (memoryId == null || memoryId.isEmpty() || LoginManager.getInstance().getUserInfo() == null) {
            failed();
            return;
        }
        loading = true;
        binding.memoryStatus.setText(R.string.claw_home_message_loading);
        JsonObject object = new JsonObject();
        object.addProperty("memory_id", memoryId);
        object.addProperty("user_id", LoginManager.getInstance().getUserInfo().getUid());
        ClawBusinessManager.rpc("rpcFetchMemoryDetail", object.toString(), (response, error) -> runOnUiThread(() -> {
            // Replies for a finished page or a switched account or business session return here
            // before touching any view.
            if (!current()) {
                return;
            }
            loading = false;
            if (error != null) {
                // On an RPC error, the deleted-memory text is formatted together with the error by
                // ClawErrorText.withCode.
                binding.memoryStatus.setText(
                        ClawErrorText.withCode(this, getString(R.string.claw_home_memory_deleted), error));
                return;
            }
            try {
                ClawHomeMemoryDetail detail = ClawHomeMemoryDetail.parse(response, memoryId);
                binding.memoryTitle.setText(detail.title);
                binding.memoryContent.setText(detail.content);
                binding.memoryStatus.setText("");
                // The message is marked opened only after its content has been shown; a parse
                // failure below leaves it unmarked.
                ClawHomeMessageRouter.markOpened(getIntent());
            } catch (RuntimeException exception) {
                failed();
            }
        }));
    }

    private void failed() {
        binding.memoryStatus.setText(R.string.claw_home_memory_deleted);
    }
}

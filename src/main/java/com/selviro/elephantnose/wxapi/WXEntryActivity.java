/*
 * Receives WeChat's callback intent and hands it to the SDK, which parses it and calls back this
 * activity as the handler. The activity then finishes at once, so it only passes the result on and
 * never stays on screen. Both a fresh start and a reused instance go through the same
 * handle-then-finish steps.
 */
package com.selviro.elephantnose.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.ThirdLoginManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat returns its login (authorisation) result to this activity of the app package; the result
 * goes to the AI module's ThirdLoginManager.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from the AI module's settings, so the API object is built per callback
        // rather than kept anywhere.
        api = WXAPIFactory.createWXAPI(this, SettingsManager.getInstance().getWeChatAppId());
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current for this reused instance.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Every response goes to the login manager unfiltered, whatever its type.
        ThirdLoginManager.getInstance().handleWeChatResp(baseResp);
    }
}

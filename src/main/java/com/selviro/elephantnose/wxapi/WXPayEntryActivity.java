package com.selviro.elephantnose.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selviro.ai.manager.EventManager;
import com.selviro.ai.manager.SettingsManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat returns its payment result to this activity of the app package. The result is pushed as
 * event type 100 (code: WeChat's errCode, message: its errStr), which the AI module's pay screen
 * waits for.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Event type of a WeChat Pay result.
     */
    public static final int EVENT_TYPE_WECHAT_PAY = 100;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, SettingsManager.getInstance().getWeChatAppId());
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        int errCode = baseResp.errCode;
        String errStr = baseResp.errStr;
        EventManager.getInstance().pushEvent(new EventManager.Event<String>() {
            @Override
            public String getMsg() {
                return errStr;
            }

            @Override
            public int getEventCode() {
                return errCode;
            }

            @Override
            public int getType() {
                return EVENT_TYPE_WECHAT_PAY;
            }
        });
    }
}

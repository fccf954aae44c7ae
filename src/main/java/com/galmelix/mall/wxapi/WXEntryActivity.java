/*
 * Starts when WeChat sends the app an intent. It wraps the WeChat API, lets it parse that intent
 * and dispatch to onReq or onResp, and closes itself whichever way that goes. onNewIntent repeats
 * the same dispatch for an instance that is already running. WXPayEntryActivity reuses this setup
 * and only replaces onResp.
 */
package com.galmelix.mall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmelix.mall.config.UrlConstants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.utils.EventBusUtils;

/**
 * Receives WeChat's answer to the login request and hands the auth code to the login screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is bound to the app's WeChat app id, so only WeChat callbacks for that id
        // are dispatched here.
        wxApi = WXAPIFactory.createWXAPI(this, UrlConstants.wechatAppId);
        // handleIntent returns false when the intent is not a WeChat callback it can parse; the
        // activity then closes without showing anything.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return this newer callback rather than the
        // one that first started the activity.
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not acted on; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // LoginFragment waits for "wechatLogin" with the code; a cancelled or denied login posts nothing.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBusUtils.post(new BusEvent("wechatLogin", ((SendAuth.Resp) resp).code));
        }
        // Closes the activity on every answer, posted or not, so it never stays visible.
        finish();
    }
}

package com.galmelix.mall.wxapi;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.utils.EventBusUtils;

/**
 * Receives WeChat's answer to a payment and tells the pay screen whether it went through.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        // Only payment answers are posted; other types, such as a login answer, are dropped here
        // without the parent's handling.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 is paid; cancelled (-2) and failed (-1) both count as not paid.
            EventBusUtils.post(new BusEvent(resp.errCode == BaseResp.ErrCode.ERR_OK ? "wechatPay_success" : "wechatPay_failed"));
        }
        finish();
    }
}

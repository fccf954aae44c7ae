/*
 * Verifies a phone number by SMS code for two flows chosen by the flag argument: 1 for a forgotten
 * password and 2 for binding a WeChat account. The flag also sets purpose, which is sent with both
 * the send-code and the verify-code requests. Getting a code first checks that the number is
 * registered, then sends the code and runs a 120-second countdown on the get-code view. After the
 * code is verified, flow 1 moves on to SetPasswordFragment with the phone and code, while flow 2
 * calls bindThirdParty, which saves the returned login and closes the activity.
 */
package com.galmelix.mall.fragments.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.login.api.ApiServiceHolder;
import com.galmelix.mall.fragments.login.bean.CheckMemberIsExistBean;
import com.galmelix.mall.fragments.login.bean.LoginBean;
import com.galmelix.mall.fragments.login.bean.WechatLoginBean;
import com.galmelix.mall.utils.PhoneUtils;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.exception.ServerResponseException;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.ObserverButton;
import com.vellanor.common.widget.dialog.DialogBuilder;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PhoneVerifyFragment extends BaseMvpFragment implements View.OnClickListener {

    private EditText phoneInput;
    private ImageView phoneClearButton;
    private EditText codeInput;
    private TextView getCodeView;
    private ObserverButton nextButton;
    private TextView bindTipView;

    /**
     * Read from the arguments in initData, and only 1 and 2 are acted on. With any other value
     * purpose stays null, no code is ever sent, and a successful verification leads nowhere.
     */
    private int flag;
    /**
     * Set from flag to forgetPwd or thirdBind and sent unchanged with both the SMS send request
     * and the verify request.
     */
    private String purpose;

    public static PhoneVerifyFragment newInstance(Bundle bundle) {
        PhoneVerifyFragment fragment = new PhoneVerifyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forget;
    }

    @Override
    protected void initViews() {
        nextButton = rootView.findViewById(R.id.forget_next);

        phoneInput = rootView.findViewById(R.id.code_login_phone);
        phoneClearButton = rootView.findViewById(R.id.code_login_phone_delete);

        ImageView codeIcon = rootView.findViewById(R.id.code_login_sms_ico);
        codeInput = rootView.findViewById(R.id.code_login_sms);
        getCodeView = rootView.findViewById(R.id.code_login_sms_get);

        bindTipView = rootView.findViewById(R.id.bind_phone_tv);
    }

    @Override
    protected void initData() {
        nextButton.watchEditTexts(phoneInput, codeInput);

        phoneClearButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // getInt returns 0 when the flag key is missing, which matches neither case below.
        flag = getArguments().getInt("flag");
        switch (flag) {
            case 1: // 忘记密码流程
                bindTipView.setVisibility(View.GONE);
                purpose = "forgetPwd";
                break;
            case 2: // 第三方账号绑定流程
                bindTipView.setVisibility(View.VISIBLE);
                purpose = "thirdBind";
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_login_phone_delete:
                phoneInput.setText("");
                break;
            case R.id.code_login_sms_get:
                sendSmsCode();
                break;
            case R.id.forget_next:
                verifyInputs();
                break;
            default:
                break;
        }
    }

    private void sendSmsCode() {
        // Checks run in order: empty number first, then format through PhoneUtils. Each failure
        // shows a toast and returns before any request is made.
        if (TextUtils.isEmpty(phoneInput.getText())) {
            ToastUtils.show("请输入手机号");
            return;
        }
        if (!PhoneUtils.isPhoneNumber(phoneInput.getText().toString())) {
            ToastUtils.show("请输入正确的手机号");
            return;
        }

        // Both known flows request a code in the same way, and for any other flag nothing is sent.
        switch (flag) {
            case 1: // 忘记密码流程
                requestSmsCode();
                break;
            case 2: // 第三方账号绑定流程
                requestSmsCode();
                break;
            default:
                break;
        }
    }

    private void requestSmsCode() {
        // Disabled before the request so that repeated taps cannot start a second request or
        // countdown, and onFinish enables it again.
        getCodeView.setEnabled(false);
        ApiServiceHolder.getService()
                .checkMemberIsExist(phoneInput.getText().toString())
                .flatMap((Function<BasicResponse<CheckMemberIsExistBean>, Observable<BasicResponse>>) checkMemberIsExistBeanBasicResponse -> {
                    //判断是否已注册
                    if (checkMemberIsExistBeanBasicResponse.getData().isCheckResult()) {
                        // For a registered number, the request body is built as JSON from a map
                        // holding the entered phone, the fixed language, system and template
                        // fields, and this flow's purpose.
                        Map<String, Object> params = new HashMap<>();
                        //提交用户输入的手机号
                        params.put("phone", phoneInput.getText().toString());
                        params.put("language", "zh");
                        params.put("purpose", purpose);
                        params.put("sys", "mall");
                        params.put("templateNo", "member-code");
                        String json = new Gson().toJson(params);
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                                json);
                        return ApiServiceHolder.getService().sendSmsCode(requestBody);
                    } else {
                        // For an unregistered number, the dialog is built inside runOnUiThread so
                        // it appears on the main thread whichever thread runs this lambda. Its
                        // confirm button replaces this screen with RegisterFragment, and both
                        // flows stop here.
                        activity.runOnUiThread(() -> {
                            DialogBuilder builder = new DialogBuilder(activity);
                            builder.setContent(
                                    "手机号未注册，是否立即注册");
                            builder.setConfirmText("注册");
                            builder.setOnConfirmListener(dialog -> replaceFragment(RegisterFragment.newInstance(), false));
                            builder.show();
                        });
                        // An empty Observable ends the chain without items, so no countdown starts
                        // and onFinish restores the get-code view straight away.
                        return Observable.empty();
                    }
                })
                .flatMap((Function<BasicResponse, Observable<Long>>) basicResponse -> {
                    // Only a successful send starts the ticker. A failed send becomes a
                    // ServerResponseException carrying the server's code and message, which ends
                    // the stream as an error.
                    if (basicResponse.isSuccess()) {
                        // The ticker emits 0, 1, 2, … starting at once. The take(121) below keeps
                        // 0 to 120 and the map turns them into 120 down to 0, so the label counts
                        // from 120 to 0 and the stream then completes.
                        return Observable.interval(0L, 1L, TimeUnit.SECONDS);
                    } else {
                        return Observable.error(
                                new ServerResponseException(
                                        basicResponse.getCode(), basicResponse.getMsg()));
                    }
                })
                .take(121L)
                .map(aLong -> 120L - aLong)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<Long>() {
                    @Override
                    public void onSuccess(Long response) {
                        // R.string.code_time is used as a format string with the remaining seconds
                        // as its only argument.
                        getCodeView.setText(
                                String.format(
                                        getResources().getString(R.string.code_time), response));
                    }

                    @Override
                    public void onFinish(Throwable throwable) {
                        super.onFinish(throwable);
                        // Reached when the countdown ends or the chain stops early through empty
                        // or error, so the view is always usable again with its original label.
                        getCodeView.setEnabled(true);
                        getCodeView.setText(getResources().getString(R.string.get_sms_code));
                    }
                });
    }

    private void verifyInputs() {
        // Applies the same phone checks as sendSmsCode, then requires a non-empty code; only after
        // all three pass is the code sent for verification.
        if (TextUtils.isEmpty(phoneInput.getText())) {
            ToastUtils.show("请输入手机号");
            return;
        }
        if (!PhoneUtils.isPhoneNumber(phoneInput.getText().toString())) {
            ToastUtils.show("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(codeInput.getText())) {
            ToastUtils.show("请输入验证码");
            return;
        }

        checkSmsCode();
    }

    private void checkSmsCode() {
        // purpose here is the same value that went out with the send-code request for this flow.
        Map<String, Object> params = new HashMap<>();

        params.put("sys", "mall");
        params.put("language", "zh");
        params.put("purpose", purpose);
        params.put("verifyCode", codeInput.getText().toString());
        params.put("phone", phoneInput.getText().toString());

        String json = new Gson().toJson(params);
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), json);

        ApiServiceHolder.getService()
                .verifySmsCode(requestBody)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {
                        switch (flag) {
                            case 1: // 忘记密码流程
                                // Flow 1 adds phone and code to this fragment's own argument
                                // bundle and passes that bundle to SetPasswordFragment, which
                                // reads phone from it.
                                Bundle bundle = getArguments();
                                bundle.putString("phone", phoneInput.getText().toString());
                                bundle.putString("code", codeInput.getText().toString());
                                start(SetPasswordFragment.newInstance(bundle));
                                break;
                            case 2: // 第三方账号绑定流程
                                bindThirdParty();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void bindThirdParty() {
        Map<String, Object> params = new HashMap<>();

        // The WechatLoginBean that LoginFragment stored under wechat supplies the WeChat identity
        // fields. The entered phone is used both as userName and as phone, and the verified SMS
        // code is sent again as smsCode.
        WechatLoginBean bean = (WechatLoginBean) getArguments().getSerializable("wechat");
        params.put("userName", phoneInput.getText().toString());
        params.put("phone", phoneInput.getText().toString());
        params.put("smsCode", codeInput.getText().toString());
        params.put("smsPurpose", "thirdBind");
        params.put("openid", bean.getOpenid());
        params.put("unionid", bean.getUnionid());
        params.put("nick", bean.getNick());
        params.put("head", bean.getHead());
        params.put("gender", bean.getGender());

        String json = new Gson().toJson(params);
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), json);

        ApiServiceHolder.getService()
                .bindThirdAccount(requestBody)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<LoginBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<LoginBean> response) {
                        // On success the returned member id and token are saved as the current
                        // user and a login BusEvent is broadcast, the same steps as a direct
                        // WeChat login in LoginFragment.
                        ToastUtils.show("绑定成功");

                        User mUser = new User();
                        mUser.setMemberId(response.getData().getMemberId());
                        mUser.setToken(response.getData().getUt());
                        UserManager.saveUser(mUser);
                        EventBusUtils.post(new BusEvent("login"));
                    }

                    @Override
                    public void onFinish(Throwable throwable) {
                        super.onFinish(throwable);
                        // The activity closes only when onFinish receives no throwable, so a
                        // failed bind leaves the user on this screen to try again.
                        if (throwable == null) {
                            activity.finish();
                        }
                    }
                });
    }
}

/*
 * Drives the SMS-code login screen: a phone field, a code field, a code button with a countdown, a
 * submit button and a link to registration. Requesting a code first asks the server whether the
 * number is a member. A member gets a login-purpose code and a 120-second countdown; an unknown
 * number gets a dialog offering registration. Submitting validates both fields, posts the code
 * login, stores the returned identity and token, broadcasts a login event and finishes the hosting
 * activity when no error occurred.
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
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SupportFragment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SmsLoginFragment extends BaseMvpFragment implements View.OnClickListener {
    private EditText userPhoneInput;
    private ImageView userPhoneDelete;
    private EditText smsCodeInput;
    private TextView sendSmsCodeView;
    private ObserverButton loginButton;
    private TextView goToRegister;

    public static SmsLoginFragment newInstance() {
        Bundle args = new Bundle();
        SmsLoginFragment fragment = new SmsLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sms_login;
    }

    /**
     * Binds the widgets and then attaches the click handlers, so every listener target is already
     * assigned when bindClickListeners runs.
     */
    @Override
    protected void initViews() {
        userPhoneInput = rootView.findViewById(R.id.code_login_phone);
        userPhoneDelete = rootView.findViewById(R.id.code_login_phone_delete);
        ImageView smsImage = rootView.findViewById(R.id.code_login_sms_ico);
        smsCodeInput = rootView.findViewById(R.id.code_login_sms);
        sendSmsCodeView = rootView.findViewById(R.id.code_login_sms_get);
        loginButton = rootView.findViewById(R.id.tv_login);
        goToRegister = rootView.findViewById(R.id.account_register);
        bindClickListeners();
    }

    /**
     * The login button watches only the phone and code fields.
     */
    @Override
    protected void initData() {
        loginButton.watchEditTexts(userPhoneInput, smsCodeInput);
    }

    private void bindClickListeners() {
        userPhoneDelete.setOnClickListener(this);
        sendSmsCodeView.setOnClickListener(this);
        goToRegister.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Registration is pushed through the parent fragment, so this fragment has to be
            // hosted inside a SupportFragment for the cast to hold.
            case R.id.account_register:
                ((SupportFragment) getParentFragment()).start(RegisterFragment.newInstance());
                break;
            case R.id.code_login_phone_delete:
                userPhoneInput.setText("");
                break;
            case R.id.code_login_sms_get:
                sendSmsCode();
                break;
            case R.id.tv_login:
                submitLogin();
                break;
            default:
        }
    }

    /**
     * Runs the same two phone checks as the submit path, though the bad-format toast text differs
     * from the one submitLogin shows.
     */
    private void sendSmsCode() {
        if (TextUtils.isEmpty(userPhoneInput.getText())) {
            ToastUtils.show("请输入手机号");
            return;
        }
        if (!PhoneUtils.isPhoneNumber(userPhoneInput.getText().toString())) {
            ToastUtils.show("手机号格式不正确");
            return;
        }
        requestSmsCode();
    }

    /**
     * Disables the code button until the countdown stream ends, blocking repeated requests.
     */
    private void requestSmsCode() {
        sendSmsCodeView.setEnabled(false);
        ApiServiceHolder.getService().checkMemberIsExist(userPhoneInput.getText().toString())
                .flatMap((Function<BasicResponse, ObservableSource<BasicResponse>>) checkMemberIsExistBeanBasicResponse -> {
                    // This branch is the reverse of the registration screen: a true check result
                    // means the number is a member and a login code is sent. A non-member instead
                    // gets a dialog, built on the UI thread, whose confirm opens registration.
                    if (((CheckMemberIsExistBean) checkMemberIsExistBeanBasicResponse.getData()).isCheckResult()) {
                        HashMap map = new HashMap();
                        map.put("phone", userPhoneInput.getText().toString());
                        map.put("language", "zh");
                        map.put("purpose", "login");
                        map.put("sys", "mall");
                        map.put("templateNo", "member-code");
                        String smsJson = new Gson().toJson(map);
                        RequestBody smsBody = RequestBody.create(MediaType.parse("application/json"), smsJson);
                        return ApiServiceHolder.getService().sendSmsCode(smsBody);
                    } else {
                        activity.runOnUiThread(() -> {
                            DialogBuilder dialog = new DialogBuilder(activity);
                            dialog.setContent("手机号未注册，是否立即注册");
                            dialog.setConfirmText("注册");
                            dialog.setOnConfirmListener(val -> ((SupportFragment) getParentFragment()).start(RegisterFragment.newInstance()));
                            dialog.show();
                        });
                    }

                    // Reached only for non-members; the empty source means no countdown, and the
                    // chain completes straight away.
                    return Observable.empty();
                })
                .flatMap((Function<BasicResponse, Observable<Long>>) basicResponse -> {
                    if (basicResponse.isSuccess()) {
                        return Observable.interval(0, 1, TimeUnit.SECONDS);
                    } else {
                        return Observable.error(new ServerResponseException(basicResponse.getCode(), basicResponse.getMsg()));
                    }
                })
                //倒计时120秒
                .take(121)
                .map(aLong -> {
                    // The 121 ticks, 0 to 120, map to 120 down to 0 remaining seconds; for
                    // example, tick 30 shows 90.
                    return 120 - aLong;
                })
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<Long>() {
                    @Override
                    public void onSuccess(Long response) {
                        sendSmsCodeView.setText(String.format(getResources().getString(R.string.code_time), response));
                    }

                    @Override
                    public void onFinish(Throwable e) {
                        super.onFinish(e);
                        // Re-enables the button and restores its label once the stream ends.
                        sendSmsCodeView.setEnabled(true);
                        sendSmsCodeView.setText(getResources().getString(R.string.get_sms_code));
                    }
                });
    }

    private void submitLogin() {
        if (TextUtils.isEmpty(userPhoneInput.getText())) {
            ToastUtils.show("请输入手机号");
            return;
        }
        if (!PhoneUtils.isPhoneNumber(userPhoneInput.getText().toString())) {
            ToastUtils.show("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(smsCodeInput.getText())) {
            ToastUtils.show("请输入验证码");
            return;
        }
        doSmsLogin();
    }

    /**
     * Posts the phone and code as JSON with the login purpose; this login sends no password.
     */
    private void doSmsLogin() {
        HashMap hashMap = new HashMap();
        hashMap.put("userName", userPhoneInput.getText().toString());
        hashMap.put("smsCode", smsCodeInput.getText().toString());
        hashMap.put("smsCodePurpose", "login");
        String json = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        ApiServiceHolder.getService().smsLogin(body)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<LoginBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<LoginBean> response) {
                        // The returned ids and token are saved through UserManager before the
                        // "login" event is posted, so the user is already stored when subscribers
                        // receive it.
                        LoginBean bean = response.getData();
                        User mUser = new User();
                        mUser.setUacid(bean.getUacId());
                        mUser.setToken(bean.getUt());
                        mUser.setMemberId(bean.getMemberId());
                        UserManager.saveUser(mUser);
                        EventBusUtils.post(new BusEvent("login"));
                    }

                    @Override
                    public void onFinish(Throwable e) {
                        super.onFinish(e);
                        // Finishes the hosting activity only when the call ended without error; on
                        // failure the screen stays open for another try.
                        if (e == null) {
                            activity.finish();
                        }
                    }
                });
    }
}

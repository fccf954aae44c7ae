/*
 * First step of a password change: the user enters a phone number, requests an SMS code, then
 * submits it for checking. Both buttons validate first: the phone must be non-empty and pass
 * PhoneUtils, and submitting also needs a non-empty code. Requesting a code disables the get-code
 * view and runs a countdown driven by a timer stream; the view is restored when the stream ends or
 * fails. After the code is verified, the phone number is passed in a Bundle under "phone" to
 * UpdatePasswordFragment.
 */
package com.galmelix.mall.aftersale;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.login.api.ApiServiceHolder;
import com.galmelix.mall.utils.PhoneUtils;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.exception.ServerResponseException;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.widget.ObserverButton;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UpdatePwdFragment extends BaseMvpFragment implements View.OnClickListener {
    private Toolbar toolbar;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeView;
    private ObserverButton nextButton;

    public static UpdatePwdFragment newInstance() {
        Bundle args = new Bundle();
        UpdatePwdFragment fragment = new UpdatePwdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_update_pwd;
    }

    @Override
    protected void initViews() {

        toolbar = rootView.findViewById(R.id.toolbar);
        phoneInput = rootView.findViewById(R.id.update_pwd_phone);
        codeInput = rootView.findViewById(R.id.update_pwd_code);
        getCodeView = rootView.findViewById(R.id.update_pwd_get_code);
        nextButton = rootView.findViewById(R.id.update_pwd_next);
    }

    @Override
    protected void initData() {
        nextButton.watchEditTexts(phoneInput, codeInput);
        getCodeView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(v -> {
            pop();
        });
    }


    @Override
    public Toolbar getToolbar() {

        return toolbar;

    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Allows leaving this screen by swiping back.
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_pwd_get_code:
                validateAndSendCode();
                break;
            case R.id.update_pwd_next:
                validateAndVerify();
                break;
            default:
                break;
        }
    }


    /**
     * Checks for an empty phone first, then its format, and stops at the first failure with a
     * toast, so no request goes out for bad input.
     */
    private void validateAndSendCode() {
        //验证输入的手机号
        if (TextUtils.isEmpty(phoneInput.getText())) {
            ToastUtils.show("请输入手机号");
            return;
        }
        if (!PhoneUtils.isPhoneNumber(phoneInput.getText().toString())) {
            ToastUtils.show("请输入正确的手机号");
            return;

        }
        sendVerifyCode();
    }

    /**
     * Sends the phone number with purpose "updatePwd"; submitVerifyCode sends the same purpose and
     * sys values when checking the code.
     */
    private void sendVerifyCode() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("phone", phoneInput.getText().toString());
        map.put("language", "zh");
        map.put("purpose", "updatePwd");
        map.put("sys", "member");
        map.put("templateNo", "member-code");

        String json = new Gson().toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        // Disabled before the request so repeated taps can't send while one is pending; only
        // onFinish enables it again.
        getCodeView.setEnabled(false);
        // once the code is sent, count down from 120 seconds
        ApiServiceHolder.getService().sendSmsCode(requestBody).flatMap((Function<BasicResponse, Observable<Long>>) basicResponse -> {
            // The timer starts only for a successful response; otherwise the error ends the stream
            // and onFinish restores the button.
            if (basicResponse.isSuccess()) {
                // Emits 0 at once, then 1, 2, … each second.
                return Observable.interval(0L, 1L, TimeUnit.SECONDS);
            }
            return Observable.error(new ServerResponseException(basicResponse.getCode(), basicResponse.getMsg()));

        }).take(121L).map(aLong -> 120L - aLong).compose(RxSchedulers.applySchedulers(this)).subscribe(new DefaultObserver<Long>() {
            @Override
            public void onSuccess(Long response) {
                // Fills the remaining seconds into the code_time format string.
                getCodeView.setText(String.format(getResources().getString(R.string.code_time), response));
            }

            @Override
            public void onFinish(Throwable e) {
                super.onFinish(e);
                // Reached when the countdown completes or when the request or server check fails;
                // it restores the default label.
                getCodeView.setEnabled(true);
                getCodeView.setText(getResources().getString(R.string.get_sms_code));
            }
        });

    }

    /**
     * Same phone checks as validateAndSendCode, plus a non-empty code check before submitting.
     */
    private void validateAndVerify() {
        //验证输入的手机号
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

        submitVerifyCode();
    }

    /**
     * Sends the typed code with the phone number and purpose; the screen moves on only when the
     * observer's onSuccess fires.
     */
    private void submitVerifyCode() {

        HashMap<String, Object> map = new HashMap<>();
        map.put("sys", "member");
        map.put("language", "zh");
        map.put("purpose", "updatePwd");
        map.put("verifyCode", codeInput.getText().toString());
        map.put("phone", phoneInput.getText().toString());
        String json = new Gson().toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        ApiServiceHolder.getService().verifySmsCode(requestBody)
                .compose(RxSchedulers.applySchedulers(this)).subscribe(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {
                Bundle bundle = new Bundle();
                bundle.putString("phone",phoneInput.getText().toString());
                // Reads the phone from the input again at this moment, so an edit made while the
                // request was pending is the value passed on.
                UpdatePwdFragment.this.start(UpdatePasswordFragment.newInstance(bundle));
            }
        });

    }

}

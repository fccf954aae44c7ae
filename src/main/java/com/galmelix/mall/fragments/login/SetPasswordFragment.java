/*
 * Collects a new password twice and resets the password of the account named by the phone number
 * in the arguments. submitNewPassword validates the input locally. requestResetPassword then
 * fetches a public key from the server, RSA-encrypts the new password with it and sends the reset
 * request. On success it replaces this screen with ForgetSuccessFragment. The two eye icons switch
 * their fields between hidden and plain text.
 */
package com.galmelix.mall.fragments.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.login.api.ApiServiceHolder;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.RsaUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SetPasswordFragment extends BaseMvpFragment implements View.OnClickListener {

    private TextView submitView;
    private EditText newPwdInput;
    private ImageView newPwdToggle;
    private EditText affirmPwdInput;
    private ImageView affirmPwdToggle;

    /**
     * Both start false, matching fields that begin hidden. Each is flipped only after its view is
     * updated, so the flag always describes what the field currently shows.
     */
    private boolean newPwdVisible;
    private boolean affirmPwdVisible;

    /**
     * Read from the arguments in initData. PhoneVerifyFragment puts the verified number there
     * under phone, and it is sent as userName.
     */
    private String phone;

    public static SetPasswordFragment newInstance(Bundle bundle) {
        SetPasswordFragment fragment = new SetPasswordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forget_setpwd;
    }

    @Override
    protected void initViews() {
        submitView = rootView.findViewById(R.id.forget_submit);

        ImageView newPwdIcon = rootView.findViewById(R.id.forget_new_pwd_ico);
        newPwdInput = rootView.findViewById(R.id.forget_new_pwd);
        newPwdToggle = rootView.findViewById(R.id.forget_new_pwd_gone);

        ImageView affirmPwdIcon = rootView.findViewById(R.id.forget_affirm_pwd_ico);
        affirmPwdInput = rootView.findViewById(R.id.forget_affirm_pwd);
        affirmPwdToggle = rootView.findViewById(R.id.forget_affirm_pwd_gone);
    }

    @Override
    protected void initData() {
        phone = getArguments().getString("phone");

        submitView.setOnClickListener(this);
        newPwdToggle.setOnClickListener(this);
        affirmPwdToggle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_submit:
                submitNewPassword();
                break;
            case R.id.forget_new_pwd_gone:
                // When the field is hidden it switches to plain text with the visible icon;
                // otherwise it switches back to dots with the hide icon.
                if (!newPwdVisible) {
                    newPwdToggle.setImageResource(R.drawable.ico_pwd_visible);
                    newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // 切换后将EditText光标置于末尾
                    newPwdInput.setSelection(newPwdInput.getText().length());
                } else {
                    newPwdToggle.setImageResource(R.drawable.ico_pwd_hide);
                    newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwdInput.setSelection(newPwdInput.getText().length());
                }
                newPwdVisible = !newPwdVisible;
                break;
            case R.id.forget_affirm_pwd_gone:
                // Works the same way as the new-password toggle, but is tracked separately by
                // affirmPwdVisible.
                if (!affirmPwdVisible) {
                    affirmPwdToggle.setImageResource(R.drawable.ico_pwd_visible);
                    affirmPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // 切换后将EditText光标置于末尾
                    affirmPwdInput.setSelection(affirmPwdInput.getText().length());
                } else {
                    affirmPwdToggle.setImageResource(R.drawable.ico_pwd_hide);
                    affirmPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    affirmPwdInput.setSelection(affirmPwdInput.getText().length());
                }
                affirmPwdVisible = !affirmPwdVisible;
                break;
            default:
                break;
        }
    }

    private void submitNewPassword() {
        // Checks stop at the first failure with a toast, in this order: new password empty, new
        // password format, confirmation empty, confirmation mismatch.
        if (TextUtils.isEmpty(newPwdInput.getText())) {
            ToastUtils.show("请输入密码");
            return;
        }
        // The pattern needs 8 to 16 characters, all ASCII letters or digits, and rejects strings
        // made only of digits or only of letters. For example, abcd1234 passes, 12345678 and
        // abcdefgh fail, and abc123 fails for having only 6 characters.
        if (!newPwdInput.getText().toString()
                .matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
            ToastUtils.show("请输入8-16位字母+数字组合");
            return;
        }
        if (TextUtils.isEmpty(affirmPwdInput.getText())) {
            ToastUtils.show("请输入确认密码");
            return;
        }
        // Exact string comparison, so a confirmation that differs only in letter case is rejected.
        if (!affirmPwdInput.getText().toString().equals(newPwdInput.getText().toString())) {
            ToastUtils.show("两次密码不一致");
            return;
        }

        requestResetPassword();
    }

    private void requestResetPassword() {
        Map<String, Object> dataMap = new HashMap<>();
        // The phone number from the arguments serves as the account name for the reset.
        dataMap.put("userName", phone);
        String newPwd = newPwdInput.getText().toString();

        // A fresh public key is fetched on every submit. The reset request is made inside flatMap
        // only after the key arrives, so the two calls always run in that order.
        ApiServiceHolder.getService()
                .getPublicKey()
                .flatMap((Function<BasicResponse<String>, Observable<BasicResponse>>) stringBasicResponse -> {
                    // Encrypts the password as it was checked when the button was tapped.
                    String mRsaPwd = RsaUtils.encrypt(newPwd, stringBasicResponse.getData());
                    // Only the encrypted password is put into the body; the plain text never
                    // enters dataMap.
                    dataMap.put("newPwd", mRsaPwd);
                    String json = new Gson().toJson(dataMap);
                    RequestBody requestBody =
                            RequestBody.create(MediaType.parse("application/json"), json);
                    return ApiServiceHolder.getService().resetPassword(requestBody);
                })
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {
                        // On success this screen is replaced by ForgetSuccessFragment, whose
                        // countdown then returns to the login page.
                        replaceFragment(ForgetSuccessFragment.newInstance(), false);
                    }
                });
    }
}

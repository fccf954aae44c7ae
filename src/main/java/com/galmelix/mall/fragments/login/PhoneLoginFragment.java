/*
 * Runs phone-and-password login. initViews binds the views and sends every clickable one to
 * onClick, and initData hands both inputs to the login button's watchEditTexts. A login tap checks
 * the phone and password locally, fetches a public key, RSA-encrypts the password with it and
 * posts a JSON login request. On success it saves the returned member id and token and posts a
 * login bus event, and on a clean finish it closes the hosting activity. passwordVisible is the
 * one piece of state carried between clicks.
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
import com.galmelix.mall.fragments.login.bean.LoginBean;
import com.galmelix.mall.fragments.login.api.ApiServiceHolder;
import com.galmelix.mall.utils.PhoneUtils;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RsaUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.ObserverButton;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.HashMap;

import me.yokeyword.fragmentation.SupportFragment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * @Description: PhoneLoginFragment 使用手机号登录
 */
public class PhoneLoginFragment extends BaseMvpFragment implements View.OnClickListener {

    private EditText phoneInput;
    private ImageView clearPhoneButton;
    private EditText passwordInput;
    private ImageView togglePasswordButton;
    private TextView registerView;
    private TextView forgetPasswordView;
    private ObserverButton loginButton;
    private boolean passwordVisible;

    public static PhoneLoginFragment newInstance() {
        Bundle args = new Bundle();
        PhoneLoginFragment fragment = new PhoneLoginFragment();
        // The arguments Bundle is empty; nothing in this class reads it.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_phone_login;
    }

    @Override
    protected void initViews() {
        // initData reads loginButton, so it relies on this method having run first.
        phoneInput = rootView.findViewById(R.id.account_login_phone);
        clearPhoneButton = rootView.findViewById(R.id.account_login_phone_delete);
        passwordInput = rootView.findViewById(R.id.code_login_pwd);
        togglePasswordButton = rootView.findViewById(R.id.account_login_pwd_gone);
        registerView = rootView.findViewById(R.id.account_register);
        forgetPasswordView = rootView.findViewById(R.id.account_forget_pwd);
        loginButton = rootView.findViewById(R.id.tv_login);
        setClickListeners();
    }

    @Override
    protected void initData() {
        loginButton.watchEditTexts(phoneInput,passwordInput);
    }

    private void setClickListeners(){
        registerView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        togglePasswordButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_forget_pwd:
                // Flag 1 goes to PhoneVerifyFragment; the cast assumes the parent fragment is a
                // SupportFragment, whose start pushes the new screen.
                Bundle bundle = new Bundle();
                bundle.putInt("flag",1);
                ((SupportFragment) getParentFragment()).start(
                        PhoneVerifyFragment.newInstance(bundle));
                break;
            case R.id.account_login_phone_delete:
                phoneInput.setText("");
                break;
            case R.id.account_login_pwd_gone:
                // The flag holds the state before this click: false means the password is hidden
                // now, and it gets shown.
                if (!passwordVisible) {
                    togglePasswordButton.setImageResource(R.drawable.ico_pwd_visible);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // After the transformation method changes, the cursor is placed back at the
                    // end of the text.
                    passwordInput.setSelection(passwordInput.getText().length());
                } else {
                    togglePasswordButton.setImageResource(R.drawable.ico_pwd_hide);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().length());
                }
                // Flipping the flag after the branch keeps it in step with what the input now
                // shows.
                passwordVisible = !passwordVisible;
                break;
            case R.id.account_register:
                ((SupportFragment) getParentFragment()).start(
                        RegisterFragment.newInstance());
                break;
            case R.id.tv_login:
                validateAndLogin();
                break;
            default:
                break;
        }
    }

    private void validateAndLogin(){
        // Checks run in order and stop at the first failure, so an empty phone gets only the first
        // toast and the password is not looked at.
        if (TextUtils.isEmpty(phoneInput.getText())) {
            ToastUtils.show("请输入手机号");
            return;
        }
        if (!PhoneUtils.isPhoneNumber(phoneInput.getText().toString())) {
            ToastUtils.show("请输入正确的手机号");
            return;
        }
        /**
         * 密码正则表达式验证，仅限数字和字母，8到16位，不能全为数字或全为字母
         */
        String pwdReg = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
        // For example, abc12345 passes, 12345678 fails the first lookahead, abcdefgh fails the
        // second, and abc1234 is outside the 8 to 16 length range.
        if (!passwordInput.getText().toString().matches(pwdReg)) {
            ToastUtils.show("密码格式不正确");
            return;
        }

        submitLogin();
    }

    private void submitLogin() {

        // The map is filled in two steps: userName is read now, while the password is read and
        // added only inside flatMap, once the key response arrives.
        final HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userName", phoneInput.getText().toString());
        ApiServiceHolder.getService().getPublicKey()
                .flatMap((Function<BasicResponse, Observable<BasicResponse<LoginBean>>>) stringBasicResponse -> {
                    // 用服务端返回的公钥对密码进行RSA加密
                    String mRsaPwd = RsaUtils.encrypt(passwordInput.getText().toString(), (String) stringBasicResponse.getData());
                    // The key comes from the response's untyped data through a cast to String, and
                    // the encrypted password joins userName in the shared map.
                    hashMap.put("password", mRsaPwd);
                    String result = new Gson().toJson(hashMap);
                    // Gson serializes the map into the JSON body, so the request carries exactly
                    // the userName and password fields.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
                    return ApiServiceHolder.getService().login(body);
                }).compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<LoginBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<LoginBean> response) {
                        ToastUtils.show("登陆成功");
                        User mUser = new User();
                        // The login payload supplies memberId and ut, and ut is stored as the
                        // user's token.
                        mUser.setMemberId(response.getData().getMemberId());
                        mUser.setToken(response.getData().getUt());
                        UserManager.saveUser(mUser);
                        //发送登录事件
                        EventBusUtils.post(new BusEvent("login"));
                    }

                    @Override
                    public void onFinish(Throwable e) {
                        super.onFinish(e);
                        // The activity closes only when onFinish gets a null Throwable; after an
                        // error it stays open.
                        if (e==null) activity.finish();
                    }
                });
    }


}

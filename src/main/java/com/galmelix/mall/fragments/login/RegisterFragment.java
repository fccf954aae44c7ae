/*
 * Drives the phone-number registration screen: input fields, two password visibility toggles, a
 * collapsible referral-code row and a consent text with three tappable policy links. Tapping the
 * code button validates the phone number and asks the server whether it is already a member. Only
 * a new number gets a register-purpose SMS code, followed by a 120-second countdown on the button.
 * Tapping register runs the field checks in a fixed order, fetches an RSA public key, encrypts the
 * password with it and posts the registration, popping back on success. A bus event from elsewhere
 * can tick the consent checkbox.
 */
package com.galmelix.mall.fragments.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmelix.mall.R;
import com.galmelix.mall.config.UrlConstants;
import com.galmelix.mall.fragments.home.WebviewActivity;
import com.galmelix.mall.fragments.home.WebviewFragment;
import com.galmelix.mall.fragments.login.api.ApiServiceHolder;
import com.galmelix.mall.fragments.login.bean.CheckMemberIsExistBean;
import com.galmelix.mall.utils.PhoneUtils;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.exception.ServerResponseException;
import com.vellanor.common.utils.RsaUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.widget.ObserverButton;
import com.vellanor.common.widget.dialog.DialogBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterFragment extends BaseMvpFragment implements View.OnClickListener {
    private ImageView phoneDeleteIcon;
    private EditText phoneInputEdit;
    private EditText smsCodeInputEdit;
    private TextView smsCodeGetText;
    private EditText passwordInputEdit;
    private EditText confirmPassInputEdit;
    private ImageView showInviteCodeIcon;
    private ObserverButton registerButton;
    private CheckBox userRegisterProtocolCheckBox;
    private TextView userRegisterProtocolText;
    private ImageView showPassIcon;
    private ImageView showConfirmPassIcon;
    private boolean isShowPassword;
    private boolean isShowConfirmPassWord;
    private RelativeLayout showInviteLayout;
    private EditText referralCodeEdit;
    private LinearLayout showInviteCodeRow;

    /**
     * Creates the fragment with an empty argument bundle; this class never reads any arguments
     * back.
     */
    public static RegisterFragment newInstance() {
        Bundle args = new Bundle();
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No presenter is used; every network call is made directly from this fragment.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }

    /**
     * Only binds widget references from the inflated root view; initData attaches listeners to
     * these fields, so they must already be bound when it runs.
     */
    @Override
    protected void initViews() {
        phoneDeleteIcon = rootView.findViewById(R.id.code_login_phone_delete);
        phoneInputEdit = rootView.findViewById(R.id.code_login_phone);
        smsCodeInputEdit = rootView.findViewById(R.id.code_login_sms);
        smsCodeGetText = rootView.findViewById(R.id.code_login_sms_get);
        passwordInputEdit = rootView.findViewById(R.id.forget_new_pwd);
        confirmPassInputEdit = rootView.findViewById(R.id.forget_affirm_pwd);
        showInviteCodeIcon = rootView.findViewById(R.id.iv_arrow_down);
        registerButton = rootView.findViewById(R.id.tv_login);
        userRegisterProtocolCheckBox = rootView.findViewById(R.id.agreement_select);
        userRegisterProtocolText = rootView.findViewById(R.id.agree_user_portal);
        ImageView codeLoginPhoneIco = rootView.findViewById(R.id.code_login_phone_ico);
        ImageView codeLoginSmsIco = rootView.findViewById(R.id.code_login_sms_ico);
        ImageView forgetNewPwdIco = rootView.findViewById(R.id.forget_new_pwd_ico);
        showPassIcon = rootView.findViewById(R.id.forget_new_pwd_gone);
        ImageView forgetAffirmPwdIco = rootView.findViewById(R.id.forget_affirm_pwd_ico);
        showConfirmPassIcon = rootView.findViewById(R.id.forget_affirm_pwd_gone);
        showInviteCodeRow = rootView.findViewById(R.id.ll_show_invite_code);
        showInviteCodeIcon = rootView.findViewById(R.id.iv_arrow_down);
        showInviteLayout = rootView.findViewById(R.id.ll_invite_code);
        referralCodeEdit = rootView.findViewById(R.id.code_login_referral_code_edit);
    }

    /**
     * Routes taps on the invite row, delete icon, code button, submit button and both visibility
     * icons to onClick. The submit button watches the four required fields only; the referral code
     * is left out because registerAccount sends it only when it is non-empty.
     */
    @Override
    protected void initData() {
        showInviteCodeRow.setOnClickListener(this);
        initUserLoginProtocol();
        phoneDeleteIcon.setOnClickListener(this);
        smsCodeGetText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        showPassIcon.setOnClickListener(this);
        showConfirmPassIcon.setOnClickListener(this);
        registerButton.watchEditTexts(phoneInputEdit, smsCodeInputEdit, passwordInputEdit, confirmPassInputEdit);
    }

    /**
     * Turns the consent text into three link spans. Each opens a web page with a fixed title and a
     * page id (1, 46 or 44) appended to the shared URL prefix. The offsets are hard-coded
     * character positions, so changing the layout's consent text means updating every range below.
     */
    private void initUserLoginProtocol() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(userRegisterProtocolText.getText().toString().trim());
        //协议文本中各协议标题的固定区间
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the default link underline so the titles keep the look of the surrounding
                // text.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, WebviewActivity.class);
                intent.putExtra("title", "Aurora商城用户协议");
                intent.putExtra("url", UrlConstants.moreInfoUrlPrefix + "1");
                startActivity(intent);
            }
        };
        // Characters 0 to 10 (end index 11 is exclusive) open the user agreement;
        // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the span's end would join the link.
        builder.setSpan(clickableSpan, 0, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, WebviewActivity.class);
                intent.putExtra("title", "Aurora商城隐私政策");
                intent.putExtra("url", UrlConstants.moreInfoUrlPrefix + "46");
                startActivity(intent);
            }
        };
        // Characters 12 to 22 open the privacy page; character 11 stays outside both neighbouring
        // links.
        builder.setSpan(clickableSpan, 12, 23, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, WebviewActivity.class);
                intent.putExtra("title", "Aurora商城退换货或退款规则");
                intent.putExtra("url", UrlConstants.moreInfoUrlPrefix + "44");
                startActivity(intent);
            }
        };
        // Characters 24 to 38 open the returns and refund rules page.
        builder.setSpan(clickableSpan, 24, 39, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        userRegisterProtocolText.setText(builder);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        userRegisterProtocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree_user_portal:
                WebviewFragment fragment = WebviewFragment.newInstance("Aurora商城用户协议",
                        UrlConstants.moreInfoUrlPrefix + "1");
                start(fragment);
                break;
            case R.id.code_login_phone_delete:
                phoneInputEdit.setText("");
                break;
            case R.id.code_login_sms_get:
                sendSmsCode();
                break;
            case R.id.forget_new_pwd_gone:
                // The flag holds the state before the tap: false means the field is currently
                // masked and is switched to visible text.
                if (!isShowPassword) {
                    showPassIcon.setImageResource(R.drawable.ico_pwd_visible);
                    passwordInputEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordInputEdit.setSelection(passwordInputEdit.getText().length());
                } else {
                    showPassIcon.setImageResource(R.drawable.ico_pwd_hide);
                    passwordInputEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInputEdit.setSelection(passwordInputEdit.getText().length());
                }
                isShowPassword = !isShowPassword;
                break;
            case R.id.forget_affirm_pwd_gone:
                if (!isShowConfirmPassWord) {
                    showConfirmPassIcon.setImageResource(R.drawable.ico_pwd_visible);
                    confirmPassInputEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPassInputEdit.setSelection(confirmPassInputEdit.getText().length());
                } else {
                    showConfirmPassIcon.setImageResource(R.drawable.ico_pwd_hide);
                    confirmPassInputEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPassInputEdit.setSelection(confirmPassInputEdit.getText().length());
                }
                isShowConfirmPassWord = !isShowConfirmPassWord;
                break;
            // Expands or collapses the referral-code input together with its divider line and
            // flips the arrow icon to match. The layout's current visibility is the only state
            // consulted, so no flag has to be kept in sync.
            case R.id.ll_show_invite_code:
                if (showInviteLayout.getVisibility() != View.VISIBLE) {
                    showInviteLayout.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.invite_code_line).setVisibility(View.VISIBLE);
                    showInviteCodeIcon.setImageResource(R.drawable.ico_arrow_up);
                } else {
                    showInviteLayout.setVisibility(View.GONE);
                    rootView.findViewById(R.id.invite_code_line).setVisibility(View.GONE);
                    showInviteCodeIcon.setImageResource(R.drawable.ico_arrow_down);
                }
                break;
            case R.id.tv_login:
                submitRegister();
                break;
            default:
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Runs on the main thread because it touches the checkbox; only an event whose action is
     * "agreement" ticks consent, and other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void agreement(BusEvent event) {
        if ("agreement".equals(event.getAction())) {
            userRegisterProtocolCheckBox.setChecked(true);
        }
    }

    /**
     * Checks the phone field before any network call: an empty field or a number rejected by
     * PhoneUtils stops with a toast, so the code button is disabled only for a number that passed
     * both checks.
     */
    private void sendSmsCode() {
        if (TextUtils.isEmpty(phoneInputEdit.getText())) {
            ToastUtils.show("请输入手机号");
            return;
        }
        if (!PhoneUtils.isPhoneNumber(phoneInputEdit.getText().toString())) {
            ToastUtils.show("请输入正确的手机号");
            return;
        }
        checkMemberAndRequestCode();
    }

    /**
     * Checks stop at the first failure, so the user sees one toast at a time, in this order: phone
     * present and valid, code present, password present and well formed, confirmation present and
     * equal, consent ticked.
     */
    private void submitRegister() {
        if (TextUtils.isEmpty(phoneInputEdit.getText())) {
            ToastUtils.show("请输入手机号");
            return;
        }
        if (!PhoneUtils.isPhoneNumber(phoneInputEdit.getText().toString())) {
            ToastUtils.show("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(smsCodeInputEdit.getText())) {
            ToastUtils.show("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(passwordInputEdit.getText())) {
            ToastUtils.show("请输入密码");
            return;
        }
        String password = passwordInputEdit.getText().toString();
        // Requires 8 to 16 ASCII letters and digits, and the two lookaheads reject strings made
        // only of digits or only of letters: "abc12345" passes, "12345678" and "abcdefgh" fail,
        // and "abc_1234" fails on the underscore.
        if (!password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
            ToastUtils.show("请输入8-16位字母+数字组合");
            return;
        }
        if (TextUtils.isEmpty(confirmPassInputEdit.getText())) {
            ToastUtils.show("请输入确认密码");
            return;
        }
        // Exact string comparison, so a trailing space in only one field counts as a mismatch.
        if (!confirmPassInputEdit.getText().toString().equals(passwordInputEdit.getText().toString())) {
            ToastUtils.show("两次密码不一致");
            return;
        }
        if (!userRegisterProtocolCheckBox.isChecked()) {
            ToastUtils.show("请先阅读并同意用户注册协议");
            return;
        }
        registerAccount();
    }

    /**
     * Disables the code button first so repeated taps cannot start parallel requests; the only
     * place it is enabled again is onFinish below.
     */
    private void checkMemberAndRequestCode() {
        smsCodeGetText.setEnabled(false);
        ApiServiceHolder.getService().checkMemberIsExist(phoneInputEdit.getText().toString())
                .flatMap((Function<BasicResponse, ObservableSource<BasicResponse>>) checkMemberIsExistBeanBasicResponse -> {
                    // A true check result means the number is already a member: no code is sent,
                    // and a dialog offers login, its confirm popping back to the previous
                    // fragment. The dialog is built inside runOnUiThread because this lambda runs
                    // on whichever thread delivered the response.
                    if (((CheckMemberIsExistBean) checkMemberIsExistBeanBasicResponse.getData()).isCheckResult()) {
                        activity.runOnUiThread(() -> {
                            DialogBuilder dialog = new DialogBuilder(activity);
                            dialog.setContent("手机号已注册，是否立即登录");
                            dialog.setConfirmText("登录");
                            dialog.setOnConfirmListener(val -> pop());
                            dialog.show();
                        });
                    } else {
                        // For a new number the send-code body is JSON carrying the phone, the
                        // register purpose and fixed language, system and template values.
                        HashMap map = new HashMap();
                        map.put("phone", phoneInputEdit.getText().toString());
                        map.put("language", "zh");
                        map.put("purpose", "register");
                        map.put("sys", "mall");
                        map.put("templateNo", "member-code");
                        String smsJson = new Gson().toJson(map);
                        RequestBody smsBody = RequestBody.create(MediaType.parse("application/json"), smsJson);
                        return ApiServiceHolder.getService().sendSmsCode(smsBody);
                    }

                    // Reached only for existing members; the empty source gives the next stage
                    // nothing, so no countdown starts and the chain completes without a tick.
                    return Observable.empty();
                })
                .flatMap((Function<BasicResponse, Observable<Long>>) basicResponse -> {
                    // A failed send becomes an error carrying the server's code and message
                    // instead of starting the timer.
                    if (basicResponse.isSuccess()) {
                        return Observable.interval(0, 1, TimeUnit.SECONDS);
                    } else {
                        return Observable.error(new ServerResponseException(basicResponse.getCode(), basicResponse.getMsg()));
                    }
                })
                //倒计时120秒
                .take(121)
                .map(aLong -> {
                    // interval emits 0, 1, 2, ... starting immediately, and take(121) keeps 121
                    // ticks, which map to 120 down to 0 seconds. For example, the tick emitted
                    // after 5 seconds shows 115, and the stream completes once 0 is shown.
                    return 120 - aLong;
                })
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<Long>() {
                    @Override
                    public void onSuccess(Long response) {
                        smsCodeGetText.setText(String.format(getResources().getString(R.string.code_time), response));
                    }

                    @Override
                    public void onFinish(Throwable e) {
                        // Restores the enabled state and original label when the stream ends, so
                        // another code can be requested.
                        super.onFinish(e);
                        smsCodeGetText.setEnabled(true);
                        smsCodeGetText.setText(getResources().getString(R.string.get_sms_code));
                    }
                });
    }

    /**
     * Builds the registration body without the password. A public key is fetched first, and only
     * the RSA-encrypted password is added once the key arrives, so the plain password never enters
     * the request map. The referral code is added only when its field is non-empty.
     */
    private void registerAccount() {
        //获取加密后密码
        HashMap map = new HashMap();
        map.put("userName", phoneInputEdit.getText().toString());
        map.put("smsCode", smsCodeInputEdit.getText().toString());
        map.put("smsCodePurpose", "register");
        if (!TextUtils.isEmpty(referralCodeEdit.getText()))
            map.put("recommendCode", referralCodeEdit.getText().toString());
        map.put("createSource", "phone");
        map.put("createPlatform", "mobile");

        ApiServiceHolder.getService().getPublicKey()
                .flatMap((Function<BasicResponse, Observable<BasicResponse>>) keyResponse -> {
                    // The password field is read when the key response arrives, not when submit
                    // was tapped; the key is the response data cast to String.
                    String mRsaPwd = RsaUtils.encrypt(passwordInputEdit.getText().toString(), (String) keyResponse.getData());
                    map.put("password", mRsaPwd);
                    String json = new Gson().toJson(map);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
                    return ApiServiceHolder.getService().register(requestBody);
                })
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {
                        // On success the user sees a toast and the fragment pops back to the
                        // previous one.
                        ToastUtils.show("注册成功");
                        pop();
                    }
                });
    }
}

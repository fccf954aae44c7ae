/*
 * Sets a new password for the phone number passed in the arguments. submit checks the two inputs
 * and shows a toast for the first problem it finds. requestPasswordChange then fetches a public
 * key, encrypts the new password with RsaUtils and posts the phone as "userName" together with the
 * encrypted "newPwd". The key request and the update run as one chain joined by flatMap, so the
 * update starts only after the key arrives. On success the screen pops back to MainFragment.
 */
package com.galmelix.mall.aftersale;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.mall.MainFragment;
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

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 功能描述：设置新密码
 */
public class UpdatePasswordFragment extends BaseMvpFragment {
    private EditText newPwdInput;
    private EditText affirmPwdInput;
    private TextView submitView;
    private Toolbar toolbar;
    /**
     * Read from the arguments under "phone" in initData and sent as "userName".
     */
    private String phone;

    /**
     * The caller's bundle must contain "phone", because initData reads it.
     */
    public static UpdatePasswordFragment newInstance(Bundle args) {
        UpdatePasswordFragment fragment = new UpdatePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_update_set_pwd;
    }

    @Override
    protected void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar);
        newPwdInput = rootView.findViewById(R.id.update_pwd_new);
        affirmPwdInput = rootView.findViewById(R.id.update_pwd_affirm);
        submitView = rootView.findViewById(R.id.update_pwd_submit);
    }

    @Override
    protected void initData() {
        phone = getArguments().getString("phone");
        toolbar.setNavigationOnClickListener(view -> pop());
        submitView.setOnClickListener(view -> submit());
    }

    /**
     * Returns the toolbar found in initViews; it is null until initViews has run.
     */
    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    private void submit() {
        // The checks run in a fixed order: new password empty, format, confirmation empty, then
        // the two values match.
        if (TextUtils.isEmpty(newPwdInput.getText())) {
            ToastUtils.show("请输入新密码");
            return;
        }
        // Accepts 8 to 16 ASCII letters or digits that are neither all digits nor all letters. For
        // example, "abc12345" passes, "12345678" and "abcdefgh" fail, and "abc_1234" fails because
        // of the underscore.
        if (!newPwdInput.getText().toString().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
            ToastUtils.show("请输入8-16位字母+数字组合");
            return;
        }
        if (TextUtils.isEmpty(affirmPwdInput.getText())) {
            ToastUtils.show("请输入确认密码");
            return;
        }
        // The comparison is exact and case-sensitive.
        if (!affirmPwdInput.getText().toString().equals(newPwdInput.getText().toString())) {
            ToastUtils.show("两次密码不一致");
            return;
        }
        requestPasswordChange();
    }

    private void requestPasswordChange() {

        // The map holds only "userName" at this point; "newPwd" is added inside the chain once the
        // key has arrived.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userName", phone);
        String newPwd = newPwdInput.getText().toString();
        // 先取公钥，用公钥加密新密码后再提交
        ApiServiceHolder.getService().getPublicKey().flatMap((Function) ((Function<BasicResponse, Observable>) keyResponse -> {
            // The password as it was checked when submit was tapped is what gets encrypted.
            String encryptedNewPwd = RsaUtils.encrypt(newPwd, (String) keyResponse.getData());
            // The map receives only the encrypted value.
            hashMap.put("newPwd", encryptedNewPwd);
            String result = new Gson().toJson(hashMap);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
            // The update's observable takes the place of the key response, so onSuccess sees the
            // result of the password change.
            return ApiServiceHolder.getService().updatePassword(body);
        })).compose(RxSchedulers.applySchedulers(this)).subscribe(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {
                ToastUtils.show("密码修改成功");
                // Pops the fragments above MainFragment and keeps MainFragment itself.
                UpdatePasswordFragment.this.popTo(MainFragment.class, false);
            }
        });
    }
}

/*
 * Changes the signed-in user's password, given the old one. checkAndSubmit validates the three
 * inputs in order and then calls requestUpdate. requestUpdate fetches an RSA public key, encrypts
 * both passwords with it inside flatMap, and posts them together with the user's phone as
 * userName. After a successful update, the user is taken back to MainFragment. The forgot-password
 * link opens UpdatePwdFragment instead.
 */
package com.galmelix.mall.aftersale;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.ObserverButton;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PasswordUpdateFragment extends BaseMvpFragment {

    private Toolbar toolbar;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private TextView forgotText;
    private ObserverButton submitButton;

    /**
     * Sets an empty arguments bundle, so the getArguments() call in initData gets an empty bundle
     * rather than null.
     */
    public static PasswordUpdateFragment newInstance() {
        Bundle args = new Bundle();
        PasswordUpdateFragment fragment = new PasswordUpdateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_old_pwd_update;
    }

    @Override
    protected void initViews() {

        toolbar = findView(R.id.toolbar);

        oldPwdEdit = findView(R.id.update_pwd_old);
        newPwdEdit = findView(R.id.update_pwd_new);
        confirmPwdEdit = findView(R.id.update_pwd_affirm);
        forgotText = findView(R.id.update_other);
        submitButton = findView(R.id.btnSubmit);

    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Sent as "userName" in the update request.
     */
    private String phone;

    @Override
    protected void initData() {

        phone = getArguments().getString("phone");

        // The value sent is the phone of the user held by UserManager.
        phone = UserManager.getUser().getPhone();

        toolbar.setNavigationOnClickListener(v -> pop());

        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start(UpdatePwdFragment.newInstance());
            }
        });

        submitButton.watchEditTexts(oldPwdEdit,newPwdEdit,confirmPwdEdit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndSubmit();
            }
        });

    }

    /**
     * The old, new and confirm passwords must each match the same pattern: 8 to 16 ASCII letters
     * or digits, where the two lookaheads reject strings made only of digits or only of letters.
     * For example, "abc12345" passes, while "12345678", "abcdefgh" and "abc_1234" fail. The
     * confirm password must then equal the new one; the new password is never compared with the
     * old.
     */
    private void checkAndSubmit(){
        if(oldPwdEdit.getText() == null || TextUtils.isEmpty(oldPwdEdit.getText())){
            ToastUtils.show("请输入旧密码");
            return;
        }
        if(!oldPwdEdit.getText().toString().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")){
            ToastUtils.show("密码格式不正确");
            return;
        }
        if(TextUtils.isEmpty(newPwdEdit.getText())){
            ToastUtils.show("请输入新密码");
            return;
        }
        if(!newPwdEdit.getText().toString().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")){
            ToastUtils.show("密码格式不正确");
            return;
        }
        if(TextUtils.isEmpty(confirmPwdEdit.getText())){
            ToastUtils.show("请输入确认密码");
            return;
        }
        if(!confirmPwdEdit.getText().toString().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")){
            ToastUtils.show("确认密码格式不正确");
            return;
        }
        if(confirmPwdEdit.getText().toString().equals(newPwdEdit.getText().toString())){
            requestUpdate();
        }else{
            ToastUtils.show("两次密码不一致");
        }
    }

    private void requestUpdate(){
        HashMap<String, Object> hashMap = new HashMap<>();
        // The lambda captures this map, and the encrypted passwords are added to it only after the
        // key arrives.
        hashMap.put("userName", phone);

        // Fetch the public key first, then send both passwords encrypted with it
        ApiServiceHolder.getService().getPublicKey()
                .flatMap((Function) (Function<BasicResponse, Observable>) stringBasicResponse -> {
                    String encryptedOldPwd = RsaUtils.encrypt(oldPwdEdit.getText().toString(),
                            (String) stringBasicResponse.getData());
                    String encryptedNewPwd = RsaUtils.encrypt(newPwdEdit.getText().toString(),
                            (String) stringBasicResponse.getData());
                    hashMap.put("oldPwd", encryptedOldPwd);
                    hashMap.put("newPwd", encryptedNewPwd);
                    String result = new Gson().toJson(hashMap);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
                    // Returning the update call from flatMap means the subscriber below receives
                    // the update response, not the key response.
                    return ApiServiceHolder.getService().updatePassword(body);
                })
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse basicResponse) {
                        ToastUtils.show("修改成功");
                        // With false, MainFragment itself stays on the stack and the fragments
                        // above it are popped.
                        popTo(MainFragment.class, false);
                    }
                });

    }

}

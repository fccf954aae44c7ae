/*
 * Drives the login screens from the me tab's avatar: SMS login with its countdown, registration
 * and its rules, password login, password reset, and WeChat login with phone binding. Each test
 * reaches LoginActivity through openLogin, which stores the launched MainActivity in main;
 * meTabName, assertSignedInAs and the second WeChat login all read that field. SMS codes are read
 * back from the test server, so only server-issued codes reach the app. One test swaps RxJava's
 * computation scheduler for a TestScheduler to drive the countdown, and the @After method restores
 * the default for the tests that follow.
 */
package com.galmelix.mall.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galmelix.mall.MainActivity;
import com.galmelix.mall.MallTest;
import com.galmelix.mall.R;
import com.galmelix.mall.config.UrlConstants;
import com.galmelix.mall.fragments.home.WebviewActivity;
import com.galmelix.mall.fragments.login.ForgetSuccessFragment;
import com.galmelix.mall.fragments.login.LoginActivity;
import com.galmelix.mall.fragments.login.LoginFragment;
import com.galmelix.mall.fragments.login.PhoneLoginFragment;
import com.galmelix.mall.fragments.login.PhoneVerifyFragment;
import com.galmelix.mall.fragments.login.RegisterFragment;
import com.galmelix.mall.fragments.login.SetPasswordFragment;
import com.galmelix.mall.fragments.login.SmsLoginFragment;
import com.galmelix.mall.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.vellanor.common.bean.User;
import com.vellanor.common.utils.UserManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class SignInJobsTest extends MallTest {

    /**
     * The number is not registered on the server when a test starts, so it takes the unregistered
     * branches.
     */
    private static final String NEW_PHONE = "13912345678";

    /**
     * Set by openLogin or launch; it must be set before meTabName runs and before the WeChat test
     * builds its intent from it.
     */
    private MainActivity main;

    @After
    public void resetClock() {
        // RxJavaPlugins handlers are global, so the TestScheduler swap would otherwise leak into
        // later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void smsLoginCountsDownAndKeepsMemberAcrossRestart() {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler timer now runs only when the test advances the clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        LoginActivity login = openLogin();
        SmsLoginFragment sms = waitShown(login, SmsLoginFragment.class);

        type(sms, R.id.code_login_phone, SEED_PHONE);
        click(sms, R.id.code_login_sms_get);
        // triggerActions runs the first tick on each poll, so the button shows 120 seconds before
        // any time passes.
        waitUntil("countdown", () -> {
            clock.triggerActions();
            return text(sms, R.id.code_login_sms_get).equals("120秒后重新获取");
        });
        assertFalse(sms.getView().findViewById(R.id.code_login_sms_get).isEnabled());
        // Advancing the full 120 seconds ends the countdown and re-enables the button.
        clock.advanceTimeBy(120, TimeUnit.SECONDS);
        idle();
        assertEquals("获取验证码", text(sms, R.id.code_login_sms_get));
        assertTrue(sms.getView().findViewById(R.id.code_login_sms_get).isEnabled());

        // The login button waits for both fields.
        assertFalse(sms.getView().findViewById(R.id.tv_login).isEnabled());
        type(sms, R.id.code_login_sms, server.lastSmsCode(SEED_PHONE));
        click(sms, R.id.tv_login);
        // A successful login finishes LoginActivity.
        waitUntil("login closes", login::isFinishing);

        assertSignedInAs(SEED_MEMBER_ID, "种子用户");
        // A new start of the app still has the member.
        main = launch();
        waitUntil("me tab shows the member", () -> "种子用户".equals(meTabName()));
    }

    @Test
    public void smsLoginRefusesWrongCode() {
        LoginActivity login = openLogin();
        SmsLoginFragment sms = waitShown(login, SmsLoginFragment.class);
        type(sms, R.id.code_login_phone, SEED_PHONE);
        click(sms, R.id.code_login_sms_get);
        waitUntil("code sent", () -> server.lastSmsCode(SEED_PHONE) != null);

        // wrong gives a six-digit code that differs from the one sent.
        type(sms, R.id.code_login_sms, wrong(server.lastSmsCode(SEED_PHONE)));
        click(sms, R.id.tv_login);
        waitUntil("server's message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.isLoggedIn());
    }

    @Test
    public void unregisteredNumberRegistersWithAgreementPages() {
        LoginActivity login = openLogin();
        SmsLoginFragment sms = waitShown(login, SmsLoginFragment.class);
        type(sms, R.id.code_login_phone, NEW_PHONE);
        click(sms, R.id.code_login_sms_get);
        AlertDialog dialog = waitDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "手机号未注册，是否立即注册"));
        assertNull(server.lastSmsCode(NEW_PHONE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RegisterFragment register = waitShown(login, RegisterFragment.class);

        // The three agreement links open the stand-in's pages.
        TextView links = register.getView().findViewById(R.id.agree_user_portal);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        // Link i must open the page of types[i], in span order.
        String[] types = {"1", "46", "44"};
        assertEquals(3, spans.length);
        for (int i = 0; i < 3; i++) {
            spans[i].onClick(links);
            // The click only records a started intent, so the test starts WebviewActivity itself
            // from that intent to read the loaded URL.
            Intent page = shadowOf(login).getNextStartedActivity();
            WebView web = start(WebviewActivity.class, page).findViewById(R.id.webview);
            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals(server.url() + "/wechat/moreInfo?type=" + types[i], url);
            // The page is fetched from the server to check that it serves HTML.
            assertTrue(serverGet(url.substring(server.url().length())).contains("<title>"));
        }

        smsCode(register, NEW_PHONE);
        type(register, R.id.forget_new_pwd, "newpass123");
        type(register, R.id.forget_affirm_pwd, "newpass123");
        click(register, R.id.ll_show_invite_code);
        type(register, R.id.code_login_referral_code_edit, "FRIEND1");
        ((TextView) register.getView().findViewById(R.id.agreement_select)).performClick();
        // The button enables only once every field is filled and the agreement is ticked.
        assertTrue(register.getView().findViewById(R.id.tv_login).isEnabled());
        click(register, R.id.tv_login);
        waitShown(login, LoginFragment.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Registration is confirmed on the server: isExist now reports true.
        assertTrue(serverGet("/v1/member-api/member/isExist?userName=" + NEW_PHONE).contains("\"checkResult\":true"));
    }

    @Test
    public void registerRules() {
        LoginActivity login = openLogin();
        SmsLoginFragment sms = waitShown(login, SmsLoginFragment.class);
        click(sms, R.id.account_register);
        RegisterFragment register = waitShown(login, RegisterFragment.class);

        // A number already registered gets no code, but the offer to log in.
        type(register, R.id.code_login_phone, SEED_PHONE);
        click(register, R.id.code_login_sms_get);
        AlertDialog dialog = waitDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "手机号已注册，是否立即登录"));
        assertNull(server.lastSmsCode(SEED_PHONE));
        // The negative button stays on the register page.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        smsCode(register, NEW_PHONE);
        type(register, R.id.forget_new_pwd, "newpass123");
        // An empty field keeps the button off.
        assertFalse(register.getView().findViewById(R.id.tv_login).isEnabled());
        // The two passwords differ on purpose, so the mismatch is refused.
        type(register, R.id.forget_affirm_pwd, "newpass124");
        // Each eye shows its own field.
        click(register, R.id.forget_new_pwd_gone);
        click(register, R.id.forget_affirm_pwd_gone);
        for (int id : new int[] {R.id.forget_new_pwd, R.id.forget_affirm_pwd}) {
            EditText field = register.getView().findViewById(id);
            assertTrue(field.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        }
        ((TextView) register.getView().findViewById(R.id.agreement_select)).performClick();
        click(register, R.id.tv_login);
        // This toast is checked with no wait, so the mismatch is caught before any server call.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        // A wrong code is refused by the server.
        type(register, R.id.forget_affirm_pwd, "newpass123");
        type(register, R.id.code_login_sms, wrong(server.lastSmsCode(NEW_PHONE)));
        click(register, R.id.tv_login);
        waitUntil("server's message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refused attempt left the number unregistered.
        assertTrue(serverGet("/v1/member-api/member/isExist?userName=" + NEW_PHONE).contains("\"checkResult\":false"));
    }

    @Test
    public void passwordLoginChecksRuleThenServer() {
        LoginActivity login = openLogin();
        PhoneLoginFragment account = accountTab(login);

        type(account, R.id.account_login_phone, SEED_PHONE);
        type(account, R.id.code_login_pwd, "abc123");
        click(account, R.id.tv_login);
        // The toast is read with no wait, so this format rule is checked in the app before any
        // request.
        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());

        // The eye shows the password, and a second tap hides it again.
        EditText pwd = account.getView().findViewById(R.id.code_login_pwd);
        click(account, R.id.account_login_pwd_gone);
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(account, R.id.account_login_pwd_gone);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(account, R.id.code_login_pwd, "abc123456");
        click(account, R.id.tv_login);
        // A password that passes the format rule goes to the server, which refuses it.
        waitUntil("server's message", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.isLoggedIn());

        type(account, R.id.code_login_pwd, SEED_PASSWORD);
        click(account, R.id.tv_login);
        waitUntil("login closes", login::isFinishing);
        assertSignedInAs(SEED_MEMBER_ID, "种子用户");
    }

    @Test
    public void forgotPasswordSetsNewOneThatLogsIn() {
        LoginActivity login = openLogin();
        PhoneLoginFragment account = accountTab(login);
        click(account, R.id.account_forget_pwd);
        PhoneVerifyFragment verify = waitShown(login, PhoneVerifyFragment.class);

        smsCode(verify, SEED_PHONE);
        // A verified code moves on to setting the new password.
        click(verify, R.id.forget_next);
        SetPasswordFragment set = waitShown(login, SetPasswordFragment.class);

        click(set, R.id.forget_submit);
        // An empty password is refused in the app.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(set, R.id.forget_new_pwd, "reset2024x");
        type(set, R.id.forget_affirm_pwd, "reset2024x");
        click(set, R.id.forget_submit);
        ForgetSuccessFragment done = waitShown(login, ForgetSuccessFragment.class);
        click(done, R.id.forget_set_success_btn);
        waitShown(login, LoginFragment.class);

        // The reset ends on LoginFragment, so the account tab is fetched again for the new login.
        account = accountTab(login);
        type(account, R.id.account_login_phone, SEED_PHONE);
        type(account, R.id.code_login_pwd, "reset2024x");
        click(account, R.id.tv_login);
        waitUntil("login closes", login::isFinishing);
        assertSignedInAs(SEED_MEMBER_ID, "种子用户");
    }

    @Test
    public void wechatLoginBindsPhoneThenLogsInDirectly() {
        LoginActivity login = openLogin();
        LoginFragment host = waitShown(login, LoginFragment.class);
        click(host, R.id.wechat_login);
        // The WeChat app id comes from the server; the test waits for it before answering as
        // WeChat.
        waitUntil("config", () -> "wx5d1c0a7e9b2f4a10".equals(UrlConstants.wechatAppId));
        wechatAnswers("wxcode1");

        // An unbound WeChat user is sent to phone verification, which binds the member.
        PhoneVerifyFragment bind = waitShown(login, PhoneVerifyFragment.class);
        smsCode(bind, SEED_PHONE);
        click(bind, R.id.forget_next);
        waitUntil("login closes", login::isFinishing);
        assertSignedInAs(SEED_MEMBER_ID, "种子用户");

        // Signed out again, the same WeChat user now logs in at once.
        UserManager.logout();
        // The test restarts login directly from main, because the earlier LoginActivity has
        // finished.
        login = start(LoginActivity.class, new Intent(main, LoginActivity.class));
        click(waitShown(login, LoginFragment.class), R.id.wechat_login);
        idle();
        wechatAnswers("wxcode1");
        waitUntil("login closes", login::isFinishing);
        // The second answer with the same code signs in with no binding step.
        assertEquals(SEED_MEMBER_ID, UserManager.getUser().getMemberId());
    }

    /** The me tab's avatar while signed out opens the login screen; it is started with that intent. */
    private LoginActivity openLogin() {
        main = launch();
        click(meTab(main), R.id.my_head);
        // Robolectric records the started intent without running it, so the test starts
        // LoginActivity itself.
        return start(LoginActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Taps the account tab of the login screen. */
    private PhoneLoginFragment accountTab(LoginActivity login) {
        // The tab strip's first child holds the tabs, and tab 1 is the account tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) login.findViewById(R.id.sldtbl_login)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        idle();
        return waitShown(login, PhoneLoginFragment.class);
    }

    /** WeChat's answer to the auth request, as the WeChat app delivers it to WXEntryActivity. */
    private void wechatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // ERR_OK with a code is the answer for an approved login.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtras(extras);
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        intent.putExtra("_mmessage_sdkVersion", Build.SDK_INT);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum",
                com.tencent.mm.opensdk.channel.a.a.a(null, Build.SDK_INT, "com.tencent.mm"));
        // The entry activity must finish once it has handled the answer.
        assertTrue(start(WXEntryActivity.class, intent).isFinishing());
    }

    /** The member is kept with a token the server issued, and the me tab shows the member. */
    private void assertSignedInAs(String memberId, String nick) {
        User user = UserManager.getUser();
        assertEquals(memberId, user.getMemberId());
        // The token proves to be server-issued when the page fetched with it greets the member by
        // nick.
        assertTrue(serverGet("/wechat/goodDetail?productId=1001&st=" + user.getToken()).contains("欢迎您，" + nick));
        waitUntil("me tab shows " + nick, () -> nick.equals(meTabName()));
    }

    private String meTabName() {
        return text(meTab(main), R.id.my_name);
    }

    /** Types the phone number, has the code sent and types it in. */
    private static void smsCode(Fragment f, String phone) {
        type(f, R.id.code_login_phone, phone);
        click(f, R.id.code_login_sms_get);
        // The test waits until the server has recorded a code for this phone, then types that
        // code.
        waitUntil("code sent", () -> server.lastSmsCode(phone) != null);
        type(f, R.id.code_login_sms, server.lastSmsCode(phone));
    }

    private static AlertDialog waitDialog() {
        // The latest dialog can be an old one, so it must also be showing.
        waitUntil("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String wrong(String code) {
        // Example: for "000000" it returns "111111"; for any other code it returns "000000".
        return code.equals("000000") ? "111111" : "000000";
    }
}

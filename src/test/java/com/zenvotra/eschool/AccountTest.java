/*
 * Robolectric tests that drive the account screens through their widgets and check the screens,
 * toasts and saved preferences that follow. They cover resetting a forgotten password by SMS code,
 * logging in from the student client, registering a student by identity and binding a phone,
 * registering a tourist, and re-binding a mobile number. Each flow types into EditTexts by id,
 * clicks, and passes the expected next activity class to follow. Failing cases check the toast and
 * then that the screen neither finishes nor starts another. The password test restores the account
 * it changes.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvotra.common.app.activity.BunblingMobileSuccessActivity;
import com.zenvotra.common.app.activity.BundlingMobileActivity;
import com.zenvotra.common.app.activity.ChooseSchoolActivity;
import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.app.activity.ESLoginStudentActivity;
import com.zenvotra.common.app.activity.ESReSetPwdActivity;
import com.zenvotra.common.app.activity.ESReSetPwdEnsureActivity;
import com.zenvotra.common.app.activity.ESRebindMobileActiviy;
import com.zenvotra.common.app.activity.ESRebindMobileSuccessActivity;
import com.zenvotra.common.app.activity.ESRegisterActivity;
import com.zenvotra.common.app.activity.VerifyIdentityActivity;
import com.zenvotra.common.app.activity.WelcomeStudentActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.eschool.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs A4–A8: forgotten password, student client, student registration, tourist registration, re-bind mobile. */
public class AccountTest extends AppTestBase {

    /**
     * The SMS code every test types as the correct one; the wrong-code tests type 000000 instead.
     */
    private static final String CODE = "246810";

    @Before
    public void fixSmsCode() {
        // Set before each test and cleared after it, so the property never outlives a single test.
        System.setProperty("stub.smsCode", CODE);
    }

    @After
    public void freeSmsCode() {
        System.clearProperty("stub.smsCode");
    }

    /**
     * Fills both login fields, presses login and expects MainActivity to be the next screen,
     * returning it.
     */
    private MainActivity login(Activity login, String account, String pwd) throws Exception {
        type(login, R.id.login_username_et, account);
        type(login, R.id.login_pwd_et, pwd);
        click(root(login), R.id.login_btn);
        return follow(MainActivity.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for a toast other than the one shown last before the action. */
    private static String nextToast(String before) throws Exception {
        // waitFor gets a supplier that stays null until the latest toast text differs from before;
        // passing null accepts any toast. Passing the previous text matters when an older toast is
        // still the latest, as after requesting a code.
        return waitFor(() -> {
            String t = ShadowToast.getTextOfLatestToast();
            return t != null && !t.equals(before) ? t : null;
        });
    }

    /**
     * Checks that a refused action leaves the user in place: after a short pause and idle(), no
     * activity has been started and this one is not finishing.
     */
    private void assertStays(Activity a) throws Exception {
        Thread.sleep(300);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    /**
     * Shared start of the reset tests: from login it opens the reset screen, enters the phone,
     * asks for a code and expects the success toast.
     */
    private ESReSetPwdActivity resetScreenWithCode(ESLoginActivity login, String phone) throws Exception {
        click(root(login), R.id.forget_password_tv);
        ESReSetPwdActivity reset = follow(ESReSetPwdActivity.class);
        type(reset, R.id.et_reset_iphone, phone);
        click(root(reset), R.id.tv_reset_authcode);
        assertEquals("获取验证码成功", nextToast(null));
        return reset;
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndTheNewOneLogsIn() throws Exception {
        ESLoginActivity login = toLoginScreen();
        ESReSetPwdActivity reset = resetScreenWithCode(login, "13800000002");
        type(reset, R.id.et_reset_authcode, CODE);
        click(root(reset), R.id.btn_next_step);
        ESReSetPwdEnsureActivity ensure = follow(ESReSetPwdEnsureActivity.class);
        // Moving on from the code step closes the reset screen.
        assertTrue(reset.isFinishing());

        type(ensure, R.id.et_reset_ensure_fir_pwd, "abc1234");
        type(ensure, R.id.et_reset_ensure_repassword, "abc1234");
        click(root(ensure), R.id.btn_reset_ensure);
        // The ensure screen finishing marks the reset as done, and the latest toast must then be
        // the success string.
        try {
            waitFor(ensure::isFinishing);
            assertEquals(app.getString(R.string.password_success), ShadowToast.getTextOfLatestToast());

            login(login, "teacher2", "abc1234");
        } finally {
            // Runs even when an assert fails, so teacher2's password is put back for any later
            // test that logs in with it.
            restorePassword("teacher2", "1002", "abc1234");
        }
    }

    @Test
    public void wrongSmsCodeShowsTheServerMessageAndStays() throws Exception {
        ESReSetPwdActivity reset = resetScreenWithCode(toLoginScreen(), "13800000001");
        type(reset, R.id.et_reset_authcode, "000000");
        click(root(reset), R.id.btn_next_step);
        // The code-request toast is still the latest one, so it is passed in to make nextToast
        // wait for the server's reply instead of returning the old text.
        assertEquals("验证码错误或已过期", nextToast("获取验证码成功"));
        assertStays(reset);
    }

    @Test
    public void newPasswordsThatDifferOrAreTooShortAreRefused() throws Exception {
        // Launched directly with the code and phone extras the code step would pass, skipping the
        // SMS flow.
        ESReSetPwdEnsureActivity ensure = launch(ESReSetPwdEnsureActivity.class,
                new Intent(app, ESReSetPwdEnsureActivity.class).putExtra("code", CODE).putExtra("phone", "13800000001"));
        type(ensure, R.id.et_reset_ensure_fir_pwd, "abc1234");
        type(ensure, R.id.et_reset_ensure_repassword, "abc1235");
        click(root(ensure), R.id.btn_reset_ensure);
        // Read straight after the click, with no wait, as this check raises its toast at once.
        assertEquals(app.getString(R.string.Two_input_password), ShadowToast.getTextOfLatestToast());

        type(ensure, R.id.et_reset_ensure_fir_pwd, "abc");
        type(ensure, R.id.et_reset_ensure_repassword, "abc");
        click(root(ensure), R.id.btn_reset_ensure);
        // abc has 3 characters, below the 6 to 12 range the toast names.
        assertEquals("密码长度需在6-12位之间", ShadowToast.getTextOfLatestToast());
        assertStays(ensure);
    }

    @Test
    public void studentClientLogsInFromTheStudentWelcome() throws Exception {
        // With the student client type saved, logging out is expected to land on
        // WelcomeStudentActivity rather than the general login.
        SharedUtil.putInt(app, "PRE_CLIENT_TYPE", ClientType.STUDENT.value());
        MainActivity main = login(toLoginScreen(), "student1", "123456");
        mainTab(main, 3); // 我的
        click(root(main), R.id.btnExit);
        // Exit opens a confirmation popup; its confirm button is clicked inside the popup's own
        // content view, which is not under the activity root.
        click(waitFor(() -> shadowOf(app).getLatestPopupWindow()).getContentView(), R.id.dialog_update_ensure);

        WelcomeStudentActivity welcome = follow(WelcomeStudentActivity.class);
        click(root(welcome), R.id.btn_login);
        ESLoginStudentActivity login = follow(ESLoginStudentActivity.class);
        login(login, "student1", "123456");
        assertEquals(ClientType.STUDENT, AppUtil.getAccountType(app));
    }

    @Test
    public void studentRegistersByIdentityBindsAPhoneAndLogsInWithIt() throws Exception {
        WelcomeStudentActivity welcome = launch(WelcomeStudentActivity.class, new Intent(app, WelcomeStudentActivity.class));
        click(root(welcome), R.id.btn_reg);
        ChooseSchoolActivity choose = follow(ChooseSchoolActivity.class);
        ListView list = (ListView) choose.findViewById(R.id.listview);
        // The school list fills in later, so the test waits until all 3 rows are present before
        // searching them.
        waitFor(() -> list.getAdapter().getCount() == 3);
        View row = null;
        // Stops at the first row whose texts include the school name; if none matches, row stays
        // null and tap throws, failing the test.
        for (int i = 0; row == null && i < 3; i++) {
            View v = row(list, i);
            row = texts(v).contains("示范职业技术学院") ? v : null;
        }
        tap(row.findViewById(R.id.room_name_tv));

        VerifyIdentityActivity verify = follow(VerifyIdentityActivity.class);
        assertTrue(texts(root(verify)).contains("示范职业技术学院"));
        type(verify, R.id.verfy_username_et, "赵强");
        type(verify, R.id.verfy_code_et, "300015"); // 学号或身份证后6位: the end of his ID card number
        click(root(verify), R.id.btn_verfy_submit);
        BundlingMobileActivity bundling = follow(BundlingMobileActivity.class);

        type(bundling, R.id.bundling_mobile_mobile, "13900000003");
        type(bundling, R.id.bundling_mobile_mobile_again, "13900000003");
        click(root(bundling), R.id.bundling_mobile_next);
        BunblingMobileSuccessActivity done = follow(BunblingMobileSuccessActivity.class);
        assertTrue(texts(root(done)).contains("已绑定新手机号：13900000003"));

        click(root(done), R.id.rebind_mobile_over);
        ESLoginActivity login = follow(ESLoginActivity.class);
        // The login screen is expected to come prefilled with the newly bound phone, which then
        // logs in with password 123456.
        assertEquals("13900000003", ((EditText) login.findViewById(R.id.login_username_et)).getText().toString());
        login(login, "13900000003", "123456");
    }

    @Test
    public void unknownStudentShowsTheServerMessage() throws Exception {
        // Launched directly with KEY_ID 1001 instead of choosing a school from the list.
        VerifyIdentityActivity verify = launch(VerifyIdentityActivity.class,
                new Intent(app, VerifyIdentityActivity.class).putExtra("KEY_ID", "1001"));
        type(verify, R.id.verfy_username_et, "赵强");
        type(verify, R.id.verfy_code_et, "2099999999");
        click(root(verify), R.id.btn_verfy_submit);
        assertEquals("未找到该学生，请核对姓名和学号", nextToast(null));
        assertStays(verify);
    }

    @Test
    public void differingPhonesAreRefusedBeforeBinding() throws Exception {
        BundlingMobileActivity bundling = launch(BundlingMobileActivity.class,
                new Intent(app, BundlingMobileActivity.class).putExtra("KEY_ID", "2003").putExtra("KEY_TITLE", "k"));
        type(bundling, R.id.bundling_mobile_mobile, "13900000004");
        type(bundling, R.id.bundling_mobile_mobile_again, "13900000005");
        click(root(bundling), R.id.bundling_mobile_next);
        assertEquals("手机输入不一致，请重新输入", nextToast(null));
        assertStays(bundling);
    }

    @Test
    public void touristRegistersAndLandsOnTheMainScreen() throws Exception {
        ESRegisterActivity reg = launch(ESRegisterActivity.class, new Intent(app, ESRegisterActivity.class));
        assertTrue(texts(root(reg)).contains("用户注册")); // the form's title, before anything is sent
        type(reg, R.id.et_iphone, "13712345678");
        type(reg, R.id.et_password, "pass123");
        type(reg, R.id.et_rePassword, "pass123");
        click(root(reg), R.id.reg_btn);
        follow(MainActivity.class);
        // Registration logs the new account straight in, with the tourist account type.
        assertEquals(ClientType.TOURIST, AppUtil.getAccountType(app));
    }

    @Test
    public void takenPhoneCannotRegister() throws Exception {
        ESRegisterActivity reg = launch(ESRegisterActivity.class, new Intent(app, ESRegisterActivity.class));
        type(reg, R.id.et_iphone, "13700000001");
        type(reg, R.id.et_password, "pass123");
        type(reg, R.id.et_rePassword, "pass123");
        click(root(reg), R.id.reg_btn);
        assertEquals("该账号已注册", nextToast(null));
        assertStays(reg);
    }

    /**
     * Shared start of the re-bind tests: logs in with password 123456, opens re-bind from tab 3,
     * enters the new phone and expects the code-request success toast.
     */
    private ESRebindMobileActiviy rebindScreenWithCode(String account, String phone) throws Exception {
        MainActivity main = login(toLoginScreen(), account, "123456");
        mainTab(main, 3); // 我的
        click(root(main), R.id.rebind_mobile);
        ESRebindMobileActiviy rebind = follow(ESRebindMobileActiviy.class);
        type(rebind, R.id.rebind_mobile_mobile, phone);
        click(root(rebind), R.id.rebind_mobile_getcode);
        assertEquals("获取验证码成功", nextToast(null));
        return rebind;
    }

    @Test
    public void rebindMobileBindsTheNewPhoneAndItsButtonLogsOut() throws Exception {
        ESRebindMobileActiviy rebind = rebindScreenWithCode("student2", "13811112222");
        // The screen shows the currently bound phone masked; for student2 that is 139****0002.
        assertTrue(texts(root(rebind)).contains("139****0002"));
        type(rebind, R.id.rebind_mobile_code, CODE);
        click(root(rebind), R.id.rebind_mobile_next);
        ESRebindMobileSuccessActivity done = follow(ESRebindMobileSuccessActivity.class);
        // Once binding succeeds, the saved login account becomes the new phone.
        assertEquals("13811112222", SharedUtil.getString(app, "PRE_LOGIN_ACCOUNT", ""));

        click(root(done), R.id.rebind_mobile_over);
        follow(ESLoginActivity.class);
        // The default of true makes this fail when the key is missing, so only an explicit false
        // passes, showing that the finish button logged out.
        assertFalse(SharedUtil.getBoolean(app, "PRE_APP_IS_LOGIN", true));
    }

    @Test
    public void rebindWithAWrongCodeShowsTheServerMessage() throws Exception {
        ESRebindMobileActiviy rebind = rebindScreenWithCode("leader1", "13811113333");
        type(rebind, R.id.rebind_mobile_code, "000000");
        click(root(rebind), R.id.rebind_mobile_next);
        assertEquals("验证码错误或已过期", nextToast("获取验证码成功"));
        assertStays(rebind);
    }

    @Test
    public void rebindChecksTheNumberShownNotTheOneTheCodeWentTo() throws Exception {
        ESRebindMobileActiviy rebind = rebindScreenWithCode("teacher1", "13811114444");
        // The code went to 13811114444, but the field is then changed to a 10-digit number, which
        // the screen refuses even with the right code.
        type(rebind, R.id.rebind_mobile_mobile, "1381111444");
        type(rebind, R.id.rebind_mobile_code, CODE);
        click(root(rebind), R.id.rebind_mobile_next);
        // Read without waiting, as the phone check raises its toast on the click itself.
        assertEquals("输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertStays(rebind);
    }
}

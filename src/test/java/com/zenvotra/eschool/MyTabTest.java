/*
 * Drives the personal tab of the main screen and the settings screens behind it under Robolectric,
 * against the stub server. Tests log a test account in through the login screen, or launch a
 * screen directly with an Intent. They fill fields, click by view id, and then read toasts,
 * popups, shared preferences and the rows the stub server stored. The password test and the about
 * test change shared server state: one changes an account's password and the other edits the app
 * seed section. Each restores that state in a finally block so later tests still start from the
 * seeded values.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.update.UmengUpdateAgent;
import com.zenvotra.common.app.activity.AboutDetailWebActivity;
import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.app.activity.myself.AppDownloadQRCodeAcitvity;
import com.zenvotra.common.app.activity.myself.ChangePhoneActivity;
import com.zenvotra.common.app.activity.myself.CommonActivity;
import com.zenvotra.common.app.activity.myself.MyAboutActivity;
import com.zenvotra.common.app.activity.myself.MyFeedbackActivity;
import com.zenvotra.common.app.activity.myself.PersonInfoActivity;
import com.zenvotra.common.app.activity.myself.SetAutoUpDateActivity;
import com.zenvotra.common.app.activity.myself.SetPrivateActivity;
import com.zenvotra.common.app.activity.myself.SetPwdActivity;
import com.zenvotra.common.app.activity.myself.TextSizeActivity;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.zone.activity.ZoneMyDeatilActivity;
import com.zenvotra.eschool.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import server.StubServer;

/** Jobs C1–C7: the My tab's menu and the settings screens. */
public class MyTabTest extends AppTestBase {

    /**
     * Opens a fresh login screen and hands it to loginOn, returning the main screen that follows a
     * successful login.
     */
    private MainActivity login(String account, String pwd) throws Exception {
        return loginOn(toLoginScreen(), account, pwd);
    }

    /**
     * Works on a login screen that is already open, so the password test can reuse the one it
     * lands on after logout. It types both fields, presses the login button and then follows into
     * MainActivity.
     */
    private MainActivity loginOn(ESLoginActivity login, String account, String pwd) throws Exception {
        type(login, R.id.login_username_et, account);
        type(login, R.id.login_pwd_et, pwd);
        click(root(login), R.id.login_btn);
        return follow(MainActivity.class);
    }

    /**
     * Tab index 3 must stay in step with the main screen's tab order. The root view is returned so
     * callers can find that tab's menu ids from it.
     */
    private static View myTab(MainActivity main) {
        mainTab(main, 3); // 我的
        return root(main);
    }

    /**
     * setText replaces the whole field content in one step instead of sending key events; text
     * watchers on the field still fire.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The check yields the text only when the latest toast equals it and yields null otherwise.
     * Only the newest toast is compared, so a matching toast that was already covered by another
     * one does not count.
     */
    private static String toast(String text) throws Exception {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null);
    }

    private String url(String path) {
        return "http://" + serverHost() + path;
    }

    // ---------------------------------------------------------------- C1 change password

    @Test
    public void changedPasswordLogsOutAndTheNewOneLogsIn() throws Exception {
        MainActivity main = login("leader1", "123456");
        click(myTab(main), R.id.cmtAmendPwd);
        SetPwdActivity set = follow(SetPwdActivity.class);
        // The finally block puts the original password back whatever fails in between, so every
        // later login with the seeded password still works.
        try {
            type(set, R.id.password_old, "123456");
            type(set, R.id.password_new, "abc12345");
            type(set, R.id.password_comfirm, "abc12345");
            click(root(set), R.id.title_right_btn);
            // Waits for the success toast before following, because the login screen is only
            // started on the success path.
            toast(app.getString(R.string.password_success));
            ESLoginActivity login = follow(ESLoginActivity.class);
            assertTrue(set.isFinishing());
            // Logging in with the new password proves the stub server stored it, not only that the
            // screen accepted it.
            loginOn(login, "leader1", "abc12345");
        } finally {
            restorePassword("leader1", "1000", "abc12345");
        }
    }

    /**
     * Launches the screen without logging in. It reads the latest toast straight after the click,
     * with no waiting, so it only fits refusals raised on the main thread before any request.
     * assertFalse confirms the screen stayed open.
     */
    private String submitPwd(String old, String pwd, String confirm) {
        SetPwdActivity set = launch(SetPwdActivity.class, new Intent(app, SetPwdActivity.class));
        type(set, R.id.password_old, old);
        type(set, R.id.password_new, pwd);
        type(set, R.id.password_comfirm, confirm);
        click(root(set), R.id.title_right_btn);
        assertFalse(set.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void emptyPasswordIsRefused() {
        // Only the new and confirm fields are empty; the old field holds a valid value.
        assertEquals(app.getString(R.string.Password_cannot_be_empty), submitPwd("123456", "", ""));
    }

    @Test
    public void differingNewPasswordsAreRefused() {
        // The two new entries differ only in their last character.
        assertEquals(app.getString(R.string.Two_input_password), submitPwd("123456", "abc12345", "abc12346"));
    }

    @Test
    public void newPasswordEqualToTheOldIsRefused() {
        // The new password repeats the old one exactly, and both pass the length rule, so only the
        // sameness check can refuse it.
        assertEquals("新密码不能和要修改的密码一致", submitPwd("123456", "123456", "123456"));
    }

    @Test
    public void passwordOutside6To12IsRefused() {
        // Five and thirteen characters, one on each side of the 6 to 12 range that the message
        // names.
        assertEquals("密码长度需在6-12位之间", submitPwd("123456", "abcde", "abcde"));
        assertEquals("密码长度需在6-12位之间", submitPwd("123456", "abcdefghijklm", "abcdefghijklm"));
    }

    @Test
    public void wrongOldPasswordShowsTheServerMessageAndStays() throws Exception {
        // The server rejects the wrong old password. The message comes back as a toast, the screen
        // stays open, and the login flag in shared preferences is still true, so the failure does
        // not log the user out.
        MainActivity main = login("teacher1", "123456");
        click(myTab(main), R.id.cmtAmendPwd);
        SetPwdActivity set = follow(SetPwdActivity.class);
        type(set, R.id.password_old, "654321");
        type(set, R.id.password_new, "abc12345");
        type(set, R.id.password_comfirm, "abc12345");
        click(root(set), R.id.title_right_btn);
        toast("原密码错误");
        assertFalse(set.isFinishing());
        assertTrue(SharedUtil.getBoolean(app, "PRE_APP_IS_LOGIN", false));
    }

    // ---------------------------------------------------------------- C2 feedback

    @Test
    public void feedbackIsStoredWithItsAuthor() throws Exception {
        // The text is typed with spaces on both sides, while the stored suggestion has none, so
        // the app trims before sending. The last row of the feedback table is the one this submit
        // added.
        MainActivity main = login("teacher1", "123456");
        click(myTab(main), R.id.my_feedback);
        MyFeedbackActivity feedback = follow(MyFeedbackActivity.class);
        type(feedback, R.id.feedback_et, "  希望增加课表提醒功能  ");
        click(root(feedback), R.id.commit_feedback_btn);
        toast(app.getString(R.string.feedback_sucess));
        assertTrue(feedback.isFinishing());
        JsonArray rows = StubServer.started().rows("feedback");
        JsonObject last = rows.get(rows.size() - 1).getAsJsonObject();
        assertEquals("1001", last.get("accountId").getAsString());
        assertEquals("希望增加课表提醒功能", last.get("suggestion").getAsString());
    }

    /**
     * Launched without login and submitted through the title button. The screen must stay open and
     * the latest toast carries the refusal.
     */
    private String submitFeedback(String text) {
        MyFeedbackActivity feedback = launch(MyFeedbackActivity.class, new Intent(app, MyFeedbackActivity.class));
        type(feedback, R.id.feedback_et, text);
        click(root(feedback), R.id.title_right_btn);
        assertFalse(feedback.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void blankFeedbackIsRefused() {
        // Only spaces: after trimming nothing is left.
        assertEquals("反馈意见不能为空!", submitFeedback("    "));
    }

    @Test
    public void feedbackUnderSixCharactersAfterTrimIsRefused() {
        // Trims to "ab c", which holds three non-space characters, below the six the message asks
        // for.
        assertEquals("最少输入6个非空格字符!", submitFeedback("  ab c  "));
    }

    // ---------------------------------------------------------------- C3 about

    @Test
    public void aboutShowsVersionOffersANewerBuildHelpPagesAndTheAppQr() throws Exception {
        // The seed section's latestVersion is raised above the installed build. A deep copy keeps
        // the old value for the finally block. After login the test waits until the "version"
        // preference holds the raised value, so the about screen compares against it.
        JsonObject seed = StubServer.started().seedSection("app");
        JsonObject before = seed.deepCopy();
        seed.addProperty("latestVersion", "2.1.10");
        try {
            MainActivity main = login("teacher1", "123456");
            waitFor(() -> "2.1.10".equals(SharedUtil.getString(app, "version", "")));
            click(myTab(main), R.id.my_about);
            MyAboutActivity about = follow(MyAboutActivity.class);
            // The version label shows the installed build with a leading V, not the server's
            // latest version.
            assertEquals("V2.1.3", ((TextView) about.findViewById(R.id.version_number)).getText().toString());

            // A newer server version makes the update button open a confirm popup instead of a
            // toast.
            click(root(about), R.id.version_update_btn);
            View popup = waitFor(() -> shadowOf(app).getLatestPopupWindow()).getContentView();
            assertTrue(texts(popup).contains("检测到最新版本，是否马上更新"));

            click(root(about), R.id.btn_app_helper);
            AboutDetailWebActivity help = follow(AboutDetailWebActivity.class);
            assertTrue(texts(root(help)).contains("使用帮助"));
            // The help page's address is passed in the KEY_URL extra, and its query selects the
            // help type.
            assertTrue(help.getIntent().getStringExtra("KEY_URL").endsWith("clientTypeEnum=2&type=2"));

            click(root(about), R.id.btn_app_qrcode);
            AppDownloadQRCodeAcitvity qr = follow(AppDownloadQRCodeAcitvity.class);
            assertTrue(((ImageView) qr.findViewById(R.id.about_qrcode_img)).getDrawable() != null);
        } finally {
            seed.add("latestVersion", before.get("latestVersion"));
        }
    }

    @Test
    public void sameLatestVersionIsUpToDate() {
        // Preferences are seeded directly, with no login. The stored version equals the installed
        // build without its V, so the update button reports up to date with a toast rather than a
        // popup.
        SharedUtil.putString(app, "version", "2.1.3");
        SharedUtil.putString(app, "updateUrl", url("/files/eschool.apk"));
        MyAboutActivity about = launch(MyAboutActivity.class, new Intent(app, MyAboutActivity.class));
        click(root(about), R.id.version_update_btn);
        assertEquals("已经是最新版本了!", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- C5 profile fields

    @Test
    public void profileShowsTheTeachersFieldsFromUserInfo() throws Exception {
        // Follows the user header to the zone detail, then to the personal info screen. The
        // expected values are the teacher's seeded user info, including a masked id number.
        MainActivity main = login("teacher1", "123456");
        View my = myTab(main);
        assertEquals("王建国", ((TextView) my.findViewById(R.id.my_user_name)).getText().toString());
        click(my, R.id.layout_user);
        ZoneMyDeatilActivity zone = follow(ZoneMyDeatilActivity.class);
        click(root(zone), R.id.cmt_my_detail);
        PersonInfoActivity info = follow(PersonInfoActivity.class);
        assertTrue(texts(root(info)).containsAll(java.util.Arrays.asList("王建国", "13800000001", "男",
                "信息工程系", "T1001", "1982-06-01", "33010019820601****")));
        // The student number row, the parent view of stuno, is hidden for a teacher account.
        assertEquals(View.GONE, ((View) info.findViewById(R.id.stuno).getParent()).getVisibility());
    }

    // ---------------------------------------------------------------- C6 settings screens

    @Test
    public void commonSettingsOpenTextSizeAndAutoUpdate() throws Exception {
        // Expected sizes are converted from sp to pixels with the same display metrics, with a
        // tolerance of 0.01 px. The big option gives 20 sp and the small option 12 sp.
        CommonActivity common = launch(CommonActivity.class, new Intent(app, CommonActivity.class));
        click(root(common), R.id.cmtTextSize);
        TextSizeActivity size = follow(TextSizeActivity.class);
        TextView preview = (TextView) size.findViewById(R.id.textshow_tv);
        click(root(size), R.id.rabtnBig);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                app.getResources().getDisplayMetrics()), preview.getTextSize(), 0.01f);
        click(root(size), R.id.rabtnSmall);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                app.getResources().getDisplayMetrics()), preview.getTextSize(), 0.01f);

        // The common settings screen is still alive after the text size screen opened, so its root
        // can be clicked again.
        click(root(common), R.id.cmtAutoUpdate);
        SetAutoUpDateActivity update = follow(SetAutoUpDateActivity.class);
        // sUpdateOnlyWifi is a private static field of the update agent, read by reflection. It is
        // set to false first so that a true value afterwards can only come from the tap.
        Field onlyWifi = UmengUpdateAgent.class.getDeclaredField("sUpdateOnlyWifi");
        onlyWifi.setAccessible(true);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // On this screen btn_take_photo turns on wifi-only updates and leaves the screen open;
        // btn_cancel closes it.
        click(root(update), R.id.btn_take_photo);
        assertTrue(onlyWifi.getBoolean(null));
        assertFalse(update.isFinishing());
        click(root(update), R.id.btn_cancel);
        assertTrue(update.isFinishing());
    }

    @Test
    public void privacySwitchKeepsFriendVerification() {
        // Each getBoolean default is the opposite of the expected value, so neither assertion can
        // pass just because the key is missing.
        SetPrivateActivity privacy = launch(SetPrivateActivity.class, new Intent(app, SetPrivateActivity.class));
        CheckBox verify = (CheckBox) privacy.findViewById(R.id.switch_verify);
        tap(verify);
        assertTrue(SharedUtil.getBoolean(app, "PRE_ADD_FRIEND_IS_VERIFY", false));
        tap(verify);
        assertFalse(SharedUtil.getBoolean(app, "PRE_ADD_FRIEND_IS_VERIFY", true));
        // The toast from the second tap confirms that verification was switched off.
        assertEquals("已设置为加好友不需要验证", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacySwitchShowsTheSavedChoiceWhenReopened() {
        // A fresh instance of the screen must read the choice saved by the earlier tap when it
        // sets up the checkbox.
        SetPrivateActivity privacy = launch(SetPrivateActivity.class, new Intent(app, SetPrivateActivity.class));
        tap(privacy.findViewById(R.id.switch_verify));
        privacy.finish();
        SetPrivateActivity again = launch(SetPrivateActivity.class, new Intent(app, SetPrivateActivity.class));
        assertTrue(((CheckBox) again.findViewById(R.id.switch_verify)).isChecked());
    }

    @Test
    public void changedPhoneGoesToTheOpenProfile() {
        // The profile screen is launched first so it is open when the change screen saves. The new
        // number must then appear in its phone field.
        PersonInfoActivity info = launch(PersonInfoActivity.class, new Intent(app, PersonInfoActivity.class));
        ChangePhoneActivity change = launch(ChangePhoneActivity.class, new Intent(app, ChangePhoneActivity.class));
        // Ten digits are refused and the screen stays open.
        type(change, R.id.phone_change_et, "1391234567");
        click(root(change), R.id.title_right_btn);
        assertEquals("输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        // Eleven digits with spaces around them are accepted, and the profile shows them trimmed.
        type(change, R.id.phone_change_et, " 13912345678 ");
        click(root(change), R.id.title_right_btn);
        assertTrue(change.isFinishing());
        assertEquals("13912345678", ((TextView) info.findViewById(R.id.phone_set)).getText().toString());
    }

    // ---------------------------------------------------------------- C7 clear cache

    private static String menuText(View item) {
        // The first text found in the menu item is its label, which carries the cache size.
        return texts(item).get(0);
    }

    @Test
    public void clearCacheEmptiesTheCacheAndResetsTheLabel() throws Exception {
        MainActivity main = login("teacher1", "123456");
        File junk = new File(app.getCacheDir(), "junk.bin");
        // A 20 KiB file in the cache dir makes the label show a size in KB.
        Files.write(junk.toPath(), new byte[20 * 1024]);
        View my = myTab(main);
        View item = my.findViewById(R.id.cmtClearCache);
        // The label itself is the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(menuText(item), menuText(item).startsWith("清除缓存\t") && menuText(item).endsWith("KB"));
        click(my, R.id.cmtClearCache);
        View popup = waitFor(() -> shadowOf(app).getLatestPopupWindow()).getContentView();
        assertTrue(texts(popup).contains(app.getString(R.string.clear_localdata_confirm)));
        click(popup, R.id.dialog_update_ensure);
        // Success shows as the label switching to the cleared text; the file must also be gone
        // from the cache dir.
        waitFor(() -> app.getString(R.string.clear_localdata).equals(menuText(item)));
        assertFalse(junk.exists());
    }

    @Test
    public void touristCannotClearTheCache() throws Exception {
        MainActivity main = login("tourist1", "123456");
        View my = myTab(main);
        // Keeps the newest popup from before the click. If the same object is still the newest
        // afterwards, no confirm popup was opened for the tourist.
        android.widget.PopupWindow before = shadowOf(app).getLatestPopupWindow();
        click(my, R.id.cmtClearCache);
        assertEquals("您现在是游客模式，不能使用其它功能", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getLatestPopupWindow() == before);
    }
}

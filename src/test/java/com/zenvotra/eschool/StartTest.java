/*
 * Robolectric tests of launch, login and logout. A staff login opens MainActivity with four pages
 * and a relaunch through WelcomeActivity reaches MainActivity again, login errors keep the login
 * screen, and logout clears the saved login flag and password. Logout leads to the staff login
 * screen, or to the student welcome when the stored client type is STUDENT. find is also used by
 * RoomsTest to locate a view inside a popup.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.app.activity.WelcomeStudentActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.eschool.ui.WelcomeActivity;
import com.zenvotra.veducloud.activity.NewVeduCloudActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs A1–A3: first launch, staff login and auto-login, logout. */
public class StartTest extends AppTestBase {

    private MainActivity login(ESLoginActivity login, String account, String pwd) throws Exception {
        submitLogin(login, account, pwd);
        return follow(MainActivity.class);
    }

    @Test
    public void firstLaunchShowsGuideThenLogin() throws Exception {
        ESLoginActivity login = toLoginScreen();
        // The only check is that the login screen shows some text.
        assertTrue(texts(login.getWindow().getDecorView()).size() > 0);
    }

    @Test
    public void staffLoginOpensFourTabsAndRelaunchLogsInAgain() throws Exception {
        MainActivity main = login(toLoginScreen(), "teacher1", "123456");
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // A successful login stores the login flag as true and the first-launch flag as false.
        assertTrue(SharedUtil.getBoolean(app, "PRE_APP_IS_LOGIN", false));
        assertFalse(SharedUtil.getBoolean(app, "PRE_APP_IS_FIRST_LAUNCH", true));
        // The vedu tab starts NewVeduCloudActivity rather than switching pages; the shadow
        // application reports the next started intent.
        click(main.getWindow().getDecorView(), R.id.bottom_tab_vedu);
        assertEquals(NewVeduCloudActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With the login flag stored, a relaunch of WelcomeActivity must reach MainActivity after
        // a second of app time, without the login screen.
        launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        idleFor(1000);
        assertNotNull(follow(MainActivity.class));
    }

    @Test
    public void emptyAccountShowsTipAndWrongPasswordStays() throws Exception {
        ESLoginActivity login = toLoginScreen();
        click(login.getWindow().getDecorView(), R.id.login_btn);
        // Pressing login with both fields empty shows the login_error_tip string.
        assertEquals(app.getString(R.string.login_error_tip), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.login_username_et)).setText("teacher1");
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText("wrong");
        click(login.getWindow().getDecorView(), R.id.login_btn);
        // Waits for a toast other than the empty-field tip and returns its text, so any non-empty
        // server message passes.
        String error = waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && !app.getString(R.string.login_error_tip).equals(ShadowToast.getTextOfLatestToast())
                ? ShadowToast.getTextOfLatestToast() : null);
        assertTrue(error, error.length() > 0);
        // A wrong password starts no activity and leaves the login screen open.
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
        assertFalse(login.isFinishing());
    }

    @Test
    public void logoutFromMyTabReturnsToLogin() throws Exception {
        MainActivity main = login(toLoginScreen(), "teacher1", "123456");
        logout(main);
        follow(ESLoginActivity.class);
        assertFalse(SharedUtil.getBoolean(app, "PRE_APP_IS_LOGIN", true));
        // Logout must clear the login flag and the stored password.
        assertEquals("", SharedUtil.getString(app, "PRE_LOGIN_PWD", ""));
    }

    @Test
    public void logoutOfAStudentClientOpensTheStudentWelcome() throws Exception {
        MainActivity main = login(toLoginScreen(), "teacher1", "123456");
        // The stored client type is switched to STUDENT after login, which makes logout open
        // WelcomeStudentActivity instead.
        SharedUtil.putInt(app, "PRE_CLIENT_TYPE", ClientType.STUDENT.value());
        logout(main);
        follow(WelcomeStudentActivity.class);
    }

    /** My tab -> 退出登录 -> the popup's confirm. */
    private static void logout(MainActivity main) throws Exception {
        // Tab index 3 is the My tab holding the exit button.
        mainTab(main, 3);
        click(main.getWindow().getDecorView(), R.id.btnExit);
        // waitFor polls until the confirm popup exists, then its ensure button is clicked.
        click(waitFor(() -> shadowOf(main.getApplication()).getLatestPopupWindow()).getContentView(), R.id.dialog_update_ensure);
    }

    /**
     * Depth-first search that returns the first view of the class, counting the given view itself;
     * returns null when none matches.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}

package com.zenvotra.eschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.config.AppConfig;
import com.zenvotra.common.http.model.HomeFunctions;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.MD5;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.eschool.ui.WelcomeActivity;
import com.zenvotra.eschool.ui.WelcomePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/**
 * Runs the app under Robolectric against the REST stand-in, started once per Robolectric sandbox on a free port;
 * every service host points at it (AppConfig.SERVER_HOST, as res/raw/config's serverHost does).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * Each Robolectric sandbox (one per SDK and graphics mode) loads its own copy of this class and
     * of StubServer, so each starts its own server; StubServer.started() then answers in every one.
     */
    private static String stubHost;

    protected static synchronized String serverHost() {
        String host = stubHost;
        if (host == null) {
            StubServer server = StubServer.start(0);
            host = "127.0.0.1:" + server.getPort();
            stubHost = host;
        }
        return host;
    }

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone has its storage
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19); // 4 GB, half free
        AppConfig.SERVER_HOST = serverHost();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // singletons that keep the Context of the first test's application
        for (String name : new String[] {"com.zenvotra.common.app.bussiness.UserManager",
                "com.zenvotra.common.util.ToastManager", "com.zenvotra.common.util.DialogUtil",
                "com.zenvotra.common.base.AppManager", "com.zenvotra.common.db.DBManager",
                "com.zenvotra.common.ease.DemoHelper", "com.zenvotra.eschool.ui.bussiness.FileManager",
                "com.zenvotra.common.util.SkipActivity"}) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache"); // each test has its own folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDownActivities() {
        awaitReplies(); // replies still on their way would land in the next test's main looper
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
    }

    /** Starts an activity as the system would for this intent, and runs it to resumed. */
    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        awaitReplies();
        return c.get();
    }

    /** Follows the next activity the app started, which must be of the given class. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> expected) throws Exception {
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return launch(expected, next);
    }

    /** Launcher -> guide pages -> their last page's button -> the login screen. */
    protected ESLoginActivity toLoginScreen() throws Exception {
        launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        idleFor(1000);
        WelcomePageActivity guide = follow(WelcomePageActivity.class);
        ViewPager pager = StartTest.find(guide.getWindow().getDecorView(), ViewPager.class);
        org.junit.Assert.assertEquals(4, pager.getAdapter().getCount()); // three guide pictures and the last page
        pager.setCurrentItem(3);
        idle();
        click(guide.getWindow().getDecorView(), R.id.btn_welcome);
        return follow(ESLoginActivity.class);
    }

    /** Types the account and password on the login screen and taps login. */
    protected static void submitLogin(ESLoginActivity login, String account, String pwd) {
        ((EditText) login.findViewById(R.id.login_username_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText(pwd);
        click(login.getWindow().getDecorView(), R.id.login_btn);
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until the value is non-null and not false (REST calls run on real threads). */
    protected static <T> T waitFor(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** What the app that an ACTION_VIEW intent reaches reads: the content URI it is given leave to read. */
    protected byte[] readAsViewer(Intent view) throws Exception {
        org.junit.Assert.assertEquals("content", view.getData().getScheme());
        org.junit.Assert.assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (java.io.InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Replaces the stand-in's rows of a collection (e.g. a school with no posts yet) and returns those it held. */
    @SuppressWarnings("unchecked")
    protected static List<Object> swapRows(String collection, List<Object> rows) throws Exception {
        Field field = StubServer.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(StubServer.started());
        java.lang.reflect.Method list = store.getClass().getDeclaredMethod("list", String.class);
        list.setAccessible(true);
        synchronized (store) {
            List<Object> live = (List<Object>) list.invoke(store, collection);
            List<Object> held = new ArrayList<>(live);
            live.clear();
            live.addAll(rows);
            return held;
        }
    }

    /** Waits until no REST call of the app runs on a worker thread, and runs their replies, until none follows. */
    protected static void awaitReplies() {
        try {
            do {
                waitFor(() -> !callsRunning());
                idle();
            } while (callsRunning());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean callsRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement f : t.getValue()) {
                if (f.getClassName().startsWith("com.squareup.okhttp.Call$AsyncCall")
                        || f.getClassName().startsWith("com.zenvotra.common.http.RESTUtil")
                        || (f.getClassName().startsWith("com.zenvotra.") && t.getKey().getName().startsWith("pool-"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A person's taps are further apart than BtnClickUtils' double-tap guard: it forgets the last tap. */
    protected static void clearTapGuard() {
        try {
            Field last = BtnClickUtils.class.getDeclaredField("mLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + id);
        }
        tap(v);
    }

    /** A view a person can see: shown, with a width and a height after layout; else the test fails. */
    protected static <V extends View> V seen(V v) {
        idle();
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
            throw new AssertionError("not seen: " + v + " shown=" + v.isShown() + " " + v.getWidth() + "x" + v.getHeight());
        }
        return v;
    }

    /** Taps a view as a person does, which it must be able to see. */
    protected static void tap(View v) {
        seen(v);
        clearTapGuard();
        v.performClick();
        idle();
    }

    /** The row on screen for a list position, scrolled to it first; it must be seen. */
    protected static View row(AdapterView<?> list, int position) {
        idle();
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            idle();
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("no row " + position + " on screen in " + list);
        }
        return seen(row);
    }

    /** Taps a list's row as a person does. */
    protected static void tapItem(AdapterView<?> list, int position) {
        View row = row(list, position);
        clearTapGuard();
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The decor view of an activity, where its screen is drawn. */
    protected static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Launcher -> login with this account (password 123456) -> the home tab, once its function grid is filled. */
    protected View loginToHome(String account) throws Exception {
        submitLogin(toLoginScreen(), account, "123456");
        View home = root(follow(MainActivity.class));
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.func_gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        return home;
    }

    /** The position of the home function of that name in a grid of functions, or -1. */
    protected static int functionAt(AdapterView<?> grid, String name) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((HomeFunctions.HomeFunction) grid.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the home function of that name once the grid shows it. */
    protected static void tapFunction(AdapterView<?> grid, String name) throws Exception {
        tapItem(grid, waitFor(() -> functionAt(grid, name) >= 0 ? functionAt(grid, name) : null));
    }

    /** Waits until the screen's waiting dialog is gone (its request has been answered). */
    protected static void settle() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The first shown TextView under v that reads this text, or null. */
    protected static TextView withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = withText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Taps the main screen's bottom tab that shows page 0..3 (the middle button is not a page). */
    protected static View mainTab(Activity main, int page) {
        tap(((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(page < 2 ? page : page + 1));
        return main.getWindow().getDecorView();
    }

    private static String send(String method, String path, String form, String token) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + serverHost() + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            c.setRequestProperty("accessToken", token);
        }
        c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /** Puts the account's password back to 123456 through the uc service, so other tests still log in. */
    protected static void restorePassword(String account, String accountId, String current) {
        try {
            String body = send("POST", "/api/uc/v0.1/login",
                    "clientType=2&account=" + account + "&password=" + MD5.md5(current), null);
            String token = com.google.gson.JsonParser.parseString(body).getAsJsonObject().get("accessToken").getAsString();
            send("PUT", "/api/uc/v0.1/accounts/" + accountId + "/pwd", "oldPwd=" + current + "&newPwd=123456", token);
        } catch (Exception ignored) {
            // the password was not changed
        }
    }

    /** The texts a person sees on screen, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}

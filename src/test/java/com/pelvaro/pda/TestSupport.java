package com.pelvaro.pda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelvaro.pda.activity.LoadinghastaskscanActivity;
import com.pelvaro.pda.activity.MainActivity;
import com.pelvaro.pda.activity.MaininterfaceActivity;
import com.pelvaro.pda.activity.SplashActivity;
import com.pelvaro.pda.activity.UnloadWaitTaskActivity;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.common.Constants;
import com.pelvaro.pda.common.VolleyUntil;
import com.pelvaro.pda.device.ScannerDevice;
import com.pelvaro.pda.logic.SiteLogic;
import com.pelvaro.pda.service.LoadService;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.Progress;

import com.android.volley.RequestQueue;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Shared helpers for the job tests: idle the paused main looper, follow a started screen, and log in
 * on a fresh device through the real screens (splash, login, settings → department choice, team).
 */
public final class TestSupport {
    public static final String SITE = "SH001";

    private TestSupport() {
    }

    /**
     * Runs what is due now on the (paused) main looper. Robolectric sets a receiver's pending result when it
     * posts a broadcast, so two of LoadService's ordered broadcasts queued before the looper runs finish the
     * same result twice (their receivers have run by then): that one error is let pass, the rest still run.
     */
    public static void idle() {
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (IllegalStateException e) {
            assertEquals("Broadcast already finished", e.getMessage());
            idle();
        }
    }

    /** Lets d pass on the device's (Robolectric's) clock, running what comes due, as idle() does. */
    public static void idleFor(Duration d) {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(d);
        } catch (IllegalStateException e) {
            assertEquals("Broadcast already finished", e.getMessage());
            idle();
        }
    }

    /** idleUntil with a 10 s deadline. */
    public static boolean idleUntil(BooleanSupplier cond) {
        return idleUntil(cond, 10);
    }

    /**
     * Idles the main looper with short sleeps until cond holds or the seconds pass; the looper's clock moves
     * 50 ms a step, so delayed posts (the splash countdown) come due too. Returns cond's last value.
     */
    public static boolean idleUntil(BooleanSupplier cond, int seconds) {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    /** The screen that an activity started, created and resumed; null when it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Creates a screen and brings it to the front, unless it finishes in onCreate (Android then skips the rest). */
    public static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        return c.get().isFinishing() ? c : c.start().postCreate(null).resume().visible();
    }

    /** Waits (up to 10 s) for an activity to start a screen, then opens it like next(). */
    public static <T extends Activity> ActivityController<T> awaitNext(Activity from) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /** Leaves a screen for the one it starts (waiting up to 10 s): pause, open the next, stop. */
    public static <T extends Activity> ActivityController<T> forward(ActivityController<?> from) {
        idleUntil(() -> shadowOf(from.get()).peekNextStartedActivity() != null);
        from.pause();
        ActivityController<T> to = next(from.get());
        from.stop();
        return to;
    }

    /** Closes a screen in front: pause, stop, destroy. */
    public static void close(ActivityController<?> c) {
        c.pause().stop().destroy();
    }

    /**
     * A fresh device: statics and Constants' folder (fixed by the first test) outlive the Application
     * between Robolectric tests, so close the DB, delete the app's folder (database, saved data,
     * photos) and clear the process state (user, team, DB handle, activity stack) as a new install would.
     */
    public static void newProcess() {
        stopTimers();
        unsubscribeAll();
        cancelRequests();
        AppData.getDBInstance().close();
        deleteTree(new File(Constants.ROOT_PATH));
        clearStatics();
    }

    /**
     * Timers are static: the upload service's, the queue poll's and the scan screen's outlive their test
     * (and their screens), unlike in a new process. Stops them.
     */
    public static void stopTimers() {
        for (Class<?> cls : new Class<?>[]{LoadService.class, UnloadWaitTaskActivity.class, LoadinghastaskscanActivity.class}) {
            for (Field f : cls.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && (f.getType() == Timer.class || TimerTask.class.isAssignableFrom(f.getType()))) {
                    try {
                        f.setAccessible(true);
                        Object t = f.get(null);
                        if (t instanceof Timer) {
                            ((Timer) t).cancel();
                        } else if (t != null) {
                            ((TimerTask) t).cancel();
                        }
                        f.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    /** The background upload service, as the login starts it; timers of earlier ones stopped first. */
    public static void startUploads() {
        stopTimers();
        Robolectric.buildService(LoadService.class).create().startCommand(0, 1);
    }

    /** A Timer whose tasks run on the main looper, so a service's timers follow the device's (Robolectric's) clock. */
    public static class ClockTimer extends Timer {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public ClockTimer() {
            super(true);
            super.cancel();     // no thread of its own
        }

        @Override
        public void schedule(TimerTask task, long delay, long period) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (period > 0) {
                        handler.postDelayed(this, period);
                    }
                    task.run();
                }
            }, delay);
        }

        @Override
        public void cancel() {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /** Starts a service as Android does for the intent the app sent, its static timers (earlier ones stopped) on the device's clock. */
    public static void startService(Intent intent, int startId) throws Exception {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        for (Field f : cls.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == Timer.class) {
                f.setAccessible(true);
                if (f.get(null) != null) {
                    ((Timer) f.get(null)).cancel();
                }
                f.set(null, new ClockTimer());
            }
        }
        Robolectric.buildService(cls.asSubclass(android.app.Service.class), intent).create().startCommand(0, startId);
    }

    /**
     * Moves the tasks of a class's static Timers (threads on the wall clock) onto a ClockTimer, each keeping
     * when it falls due and its period, so they run as the device's clock passes.
     */
    public static void onClock(Class<?> cls) throws ReflectiveOperationException {
        for (Field f : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != Timer.class) {
                continue;
            }
            f.setAccessible(true);
            Timer t = (Timer) f.get(null);
            if (t == null || t instanceof ClockTimer) {
                continue;
            }
            ClockTimer clock = new ClockTimer();
            Object queue = ReflectionHelpers.getField(t, "queue");
            synchronized (queue) {
                TimerTask[] tasks = ReflectionHelpers.getField(queue, "queue");
                int size = ReflectionHelpers.getField(queue, "size");
                for (int i = 1; i <= size; i++) {     // a heap from index 1
                    long period = ReflectionHelpers.getField(tasks[i], "period");
                    long next = ReflectionHelpers.getField(tasks[i], "nextExecutionTime");
                    clock.schedule(tasks[i], Math.max(0, next - System.currentTimeMillis()), Math.abs(period));
                }
                t.cancel();
            }
            f.set(null, clock);
        }
    }

    private static RequestQueue lastQueue;

    /** An earlier test's server requests would answer into this one (each Application makes a new queue): cancel them. */
    private static void cancelRequests() {
        RequestQueue q = ReflectionHelpers.getStaticField(VolleyUntil.class, "mQueue");
        if (lastQueue != null && lastQueue != q) {
            lastQueue.cancelAll(r -> true);
            lastQueue.stop();
        }
        lastQueue = q;
    }

    /** Screens left open stay subscribed to the process-wide EventBus: a new process has none. */
    private static void unsubscribeAll() {
        try {
            Field f = EventBus.class.getDeclaredField("typesBySubscriber");
            f.setAccessible(true);
            for (Object subscriber : new ArrayList<>(((Map<?, ?>) f.get(EventBus.getDefault())).keySet())) {
                EventBus.getDefault().unregister(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * The app's process is killed and starts again on the same device: its timers, subscriptions, server
     * requests, receivers and statics go, what it keeps on the device stays, the Application is created again.
     */
    public static void restartProcess() {
        stopTimers();
        unsubscribeAll();
        RequestQueue q = ReflectionHelpers.getStaticField(VolleyUntil.class, "mQueue");
        q.cancelAll(r -> true);
        q.stop();
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (!(w.broadcastReceiver instanceof ScannerDevice)) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
        AppData.getDBInstance().close();
        clearStatics();
        app.onCreate();
    }

    private static void clearStatics() {
        for (Class<?> cls : new Class<?>[]{AppData.class, AppManagerTools.class, Progress.class}) {
            for (Field f : cls.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getName().equals("mContext")
                        || f.getName().equals("bUnLogin") || f.getName().equals("bUnRegister")
                        || f.getName().equals("customerType") || f.getName().equals("cachePool")) {
                    continue;   // set by AppData.onCreate
                }
                try {
                    f.setAccessible(true);
                    f.set(null, f.getType() == int.class ? (Object) 0 : f.getType() == boolean.class ? (Object) false : null);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /**
     * TabHost as the device runs it: Robolectric's shadow looks for the tab bar in the activity's own views
     * only and makes no tabs; the plate keyboard's TabHost sits in a dialog. The framework's code runs instead.
     */
    @Implements(TabHost.class)
    public static class DeviceTabHost extends ShadowViewGroup {
    }

    /** Its tabs' specs, as the framework makes them (with DeviceTabHost). */
    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }

    /** The TextView (or EditText, Button) with that id on a screen. */
    public static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    /** The device's camera app (stand-in): it answers MediaStore.ACTION_IMAGE_CAPTURE. */
    public static final ComponentName CAMERA = new ComponentName("device.camera", "device.camera.Camera");

    /** Puts the camera app and the media store (which scans a file: output as a device does) on the device. */
    public static void installCamera() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(CAMERA);
        IntentFilter f = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(CAMERA, f);
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
    }

    /** The handheld: a mounted SD card, the camera app and the media store. */
    public static void handheld() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        installCamera();
    }

    /** The camera answers the screen's capture request (the screen started last) with a photo; the screen gets RESULT_OK. */
    public static void photo(Activity a) throws IOException {
        Intent shot = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        takePhoto(shot);
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        idle();
    }

    /** Reads a barcode with the scanner stand-in. */
    public static void scan(String code) {
        ScannerDevice.scan(RuntimeEnvironment.getApplication(), code);
        idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Switches the device's network off or on: what ConnectivityManager reports, and the app's connections (NoNetwork). */
    public static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        if (!(ProxySelector.getDefault() instanceof NoNetwork)) {
            ProxySelector.setDefault(new NoNetwork(ProxySelector.getDefault()));
        }
    }

    /**
     * The device's network for every connection that the app opens (Volley's HttpURLConnection, the
     * HttpClients, the error-log mail): while the current application's ConnectivityManager reports no
     * network, each is sent through a port that nothing listens on and fails as on a device without
     * network (java.net.ConnectException for HTTP). The stand-in's /stub/ door stays open to the tests.
     */
    private static final class NoNetwork extends ProxySelector {
        private final ProxySelector direct;
        /** bound but never listening: connections to its port are refused, and nothing else can take it */
        private final Socket nowhere = new Socket();

        NoNetwork(ProxySelector direct) {
            this.direct = direct;
            try {
                nowhere.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }

        @Override
        public List<Proxy> select(URI uri) {
            Application app = RuntimeEnvironment.getApplication();
            ConnectivityManager cm = app == null ? null : (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null || cm.getActiveNetworkInfo() != null || String.valueOf(uri.getPath()).startsWith("/stub/")) {
                return direct.select(uri);
            }
            // plain sockets ask for "socket://": only a SOCKS proxy stops them
            Proxy.Type type = "socket".equals(uri.getScheme()) ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
            return Collections.singletonList(new Proxy(type, nowhere.getLocalSocketAddress()));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException e) {
        }
    }

    /** The camera takes a photo for a capture request: a 640×480 JPEG where EXTRA_OUTPUT points; the result to hand back. */
    public static Intent takePhoto(Intent capture) throws IOException {
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        java.util.Random grain = new java.util.Random(7);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                b.setPixel(x, y, Color.rgb(x / 3, y / 2, grain.nextInt(256)));
            }
        }
        if (uri == null) {
            return new Intent().putExtra("data", b);
        }
        new File(uri.getPath()).getParentFile().mkdirs();
        try (OutputStream os = "file".equals(uri.getScheme()) ? new FileOutputStream(uri.getPath())
                : RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            b.compress(Bitmap.CompressFormat.JPEG, 80, os);
        }
        return null;
    }

    /** Stand-in for the device's media store: a scanned file keeps its file: address; nothing is listed. */
    public static class MediaStand extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));   // scan_file: the path
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** On a fresh device: splash → login screen, once the site sync at start is in. Returns the login screen. */
    public static ActivityController<MainActivity> loginScreen() {
        newProcess();
        ActivityController<SplashActivity> splash = open(SplashActivity.class, null);
        ActivityController<MainActivity> main = awaitNext(splash.get());
        close(splash);
        idleUntil(() -> SiteLogic.Query("rdStatus = 1").size() > 0);
        return main;
    }

    /**
     * Department choice from the login screen: logo → 系统设置 → 2.部门选择 → type the site code → tap the site → 确认
     * (its employees download; the screen closes) → 确定 in settings → back on the login screen.
     */
    public static void chooseDepartment(ActivityController<MainActivity> main, String siteCode) {
        main.get().findViewById(R.id.logo).performClick();
        ActivityController<Activity> settings = forward(main);
        AdapterView<?> grid = (AdapterView<?>) settings.get().findViewById(R.id.system_set_main_list);
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        ActivityController<Activity> dept = forward(settings);
        AdapterView<?> sites = (AdapterView<?>) dept.get().findViewById(R.id.dept_listview);
        text(dept.get(), R.id.search_key).setText(siteCode);
        idleUntil(() -> sites.getAdapter() != null && sites.getAdapter().getCount() > 0);
        sites.performItemClick(sites.getChildAt(0), 0, sites.getItemIdAtPosition(0));
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> dept.get().isFinishing() && ShadowToast.showedToast("数据下载完毕"));   // the download thread's last word
        close(dept);
        settings.restart().resume();
        settings.get().findViewById(R.id.submit).performClick();
        close(settings);
        main.restart().resume();
    }

    /** Login from the login screen: number, password, 登录 → the team screen (团队管理); the login screen closes. */
    public static ActivityController<Activity> teamScreen(ActivityController<MainActivity> main, String employeeNo, String password) {
        // a person takes a moment to type: by then the screen's start-up work on the pool is done (its behaviour
        // record reads the user while there is none, and would put its empty read back over the login's)
        idle();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AppData.getCachePool();
        for (int quiet = 0; quiet < 5; quiet = pool.getActiveCount() == 0 ? quiet + 1 : 0) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        text(main.get(), R.id.employid).setText(employeeNo);
        text(main.get(), R.id.pwd_edit).setText(password);
        main.get().findViewById(R.id.login).performClick();
        ActivityController<Activity> team = forward(main);
        close(main);
        return team;
    }

    /**
     * On a fresh device, from the launcher to the main menu as a person does: splash → login screen →
     * (department SH001 through settings) → number and password → 登录 → 团队管理 (队 1, 组 1) →
     * 提交 (server login). Returns the main menu.
     */
    public static ActivityController<MaininterfaceActivity> login(String employeeNo, String password) {
        ActivityController<MainActivity> main = loginScreen();
        if (text(main.get(), R.id.dept_name).getText().length() == 0) {
            chooseDepartment(main, SITE);
        }
        ActivityController<Activity> team = teamScreen(main, employeeNo, password);
        text(team.get(), R.id.tv_dui).setText("1");
        text(team.get(), R.id.tv_zu).setText("1");
        team.get().findViewById(R.id.submit).performClick();
        ActivityController<MaininterfaceActivity> menu = forward(team);
        close(team);
        return menu;
    }
}

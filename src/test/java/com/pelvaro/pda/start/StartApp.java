package com.pelvaro.pda.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaro.pda.TestSupport;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.common.VolleyUntil;
import com.pelvaro.pda.device.ScannerDevice;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * The start: runs the app in Robolectric from the manifest's launcher activity, against the server
 * stand-in that StubServerListener starts on pda.server (127.0.0.1:${stub.port}), and drives it with
 * typed commands, one a line, from -Dscript=FILE ("-" or /dev/stdin: the mvn command's standard input):
 * <pre>
 *   tap ID|TEXT          tap a view (in the window in front first) by id name, shown text, hint or description
 *   hold ID|TEXT|N [LIST_ID]  long-press a view, or row N of the (first shown) list
 *   type ID|TEXT VALUE   put text into a field
 *   scan BARCODE         read a barcode with the scanner stand-in
 *   pick N [LIST_ID]     pick row N (from 1) of the (first shown) list, or choice N of a spinner
 *   tick N [LIST_ID]     tap the check box of row N
 *   back                 the BACK key (an open dialog or popup takes it first)
 *   photo                the camera takes a photo (when the app opened it)
 *   network on|off       the device's network up or down (down, the app's connections fail)
 *   push ALIAS message TEXT | push ALIAS notification EXTRAS   the push service delivers to an alias
 *   restart              the app is killed and opened again from its icon
 *   wait SECONDS         let time pass (alarms and the app's timers fall due)
 *   shot FILE.png        save a screenshot
 * </pre>
 * After each command (once the app's requests and worker threads are done) it prints the screen in
 * front and the toasts since the last command. Started, finished and for-result screens are followed as
 * Android does. Its name keeps it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApp.Handheld.class, shadows = {TestSupport.DeviceTabHost.class, TestSupport.DeviceTabSpec.class})
public class StartApp {
    /** A screen on the back stack: one of the app's activities, or one outside the app (camera, settings, installer). */
    private static class Screen {
        ActivityController<? extends Activity> c;
        Intent intent;
        Screen starter;
        int requestCode = -1;
        boolean shown;      // resumed once (a screen that finishes in onCreate never is)
    }

    private static final ComponentName SETTINGS = new ComponentName("device.settings", "device.settings.Settings");
    private static final ComponentName INSTALLER = new ComponentName("device.installer", "device.installer.Installer");

    /**
     * The handheld: its SD card, camera, settings, package installer and scan engine are there before the
     * app's process starts; each start of the process gets a new worker pool.
     */
    public static class Handheld extends AppData {
        private boolean booted;

        @Override
        public void onCreate() {
            if (!booted) {
                booted = true;
                toLog();
                TestSupport.handheld();
                ScannerDevice.install(this);
                outside(SETTINGS, new IntentFilter(Settings.ACTION_SETTINGS));
                outside(INSTALLER, IntentFilter.create(Intent.ACTION_VIEW, "application/vnd.android.package-archive"));
            }
            ReflectionHelpers.setStaticField(AppData.class, "cachePool", new Pool());
            super.onCreate();
        }

        private void outside(ComponentName app, IntentFilter f) {
            ShadowPackageManager pm = shadowOf(getPackageManager());
            pm.addActivityIfNotPresent(app);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(app, f);
        }
    }

    /** The app's worker pool, made as Executors.newCachedThreadPool makes it, counting the tasks not yet done. */
    private static class Pool extends ThreadPoolExecutor {
        final AtomicInteger pending = new AtomicInteger();

        Pool() {
            super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }

        @Override
        public void execute(Runnable task) {
            pending.incrementAndGet();
            super.execute(task);
        }

        @Override
        protected void afterExecute(Runnable task, Throwable t) {
            pending.decrementAndGet();
        }
    }

    private static PrintStream console;
    private final PrintStream out = toLog();
    private final List<Screen> stack = new ArrayList<>();
    private final Set<Class<?>> opened = new LinkedHashSet<>();     // screens whose static timers go on the device's clock
    private Application app;
    private Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsDue = new IdentityHashMap<>();
    private int toastsSeen;
    private int starts;

    /** The app's own prints, stack traces and logcat go to the log from the device's start on; returns the console. */
    private static synchronized PrintStream toLog() {
        if (console == null) {
            console = System.out;
            try {
                PrintStream log = new PrintStream(new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "pda-start.log")), true, "UTF-8");
                System.setOut(log);
                System.setErr(log);
                ShadowLog.stream = log;     // and its logcat
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
        return console;
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);   // an app that is not on the device can't be started
        launch();
        out.println("Server stand-in: " + System.getProperty("pda.server") + ", app log: " + System.getProperty("java.io.tmpdir") + "/pda-start.log");
        settle();
        show();
        String script = System.getProperty("script", "-");
        BufferedReader in = new BufferedReader(script.equals("-") || script.equals("/dev/stdin") ? new InputStreamReader(mvnStdin(), "UTF-8")
                : new InputStreamReader(new java.io.FileInputStream(script), "UTF-8"));
        for (String line; !stack.isEmpty() && !"shutdown".equals(ScannerDevice.getInstalled().getSetting("pda_shutdown"))
                && (line = in.readLine()) != null; ) {
            line = line.replaceFirst("(^|\\s)#.*", "").trim();     // # starts a comment
            if (line.isEmpty()) {
                continue;
            }
            out.println("> " + line);
            try {
                command(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
            } catch (Exception e) {
                out.println("! " + e);
                e.printStackTrace();
            }
            settle();
            show();
        }
        if (stack.isEmpty()) {
            out.println("(the app has closed)");
        } else if ("shutdown".equals(ScannerDevice.getInstalled().getSetting("pda_shutdown"))) {
            out.println("(the device shuts down)");
        }
    }

    /** Opens the manifest's launcher activity, as a tap on the app's icon does. */
    private void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app, ri.activityInfo.name);
        Screen first = new Screen();
        first.intent = launcher;
        first.c = open(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), launcher);
        first.shown = !first.c.get().isFinishing();
        stack.add(first);
    }

    private ActivityController<? extends Activity> open(Class<? extends Activity> cls, Intent intent) {
        opened.add(cls);
        return TestSupport.open(cls, intent);
    }

    /** Standard input of the mvn command: surefire's fork reads its own stdin as a command channel. */
    private static java.io.InputStream mvnStdin() throws Exception {
        for (ProcessHandle p = ProcessHandle.current(); p != null; p = p.parent().orElse(null)) {
            if (p.info().arguments().map(a -> String.join(" ", a).contains("classworlds")).orElse(false)) {
                return new java.io.FileInputStream("/proc/" + p.pid() + "/fd/0");
            }
        }
        return System.in;
    }

    private void command(String cmd, String arg) throws Exception {
        Screen top = stack.get(stack.size() - 1);
        String[] a = arg.split("\\s+", 2);
        switch (cmd) {
            case "tap": {
                View v = find(arg);
                View row = v;
                while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                    row = (View) row.getParent();
                }
                if (row.getParent() instanceof AdapterView && !(row.getParent() instanceof AbsSpinner)) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int pos = list.getPositionForView(row);
                    if (!v.isClickable()) {
                        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                        break;
                    }
                }
                View icon = v.isClickable() ? null : first(v, w -> w instanceof ImageView && w.isClickable());    // a field's drop arrow
                v = icon != null ? icon : v;
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                if (enabled(v)) {
                    if (v.isFocusableInTouchMode()) {
                        v.requestFocus();   // a touch gives a field focus
                    }
                    v.performClick();
                }
                break;
            }
            case "hold": {
                if (a[0].matches("\\d+")) {
                    int n = Integer.parseInt(a[0]) - 1;
                    AdapterView<?> list = list(a.length > 1 ? a[1] : null);
                    if (list.getOnItemLongClickListener() != null) {
                        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
                    }
                } else {
                    View v = find(arg);
                    if (enabled(v)) {
                        v.performLongClick();
                    }
                }
                break;
            }
            case "type": {
                View v = find(a[0]);
                TextView field = (TextView) first(v, w -> w instanceof TextView);
                if (field instanceof EditText && !field.isFocusable()) {
                    out.println("(" + name(field) + " takes no typed text)");   // the keys reach only a field that takes focus
                } else if (enabled(field)) {
                    field.setText(a.length > 1 ? a[1] : "");
                }
                break;
            }
            case "scan":
                ScannerDevice.scan(app, arg);
                break;
            case "pick": {
                int n = Integer.parseInt(a[0]) - 1;
                AdapterView<?> list = list(a.length > 1 ? a[1] : null);
                if (list instanceof AbsSpinner) {
                    list.setSelection(n);
                } else {
                    View row = list.getChildAt(n - list.getFirstVisiblePosition());
                    list.performItemClick(row, n, list.getItemIdAtPosition(n));
                }
                break;
            }
            case "tick": {
                int n = Integer.parseInt(a[0]) - 1;
                AdapterView<?> list = list(a.length > 1 ? a[1] : null);
                View row = list.getChildAt(n - list.getFirstVisiblePosition());
                View box = first(row, w -> w instanceof CompoundButton);
                if (box == null) {
                    throw new IllegalArgumentException("row " + a[0] + " has no check box");
                }
                if (!box.isClickable()) {
                    list.performItemClick(row, n, list.getItemIdAtPosition(n));     // the touch goes to the row
                } else if (enabled(box)) {
                    box.performClick();
                }
                break;
            }
            case "back": {
                View w = top.c == null ? null : windows().get(0);
                Dialog d = w == null ? null : dialogOf(w);
                if (top.c == null) {
                    close(top, Activity.RESULT_CANCELED, null);
                } else if (d != null) {
                    d.onBackPressed();
                } else {
                    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            }
            case "photo": {
                if (!TestSupport.CAMERA.equals(top.intent.resolveActivity(app.getPackageManager()))) {
                    throw new IllegalStateException("the camera is not open");
                }
                Thread.sleep(1000);     // a photo takes its time
                step(1000);
                close(top, Activity.RESULT_OK, TestSupport.takePhoto(top.intent));
                break;
            }
            case "network":
                TestSupport.network("on".equals(arg));
                break;
            case "push": {
                String[] p = arg.split("\\s+", 3);
                boolean sent = "message".equals(p[1]) ? JPushInterface.pushMessage(p[0], p.length > 2 ? p[2] : "")
                        : JPushInterface.pushNotification(p[0], p.length > 2 ? p[2] : "{}");
                out.println(sent ? "(delivered)" : "(not delivered: this device has not that alias, or push is stopped)");
                break;
            }
            case "restart":
                restart();
                break;
            case "wait": {
                long left = (long) (Double.parseDouble(arg) * 1000);
                while (left > 0) {
                    long d = busy() ? 50 : Math.min(left, 1000);    // quickly through idle time
                    step(d);
                    left -= d;
                }
                break;
            }
            case "shot": {
                if (top.c == null) {
                    out.println("(" + outside(top) + " is in front: nothing of the app to save)");
                    break;
                }
                View root = root();
                Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                List<View> ws = windows();
                for (int i = ws.size() - 1; i >= 0; i--) {
                    View w = ws.get(i);
                    canvas.save();
                    if (w != root) {
                        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
                        boolean centred = dialogOf(w) != null || (lp.gravity & Gravity.CENTER) == Gravity.CENTER;
                        canvas.translate(centred ? (b.getWidth() - w.getWidth()) / 2f : lp.x, centred ? (b.getHeight() - w.getHeight()) / 2f : lp.y);
                    }
                    w.draw(canvas);
                    canvas.restore();
                }
                try (OutputStream os = new FileOutputStream(arg)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                out.println("(saved " + new File(arg).getAbsolutePath() + ")");
                break;
            }
            default:
                throw new IllegalArgumentException("unknown command " + cmd);
        }
    }

    /** A disabled control does nothing: says so. */
    private boolean enabled(View v) {
        if (!v.isEnabled()) {
            out.println("(" + name(v) + " is disabled)");
        }
        return v.isEnabled();
    }

    private static String name(View v) {
        String id = idName(v);
        return !id.isEmpty() ? id : v instanceof TextView ? ((TextView) v).getText().toString() : v.getClass().getSimpleName();
    }

    /** A view's id name in the app's resources, or "". */
    private static String idName(View v) {
        return v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
    }

    /**
     * The app is killed and opened again from its icon: the screens go without their finishing code, what
     * the app keeps on the device stays, the process starts again and the launcher activity opens.
     */
    private void restart() throws Exception {
        ((Pool) ReflectionHelpers.getStaticField(AppData.class, "cachePool")).shutdownNow();
        stack.clear();
        while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedService() != null) {
            continue;   // what the dead process started last
        }
        TestSupport.restartProcess();
        launch();
    }

    /**
     * The view in front with that id name, shown text, or hint (or description): the topmost window's first, then those below it
     * down to the first modal one (a dialog or a focusable popup takes every touch), then the screen's.
     */
    private View find(String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (View r : touchable()) {
            View v = id != 0 ? r.findViewById(id) : null;
            if (v == null || !v.isShown()) {
                v = first(r, w -> says(w, key, false));
            }
            if (v == null) {
                v = first(r, w -> says(w, key, true));
            }
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + key + " in front");
    }

    /** Whether a view shows that text (or, when empty, has it as hint or description). */
    private static boolean says(View v, String text, boolean hint) {
        CharSequence s = hint ? v.getContentDescription() : null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            s = hint ? (t.getText().length() == 0 ? t.getHint() : null) : t.getText();
        }
        return s != null && s.toString().trim().equals(text);
    }

    /** The first shown view in a tree that meets the test. */
    private static View first(View v, Predicate<View> test) {
        if (!v.isShown()) {
            return null;
        }
        if (test.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list with that id, or the first shown list of the topmost window that has one. */
    private AdapterView<?> list(String id) {
        if (id != null) {
            return (AdapterView<?>) find(id);
        }
        for (View r : touchable()) {
            View found = first(r, w -> w instanceof AdapterView);
            if (found != null) {
                return (AdapterView<?>) found;
            }
        }
        throw new IllegalArgumentException("no list in front");
    }

    private View root() {
        Screen top = stack.get(stack.size() - 1);
        if (top.c == null) {
            throw new IllegalStateException("outside the app");
        }
        return top.c.get().getWindow().getDecorView();
    }

    /** The windows in front, topmost first: the dialogs and popups that the screen in front shows, then the screen. */
    private List<View> windows() {
        View root = root();
        Activity front = stack.get(stack.size() - 1).c.get();
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<View> ws = new ArrayList<>();
        for (int i = views.size() - 1; i >= 0; i--) {
            View w = views.get(i);
            if (w != root && w.isShown() && owner(w.getContext()) == front) {
                ws.add(w);
            }
        }
        ws.add(root);
        return ws;
    }

    /** The windows that a touch can reach, topmost first. */
    private List<View> touchable() {
        List<View> ws = windows();
        for (int i = 0; i < ws.size() - 1; i++) {
            int flags = ((WindowManager.LayoutParams) ws.get(i).getLayoutParams()).flags;
            if ((flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) {
                return ws.subList(0, i + 1);
            }
        }
        return ws;
    }

    private static Activity owner(Context c) {
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    private static Dialog dialogOf(View window) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getWindow() != null && d.getWindow().peekDecorView() == window) {
                return d;
            }
        }
        return null;
    }

    /**
     * Fires the device's alarms that fall due. The app sets RTC alarms by its wall clock, which a wait does not
     * move: such an alarm falls due when as much device time has passed as it was set ahead (from when first seen).
     */
    private void alarms() {
        ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
        Map<ShadowAlarmManager.ScheduledAlarm, Long> now = new IdentityHashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) {
            boolean rtc = a.getType() == AlarmManager.RTC || a.getType() == AlarmManager.RTC_WAKEUP;
            Long due = alarmsDue.get(a);
            now.put(a, due != null ? due : rtc ? SystemClock.elapsedRealtime() + a.getTriggerAtMs() - System.currentTimeMillis() : a.getTriggerAtMs());
        }
        alarmsDue = now;
        for (Map.Entry<ShadowAlarmManager.ScheduledAlarm, Long> e : now.entrySet()) {
            if (SystemClock.elapsedRealtime() >= e.getValue()) {
                am.fireAlarm(e.getKey());
            }
        }
    }

    private void step(long ms) throws Exception {
        TestSupport.idleFor(Duration.ofMillis(ms));
        alarms();
        if (ms <= 50) {
            Thread.sleep(10);
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            TestSupport.startService(i, ++starts);     // services the app starts, their timers on the app's clock
        }
        for (Class<?> cls : opened) {
            TestSupport.onClock(cls);      // and the screens' timers
        }
        follow();
    }

    /** Lets the app work until its server requests and worker threads are done (at least 0.3 s, at most 15 s). */
    private void settle() throws Exception {
        long start = System.currentTimeMillis();
        do {
            step(50);
        } while (!stack.isEmpty() && (System.currentTimeMillis() - start < 300 || busy()) && System.currentTimeMillis() - start < 15000);
    }

    /** Server requests in flight, the app's worker pool or its own threads busy. */
    private static boolean busy() {
        Object queue = ReflectionHelpers.getStaticField(VolleyUntil.class, "mQueue");
        Pool pool = ReflectionHelpers.getStaticField(AppData.class, "cachePool");
        if (queue != null && !((Collection<?>) ReflectionHelpers.getField(queue, "mCurrentRequests")).isEmpty()
                || pool != null && pool.pending.get() > 0) {
            return true;
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getClass().getName().startsWith("com.pelvaro.pda.")) {
                return true;
            }
        }
        return false;
    }

    /** An intent as the receiving screen gets it from Android: through a parcel, its extras copies. */
    private Intent copy(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(p);
            copy.setExtrasClassLoader(app.getClassLoader());
            return copy;
        } finally {
            p.recycle();
        }
    }

    /** Follows the screens the app started and finished, handing results back, as Android does. */
    private void follow() {
        for (boolean changed = true; changed && !stack.isEmpty(); ) {
            changed = false;
            Screen top = stack.get(stack.size() - 1);
            ShadowActivity any = shadowOf(top.c != null ? top.c.get() : stack.get(0).c.get());
            ShadowActivity.IntentForResult r = any.getNextStartedActivityForResult();
            if (r != null) {
                any.getNextStartedActivity();
                Screen s = new Screen();
                s.intent = copy(r.intent);
                s.requestCode = r.requestCode;
                s.starter = top;
                if (top.c != null) {
                    top.c.pause();
                }
                ComponentName cn = r.intent.resolveActivity(app.getPackageManager());
                if (cn != null && cn.getPackageName().equals(app.getPackageName())) {
                    try {
                        s.c = open(Class.forName(cn.getClassName()).asSubclass(Activity.class), s.intent);
                        s.shown = !s.c.get().isFinishing();
                    } catch (ClassNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                }
                if (top.c != null) {
                    top.c.stop();
                }
                stack.add(s);
                changed = true;
                continue;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen s = stack.get(i);
                if (s.c != null && s.c.get().isFinishing()) {
                    ShadowActivity sa = shadowOf(s.c.get());
                    close(s, sa.getResultCode(), sa.getResultIntent());
                    changed = true;
                    break;
                }
            }
        }
    }

    /** Takes a screen off the stack; the one that comes to the front gets its result (a copy) and resumes. */
    private void close(Screen s, int resultCode, Intent data) {
        boolean wasTop = stack.get(stack.size() - 1) == s;
        stack.remove(s);
        if (s.c != null && wasTop && s.shown) {
            s.c.pause();
        }
        if (wasTop && !stack.isEmpty()) {
            Screen front = stack.get(stack.size() - 1);
            if (front.c != null) {
                front.c.restart();
                if (s.requestCode >= 0 && s.starter == front) {
                    shadowOf(front.c.get()).callOnActivityResult(s.requestCode, resultCode, copy(data));
                }
                front.c.resume();
            }
        }
        if (s.c != null && wasTop && s.shown) {
            s.c.stop();
        }
        if (s.c != null) {
            s.c.destroy();
        }
    }

    private String outside(Screen s) {
        ComponentName cn = s.intent.resolveActivity(app.getPackageManager());
        return TestSupport.CAMERA.equals(cn) ? "Camera (device)" : SETTINGS.equals(cn) ? "Settings (device)"
                : INSTALLER.equals(cn) ? "Package installer (device): " + s.intent.getData() : "outside the app: " + s.intent;
    }

    /** Prints the screen in front (its texts with their id names), its open dialogs and popups, and new toasts. */
    private void show() {
        if (!stack.isEmpty()) {
            Screen top = stack.get(stack.size() - 1);
            if (top.c == null) {
                out.println("== " + outside(top) + (TestSupport.CAMERA.equals(top.intent.resolveActivity(app.getPackageManager())) ? ": photo | back" : ": back"));
            } else {
                out.println("== " + top.c.get().getClass().getSimpleName());
                List<View> ws = windows();
                for (int i = ws.size() - 1; i >= 0; i--) {
                    if (i < ws.size() - 1) {
                        out.println(dialogOf(ws.get(i)) != null ? "-- dialog" : "-- popup");
                    }
                    texts(ws.get(i), "  ");
                }
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
        }
    }

    private void texts(View v, String indent) {
        if (!v.isShown()) {
            return;
        }
        String id = idName(v instanceof EditText && v.getId() <= 0 && v.getParent() instanceof View ? (View) v.getParent() : v);   // a compound field's
        String off = v.isEnabled() ? "" : " (disabled)";
        if (v instanceof AbsSpinner) {
            AbsSpinner s = (AbsSpinner) v;
            out.println(indent + "spinner " + id + ": " + (s.getSelectedItem() == null ? "" : s.getSelectedItem()) + " (" + s.getCount() + " choices)" + off);
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            out.println(indent + "list " + id + " (" + list.getCount() + " rows)");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                rowText(list.getChildAt(i), row);
                out.println(indent + "  " + (list.getFirstVisiblePosition() + i + 1) + ". " + row.toString().replaceAll("[ |]+$", ""));
            }
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString().replace('\n', ' ');
            if (v instanceof EditText) {
                out.println(indent + (id.isEmpty() ? "" : id + ": ") + "[" + text + "]" + (text.isEmpty() && t.getHint() != null ? " (" + t.getHint() + ")" : "") + off);
            } else if (v instanceof CompoundButton) {
                out.println(indent + (id.isEmpty() ? "" : id + ": ") + (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text + off);
            } else if (text.length() > 0) {
                out.println(indent + (id.isEmpty() ? "" : id + ": ") + text + off);
            }
        } else if (v instanceof ImageView && v.isClickable() && !id.isEmpty()) {
            out.println(indent + id + ": (image" + (v.getContentDescription() != null ? " " + v.getContentDescription() : "") + ")" + off);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }

    private static void rowText(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof CompoundButton) {
            sb.append(((CompoundButton) v).isChecked() ? "[x] " : "[ ] ").append(((TextView) v).getText()).append(" | ");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                rowText(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}

package com.pelvaro.pda.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaro.pda.TestSupport;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.common.VolleyUntil;
import com.pelvaro.pda.device.ScannerDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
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
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The start: runs the app in Robolectric from the manifest's launcher activity, against the server
 * stand-in that StubServerListener starts on pda.server (127.0.0.1:${stub.port}), and drives it with
 * typed commands, one a line, from -Dscript=FILE ("-" or /dev/stdin: the mvn command's standard input):
 * <pre>
 *   tap ID|TEXT          tap a view (a dialog's first) by id name or shown text; a list row taps its row
 *   type ID|TEXT VALUE   put text into a view
 *   scan BARCODE         read a barcode with the scanner stand-in
 *   pick N [LIST_ID]     pick row N (from 1) of the (first shown) list
 *   back                 the BACK key (closes an open dialog first)
 *   photo                the camera takes a photo (when the app opened it)
 *   wait SECONDS         let time pass
 *   shot FILE.png        save a screenshot
 * </pre>
 * After each command it prints the screen in front and the toasts since the last command. Started,
 * finished and for-result screens are followed as Android does. Its name keeps it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** A screen on the back stack: one of the app's activities, or one outside the app (camera, settings). */
    private static class Screen {
        ActivityController<? extends Activity> c;
        Intent intent;
        Screen starter;
        int requestCode = -1;
        boolean shown;      // resumed once (a screen that finishes in onCreate never is)
    }

    private static final ComponentName SETTINGS = new ComponentName("device.settings", "device.settings.Settings");

    private final PrintStream out = System.out;
    private final List<Screen> stack = new ArrayList<>();
    private Application app;
    private int toastsSeen;
    private int starts;

    @Test
    public void run() throws Exception {
        PrintStream log = new PrintStream(new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "pda-start.log")), true, "UTF-8");
        System.setOut(log);     // the app's own prints and stack traces go to the log
        System.setErr(log);
        app = RuntimeEnvironment.getApplication();
        ScannerDevice.install(app);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        TestSupport.installCamera();
        pm.addActivityIfNotPresent(SETTINGS);
        IntentFilter f = new IntentFilter(Settings.ACTION_SETTINGS);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(SETTINGS, f);
        shadowOf(app).checkActivities(true);   // an app that is not on the device can't be started
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app, ri.activityInfo.name);
        Screen first = new Screen();
        first.intent = launcher;
        first.c = TestSupport.open(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), launcher);
        first.shown = !first.c.get().isFinishing();
        stack.add(first);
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
        switch (cmd) {
            case "tap": {
                View v = find(arg);
                View row = v;
                while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                    row = (View) row.getParent();
                }
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int pos = list.getPositionForView(row);
                    if (!v.isClickable()) {
                        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                        break;
                    }
                }
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                v.performClick();
                break;
            }
            case "type": {
                String[] a = arg.split("\\s+", 2);
                ((TextView) find(a[0])).setText(a.length > 1 ? a[1] : "");
                break;
            }
            case "scan":
                ScannerDevice.scan(app, arg);
                break;
            case "pick": {
                String[] a = arg.split("\\s+");
                int n = Integer.parseInt(a[0]) - 1;
                AdapterView<?> list = (AdapterView<?>) (a.length > 1 ? find(a[1]) : firstList(root()));
                View row = list.getChildAt(n - list.getFirstVisiblePosition());
                list.performItemClick(row, n, list.getItemIdAtPosition(n));
                break;
            }
            case "back": {
                Dialog d = dialog();
                if (d != null) {
                    d.onBackPressed();
                } else if (top.c == null) {
                    close(top, Activity.RESULT_CANCELED, null);
                } else {
                    top.c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top.c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            }
            case "photo": {
                if (!TestSupport.CAMERA.equals(top.intent.resolveActivity(app.getPackageManager()))) {
                    throw new IllegalStateException("the camera is not open");
                }
                close(top, Activity.RESULT_OK, TestSupport.takePhoto(top.intent));
                break;
            }
            case "wait":
                for (int i = 0; i < Double.parseDouble(arg) * 20; i++) {
                    step();     // 50 ms of the app's clock a step
                }
                break;
            case "shot": {
                View root = top.c.get().getWindow().getDecorView();
                Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                root.draw(canvas);
                Dialog d = dialog();
                if (d != null) {
                    View dv = d.getWindow().getDecorView();
                    canvas.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
                    dv.draw(canvas);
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

    /** The view in front with that id name or shown text: an open dialog's first, then the screen's. */
    private View find(String key) {
        List<View> roots = new ArrayList<>();
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        roots.add(root());
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (View r : roots) {
            View v = id != 0 ? r.findViewById(id) : null;
            if (v == null || !v.isShown()) {
                v = byText(r, key);
            }
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + key + " in front");
    }

    private static View byText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AdapterView<?> firstList(View v) {
        if (v instanceof AdapterView && v.isShown()) {
            return (AdapterView<?>) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> found = firstList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View root() {
        Screen top = stack.get(stack.size() - 1);
        if (top.c == null) {
            throw new IllegalStateException("outside the app");
        }
        return top.c.get().getWindow().getDecorView();
    }

    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private void step() throws Exception {
        TestSupport.idleFor(Duration.ofMillis(50));
        Thread.sleep(10);
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            TestSupport.startService(i, ++starts);     // services the app starts, their timers on the app's clock
        }
        follow();
    }

    /** Lets the app work until its server requests are answered (at least 0.3 s, at most 15 s). */
    private void settle() throws Exception {
        long start = System.currentTimeMillis();
        do {
            step();
        } while (!stack.isEmpty() && (System.currentTimeMillis() - start < 300 || busy()) && System.currentTimeMillis() - start < 15000);
    }

    /** Server requests in flight, or the app's worker threads busy. */
    private static boolean busy() {
        Object queue = ReflectionHelpers.getStaticField(VolleyUntil.class, "mQueue");
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(AppData.class, "cachePool");
        return queue != null && !((Collection<?>) ReflectionHelpers.getField(queue, "mCurrentRequests")).isEmpty()
                || pool != null && pool.getActiveCount() > 0;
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
                s.intent = r.intent;
                s.requestCode = r.requestCode;
                s.starter = top;
                if (top.c != null) {
                    top.c.pause();
                }
                ComponentName cn = r.intent.resolveActivity(app.getPackageManager());
                if (cn != null && cn.getPackageName().equals(app.getPackageName())) {
                    try {
                        s.c = TestSupport.open(Class.forName(cn.getClassName()).asSubclass(Activity.class), r.intent);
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

    /** Takes a screen off the stack; the one that comes to the front gets its result and resumes. */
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
                    shadowOf(front.c.get()).callOnActivityResult(s.requestCode, resultCode, data);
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

    /** Prints the screen in front (its texts with their id names), an open dialog, and new toasts. */
    private void show() {
        if (!stack.isEmpty()) {
            Screen top = stack.get(stack.size() - 1);
            if (top.c == null) {
                ComponentName cn = top.intent.resolveActivity(app.getPackageManager());
                out.println("== " + (TestSupport.CAMERA.equals(cn) ? "Camera (device): photo | back" : "outside the app: " + top.intent));
            } else {
                out.println("== " + top.c.get().getClass().getSimpleName());
                texts(root(), "  ");
            }
            Dialog d = dialog();
            if (d != null) {
                out.println("-- dialog");
                texts(d.getWindow().getDecorView(), "  ");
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
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            out.println(indent + "list " + id + " (" + list.getCount() + " rows)");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                rowText(list.getChildAt(i), row);
                out.println(indent + "  " + (list.getFirstVisiblePosition() + i + 1) + ". " + row.toString().replaceAll("[ |]+$", ""));
            }
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() > 0 || v instanceof EditText) {
                out.println(indent + (id.isEmpty() ? "" : id + ": ") + (v instanceof EditText ? "[" + t + "]" : t.toString().replace('\n', ' ')));
            }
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
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                rowText(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}

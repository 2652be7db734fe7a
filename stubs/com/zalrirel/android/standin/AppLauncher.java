// Stand-in for the phone and its user: starts the app under Robolectric and runs steps (not a test).
package com.zalrirel.android.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrirel.android.app.heater.appbase2.ActivityMain;
import com.zalrirel.android.app.heater.appbase2.WizardPrefs;
import com.zalrirel.android.app.heater.service.HeaterService;
import com.zalrirel.android.ble.connection.BleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Stands in for the phone and the person holding it: starts the app under Robolectric as Android
 * would (the application, ActivityMain, the bound HeaterService) with two stand-in heaters in range
 * ("Heater 1" without a password, "Heater 2" with the password 1234), then runs the steps of the
 * file named by -Dsteps, one a line:
 * <pre>
 *   tap ID-NAME | tap TEXT     click the view of that id (dialogs first), or the one showing TEXT
 *   tap ID-NAME N              click item N (from 1) of that list, or child N of that group (tabs)
 *   type ID-NAME TEXT          put TEXT into that field
 *   back                       the back key
 *   wait MILLIS                let time pass (for example for the welcome screen)
 *   allow                      allow the permissions that the system asks for
 *   touch ID-NAME X Y          a finger on that view at X and Y percent of its size (the colour wheel)
 *   drag ID-NAME DX DY         drag the view's topmost child (the power dial's thumb) by DX, DY pixels
 *   set ID-NAME N              set a seek bar to N, or choose item N of a spinner
 *   time HH:MM | time +MIN     choose that time, or the time MIN minutes from now, in the time picker
 *   heater N WORDS             change stand-in heater N (see StandInHeater.change)
 * </pre>
 * Lines starting with # are comments. The phone has an e-mail app. After the start and after each
 * step it prints the texts on screen (dialogs too, with the id names to tap, the toasts shown and
 * the activities that the app started, with their extras) and writes
 * target/launcher/step-NN.png. Not a test: surefire runs it only when named with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class AppLauncher {

    private final List<StandInHeater> heaters = new ArrayList<>();
    private Application app;
    private Activity activity;
    private int shownToasts;

    @Test
    public void run() throws IOException {
        app = RuntimeEnvironment.getApplication();
        File[] old = new File("target/launcher").listFiles();
        for (File png : old != null ? old : new File[0]) {
            png.delete();
        }
        installMailApp();
        heaters.add(new StandInHeater("00:11:22:33:44:01", "Heater 1"));
        heaters.add(new StandInHeater("00:11:22:33:44:02", "Heater 2"));
        heaters.get(1).setPassword("1234");
        activity = launch().get();
        String file = System.getProperty("steps");
        List<String> steps = file != null ? Files.readAllLines(Paths.get(file)) : Arrays.asList("wait 3000");
        int n = 0;
        show(n++, "start");
        for (String step : steps) {
            step = step.trim();
            if (!step.isEmpty() && !step.startsWith("#")) {
                run(step.split("\\s+", 3));
                StandInHeater.pass(300);
                show(n++, step);
            }
        }
    }

    /** Starts the app: the service that ActivityMain binds, then the activity, shown. */
    public static ActivityController<ActivityMain> launch() {
        Application app = RuntimeEnvironment.getApplication();
        HeaterService service = Robolectric.buildService(HeaterService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HeaterService.class),
                service.onBind(new Intent(app, HeaterService.class)));
        ActivityController<ActivityMain> activity = Robolectric.buildActivity(ActivityMain.class).setup().visible();
        StandInHeater.pass(100);
        return activity;
    }

    /** Gives the phone an e-mail app: one that takes the app's ACTION_SEND mail. */
    public static void installMailApp() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail";
        mail.activityInfo.name = "Mail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("plain/text"), mail);
    }

    /** Starts the app as on a later launch: the wizard was done and the permissions allowed before. */
    public static ActivityController<ActivityMain> relaunch() {
        Application app = RuntimeEnvironment.getApplication();
        WizardPrefs.markDone(app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return launch();
    }

    private void run(String[] words) {
        switch (words[0]) {
            case "tap":
                if (words.length > 2 && words[2].matches("\\d+") && find(words[1], false, false) != null) {
                    tapChild(find(words[1], false, true), Integer.parseInt(words[2]) - 1);
                    break;
                }
                View view = clickable(find(words.length > 2 ? words[1] + " " + words[2] : words[1], true, true));
                if (!view.isClickable() && view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    tapChild(list, list.getPositionForView(view));
                } else {
                    // performClick runs only the click listener, with no touch events. A view's
                    // OnTouchListener and pressed state never see it, as they would with a real
                    // finger.
                    view.performClick();
                }
                break;
            case "type":
                ((EditText) find(words[1], false, true)).setText(words.length > 2 ? words[2] : "");
                break;
            case "back":
                Dialog dialog = topDialog();
                if (dialog != null) {
                    // Not sent as a key event, so views' key listeners and onKeyDown never see it.
                    // The top dialog or the activity gets onBackPressed directly.
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                break;
            case "wait":
                StandInHeater.pass(Long.parseLong(words[1]));
                break;
            case "touch":
            case "drag":
                drag(find(words[1], false, true), words[0], words[2].split("\\s+"));
                break;
            case "set":
                View field = find(words[1], false, true);
                if (field instanceof Spinner) {
                    ((Spinner) field).setSelection(Integer.parseInt(words[2]) - 1);
                } else {
                    SeekBar.OnSeekBarChangeListener listener = shadowOf((SeekBar) field).getOnSeekBarChangeListener();
                    listener.onStartTrackingTouch((SeekBar) field);
                    ((SeekBar) field).setProgress(Integer.parseInt(words[2]));
                    listener.onStopTrackingTouch((SeekBar) field);
                }
                break;
            case "time":
                Calendar clock = Calendar.getInstance();
                if (words[1].startsWith("+")) {
                    clock.add(Calendar.MINUTE, Integer.parseInt(words[1].substring(1)));
                } else {
                    clock.set(Calendar.HOUR_OF_DAY, Integer.parseInt(words[1].split(":")[0]));
                    clock.set(Calendar.MINUTE, Integer.parseInt(words[1].split(":")[1]));
                }
                TimePickerDialog picker = (TimePickerDialog) topDialog();
                picker.updateTime(clock.get(Calendar.HOUR_OF_DAY), clock.get(Calendar.MINUTE));
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                break;
            case "allow":
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                // Every requested permission is granted; on a real phone the user can refuse any
                // of them.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                break;
            case "heater":
                String[] change = words[2].split("\\s+");
                if (!heaters.get(Integer.parseInt(words[1]) - 1).change(change)) {
                    throw new IllegalArgumentException("unknown heater change: " + words[2]);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + String.join(" ", words));
        }
    }

    /**
     * A finger on the view: "touch" at X and Y percent of its size, "drag" from the middle of its
     * topmost child (the dial's selected thumb) by X and Y pixels.
     */
    private void drag(View view, String how, String[] xy) {
        float x = Float.parseFloat(xy[0]);
        float y = Float.parseFloat(xy[1]);
        float startX = view.getWidth() * x / 100;
        float startY = view.getHeight() * y / 100;
        if (how.equals("drag")) {
            View top = view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1) : view;
            startX = top == view ? view.getWidth() / 2f : top.getLeft() + top.getWidth() / 2f;
            startY = top == view ? view.getHeight() / 2f : top.getTop() + top.getHeight() / 2f;
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, startX, startY, 0));
        float endX = how.equals("drag") ? startX + x : startX;
        float endY = how.equals("drag") ? startY + y : startY;
        // One move event 100 ms after the down; a real finger sends many moves in between.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, endX, endY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, endX, endY, 0));
    }

    /** Clicks a list's item at that position, or a group's child (a tab). */
    private void tapChild(View parent, int position) {
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                    list.getItemIdAtPosition(position));
        } else if (position < ((ViewGroup) parent).getChildCount()) {
            ((ViewGroup) parent).getChildAt(position).performClick();
        } else {
            throw new IllegalArgumentException(idName(parent) + " has " + ((ViewGroup) parent).getChildCount() + " items");
        }
    }

    // What is on screen

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private Dialog topDialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        return top;
    }

    /** The shown view of that id name, or showing that text; the last window's first. */
    private View find(String name, boolean text, boolean needed) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = find(roots.get(i), name, text);
            if (view != null) {
                return view;
            }
        }
        if (needed) {
            throw new IllegalArgumentException("no view " + name + " on screen");
        }
        return null;
    }

    private View find(View view, String name, boolean text) {
        if (!view.isShown()) {
            return null;
        }
        if (name.equals(idName(view)) || text && view instanceof TextView && !(view instanceof EditText)
                && name.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view itself, or the nearest clickable view or list row around it. */
    private View clickable(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.isClickable() || v.getParent() instanceof AdapterView) {
                return v;
            }
        }
        return view;
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() < 0x01000000) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void show(int n, String step) throws IOException {
        StringBuilder out = new StringBuilder("\n==== " + n + ": " + step + "\n");
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            out.append(i == 0 ? "-- screen\n" : "-- dialog\n");
            texts(roots.get(i), out);
        }
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null;
                started = shadowOf(activity).getNextStartedActivity()) {
            out.append("-- started ").append(started.getAction()).append('\n');
            Bundle extras = started.getExtras() != null ? started.getExtras() : new Bundle();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                out.append("  ").append(key).append(": ")
                        .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value).append('\n');
            }
        }
        if (ShadowToast.shownToastCount() > shownToasts) {
            shownToasts = ShadowToast.shownToastCount();
            out.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        out.append("-- the app's heaters:");
        for (BleDevice device : ((ActivityMain) activity).getManager().getDevices().values()) {
            out.append(' ').append(device.getName()).append(" (state ").append(device.getState()).append(')');
        }
        out.append('\n');
        for (StandInHeater heater : heaters) {
            out.append("-- stand-in ").append(heater).append('\n');
        }
        System.out.print(out);
        shot(new File("target/launcher/step-" + (n < 10 ? "0" : "") + n + ".png"), roots);
    }

    private void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            if (view instanceof EditText) {
                boolean secret = (text.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
                shown = "[" + (secret ? shown.replaceAll(".", "*") : shown) + "]"
                        + (shown.isEmpty() && text.getHint() != null ? " " + text.getHint() : "")
                        + (text.getError() != null ? " (" + text.getError() + ")" : "");
            }
            if (!shown.isEmpty()) {
                String id = idName(view);
                out.append("  ").append(id != null ? id + ": " : "").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getCount() > ((AdapterView<?>) view).getChildCount()) {
            out.append("  ").append(idName(view)).append(": ").append(((AdapterView<?>) view).getCount())
                    .append(" items, the rest below (tap ").append(idName(view)).append(" N)\n");
        }
    }

    /** The activity's window, with each dialog drawn over it in the middle. */
    private void shot(File file, List<View> roots) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View screen = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (View dialog : roots.subList(1, roots.size())) {
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}

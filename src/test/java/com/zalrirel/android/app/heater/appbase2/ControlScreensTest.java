/*
 * Drives the power, timer and LED tabs through real taps, drags, touches and dialog buttons. It
 * reads the results back from the channels of each heater's StandInModule. Before each test,
 * AppStart connects two heaters with saved passwords and returns the activity. The tap and tab
 * helpers wait a fixed 1000 or 500 ms after acting, so writes reach the modules before anything is
 * asserted. Tabs and their dialogs live in the main fragment's child fragment manager, so
 * fragment() looks them up there and not in the activity's manager.
 */
package com.zalrirel.android.app.heater.appbase2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrirel.android.ble.model.heater.Heater;
import com.zalrirel.android.standin.StandInHeater;
import com.zalrirel.android.standin.StandInModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The power, timer and LED tabs from the app's start, with two stand-in heaters in range. */
@RunWith(RobolectricTestRunner.class)
public class ControlScreensTest {

    /**
     * The modules of Heater 1 and Heater 2. Every test reads heater state from their channels,
     * never from the app.
     */
    private StandInModule one;
    private StandInModule two;
    private ActivityMain activity;

    @Before
    public void start() {
        one = AppStart.heater("00:11:22:33:44:01", "Heater 1").getModule();
        two = AppStart.heater("00:11:22:33:44:02", "Heater 2").getModule();
        // start(2) fails at once unless both heaters reach the connected state.
        activity = AppStart.start(2);
    }

    private void tab(String tag) {
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        StandInHeater.pass(500);
    }

    private void tap(View view) {
        view.performClick();
        StandInHeater.pass(1000);
    }

    private void tap(int id) {
        tap(activity.findViewById(id));
    }

    /**
     * getChildAt only returns rows that currently have a view, so the index is a position among
     * the visible rows.
     */
    private View row(int list, int index) {
        return ((ListView) activity.findViewById(list)).getChildAt(index);
    }

    /** The power list's row of this heater; the rows keep the order the heaters connected in. */
    private int powerRow(String name) {
        // Works only for two heaters: if the first row shows the name, the answer is 0, otherwise
        // 1. For example, with Heater 2 connected first, powerRow("Heater 2") finds it in row 0
        // and returns 0.
        return AppStart.texts(row(R.id.power_list, 0)).contains(name) ? 0 : 1;
    }

    /** A tab or a tab's dialog, which the main screen's own fragment manager holds. */
    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag("FragmentMain")
                .getChildFragmentManager().findFragmentByTag(tag);
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) fragment(tag);
    }

    /**
     * A dialog's views sit in the dialog's own window, not in the activity's view tree, so they
     * are looked up through getDialog().
     */
    private View dialogView(String tag, int id) {
        return dialog(tag).getDialog().findViewById(id);
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event uses the same down and event time with no meta state, which is enough for
        // dispatchTouchEvent to treat the three calls as one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags the power dial's top thumb upwards, along its arc. */
    private void dragThumb() {
        ViewGroup seekBar = activity.findViewById(R.id.seekbar);
        // The thumb is taken to be the dial's last child, and the gesture starts at its centre so
        // the press lands on it.
        View thumb = seekBar.getChildAt(seekBar.getChildCount() - 1);
        float x = thumb.getLeft() + thumb.getWidth() / 2f;
        float y = thumb.getTop() + thumb.getHeight() / 2f;
        touch(seekBar, MotionEvent.ACTION_DOWN, x, y);
        touch(seekBar, MotionEvent.ACTION_MOVE, x + 60, y - 120);
        // The release is at the same point as the last move, so the drag ends where it moved: 60
        // px right and 120 px up.
        touch(seekBar, MotionEvent.ACTION_UP, x + 60, y - 120);
        StandInHeater.pass(1000);
    }

    @Test
    public void draggingAThumbSetsThatHeatersPower() {
        ListView list = activity.findViewById(R.id.power_list);
        int row = powerRow("Heater 2");
        // Selecting Heater 2's row first makes the drag below apply only to that heater, which is
        // why Heater 1 stays at 0.
        list.performItemClick(row(R.id.power_list, row), row, list.getItemIdAtPosition(row));
        dragThumb();
        assertEquals(0, one.getChannel(Heater.CHANNEL_POWER));
        assertTrue(two.getChannel(Heater.CHANNEL_POWER) > 0);
        // The row must show the same number the module holds, so the list is refreshed from the
        // heater's value.
        assertTrue(AppStart.texts(row(R.id.power_list, row)).contains("" + two.getChannel(Heater.CHANNEL_POWER)));
    }

    @Test
    public void theAllThumbAndTheMasterSwitchSetEveryHeater() {
        // The power tab shown again lists the heaters again.
        tab("FragmentTimer");
        tab("FragmentPower");
        // select_all makes the next drag set both heaters, so they end up with the same power.
        tap(R.id.select_all);
        dragThumb();
        int power = one.getChannel(Heater.CHANNEL_POWER);
        assertTrue(power > 0);
        assertEquals(power, two.getChannel(Heater.CHANNEL_POWER));
        tap(R.id.master_switch);
        assertEquals(0, one.getChannel(Heater.CHANNEL_POWER) + two.getChannel(Heater.CHANNEL_POWER));
        tap(R.id.master_switch);
        // Switching back on is checked through the sum of both power channels, which must be 200.
        assertEquals(200, one.getChannel(Heater.CHANNEL_POWER) + two.getChannel(Heater.CHANNEL_POWER));
    }

    /** Taps the master switch twice: heater 1 off, then on again. */
    private void switchOffAndOnAgain() {
        tap(R.id.master_switch);
        assertEquals(0, one.getChannel(Heater.CHANNEL_POWER));
        tap(R.id.master_switch);
        assertEquals(100, one.getChannel(Heater.CHANNEL_POWER));
    }

    @Test
    public void aRepeatedStateEventCountsAHeaterOnceForTheMasterSwitch() {
        // The first tap switches the heaters on, which switchOffAndOnAgain needs.
        tap(R.id.master_switch);
        ((PowerFragment) fragment("FragmentPower")).onDeviceUpdated(activity.getManager().getDevice("00:11:22:33:44:01"), 10000, 3);
        // The state event was sent a second time by hand with 10000 and 3, the arguments the
        // fragment got before. The master switch must still turn heater 1 off and on, so the
        // repeat did not count it twice.
        switchOffAndOnAgain();
    }

    @Test
    public void aHeaterGoneWhileTheAppWasAwayIsLeftOutOfTheMasterSwitch() {
        tap(R.id.master_switch);
        // Heater 2 leaves range while the activity is stopped. The 30000 ms give the app time to
        // notice before it resumes.
        AppStart.controller.pause().stop();
        StandInHeater.at("00:11:22:33:44:02").setInRange(false);
        StandInHeater.pass(30000);
        AppStart.controller.start().resume();
        StandInHeater.pass(1000);
        // The switch must still reach 0 and 100 on heater 1 with heater 2 gone.
        switchOffAndOnAgain();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theSelectedHeatersPowerShowsInTheDialAtItsDimensionsSize() {
        ListView list = activity.findViewById(R.id.power_list);
        list.performItemClick(row(R.id.power_list, 0), 0, list.getItemIdAtPosition(0));
        // The dial's children: its background, then the number in the middle.
        ViewGroup middle = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.seekbar)).getChildAt(1);
        // Under xhdpi, getDimension and getTextSize both give pixels at that density, so the two
        // compare directly within 0.5 px.
        assertEquals(activity.getResources().getDimension(R.dimen.power_seekbar_number_font_size),
                ((TextView) middle.getChildAt(0)).getTextSize(), 0.5f);
    }

    @Test
    public void swingIsRefusedWhileOffAndToggledWhileOn() {
        tap(row(R.id.power_list, powerRow("Heater 1")).findViewById(R.id.swing));
        // While the heater is off, the swing tap only shows a toast and leaves the swing channel
        // at 0.
        assertEquals(activity.getString(R.string.power_heater_on_first), ShadowToast.getTextOfLatestToast());
        assertEquals(0, one.getChannel(Heater.CHANNEL_SWING));
        tap(R.id.master_switch);
        tap(row(R.id.power_list, powerRow("Heater 1")).findViewById(R.id.swing));
        assertEquals(1, one.getChannel(Heater.CHANNEL_SWING));
        // Heater 2's swing channel stays 0, so the tap reached only the heater whose row was
        // tapped.
        assertEquals(0, two.getChannel(Heater.CHANNEL_SWING));
    }

    @Test
    public void theSpeakerDialogSwitchesMusicPairsAndSetsTheVolume() {
        tap(row(R.id.power_list, powerRow("Heater 1")).findViewById(R.id.btn_music));
        tap(dialogView("DialogMusicSetting", R.id.music_on_off));
        tap(dialogView("DialogMusicSetting", R.id.pairing));
        SeekBar volume = (SeekBar) dialogView("DialogMusicSetting", R.id.volume_seekbar);
        // setProgress alone does not call onStopTrackingTouch. The dialog is its own seek bar
        // listener, so the test calls it by hand, and the volume write follows from that call.
        volume.setProgress(9);
        ((SeekBar.OnSeekBarChangeListener) dialog("DialogMusicSetting")).onStopTrackingTouch(volume);
        StandInHeater.pass(1000);
        assertEquals(1, one.getChannel(Heater.CHANNEL_MUSIC));
        assertEquals(1, one.getChannel(Heater.CHANNEL_PAIRING));
        assertEquals(9, one.getChannel(Heater.CHANNEL_VOLUME));
        tap(dialogView("DialogMusicSetting", R.id.music_on_off));
        assertEquals(0, one.getChannel(Heater.CHANNEL_MUSIC));
    }

    /** Switches a heater's timer on and picks the clock time this many minutes from now. */
    private void setTimer(int row, int minutes) {
        tap(row(R.id.timer_list, row).findViewById(R.id.timer_switch));
        // The picker is given a clock time, not a duration. The target is now plus the minutes, so
        // the app must turn it back into a span.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        tap(picker.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void aTimerIsSetAndCancelled() {
        tab("FragmentTimer");
        // Picking 90 minutes ahead on row 1 is expected to become 2 whole hours on Heater 2, shown
        // as timer_value with 2 and 0.
        setTimer(1, 90);
        assertEquals(2, two.getTimerHours());
        assertEquals(0, one.getTimerHours());
        Switch timerSwitch = row(R.id.timer_list, 1).findViewById(R.id.timer_switch);
        assertTrue(timerSwitch.isChecked());
        assertTrue(AppStart.texts(row(R.id.timer_list, 1)).contains(activity.getString(R.string.timer_value, 2, 0)));
        tap(timerSwitch);
        assertEquals(0, two.getTimerHours());
        assertEquals(false, timerSwitch.isChecked());
    }

    @Test
    public void aTimerBeyondTheLimitIsRefused() {
        tab("FragmentTimer");
        // 13 × 60 = 780 minutes, past the 720 in the refusal message. The toast must name 720, the
        // heater must keep 0 hours and the switch must go back off.
        setTimer(0, 13 * 60);
        assertEquals(activity.getString(R.string.timer_value_wrong, 720), ShadowToast.getTextOfLatestToast());
        assertEquals(0, one.getTimerHours());
        assertEquals(false, ((Switch) row(R.id.timer_list, 0).findViewById(R.id.timer_switch)).isChecked());
    }

    private int[] led(StandInModule module) {
        // The four LED channels start at CHANNEL_LED. The tests read index 0 as red, and index 3
        // as the effect value: 0 for a static colour, 61 after smooth and 112 after beat.
        int[] led = new int[4];
        for (int i = 0; i < 4; i++) {
            led[i] = module.getChannel(Heater.CHANNEL_LED + i);
        }
        return led;
    }

    /** Opens the LED tab and picks the colour at the right edge of the wheel: red. */
    private void pickRed() {
        tab("FragmentLed");
        ImageView wheel = activity.findViewById(R.id.color_picker_background);
        // The point is 16 px inside the drawable's right edge, at half its height, in drawable
        // coordinates.
        float[] edge = {wheel.getDrawable().getIntrinsicWidth() - 16, wheel.getDrawable().getIntrinsicHeight() / 2f};
        // mapPoints turns drawable coordinates into view coordinates through the image's scaling,
        // so the touch hits that spot however the wheel is scaled.
        wheel.getImageMatrix().mapPoints(edge);
        touch(wheel, MotionEvent.ACTION_DOWN, edge[0], edge[1]);
        touch(wheel, MotionEvent.ACTION_UP, edge[0], edge[1]);
        StandInHeater.pass(1000);
    }

    @Test
    public void aColourIsPickedAndTheEffectsAndSwitchChangeIt() {
        pickRed();
        int[] red = led(one);
        assertTrue(red[0] > 200 && red[1] < 100 && red[2] < 100 && red[3] == 0);
        assertEquals(0, led(two)[0]);
        tap(R.id.smooth);
        assertEquals(61, led(one)[3]);
        tap(R.id.beat);
        assertEquals(112, led(one)[3]);
        tap(R.id.led_on_off);
        // Switching the LED off clears all four channels, effect included.
        assertArrayEquals(new int[4], led(one));
        tap(R.id.led_on_off);
        // Switching back on restores the beat effect value, so the app keeps the last LED state
        // while off.
        assertEquals(112, led(one)[3]);
    }

    @Test
    public void brightnessChangesAStaticColourAndIsRefusedDuringAnEffect() {
        pickRed();
        int red = led(one)[0];
        tap(R.id.brightness_decrease);
        // Decreasing scales red by 0.8 and truncates; for example, 255 becomes 204.
        assertEquals((int) (red * 0.8f), led(one)[0]);
        tap(R.id.brightness_increase);
        assertTrue(led(one)[0] > (int) (red * 0.8f));
        tap(R.id.smooth);
        // The toast is reset first, so the toast read afterwards can only have come from the
        // refused increase.
        ShadowToast.reset();
        tap(R.id.brightness_increase);
        assertEquals(activity.getString(R.string.toast_brightness_change_alert), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSavedPresetIsAppliedRenamedAndDeleted() {
        tab("FragmentLed");
        tap(R.id.save);
        // With the LED off, saving only shows the color_led_off toast.
        assertEquals(activity.getString(R.string.color_led_off), ShadowToast.getTextOfLatestToast());
        pickRed();
        tap(R.id.smooth);
        tap(R.id.save);
        assertEquals(activity.getString(R.string.toast_brightness_change_alert), ShadowToast.getTextOfLatestToast());
        // During an effect, saving is refused with the brightness toast and no save dialog opens.
        assertNull(dialog("DialogColorLedPresetSave"));
        pickRed();
        tap(R.id.save);
        ((Spinner) dialogView("DialogColorLedPresetSave", R.id.preset_index)).setSelection(2);
        ((EditText) dialogView("DialogColorLedPresetSave", R.id.preset_name)).setText("Warm");
        tap(((AlertDialog) dialog("DialogColorLedPresetSave").getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Warm", one.getPresetName(2));
        // Element 0 of the stored preset is 1 once the slot holds a saved colour.
        assertEquals(1, one.getPreset(2)[0]);
        // The preset keeps the channels after that first element as bytes. The mask reads one back
        // as 0 to 255; a stored -1 gives 255.
        assertEquals(led(one)[0], one.getPreset(2)[1 + Heater.CHANNEL_LED] & 0xFF);

        tap(R.id.led_on_off);
        tap(R.id.preset);
        tap(dialogView("DialogColorLedPreset", R.id.preset_3_icon));
        // The LED was switched off before, so getting red back shows that tapping preset 3 applied
        // the saved colour.
        assertEquals(one.getPreset(2)[1 + Heater.CHANNEL_LED] & 0xFF, led(one)[0]);

        // With the modify icon on, tapping a preset opens a rename dialog instead of applying it.
        tap(dialogView("DialogColorLedPreset", R.id.modify_icon));
        tap(dialogView("DialogColorLedPreset", R.id.preset_3_icon));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.name)).setText("Cosy");
        tap(rename.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Cosy", one.getPresetName(2));

        tap(dialogView("DialogColorLedPreset", R.id.preset_3_delete));
        assertEquals(0, one.getPreset(2)[0]);
        // After delete, the slot's flag is 0 and its name falls back to preset_index with the
        // one-based number 3.
        assertEquals(activity.getString(R.string.preset_index, 3), one.getPresetName(2));
    }
}

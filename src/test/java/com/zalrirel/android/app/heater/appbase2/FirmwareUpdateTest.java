/*
 * Checks the firmware update with one heater whose firmware starts at application version 3.5.
 * Host is a bare BluetoothActivity with the heater app's manager and service, so
 * FirmwareUpdateFragment can be shown on its own in the container. Before each test, the service
 * is created and bound, the host set up, an EventLog registered and a scan run for 4000 ms.
 * clickUpdate shows the fragment, checks the first row and taps its update button. result reads
 * the text of the OK dialog that ends the update.
 */
package com.zalrirel.android.app.heater.appbase2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.app.base.app.BluetoothActivity;
import com.zalrirel.android.app.base.app.DeviceManager;
import com.zalrirel.android.app.base.app.OkDialog;
import com.zalrirel.android.app.heater.appbase.HeaterAppDelegate;
import com.zalrirel.android.app.heater.service.HeaterService;
import com.zalrirel.android.ble.connection.EventLog;
import com.zalrirel.android.ble.model.heater.Heater;
import com.zalrirel.android.standin.StandInFirmware;
import com.zalrirel.android.standin.StandInHeater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** From the heater's versions to the update notice, and the update from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    /** The app's screen host with the heater app's manager and service. */
    public static class Host extends BluetoothActivity {

        @Override
        protected DeviceManager createManager(AppCompatActivity activity) {
            // HeaterAppDelegate becomes the host's manager, which getManager() returns in the
            // tests.
            return new HeaterAppDelegate(activity);
        }

        @Override
        protected Class getServiceClass() {
            return HeaterService.class;
        }

        @Override
        protected boolean shouldSkipPermissions() {
            return true;
        }

        /**
         * Left empty, as setup starts the scan itself after registering the event log.
         */
        @Override
        protected void onReady() {
        }

        @Override
        protected void prepare() {
        }
    }

    private static final String ADDRESS = "00:11:22:33:44:66";

    /**
     * Records the manager's events as strings, which the tests match with contains, so the
     * listener must be registered before the scan.
     */
    private final EventLog events = new EventLog();
    private StandInFirmware firmware;
    private Host host;

    @Before
    public void connectAnOldHeater() {
        StandInHeater standIn = new StandInHeater(ADDRESS, "Heater");
        standIn.setPassword("1234");
        DeviceSecurity.savePassword(RuntimeEnvironment.getApplication(), ADDRESS, "1234");
        // StandInFirmware answers the update for this heater. The tests read back its application
        // version, received rows and image.
        firmware = new StandInFirmware(standIn, "8.1", "3.5", "3.5");
        HeaterService service = Robolectric.buildService(HeaterService.class).create().get();
        // The service's binder is registered with the shadow application before the host is built,
        // so the host's bindService receives this service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), HeaterService.class), service.onBind(null));
        host = Robolectric.buildActivity(Host.class).setup().get();
        StandInHeater.pass(100);
        host.getManager().registerListener(events);
        host.getManager().startScan();
        // 4000 ms give the scan time to find the heater and connect before any test runs.
        StandInHeater.pass(4000);
    }

    private void clickUpdate() {
        host.getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_main_container, new FirmwareUpdateFragment()).commitNow();
        ListView list = host.findViewById(android.R.id.list);
        // The first row is built straight from the adapter with no recycled view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Version 3.5.0", ((TextView) row.findViewById(R.id.update_version)).getText().toString());
        assertTrue(row.findViewById(R.id.button_update).isEnabled());
        row.findViewById(R.id.button_update).performClick();
    }

    private String result() {
        OkDialog dialog = (OkDialog) host.getSupportFragmentManager().findFragmentByTag("DialogOk");
        // The outcome is read from the dialog's content argument, not from its displayed view.
        return dialog.getArguments().getString("key.content");
    }

    @Test
    public void anOldHeaterShowsTheNoticeAndUpdatesToTheNewVersion() {
        // The notice arrives as a toast while connecting. Resetting it means the null check at the
        // end proves no new notice came after the update.
        assertEquals("A firmware update is available for Heater.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        clickUpdate();
        StandInHeater.pass(6000);
        assertEquals("The firmware was updated.", result());
        assertTrue(events.contains("10212 null"));
        assertTrue(events.contains("10005 0.305"));
        assertEquals("3.6", firmware.getApplicationVersion());
        Heater heater = (Heater) host.getManager().getDevices().get(ADDRESS);
        // State 3 is the state AppStart counts as connected, so the heater reconnects after the
        // update and reports 3.6.
        assertEquals(3, heater.getState());
        assertEquals(3.6f, heater.getDeviceInfo().getVersion().getApplicationVersion(), 0);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRejectedRowEndsInTheError() {
        // The firmware rejects row 0x12, so the update fails partway and the application version
        // stays 3.5.
        firmware.setRejectedRow(0x12);
        clickUpdate();
        StandInHeater.pass(6000);
        assertEquals("The firmware update failed.", result());
        assertTrue(events.contains("10001 20002"));
        assertEquals("3.5", firmware.getApplicationVersion());
    }

    @Test
    public void cancelWhileTheHeaterRestartsStopsTheUpdate() {
        clickUpdate();
        // Idling the main looper shows the update dialog, so its cancel button exists.
        shadowOf(Looper.getMainLooper()).idle();
        FirmwareUpdateDialog dialog = (FirmwareUpdateDialog) host.getSupportFragmentManager()
                .findFragmentByTag("DialogFirmwareUpdate");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandInHeater.pass(6000);
        assertEquals(null, host.getSupportFragmentManager().findFragmentByTag("DialogFirmwareUpdate"));
        // No rows were received and there was no 10005 event, so the cancel stopped the update
        // before any data was sent.
        assertTrue(firmware.getRows().isEmpty());
        assertFalse(events.toString().contains("10005"));
        assertEquals("3.5", firmware.getApplicationVersion());
    }

    @Test
    public void anImageIsSentByOad() throws Exception {
        // A B image (odd version 3) of 4 blocks: 16 words.
        byte[] image = new byte[64];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        image[4] = 3;
        image[5] = 0;
        // The header fields are little-endian 16-bit values: bytes 4 and 5 give 3, bytes 6 and 7
        // give 16. 16 words of 4 bytes match the 64-byte array.
        image[6] = 16;
        image[7] = 0;
        File file = File.createTempFile("image", ".bin");
        Files.write(file.toPath(), image);
        ((Heater) host.getManager().getDevices().get(ADDRESS)).startUpdate(Uri.fromFile(file));
        StandInHeater.pass(3000);
        // The firmware must receive the whole file byte for byte.
        assertArrayEquals(image, firmware.getImage());
        assertTrue(events.contains("10005 1.0"));
    }
}

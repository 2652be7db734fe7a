/*
 * Drives the app's start-up and scanning flow on top of BluetoothActivity. onReady shows the
 * welcome screen. onTimeout marks the activity ready, swaps in the main screen through prepare,
 * and then either adds the setup wizard on first run or goes straight to Bluetooth. Finishing the
 * wizard stores the done flag and takes the same Bluetooth step: it asks to enable Bluetooth and
 * starts a scan when permissions are held, or shows the permission dialog otherwise. Scanning
 * starts again in onStart and stops in onStop, so it runs only while the activity is visible.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.os.Bundle;

import com.zalrirel.android.app.base.app.BluetoothActivity;
import com.zalrirel.android.app.base.app.DeviceManager;
import com.zalrirel.android.app.heater.appbase.HeaterAppDelegate;
import com.zalrirel.android.app.heater.service.HeaterService;

public class ActivityMain extends BluetoothActivity implements WizardFragment.OnWizardFinishListener {

    /**
     * Set once the stored wizard flag is found or the wizard finishes; onStart checks it so that
     * no scan starts while the wizard is still showing.
     */
    private boolean            wizardDone;

    @Override
    protected DeviceManager createManager(android.support.v7.app.AppCompatActivity activity) {
        return new HeaterAppDelegate(activity);
    }

    @Override
    protected boolean shouldSkipPermissions() {
        return true;
    }

    @Override
    protected void onReady() {
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_container, new WelcomeFragment(), "FragmentWelcome").commit();
    }

    @Override
    public void onTimeout() {
        ready = true;
        prepare();
        if (WizardPrefs.isDone(this)) {
            wizardDone = true;
            if (hasBluetoothPermissions()) {
                requestEnableBluetooth();
                getManager().startScan();
            } else {
                showPermissionDialog();
            }
        } else {
            showWizard();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // All three conditions are needed, because onStart also runs before onTimeout has set
        // ready and before the first-run wizard is done.
        if (ready && wizardDone && hasBluetoothPermissions()) {
            getManager().startScan();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        getManager().stopScan();
    }

    @Override
    protected void onPermissionGranted() {
        requestEnableBluetooth();
        getManager().startScan();
    }

    @Override
    protected void prepare() {
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_container, new MainFragment(), "FragmentMain").commit();
    }

    @Override
    protected Class getServiceClass() {
        return HeaterService.class;
    }

    public void showWizard() {
        // The wizard is added rather than replaced, so the main fragment set up in prepare stays
        // beneath it until onWizardFinish removes it by tag.
        getSupportFragmentManager().beginTransaction().add(R.id.activity_main_container, new WizardFragment(), "FragmentWizard").commit();
    }

    @Override
    public void onWizardFinish() {
        wizardDone = true;
        WizardPrefs.markDone(this);
        getSupportFragmentManager().beginTransaction()
            .remove(getSupportFragmentManager().findFragmentByTag("FragmentWizard"))
            .commit();
        if (hasBluetoothPermissions()) {
            requestEnableBluetooth();
            getManager().startScan();
        } else {
            showPermissionDialog();
        }
    }
}

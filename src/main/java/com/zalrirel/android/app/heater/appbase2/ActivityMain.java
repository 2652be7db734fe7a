package com.zalrirel.android.app.heater.appbase2;

import android.os.Bundle;

import com.zalrirel.android.app.base.app.BluetoothActivity;
import com.zalrirel.android.app.base.app.DeviceManager;
import com.zalrirel.android.app.heater.appbase.HeaterAppDelegate;
import com.zalrirel.android.app.heater.service.HeaterService;

/**
 * Main screen: shows the welcome fragment, then after the timeout swaps in the main fragment and
 * either runs the setup wizard or starts the device manager.
 */
public class ActivityMain extends BluetoothActivity implements WizardFragment.OnWizardFinishListener {

    private boolean            wizardDone;

    @Override
    protected DeviceManager createManager(android.support.v7.app.c activity) {
        return new HeaterAppDelegate(activity);
    }

    @Override
    protected boolean shouldSkipPermissions() {
        return true;
    }

    @Override
    protected void onReady() {
        d().a().b(R.id.activity_main_container, new WelcomeFragment(), "FragmentWelcome").b();
    }

    @Override
    public void onTimeout() {
        // Marks the activity ready so later onStart calls may start the manager; must be set
        // before any start path below.
        ready = true;
        prepare();
        // The wizard is shown only once; after it is marked done, a later launch goes straight to
        // permissions or the manager.
        if (WizardPrefs.isDone(this)) {
            wizardDone = true;
            if (hasBluetoothPermissions()) {
                requestEnableBluetooth();
                getManager().start();
            } else {
                showPermissionDialog();
            }
        } else {
            // First launch: the wizard is added over the main fragment, and the manager is not
            // started until onWizardFinish.
            requestBluetoothPermissions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only restarts the manager once startup has finished and the wizard is done, so a start
        // before the timeout never runs the manager early.
        if (ready && wizardDone && hasBluetoothPermissions()) {
            getManager().start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the start in onStart, so the manager runs only while the activity is
        // visible.
        getManager().stop();
    }

    @Override
    protected void onPermissionGranted() {
        requestEnableBluetooth();
        getManager().start();
    }

    @Override
    protected void prepare() {
        d().a().b(R.id.activity_main_container, new MainFragment(), "FragmentMain").b();
    }

    @Override
    protected Class getServiceClass() {
        return HeaterService.class;
    }

    public void requestBluetoothPermissions() {
        // Added rather than replaced so the main fragment stays underneath and is shown again when
        // the wizard is removed.
        d().a().a(R.id.activity_main_container, new WizardFragment(), "FragmentWizard").b();
    }

    @Override
    public void onWizardFinish() {
        wizardDone = true;
        // Persisted first so that removing the wizard and starting the manager happen with the
        // wizard already recorded as done.
        WizardPrefs.markDone(this);
        d().a()
            .a(d().a("FragmentWizard"))
            .b();
        if (hasBluetoothPermissions()) {
            requestEnableBluetooth();
            getManager().start();
        } else {
            showPermissionDialog();
        }
    }
}

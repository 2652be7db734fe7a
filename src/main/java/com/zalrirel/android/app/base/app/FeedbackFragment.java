/*
 * Builds a feedback form listing the app, phone and device details and sends it as an email
 * through an ACTION_SEND intent. onCreateView loads those details from the arguments and the
 * package manager, fills the labels, and offers the logger's file as an attachment only when that
 * file has content. Pressing send turns logging off, builds the body from the stored details plus
 * the typed description, then starts a mail app or shows a toast when none can handle the intent.
 * The feedbackSent flag set by that send changes what the back button pops.
 */
package com.zalrirel.android.app.base.app;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.util.ByteUtils;
import com.zalrirel.android.util.Logger;

import java.io.File;
import java.util.Date;

public class FeedbackFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Set by loadDeviceInfo during onCreateView and read by buildFeedbackBody, so both the screen
     * and the mail show the same values.
     */
    private String deviceName;
    private String phoneVersion;
    private String appVersion;
    private String deviceDetail;
    /**
     * Becomes true after the first send attempt and is never reset here.
     */
    private boolean feedbackSent;

    /**
     * Looks the field up in the activity's view tree rather than the inflated view, so it only
     * works once the fragment's view is attached.
     */
    private String getFieldText(int viewId) {
        EditText textView = (EditText) getActivity().findViewById(viewId);
        return textView.getText().toString();
    }

    /**
     * Called at the end of onCreateView with the freshly inflated view.
     */
    private void updateLogAttachment(View view) {
        CheckBox logBox = (CheckBox) view.findViewById(R.id.attach_log);
        File logFile = Logger.getLogFile();
        // if a log file is found, attach it to the mail
        if (logFile.isFile() && logFile.length() > 0) {
            logBox.setChecked(true);
            CharSequence label = getString(R.string.attach_log_file, DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(logFile.lastModified())));
            logBox.setText(label);
            logBox.setVisibility(View.VISIBLE);
        } else {
            // Unchecking as well as hiding keeps sendFeedbackEmail from attaching anything when no
            // usable log exists.
            logBox.setChecked(false);
            logBox.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before the labels are filled; a missing argument key leaves the field null, which
     * hides the detail row and is appended as "null" in the body.
     */
    private void loadDeviceInfo() {
        appVersion = getAppVersionLabel();
        phoneVersion = Build.MODEL + " " + Build.VERSION.RELEASE;
        deviceDetail = getArguments().getString("key.device.detail");
        deviceName = getArguments().getString("key.device.title");
    }

    /**
     * Produces the basic-info heading, then device name, phone model and release, app label and
     * device detail on separate lines, a blank line, the problem heading and the typed text.
     */
    private String buildFeedbackBody() {
        return new StringBuilder().append(getString(R.string.basic_info)).append("\n")
                .append(deviceName).append("\n").append(phoneVersion).append("\n").append(appVersion).append("\n")
                .append(deviceDetail).append("\n\n").append(getString(R.string.problem_description)).append("\n")
                .append(getFieldText(R.id.detail)).toString();
    }

    /**
     * Returns the app label and version joined by a space, for example "Demo" and "1.2" give "Demo
     * 1.2"; an empty version name gives "", and an exception before either value is read gives "
     * ".
     */
    public String getAppVersionLabel() {
        String appName = "";
        String versionName = "";

        try {
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appName + " " + versionName;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            hideKeyboard();
            // After a send, this pops every entry down to and including the one named
            // "FragmentFeedbackMenu" instead of only this screen.
            if (feedbackSent) {
                FragmentManager fm = getFragmentManager();
                // pop the fragment stack to the feedback menu
                fm.popBackStack("FragmentFeedbackMenu", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                getFragmentManager().popBackStack();
            }
        } else if (id == R.id.action) {
            // disable logging
            if (Logger.isEnabled()) {
                Logger.setEnabled(false);
            }
            sendFeedbackEmail(buildFeedbackBody());
            hideKeyboard();
            // Set even when sendFeedbackEmail returned early or no mail app was found.
            feedbackSent = true;
        }
    }

    /**
     * Recipient and subject come from string resources and the body from contents; without a view
     * there is no checkbox to read, so nothing is sent.
     */
    public void sendFeedbackEmail(String contents) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        String[] recipient = new String[]{getString(R.string.mail_to)};
        intent.putExtra(Intent.EXTRA_EMAIL, recipient);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_title));
        intent.putExtra(Intent.EXTRA_TEXT, contents);
        if (getView() == null) {
            return;
        }
        boolean attachLog = ((CheckBox) getView().findViewById(R.id.attach_log)).isChecked();
        // add the log file to the mail
        if (attachLog) {
            File logFile = Logger.getLogFile();
            // The file is checked again because it may have changed since the checkbox was set up;
            // the URI is added with a read-grant flag for the receiving app.
            if (logFile.isFile() && logFile.length() > 0) {
                Uri uri = Uri.fromFile(logFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }

        // Resolving first avoids the ActivityNotFoundException that startActivity throws when no
        // app accepts the intent; the user gets a toast instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ByteUtils.showToast(getContext(), R.string.no_email_client);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        loadDeviceInfo();

        view.findViewById(R.id.back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.feedback);
        TextView actionView = (TextView) view.findViewById(R.id.action);
        actionView.setText(R.string.send);
        actionView.setOnClickListener(this);

        ((TextView) view.findViewById(R.id.device_name)).setText(deviceName);
        ((TextView) view.findViewById(R.id.phone_version)).setText(phoneVersion);
        ((TextView) view.findViewById(R.id.app_version)).setText(appVersion);
        TextView deviceVersionView = ((TextView) view.findViewById(R.id.device_version));
        // TextUtils.isEmpty treats null as empty, so a missing detail argument hides the row.
        if (TextUtils.isEmpty(deviceDetail)) {
            deviceVersionView.setVisibility(View.GONE);
        } else {
            deviceVersionView.setVisibility(View.VISIBLE);
            deviceVersionView.setText(deviceDetail);
        }
        updateLogAttachment(view);
        return view;
    }

    @Override
    protected String getLogTag() {
        return "FragmentFeedback";
    }

    /**
     * The BLE device callbacks required by the base class are ignored on this screen.
     */
    @Override
    public void onDeviceAdded(BleDevice device) {

    }

    @Override
    public void onDeviceUpdated(BleDevice device, int event, Object param) {}

    @Override
    public void onDeviceDeleted(BleDevice device) {

    }
}

package com.zalrirel.android.app.base.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrirel.android.app.heater.appbase2.ChooseDeviceFragment;
import com.zalrirel.android.util.ByteUtils;
import com.zalrirel.android.util.Logger;

/**
 * Feedback menu: turns the log capture on or off, or picks the heater to send feedback about.
 * Its screens replace the container named by "key.container.id" and are put on the back stack
 * under "FragmentFeedbackMenu", which the feedback screen pops after sending.
 */
public class FeedbackMenuFragment extends BaseListFragment implements View.OnClickListener {

    /**
     * The first item follows the current capture state, so the list is rebuilt after every toggle.
     */
    private void showItems() {
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[] {
                getString(Logger.isEnabled() ? R.string.stop_capturing_log : R.string.start_capturing_log),
                getString(R.string.start_sending_feedback)}));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showItems();
    }

    @Override
    protected String getFragmentTag() {
        return "FragmentFeedbackMenu";
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (position == 0) {
            Logger.setEnabled(!Logger.isEnabled());
            // The toast asking the user to reproduce the issue appears only when capture has just
            // been turned on.
            if (Logger.isEnabled()) {
                ByteUtils.showToast(getContext(), R.string.prompt_reproduce_issue);
            }
            showItems();
        } else {
            // Filter 3 lists every connected heater and opens the feedback screen with its details.
            ChooseDeviceFragment fragment = new ChooseDeviceFragment();
            Bundle args = new Bundle();
            args.putInt("key.filter", 3);
            fragment.setArguments(args);
            // The caller must pass "key.container.id" in the arguments. The chooser replaces that
            // container, and back returns to this menu.
            getFragmentManager().beginTransaction().replace(getArguments().getInt("key.container.id"), fragment, "FragmentChooseDevice")
                    .addToBackStack("FragmentFeedbackMenu").commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // Pops this menu's own back stack entry.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_menu, container, false);
        view.findViewById(R.id.back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.feedback);
        return view;
    }
}

/*
 * Shows a tap-through tutorial overlay. Each tap on the wizard layout moves to the next step,
 * which clears the layout and builds three images in code: a highlight near the bottom under one
 * of pageCount equal-width slots, a centered description, and an arrow between them. onCreateView
 * sets pageCount from the support_led_ui flag and shows the first step. onClick then calls
 * nextStep until the steps run out and notifies the host activity through OnWizardFinishListener.
 * currentStep holds the next step to show, so it is always one ahead of the step on screen.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.zalrirel.android.app.base.app.SimpleFragment;
import com.zalrirel.android.util.ByteUtils;

public class WizardFragment extends SimpleFragment implements OnClickListener {

    @Override
    protected String getLogTag() {
        return "FragmentWizard";
    }

    /**
     * Index of the step the next nextStep call will show; it runs from 0 to 5, where 5 means every
     * step has been shown.
     */
    private int currentStep = 0;
    /**
     * Number of equal-width slots the screen width is split into: 5 with the LED UI, otherwise 4.
     * showStep divides by it, so it must be set before the first step is shown.
     */
    private int pageCount;

    /**
     * Rebuilds the overlay for one step; removing the old views first keeps earlier steps' images
     * from piling up.
     */
    private void showStep(View wizardView, int step) {
        RelativeLayout layoutWizard = (RelativeLayout) wizardView.findViewById(R.id.layout_wizard);
        layoutWizard.removeAllViews();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        // The highlight inset is one eighth of a slot. With a 1080 px width and 5 slots, a slot is
        // 216 px, so startLeft is 27 and descStartLeft is 135.
        int startLeft = (screenWidth / pageCount) / 8;
        int descStartLeft = screenWidth / 8;

        ImageView highlightIv = new ImageView(getContext());
        RelativeLayout.LayoutParams highlightLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Ids are generated before the arrow's ABOVE and BELOW rules read them through getId.
        highlightIv.setId(View.generateViewId());
        highlightLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        highlightLp.addRule(RelativeLayout.ALIGN_PARENT_START);
        highlightLp.bottomMargin = ByteUtils.dpToPx(3);

        ImageView descIv = new ImageView(getActivity().getApplicationContext());
        RelativeLayout.LayoutParams descLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        descLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        descIv.setId(View.generateViewId());
        descLp.width = screenWidth;

        ImageView arrowIv = new ImageView(getActivity().getApplicationContext());
        RelativeLayout.LayoutParams arrowLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowLp.width = screenWidth / 2;
        // The arrow sits vertically between the description and the highlight. Each case then
        // places it horizontally, either by aligning with the highlight's left or right edge or by
        // a left margin.
        arrowLp.addRule(RelativeLayout.ABOVE, highlightIv.getId());
        arrowLp.addRule(RelativeLayout.BELOW, descIv.getId());

        switch (step) {
            case 0: {
                highlightIv.setImageResource(R.drawable.wizard_list_highlight_ic);
                highlightLp.leftMargin = startLeft;
                highlightIv.setLayoutParams(highlightLp);

                descIv.setImageResource(R.drawable.wizard_list_desc_ic);
                descIv.setLayoutParams(descLp);

                arrowIv.setImageResource(R.drawable.wizard_arrow_1_ic);
                arrowLp.addRule(RelativeLayout.ALIGN_LEFT, highlightIv.getId());
                arrowIv.setLayoutParams(arrowLp);
                break;
            }
            case 1: {
                highlightIv.setImageResource(R.drawable.wizard_power_highlight_ic);
                // Each step moves the highlight one slot to the right: with the 1080 px, 5-slot
                // example, step 1 sits at 27 + 216 = 243 px.
                highlightLp.leftMargin = startLeft + (screenWidth / pageCount);
                highlightIv.setLayoutParams(highlightLp);

                descIv.setImageResource(R.drawable.wizard_power_desc_ic);
                descIv.setLayoutParams(descLp);

                arrowIv.setImageResource(R.drawable.wizard_arrow_2_ic);
                arrowLp.leftMargin = descStartLeft;
                arrowIv.setLayoutParams(arrowLp);
                break;
            }
            case 2: {
                highlightIv.setImageResource(R.drawable.wizard_timer_highlight_ic);
                highlightLp.leftMargin = startLeft + (screenWidth / pageCount) * 2;
                highlightIv.setLayoutParams(highlightLp);

                descIv.setImageResource(R.drawable.wizard_timer_desc_ic);
                descIv.setLayoutParams(descLp);

                arrowIv.setImageResource(R.drawable.wizard_arrow_3_ic);
                arrowLp.leftMargin = descStartLeft + (screenWidth / pageCount);
                arrowIv.setLayoutParams(arrowLp);
                break;
            }
            case 3: {
                highlightIv.setImageResource(R.drawable.wizard_led_highlight_ic);
                highlightLp.leftMargin = startLeft + (screenWidth / pageCount) * 3;
                highlightIv.setLayoutParams(highlightLp);

                descIv.setImageResource(R.drawable.wizard_led_desc_ic);
                descIv.setLayoutParams(descLp);

                arrowIv.setImageResource(R.drawable.wizard_arrow_4_ic);
                arrowLp.addRule(RelativeLayout.ALIGN_RIGHT, highlightIv.getId());
                arrowIv.setLayoutParams(arrowLp);
                break;
            }
            case 4: {
                highlightIv.setImageResource(R.drawable.wizard_setting_highlight_ic);
                // Uses the last slot rather than slot 4, so with 4 slots the settings highlight
                // lands in slot 3, where the skipped LED step would have been.
                highlightLp.leftMargin = startLeft + (screenWidth / pageCount) * (pageCount - 1);
                highlightIv.setLayoutParams(highlightLp);

                descIv.setImageResource(R.drawable.wizard_setting_desc_ic);
                descIv.setLayoutParams(descLp);

                arrowIv.setImageResource(R.drawable.wizard_arrow_4_ic);
                arrowLp.addRule(RelativeLayout.ALIGN_RIGHT, highlightIv.getId());
                arrowIv.setLayoutParams(arrowLp);
                break;
            }
        }

        // RelativeLayout resolves the ABOVE and BELOW rules by id among its children, so the add
        // order only sets which view is drawn on top.
        layoutWizard.addView(highlightIv);
        layoutWizard.addView(descIv);
        layoutWizard.addView(arrowIv);
    }

    /**
     * Shows currentStep and advances it, returning false once all steps are used so the caller can
     * finish. With 4 slots the LED step 3 is skipped: at currentStep 3 it jumps to 4, shows the
     * settings step, and leaves currentStep at 5, so the next tap ends the wizard.
     */
    private boolean nextStep(View wizardView) {
        if (currentStep < 5) {
            if (pageCount == 4 && currentStep == 3)
                currentStep += 1;
            showStep(wizardView, currentStep);
            currentStep += 1;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // The host activity must implement OnWizardFinishListener, or this cast throws
        // ClassCastException on the final tap.
        if (!nextStep(getView()))
            ((OnWizardFinishListener) getActivity()).onWizardFinish();
    }

    public interface OnWizardFinishListener {
        void onWizardFinish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View fragmentWizard = inflater.inflate(R.layout.fragment_wizard, container, false);
        pageCount = getResources().getBoolean(R.bool.support_led_ui) ? 5 : 4;
        // Step 0 is shown on the freshly inflated view because getView() is not yet available
        // here; later steps use getView() from onClick.
        nextStep(fragmentWizard);

        // A tap anywhere on the wizard layout advances the wizard.
        fragmentWizard.findViewById(R.id.layout_wizard).setOnClickListener(this);
        return fragmentWizard;
    }
}

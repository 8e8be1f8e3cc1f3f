/*
 * Runs the boost in one fragment container, swapping between the boost step and a nested end-state
 * fragment through setFragment. The activity opens on the boost step. A caller holding the
 * activity moves it to the end state with setFragment(PAGE_DONE, caption). The end fragment reads
 * its caption from its arguments, and its back button closes the whole activity.
 */
package com.obnelio.wifi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.fragment.BoostWifiFragment;

import pro.freewifi.password.R;

/**
 * The Wi-Fi boost: its steps (page 1), then its end state (page 2).
 */
public class BoostActivity extends BaseActivity {

    public static final int PAGE_BOOST = 1;
    public static final int PAGE_DONE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setFragment(PAGE_BOOST, "");
    }

    /** Shows page index; arg is the end page's caption, its default text when empty. */
    public void setFragment(int index, String arg) {
        // Any index other than PAGE_DONE, unknown values included, shows the boost step.
        Fragment fragment = index == PAGE_DONE ? BoostDoneFragment.newInstance(arg) : new BoostWifiFragment();
        // commitAllowingStateLoss lets the swap run even after the activity has saved its state;
        // the change may then be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_host, fragment).commitAllowingStateLoss();
    }

    /** The boost's end state. */
    public static class BoostDoneFragment extends BaseFragment {

        static BoostDoneFragment newInstance(String caption) {
            BoostDoneFragment fragment = new BoostDoneFragment();
            Bundle args = new Bundle();
            // Kept in the arguments, not in a field, so the caption survives the system recreating
            // the fragment.
            args.putString("caption", caption);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.boost_done, container, false);
            String caption = getArguments().getString("caption");
            // A null or empty caption leaves the layout's own text.
            if (caption != null && !caption.isEmpty()) {
                ((android.widget.TextView) view.findViewById(R.id.boost_done_text)).setText(caption);
            }
            view.findViewById(R.id.boost_done_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes the host activity, not just this page.
                    getActivity().finish();
                }
            });
            return view;
        }
    }
}

/*
 * Shows the help layout and opens WebActivity on the FAQ page when the FAQ row is tapped; the
 * title is set on each resume.
 */
package com.welrovan.smart.android.settings.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.smart.android.R;

/**
 * Short help on using the launcher, and the FAQ page.
 */
public class HelpFragment extends BaseSettingFragment {
    /**
     * WebActivity's "action_" value for the FAQ page.
     */
    private static final int ACTION_FAQ = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // WebActivity picks its page from the int extra "action_", which is ACTION_FAQ here.
        view.findViewById(R.id.lin_help_faq).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), WebActivity.class).putExtra("action_", ACTION_FAQ)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity() is null when the fragment is not attached, so the title is set only when
        // it is.
        if (getActivity() != null) getActivity().setTitle(R.string.setting_title_help);
    }
}

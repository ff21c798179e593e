/*
 * Builds a fragment that displays one message. newInstance stores the title and text in the
 * argument bundle, and onCreateView inflates the layout and copies both strings into its two text
 * views.
 */
package dk.telrevel.affaldsportal2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dk.telrevel.affaldsportal2.R;

/**
 * Shows one operational message, its title and its whole text.
 */
public class ServiceMessageFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * The strings travel in the argument bundle rather than in fields, so the framework can
     * recreate the fragment with the same title and text.
     */
    public static ServiceMessageFragment newInstance(String title, String message) {
        ServiceMessageFragment fragment = new ServiceMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_service_message, container, false);
        ((TextView) v.findViewById(R.id.messageTitle)).setText(getArguments().getString(ARG_TITLE));
        ((TextView) v.findViewById(R.id.messageText)).setText(getArguments().getString(ARG_MESSAGE));
        return v;
    }
}

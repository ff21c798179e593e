/*
 * First-run intro screen. It fills a header and three text boxes from string resources, each as a
 * bold title above its body, and starts the main activity when the start button is pressed. That
 * press also records in App that the first run is over and whether this screen should be shown
 * again.
 */
package dk.telrevel.affaldsportal2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.activities.MainActivity;

public class Welcomescreen extends Fragment {

    public Welcomescreen() {
    }

    /**
     * The arguments bundle is empty because the screen takes no parameters.
     */
    public static Welcomescreen newInstance() {
        Welcomescreen fragment = new Welcomescreen();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
	    final View v =  inflater.inflate(R.layout.fragment_welcomescreen, container, false);

	    // Each title and body are joined into one HTML string, so the bold tag sets off the title
	    // and any markup inside the string resources is interpreted as well.
	    String headerText = getResources().getString(R.string.HeaderStartScreenFirstTimeTitle);
	    String text = getResources().getString(R.string.HeaderStartScreenFirstTimeText);
	    ((TextView) v.findViewById(R.id.headerText)).setText(Html.fromHtml("<b>" + headerText + "</b><br> " + text));


	    String headerText1 = getResources().getString(R.string.textInContainer1Header);
	    String text1 = getResources().getString(R.string.textInContainer1);
	    ((TextView) v.findViewById(R.id.textViewInsideContainer1)).setText(Html.fromHtml("<b>" + headerText1 + "</b><br> " + text1));

	    String headerText2 = getResources().getString(R.string.textInContainer2Header);
	    String text2 = getResources().getString(R.string.textInContainer2);
	    ((TextView) v.findViewById(R.id.textViewInsideContainer2)).setText(Html.fromHtml("<b>" + headerText2 + "</b><br> " + text2));

	    String headerText3 = getResources().getString(R.string.textInContainer3Header);
	    String text3 = getResources().getString(R.string.textInContainer3);
	    ((TextView) v.findViewById(R.id.textViewInsideContainer3)).setText(Html.fromHtml("<b>" + headerText3 + "</b><br> " + text3));

	    Button button = (Button) v.findViewById(R.id.btnStartApp);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v1) {
				App.SetIsFirstTime(false);
				// A checked toggle means "don't show again", so setShowAgain gets the inverse:
				// checked gives false, unchecked gives true.
				App.setShowAgain(!((ToggleButton) v.findViewById(R.id.toggleButton)).isChecked());
				// Only starts MainActivity. This fragment's activity is not finished here, so it
				// stays below MainActivity.
				Intent i = new Intent(Welcomescreen.this.getActivity(), MainActivity.class);
				startActivity(i);
			}
		});


	    return v;
    }


}

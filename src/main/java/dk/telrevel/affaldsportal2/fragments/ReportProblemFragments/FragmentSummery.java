/*
 * Shows an HTML summary of the problem report before it is sent. onActivityCreated reads the
 * selected complaints, containers and photos from the shared view model. It then fills newSummery
 * section by section (complaints, containers, contact, comment, photos) and renders it with
 * Html.fromHtml. The Next button replaces this screen with FragmentSendReport under the back stack
 * name FragmentSummery, so Back returns here and the summary is rebuilt.
 */
package dk.telrevel.affaldsportal2.fragments.ReportProblemFragments;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.renoweb.pojos.ComplaintTypes;
import dk.telrevel.affaldsportal2.viewmodel.SharedViewModel;

import java.util.ArrayList;

public class FragmentSummery extends Fragment {

    private  Button btnNext;
    private TextView tv_summery, tvTitle;
    private Toolbar mToolbar;
    private SharedViewModel viewModel;

    private ArrayList<Integer> mSelectedComplaintIds = new ArrayList<>();
    private ArrayList<String> mSelectedComplaintNames = new ArrayList<>();
    private ArrayList<String> mSelectedContainerNames = new ArrayList<>();

    private ArrayList<ComplaintTypes.List> _toUseComplaintsTypes = new ArrayList<>();

    /**
     * Emptied and built again from the header on each onActivityCreated call.
     */
    private StringBuilder newSummery = new StringBuilder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_f, container, false);
        // Fetched here as well as in onActivityCreated, so the field is set as soon as the view
        // exists.
        viewModel = ViewModelProviders.of(getActivity()).get(SharedViewModel.class);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar_actionbar);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.text_confirm_information);

        btnNext = (Button) view.findViewById(R.id.btnNext);
        tv_summery = (TextView) view.findViewById(R.id.tf_summery);

        btnNext.setOnClickListener(btnNextPress);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //get the list of select complaints id's
        viewModel = ViewModelProviders.of(getActivity()).get(SharedViewModel.class);
        // These are the view model's own lists; only the names are printed, the ids are kept
        // alongside.
        mSelectedComplaintIds = viewModel.getArraySelectedComplaintIds().getValue();
        _toUseComplaintsTypes = viewModel.getComplainList().getValue();
        mSelectedComplaintNames = viewModel.getArraySelectedComplaintNames().getValue();
        mSelectedContainerNames = viewModel.getArraySelectedContainerNames().getValue();

        // Returning here from the back stack reuses this instance, so without this reset a second
        // copy of the summary would be appended.
        newSummery.setLength(0);
        newSummery.append("<b>Du henvender dig på grund af</b><br>");

        printSummery();

    }


    private void getComplains() {
            for (int i = 0; i < mSelectedComplaintNames.size(); i++){
                // Names appear in list order, one per line, inserted into the HTML as they are.
                newSummery.append(mSelectedComplaintNames.get(i) + "<br>");
        }
    }

    private void getMaterials() {
        // This header is written even when no containers are selected.
        newSummery.append("<br><b>Din henvendelse drejer sig om følgende affaldsbeholdere:</b><br><br>");
        for (int i = 0; i < mSelectedContainerNames.size(); i++) {
            newSummery.append(mSelectedContainerNames.get(i) + "<br>");
        }

    }

    private void getContactInfo() {
        // The section appears only if at least one of name, mobile or email is non-empty. With
        // only an email given, it holds the header, the address line and the email.
        if (!App.report_to_send.get_notifiername().isEmpty() || !App.report_to_send.get_notifiermobile().isEmpty() || !App.report_to_send.get_notifieremail().isEmpty()) {

            newSummery.append("<br><b>Kontaktinformation:</b><br> ");
            // Empty fields are skipped entirely, leaving no blank line.
            newSummery.append(App.report_to_send.get_notifiername().isEmpty() ? "" : App.report_to_send.get_notifiername() + "<br/>");
            // The current address is printed on every contact section, even though it is not one
            // of the notifier fields.
            newSummery.append(App.get_current_address().getPresentationString() + "<br>");
            newSummery.append(App.report_to_send.get_notifiermobile().isEmpty() ? "" : App.report_to_send.get_notifiermobile() + "<br>");
            // No break follows the email; the comment section that may come next opens with its
            // own breaks.
            newSummery.append(App.report_to_send.get_notifieremail().isEmpty() ? "" : App.report_to_send.get_notifieremail());


        }

    }

    private void getComment() {
        if (!App.report_to_send.get_comment().isEmpty()) {
            newSummery.append("<br><br><b>Kommentar:</b> <br>" +  App.report_to_send.get_comment() + "<br>");
        }
    }

    private void getPhotos() {
        // The count comes straight from the view model list, so three photos read "Du har tilføjet
        // 3 billede(r)".
        if (viewModel.getPhotoList().getValue().size() > 0) {
            newSummery.append("<br><b>Fotos:</b><br> Du har tilføjet " + viewModel.getPhotoList().getValue().size() + " billede(r)<br>");
            newSummery.append("<br>");
        }

    }
    /**
     * The calls run in the order the sections should appear, and each appends to the same builder.
     */
    private void buildSummery() {
        getComplains();
        getMaterials();
        getContactInfo();
        getComment();
        getPhotos();
    }

    private void printSummery() {
        buildSummery();
        // Trailing breaks leave space below the last section.
        newSummery.append("<br><br>");
        tv_summery.setText(Html.fromHtml(newSummery.toString()));

    }

    /**
     * Built as a field, so it exists before onCreateView attaches it to the button.
     */
    private View.OnClickListener btnNextPress = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            FragmentSendReport fragmentG = new FragmentSendReport();
            replaceFragmentWithAnimation(fragmentG);
            Log.d(App.TAG, "onBtnClick: Moing to fragment G" );

        }
    };


    private void replaceFragmentWithAnimation(Fragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The four animations apply to enter, exit, and the reverse pair used when Back pops this
        // transaction.
        ft.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right);
        ft.replace(R.id.fragment_container, fragment);
        // The name lets later code pop back to this summary by name.
        ft.addToBackStack("FragmentSummery");
        ft.commit();

    }
}

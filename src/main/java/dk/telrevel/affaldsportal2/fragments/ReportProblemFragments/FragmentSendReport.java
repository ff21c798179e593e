/*
 * Sends the report stored in App.report_to_send, with the photos from the shared view model, as
 * one multipart request and then shows the outcome. onCreateView binds the views, takes the photo
 * list and starts the request, but only on first creation. The callback ends one of two ways. A
 * zero status code shows the case number and a finish button that goes back to the main fragment.
 * Anything else shows an error toast and navigates home. The Back key is consumed while this
 * screen has focus, so the user waits on it until the request ends.
 */
package dk.telrevel.affaldsportal2.fragments.ReportProblemFragments;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.fragments.MainFragment;
import dk.telrevel.affaldsportal2.fragments.utils.PhotoHolder;
import dk.telrevel.affaldsportal2.renoweb.ConstantValues;
import dk.telrevel.affaldsportal2.renoweb.pojos.StatusReport;
import dk.telrevel.affaldsportal2.viewmodel.SharedViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class FragmentSendReport extends Fragment {

    private ProgressBar progressBar;
    private Button btnNext;
    private SharedViewModel viewModel;
    /**
     * Replaced in onCreateView by the view model's list, so the empty list set here is only a
     * placeholder until then.
     */
    public ArrayList<PhotoHolder> photos = new ArrayList<PhotoHolder>();
    /**
     * Holds the status text from a reply with status code 0.
     */
    private String caseNumber;
    private TextView tvCasenumber, tvHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_g, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.RepportProgressBar);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        tvHeader = (TextView) view.findViewById(R.id.tvSendReportHeader);
        tvCasenumber = (TextView) view.findViewById(R.id.tvCaseNumber);



        // Use viewmodel to get photos
        viewModel = ViewModelProviders.of(getActivity()).get(SharedViewModel.class);
        // The same list object the view model holds; each PhotoHolder's path names the image file
        // to upload.
        photos = viewModel.getPhotoList().getValue();

        // The request starts only after the views above are assigned, because the callback writes
        // to all of them. A view rebuilt from saved state (after a rotation) does not send again.
        if (savedInstanceState == null) {
            sendReport();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = ViewModelProviders.of(getActivity()).get(SharedViewModel.class);
        // The flag is set as soon as the activity exists, before any reply; success sets it again
        // and failure clears it.
        viewModel.setIsSend(true);
    }

    private void sendReport() {
        // One multipart part per photo, keyed by position in the list: with two photos the keys
        // are Billede0 and Billede1.
        Map<String, TypedFile> map = new HashMap<String, TypedFile>();

        //add photos to hashmap
        for (int i = 0; i < photos.size(); i++) {
            PhotoHolder image = photos.get(i);
            // Every file is sent with the image/jpg type, whatever its real format.
            map.put("Billede" + i, new TypedFile("image/jpg", new File(image.getPath())));
        }

        //send request
        App.get_current_muni_service().createPostWithAttachments(
                map,
                new TypedString(String.valueOf(App.report_to_send.get_municipalitycode())),
                new TypedString(App.report_to_send.get_apikey()),
                new TypedString(String.valueOf(App.report_to_send.get_moduleid())),
                new TypedString(String.valueOf(App.report_to_send.get_deviationtype())),
                new TypedString(String.valueOf(App.report_to_send.get_addressId())),
                new TypedString(App.report_to_send.get_notifiername()),
                new TypedString(App.report_to_send.get_notifiermobile()),
                new TypedString(App.report_to_send.get_notifieremail()),
                new TypedString(App.report_to_send.get_comment()),
                new TypedString(App.report_to_send.getProblemtypeids()),
                new TypedString(App.report_to_send.get_materielids()),
                new TypedString(ConstantValues.DEVIATION_ORIGIN),
                new Callback<StatusReport>() {

                    // Retrofit calls this whenever the reply parses as a StatusReport; whether the
                    // report was accepted depends on StatusCode alone.
                    @Override
                    public void success(StatusReport statusReport, Response response) {
                        // Only status code 0 counts as success. Any other code is a failure.
                        if (statusReport.status.StatusCode == 0){
                            // On success StatusText carries the case number, which is also shown
                            // to the user below.
                            caseNumber = statusReport.status.StatusText;

                            //UI
                            btnNext.setText(R.string.btn_end);
                            progressBar.setVisibility(View.GONE);
                            btnNext.setVisibility(View.VISIBLE);
                            tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                            tvHeader.setText("Tak for din henvendelse");
                            tvCasenumber.setText("Dit sagsnummer er: " + statusReport.status.StatusText);

                            viewModel.setIsSend(true);


                            btnNext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Removes every back stack entry down to and including the one
                                    // named FragmentSelectFraction, which drops the whole report
                                    // flow before the main fragment is added.
                                    getFragmentManager().popBackStack("FragmentSelectFraction", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                    MainFragment mainFragment = MainFragment.newInstance();
                                    FragmentManager fm = getFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    ft.replace(R.id.fragment_container, mainFragment);
                                    // Added with no name, so it is not a target for later named
                                    // pops.
                                    ft.addToBackStack(null);

                                    Toolbar toolbar = getActivity().findViewById(R.id.toolbar_actionbar);
                                    // The toolbar belongs to the activity, not to this fragment's
                                    // layout, so it is looked up there.
                                    toolbar.setTitle("Affaldsportalen");

                                    ft.commit();

                                }
                            });
                        } else {
                            // A non-zero status code is treated the same as a network failure.
                            showErrorAndGoHome();
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The error is logged after the user has already been sent home.
                        showErrorAndGoHome();
                        Log.v(App.TAG, "FEJL "+ error.getMessage());
                    }
                });
    }

    /**
     * The report was not taken: the user is told, sent back to the main screen (unless it was
     * already left), and the sent flag is cleared.
     */
    private void showErrorAndGoHome() {
        // The context comes from tvHeader, which still holds it even if the fragment is detached,
        // when getActivity() would return null.
        Toast.makeText(tvHeader.getContext(), "Der opstod desværre en fejl. Prøv venligst igen.", Toast.LENGTH_LONG).show();
        // When the fragment is no longer attached, navigation is skipped but the toast still shows
        // and the flag is still cleared.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).cleanBackstackAndNavigateToMain();
        }
        viewModel.setIsSend(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The view must be focusable in touch mode and hold focus, or the key listener below
        // receives no key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Back is consumed, by returning true; every other key and
                // action goes on to normal handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        Log.d(App.TAG, "onKey: Back pressed");
                        return true;
                    }

                }
                return false;
            }
        });
    }
}

/*
 * Collects the reporter's name, mobile number and email for the report flow. The fields are
 * prefilled from App's current contact when empty; on Next, ValidateUserInput checks them, and a
 * valid contact is stored back in App and copied into App.report_to_send before FragmentSummery
 * replaces this step.
 */
package dk.telrevel.affaldsportal2.fragments.ReportProblemFragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.fragments.ContactInfoFragment;
import dk.telrevel.affaldsportal2.renoweb.model.Contact;
import dk.telrevel.affaldsportal2.renoweb.model.ValidateUserInput;
import dk.telrevel.affaldsportal2.viewmodel.SharedViewModel;

public class FragmentContactInfo extends Fragment {

    private SharedViewModel viewModel;

    // UI components
    private Button
            btnNext;

    private TextView
            _tf_contact_name,
            _tf_contact_email,
            _tf_contact_tlf;

    /**
     * Local copy of the contact; getContactFromApp acts only while it is null, so once set, later
     * onCreateView calls skip prefilling.
     */
    private Contact tempContact;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate ( R.layout.fragment_e, container, false );


        viewModel = ViewModelProviders.of(getActivity()).get(SharedViewModel.class);
        _tf_contact_name    = view.findViewById ( R.id.tf_complaint_name );
        _tf_contact_email   = view.findViewById ( R.id.tf_complaint_email );
        _tf_contact_tlf     = view.findViewById ( R.id.tf_complaint_tlf );
        btnNext             = view.findViewById ( R.id.btnNext);

        btnNext.setOnClickListener ( OnNextBtnClick );

        // Runs after the fields are found because it writes into them.
        getContactFromApp();

        return  view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void getContactFromApp(){

        if (tempContact == null){
            if (App.get_current_contact() != null) {
                // A new Contact, so later setters on tempContact leave App's object unchanged.
                tempContact = new Contact(App.get_current_contact().get_name(), App.get_current_contact().get_mobileNumber(), App.get_current_contact().get_email());
            }

            // Called even when App has no contact; tempContact is then null and nothing is filled.
            setContactFieldsFromApp();
        }
    }

    private void setContactFieldsFromApp(){
        if (tempContact != null){
            // Only empty fields are filled, so text the user already typed is kept.
            if (_tf_contact_name.getText().toString().isEmpty()){
                _tf_contact_name.setText(tempContact.get_name());
            }
            if (_tf_contact_tlf.getText().toString().isEmpty()){
                _tf_contact_tlf.setText(tempContact.get_mobileNumber());
            }
            if (_tf_contact_email.getText().toString().isEmpty()){
                _tf_contact_email.setText(tempContact.get_email());
            }
        }

    }

    private boolean validateInput(){
        boolean isValid = false;

        String name = _tf_contact_name.getText().toString();
        String mobile = _tf_contact_tlf.getText().toString();
        String email = _tf_contact_email.getText().toString();

        ValidateUserInput validator = new ValidateUserInput();
        // An empty message means the input is valid; otherwise the message is shown as a toast and
        // the step does not advance.
        String validatorMsg = validator.checkInputsIfReturningEmptyStringItsValid(name, mobile, email, ContactInfoFragment.CONTACT_FUNCTION_REPORT);
        if ( !validatorMsg.isEmpty()) {
            Toast.makeText(getActivity(), validatorMsg, Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
            // The validated contact becomes App's current contact, so it prefills later reports.
            App.set_current_contact(new Contact(name, mobile, email));

            // also set local tempContact
            if (tempContact == null) {
                tempContact = new Contact(name, mobile, email);
            } else {
                tempContact.set_name(name);
                tempContact.set_mobileNumber(mobile);
                tempContact.set_email(email);
            }
        }

        return isValid;
    }

    private View.OnClickListener OnNextBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d ( App.TAG, "onClick: Button next pressed on fragmentE " );
            boolean isValid = validateInput();

            if (!isValid){
                Log.d ( App.TAG, "onClick: isValid = false" );
            }else{
                Log.d ( App.TAG, "onClick: isValid = true" );

                // The report fields are read again from the views, the same values just validated.
                App.report_to_send.set_notifiername (_tf_contact_name.getText ().toString () );
                App.report_to_send.set_notifiermobile (_tf_contact_tlf.getText ().toString () );
                App.report_to_send.set_notifieremail (_tf_contact_email.getText ().toString () );

                FragmentSummery fragmentSummery = new FragmentSummery ();
                replaceFragmentWithAnimation(fragmentSummery);

                Log.d ( App.TAG, "onBtnClick: Moing to fragment E" );
            }
        }
    };


    /**
     * Same slide animations as the previous step; the back stack entry lets Back return to the
     * contact form.
     */
    private void replaceFragmentWithAnimation(Fragment fragmentName){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        ft.replace(R.id.fragment_container, fragmentName);
        ft.addToBackStack("FragmentContactInfo");
        ft.commit();
    }
}

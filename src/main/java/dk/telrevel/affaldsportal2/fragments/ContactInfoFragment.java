/*
 * Collects a contact name, mobile number and email in a mode chosen by newInstance: initial setup,
 * update or report. The mode is kept in the argument bundle and decides both the finish button's
 * label and what a click saves. Fields are pre-filled from App's current contact when one exists.
 * On finish, input is validated only if a current municipality is set. Setup mode then commits the
 * contact and the setup_ address, service and municipality into App, and update mode replaces only
 * the contact. Both of these return to the main screen, while report mode saves nothing here and
 * only hides the keyboard.
 */
package dk.telrevel.affaldsportal2.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.renoweb.model.Contact;
import dk.telrevel.affaldsportal2.renoweb.model.ValidateUserInput;

public class ContactInfoFragment extends Fragment {
    /**
     * Bundle key for the mode; keeping the mode in arguments lets it survive fragment re-creation.
     */
    private static final String ARG_CONTACT_FUNCTION = "Contact info functionality";

    /**
     * Mode values; they select the button label and save behaviour and are also passed to the
     * validator.
     */
    public static final int CONTACT_FUNCTION_INITIAL_SETUP = 1;
    public static final int CONTACT_FUNCTION_UPDATE_CURRENT = 2;
    public static final int CONTACT_FUNCTION_REPORT = 3;
    private EditText tf_contactName;
    private EditText tf_contactMobil;
    private EditText tf_contactEmail;
    private View fragmentView;
    /**
     * Stays 0 when no arguments were set; 0 matches no case, so the button keeps its layout label
     * and a click saves nothing.
     */
    private int _contactFunctionality;

    public ContactInfoFragment() {
    }

    public static ContactInfoFragment newInstance(int contactFunctionality) {
        ContactInfoFragment fragment = new ContactInfoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CONTACT_FUNCTION, contactFunctionality);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _contactFunctionality = getArguments().getInt(ARG_CONTACT_FUNCTION);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        fragmentView = inflater.inflate(R.layout.fragment_contact_info, container, false);

        tf_contactName = fragmentView.findViewById(R.id.tf_contact_name);
        tf_contactMobil = fragmentView.findViewById(R.id.tf_contact_tlf);
        tf_contactEmail = fragmentView.findViewById(R.id.tf_contact_email);

        // The cast requires the root of fragment_contact_info to be a RelativeLayout; any other
        // root type throws ClassCastException here.
        final RelativeLayout lin = (RelativeLayout) fragmentView;
        // Touching the background hides the soft keyboard; returning false lets the touch continue
        // to other handlers.
        lin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager!=null) {
                    inputMethodManager.hideSoftInputFromWindow(lin.getWindowToken(), 0);
                }
                return false;
            }
        });

        Button fin_button = fragmentView.findViewById(R.id.finish_contact_button);
        fin_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick();
            }
        });

        // Setup shows start, update shows save and report shows next.
        switch (_contactFunctionality){
            case CONTACT_FUNCTION_INITIAL_SETUP: fin_button.setText(R.string.start);
                break;
            case CONTACT_FUNCTION_UPDATE_CURRENT: fin_button.setText(R.string.save);
                break;
            case CONTACT_FUNCTION_REPORT: fin_button.setText(R.string.next);
                break;
            default:
                break;
        }

        //If there is a current contact set, present in text fields
        if (App.get_current_contact() != null) {
            tf_contactEmail.setText(App.get_current_contact().get_email());
            tf_contactName.setText(App.get_current_contact().get_name());
            tf_contactMobil.setText(App.get_current_contact().get_mobileNumber());

        }

        return fragmentView;
    }

    /**
     * Validates the entered contact information and saves it according to the current functionality.
     */
    private void onButtonClick() {

        // The values are read through getView() lookups of the same ids as the stored fields, so
        // they match what the user typed.
        String contactName = ((EditText) getView().findViewById(R.id.tf_contact_name)).getText().toString();
        String contactMobil = ((EditText) getView().findViewById(R.id.tf_contact_tlf)).getText().toString();
        String contactEmail = ((EditText) getView().findViewById(R.id.tf_contact_email)).getText().toString();

        // Validation only runs with a current municipality; without one, any input, including
        // empty fields, is accepted.
        if (App.get_current_municipality() != null) {
            ValidateUserInput validate = new ValidateUserInput();
            String msg = validate.checkInputsIfReturningEmptyStringItsValid(contactName, contactMobil, contactEmail, _contactFunctionality);

            // The validator returns an empty string for valid input; any other text is shown as a
            // toast and nothing is saved.
            if (!msg.isEmpty()) {
                Toast.makeText(fragmentView.getContext(), msg , Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Built before the mode check; in report mode and unknown modes it is discarded.
        Contact new_contact = new Contact(contactName, contactMobil, contactEmail);

        switch(_contactFunctionality){
            // Commits the setup choices in order: the contact first, then the address, service and
            // municipality, and finally the address is added to the saved list.
            case CONTACT_FUNCTION_INITIAL_SETUP:
                App.set_current_contact(new_contact);

                App.set_current_address(App.setup_chosen_address);
                App.set_current_muni_service(App.setup_muni_service);
                App.set_current_municipality(App.setup_chosen_municipality);
                App.addAdressToUserAddresses(App.setup_chosen_address);
                Toast.makeText(fragmentView.getContext(), "Kontaktinformation er gemt!", Toast.LENGTH_SHORT).show();
                ((MainActivity) getActivity()).cleanBackstackAndNavigateToMain();
                break;

            case CONTACT_FUNCTION_UPDATE_CURRENT:
                App.set_current_contact(new_contact);
                Toast.makeText(fragmentView.getContext(), "Kontaktinformation er gemt!", Toast.LENGTH_SHORT).show();
                ((MainActivity) getActivity()).cleanBackstackAndNavigateToMain();
                break;

            default: break;
        }


        // Runs for every mode once validation passes. In setup and update modes it comes after the
        // navigation call, and in report mode it is the only effect.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm!=null) {
            imm.hideSoftInputFromWindow(fragmentView.getWindowToken(), 0);
        }
    }


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void goToMainPage() {
    }
}

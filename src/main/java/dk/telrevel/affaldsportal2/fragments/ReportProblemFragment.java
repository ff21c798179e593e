/*
 * Guides the user through reporting a problem with waste containers at the current address, as a
 * ViewFlipper wizard. Its steps are, in order, fraction, containers, complaint types, comment with
 * photos, contact details, summary and a sending step. Loading chains remote calls: the containers
 * at the address, then the municipality's fractions, then, once a fraction is tapped, that
 * fraction's complaint types, after which the container list is built. Each Next tap in
 * btnNextClicked checks the visible step, copies its input into the shared App.report_to_send and
 * advances. The flipper's in-animation end handler then prepares the new step, builds the summary,
 * and on the last child calls sendReport. Photos from the camera or gallery are downscaled into
 * JPEG files, kept in photos and sent as multipart attachments.
 */
package dk.telrevel.affaldsportal2.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.events.PhotoEventDelete;
import dk.telrevel.affaldsportal2.fragments.utils.PhotoHolder;
import dk.telrevel.affaldsportal2.renoweb.ConstantValues;
import dk.telrevel.affaldsportal2.renoweb.model.Contact;
import dk.telrevel.affaldsportal2.renoweb.model.Report;
import dk.telrevel.affaldsportal2.renoweb.model.ValidateUserInput;
import dk.telrevel.affaldsportal2.renoweb.pojos.ComplaintTypes;
import dk.telrevel.affaldsportal2.renoweb.pojos.Containers;
import dk.telrevel.affaldsportal2.renoweb.pojos.FractionsTypes;
import dk.telrevel.affaldsportal2.renoweb.pojos.StatusReport;
import dk.telrevel.affaldsportal2.renoweb.utils.adapters.ComplaintsAdapter;
import dk.telrevel.affaldsportal2.renoweb.utils.adapters.FractionsAdapter;
import dk.telrevel.affaldsportal2.renoweb.utils.adapters.MaterialsAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Wizard state lives in fields shared by the view listeners and the network callbacks: the
 * received lists, the selected ids, the contact copy and the photo holders. Most of them are
 * filled by onCreateView or by a callback, so a handler that reads one depends on the earlier step
 * having run.
 */
public class ReportProblemFragment extends Fragment {
    /**
     * The VIEW_ values are child positions in the flipper layout, not ids. The step switch and the
     * setDisplayedChild calls rely on the children being declared in exactly this order.
     */
    public static final int VIEW_LOADING = 0;
    public static final int VIEW_SELECT_FRACTION = 1;
    public static final int VIEW_SELECT_MATERIAL = 2;
    public static final int VIEW_SELECT_COMPLAINT = 3;
    public static final int VIEW_ADD_COMMENT = 4;
    public static final int VIEW_CONTACT_INFO = 5;
    public static final int VIEW_SUMMERY = 6;
    public static final int VIEW_THANK_YOU = 7;
    /**
     * Set only in onAnimationEnd, so during a transition it still names the previous child.
     * onBackPressed reads it to decide whether stepping back is allowed.
     */
    public int currentFlipperIndex = 0;
    public LayoutInflater layoutInflater;
    /**
     * Thumbnails added in onActivityResult, in insertion order. sendReport numbers the attachments
     * by this order, and delete events take entries out by their random idx.
     */
    public ArrayList<PhotoHolder> photos;
    public View fragmentView;
    /**
     * Every container at the address from the first request. onFractionSelected filters it by
     * fraction id to build the container step, so it must be set before any fraction row can be
     * tapped.
     */
    private Containers.List[] containersReceived;
    private ViewFlipper viewFlipper;
    private ListView _fractionsListView;

    private ListView _selectComplaintTypeList;
    private Button _btnAddPhoto;
    private Button _btnPickPhoto;
    private ArrayList<ComplaintTypes.List> _toUseComplaintsTypes;
    private ComplaintTypes.List[] _receivedComplaintTypes;
    private View _selectFractionTypeView;
    /**
     * Read again on the summary step to find the title of the fraction whose module id the report
     * holds.
     */
    private FractionsTypes.List[] _receivedFractions;
    private ArrayList<FractionsTypes.List> _toUseFractions;
    private ListView _selectMaterialTypeList;

    private int muni_code;
    private String muni_api_key;
    private TextView _mainTextView;
    private ArrayList<Containers.List> _toUseMaterials;
    /**
     * Distinct fraction ids of the containers found at the address, collected in
     * getFractionsForAddress.
     */
    private ArrayList<Integer> idsForFractionsOnAddress;
    private View _thankyouView;
    /**
     * Contact values carried through the flow. They are seeded from the app's current contact on
     * the first animation start and overwritten on each valid contact step, so empty contact
     * fields can be refilled when that step is shown again.
     */
    private Contact tempContact;
    private EditText _tf_contact_email, _tf_contact_name, _tf_contact_tlf, _tf_comment;
    private TextView tf_summery, tf_status;
    /**
     * Ids checked on the container and complaint steps. Each Next tap on those steps replaces
     * them, and the summary step reads them again through the adapters.
     */
    private ArrayList<Integer> mSelectedEquipmentsIds = new ArrayList<Integer>();
    private ArrayList<Integer> mSelectedComplaintIds = new ArrayList<Integer>();

    private Button _btnNext;

    /**
     * Request codes that tell the camera result from the gallery result in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 1888;
    private static final int RESULT_LOAD_IMAGE = 1889;
    private String name;
    /**
     * File the camera writes its full-size image to. createImageFile sets it, and the camera
     * branch of onActivityResult reads it back.
     */
    private File destination;
    private Uri mFileUri;
    /**
     * Passed by askForAllPermissions and matched in onRequestPermissionsResult; both sides must
     * use this same value.
     */
    private final int MY_PERMISSIONS_REQUEST_ALL = 4;

    public ReportProblemFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with an empty argument bundle. The shown code reads no arguments,
     * taking municipality, address and contact from App instead.
     */
    public static ReportProblemFragment newInstance() {
        ReportProblemFragment fragment = new ReportProblemFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutInflater = inflater;

        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_report_problem, container, false);

        // The flipper only changes child when code calls showNext, showPrevious or
        // setDisplayedChild, so automatic flipping is switched off.
        viewFlipper = (ViewFlipper) fragmentView.findViewById(R.id.flipper);
        viewFlipper.setBackgroundColor(0xFFFFFFFF);
        viewFlipper.setAutoStart(false);

        // Registration lets onEventMainThread receive photo delete events. The check prevents a
        // second registration when the view is recreated while the fragment lives on, and onDetach
        // undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        _selectFractionTypeView = fragmentView.findViewById(R.id.selectFractionTypeView);
        _thankyouView = fragmentView.findViewById(R.id.thankyouView);
        _tf_contact_email = (EditText) fragmentView.findViewById(R.id.tf_complaint_email);
        _tf_contact_name = (EditText) fragmentView.findViewById(R.id.tf_complaint_name);
        _tf_contact_tlf = (EditText) fragmentView.findViewById(R.id.tf_complaint_tlf);
        _tf_comment = (EditText) fragmentView.findViewById(R.id.tf_comment);
        tf_summery = (TextView) fragmentView.findViewById(R.id.tf_summery);
        tf_status = (TextView) fragmentView.findViewById(R.id.tf_status);

        // This is overridden by setDisplayedChild(VIEW_LOADING) at the end of the method, so the
        // loading view is shown until the fraction list arrives.
        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(_selectFractionTypeView));

        // The municipality code and key are read once and reused by every remote call here. They
        // are copied into a fresh Report, so each creation of this view starts from an empty
        // report.
        muni_code = App.get_current_municipality().getMunicipalitycode();
        muni_api_key = App.get_current_municipality().getWebserviceapikey();
        App.report_to_send = new Report();
        App.report_to_send.set_municipalitycode(muni_code);
        App.report_to_send.set_apikey(muni_api_key);

        // Step setup is tied to the flipper's in animation, so it runs when a child change is
        // animated. setAnimationListener replaces any listener set earlier on that Animation
        // object.
        viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // On the first start only tempContact is created, and only if the app has a
                // current contact; the fields are left alone. On every later start, tempContact's
                // three values are written into the contact fields.
                if (tempContact == null) {
                    if (App.get_current_contact() != null) {
                        tempContact = new Contact(App.get_current_contact().get_name(), App.get_current_contact().get_mobileNumber(), App.get_current_contact().get_email());
                    }
                } else {
                    _tf_contact_name.setText(tempContact.get_name());
                    _tf_contact_tlf.setText(tempContact.get_mobileNumber());
                    _tf_contact_email.setText(tempContact.get_email());
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // update the fields when flipper has finished animating
                currentFlipperIndex = viewFlipper.getDisplayedChild();

                Log.v(App.TAG, "Done ANIMATING og er nu på " + currentFlipperIndex);
                // Each case sets the Next button and heading for the child now shown. An empty
                // label passed to setupBtnNext disables the button, so the fraction step moves on
                // only when a list row is tapped.
                switch (currentFlipperIndex) {
                    case VIEW_LOADING:
                        _btnNext.setVisibility(View.INVISIBLE);
                        break;
                    case VIEW_SELECT_FRACTION:
                        _btnNext.setVisibility(View.INVISIBLE);
                        _mainTextView.setText(R.string.text_choose_garbage_type);
                        setupBtnNext("");
                        break;
                    case VIEW_SELECT_MATERIAL:
                        _btnNext.setVisibility(View.VISIBLE);
                        _mainTextView.setText(R.string.text_what_equipment);
                        setupBtnNext("Næste");
                        break;
                    case VIEW_SELECT_COMPLAINT:
                        _btnNext.setVisibility(View.VISIBLE);
                        _mainTextView.setText(R.string.text_what_is_the_issue);
                        setupBtnNext("Næste");
                        break;
                    case VIEW_ADD_COMMENT:
                        // Permissions are rechecked each time the comment step appears, because
                        // the photo buttons live there. Each button is enabled only when its own
                        // permission is already granted.
                        askForAllPermissions();
                        _btnNext.setVisibility(View.VISIBLE);
                        _mainTextView.setText(R.string.text_add_comment);
                        setupBtnNext("Næste");
                        break;

                    case VIEW_CONTACT_INFO:
                        _btnNext.setVisibility(View.VISIBLE);

                        // Only empty fields are filled, so values typed earlier survive a return
                        // to this step.
                        if (tempContact != null) {
                            if (_tf_contact_name.getText().toString().isEmpty()) {
                                _tf_contact_name.setText(tempContact.get_name());
                            }
                            if (_tf_contact_tlf.getText().toString().isEmpty()) {
                                _tf_contact_tlf.setText(tempContact.get_mobileNumber());
                            }
                            if (_tf_contact_email.getText().toString().isEmpty()) {
                                _tf_contact_email.setText(tempContact.get_email());
                            }
                        }

                        _mainTextView.setText(R.string.text_enter_contact_info);
                        setupBtnNext("Næste");
                        break;

                    case VIEW_SUMMERY:
                        _btnNext.setVisibility(View.VISIBLE);

                        // The report is refreshed from the fields here as well as in
                        // btnNextClicked, so the summary matches whatever the fields hold when it
                        // appears.
                        String commenText = _tf_comment.getText().toString();
                        App.report_to_send.set_comment(commenText);

                        String contactname = _tf_contact_name.getText().toString();
                        String contactTlf = _tf_contact_tlf.getText().toString();
                        String contactEmail = _tf_contact_email.getText().toString();
                        App.report_to_send.set_notifiername(contactname);
                        App.report_to_send.set_notifiermobile(contactTlf);
                        App.report_to_send.set_notifieremail(contactEmail);

                        _mainTextView.setText(R.string.text_confirm_information);
                        setupBtnNext("Indsend");

                        String fraction_title = "";

                        // fraction_title stays empty if no received fraction has the stored
                        // module id.
                        for (FractionsTypes.List fracs : _receivedFractions) {
                            // The title is matched by module id, because the report stores only
                            // the module id of the chosen fraction.
                            if (App.report_to_send.get_moduleid() == fracs.getModuleid()) {
                                fraction_title = fracs.getName();
                                break;
                            }
                        }

                        StringBuilder summery = new StringBuilder();

                        StringBuilder chosen_complaint_builder = new StringBuilder();
                        StringBuilder chosen_equipment_builder = new StringBuilder();

                        // Complaint names come from the adapter by the ids saved on the complaint
                        // step. For example, ids 3 and 7 put both names in the summary, each
                        // followed by a line break.
                        ComplaintsAdapter complaintAdapter = (ComplaintsAdapter) _selectComplaintTypeList.getAdapter();

                        StringBuilder complaint_to_report = new StringBuilder();
                        for (int i = 0; i < mSelectedComplaintIds.size(); i++) {
                            ComplaintTypes.List complaint = complaintAdapter.getItemById(mSelectedComplaintIds.get(i));
                            complaint_to_report.append(complaint.getName()).append(", ");
                            chosen_complaint_builder.append(complaint.getName()).append("<br>");
                        }

                        summery.append("<b>Du henvender dig på grund af</b><br><br>");
                        summery.append(chosen_complaint_builder);
                        summery.append("<br><b>Din henvendelse drejer sig om følgende affaldsbeholdere for ").append(fraction_title).append("</b><br><br>");

                        // Each selected container that the adapter finds adds its name to the
                        // summary. Its rwadrid replaces the report's address id when they differ,
                        // so the report ends up with the address of the last selected container
                        // found.
                        for (int j = 0; j < mSelectedEquipmentsIds.size(); j++) {
                            int id_1 = mSelectedEquipmentsIds.get(j);
                            MaterialsAdapter materialAdapter = (MaterialsAdapter) _selectMaterialTypeList.getAdapter();
                            Containers.List cont = materialAdapter.getItemById(id_1);
                            if (cont != null) {
                                int equipmentAddressId = cont.getRwadrid();
                                if (equipmentAddressId!=App.report_to_send.get_addressId()){
                                    App.report_to_send.set_addressId(equipmentAddressId);
                                }
                                chosen_equipment_builder.append(cont.getName()).append("<br>");
                            }
                        }

                        summery.append(chosen_equipment_builder);
                        // The contact block is added only if name, mobile or email is non-empty.
                        // Name and mobile are each followed by a break when present, and the
                        // current address is always part of the block.
                        if (!App.report_to_send.get_notifiername().isEmpty() || !App.report_to_send.get_notifiermobile().isEmpty() || !App.report_to_send.get_notifieremail().isEmpty()) {
                            summery.append("<br><b>Kontaktinformation:</b><br> ");
                            summery.append(App.report_to_send.get_notifiername().isEmpty() ? "" : App.report_to_send.get_notifiername() + "<br/>");
                            summery.append(App.get_current_address().getPresentationString() + "<br>");
                            summery.append(App.report_to_send.get_notifiermobile().isEmpty() ? "" : App.report_to_send.get_notifiermobile() + "<br>");
                            summery.append(App.report_to_send.get_notifieremail().isEmpty() ? "" : App.report_to_send.get_notifieremail());
                        }

                        if (!App.report_to_send.get_comment().isEmpty()) {
                            summery.append("<br><br><b>Kommentar:</b> <br>" + App.report_to_send.get_comment()).append("<br><br>");
                        }
                        if (photos.size() > 0) {
                            summery.append("<br><br><b>Fotos:</b><br> Du har tilføjet " + photos.size()).append(" billede(r)<br><br>");
                        }

                        summery.append("<br><br>");

                        // The summary is assembled as HTML so that Html.fromHtml renders its bold
                        // headings and line breaks in the TextView.
                        tf_summery.setText(Html.fromHtml(summery.toString()));

                        break;
                    case VIEW_THANK_YOU:
                        _btnNext.setVisibility(View.VISIBLE);
                        // Reaching the last child sends the report. sendReport blanks the button
                        // until the response arrives.
                        _mainTextView.setText(R.string.text_please_wait);
                        sendReport();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // These two views are assigned after the listener is registered. The listener only touches
        // them when an animation ends, which happens after onCreateView has returned.
        _mainTextView = (TextView) fragmentView.findViewById(R.id.mainTextField);
        _btnNext = (Button) fragmentView.findViewById(R.id.btnNext);
        // The button starts blank and disabled until a step's setup gives it a label.
        setupBtnNext("");

        LinearLayout rootview_tag = (LinearLayout) fragmentView;

        photos = new ArrayList<>();

        // Any touch on the root closes the soft keyboard. Returning false lets the touch carry on
        // to its normal handling.
        rootview_tag.setOnTouchListener(new LinearLayout.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(fragmentView.getWindowToken(), 0);

                return false;
            }
        });

        // Enter in the comment field hides the keyboard. Returning false leaves the key event to
        // the field itself.
        _tf_comment.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(_tf_comment.getWindowToken(), 0);
                }
                return false;
            }
        });


        // Photograph capture
        _btnAddPhoto = (Button) fragmentView.findViewById(R.id.btnAddPhoto);
        _btnPickPhoto = (Button) fragmentView.findViewById(R.id.btnPickPhoto);
        _btnAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new file is created before the camera starts. If creating it fails, the camera
                // is not launched.
                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                name = dateToString(new Date(), "yyyy-MM-dd-hh-mm-ss");
                try {
                    destination = createImageFile();
                } catch (Exception e) {
                    Log.d("btnAddPic", "Exception while creating image file", e);
                    return;
                }
                // From Android N on, a file Uri may not be handed to another app, so a
                // FileProvider content Uri is used and every activity that can handle the capture
                // intent gets read and write grants on it. The authority, package name plus
                // .provider, must match the FileProvider declared for the app. Older versions take
                // the file Uri directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mFileUri = FileProvider.getUriForFile(fragmentView.getContext(), fragmentView.getContext().getApplicationContext().getPackageName() + ".provider", destination);
                    List<ResolveInfo> resInfoList = fragmentView.getContext().getPackageManager().queryIntentActivities(takePicture, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        fragmentView.getContext().grantUriPermission(packageName, mFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        fragmentView.getContext().grantUriPermission(packageName, mFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
                } else {
                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
                }
                // The camera writes into destination, and onActivityResult reads that file back
                // under REQUEST_TAKE_PHOTO.
                startActivityForResult(takePicture, REQUEST_TAKE_PHOTO);
            }
        });

        // Photograph pickup from gallery
        _btnPickPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    destination = createImageFile();
                } catch (Exception e) {
                    Log.d("btnAddPic", "Exception while creating image file", e);
                }

                // The intent starts as ACTION_PICK on external images, but setAction turns it into
                // ACTION_GET_CONTENT with an image type, and a chooser wraps it. The picked image
                // comes back as a Uri under RESULT_LOAD_IMAGE.
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(
                        Intent.createChooser(i, "Vælg billede"),
                        RESULT_LOAD_IMAGE);
            }
        });

        _fractionsListView = (ListView) fragmentView.findViewById(R.id.selectFractionListView);

        _selectMaterialTypeList = (ListView) fragmentView.findViewById(R.id.selectMaterialListView);
        // Both lists allow several checked rows. Their adapters report the checked ids when Next
        // is tapped.
        _selectMaterialTypeList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        _selectComplaintTypeList = (ListView) fragmentView.findViewById(R.id.selectComplainTypesList);
        _selectComplaintTypeList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Loading stays visible until the callbacks started below either show the fraction step or
        // leave the screen.
        viewFlipper.setDisplayedChild(VIEW_LOADING);

        // Starts the chain of remote calls that fills the first step.
        getFractionsForAddress();

        return fragmentView;
    }

    /**
     * Creates an empty JPEG file in the app's external pictures folder. Its name is JPEG_, a
     * yyyyMMdd_HHmmss timestamp and the random suffix added by createTempFile. It both sets
     * destination and returns the file, so a caller that assigns the result stores the same value.
     */
    private File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = fragmentView.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );

        destination = image;

        Log.d("createTmpFile", "File created at: " + image.getAbsolutePath());

        return image;
    }

    /**
     * Checks camera and storage-read permissions and enables each photo button only when its
     * permission is granted. All missing permissions are asked for in one request; when both are
     * granted, no request is made.
     */
    private void askForAllPermissions() {

        int permissionCheckCamera = ContextCompat.checkSelfPermission(fragmentView.getContext(), Manifest.permission.CAMERA);
        int permissionCheckExtStorage = ContextCompat.checkSelfPermission(fragmentView.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> permissionsNeeded = new ArrayList<>();


        if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.CAMERA);
            _btnAddPhoto.setEnabled(false);
        } else {
            _btnAddPhoto.setEnabled(true);
        }

        if (permissionCheckExtStorage != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            _btnPickPhoto.setEnabled(false);
        } else {
            _btnPickPhoto.setEnabled(true);
        }

        if (!permissionsNeeded.isEmpty()) {
            // The request code must match the case handled in onRequestPermissionsResult. The
            // request is this fragment's own, so the result comes back to that callback here.
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), MY_PERMISSIONS_REQUEST_ALL);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ALL: {
                // Both permissions start as granted in the map, so one left out of the request
                // because it was already granted counts as granted. The results then overwrite the
                // requested entries. For example, if only CAMERA was requested and denied, the map
                // holds CAMERA denied and storage granted, and only the camera button is disabled.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with both permissions
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for both permissions
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(fragmentView.getContext(), "Alle tilladelser givet.", Toast.LENGTH_LONG).show();
                        if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            _btnAddPhoto.setEnabled(true);
                        }

                        if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            _btnPickPhoto.setEnabled(true);
                        }

                    } else {
                        if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                            _btnAddPhoto.setEnabled(false);
                        }

                        if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                            _btnPickPhoto.setEnabled(false);
                        }

                    }
                } else {
                    Toast.makeText(fragmentView.getContext(), "Ingen tilladelser givet!", Toast.LENGTH_LONG).show();
                }

            }
            break;
        }

    }

    /**
     * An empty label disables the button and keeps its old listener. Any other label enables it
     * and installs a listener that calls btnNextClicked.
     */
    private void setupBtnNext(String txt) {
        _btnNext.setText(txt);

        if (txt.isEmpty()) {
            _btnNext.setEnabled(false);
        } else {
            _btnNext.setEnabled(true);

            _btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View btnView) {
                    btnNextClicked();
                }
            });
        }
    }


    /**
     * The EventBus calls this on the main thread for a delete event. A holder whose idx equals the
     * event id is taken out of its parent layout and out of photos, so it is neither shown nor
     * sent.
     */
    public void onEventMainThread(PhotoEventDelete photoEventDelete) {
        for (int i = 0; i < photos.size(); i++) {
            PhotoHolder h = photos.get(i);

            if (h.idx == photoEventDelete.get_id()) {
                ViewGroup rm = (ViewGroup) h.getParent();
                rm.removeView(h);
                photos.remove(h);

            }

        }
    }


    /**
     * Uses SimpleDateFormat with the default locale. In a pattern such as yyyy-MM-dd-hh-mm-ss, hh
     * is the 12-hour clock field.
     */
    public String dateToString(Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera file is decoded with inSampleSize 5, which the decoder rounds down to the
        // power of two 4. A 4000 by 3000 photo is therefore loaded at 1000 by 750 and saved as a
        // new JPEG at quality 85 in the app's pictures folder.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {

            try {
                FileInputStream in = new FileInputStream(destination);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 5;
                Bitmap originalBit = BitmapFactory.decodeStream(in, null, options);
                in.close();

                // An affaldsportalen folder at the root of external storage is created if missing,
                // and the outcome is logged. The resized copy itself is written to the app's
                // pictures folder below.
                File path = new File(Environment.getExternalStorageDirectory() + "/affaldsportalen/");
                if (!path.exists()) {
                    if (path.mkdirs()) {
                        Log.d("TAKE_PHOTO", "File created");
                    } else {
                        Log.d("TAKE_PHOTO", "File NOT created");
                    }
                }

                File imagesDir = fragmentView.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File image = File.createTempFile("photo", ".jpg", imagesDir);

                OutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(image);
                    originalBit.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String filepath = image.getPath();

                LinearLayout imageLayout = (LinearLayout) fragmentView.findViewById(R.id.layoutScrollPhoto);

                // A random number from 0 to 99999 becomes the holder's idx, which delete events
                // are matched against.
                int random = (int) (Math.random() * 100000);

                PhotoHolder photoHolder = new PhotoHolder(fragmentView.getContext(), imageLayout, random);
                photoHolder.setPath(filepath);
                photoHolder.set_Image(originalBit);
                imageLayout.addView(photoHolder);
                photos.add(photoHolder);
                // The grants given when the camera was launched are revoked once its file has been
                // read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fragmentView.getContext().revokeUriPermission(mFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // The picked image is loaded in full through the content resolver. It is then scaled to a
        // quarter of each side, for example 4000 by 3000 down to 1000 by 750, and saved and shown
        // the same way as a camera photo.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK
                && data != null) {
            try {
                Uri selectedImage = data.getData();
                String filePath = selectedImage.getPath();

                Bitmap originalBit = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);

                Bitmap bitmap = Bitmap.createScaledBitmap(originalBit, originalBit.getWidth() / 4, originalBit.getHeight() / 4, false);


                File path = new File(Environment.getExternalStorageDirectory() + "/affaldsportalen/");

                if (!path.exists()) {
                    path.mkdirs();
                }

                File imagesDir = fragmentView.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File image = File.createTempFile("photo", ".jpg", imagesDir);

                OutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(image);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String filepath = image.getPath();

                LinearLayout imageLayout = (LinearLayout) fragmentView.findViewById(R.id.layoutScrollPhoto);

                int random = (int) (Math.random() * 100000);

                PhotoHolder photoHolder = new PhotoHolder(fragmentView.getContext(), imageLayout, random);

                photoHolder.setPath(filepath);
                photoHolder.set_Image(bitmap);

                imageLayout.addView(photoHolder);
                photos.add(photoHolder);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the visible step and stores its input in App.report_to_send. A failed check shows a
     * toast and returns, leaving the step on screen. Otherwise showNext moves on, and the
     * animation end handler prepares the next step. A child without a case here simply advances.
     */
    private void btnNextClicked() {
        switch (viewFlipper.getDisplayedChild()) {
            case VIEW_SELECT_FRACTION:
                // A module id of 0 counts as no fraction chosen.
                if (App.report_to_send.get_moduleid() == 0) {
                    Toast.makeText(getActivity().getApplicationContext(), "Du skal vælge en type.", Toast.LENGTH_LONG).show();
                    return;
                }
                break;
            case VIEW_SELECT_MATERIAL:
                MaterialsAdapter msAdapter = (MaterialsAdapter) _selectMaterialTypeList.getAdapter();
                mSelectedEquipmentsIds = msAdapter.getAllCheckedEquipments();

                if (mSelectedEquipmentsIds.size() == 0) {
                    Toast.makeText(getActivity().getApplicationContext(), "Du skal vælge mindst et materiel.", Toast.LENGTH_LONG).show();
                    return;
                }

                // addr takes the shared-equipment address id of the first selected container
                // found, and any later one with a different id stops the step. This keeps all
                // picks to one address or one shared arrangement: ids on addresses 12 and 12 pass,
                // while 12 and 40 fail.
                int addr = -1;

                for (int m = 0; m < mSelectedEquipmentsIds.size(); m++) {
                    Containers.List li = msAdapter.getItemById(mSelectedEquipmentsIds.get(m));

                    if (li != null) {
                        if (addr == -1) {
                            addr = li.getSharedEquipmentAddressId();
                        } else {
                            if (addr != li.getSharedEquipmentAddressId()) {
                                Toast.makeText(getActivity().getApplicationContext(), "Du kan kun vælge materiel som enten står på din adresse eller fra en fællesordning.", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                    }
                }


                // Stored as a comma list, so [4, 9] becomes 4,9.
                String equipmentids = joinList(mSelectedEquipmentsIds, ",");
                App.report_to_send.set_materielids(equipmentids);

                break;

            case VIEW_SELECT_COMPLAINT:
                ComplaintsAdapter clAdapter = (ComplaintsAdapter) _selectComplaintTypeList.getAdapter();
                mSelectedComplaintIds = clAdapter.getAllCheckedComplaintItems();

                if (mSelectedComplaintIds.size() == 0) {
                    Toast.makeText(getActivity().getApplicationContext(), "Du skal vælge mindst et klagepunkt.", Toast.LENGTH_LONG).show();
                    return;
                }

                String result = joinList(mSelectedComplaintIds, ",");
                App.report_to_send.setProblemtypeids(result);

                break;

            case VIEW_ADD_COMMENT:

                String comment = _tf_comment.getText().toString();
                App.report_to_send.set_comment(comment);

                break;

            case VIEW_CONTACT_INFO:
                String name = _tf_contact_name.getText().toString();
                String tlf = _tf_contact_tlf.getText().toString();
                String email = _tf_contact_email.getText().toString();
                ValidateUserInput validate = new ValidateUserInput();
                // An empty result means the input passed validation. Any other result is shown as
                // the message, and the step stays.
                String result_ = validate.checkInputsIfReturningEmptyStringItsValid(name, tlf, email, ContactInfoFragment.CONTACT_FUNCTION_REPORT);
                if (!result_.isEmpty()) {
                    Toast.makeText(fragmentView.getContext(), result_, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // A valid contact also becomes the app's current contact, and tempContact is
                    // kept in step with it.
                    App.set_current_contact(new Contact(name, tlf, email));
                    // No saved contact existed when the flow started
                    if (tempContact == null) {
                        tempContact = new Contact(name, tlf, email);
                    } else {
                        tempContact.set_name(name);
                        tempContact.set_mobileNumber(tlf);
                        tempContact.set_email(email);
                    }
                }

                break;
        }
        // Reached only when the visible step's checks have passed.
        viewFlipper.showNext();
    }


    /**
     * Builds on List.toString. Commas are swapped for delim, then brackets, dots, plus signs and
     * whitespace are stripped, so [12, 7, 30] with a comma gives 12,7,30 and an empty list gives
     * an empty string.
     */
    public static String joinList(final List<Integer> list, final String delim) {
        String commaSeparated = list.toString();
        String newstring = commaSeparated.replaceAll(",", delim);
        newstring = newstring.replaceAll("[\\[.\\].\\s+]", "");
        return newstring;
    }


    /**
     * Sets the report's address to the current address, then loads the containers there. With
     * none, the user is told and sent to the main screen. Otherwise the distinct fraction ids are
     * collected and the municipality's fractions are requested next.
     */
    private void getFractionsForAddress() {
        idsForFractionsOnAddress = new ArrayList<>();

        App.report_to_send.set_addressId(App.get_current_address().getId());

        App.get_current_muni_service().getContainers(this.muni_code, this.muni_api_key, App.get_current_address().getId(), 1, 1, new Callback<Containers>() {
            @Override
            public void success(Containers containers, Response response) {
                containersReceived = containers.getList();
                int len = containersReceived.length;
                if (len == 0) {
                    Toast.makeText(getActivity().getApplicationContext(), "Der findes ikke materiel på adressen.", Toast.LENGTH_LONG).show();
                    ((MainActivity) getActivity()).cleanBackstackAndNavigateToMain();
                } else {

                    for (int i = 0; i < len; i++) {
                        Log.v(App.TAG, "GET FRACTIONS FOR ADDRESS: " + containersReceived[i].getModule().getName() + " med id: " + containersReceived[i].getFractionid());
                        // contains keeps each fraction id once, so containers with fractions 2, 2
                        // and 5 give [2, 5].
                        if (!idsForFractionsOnAddress.contains(containersReceived[i].getFractionid())) {
                            idsForFractionsOnAddress.add(containersReceived[i].getFractionid());
                        }
                    }

                    getFractionsForMinucipality();
                }


            }

            @Override
            public void failure(RetrofitError error) {
                showErrorAndGoHome();
            }
        });
    }


    /**
     * Called only after the containers have arrived, because a tapped fraction row leads to
     * onFractionSelected, which filters containersReceived.
     */
    private void getFractionsForMinucipality() {


        App.get_current_muni_service().getFractionsForCurrentMunicipality(muni_code, muni_api_key, App.get_current_address().getId(), new Callback<FractionsTypes>() {
            @Override
            public void success(FractionsTypes admitted_fractions, Response response) {
                // Every returned fraction is listed in the order received, and a tap passes both
                // its fraction id and its module id. Showing the fraction step ends loading.
                _receivedFractions = admitted_fractions.getList();
                _toUseFractions = new ArrayList<>();
                final int len = admitted_fractions.getList().length;

                for (int i = 0; i < len; i++) {
                    _toUseFractions.add(admitted_fractions.getList()[i]);
                }

                _fractionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int pos,
                                            long id) {
                        onFractionSelected(_toUseFractions.get(pos).getId(), _toUseFractions.get(pos).getModuleid());
                    }
                });

                FractionsAdapter adapter = new FractionsAdapter(getActivity(), _toUseFractions);
                _fractionsListView.setAdapter(adapter);

                viewFlipper.setDisplayedChild(VIEW_SELECT_FRACTION);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.v(App.TAG, "ERROR: ");
                showErrorAndGoHome();
            }
        });


    }


    /**
     * Stores the module id, then loads the complaint types for this fraction and module. On
     * success it fills the complaint adapter, builds the container list for the same fraction from
     * containersReceived, and moves to the container or complaint step.
     */
    private void onFractionSelected(final int fractionID, final int moduleid) {
        Log.v(App.TAG, "SELECTED  FRACTION " + fractionID);

        App.report_to_send.set_moduleid(moduleid);

        App.get_current_muni_service().getComplaints(this.muni_code, this.muni_api_key, fractionID, moduleid ,2, new Callback<ComplaintTypes>() {
            @Override
            public void success(ComplaintTypes complaintTypes, Response response) {
                _toUseComplaintsTypes = new ArrayList<>();
                _receivedComplaintTypes = complaintTypes.getList();
                final int len = complaintTypes.getList().length;
                for (int j = 0; j < len; j++) {

                    Log.v(App.TAG, "SUCCESS RECEIVED COMPLAIN TYPES j " + _receivedComplaintTypes[j].getName());
                    _toUseComplaintsTypes.add(_receivedComplaintTypes[j]);
                }


                ComplaintsAdapter complaints_adapter = new ComplaintsAdapter(getActivity());
                for (ComplaintTypes.List item : _toUseComplaintsTypes) {
                    complaints_adapter.addItem(item);
                }

                _selectComplaintTypeList.setAdapter(complaints_adapter);


                _toUseMaterials = new ArrayList<>();

                // Only containers of the tapped fraction are offered.
                for (Containers.List eq : containersReceived) {
                    if (eq.getFractionid() == fractionID) {
                        _toUseMaterials.add(eq);
                        Log.v(App.TAG, "Equipment: " + eq.getName() + " id: " + eq.getId());
                    }
                }

                ArrayList<Containers.List> other_addresses = new ArrayList<>();
                ArrayList<Containers.List> current_address = new ArrayList<>();
                MaterialsAdapter mAdapter = new MaterialsAdapter(getActivity());


                // A container goes to other_addresses only when it is shared equipment whose
                // shared address differs from the report's address. Every other container joins
                // current_address through one of the two remaining branches.
                for (int k = 0; k < _toUseMaterials.size(); k++) {
                    if (_toUseMaterials.get(k).isSharedEquipment() && _toUseMaterials.get(k).getSharedEquipmentAddressId() != App.report_to_send.get_addressId()) {
                        other_addresses.add(_toUseMaterials.get(k));
                    } else if (!_toUseMaterials.get(k).isSharedEquipment() && _toUseMaterials.get(k).getSharedEquipmentAddressId() == App.report_to_send.get_addressId()) {
                        current_address.add(_toUseMaterials.get(k));
                    } else {
                        current_address.add(_toUseMaterials.get(k));
                    }
                }

                // When shared containers from other addresses exist, the address's own containers
                // come first, then a header row, then the shared ones. Without them no header is
                // added.
                if (other_addresses.size() > 0) {
                    for (Containers.List add1 : current_address) {
                        mAdapter.addItem(add1);
                    }
                    mAdapter.addHeaderItem(getString(R.string.text_shared_equipments));
                    for (Containers.List add2 : other_addresses) {
                        mAdapter.addItem(add2);
                    }
                } else {
                    for (Containers.List add3 : current_address) {
                        mAdapter.addItem(add3);
                    }
                }
                _selectMaterialTypeList.setAdapter(mAdapter);
                _selectMaterialTypeList.setItemChecked(0, true);
                _selectMaterialTypeList.setItemChecked(0, false);

                // With exactly one container, it is checked and stored as the report's materiel
                // id, and the flow jumps straight to the complaint step, skipping
                // material selection.
                // Its row is the last one, after the header when it is shared equipment of another
                // address.
                if (_toUseMaterials.size() == 1) {
                    int row = _selectMaterialTypeList.getAdapter().getCount() - 1;
                    _selectMaterialTypeList.setItemChecked(row, true);
                    _selectMaterialTypeList.setSelection(row);
                    Containers.List equipment = (Containers.List) _selectMaterialTypeList.getAdapter().getItem(row);
                    int eId = equipment.getId();
                    Log.v(App.TAG, "One equipemnt in list: " + " " + equipment.getName() + ", id: " + equipment.getId());
                    App.report_to_send.set_materielids(String.valueOf(eId));
                    viewFlipper.setDisplayedChild(VIEW_SELECT_COMPLAINT);
                } else {
                    viewFlipper.setDisplayedChild(VIEW_SELECT_MATERIAL);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showErrorAndGoHome();
            }
        });


    }

    /**
     * Blanks the button and gives it a listener that does nothing, so taps are ignored while the
     * post is pending. It then sends each report field as a text part and each photo as a file
     * part named Billede plus its index, such as Billede0 and Billede1 for two photos.
     */
    private void sendReport() {
        _btnNext.setText("");
        _btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        Map<String, TypedFile> params = new HashMap<>();


        for (int i = 0; i < photos.size(); i++) {
            PhotoHolder ph = photos.get(i);

            // Each file is read from the path kept in its holder and sent as image/jpg.
            TypedFile image_1 = new TypedFile("image/jpg", new File(ph.getPath()));
            params.put("Billede" + i, image_1);
        }


        App.get_current_muni_service().createPostWithAttachments(params, new TypedString(String.valueOf(App.report_to_send.get_municipalitycode())), new TypedString(App.report_to_send.get_apikey()),
                new TypedString(String.valueOf(App.report_to_send.get_moduleid())), new TypedString(String.valueOf(App.report_to_send.get_deviationtype())),
                new TypedString(String.valueOf(App.report_to_send.get_addressId())), new TypedString(App.report_to_send.get_notifiername()),
                new TypedString(App.report_to_send.get_notifiermobile()), new TypedString(App.report_to_send.get_notifieremail()),
                new TypedString(App.report_to_send.get_comment()), new TypedString(App.report_to_send.getProblemtypeids()),
                new TypedString(App.report_to_send.get_materielids()), new TypedString(ConstantValues.DEVIATION_ORIGIN) ,new Callback<StatusReport>() {

                    @Override
                    public void success(StatusReport trackingReport, Response response) {
                        // The heading changes to the receipt text before the status code is
                        // checked.
                        _mainTextView.setText(R.string.text_reciept);
                        LinearLayout boxConfirm = (LinearLayout) fragmentView.findViewById(R.id.boxConfirmed);

                        // Only status code 0 counts as accepted. In that case StatusText is shown
                        // as the case number and the button leads back to the main screen. Any
                        // other code is a failure.
                        if (trackingReport.status.StatusCode == 0) {
                            _btnNext.setText(R.string.btn_end);
                            boxConfirm.setVisibility(View.VISIBLE);
                            tf_status.setText("Tak for din henvendelse. Dit sagsnummer er: " + trackingReport.status.StatusText);
                            _thankyouView.setMinimumHeight(tf_status.getHeight());

                            _btnNext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((MainActivity) getActivity()).cleanBackstackAndNavigateToMain();
                                }
                            });

                        } else {
                            showErrorAndGoHome();
                        }
                    }


                    @Override
                    public void failure(RetrofitError error) {
                        showErrorAndGoHome();
                        Log.v(App.TAG, "FEJL " + error.getMessage());
                    }
                });
    }

    /**
     * A request of the report failed: the user is told and returned to the main screen, unless
     * the report was already left.
     */
    private void showErrorAndGoHome() {
        if (getActivity() != null) {
            // The host must be a MainActivity for the cast on the next line.
            Toast.makeText(getActivity().getApplicationContext(), "Der opstod desværre en fejl. Prøv venligst igen.", Toast.LENGTH_LONG).show();
            ((MainActivity) getActivity()).cleanBackstackAndNavigateToMain();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Only logs the id. Photos are removed through onEventMainThread.
     */
    public void removePhoto(int id) {
        Log.v(App.TAG, "REMOVE " + id);
    }

    /**
     * This is not an override, so the hosting activity must call it. It steps back one child,
     * which replays the in animation and reruns that step's setup in onAnimationEnd. Nothing comes
     * before the fraction step but loading (the host leaves the report there), and a sent report
     * is not stepped back into.
     */
    public void onBackPressed() {
        Log.v(App.TAG, "Back button pressed");
        if (currentFlipperIndex > VIEW_SELECT_FRACTION && currentFlipperIndex < VIEW_THANK_YOU) {
            viewFlipper.showPrevious();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onCreateView, so the bus keeps no reference to a detached
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


}

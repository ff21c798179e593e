/*
 * Lets the user write a comment and attach photos, either taken with the camera into a file
 * created beforehand or picked through a content chooser. Each image is decoded at reduced size,
 * written again as JPEG into the app's external pictures folder, wrapped in a PhotoHolder shown in
 * the activity's photoLayout container and kept in the photos list. The list outlives the views:
 * onPause empties the container, onStart re-adds each holder, and PhotoEventDelete events,
 * received while registered with EventBus between onAttach and onDetach, remove the matching
 * holder. Camera and storage permissions decide whether the two photo buttons are enabled. Next
 * stores the comment in App.report_to_send, hands the photos to the shared view model and moves on
 * to FragmentContactInfo.
 */
package dk.telrevel.affaldsportal2.fragments.ReportProblemFragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import de.greenrobot.event.EventBus;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.events.PhotoEventDelete;
import dk.telrevel.affaldsportal2.fragments.utils.PhotoHolder;
import dk.telrevel.affaldsportal2.viewmodel.SharedViewModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentCommetPhoto extends Fragment {

    private SharedViewModel viewModel;

    // UI components
    private Button
            _btnTakePhoto,
            _btnPickPhoto,
            btnNext;

    private EditText commentText;
    // Photo take related variables
    private Uri mFileUri;
    /**
     * File the camera app writes the full-size photo into; set by createImageFile before the
     * capture starts and read back in onActivityResult, so it must be a field that outlives the
     * click.
     */
    private File destination;

    // Request codes
    private static final int RESULT_LOAD_IMAGE = 1889;
    /**
     * The two request codes tell onActivityResult whether a result came from the camera or from
     * the chooser.
     */
    private static final int REQUEST_TAKE_PHOTO = 1888;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to askForAllPermissions.
     */
    private final int MY_PERMISSIONS_REQUEST_ALL = 4;

    private String name;
    /**
     * Holders in display order; onStart re-adds them in this order, and OnNextBtnClick passes the
     * list to the view model.
     */
    public ArrayList<PhotoHolder> photos = new ArrayList<>();


    // default constructor
    public FragmentCommetPhoto() {
    }
    private Boolean hasImageView = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate ( R.layout.fragment_d, container, false );

        // Scoped to the activity, so every step fragment of the flow gets the same
        // SharedViewModel.
        viewModel = ViewModelProviders.of(getActivity()).get(SharedViewModel.class);
        commentText  = view.findViewById ( R.id.tf_comment );
        _btnTakePhoto   = view.findViewById( R.id.btnAddPhoto);
        _btnPickPhoto   = view.findViewById( R.id.btnPickPhoto);
        btnNext    = view.findViewById ( R.id.btnNext);

        _btnTakePhoto.setOnClickListener ( OnTakePhotoClick );
        _btnPickPhoto.setOnClickListener ( OnPickPhotoClick );
        btnNext.setOnClickListener ( OnNextBtnClick );

        return  view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        viewModel = ViewModelProviders.of ( getActivity () ).get ( SharedViewModel.class );
        // Runs here, after onCreateView, because it enables or disables the buttons found there.
        askForAllPermissions ();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult ( requestCode, resultCode, data );


        if(requestCode == REQUEST_TAKE_PHOTO  && resultCode == Activity.RESULT_OK){
            try {


                // Reads the file the camera wrote through EXTRA_OUTPUT; the intent's data is not
                // used for this branch.
                FileInputStream in = new FileInputStream(destination);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size above 1 makes the decoder return a smaller bitmap, so the full
                // camera resolution is never held in memory.
                options.inSampleSize = 5;

                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                File sd = new File(Environment.getExternalStorageDirectory() + "/affaldsportalen/"  );

                if (!sd.exists()){
                    if (sd.mkdirs()) {
                        Log.d("TAKE_PHOTO", "File created");
                    } else {
                        Log.d("TAKE_PHOTO", "File NOT created");
                    }
                }

                // createTempFile gives each photo a file of its own.
                File scaledDest = File.createTempFile("photo", ".jpg", getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES));

                try {
                    FileOutputStream out = new FileOutputStream(scaledDest);
                    // Writes the reduced bitmap at JPEG quality 85; a failure here is only logged
                    // and the holder is still added.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.flush();
                    out.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The holder records the path of the reduced copy, not the camera's original file.
                String path = scaledDest.getPath();
                // The container belongs to the activity layout, so it is found through the
                // activity rather than this fragment's view.
                LinearLayout layout = getActivity().findViewById(R.id.photoLayout);
                // Random id in 0..99999 that PhotoEventDelete carries back; for example
                // Math.random() = 0.123456 gives 12345.
                int idx = (int) (Math.random() * 100000);
                PhotoHolder photoHolder = new PhotoHolder(getActivity(),layout,idx);

                photoHolder.setPath(path);
                photoHolder.set_Image(bitmap);
                layout.addView(photoHolder);
                photos.add(photoHolder);


                // Takes back the read and write grants that OnTakePhotoClick gave to every camera
                // app for mFileUri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    getActivity().revokeUriPermission(mFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK){
            if(data != null){
                try {

                    Uri uri = data.getData();
                    String path = uri.getPath();
                    // Loads the chosen image at full size through the content resolver.
                    Bitmap finalBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    int resizeBitmap = 4;

                    // Integer division by 4 on each side, e.g. 4032x3024 becomes 1008x756; false
                    // means no filtering while scaling.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(finalBitmap, finalBitmap.getWidth()/resizeBitmap, finalBitmap.getHeight()/resizeBitmap, false);

                    File sd = new File(Environment.getExternalStorageDirectory() + "/affaldsportalen/");

                    if (!sd.exists()){
                        sd.mkdirs();
                    }

                    File scaledDest = File.createTempFile("photo", ".jpg", getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES));

                    try {
                        FileOutputStream out = new FileOutputStream(scaledDest);
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                        out.flush();
                        out.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String scaledPath = scaledDest.getPath();
                    LinearLayout layout = getActivity().findViewById(R.id.photoLayout);
                    int idx = (int) (Math.random() * 100000);
                    PhotoHolder photoHolder = new PhotoHolder(getActivity(),layout,idx);

                    photoHolder.setPath(scaledPath);
                    photoHolder.set_Image(scaledBitmap);
                    layout.addView(photoHolder);
                    photos.add(photoHolder);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    private View.OnClickListener OnTakePhotoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent photoCaptureIntent =new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            name = dateToString(new Date(),"yyyy-MM-dd-hh-mm-ss");
            try{
                destination = createImageFile();
            }catch(Exception e){
                Log.d("btnAddPic" , "Exception while creating image file", e);
            }

            // From Android N on, a file URI can't be handed to another app, so a FileProvider
            // content URI is used; the authority built here must match the provider's declared
            // authority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mFileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider" , destination);
                // Which camera app will answer is unknown, so every activity that can handle the
                // capture intent gets read and write access to the URI.
                List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(photoCaptureIntent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, mFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getActivity().grantUriPermission(packageName, mFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                }
                photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
            }
            else {
                // Before Android N a plain file URI of destination is accepted.
                photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
            }
            // The result comes back to onActivityResult with REQUEST_TAKE_PHOTO.
            startActivityForResult( photoCaptureIntent, REQUEST_TAKE_PHOTO);
        }
    };

    private View.OnClickListener OnPickPhotoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try{
                destination = createImageFile();
            }catch(Exception e){
                Log.d("btnAddPic" , "Exception while creating image file", e);
            }

            Intent pickPhoto = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            pickPhoto.setType("image/*");
            pickPhoto.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(Intent.createChooser( pickPhoto , "V\u00e6lg billede"),RESULT_LOAD_IMAGE);
        }
    };

    private View.OnClickListener OnNextBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d ( App.TAG, "onClick: Next clicked" );
            // Only the comment goes into the global report here; photos travel through the view
            // model.
            App.report_to_send.set_comment (commentText.getText ().toString () );
            viewModel.setPhotoList ( photos );

            FragmentContactInfo fragmentE = new FragmentContactInfo ();
            replaceFragmentWithAnimation(fragmentE);

            Log.d ( App.TAG, "onBtnClick: Moing to fragment E" );
        }
    };

    // create new file to hold photo; the photo is taken straight to this file.
    private File createImageFile () throws IOException {

        // get current date and time for name of the file to be unique
        String timeStamp = new SimpleDateFormat ( "yyyyMMdd_HHmmss" ).format ( new Date () );
        // The prefix holds the time to the second; createTempFile adds its own random part before
        // ".jpg", so two files made in the same second still differ.
        String fstring = "JPEG_" + timeStamp + "_";

        // create file to save the photo
        File file = File.createTempFile ( fstring, ".jpg", getActivity ().getExternalFilesDir ( Environment.DIRECTORY_PICTURES ) );

        // Also assigns the field, so callers that ignore the return value still see the new file.
        destination = file;
        Log.d ( "createTmpFile", "File created at: " + destination.getAbsolutePath () );
        return file;
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, which is required because
     * views are removed here; holders whose idx equals the event id leave both their parent
     * container and the list.
     */
    public void onEventMainThread(PhotoEventDelete event) {
        for (int i = 0; i < photos.size();i++){
            PhotoHolder v = photos.get(i);

            if(v.idx == event.get_id()){
                ViewGroup parent = (ViewGroup) v.getParent();
                parent.removeView(v);
                photos.remove(v);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach to detach, so delete events reach this fragment only while it is
        // attached.
        EventBus.getDefault().register(this);


    }


    /**
     * Only logs the index; it changes neither photos nor the layout.
     */
    public void removePhoto(int idx) {
        Log.v(App.TAG, "REMOVE " + idx);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Unregister runs only when this fragment is registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * Sets each button from its current permission and asks only for the missing ones; when both
     * are granted no dialog appears.
     */
    private void askForAllPermissions () {
        int cameraPermissionCheck = ContextCompat.checkSelfPermission (getActivity (), Manifest.permission.CAMERA);
        int gallerylCheck = ContextCompat.checkSelfPermission (getActivity (), Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> permissionNeeded = new ArrayList<> ();

        if(cameraPermissionCheck != PackageManager.PERMISSION_GRANTED){
            permissionNeeded.add(Manifest.permission.CAMERA);
            _btnTakePhoto.setEnabled ( false );
        }else {
            _btnTakePhoto.setEnabled ( true );
        }
        if(gallerylCheck != PackageManager.PERMISSION_GRANTED){
            permissionNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            _btnPickPhoto.setEnabled ( false );
        }else {
            _btnPickPhoto.setEnabled ( true );
        }

        if (!permissionNeeded.isEmpty()){
            // Asked as this fragment's request, so the answer comes back to its
            // onRequestPermissionsResult and enables the buttons.
            requestPermissions ( permissionNeeded.toArray (new String[permissionNeeded.size ()]), MY_PERMISSIONS_REQUEST_ALL );
        }

    }

    /**
     * Formats with a new SimpleDateFormat in the default locale on each call.
     */
    public String dateToString ( Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);

        return  df.format(date);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == MY_PERMISSIONS_REQUEST_ALL){
            // Both permissions start as granted so that one not asked for, because it was already
            // held, counts as granted; the results then overwrite the ones asked. Example: only
            // CAMERA asked and denied gives CAMERA=DENIED, storage=GRANTED, so only the take-photo
            // button stays disabled.
            Map<String, Integer> perms = new HashMap<> ();
            perms.put ( Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED );
            perms.put ( Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED );

            // An empty result means the request was cancelled; only a toast is shown and the
            // buttons keep their state.
            if(grantResults.length > 0){
                for (int i = 0; i < permissions.length; i++){
                    perms.put ( permissions[i], grantResults[i] );
                }

                if (perms.get ( Manifest.permission.CAMERA ) == PackageManager.PERMISSION_GRANTED &&
                        perms.get ( Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED){
                    Toast.makeText ( getActivity (), "Alle tilladelser givet.", Toast.LENGTH_LONG ).show ();

                    // In this branch both checks are already true, so both buttons are enabled.
                    if (perms.get ( Manifest.permission.CAMERA ) == PackageManager.PERMISSION_GRANTED){
                        _btnTakePhoto.setEnabled ( true );
                    }
                    if (perms.get ( Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED){
                        _btnPickPhoto.setEnabled ( true );
                    }
                }else {
                    if (perms.get ( Manifest.permission.CAMERA ) == PackageManager.PERMISSION_DENIED){
                        _btnTakePhoto.setEnabled ( false );
                    }
                    if (perms.get ( Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_DENIED){
                        _btnPickPhoto.setEnabled ( false );
                    }
                }
            }else {
                Toast.makeText ( getActivity (), "Ingen tilladelser givet!", Toast.LENGTH_LONG ).show ();
            }
        }
    }


    /**
     * Replaces this step with slide animations and adds it to the back stack, so Back returns here
     * with the reverse slide.
     */
    private void replaceFragmentWithAnimation(Fragment fragmentName) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        ft.replace(R.id.fragment_container, fragmentName);
        if(photos.size() == 1)
        {
            hasImageView = true;
        }
        ft.addToBackStack("FragmentCommetPhoto");
        ft.commit();
    }

    @Override
    public void onResume() {
        Log.d(App.TAG, "onResume: Called");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(App.TAG, "onPause: on pause called");
        // Holders are taken out of the container so onStart can add the same views again; a view
        // can have only one parent.
        LinearLayout myLinearLayout = (LinearLayout)getActivity().findViewById(R.id.photoLayout);
        myLinearLayout.removeAllViews();

        super.onPause();
    }

    @Override
    public void onStart() {
        Log.d(App.TAG, "onStart: called");
        super.onStart();

        // Rebuilds the container from the list each time the fragment starts.
        if( photos.size() != 0){
            LinearLayout myLinearLayout = (LinearLayout)getActivity().findViewById(R.id.photoLayout);
            myLinearLayout.removeAllViews();

            for (int i = 0; i < photos.size(); i++){
                myLinearLayout.addView(photos.get(i));
            }
        }
    }

}

/*
 * A frame layout that shows one chosen photo with a delete button. The constructor inflates
 * photo_holder into the frame and binds the image view and the button. Tapping delete posts a
 * PhotoEventDelete carrying this holder's idx on the default EventBus. The holder also carries the
 * bitmap, a base64 string and the file path. FragmentSendReport reads the path to attach the photo
 * file.
 */
package dk.telrevel.affaldsportal2.fragments.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.events.PhotoEventDelete;
import dk.telrevel.affaldsportal2.renoweb.utils.DynamicImageView;

public class PhotoHolder extends FrameLayout {

    private Context mContext;
    private LayoutInflater layoutInflater;
    public DynamicImageView _imageView;
    private ImageButton _btnImage;
    private LinearLayout _owner;
    public Bitmap _Image;
    /**
     * Fixed at construction; the delete event carries this number, so the subscriber must match it
     * to the right photo.
     */
    public int idx;
    public String encoded64;

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getImage() {
        return _Image;
    }

    public PhotoHolder(Context context, LinearLayout owner, int idx) {
        super(context);
        mContext = context;
        _owner = owner;
        this.idx = idx;

        // Inflation must come first, because bindViews looks up the children it adds.
        inflate();
        bindViews();
    }

    private void inflate() {
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated layout becomes a child of this frame.
        layoutInflater.inflate(R.layout.photo_holder, this, true);
    }

    private void bindViews() {
        _imageView = (DynamicImageView) findViewById(R.id.imageViewPhotoHolder);
        _btnImage = (ImageButton) findViewById(R.id.btnDeletePhotoHolder);

        _btnImage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder does not remove itself; whatever subscribes to the event decides what
                // to delete.
                EventBus.getDefault().post( new PhotoEventDelete(idx));
            }
        });

    }

    public void set_Image(Bitmap bitmap){
        // Kept alongside the view so getImage can return the same bitmap later.
        _Image = bitmap;
        _imageView.setImageBitmap(bitmap);
    }

}

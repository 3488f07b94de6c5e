/*
 * Shows one gallery page: an Image in a TouchableImageView, with taps and zoom-state changes
 * passed on to the host activity through OnImageAction. The host is captured in onAttach and
 * cleared in onDetach, and the view is inflated in onCreateView. The picture is loaded later, in
 * onActivityCreated, with a placeholder drawable when no Image was given. The Image is kept in a
 * field set by newInstance, and retaining the instance keeps it through configuration changes.
 */
package pl.wp.sport.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import pl.wp.sport.R;
import pl.wp.sport.components.gallery.TouchableImageView;
import pl.wp.sport.data.model.Image;
import pl.wp.sport.util.ImageLoader;

public class FragmentGalleryItem extends Fragment {

    private TouchableImageView mImageView;
    private Image mPhoto;
    private OnImageAction onImageActionInterface;

    public static FragmentGalleryItem newInstance(Image itemData) {
        FragmentGalleryItem f = new FragmentGalleryItem();
        f.mPhoto = itemData;
        // mPhoto is not stored in the arguments, so retaining the instance is what keeps it when
        // the activity is recreated.
        f.setRetainInstance(true);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnImageAction; otherwise attaching fails at once with a
        // ClassCastException naming the activity, rather than on the first tap.
        try {
            onImageActionInterface = (OnImageAction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnImageAction");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that a detached fragment holds no reference to the old activity.
        onImageActionInterface = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mImageView = (TouchableImageView) inflater.inflate(R.layout.layout_fragment_gallery, null);

        setupView(mImageView);

        return mImageView;
    }

    private void setupView(TouchableImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageActionInterface.onImageClicked();
            }
        });

        // Only the final zoom state is passed on; the begin and end of a zoom gesture are ignored.
        imageView.setOnZoomListener(new TouchableImageView.OnZoomListener() {
            @Override
            public void onZoomBegin() {

            }

            @Override
            public void onZoomEnd() {

            }

            @Override
            public void onImageZoomAction(boolean isZoomed) {
                onImageActionInterface.onZoomAction(isZoomed);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPhoto != null) {
            // The Image's width and height go to ImageLoader along with the placeholder; with no
            // Image, Picasso loads the same placeholder directly, so the page always shows
            // something.
            ImageLoader.loadImage(mImageView, mPhoto.getUrl(), mPhoto.getWidth(), mPhoto.getHeight(), R.drawable.placeholder_gallery);
        } else {
            Picasso.with(getActivity()).load(R.drawable.placeholder_gallery).into(mImageView);
        }
    }

    /**
     * Must be implemented by the host activity: onZoomAction receives the new zoomed state and
     * onImageClicked a plain tap.
     */
    public static interface OnImageAction {
        void onZoomAction(boolean isZoomed);

        void onImageClicked();
    }

}

package cz.obrirel.gallery.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import cz.obrirel.gallery.OnGridClickListener;
import cz.obrirel.gallery.R;
import cz.obrirel.gallery.item.GalleryItem;
import cz.obrirel.gallery.util.GalleryUtils;
import cz.obrirel.gallery.viewholder.SquareImageViewHolder;

import java.util.ArrayList;

/**
 * Binds each GalleryItem to a square cell; placeholder and background are resolved once, in the
 * constructor.
 */
public class GridImagesAdapter extends RecyclerView.Adapter<SquareImageViewHolder> {
    private final ArrayList<GalleryItem> mImageUrlList;
    private final int mImagePlaceHolder;
    private final AppCompatActivity mContext;
    private final int mBackgroundColor;
    private OnGridClickListener mListener;

    /**
     * Initialize {@link GridImagesAdapter} with every parameter from {@link Grid} builder
     *
     * @param context          of {@link Activity}
     * @param imageUrlList     of all available images
     * @param imagePlaceHolder placeholder drawable for grid items, -1 for the default one
     * @param backgroundColor  of {@link Grid} item, 0 for a tint of the theme accent color
     */
    public GridImagesAdapter(AppCompatActivity context, ArrayList<GalleryItem> imageUrlList, int imagePlaceHolder, int backgroundColor) {
        mImageUrlList = imageUrlList;
        mContext = context;

        // for not set placeholder
        if (imagePlaceHolder == -1) {
            // -1 is the builder's default for mPlaceHolder, so a Grid without setPlaceHolder gets
            // the library placeholder.
            mImagePlaceHolder = R.drawable.gallery_image_placeholder;
        } else {
            mImagePlaceHolder = imagePlaceHolder;
        }

        // 0 means unset, so a fully transparent background cannot be requested.
        if (backgroundColor == 0) { //for not set background color
            // Alpha 50 of 255 makes the accent about 20% opaque (50 / 255 ≈ 0.196).
            mBackgroundColor = ColorUtils.setAlphaComponent(GalleryUtils.getThemeAccentColor(context), 50);
        } else {
            mBackgroundColor = backgroundColor;
        }

    }

    /**
     * Set the listener for {@link GridImagesAdapter}
     *
     * @param listener {@link OnGridClickListener}
     */
    public void setOnGridClickListener(OnGridClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public SquareImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the image view and give it to the view holder
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item, parent, false);

        // The listener is passed in when the holder is created, so holders made before
        // setOnGridClickListener get the earlier value.
        return new SquareImageViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull SquareImageViewHolder holder, int position) {
        // Only positions below getItemCount reach here, so a null list is never read.
        GalleryItem galleryItem = mImageUrlList.get(position);

        // Glide shows the placeholder until the image loads.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(mImagePlaceHolder);

        // load image into
        Glide.with(mContext)
                .load(galleryItem.getUrl())
                .apply(requestOptions)
                .into(holder.image);

        holder.image.setBackgroundColor(mBackgroundColor);

        // hide the holder's layout
        holder.layout.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid instead of a crash.
        if (mImageUrlList != null) {
            return mImageUrlList.size();
        }
        return 0;
    }

}

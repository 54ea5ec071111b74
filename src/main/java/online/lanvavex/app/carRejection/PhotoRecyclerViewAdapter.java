/*
 * An adapter that lists photo URIs as images, each with a delete button. It keeps no copy of the
 * list: the count and every bind read the provider's current list. A delete hands the index to the
 * provider and does not notify the adapter itself, so the list on screen changes only when the
 * provider or its owner notifies the adapter.
 */
package online.lanvavex.app.carRejection;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import online.lanvavex.app.R;

public class PhotoRecyclerViewAdapter  extends RecyclerView.Adapter<PhotoRecyclerViewAdapter.PhotoViewHolder> {
    private PhotoProvider photoProvider;

    public PhotoRecyclerViewAdapter(PhotoProvider provider) {
        this.photoProvider = provider;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.car_damages_finish_photo_item, parent, false);

        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        holder.mImageRemovePhoto.setVisibility(View.VISIBLE);

        // The position must be a valid index into the provider's list as it stands at bind time.
        Uri uri = photoProvider.getPhotos().get(position);

        Glide.with(holder.mImageView)
                .load(uri)
                .into(holder.mImageView);

        holder.mImageRemovePhoto.setOnClickListener(v -> {
            // The holder's position is read at click time rather than the bound position, because
            // earlier removals can shift items. NO_POSITION means the item is leaving, so the
            // click is ignored.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                photoProvider.remove(adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photoProvider.getPhotos().size();
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        ImageView mImageRemovePhoto;

        PhotoViewHolder(View view) {
            super(view);

            mImageView = view.findViewById(R.id.imageViewPhoto);
            mImageRemovePhoto = view.findViewById(R.id.button_delete_photo);
        }
    }

    /**
     * The source of the photos and the handler for removal; the index it receives is the clicked
     * item's current adapter position.
     */
    public interface PhotoProvider {
        List<Uri> getPhotos();
        void remove(int index);
    }
}

/*
 * Shows a list of image URIs as pages of a RecyclerView adapter, with one PhotoView per page.
 * submitList replaces the whole list and rebinds all pages, and getUrl maps a page position back
 * to its URI. Binding tags the PhotoView with its URL and queues a Coil request on the shared
 * loader. The request's success listener sets the drawable only if the tag still matches, so a
 * recycled page never shows an older image. Tapping a page starts its drawable when that drawable
 * is Animatable.
 */
package org.eu.thedoc.gallery.screens;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.getstream.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

import resources.IdResources;
import resources.LayoutResources;

import imaging.ImageLoaderProvider;

class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ImageViewHolder> {

    private final List<String> urls = new ArrayList<>();

    /**
     * Does nothing for a drawable that is not Animatable, and never restarts one that is already
     * running, so repeated taps are harmless.
     */
    private static void startAnimatedDrawable(ImageViewHolder holder, View view) {
        // using drawable to start animation
        Drawable drawable = holder.photoView.getDrawable();
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            if (!animatable.isRunning()) animatable.start();
        }
    }

    /**
     * Position must be in 0..size-1, or urls.get throws IndexOutOfBoundsException; callers pass
     * the pager's current or selected item.
     */
    public String getUrl(int position) {
        return urls.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        String url = urls.get(position);
        // A null entry is not bound at all, so a recycled holder keeps its previous tag, image and
        // click listener.
        if (url != null) {
            // The page keeps the URL it shows, so a load that ends after a rebind is dropped.
            holder.photoView.setTag(url);

            // The request sets no target, so the onSuccess listener below is the only thing that
            // puts the loaded image on screen.
            ImageRequest request = new ImageRequest.Builder(holder.itemView.getContext())
                    .listener(new ImageRequest.Listener() {
                        @Override
                        public void onError(@NonNull ImageRequest imageRequest, @NonNull ErrorResult result) {
                            // The remaining callbacks defer to the Kotlin interface's default
                            // implementations, which Java reaches through DefaultImpls.
                            ImageRequest.Listener.DefaultImpls.onError(this, imageRequest, result);
                        }

                        @Override
                        public void onSuccess(@NonNull ImageRequest imageRequest, @NonNull SuccessResult result) {
                            // On success the loaded drawable replaces the view's image, unless the
                            // page was rebound to another URL meanwhile.
                            if (url.equals(holder.photoView.getTag()))
                                holder.photoView.setImageDrawable(result.getDrawable());
                        }

                        @Override
                        public void onCancel(@NonNull ImageRequest imageRequest) {
                            ImageRequest.Listener.DefaultImpls.onCancel(this, imageRequest);
                        }

                        @Override
                        public void onStart(@NonNull ImageRequest imageRequest) {
                            ImageRequest.Listener.DefaultImpls.onStart(this, imageRequest);
                        }
                    }).data(Uri.parse(url)).build();

            // Loading is asynchronous, so the listener may run after this holder has been rebound;
            // the tag check in onSuccess covers that case.
            ImageLoaderProvider.getInstance(holder.itemView.getContext())
                    .getImageLoader()
                    .enqueue(request);
            // tapping the image starts an animated drawable
            holder.photoView.setOnClickListener(view -> startAnimatedDrawable(holder, view));
        }

    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list are not
     * seen. notifyDataSetChanged then rebinds every page. For example, five URLs followed by three
     * gives getItemCount 3. A null argument throws from addAll.
     */
    public void submitList(List<String> items) {
        urls.clear();
        urls.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // passed only for its layout params.
        return new ImageViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(LayoutResources.itemGallery, parent, false));
    }

    /**
     * Keeps the PhotoView looked up once from the inflated item layout, so binding skips
     * findViewById.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {

        private final PhotoView photoView;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.photoView = itemView.findViewById(IdResources.galleryPhoto);
        }
    }
}

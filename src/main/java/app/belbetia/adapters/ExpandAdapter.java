/*
 * Binds a list of WallpaperItem rows into a RecyclerView. Each row shows a thumbnail, its category
 * text and a favorite toggle backed by FavoritesDbHelper. onCreateViewHolder inflates a row and
 * onBindViewHolder passes it to bindItem, which reads the favorite state from the database, starts
 * the Glide thumbnail load and installs both click listeners. When the thumbnail arrives, its
 * sampled color is dimmed if very bright, stored on the item and painted on the row's color bar,
 * so a click after that passes it to WallpaperPreview as the "color" extra. Unfavoriting a row
 * deletes it from the database and removes it from the list through removeItem.
 */
package app.belbetia.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisanex.belbetia.AppFile;
import com.prisanex.belbetia.FavoritesDbHelper;
import com.prisanex.belbetia.MainActivity;
import com.prisanex.belbetia.R;
import com.prisanex.belbetia.WallpaperPreview;

import models.WallpaperItem;

import java.util.List;

public class ExpandAdapter extends RecyclerView.Adapter {

    /**
     * Raw list; every element is cast to WallpaperItem in bindItem, so any other element type
     * fails with ClassCastException at bind time.
     */
    List items;
    /**
     * One flag for the whole adapter, overwritten on every bind and click, so it reflects only the
     * row touched last; each row's own state lives on its WallpaperItem.
     */
    boolean isFavorite;
    /**
     * Static, so it is shared by every ExpandAdapter instance and holds the raw, undimmed color of
     * whichever thumbnail finished loading last.
     */
    static int dominantColor;
    Context context;
    /**
     * Replaced by a new helper on every bind; the favorite click handlers read this field when
     * clicked, so they use the helper from the latest bind.
     */
    FavoritesDbHelper favDb;
    public Activity activity;
    Animation fadeIn;

    public ExpandAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }
    /**
     * Computes weighted luminance on the 0-255 scale (the weights sum to 1.0) and passes only very
     * bright colors to scaleColor; alpha is kept by scaleColor itself.
     */
    private int dimIfBright(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);

        // Standard luminance formula
        double lum = 0.2126 * r + 0.7152 * g + 0.0722 * b;

        // Strictly above 230: grey (230,230,230) gives 230 and is kept, while yellow (255,255,0)
        // gives about 236.6 and becomes (204,204,0).
        if (lum > 230) {
            // scale down by 20% (keep alpha the same)
            return scaleColor(color, 0.8f);
        }
        return color;
    }
    /**
     * Multiplies each RGB channel by factor with rounding and keeps alpha; the min caps stop a
     * factor above 1 from pushing a channel past 255, e.g. 200 * 1.5 = 300 becomes 255.
     */
    private int scaleColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);

        return Color.argb(a,
                Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255));
    }
    //set data to recyclerView item
    public void bindItem(final ExpandViewHolder holder, final int position){
        // The RecyclerView must sit in an Activity context, otherwise this cast throws; the
        // activity is needed for overridePendingTransition on click.
        activity = (Activity) holder.itemView.getContext();
        // The item id must be a numeric string: it is parsed with Integer.parseInt for both the
        // favorite lookup and the insert, and a non-numeric id throws NumberFormatException.
        final WallpaperItem item = (WallpaperItem) items.get(position);
        //set favorite state
        favDb =  new FavoritesDbHelper(context);

        //animate fav buton
        fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

        //check if item is favorite from database
        if(favDb.countFavoriteById(Integer.parseInt(item.getId())) > 0){
            // Icon and item flag are rewritten from the database on every bind, so a recycled
            // holder never keeps the previous row's icon.
            isFavorite = true;
            holder.favButton.setImageResource(R.drawable.ic_favorite_active_24dp);
            item.setFavorite(true);
        }else{
            isFavorite = false;
            holder.favButton.setImageResource(R.drawable.ic_favorite_24dp);
            item.setFavorite(false);
        }
        //set thumbnail image as image url
        String img = AppFile.cpanelUrl + "Thumbnails/" + item.getImage();
        // Until the bitmap arrives the placeholder is shown and the item keeps whatever color it
        // held before; the overridden callback both shows the bitmap and samples its color.
        Glide.with(context).asBitmap()
                .load(img)
                .placeholder(R.drawable.place).
                        into(new BitmapImageViewTarget(holder.thumbnail) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                holder.thumbnail.setImageBitmap(bitmap);
                                // Scaling with filtering down to a single pixel gives one color
                                // for the whole thumbnail; the 1x1 bitmap is recycled at once
                                // because only its int color is kept.
                                final Bitmap dominantSwatch = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
                                int color = dominantSwatch.getPixel(0, 0);
                                dominantSwatch.recycle();
                                dominantColor = color;
                                // White (255,255,255) has luminance 255 and is stored as
                                // (204,204,204); darker colors pass through unchanged.
                                int trimmed = dimIfBright(color);
                                item.setColor(trimmed);
                                holder.colorBar.setBackgroundColor(trimmed);
                            }

                        });
                //set title and excerpt
                holder.title.setText(item.getCategory());
                // Only a pro value of exactly 3 shows the excerpt; the explicit else is needed
                // because a recycled holder keeps its previous visibility.
                if(item.getPro() == 3) holder.excerpt.setVisibility(View.VISIBLE);
                else holder.excerpt.setVisibility(View.GONE);

                //perform click actions on favorite button
                holder.favButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Decided by the item's own flag, not the shared isFavorite field, so each
                        // row toggles on its own state; unfavoriting also removes the row at the
                        // position captured when it was bound.
                        if(item.isFavorite()){
                            //animation
                            holder.favButton.startAnimation(fadeIn);
                            //remove from favDb
                            favDb.deleteFavorite(item.getId());
                            //remove from items
                            removeItem(position);
                            //change Icon
                            holder.favButton.setImageResource(R.drawable.ic_favorite_24dp);
                            item.setFavorite(false);
                            isFavorite = false;

                        } else {
                            //animation
                            holder.favButton.startAnimation(fadeIn);
                            //insert into favDb
                            favDb.insertFavorite(item.getImage(), item.getCategory(),
                                    item.getDescription(), item.getDownloads(),
                                    item.getSize(), Integer.parseInt(item.getId()),
                                    item.getPro(), item.getResolution());
                            // The new favorite row is built from the item's fields, with the id
                            // parsed to int as in the lookup above.
                            holder.favButton.setImageResource(R.drawable.ic_favorite_active_24dp);
                            item.setFavorite(true);
                            isFavorite = true;
                        }
                    }
                });

                //listener to item click
                holder.setClickListener(new OnItemClickListener() {
                    // The position argument is not used; the item captured at bind time supplies
                    // all extras.
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(context, WallpaperPreview.class);
                        intent.putExtra("img", item.getImage());
                        intent.putExtra("category", item.getCategory());
                        intent.putExtra("desc", item.getDescription());
                        intent.putExtra("size", item.getSize());
                        intent.putExtra("downloads", item.getDownloads());
                        intent.putExtra("id", item.getId());
                        // Carries the dimmed color from setColor, so a click before the thumbnail
                        // loads sends whatever color the item held earlier.
                        intent.putExtra("color", item.getColor());
                        intent.putExtra("res", item.getResolution());
                        intent.putExtra("pro", item.getPro());
                        context.startActivity(intent);
                        // Called right after startActivity so the slide animation applies to this
                        // launch.
                        activity.overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
                    }
                });
    }
    @Override
    public ExpandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.expanditem_row, parent, false);
        return new ExpandViewHolder(v);
    }
    //remove item from the adapter's list
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from position onward; bindItem captures position in its closures, so
        // rows whose indexes shifted down need fresh listeners.
        notifyItemRangeChanged(position, items.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ExpandViewHolder) holder, position);
    }

    /**
     * Inner holder for one row; taps on the whole frame are forwarded to the listener set in
     * bindItem, while the favorite button has its own listener.
     */
    class ExpandViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView title;
        public ImageView thumbnail, favButton;
        public FrameLayout frame;
        public RelativeLayout  colorBar;
        public TextView excerpt;
        private OnItemClickListener clickListener;

        public ExpandViewHolder(View view) {
            super(view);
            frame = view.findViewById(R.id.item);
            thumbnail = view.findViewById(R.id.expandRowImage);
            title = view.findViewById(R.id.rowText);
            colorBar = view.findViewById(R.id.color);
            favButton = view.findViewById(R.id.favButton);
            excerpt = view.findViewById(R.id.exc);
            frame.setOnClickListener(this);
        }

        public void setClickListener(OnItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            //passes click listener with item position
            if (clickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the row is being
                // removed or is not yet laid out.
                clickListener.onItemClick(v, getAdapterPosition());
            }

        }
    }
}

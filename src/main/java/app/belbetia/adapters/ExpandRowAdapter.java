/*
 * Binds a list of WallpaperItem entries to expandable rows in a RecyclerView. On each bind it
 * checks the favorites database to pick the heart icon. It also loads the thumbnail through Glide
 * as a bitmap and averages it to one colour, which adjustForContrast softens before it is painted
 * on the row's colour bar. Two listeners are wired per row: the heart toggles the database entry,
 * and a tap on the row frame opens WallpaperPreview with the item's fields as extras. ExpandHolder
 * only looks up the views and forwards frame taps to whatever listener the latest bind set.
 */
package app.belbetia.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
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

import com.prisanex.belbetia.AppFile;
import com.prisanex.belbetia.FavoritesDbHelper;
import com.prisanex.belbetia.MainActivity;
import com.prisanex.belbetia.R;
import com.prisanex.belbetia.WallpaperPreview;
import models.WallpaperItem;

import java.util.List;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder receives a plain ViewHolder and must
 * cast it to ExpandHolder.
 */
public class ExpandRowAdapter extends RecyclerView.Adapter {

    /**
     * Used for the database helper, the fade animation and Glide; the Activity used for launching
     * comes from the bound view instead.
     */
    Context context;
    /**
     * Reloaded on every bind and shared by all rows, so a heart click on any row runs the instance
     * loaded by the most recent bind.
     */
    Animation  fadeAnimation;

    /**
     * Raw list; every element must be a WallpaperItem or the cast in bindExpandRow throws
     * ClassCastException.
     */
    List items;
    public Activity activity;

    /**
     * Both this helper and the flag below are overwritten by each bind and each heart click, so
     * they follow the most recent row; the click handler decides from the item's own favorite flag
     * instead.
     */
    FavoritesDbHelper favDb;
    boolean isFavorite;

    /**
     * Static, so shared by every adapter instance; holds the raw averaged colour, before the
     * contrast step, of whichever thumbnail finished loading last.
     */
    static int lastPixel;

    public ExpandRowAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ExpandHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expanditem_row, parent, false);
        return new ExpandHolder(itemView);
    }

    /**
     * Computes luminance with the Rec. 709 weights on 0 to 255 channels and darkens only
     * near-white colours by 20%. Example: pure white gives 255, above 230, so each channel becomes
     * round(255 × 0.8) = 204 with alpha kept; a gray of exactly 230 is not above the threshold and
     * is returned unchanged.
     */
    private int adjustForContrast(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);

        double luminance = (0.2126 * r + 0.7152 * g + 0.0722 * b);

        if (luminance > 230) {
            float factor = 0.8f;
            return scaleColor(color, factor);
        }
        return color;
    }

    /**
     * Multiplies the three colour channels by factor, rounding each, and keeps alpha; Math.min
     * caps each channel at 255 so a factor above 1 cannot overflow a channel, while with 0.8 the
     * caps never apply.
     */
    private int scaleColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);

        return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindExpandRow((ExpandHolder) holder, pos);
    }

    /**
     * Public so a holder can be bound directly; requires the holder's view context to be an
     * Activity, since that cast supplies the Activity used to launch the preview.
     */
    public void bindExpandRow(final ExpandHolder holder, int pos) {
        activity = (Activity) holder.itemView.getContext();
        final WallpaperItem item = (WallpaperItem) items.get(pos);


        // A new helper is made on every bind; the check below parses the id with Integer.parseInt,
        // so a non-numeric id throws NumberFormatException here.
        favDb = new FavoritesDbHelper(this.context);
        fadeAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        // Both branches set the icon and the item flag, which resets a recycled holder that still
        // shows the previous row's state.
        if (favDb.countFavoriteById(Integer.parseInt(item.getId())) > 0){
            isFavorite = true;
            holder.favButton.setImageResource(R.drawable.ic_favorite_active_24dp);
            item.setFavorite(true);
        }
        else{
            isFavorite = false;
            holder.favButton.setImageResource(R.drawable.ic_favorite_24dp);
            item.setFavorite(false);
        }

        // The thumbnail URL is the configured base URL, then the Thumbnails folder, then the
        // item's image name.
        String resURL = AppFile.cpanelUrl + "Thumbnails/" + item.getImage();
        // asBitmap hands the target a Bitmap it can average; the placeholder stays until the load
        // completes.
        com.bumptech.glide.Glide.with(this.context)
                .asBitmap()
                .load(resURL)
                .placeholder(R.drawable.place)
                .into(new BitmapImageViewTarget(holder.thumbnail) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        showImage((Bitmap) resource, transition);
                    }

                    // Runs only when the load finishes, so the colour bar and the item's colour
                    // change after the image arrives; a tap before then sends whatever colour the
                    // item held earlier.
                    public void showImage(Bitmap resource, Transition transition){
                        holder.thumbnail.setImageBitmap(resource);

                        // Scale down to a single pixel to get the average colour
                        Bitmap btt = Bitmap.createScaledBitmap(resource,1,1,true);
                        int pixel = btt.getPixel(0,0);
                        btt.recycle();
                        lastPixel = pixel;

                        int finalColor = adjustForContrast(pixel);

                        // Stored on the item so the preview launch can pass it as the color extra.
                        item.setColor(finalColor);
                        holder.colorBar.setBackgroundColor(finalColor);
                    }


                });



        holder.titleText.setText(item.getCategory());
        // Only a pro value of exactly 3 shows the label; every other value hides it, which also
        // clears it on a recycled row.
        if (item.getPro() == 3){
            holder.excText.setVisibility(View.VISIBLE);
        }
        else {
            holder.excText.setVisibility(View.GONE);
        }

        // Replaced on every bind; the listener captures this row's item, so each row toggles its
        // own entry even though the adapter fields are shared.
        holder.favButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Decides from the item's flag, which the bind set from the database, rather than
                // from the adapter-wide isFavorite field.
                if(item.isFavorite()){
                    holder.favButton.startAnimation(fadeAnimation);
                    // Deletes by the string id, while the insert and count calls use the parsed
                    // integer id.
                    favDb.deleteFavorite(item.getId());
                    MainActivity.proUnlocked = true;
                    holder.favButton.setImageResource(R.drawable.ic_favorite_24dp);
                    item.setFavorite(false);
                    isFavorite = false;
                    Log.d("state","true");
                }
                else{
                    holder.favButton.startAnimation(fadeAnimation);
                    favDb.insertFavorite(item.getImage(),item.getCategory(),
                            item.getDescription(), item.getDownloads(),
                            item.getSize() , Integer.parseInt(item.getId()),item.getPro(), item.getResolution());
                    holder.favButton.setImageResource(R.drawable.ic_favorite_active_24dp);
                    item.setFavorite(true);
                    MainActivity.proUnlocked = true;
                    isFavorite = true;
                    Log.d("state","false");

                }
            }
        });

        // The position argument is ignored; the launch uses the item captured when this row was
        // bound.
        holder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The extra keys here must match what WallpaperPreview reads; color is the
                // contrast-adjusted average colour, or the item's earlier value if the thumbnail
                // has not loaded.
                Intent launch = new Intent(activity, WallpaperPreview.class);
                launch.putExtra("img",item.getImage());
                launch.putExtra("category",item.getCategory());
                launch.putExtra("desc",item.getDescription());
                launch.putExtra("size",item.getSize());
                launch.putExtra("downloads",item.getDownloads());
                launch.putExtra("id",item.getId());
                launch.putExtra("color",item.getColor());
                launch.putExtra("pro",item.getPro());
                launch.putExtra("res",item.getResolution());
                activity.startActivity(launch);
                // Replaces the default activity transition with the app's slide animations; it
                // follows startActivity so it applies to that launch.
                activity.overridePendingTransition( R.anim.right_to_left, R.anim.left_to_right );

            }
        });
    }
    /**
     * Looks up the row's views once and forwards taps on the whole item frame, not on the heart,
     * to the listener set by the latest bind.
     */
    class ExpandHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleText, excText;
        public ImageView thumbnail, favButton;
        public RelativeLayout colorBar;
        public FrameLayout itemFrame;

        private OnItemClickListener clickListener;

        public ExpandHolder(View itemView) {
            super(itemView);

            itemFrame = itemView.findViewById(R.id.item);

            thumbnail = itemView.findViewById(R.id.expandRowImage);
            titleText = itemView.findViewById(R.id.rowText);
            colorBar = itemView.findViewById(R.id.color);
            excText = itemView.findViewById(R.id.exc);
            favButton = itemView.findViewById(R.id.favButton);
            itemFrame.setOnClickListener(this);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while a layout is pending; the
            // listeners set in bindExpandRow ignore the position anyway.
            if (clickListener != null) clickListener.onItemClick(view, getAdapterPosition());
        }
    }
}

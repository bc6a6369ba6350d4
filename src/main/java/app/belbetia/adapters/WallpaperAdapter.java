/*
 * Feeds a mixed RecyclerView of WallpaperItem entries, where each item's own view type picks one
 * of three layouts: an expandable wallpaper row, a native ad slot, or a wall-of-day image. Rows
 * behave like ExpandRowAdapter's, with a favorites toggle, a Glide thumbnail averaged to one
 * contrast-adjusted colour, and a tap that opens WallpaperPreview. The wall-of-day card only loads
 * its image and colour, then opens the same preview. Ad slots initialise the AppLovin SDK and
 * request a native ad when their holder is created, not when bound. Every preview launch also
 * writes an adCount value to the default shared preferences.
 */
package app.belbetia.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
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

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.NativeAd;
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
 * Raw adapter type, so onBindViewHolder receives a plain ViewHolder and dispatches on it with
 * instanceof.
 */
public class WallpaperAdapter extends RecyclerView.Adapter {

    Animation fadeAnimation;

    /**
     * Kept per adapter instance and starts at 1 each time the adapter is built; only the two tap
     * handlers raise it.
     */
    int adCount = 1;
    /**
     * Every element must be a WallpaperItem, ad positions included, because getItemViewType and
     * onBindViewHolder both cast each entry.
     */
    List items;
    public Activity activity;

    private final Context context;
    /**
     * Holds the loader from the most recent loadNativeAd call; each new AdHolder replaces it.
     */
    private MaxNativeAdLoader nativeAdLoader;
    private MaxAd loadedAd;
    private NativeAd fbNativeAd;
    FavoritesDbHelper favDb;
    boolean isFavorite;

    /**
     * Values compared against WallpaperItem.getViewType: 2 selects the ad layout and 1 the row
     * layout, and any other value falls through to the wall-of-day layout in onCreateViewHolder.
     */
    private final int expandViewType = 1;
    private final int adViewType = 2;
    private final int wallViewType = 1;
    private final int adEveryN = 5;

    /**
     * Static, so shared by every adapter instance; holds the raw averaged colour, before the
     * contrast step, of whichever image finished loading last.
     */
    static int lastPixel;

    /**
     * Fetched again on every bind; the tap handlers write adCount through this editor.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Computes Rec. 709 luminance on 0 to 255 channels and darkens only near-white colours by 20%.
     * Example: (240, 240, 240) gives luminance 240, above 230, so each channel becomes 192; any
     * colour at or below 230 is returned unchanged.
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
     * caps each channel at 255, so a factor above 1 cannot overflow a channel.
     */
    private int scaleColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);

        return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
    }

    public WallpaperAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }
    @Override
    public int getItemCount() { return items.size(); }

    /**
     * Static holder for the row layout; taps on the whole item frame, not on the heart, go to the
     * listener set by the latest bind.
     */
    public static class ExpandRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleText, excText;
        public ImageView thumbnail, favButton;
        public FrameLayout itemFrame;
        public RelativeLayout colorBar;
        private OnItemClickListener clickListener;

        ExpandRowHolder(View itemView) {
            super(itemView);

            itemFrame = itemView.findViewById(R.id.item);
            thumbnail = itemView.findViewById(R.id.expandRowImage);
            titleText = itemView.findViewById(R.id.rowText);
            excText = itemView.findViewById(R.id.exc);
            colorBar = itemView.findViewById(R.id.color);
            favButton = itemView.findViewById(R.id.favButton);
            itemFrame.setOnClickListener(this);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.clickListener = listener;
        }
        @Override
        public void onClick(View view) {
            if (clickListener != null) clickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Not static, because it reads the adapter's activity field and calls loadNativeAd. The SDK
     * setup and the ad request happen once per created holder, so a recycled ad holder keeps the
     * ad it already shows.
     */
    public class AdHolder extends RecyclerView.ViewHolder {
        AdHolder(View itemView) {
            super(itemView);
            FrameLayout adContainer = itemView.findViewById(R.id.ad_holder);
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
                {
                    // The ad is requested only after the SDK reports that initialisation has
                    // finished.
                    loadNativeAd(adContainer);
                }
            });


        }
    }
    /**
     * Builds a new loader on every call, replacing the field, then fills the given container when
     * an ad arrives or hides it when loading fails.
     */
    void loadNativeAd(FrameLayout adContainer) {
        nativeAdLoader = new MaxNativeAdLoader("YOUR_MAX_AD_UNIT_ID", activity);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {

                Log.d("nativeload", "loaded");
                // Shown again on success, since an earlier failure may have hidden this container.
                adContainer.setVisibility(View.VISIBLE);
                // Recycle old ads
                if (fbNativeAd != null) {
                    nativeAdLoader.destroy(loadedAd);
                }
                loadedAd = ad;

                // Display our ad
                adContainer.removeAllViews();
                // Added after removeAllViews, so the container ends up holding just this ad view.
                adContainer.addView(nativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                // Collapses the slot so a failed ad leaves no empty gap in the list.
                adContainer.setVisibility(View.GONE);
                Log.d("nativeload", error.getMessage());
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                // Optional click callback
            }
        });

        nativeAdLoader.loadAd();
    }
    /**
     * Card with a single image; taps on its layout go to the listener set by the latest bind.
     */
    public static class WallOfDayHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private OnItemClickListener clickListener;
        public RelativeLayout dayLayout;
        public ImageView dayImage;


        WallOfDayHolder(View view) {
            super(view);
            dayLayout =  view.findViewById(R.id.wallofDayLayout);
            dayImage = view.findViewById(R.id.wallofDay);

            dayLayout.setOnClickListener(this);
        }
        public void setOnItemClickListener(OnItemClickListener listener) {
            this.clickListener = listener;
        }
        @Override
        public void onClick(View view) {
            if (clickListener != null) clickListener.onItemClick(view, getAdapterPosition());
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The bound view's context must be an Activity; the field is also read when AdHolder
        // starts the SDK and when the transitions are overridden.
        activity = (Activity) holder.itemView.getContext();

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();

        // Fetched for every holder type, ad slots included, so every position needs a
        // WallpaperItem.
        WallpaperItem ci = (WallpaperItem) items.get(i);
        if (holder instanceof WallpaperAdapter.ExpandRowHolder) {
            WallpaperAdapter.ExpandRowHolder expandRowHolder = (WallpaperAdapter.ExpandRowHolder) holder;

            // Set on every row bind, so the thumbnail is drawn through the view's image matrix
            // rather than a fit or crop mode.
            expandRowHolder.thumbnail.setScaleType(ImageView.ScaleType.MATRIX);
            // A new helper on every row bind; the check below parses the id with Integer.parseInt
            // and throws NumberFormatException on a non-numeric id.
            favDb = new FavoritesDbHelper(context);
            fadeAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

            // Both branches set the icon and the item flag, which resets a recycled holder still
            // showing another row's state.
            if (favDb.countFavoriteById(Integer.parseInt(ci.getId())) > 0){
                isFavorite = true;
                expandRowHolder.favButton.setImageResource(R.drawable.ic_favorite_active_24dp);
                ci.setFavorite(true);
            }
            else{
                isFavorite = false;
                expandRowHolder.favButton.setImageResource(R.drawable.ic_favorite_24dp);
                ci.setFavorite(false);
            }

            // The thumbnail URL is the configured base URL, then the Thumbnails folder, then the
            // item's image name.
            String resURL = AppFile.cpanelUrl + "Thumbnails/" + ci.getImage();
            com.bumptech.glide.Glide.with(context)
                    .asBitmap()
                    .load(resURL)
                    .placeholder(R.drawable.place)
                    .into(new BitmapImageViewTarget(expandRowHolder.thumbnail) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        showImage((Bitmap) resource, transition);
                                    }

                        // Runs only after the load finishes, so the colour bar and the item's
                        // colour update after the image arrives; a tap before then sends the
                        // item's earlier colour.
                        public void showImage(Bitmap resource, Transition transition){
                            expandRowHolder.thumbnail.setImageBitmap(resource);

                            // Scale down to a single pixel to get the average colour
                            Bitmap btt = Bitmap.createScaledBitmap(resource,1,1,true);
                            int pixel = btt.getPixel(0,0);
                            btt.recycle();
                            lastPixel = pixel;

                            int finalColor = adjustForContrast(pixel);

                            ci.setColor(finalColor);

                            expandRowHolder.colorBar.setBackgroundColor(finalColor);
                        }


                    });

            // Only a pro value of exactly 3 shows the label; every other value hides it, which
            // also clears it on a recycled row.
            if (ci.getPro() == 3){
                expandRowHolder.excText.setVisibility(View.VISIBLE);
            }
            else {
                expandRowHolder.excText.setVisibility(View.GONE);
            }
            expandRowHolder.titleText.setText(ci.getCategory());


            // Replaced on every bind and keyed to the captured item, so each row toggles its own
            // entry; favDb and fadeAnimation are shared fields holding the latest bind's
            // instances.
            expandRowHolder.favButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                    // Decides from the item's flag, set from the database during the bind, not
                    // from the adapter-wide isFavorite field.
                    if(ci.isFavorite()){
                        expandRowHolder.favButton.startAnimation(fadeAnimation);
                        // Deletes by the string id, while the insert and count calls use the
                        // parsed integer id.
                        favDb.deleteFavorite(ci.getId());
                        MainActivity.proUnlocked = true;
                        expandRowHolder.favButton.setImageResource(R.drawable.ic_favorite_24dp);
                        ci.setFavorite(false);
                        isFavorite = false;
                        Log.d("state","true");
                    }
                    else{
                        expandRowHolder.favButton.startAnimation(fadeAnimation);
                        favDb.insertFavorite(ci.getImage(),ci.getCategory(),
                                ci.getDescription(), ci.getDownloads(),
                                ci.getSize() , Integer.parseInt(ci.getId()),ci.getPro(), ci.getResolution());
                        expandRowHolder.favButton.setImageResource(R.drawable.ic_favorite_active_24dp);
                        ci.setFavorite(true);
                        MainActivity.proUnlocked = true;
                        isFavorite = true;
                        Log.d("state","false");

                    }
                }
            });

            // The position argument is ignored; the launch uses the item captured at bind time,
            // and the extra keys must match what WallpaperPreview reads.
            expandRowHolder.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    Intent launch = new Intent(activity, WallpaperPreview.class);
                    launch.putExtra("img",ci.getImage());
                    launch.putExtra("category",ci.getCategory());
                    launch.putExtra("desc",ci.getDescription());
                    launch.putExtra("size",ci.getSize());
                    launch.putExtra("downloads",ci.getDownloads());
                    launch.putExtra("id",ci.getId());
                    launch.putExtra("color",ci.getColor());
                    launch.putExtra("pro",ci.getPro());
                    launch.putExtra("res",ci.getResolution());
                    activity.startActivity(launch);
                    activity.overridePendingTransition( R.anim.right_to_left, R.anim.left_to_right );
                    // Post-increment writes the current count before raising it, so the first tap
                    // from a new adapter stores 1 and the next stores 2; apply saves in the
                    // background.
                    prefsEditor.putInt("adCount",adCount++);
                    prefsEditor.apply();

                }
            });
        } else if (holder instanceof WallpaperAdapter.AdHolder) {
            // Nothing is bound here, because the ad was requested when the holder was created.
            WallpaperAdapter.AdHolder adHolder = (WallpaperAdapter.AdHolder) holder;
        }

        else{
            // Any holder that is neither a row nor an ad is treated as the wall-of-day card.
            WallpaperAdapter.WallOfDayHolder expandRowHolder = (WallpaperAdapter.WallOfDayHolder) holder;

            String resURL = AppFile.cpanelUrl + "Thumbnails/" + ci.getImage();
            com.bumptech.glide.Glide.with(context)
                    .asBitmap()
                    .load(resURL)
                    .placeholder(R.drawable.place)
                    .into(new BitmapImageViewTarget(expandRowHolder.dayImage) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            showImage((Bitmap) resource, transition);
                        }

                        // Stores the contrast-adjusted colour on the item for the preview extra;
                        // this card has no colour bar to paint.
                        public void showImage(Bitmap resource, Transition transition){
                            expandRowHolder.dayImage.setImageBitmap(resource);

                            // Scale down to a single pixel to get the average colour
                            Bitmap btt = Bitmap.createScaledBitmap(resource,1,1,true);
                            int pixel = btt.getPixel(0,0);
                            btt.recycle();
                            lastPixel = pixel;

                            int finalColor = adjustForContrast(pixel);

                            ci.setColor(finalColor);
                        }


                    });

            expandRowHolder.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Started from the adapter's context rather than the activity field; the
                    // extras match the row launch, plus act set to 1.
                    Intent launch = new Intent(context, WallpaperPreview.class);
                    launch.putExtra("img",ci.getImage());
                    launch.putExtra("category",ci.getCategory());
                    launch.putExtra("desc",ci.getDescription());
                    launch.putExtra("size",ci.getSize());
                    launch.putExtra("downloads",ci.getDownloads());
                    launch.putExtra("id",ci.getId());
                    launch.putExtra("color",ci.getColor());
                    launch.putExtra("res",ci.getResolution());
                    launch.putExtra("act",1);
                    launch.putExtra("pro",ci.getPro());
                    context.startActivity(launch);
                    // The transition is still overridden through the activity taken from the bound
                    // view, right after the launch.
                    activity.overridePendingTransition( R.anim.right_to_left, R.anim.left_to_right );
                    prefsEditor.putInt("adCount",adCount++);
                    prefsEditor.apply();

                }
            });
        }
    }


    /**
     * Each item decides its own layout; the value must be one that onCreateViewHolder handles as
     * intended.
     */
    @Override
    public int getItemViewType(int position) {
        WallpaperItem item = (WallpaperItem) items.get(position);
        return item.getViewType();

    }
    /**
     * Example: type 2 inflates the ad layout and creates an AdHolder, which starts SDK setup at
     * once; type 1 gives an expandable row; a value such as 0 or 3 gives the wall-of-day card.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == adViewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.maxnative, parent, false);

            return new AdHolder(view);
        } else if (viewType == expandViewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.expanditem_row, parent, false);

            return new ExpandRowHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wallday, parent, false);

            return new WallOfDayHolder(view);
        }
    }
}

/*
 * Fills a RecyclerView with three kinds of rows, chosen by each WallpaperItem's own view type:
 * live rows, native ad rows and a default image row. getItemViewType returns item.getViewType(),
 * onCreateViewHolder maps 2 to the ad layout, 1 to the live layout and any other value to the day
 * layout, and onBindViewHolder fills live and day rows. Those rows get a Glide thumbnail whose
 * sampled color is dimmed and stored on the item. Ad rows load their content when the holder is
 * created: it initializes the AppLovin SDK, then loadNativeAd fills its frame. Clicks on live and
 * day rows open LivePreview with the item's fields as extras and write a running click counter to
 * the default shared preferences.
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.ads.NativeAd;
import com.prisanex.belbetia.AppFile;
import com.prisanex.belbetia.LivePreview;
import com.prisanex.belbetia.R;

import models.WallpaperItem;

import java.util.List;

public class MixedAdapter extends RecyclerView.Adapter {
     /**
      * Raw list; elements are cast to WallpaperItem in both getItemViewType and onBindViewHolder.
      */
     List items;
    private final Context context;
    /**
     * liveType and adType must equal the values WallpaperItem.getViewType returns for those rows;
     * other values fall through to the day layout.
     */
    private final int liveType = 1;
    private final int adType = 2;
     private final int adFrequency = 5;
     /**
      * Assigned on every bind; the AdViewHolder constructor and loadNativeAd read it, so it stays
      * null until the first row is bound.
      */
     public Activity activity;
     private final int defaultType = liveType;
     /**
      * Preferences and a new editor are fetched again on each bind; the click handlers write
      * through the editor of the latest bind.
      */
     SharedPreferences prefs;
     SharedPreferences.Editor prefsEditor;
     /**
      * Single loader and ad fields shared by all ad rows; each loadNativeAd call replaces them.
      */
     private MaxNativeAdLoader adLoader;
     private MaxAd loadedAd;
     private NativeAd fbAd;
     /**
      * Click counter for this adapter instance, starting at 1; it is not read back from
      * preferences.
      */
     int adCount = 1;
     Animation fadeIn;
    /**
     * Static and shared across instances; holds the undimmed color of whichever thumbnail loaded
     * last, from live or day rows.
     */
    static int dominantColor;

    public MixedAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }
    /**
     * Weighted luminance on the 0-255 scale; only colors above 230 are scaled to 80%, e.g. yellow
     * (255,255,0) at about 236.6 becomes (204,204,0), while (230,230,230) is kept.
     */
    private int dimIfBright(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);

        // Standard luminance formula
        double lum = 0.2126 * r + 0.7152 * g + 0.0722 * b;

        if (lum > 230) {
            // scale down by 20% (keep alpha the same)
            return scaleColor(color, 0.8f);
        }
        return color;
    }
    /**
     * Scales the RGB channels with rounding and keeps alpha; the min caps hold a channel at 255 if
     * factor exceeds 1.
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
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The row type comes from the item itself, so the list decides where ads and live rows appear;
     * onCreateViewHolder then picks the layout from this value.
     */
    @Override
    public int getItemViewType(int position) {
        WallpaperItem item =
                (WallpaperItem)items.get(position);
        return item.getViewType();
    }
    /**
     * A new loader is built on each call, for the frame of one ad row. A loaded ad replaces whatever
     * that frame showed, and a failure hides it.
     */
    void loadNativeAd(FrameLayout adHolder){
        // Built with the activity field, so a row must have been bound before an ad row's SDK
        // callback arrives.
        adLoader = new MaxNativeAdLoader("YOUR_MAX_AD_UNIT_ID", activity);
        adLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                Log.d("nativeload", "loaded");
                // adHolder is the frame of the ad row that started this load.
                adHolder.setVisibility(View.VISIBLE);
                if (fbAd != null) {
                    adLoader.destroy(loadedAd);
                }
                loadedAd = ad;

                // Clearing first keeps only the newest ad view in the frame; a repeat load into
                // the same frame would otherwise stack views.
                adHolder.removeAllViews();
                adHolder.addView(nativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                // A failed load collapses the ad row instead of leaving an empty frame.
                adHolder.setVisibility(View.GONE);
                Log.d("nativeload", error.getMessage());
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {

            }
        });
        // Returns at once; the result arrives through the listener above.
        adLoader.loadAd();

    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The RecyclerView must sit in an Activity context or this cast throws.
        activity = (Activity) viewHolder.itemView.getContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        // Fetched for every row type, ad rows included.
        final WallpaperItem item = (WallpaperItem) items.get(position);


        // These branches mirror onCreateViewHolder, so the holder class already tells the row
        // type.
        if (viewHolder instanceof LiveViewHolder) {
            final LiveViewHolder holder = (LiveViewHolder) viewHolder;
            //load fade animation
            fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

            //set thumbnail image as image url
            final String videoUrl = AppFile.server("https://cdn.example/UltraPix/CpanelPix/VideoThumb/") + item.getThumbUrl();

            // The live thumbnail URL is built from the item's thumb name, not its image.
            Glide.with(context).asBitmap()
                    .load(videoUrl)
                    .placeholder(R.drawable.place).into(new BitmapImageViewTarget(holder.thumbnail) {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    // The bitmap is shown, scaled with filtering to one pixel for its color, and
                    // that pixel bitmap is recycled once read.
                    holder.thumbnail.setImageBitmap(bitmap);
                    final Bitmap dominantSwatch = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
                    int color = dominantSwatch.getPixel(0, 0);
                    dominantSwatch.recycle();
                    dominantColor = color;
                    // White (255,255,255) is stored and painted as (204,204,204).
                    int trimmed = dimIfBright(color);
                    item.setColor(trimmed);
                    holder.colorBar.setBackgroundColor(trimmed);
                }

            });

            holder.title.setText(item.getCategory());

            //listener to item click
            holder.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    // Stores the thumbnail URL in a static field of AppFile before LivePreview
                    // starts.
                    AppFile.sharedTextY = videoUrl;
                    Log.d("devlog", videoUrl);
                    Intent intent = new Intent(activity,
                            LivePreview.class);
                    intent.putExtra("img", item.getImage());
                    intent.putExtra("category", item.getCategory());
                    intent.putExtra("desc", item.getDescription());
                    intent.putExtra("size", item.getSize());
                    intent.putExtra("downloads", item.getDownloads());
                    intent.putExtra("id", item.getId());
                    intent.putExtra("color", item.getColor());
                    intent.putExtra("pro", item.getPro());
                    intent.putExtra("res", item.getResolution());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
                    //ad count logic
                    prefsEditor.putInt("adCount", adCount++);
                    // The value queued above is adCount before the ++, so the first click in this
                    // adapter stores 1 and the next 2; apply writes in the background.
                    prefsEditor.apply();

                }
            });
        } else if (viewHolder instanceof AdViewHolder) {
            // Nothing is bound here; the ad content is loaded once, when the holder is created.
            final AdViewHolder holder = (AdViewHolder) viewHolder;
        } else{
            // Any view type other than 1 or 2 reaches this branch.
            final DayViewHolder holder = (DayViewHolder) viewHolder;
            //set thumbnail image as image url
            String img = AppFile.cpanelUrl + "Thumbnails/" + item.getImage();
            // Same thumbnail path and color sampling as live rows, but this layout has no color
            // bar, so the dimmed color is only stored on the item for the click extras.
            Glide.with(context).asBitmap()
                    .load(img)
                    .placeholder(R.drawable.place).
                    into(new BitmapImageViewTarget(holder.dayImage) {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    holder.dayImage.setImageBitmap(bitmap);
                    final Bitmap dominantSwatch = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
                    int color = dominantSwatch.getPixel(0, 0);
                    dominantSwatch.recycle();
                    dominantColor = color;
                    int trimmed = dimIfBright(color);
                    item.setColor(trimmed);

                }

            });

            //listener to item click
            holder.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Same extras as the live branch plus "act" set to 1, and the same counter
                    // update after the launch.
                    Intent intent = new Intent(context,
                            LivePreview.class);
                    intent.putExtra("img", item.getImage());
                    intent.putExtra("category", item.getCategory());
                    intent.putExtra("desc", item.getDescription());
                    intent.putExtra("size", item.getSize());
                    intent.putExtra("downloads", item.getDownloads());
                    intent.putExtra("id", item.getId());
                    intent.putExtra("color", item.getColor());
                    intent.putExtra("res", item.getResolution());
                    intent.putExtra("act", 1);
                    intent.putExtra("pro", item.getPro());
                    context.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
                    //ad count logic
                    prefsEditor.putInt("adCount", adCount++);
                    prefsEditor.apply();

                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Ad rows use the maxnative layout, whose frame is found by id in AdViewHolder.
        if (viewType == adType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.maxnative, parent, false);
            return new AdViewHolder(v);

        } else if (viewType == liveType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_row, parent, false);
            return new LiveViewHolder(v);

        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallday, parent, false);
            return new DayViewHolder(v);
        }
    }
    /**
     * Creating one of these starts SDK initialization and a native ad load for its own frame, once
     * per holder, not per bind.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View adView) {
            super(adView);
            FrameLayout adHolder = adView.findViewById(R.id.ad_holder);
            // The mediation provider is set before initializeSdk; both calls use the activity
            // field assigned during binding.
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    // The load starts only after the SDK reports it is initialized; the frame
                    // captured here is the one the result fills.
                    loadNativeAd(adHolder);
                }
            });

        }
    }

    /**
     * Live row holder; taps on the frame are forwarded with the adapter position to the listener
     * set during bind.
     */
    public static class LiveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnItemClickListener clickListener;
        public TextView title;
        public ImageView thumbnail, favButton;
        public FrameLayout frame;
        public RelativeLayout  colorBar;

        LiveViewHolder(View view) {
            super(view);
            frame = view.findViewById(R.id.item);
            thumbnail = view.findViewById(R.id.expandRowImage);
            title = view.findViewById(R.id.rowText);
            colorBar = view.findViewById(R.id.color);
            favButton = view.findViewById(R.id.favButton);
            // The listener stays null until bind, which the null check in onClick allows for.
            frame.setOnClickListener(this);

        }
        public void setClickListener( OnItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            //passes click listener with item position
            if (this.clickListener != null) {
                this.clickListener.onItemClick(v, getAdapterPosition());
            }

        }
    }
    /**
     * Default row holder with a single image; taps on its layout are forwarded the same way as
     * live rows.
     */
    public static class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private OnItemClickListener clickListener;
        public RelativeLayout dayLayout;
        public ImageView dayImage;

        DayViewHolder(View view) {
            super(view);
            dayLayout = view.findViewById(R.id.wallofDayLayout);
            dayImage = view.findViewById(R.id.wallofDay);
            dayLayout.setOnClickListener(this);
        }

        public void setClickListener(OnItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            //passes click listener with item position
            if (this.clickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the row is being
                // removed or is not yet laid out.
                this.clickListener.onItemClick(v, getAdapterPosition());
            }

        }
    }

}

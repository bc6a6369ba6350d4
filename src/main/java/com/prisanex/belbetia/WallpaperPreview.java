/*
 * Shows one wallpaper passed in through intent extras and lets the user save it to a subfolder of
 * the shared Pictures directory, set it as home or lock wallpaper, or mark it as a favorite, with
 * premium items gated behind purchase dialogs. onCreate reads the extras, applies the theme,
 * starts billing and the ad timer, reports the view to the server, and asks Glide for the full
 * image. The Glide callback fills wallpaperBitmap and wallpaperLoaded, which the set-wallpaper
 * path depends on. Taps go through onClick, which checks proType and isPro before running
 * DownloadTask or setting the wallpaper on a background thread. Purchase callbacks write the pro
 * flag to PrefsManager and, for a signed-in Firebase user, post the purchase to the server.
 */
package com.prisanex.belbetia;

import android.Manifest;
import android.animation.Animator;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import ads.InterstitialHelper;
import ads.InterstitialListener;
import app.billing.BillingManager;
import dialogs.ProDialog;
import models.WallpaperItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Also serves as the click listener for the save, favorite, set, category and originals views,
 * which onCreate registers.
 */
public class WallpaperPreview extends AppCompatActivity implements View.OnClickListener {
    static {
        // Runs once when the class is first loaded; if no library named native-lib is packaged,
        // this throws UnsatisfiedLinkError and the activity cannot start.
        System.loadLibrary("native-lib");
    }
    /**
     * wallpaperLoaded becomes true only in the Glide callback in onCreate, at the same moment
     * wallpaperBitmap is filled. setAsWallpaper checks it, so a tap before the image arrives shows
     * a message instead of passing a null bitmap.
     */
    WallpaperManager wallpaperManager;CardView previewCard;RelativeLayout colorLayout;Resources resources;boolean wallpaperLoaded = false;String fullImageUrl;ImageView previewImage;Bitmap wallpaperBitmap;Bitmap previewBitmap;LinearLayout choiceOne,choiceTwo,choiceThree;RelativeLayout wallChoiceLayout;CoordinatorLayout rootLayout;FirebaseUser firebaseUser;
    // Ads variables
    private   Handler adHandler;
    /**
     * Reposts itself on adHandler until the shared ad interval is reached; onBackPressed and
     * onDestroy remove it so it stops with the activity.
     */
    private   Runnable adTimerTask;
    /**
     * openCount and setCount are counters persisted in the default preferences. adShown becomes
     * true once an interstitial has loaded, and it decides whether a back press shows the ad or
     * leaves the screen.
     */
    private InterstitialHelper interstitialAd;SharedPreferences prefs;SharedPreferences.Editor prefsEditor; private int openCount;private int setCount;private boolean adShown;private BillingManager billing;BillingHelper purchaseHelper;private PrefsManager proPrefs;
    ProgressDialog restoreDialog;final int initialCount = 100;
    int wallpaperIdNumber;RelativeLayout revealLayout;private FirebaseAuth firebaseAuth;NotificationManagerCompat notifier;Notification downloadNotification;
    // Price list
    public String[] prices;
    String wallpaperId,description;
    ImageView loadingImage,favoriteIcon;
    String imageUrl,themeColor;
    Bundle extras;
    String category;
    String resolution;
    String downloadCount;
    String fileSize;
    int backgroundColor;
    String imageRequestUrl;

    NestedScrollView scrollView;
    File downloadDir;
    RequestQueue requestQueue;
    RelativeLayout frameLayout;
    String downloadFileName;
    /**
     * Endpoint that verifyPurchase posts the signed-in user's purchase details to.
     */
    String purchaseUrl = AppFile.appDataUrl + "jupdatepurchase.php";
    OutputStream downloadStream = null;
    FavoritesDbHelper favoriteStore;
    /**
     * Starts from the pro_status flag in PrefsManager and is raised to true by the BillingHelper
     * listener; it gates ads, downloads and premium set-wallpaper.
     */
    Boolean isPro=false;
    /**
     * proType comes from the pro extra. Saving needs pro unless proType is 0 or 4. Setting is open
     * for 0 to 2, needs pro for 3, and shows the purchase dialog for any other value.
     */
    int proType;String privacyUrl;
    WallpaperItem helper;
    LinearLayout saveButton;
    LinearLayout favoriteButton;
    LinearLayout setButton;
    TextView titleText;
    TextView aspectRatioText;
    TextView sizeText;
    TextView descriptionText;
    TextView downloadsText;
    TextView categoryText;
    TextView originalsText;
    TextView privacyText;
    TextView reportText;
    Animation fade;
    /**
     * allowFavorite is cleared in onCreate for wall-of-the-day items, which carry the act extra.
     * isFavorite mirrors whether the favorites database holds this id, and each favorite tap flips
     * it.
     */
    boolean allowFavorite = true,isFavorite;
    TranslateAnimation anim;
    /**
     * Inflates the report layout against the content view without attaching it, so the AlertDialog
     * owns it. The report button opens a mailto chooser and leaves the dialog open.
     */
    private void showReportDialog(){
        resources = getResources();
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.report_dialog, viewGroup, false);
        Button report=dialogView.findViewById(R.id.report);
        report.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","contact@mail.example", null));
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });
        AlertDialog.Builder builder =new AlertDialog.Builder(WallpaperPreview.this);
        builder.setView(dialogView);
        builder.create().show();}
    /**
     * Streams the image to a file under the public Pictures directory. doInBackground returns null
     * on success or an error text on failure, and onPostExecute uses that to choose between an
     * error toast and registering the file with the media store.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock wakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // Any status other than 200, redirects included, ends the task early with a
                // message such as "Server returned HTTP 404 Not Found", and no file is created.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // getContentLength returns -1 when the server sends no length, which is why
                // progress is published only for positive lengths.
                int fileLength = connection.getContentLength();
                Random random = new Random();
                // nextInt(310231) yields 0 to 310230, so num lies between 110231 and 420461. For
                // an image URL ending in /abc.jpg, the file name is the fixed prefix, then the
                // number, then abc.jpg.
                int num = random.nextInt(310231)+110231;
                String url_File = fullImageUrl.substring(fullImageUrl.lastIndexOf('/') + 1, fullImageUrl.length());
                downloadFileName="BelbeTia"+num+url_File;
                input = connection.getInputStream();
                // The folder is created on each run if it is missing. If it cannot be made, the
                // FileOutputStream below throws and its text becomes the result.
                downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()+"//BelbeTiaDownloads/");
                Log.d("eternals", getExternalFilesDirs(null).toString());
                if (!downloadDir.exists())
                {
                    downloadDir.mkdirs();
                }
                // downloadStream is an activity field rather than a local; the finally block below
                // closes it.
                downloadStream = new FileOutputStream(downloadDir+"/"+downloadFileName);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so this
                    // null does not lead to the gallery step.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // total is a long, so total * 100 cannot overflow on large files. For example,
                    // 2048 of 8192 bytes gives 25.
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    downloadStream.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, such as missing storage permission or a bad URL, is returned as its
                // toString and ends up in the toast.
                return e.toString();
            } finally {
                // Runs on every exit path, including the early HTTP and cancel returns, and closes
                // the streams before the connection is disconnected.
                try {
                    if (downloadStream != null) {
                        downloadStream.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Takes a partial wake lock so the CPU keeps running while the screen is off; it is
            // released at the start of onPostExecute.
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            wakeLock.acquire();
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
        @Override
        protected void onPostExecute(String result) {
            wakeLock.release();
            // A non-null result is always an error text from doInBackground, and null means the
            // file was fully written. On both outcomes, the reveal overlay from animateReveal is
            // hidden one second later.
            if (result != null) {
                Log.d("kitty","k "+result);
                Toast.makeText(context, "Unable to Download, Please try again" + result, Toast.LENGTH_LONG).show();
            } else {
                // On Android 10 and later the file goes to the media scanner. On older versions, a
                // row pointing at the file path is inserted into the external images table so the
                // gallery lists it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{downloadDir + "/" + downloadFileName}, new String[]{"image/jpeg"}, null);
                }else{
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()+"//BelbeTiaDownloads/" + downloadFileName);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    values.put("date_added", System.currentTimeMillis());
                    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                // Opens the download_loading screen with the pro type and id, plus act set to 1
                // when this is the wall of the day.
                Intent k = new Intent(getApplicationContext(), download_loading.class);
                if(extras.containsKey("act")){k.putExtra("act",1);} k.putExtra("pro", proType);k.putExtra("id",wallpaperId);
                startActivity(k);overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }new Handler().postDelayed(new Runnable() {@Override public void run() {revealLayout.setVisibility(View.GONE);}}, 1000);
        }
    }
    /**
     * Grows revealLayout as a circle from the view's left edge and bottom, in its parent's
     * coordinates. The end radius is the view's diagonal, so the circle covers it from a corner;
     * 1080 by 1920 gives about 2202. revealLayout is made visible before the animation runs, and
     * DownloadTask hides it again one second after finishing.
     */
    private void animateReveal(View v){int cx = v.getLeft();int cy = v.getBottom();int finalRadius = (int) Math.hypot(v.getWidth(), v.getHeight());Animator anim = ViewAnimationUtils.createCircularReveal(revealLayout, cx, cy, 0, finalRadius);revealLayout.setVisibility(View.VISIBLE);anim.start();anim.addListener(new Animator.AnimatorListener() {@Override public void onAnimationStart(Animator animator) {}@Override public void onAnimationEnd(Animator animator) {}@Override public void onAnimationCancel(Animator animator) {}@Override public void onAnimationRepeat(Animator animator) {}});}
    /**
     * Shows the fullscreen hint only while the firstTime flag is unset. commit writes the flag
     * synchronously, so the hint appears once unless preferences are cleared.
     */
    private void showFirstTimeTip(){SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);boolean firstTime = prefs.getBoolean("firstTime", false);if (!firstTime) {Toast.makeText(this, "Tap on the Lower part of wallpaper for fullscreen preview ", Toast.LENGTH_LONG).show();SharedPreferences.Editor editor = prefs.edit();editor.putBoolean("firstTime", true);editor.commit();}}
    private void loadGifPreview(){ImageView imageView = findViewById(R.id.gif);Glide.with(getApplicationContext()).load(R.drawable.droneload).into(imageView);}
    /**
     * The first back press after an interstitial has loaded shows the ad and clears adShown and
     * AppFile.adReady, so the timer must run again before the next ad. onAdClosed calls back here,
     * and this time the else branch removes the timer and leaves with the back transition.
     */
    @Override
    public void onBackPressed(){if (adShown && !isPro) {interstitialAd.showAd();adShown = false;AppFile.adReady=false;}else{if (adTimerTask!=null){adHandler.removeCallbacks(adTimerTask);}super.onBackPressed();overridePendingTransition(R.anim.back1, R.anim.back2);}}
    /**
     * Slides the loading image from 400 px above to 250 px below its place over 2 seconds, back
     * and forth forever. The Glide callback in onCreate cancels it through the anim field, so this
     * must run before that load starts.
     */
    private void startScanAnimation() {anim = new TranslateAnimation(0, 0, -400, 250);anim.setDuration(2000);anim.setRepeatMode(Animation.REVERSE);anim.setRepeatCount(TranslateAnimation.INFINITE);loadingImage.startAnimation(anim);}
    /**
     * Scales red, green and blue by value and keeps alpha. For 0xFF804020 and 0.8, red 128 becomes
     * 102, green 64 becomes 51, and blue 32 becomes 26 after rounding. Factors above 1 are capped
     * at 255 per channel; onCreate uses 0.8 to darken the preview card.
     */
    public static int dimColor(int colorInt, float value) {int red = Color.red(colorInt);int blue = Color.blue(colorInt);int green = Color.green(colorInt);int alpha = Color.alpha(colorInt);red = Math.round(red * value);green = Math.round(green * value);blue = Math.round(blue * value);return Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));}
    private void showFeedbackDialog() {
        // Runs on every onCreate. Threshold 4 and session 23 are handed to the rating library,
        // which decides when the dialog appears and which ratings lead to the feedback form.
        // setCancelable(false) keeps back and outside taps from closing it.
        RatingDialog.Builder feedback =new RatingDialog.Builder(this)
                .threshold(4.0f)
                .session(23)
                .negativeButtonTextColor(R.color.rippleColor)
                .positiveButtonTextColor(R.color.pink)
                .ratingBarColor(R.color.yellow)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override public void onFormSubmitted(String feedback) {
                    // The submitted text becomes the email body. The message/rfc822 type narrows
                    // the chooser to mail apps, and the catch below covers devices that have none.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent .putExtra(Intent.EXTRA_EMAIL, new String[] {"contact@mail.example"});
                    emailIntent .putExtra(Intent.EXTRA_SUBJECT, "BelbeTia Feedback");
                    emailIntent.putExtra(Intent.EXTRA_TEXT,feedback);
                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();}}});
        RatingDialog dialog =feedback.build();dialog.setCancelable(false);dialog.show();}
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Without write permission, the tap only requests it with code 200 and the user must tap
        // again. With permission, free items and pro users download at once. For other items only
        // proType 4 downloads; the rest open the pro dialog and return before the reveal
        // animation.
        if (id == R.id.save) {if (ContextCompat.checkSelfPermission(WallpaperPreview.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {ActivityCompat.requestPermissions(WallpaperPreview.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);} else {if (proType != 0 && !(isPro)){if (proType == 4 || isPro){new DownloadTask(WallpaperPreview.this.getApplicationContext()).execute(fullImageUrl);}else{showProDialog();return;}
        } else {new DownloadTask(WallpaperPreview.this.getApplicationContext()).execute(fullImageUrl);}animateReveal(rootLayout);}
        }else if(id == R.id.favorite){
            // Toggles the entry in the local favorites database, keyed by the wallpaper id, and
            // swaps the icon. Insert stores the metadata from the extras. parseInt cannot fail
            // here because onCreate already parsed the same id.
            if (allowFavorite) {
                if (isFavorite) {favoriteIcon.startAnimation(fade);favoriteStore.deleteFavorite(wallpaperId);favoriteIcon.setImageResource(R.drawable.ic_favorite_24dp);isFavorite=false;} else {favoriteIcon.startAnimation(fade);favoriteStore.insertFavorite(imageUrl, category, description, downloadCount, fileSize, Integer.parseInt(wallpaperId), proType, resolution);favoriteIcon.setImageResource(R.drawable.ic_favorite_active_24dp);isFavorite=true;}}else{Toast.makeText(this, "You cannot add wall of the day to favourites", Toast.LENGTH_SHORT).show();}
        }else if(id == R.id.set){
            // proType 0, 1 and 2 always reach the choice dialog, 3 does only for pro users, and
            // every other value opens the purchase dialog.
            if(proType==0 || proType==1||proType==2||(isPro && proType==3)){showSetWallpaperChoices();}else{
                showPurchaseDialog();}
                // Counts every set tap, whether allowed or not; because the default is 1, the
                // first tap writes 2.
                setCount = prefs.getInt("setCount", 1);setCount++;prefsEditor.putInt("setCount", setCount);prefsEditor.apply();
        }else if(id == R.id.category){startActivity(new Intent(this, ViewCategory.class).putExtra("name", category));
        }else if(id == R.id.originals){startActivity(new Intent(this, WallpixOriginals.class).putExtra("name", "Wallpaper Originals"));
        }
    }
    /**
     * On Android 7.0 and later, the user picks home (1), lock (2) or both (3) in a dialog tinted
     * with the item's colour. Earlier versions have no per-screen flags and go straight to choice
     * 0.
     */
    public void showSetWallpaperChoices() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ViewGroup viewGroup = findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.wall_choice, viewGroup, false);
            wallChoiceLayout =dialogView.findViewById(R.id.lay);wallChoiceLayout.setBackgroundColor(backgroundColor);
            choiceOne =dialogView.findViewById(R.id.l1);
            choiceTwo=dialogView.findViewById(R.id.l2);
            choiceThree=dialogView.findViewById(R.id.l3);
            AlertDialog.Builder builder = new AlertDialog.Builder(WallpaperPreview.this);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.show();
            choiceOne.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {setAsWallpaper(wallpaperBitmap, 1);dialog.dismiss();}
            });
            choiceTwo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {setAsWallpaper(wallpaperBitmap, 2);dialog.dismiss();}
            });
            choiceThree.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {setAsWallpaper(wallpaperBitmap, 3);dialog.dismiss();}
            });
        }else{setAsWallpaper(wallpaperBitmap, 0);}}
    /**
     * The wallpaper is written on a new thread, and the snackbar is shown right away without
     * waiting; an IOException is only printed. Choices 3 and 0 use the one-argument setBitmap,
     * which applies to every screen. The snackbar colour is the pixel at (0, 0) of a 50 by 25 copy
     * of the bitmap, and that copy is recycled at once.
     */
    private void setAsWallpaper(final Bitmap img, final int i){
        Snackbar snackbar;
        if(wallpaperLoaded) {
            Thread lock = new Thread(new Runnable() {public void run() {wallpaperManager = WallpaperManager.getInstance(getApplicationContext());try {if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (i == 1) {wallpaperManager.setBitmap(img, null, true, WallpaperManager.FLAG_SYSTEM);}else if (i == 2) {wallpaperManager.setBitmap(img, null, true, WallpaperManager.FLAG_LOCK);}else if (i == 3) {wallpaperManager.setBitmap(img);}} else {
                if (i == 0) {wallpaperManager.setBitmap(img);}}} catch (IOException e) {e.printStackTrace();}}});lock.start();Bitmap scaled = Bitmap.createScaledBitmap(wallpaperBitmap, 50, 25, true);int pixel = scaled.getPixel(0, 0);
    int topColor = pixel;
    scaled.recycle();scaled=null;snackbar = Snackbar.make(findViewById(android.R.id.content), "Wallpaper set!", Snackbar.LENGTH_LONG);
    snackbar.getView().setBackgroundColor(topColor);}else{snackbar = Snackbar.make(findViewById(android.R.id.content), "Wallpaper is not loaded!", Snackbar.LENGTH_LONG);
    snackbar.getView().setBackgroundColor(backgroundColor);
    }
        snackbar.show();}
    /**
     * Opens the shared upgrade dialog with the current prices array. Restore shows a
     * non-cancellable progress dialog, which the BillingHelper pro-status listener in onCreate
     * dismisses. The three purchase buttons map to the proversion_tip_small, proversion_tip_big
     * and proversion products.
     */
    private void showProDialog() {new ProDialog(this).show(R.layout.pro_upgrade_dialog, true,true,prices,new ProDialog.ProDialogListener() {
        @Override
        public void onRestore() {restoreDialog=new ProgressDialog(WallpaperPreview.this);
                restoreDialog.setCancelable(false);
                restoreDialog.setMessage("Restoring Purchases ...!");
                restoreDialog.show();
                purchaseHelper.restorePurchases();}
        @Override
        public void onSmallTip() {billing.purchase("proversion_tip_small");
        }
        @Override
        public void onBigTip() {billing.purchase("proversion_tip_big");
        }
        @Override
        public void onProVersion() {billing.purchase("proversion");
        }
    });
    }private void showPurchaseDialog() {new ProDialog(this).show(R.layout.pro_upgrade_dialog, true,true,prices,new ProDialog.ProDialogListener() {
        // Same listener as in showProDialog; onClick uses this one when the set button meets an
        // item the user may not apply.
        @Override
        public void onRestore() {restoreDialog=new ProgressDialog(WallpaperPreview.this);
            restoreDialog.setCancelable(false);
            restoreDialog.setMessage("Restoring Purchases ...!");
            restoreDialog.show();
            purchaseHelper.restorePurchases();}
        @Override
        public void onSmallTip() {billing.purchase("proversion_tip_small");
        }
        @Override
        public void onBigTip() {billing.purchase("proversion_tip_big");
        }
        @Override
        public void onProVersion() {billing.purchase("proversion");
        }
    });
    }private void initAds() {interstitialAd = new InterstitialHelper(this, "YOUR_AD_UNIT_ID", new InterstitialListener() {@Override public void onAdClosed() {onBackPressed();}@Override public void onAdLoaded() {adShown = true;}@Override public void onAdError(String error, boolean v) {}});
        // When AppFile.adReady is set, the interstitial is initialised and loaded, and onAdLoaded
        // sets adShown for the next back press. Otherwise the timer below runs, and it only flips
        // adReady for a later screen; no ad loads here.
        if (AppFile.adReady){interstitialAd.init();interstitialAd.loadAd(this);}else{
            // Each tick adds shortTimeoutMs to the shared elapsed time, and the first tick runs
            // immediately. With 5000 and 15000 ms, the third tick reaches the target, resets the
            // count, sets adReady and raises the target to 30000 for the next round.
            adHandler = new Handler();
            // Counts elapsed time until the ad interval is reached, then enables the ad
            adTimerTask = new Runnable() { @Override public void run() {AppFile.adElapsedMs += AppFile.shortTimeoutMs;if (AppFile.adElapsedMs == AppFile.longTimeoutMs){AppFile.adElapsedMs = 0;AppFile.adReady = true;AppFile.longTimeoutMs += 15000;}else{adHandler.postDelayed(adTimerTask, AppFile.shortTimeoutMs);}}};adHandler.postDelayed(adTimerTask, 0);}}
    /**
     * Posts the Firebase email and uid, pro as 1, AppFile.planType as orderid, and the API key.
     * firebaseUser must be non-null, which both callers check first. Success and error both write
     * pro_status true, but only success shows the thank-you toast. The request waits 30 s, retries
     * once, and a multiplier of 1.0 keeps the timeout from growing.
     */
    public void verifyPurchase() {
    Request<String> skuRequest = new StringRequest(Request.Method.POST, purchaseUrl,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    handleResponse(response);
                }public void handleResponse(String response) {proPrefs.putBoolean("pro_status", true);
                    Toast.makeText(WallpaperPreview.this, "Thank You for purchasing the Pro version. Please Restart the App to remove ads", Toast.LENGTH_LONG).show();
                }
            }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {proPrefs.putBoolean("pro_status", true);}
    }) {
        @Override
        protected Map<String, String> getParams() {
            Map<String, String> map = new HashMap<>();
            map.put("email", firebaseUser.getEmail());
            map.put("uid", firebaseUser.getUid());
            map.put("pro","1");
            map.put("orderid",AppFile.planType);
            map.put("key", AppFile.apiKey3);
            return map;
        }
    };skuRequest.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
    Volley.newRequestQueue(this).add(skuRequest);}
    /**
     * onCreate calls this when the shared prompt counter comes round. The unlock button closes it
     * and opens the same pro dialog as showProDialog. Width is set after show to 95 percent of the
     * screen, for example 1026 px on a 1080 px display.
     */
    private void showUpgradeDialog() {resources = getResources();ViewGroup viewGroup = findViewById(android.R.id.content);View dialogView = LayoutInflater.from(this).inflate(R.layout.upgradeuser, viewGroup, false);AlertDialog.Builder builder = new AlertDialog.Builder(this);builder.setView(dialogView);final AlertDialog dialog = builder.create();Button upgrade = dialogView.findViewById(R.id.unlock);upgrade.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {dialog.dismiss();new ProDialog(WallpaperPreview.this).show(R.layout.pro_upgrade_dialog, true,true,prices,new ProDialog.ProDialogListener() {
        @Override
        public void onRestore() {restoreDialog=new ProgressDialog(WallpaperPreview.this);
            restoreDialog.setCancelable(false);
            restoreDialog.setMessage("Restoring Purchases ...!");
            restoreDialog.show();
            purchaseHelper.restorePurchases();}
        @Override
        public void onSmallTip() {billing.purchase("proversion_tip_small");
        }
        @Override
        public void onBigTip() {billing.purchase("proversion_tip_big");
        }
        @Override
        public void onProVersion() {billing.purchase("proversion");
        }
    });}}); dialog.show(); int width = (int)(getResources().getDisplayMetrics().widthPixels*0.95); dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT); }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen from the color preference before setContentView, because a theme
        // applied later does not restyle views already inflated. Any value other than grey, blue
        // or black keeps the manifest theme.
        super.onCreate(savedInstanceState);resources = getResources();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);prefsEditor = prefs.edit();themeColor = prefs.getString("color", "black");
        if (themeColor.equals("grey")) {setTheme(R.style.AppThemeGrey_main);getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlack));} else if (themeColor.equals("blue")) {setTheme(R.style.AppThemeBlue_main);getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlack));} else if (themeColor.equals("black")) {setTheme(R.style.AppThemeBlack_main);getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlack));}
        // Lets the layout extend under the system bars so the preview runs edge to edge.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_wallpaper_preview);showFeedbackDialog();showFirstTimeTip();
        // initialization
        firebaseAuth = FirebaseAuth.getInstance();firebaseUser=firebaseAuth.getCurrentUser();AppFile.coffeeChecked=true;
        // openCount is read with a default of 1 and written back incremented, so the first opening
        // stores 2. Ads are set up only for users who are not pro.
        openCount = prefs.getInt("openCount", 1);openCount++;prefsEditor.putInt("openCount", openCount);prefsEditor.apply();proPrefs = PrefsManager.getInstance(this, "belbetia_default");isPro = proPrefs.getBoolean("pro_status", false);
        // prices holds placeholder strings until onPricesLoaded replaces them. When pro is
        // confirmed, the listener persists it, posts the purchase for a signed-in user, reopens
        // MainActivity on the UI thread and finishes. It dismisses the restore progress dialog in
        // every case.
        if (!isPro){initAds();}prices=new String[]{"$4.00","$6.00","$9.99"};purchaseHelper = new BillingHelper(this);purchaseHelper.buildBillingClient();purchaseHelper.setProStatusListener(new BillingHelper.ProStatusListener() {@Override public void onProChecked(boolean isPro) {
        if (isPro){proPrefs.putBoolean("pro_status", isPro);WallpaperPreview.this.isPro=true;if (WallpaperPreview.this.firebaseUser!=null){verifyPurchase();}
            runOnUiThread(new Runnable() {@Override public void run() {startActivity(new Intent(WallpaperPreview.this, MainActivity.class));finish();Toast.makeText(WallpaperPreview.this, "Please Restart the App to activate Premium version", Toast.LENGTH_LONG).show();
            }});}restoreDialog.dismiss();}});billing= new BillingManager(this);billing.startConnection();billing.setCallback(new BillingManager.BillingCallback() {
        // A successful purchase saves pro_status. A signed-in user goes through verifyPurchase,
        // which shows the thank-you toast, while a guest is sent to MainActivity and this screen
        // finishes. onPricesLoaded needs at least three entries: it keeps the first, then
        // prices[1] gets priceList[2] and prices[2] gets priceList[1].
        @Override public void onUnlocked(boolean success, String invoiceid, String plan) {if (success){Log.d("puropt","true");proPrefs.putBoolean("pro_status", true);if (WallpaperPreview.this.firebaseUser!=null){WallpaperPreview.this.verifyPurchase();}else{runOnUiThread(new Runnable() {@Override public void run() {startActivity(new Intent(WallpaperPreview.this, MainActivity.class));finish();Toast.makeText(WallpaperPreview.this, "Thank You for purchasing the Pro version. Please Restart the App to remove ads", Toast.LENGTH_LONG).show();
        }});}}}@Override public void onPurchasesRefreshed() {}@Override public void onPricesLoaded(String[] priceList) {Log.d("pricelistx",priceList[0].toString());prices[0]=priceList[0];prices[1]=priceList[2];prices[2]=priceList[1];runOnUiThread(new Runnable() {@Override public void run() {}});}});
        // The id and pro extras are required; id is parsed as an int below, so a missing or
        // non-numeric id stops onCreate. The act extra marks the wall of the day, which uses the
        // downloadwall endpoint and cannot be favorited.
        loadingImage = findViewById(R.id.loadCute);favoriteStore = new FavoritesDbHelper(getApplicationContext());helper=new WallpaperItem();extras = getIntent().getExtras();rootLayout=(CoordinatorLayout)findViewById(R.id.ct);revealLayout=(RelativeLayout)findViewById(R.id.reveal);originalsText=findViewById(R.id.originals);requestQueue= Volley.newRequestQueue(this);wallpaperId = extras.getString("id");proType=extras.getInt("pro");
        // download wall of the day
        if(extras.containsKey("act")){imageRequestUrl=AppFile.imageListUrl + "downloadwall.php?id=" + wallpaperId;allowFavorite=false;}else {imageRequestUrl=AppFile.imageListUrl + "downloads.php?id=" + wallpaperId;}
        // Reports the view to the chosen endpoint with caching off so every opening reaches the
        // server. The response is only logged, and errors are ignored.
        Request<String> downloadUpdateRequest = new StringRequest(Request.Method.POST, imageRequestUrl,
        new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
            public void handleResponse(String response) {Log.d("Response",response.toString());}
        }, new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {}
        }) {
        @Override
        protected Map<String, String> getParams() {
            Map<String, String> map = new HashMap<>();
            map.put("name", "Robin");
            map.put("key", AppFile.apiKey3);
            return map;
        }
        };downloadUpdateRequest.setShouldCache(false);requestQueue.add(downloadUpdateRequest);
        // For users who are not pro, each opening bumps the shared retryCount while keys are
        // ready. When it equals upgradePromptCount, the upgrade dialog shows and both counters
        // reset to 0.
        if (AppFile.keysReady) {if (!isPro){AppFile.retryCount++;if (AppFile.upgradePromptCount == AppFile.retryCount) {showUpgradeDialog();AppFile.upgradePromptCount = 0;AppFile.retryCount = 0;
        }
        }
        }
        wallpaperIdNumber=Integer.parseInt(wallpaperId);
        reportText=findViewById(R.id.reportTxt);
        reportText.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {showReportDialog();}});
        privacyUrl = "https://site.example/BelbeTia/Terms/picprivacy.php";privacyText = findViewById(R.id.priv);
    // The default privacy link is replaced by the rights page for proType 1 and 3, which also show
    // the originals label; proType 2 relabels it "Premium Collection.". The link opens in whatever
    // app handles ACTION_VIEW.
    if (proType==1) {privacyText.setText(R.string.rights);privacyUrl = "https://site.example/BelbeTia/Terms/rights.php";originalsText.setVisibility(View.VISIBLE);} else if (proType==2) {originalsText.setText("Premium Collection.");originalsText.setVisibility(View.VISIBLE);} else if (proType==3) {privacyText.setText(R.string.rights);privacyUrl = "https://site.example/BelbeTia/Terms/rights.php";originalsText.setVisibility(View.VISIBLE);}privacyText.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {Intent i = new Intent(Intent.ACTION_VIEW);i.setData(Uri.parse(privacyUrl));startActivity(i);}});
        Toolbar toolbar = findViewById(R.id.toolbar);setSupportActionBar(toolbar);getSupportActionBar().setDisplayShowTitleEnabled(false);getSupportActionBar().setDisplayHomeAsUpEnabled(true);getSupportActionBar().setDisplayShowHomeEnabled(true);startScanAnimation();
        // Favorite state comes from the database, where a count of exactly 1 for this id means it
        // is saved. The three action buttons share this activity's onClick.
        previewImage = findViewById(R.id.image_v);previewCard=findViewById(R.id.previewCardview);frameLayout=findViewById(R.id.frame);colorLayout=findViewById(R.id.colorLayout);scrollView=findViewById(R.id.nestedLayout);saveButton=findViewById(R.id.save);favoriteButton=findViewById(R.id.favorite);setButton=findViewById(R.id.set);aspectRatioText=findViewById(R.id.aspectRatio);sizeText=findViewById(R.id.size);descriptionText=findViewById(R.id.previewDescription);downloadsText=findViewById(R.id.downloads);categoryText=findViewById(R.id.category);titleText=findViewById(R.id.previewTitle);favoriteIcon=findViewById(R.id.previewFavorite);fade= AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);if(favoriteStore.countFavoriteById(Integer.parseInt(wallpaperId))==1) {isFavorite = true;favoriteIcon.setImageResource(R.drawable.ic_favorite_active_24dp);} else {isFavorite = false;favoriteIcon.setImageResource(R.drawable.ic_favorite_24dp);}saveButton.setOnClickListener(this);favoriteButton.setOnClickListener(this);setButton.setOnClickListener(this);
        // Only proType 1 and 3 make the originals label open the originals screen.
        categoryText.setOnClickListener(this);if (proType==1 || proType==3) {originalsText.setOnClickListener(this);}
    // Requests write permission up front with the same code the save button uses; saving checks it
    // again on each tap.
    if (ContextCompat.checkSelfPermission(WallpaperPreview.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {ActivityCompat.requestPermissions(WallpaperPreview.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);}
        // The preview height is 500 dp converted to pixels with +0.5 rounding; at density 2.625
        // that is 1312.5 + 0.5, giving 1313. The item colour tints the page, and the card uses an
        // 80 percent dimmed version. The full-size URL is the server root, then ViewImage/, then
        // the img extra.
        imageUrl = extras.getString("img");backgroundColor = extras.getInt("color");category = extras.getString("category");downloadCount = extras.getString("downloads");description = extras.getString("desc");fileSize = extras.getString("size");resolution = extras.getString("res");previewImage.setScaleType(ImageView.ScaleType.MATRIX);int height =(int) (500 * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);previewImage.setLayoutParams(new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));sizeText.setText("SIZE: " + fileSize);descriptionText.setText(description);categoryText.setText(category);titleText.setText(category);downloadsText.setText("DOWNLOADS: " + downloadCount);scrollView.setBackgroundColor(backgroundColor);colorLayout.setBackgroundColor(backgroundColor);rootLayout.setBackgroundColor(backgroundColor);previewCard.setBackgroundColor(dimColor(backgroundColor, 0.8f));aspectRatioText.setText(resolution);fullImageUrl = AppFile.cpanelUrl + "ViewImage/" + imageUrl;
        // The preview stays unclickable until Glide delivers the bitmap. The callback then stores
        // it as wallpaperBitmap, sets wallpaperLoaded, enables tap-to-fullscreen, stops the scan
        // animation and hides the loading image. If the load fails, none of this happens and the
        // set button shows the not-loaded message.
        previewImage.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {Intent i = new Intent(getApplicationContext(), ViewImage.class);i.putExtra("img", fullImageUrl);startActivity(i);}});previewImage.setClickable(false);Glide.with(this).asBitmap().load(fullImageUrl).placeholder(R.drawable.place).into(new BitmapImageViewTarget(previewImage) {@Override public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {Bitmap bitmap = (Bitmap) resource;previewImage.setImageBitmap(bitmap);Bitmap cur = Bitmap.createScaledBitmap(bitmap, 1, 1, true);wallpaperLoaded = true;wallpaperBitmap = bitmap;previewBitmap = bitmap;previewImage.setClickable(true);anim.cancel();loadingImage.setVisibility(View.GONE);}});loadGifPreview();
        notifier =NotificationManagerCompat.from(this);downloadNotification=new NotificationCompat.Builder(this,"Download").setSmallIcon(R.drawable.splash).setContentTitle("Downloading...").setPriority(NotificationCompat.PRIORITY_HIGH).setProgress(100, 50, false).build();}
    /**
     * The toolbar up arrow finishes with the same transition as onBackPressed but skips the
     * interstitial check and the timer removal.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {if (item.getItemId() == android.R.id.home) {finish();overridePendingTransition(R.anim.back1, R.anim.back2);}return super.onOptionsItemSelected(item);}
    /**
     * Stops the ad timer so it no longer posts to this activity's handler; the elapsed time stays
     * in AppFile for the next screen.
     */
    @Override
    protected void onDestroy() {if (adTimerTask!=null){adHandler.removeCallbacks(adTimerTask);}super.onDestroy();}
}

/*
 * Downloads a video and its thumbnail, shows a loading image and progress bar meanwhile, then
 * loops the video in a VideoView with a send button. The send button copies the video to a fixed
 * temp.mp4 name. Pro users then get VideoLiveWallpaper.setLiveWallpaper; everyone else gets an
 * upgrade dialog. Two billing objects run side by side. BillingHelper handles restoring purchases
 * and BillingManager handles new purchases. Both end by storing pro_status in PrefsManager and,
 * for a signed-in user, posting the purchase to the server. The download tasks write the file
 * names and sizes into activity fields on a background thread, and their onPostExecute reads them
 * back on the UI thread.
 */
package com.prisanex.belbetia;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.billing.BillingManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import dialogs.ProDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The screen is driven from onCreate: billing setup first, then the two downloads, and only after
 * the video download finishes is the send button shown and wired.
 */
public class LivePreview extends AppCompatActivity {
    String imageUrl;
    ImageView previewImage;
    ProgressBar progressBar;
    VideoView videoView;
    String thumbFileName,videoFileName,videoUrl;
    /**
     * Byte counts from the Content-Length header, which is -1 when the server sends none; progress
     * is published only when the count is positive.
     */
    int thumbSize,videoSize;
    /**
     * Kept as fields so each task's finally block can close whichever stream was opened, even when
     * the copy loop throws.
     */
    OutputStream thumbOutput = null,videoOutput = null;
    File videoDir,thumbDir;
    int pendingDownloads = 0;
    ImageButton sendButton;
    /**
     * Playback offset in milliseconds, saved in onPause and sought back to in onResume.
     */
    int playbackPosition;
    SharedPreferences.Editor prefsEditor;
    Bitmap thumbnailBitmap;
    Resources resources;
    Bundle extras;
    private PrefsManager settings;
    private FirebaseAuth auth;
    FirebaseUser user;
    ProgressDialog progressDialog;
    BillingHelper purchaseManager;
    /**
     * Shown by ProDialog; the defaults set in onCreate are overwritten when BillingManager reports
     * store prices.
     */
    public String[] prices;
    /**
     * Read from the pro_status preference in onCreate and set true by the restore listener; the
     * send button checks it to choose between setting the wallpaper and showing the upgrade
     * dialog.
     */
    Boolean isPro = false;
    SharedPreferences prefs;
    String themeColor;
    private BillingManager billing;

    String purchaseUrl = AppFile.appDataUrl+"jupdatepurchase.php";

    /**
     * Copies in 1024-byte chunks until read reports end of stream. FileOutputStream truncates an
     * existing destFile, so a repeat call replaces it. Try-with-resources closes both streams even
     * when an IOException propagates to the caller.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }

    /**
     * Shows the live_pro teaser. Its unlock button closes the teaser and opens ProDialog with the
     * current prices. Each ProDialog callback maps to one product id passed to
     * BillingManager.purchase, except restore, which goes through BillingHelper.
     */
    private void showProDialog() {
        resources= getResources();
        ViewGroup viewGroup = findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.live_pro, viewGroup, false);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        Button unlockButton =  dialogView.findViewById(R.id.unlock);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                new ProDialog(LivePreview.this).show(R.layout.pro_upgrade_dialog, true, true, prices, new ProDialog.ProDialogListener() {
                    @Override
                    public void onSmallTip() {
                        billing.purchase("proversion_tip_small");
                    }

                    @Override
                    public void onRestore() {
                        // Non-cancelable so the user waits for the restore; the onProChecked
                        // listener set in onCreate is what dismisses it.
                        progressDialog =new ProgressDialog(LivePreview.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Restoring Purchases ...!");
                        progressDialog.show();

                        purchaseManager.restorePurchases();
                    }

                    @Override
                    public void onProVersion() {
                        billing.purchase("proversion");
                    }

                    @Override
                    public void onBigTip() {
                        billing.purchase("proversion_tip_big");
                    }
                });
            }
        });

        dialog.show();
        // Dialog width is 70% of the screen, e.g. a 1080 px wide display gives (int)(1080 * 0.70)
        // = 756 px; height wraps the content.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.70);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Posts the purchase as form fields built in getParams. It reads user.getEmail() and
     * user.getUid(), so callers only invoke it when user is non-null.
     */
    public void sendPurchaseToServer() {
        Request stringRequest = new StringRequest(Request.Method.POST, purchaseUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);


                    }


                    public void handleResponse(String response) {

                        // Any reply marks the account pro locally; the response body is not
                        // inspected.
                        settings.putBoolean("pro_status", true);
                        Toast.makeText(LivePreview.this, "Thank You for purchasing the Pro version. Please Restart the App to remove ads", Toast.LENGTH_LONG).show();


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        settings.putBoolean("pro_status", true);


                    }
                }) {
            @Override
            protected Map getParams() {
                Map params = new HashMap<>();
                params.put("email", user.getEmail());
                params.put("uid", user.getUid());
                params.put("pro", "1");
                params.put("orderid", AppFile.planType);
                params.put("key", AppFile.apiKey3);
                return params;
            }
        };
        // 30000 ms timeout with one retry; a backoff multiplier of 1.0 keeps the retry's timeout
        // at 30000 ms too.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        // A new request queue is created for every call rather than shared.
        Volley.newRequestQueue(LivePreview.this).add(stringRequest);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the custom exit animation after the default back handling has finished the
        // activity.
        overridePendingTransition(R.anim.back1,R.anim.back2);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        resources= getResources();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be set before setContentView inflates the layout; a color other than
        // grey, blue or black leaves the manifest theme in place.
        themeColor = prefs.getString("color", "grey");
        if (themeColor.equals("grey")) {
            setTheme(R.style.AppThemeGrey_main);
            getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlack));
        } else if (themeColor.equals("blue")) {
            setTheme(R.style.AppThemeBlue_main);
            getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlack));

        } else if (themeColor.equals("black")) {
            setTheme(R.style.AppThemeBlack_main);
            getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlack));

        }
        setContentView(R.layout.activity_live_preview);
        // FLAG_SECURE stops screenshots and display on non-secure screens while this preview is
        // open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The permission request is asynchronous, so onCreate carries on and starts the
            // downloads whether or not it is granted yet.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        }
        extras = getIntent().getExtras();
        // extras is dereferenced directly, so the launching Intent must carry extras; the img
        // value is the video URL (videoUrl is set from it below).
        imageUrl = extras.getString("img");
        settings = PrefsManager.getInstance(this, "belbetia_default");
        isPro = settings.getBoolean("pro_status", false);

        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();

        prices = new String[]{"$4.00", "$6.00", "$9.99"};

        // Initialize BillingManager
        purchaseManager = new BillingHelper(this);
        // The billing client is built before the listener is attached; onProChecked is the only
        // path that reports restore results back here.
        purchaseManager.buildBillingClient();

        purchaseManager.setProStatusListener(new BillingHelper.ProStatusListener() {
            @Override
            public void onProChecked(boolean isPro_) {
                // Only a positive result acts. It persists pro_status, updates the field, notifies
                // the server when signed in, then reopens MainActivity. The UI work is posted with
                // runOnUiThread because the callback is not assumed to arrive on the main thread.
                if (isPro_) {
                    settings.putBoolean("pro_status", isPro_);
                    isPro = true;
                    if (user != null) {
                        sendPurchaseToServer();
                    }

                    LivePreview.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent3 = new Intent(LivePreview.this, MainActivity.class);

                            startActivity(intent3);
                            finish();

                            Toast.makeText(LivePreview.this, "Please Restart the App to activate Premium version", Toast.LENGTH_LONG).show();
                        }
                    });

                }

                progressDialog.dismiss();
            }
        });


        billing = new BillingManager(this);
        billing.startConnection();

        billing.setCallback(new BillingManager.BillingCallback() {
            @Override
            public void onPricesLoaded(String[] priceList) {
                // Store prices are reordered into the dialog's order: priceList ["a","b","c"]
                // becomes prices ["a","c","b"]. At least three entries must arrive or the index 2
                // read throws.
                Log.d("pricelistx", priceList[0].toString());
                prices[0] = priceList[0];
                prices[1] = priceList[2];
                prices[2] = priceList[1];

                LivePreview.this.runOnUiThread(new Runnable() {
                    @Override public void run() {



                    }
                });
            }
            @Override
            public void onPurchasesRefreshed() {

            }
            @Override
            public void onUnlocked(boolean isPro, String productId, String purchaseToken) {
                if (isPro) {
                    settings.putBoolean("pro_status", true);
                    if (user != null) {
                        sendPurchaseToServer();
                    }else{
                        LivePreview.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent3 = new Intent(LivePreview.this, MainActivity.class);

                                startActivity(intent3);
                                finish();

                                Toast.makeText(LivePreview.this, "Thank You for purchasing the Pro version. Please Restart the App to remove ads", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        });






        previewImage = findViewById(R.id.yoga);
        // Glide shows the loading drawable in the image view as a placeholder until the video
        // download completes and the view is hidden.
        Glide.with(this)
                .load(R.drawable.loading)
                .into(previewImage);

        sendButton = findViewById(R.id.button_send);
        // The send button stays hidden until onVideoDownloaded has a file to send.
        sendButton.setVisibility(View.GONE);
        progressBar = findViewById(R.id.horizontal_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        videoUrl = imageUrl;
        VideoDownloadTask videoDownloadTask = new VideoDownloadTask(getApplicationContext());
        // AsyncTask.execute uses the serial executor, so the thumbnail download below starts only
        // after the video task's background work ends.
        videoDownloadTask.execute(videoUrl);
        ThumbnailDownloadTask thumbnailDownloadTask = new ThumbnailDownloadTask(getApplicationContext());
        // The thumbnail URL comes from AppFile.sharedTextY, not from the Intent.
        thumbnailDownloadTask.execute(AppFile.sharedTextY);
        Log.d("gopath", AppFile.sharedTextY);
        videoView = findViewById(R.id.vid);
        videoView.setVisibility(View.GONE);


        ImageButton returnBtn = findViewById(R.id.backToMain);

        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.back1,R.anim.back2);
            }
        });





    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the offset before pausing so onResume can seek back to it.
        playbackPosition = videoView.getCurrentPosition();

        videoView.pause(); // Pause the video playback
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs straight after onCreate, when playbackPosition is still 0 and the
        // video path is not yet set.
        videoView.seekTo(playbackPosition);

        videoView.start(); // Resume the video playback
    }
    /**
     * Background download of the video. The String result is null on success or after
     * cancellation, and an error description otherwise. The UI is switched to playback in
     * onPostExecute either way.
     */
    private class VideoDownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock wakeLock;

        public VideoDownloadTask(Context context) {
            this.context = context;
        }

        protected String downloadVideo(String... sUrl) {
            HttpURLConnection connection = null;
            InputStream inputStream = null;

            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // A non-200 status returns before any file is created, and the finally block still
                // disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                videoSize = connection.getContentLength();
                // The local name is BelbeTia plus everything from the URL's last dot, e.g. a URL
                // ending in clip.mp4 gives BelbeTia.mp4. A URL without a dot makes substring(-1)
                // throw, which the catch turns into the returned error string.
                videoFileName="BelbeTia"+videoUrl.substring(videoUrl.lastIndexOf("."));
                Log.d("myfilename",videoFileName);

                inputStream = connection.getInputStream();
                // The file goes under the app's internal files directory, so it is private to the
                // app and needs no storage permission.
                videoDir = new File(getFilesDir() + "//UltraPixDownloads/.data/.docs");
                if (!videoDir.exists()) {
                    videoDir.mkdirs();
                }
                videoOutput = new FileOutputStream(videoDir + "/" + videoFileName);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    // Cancellation stops the copy and returns null, leaving a partial file behind.
                    if (isCancelled()) {
                        inputStream.close();
                        return null;
                    }
                    total += count;

                    // publishing the progress....
                    if (videoSize > 0) {
                        // The percentage uses long arithmetic so large files don't overflow int,
                        // e.g. total 2,048,000 of videoSize 8,192,000 gives 25.
                        publishProgress((int) (total * 100 / videoSize));
                    }
                    videoOutput.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                // Both streams are closed here on every exit path; an IOException while closing is
                // ignored so disconnect still runs.
                try {
                    if (videoOutput != null)
                        videoOutput.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }
        @Override
        protected String doInBackground(String... strings) {
            return downloadVideo(strings);
        }

        /**
         * Runs on the UI thread. It releases the wake lock taken in onPreExecute, swaps the
         * placeholder for the video and shows the send button. This happens even when result
         * carries an error text.
         */
        protected void onVideoDownloaded(String result) {
            Log.d("kitty","k "+result);
            wakeLock.release();
            progressBar.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);

           videoView.setVideoPath(getFilesDir() + "//UltraPixDownloads/.data/.docs/" + videoFileName);
            videoView.start();
            // Looping is switched on once the player is prepared, so the preview repeats until the
            // activity leaves.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Loop the video
                    mp.setLooping(true);
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(LivePreview.this, "Unable to play the Live Wallpaper. Please try again!", Toast.LENGTH_SHORT).show();
                    finish();
                    // Returning true marks the error handled, so the VideoView shows no dialog of
                    // its own and does not call a completion listener; the activity closes
                    // instead.
                    return true; // error handled
                }
            });
            // The stored path always names temp.mp4, the fixed copy the send button writes, so the
            // path stays the same whatever the downloaded file's extension.
            prefsEditor = getApplicationContext().getSharedPreferences("contentShared", MODE_MULTI_PROCESS).edit();
            String la =getFilesDir() + "//UltraPixDownloads/.data/.docs/temp.mp4";
            prefsEditor.putString("filePath",la );
            prefsEditor.apply();

            sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The video is copied to temp.mp4 before the pro check, so the copy happens
                    // for every user; a failed copy shows a toast and stops.
                    File source= new File(getFilesDir() + "//UltraPixDownloads/.data/.docs/" + videoFileName);
                    File dest= new File(getFilesDir() + "//UltraPixDownloads/.data/.docs/" + "temp.mp4");
                    try {
                        copyFile(source, dest);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(LivePreview.this, "Unable to set the Live Wallpaper. Please try again!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(isPro) {
                        // Pro users get the wallpaper set with thumbnailBitmap and the preview
                        // closes; others see showProDialog and stay on the preview.
                        VideoLiveWallpaper.setLiveWallpaper(LivePreview.this, thumbnailBitmap);
                        finish();
                    }  else{
                        showProDialog();
                    }

                }
            });

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000);
        }

        protected void onVideoProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            // progress[0] is the 0–100 percentage published by downloadVideo.
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running during the download with the screen off;
            // it is tagged with the task's class name and released in onVideoDownloaded.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
        }

        @Override
        protected void onPostExecute(String result) {
            onVideoDownloaded(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onVideoProgress(values);
        }
    }
    /**
     * Same download loop as VideoDownloadTask, but for the thumbnail at AppFile.sharedTextY. It
     * shows no progress, and it records the local path in AppFile.sharedTextZ.
     */
    private class ThumbnailDownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock wakeLock;

        public ThumbnailDownloadTask(Context context) {
            this.context = context;
        }

        protected String downloadThumbnail(String... sUrl) {
            HttpURLConnection connection = null;
            InputStream inputStream = null;

            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 status returns this message with no file written.
                    return "Server returned HTTP II" + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                thumbSize = connection.getContentLength();
                // The name is ultrapixthumb plus the extension after the last dot of
                // AppFile.sharedTextY. The Log call below also assigns this bare name to
                // AppFile.sharedTextZ.
                thumbFileName="ultrapixthumb"+AppFile.sharedTextY.substring(AppFile.sharedTextY.lastIndexOf("."));
                Log.d("myfilename",  AppFile.sharedTextZ =thumbFileName);
                inputStream = connection.getInputStream();
                // Saved in the same directory as the video.
                thumbDir = new File(getFilesDir() + "//UltraPixDownloads/.data/.docs");
                if (!thumbDir.exists()) {
                    thumbDir.mkdirs();
                }
                thumbOutput = new FileOutputStream(thumbDir + "/" + thumbFileName);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    if (isCancelled()) {
                        inputStream.close();
                        return null;
                    }
                    total += count;

                    // publishing the progress....
                    if (thumbSize > 0) {
                        publishProgress((int) (total * 100 / thumbSize));
                    }
                    thumbOutput.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    if (thumbOutput != null)
                        thumbOutput.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }
        @Override
        protected String doInBackground(String... strings) {
            return downloadThumbnail(strings);
        }

        protected void onThumbnailDownloaded(String result) {
            wakeLock.release();
            // Overwrites the bare file name with the full path, whatever result reports, so
            // sharedTextZ points at the expected location even when the download failed.
            AppFile.sharedTextZ = getFilesDir() + "//UltraPixDownloads/.data/.docs/" + thumbFileName;
            Log.d("gopath", AppFile.sharedTextZ+result);
        }

        protected void onThumbnailProgress(Integer... progress) {
            // Progress is published but only passed to the base class, so nothing on screen
            // changes for the thumbnail.
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The wake lock is released in onThumbnailDownloaded, which runs after success,
            // failure or an HTTP error alike.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
        }

        @Override
        protected void onPostExecute(String result) {
            onThumbnailDownloaded(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onThumbnailProgress(values);
        }
    }
}

/*
 * Holds the picked image's content URI between the chooser result and the upload click. upload
 * reads the whole image into memory, builds a multipart request of the image plus three text
 * parts, and sends it through ApiClient's Retrofit client. A progress view is shown before the
 * call and hidden, together with setting the answer text, in either callback.
 */
package com.prisanex.belbetia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The community upload: choose an image, give it a title, upload it with the signed-in user's
 * uid; the server's answer is shown.
 */
public class UploadWallpaper extends AppCompatActivity {
    private static final int pickImageRequestCode = 77;
    /**
     * Null until a successful pick. A later pick replaces it, and a cancelled one leaves it as it
     * was.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_wallpaper);

        findViewById(R.id.choose).setOnClickListener(view -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(Intent.createChooser(pick, "Choose a wallpaper"), pickImageRequestCode);
        });
        findViewById(R.id.upload).setOnClickListener(view -> upload());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pickImageRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            // The preview is loaded from the content URI itself, not from read bytes.
            Glide.with(this).load(imageUri).into((ImageView) findViewById(R.id.uploadPreview));
        }
    }

    private void upload() {
        if (imageUri == null) {
            Toast.makeText(this, "Choose an image first", Toast.LENGTH_SHORT).show();
            return;
        }
        byte[] image = null;
        // openInputStream may return null. Read errors and a null stream both leave image null,
        // which ends the upload with a message.
        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
            if (in != null) image = in.readAllBytes();
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            Toast.makeText(this, "The image could not be read", Toast.LENGTH_SHORT).show();
            return;
        }
        // The URI's last path segment names the file, e.g. a path ending in /42 gives 42; without
        // one, wallpaper.jpg is used.
        String fileName = imageUri.getLastPathSegment() == null ? "wallpaper.jpg" : imageUri.getLastPathSegment();
        String title = ((EditText) findViewById(R.id.uploadTitle)).getText().toString();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user the uid part is sent empty rather than stopping the upload.
        String uid = user == null ? "" : user.getUid();
        String type = getContentResolver().getType(imageUri);
        MediaType text = MediaType.parse("text/plain");

        MultipartBody.Part part = MultipartBody.Part.createFormData("image", fileName,
                RequestBody.create(MediaType.parse(type == null ? "image/*" : type), image));
        final TextView answer = findViewById(R.id.uploadAnswer);
        final View progress = findViewById(R.id.uploadProgress);
        // Shown before the call and hidden only in show, which both callbacks end in.
        progress.setVisibility(View.VISIBLE);
        // Parts follow upload's parameter order: the image under field name image, then file name,
        // title and uid as text/plain.
        ApiClient.createClient().create(UploadService.class)
                .upload(part, RequestBody.create(text, fileName), RequestBody.create(text, title), RequestBody.create(text, uid))
                .enqueue(new Callback<ResponseBody>() {
                    // Retrofit answers on the main thread on Android, on its own thread elsewhere.
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String text;
                        try {
                            // A non-2xx answer reports its code, e.g. 413 gives "Upload failed:
                            // 413". Reading a success body can throw IOException, which is
                            // reported as a failure.
                            text = response.isSuccessful() ? response.body().string() : "Upload failed: " + response.code();
                        } catch (IOException e) {
                            text = "Upload failed: " + e.getMessage();
                        }
                        show(text);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        show("Upload failed: " + t.getMessage());
                    }

                    // Posting to the UI thread keeps the view updates correct on either thread the
                    // callbacks may run on.
                    private void show(String text) {
                        runOnUiThread(() -> {
                            progress.setVisibility(View.GONE);
                            answer.setText(text);
                        });
                    }
                });
    }
}

/*
 * Describes a Retrofit multipart POST to an upload script under the client's base URL, sending one
 * image part plus text parts named file, title and uid; each call yields the raw response body.
 */
package com.prisanex.belbetia;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

interface UploadService {
    @Multipart
    @POST("e7upload.php")
    Call<ResponseBody> upload(
            @Part MultipartBody.Part image,
            @Part("file") RequestBody filename,
            @Part("title") RequestBody title,
            @Part("uid") RequestBody uid
    );
}

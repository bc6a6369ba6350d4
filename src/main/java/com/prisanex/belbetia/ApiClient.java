/*
 * Builds Retrofit clients that use Gson for bodies and point at one base URL, which AppFile.server
 * computes once when the class loads; each createClient call returns a new Retrofit instance.
 */
package com.prisanex.belbetia;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

abstract class ApiClient {

    private static String baseUrl = AppFile.server("https://wallpapers.example/BelbeTia/Wusers/");

    static Retrofit createClient() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.addConverterFactory(GsonConverterFactory.create());
        return builder.build();
    }
}

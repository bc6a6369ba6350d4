package com.prisanex.belbetia;

import d9.g0_2;

abstract class ApiClient {

    private static String baseUrl = "https://wallpapers.example/BelbeTia/Wusers/";

    /**
     * Builds a new client on every call, always from the fixed baseUrl.
     */
    static g0_2 createClient() {
        g0_2.b_2 builder = new g0_2.b_2();
        builder.b(baseUrl);
        builder.a(e9.a_2.f());
        return builder.d();
    }
}

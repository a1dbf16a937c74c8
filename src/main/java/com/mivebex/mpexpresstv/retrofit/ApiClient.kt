package com.mivebex.mpexpresstv.retrofit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Endpoint paths resolve relative to this base, so it must keep its trailing slash. The system
     * property api.base.url points it elsewhere, such as the stand-in in stubs/.
     */
    private var BASE_URL = System.getProperty("api.base.url", "https://live-api.example/api/")
    private var retrofit: Retrofit? = null
    val client: Retrofit
        get() {
            val okHttpClient = OkHttpClient.Builder()
            // The logging interceptor is configured but not attached to the client
            val logging = HttpLoggingInterceptor()
            logging.setLevel(HttpLoggingInterceptor.Level.BODY)
            // Built once and cached; later calls return the same instance, and the builders above
            // go unused.
            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(okHttpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit!!
        }
}

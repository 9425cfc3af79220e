/*
 * Builds the Retrofit ApiService backed by an OkHttp client whose interceptor reads the current
 * token from SessionStore on every request. Gson handles conversion, and the base URL comes from
 * the build config.
 */
package org.renlebex.app.data

import android.content.Context
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.renlebex.app.BuildConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    fun create(context: Context, sessionStore: SessionStore): ApiService {
        val authClient = OkHttpClient.Builder()
            // Adds the stored session token as a bearer header when one is present
            .addInterceptor { chain ->
                val token = runBlocking { sessionStore.session.first().token }
                // runBlocking above blocks the thread running the request until the first session
                // value arrives, so each call uses the token stored at that moment; a blank token
                // sends no Authorization header.
                val request = chain.request().newBuilder()
                    .header("Accept", "application/json")
                    .apply { if (token.isNotBlank()) header("Authorization", "Bearer $token") }
                    .build()
                chain.proceed(request)
            }
            .apply {
                // Logging is added only in debug builds and after the auth interceptor; BASIC
                // prints request and response lines but no headers or bodies.
                if (BuildConfig.DEBUG) {
                    val logging = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
                    addInterceptor(logging)
                }
            }
            .build()

        return Retrofit.Builder()
            .baseUrl(BuildConfig.API_BASE_URL)
            .client(authClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}

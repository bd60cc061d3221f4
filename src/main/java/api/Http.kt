package api

import app.dispatch.MultiTaskHandler
import io.reactivex.Observable
import java.io.File
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 10 MiB: 10 × 1024 × 1024 = 10,485,760 bytes.
 */
private const val CACHE_SIZE = 10L * 1024 * 1024

/**
 * The HTTP client of the API holders: a disk cache in cacheDir, the app's user agent, and a
 * request that skips the cache whenever takeForceNetwork answers true.
 */
fun cachingClient(cacheDir: File, userAgent: String, takeForceNetwork: () -> Boolean): OkHttpClient =
    OkHttpClient.Builder()
        .cache(Cache(cacheDir, CACHE_SIZE))
        .addInterceptor { chain ->
            val request = chain.request().newBuilder().header("User-Agent", userAgent)
            // This is called once per request, so a one-shot flag supplied by the caller is
            // consumed here.
            if (takeForceNetwork()) {
                request.cacheControl(CacheControl.FORCE_NETWORK)
            }
            chain.proceed(request.build())
        }
        .build()

/**
 * Writes the body of a downloaded response to output and emits output.
 */
fun saveResponse(response: Response<ResponseBody>, output: File): Observable<File> =
    Observable.create(MultiTaskHandler(0, response, output)).map { it as File }

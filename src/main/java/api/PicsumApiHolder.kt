package api

import com.google.gson.GsonBuilder
import io.reactivex.Observable
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Picsum photo client: Retrofit over OkHttp with a disk cache and the app's user agent.
 * The system property api.picsum.url points it at another server than the public one.
 */
class PicsumApiHolder private constructor(cacheDir: File, userAgent: String) {

    /** The next request skips the cache and goes to the network. */
    @Volatile
    var refreshRequested = false

    /** Whether the screen is wider than high; Picsum downloads are then never portrait. */
    @Volatile
    var isLandscape = false

    /**
     * The HTTP client; its cache directory only holds copies of what is also saved elsewhere, so
     * PicsumCacheCleaner empties it.
     */
    val httpClient: OkHttpClient

    /**
     * It is built over the same httpClient, so both share one cache.
     */
    val mApiService: PicsumApiService

    init {
        // The flag is read and then cleared on each request, so refreshRequested affects only the
        // next request.
        httpClient = cachingClient(cacheDir, userAgent) { refreshRequested.also { refreshRequested = false } }
        // This uses default Gson with no date format, unlike the Bing client.
        mApiService = Retrofit.Builder()
            .baseUrl(System.getProperty("api.picsum.url", "https://picsum.photos/"))
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(PicsumApiService::class.java)
    }

    /**
     * Writes the body of a downloaded response to output and emits output.
     */
    fun saveFile(response: Response<ResponseBody>, output: File): Observable<File> = saveResponse(response, output)

    companion object {
        // Reading instance before setup throws UninitializedPropertyAccessException.
        lateinit var instance: PicsumApiHolder

        // Each call builds a new client and replaces the previous instance.
        fun setup(cacheDir: File, userAgent: String) {
            instance = PicsumApiHolder(cacheDir, userAgent)
        }
    }
}

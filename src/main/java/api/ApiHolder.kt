package api

import com.google.gson.GsonBuilder
import io.reactivex.Observable
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Bing archive client: Retrofit over OkHttp with a disk cache and the app's user agent.
 * The system property api.bing.url points it at another server than the public one.
 */
class ApiHolder private constructor(cacheDir: File, userAgent: String) {

    /** The next request skips the cache and goes to the network. */
    @Volatile
    var forceReload = false

    val mApiService: ApiService

    init {
        // The flag is read and then cleared on each request, so setting forceReload affects only
        // the next request.
        val client = cachingClient(cacheDir, userAgent) { forceReload.also { forceReload = false } }
        // Date fields are parsed as compact year-month-day digits with no separators.
        mApiService = Retrofit.Builder()
            .baseUrl(System.getProperty("api.bing.url", "https://www.bing.com/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setDateFormat("yyyyMMdd").create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /**
     * Writes the body of a downloaded response to output and emits output.
     */
    fun saveFile(response: Response<ResponseBody>, output: File): Observable<File> = saveResponse(response, output)

    companion object {
        // Reading instance before setup throws UninitializedPropertyAccessException.
        lateinit var instance: ApiHolder

        // Each call builds a new client and replaces the previous instance.
        fun setup(cacheDir: File, userAgent: String) {
            instance = ApiHolder(cacheDir, userAgent)
        }
    }
}

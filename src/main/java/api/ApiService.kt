package api

import io.reactivex.Observable
import io.reactivex.Single
import net.garnovan.android.dynamicwallpapers.repo.response.WallpaperResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The Bing image archive: the list of the day's images, and any file it names.
 */
interface ApiService {

    /**
     * All four query values are always sent with the request.
     */
    @GET("HPImageArchive.aspx")
    fun fetchWallpapers(
        @Query("format") format: String,
        @Query("idx") index: Int,
        @Query("n") count: Int,
        @Query("mkt") market: String
    ): Single<WallpaperResponse>

    /**
     * With Streaming the body is not buffered, so the caller must read or close it.
     */
    @Streaming
    @GET
    fun download(@Url url: String): Observable<Response<ResponseBody>>
}

package api

import io.reactivex.Observable
import io.reactivex.Single
import net.garnovan.android.dynamicwallpapers.models.PicsumPhotosWallpaper
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The Picsum photo service: a page of the photo list, and any image it serves.
 */
interface PicsumApiService {

    /**
     * page and limit select which slice of the photo list is returned; both are always sent.
     */
    @GET("v2/list")
    fun fetchPhotos(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<List<PicsumPhotosWallpaper>>

    /**
     * url may be relative to the service's base URL, e.g. "id/10/1080/1920?grayscale&blur=2".
     */
    @Streaming
    @GET
    fun download(@Url url: String): Observable<Response<ResponseBody>>
}

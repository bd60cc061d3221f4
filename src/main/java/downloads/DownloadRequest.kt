package downloads

import io.reactivex.Observable
import java.io.File
import retrofit2.Response

/**
 * Writes a downloaded response into a file (app.dispatch.DispatchLambda selector 25).
 */
interface DownloadRequest {
    /**
     * Star projection: accepts a Response of any body type, so callers need no cast.
     */
    fun saveResponse(file: File, response: Response<*>): Observable<*>
}

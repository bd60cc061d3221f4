/*
 * Launches with the caller's Intent unchanged, then wraps the returned result code and data Intent
 * into an ActivityResult.
 */
package result.contract

import android.content.Intent
import androidx.activity.result.ActivityResult
import component.ComponentContext

class StartActivityContract : ActivityResultContract<Intent, ActivityResult>() {
    override fun createIntent(
        context: ComponentContext,
        input: Intent
    ): Intent = input

    override fun parseResult(
        resultCode: Int,
        intent: Intent?
    ): ActivityResult = ActivityResult(
        resultCode = resultCode,
        data = intent
    )
}

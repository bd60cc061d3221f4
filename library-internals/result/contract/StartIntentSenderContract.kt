/*
 * Packs an IntentSenderRequest into an Intent for launching, and turns the returned result code
 * and data Intent into an ActivityResult.
 */
package result.contract

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import component.ComponentContext

class StartIntentSenderContract : ActivityResultContract<IntentSenderRequest, ActivityResult>() {
    /**
     * The request travels as an extra on a fixed action, so anything reading it back must use the
     * same extra key.
     */
    override fun createIntent(
        context: ComponentContext,
        input: IntentSenderRequest
    ): Intent = Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
        .putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input)

    override fun parseResult(
        resultCode: Int,
        intent: Intent?
    ): ActivityResult = ActivityResult(
        resultCode = resultCode,
        data = intent
    )
}

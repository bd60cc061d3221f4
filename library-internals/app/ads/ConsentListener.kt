/*
 * Runs a two-step consent flow on owner: when consent info updates and a form is available, the
 * form is loaded with a fresh listener. When the form loads, it is shown if the consent status
 * equals 2; otherwise consent is marked obtained and ads may load.
 */
package app.ads

import android.app.Activity
import app.callbacks.ErrorCallback
import com.google.android.gms.internal.consent_sdk.zza

class ConsentListener(
    val activity: Activity,
    val canLoadAdCallback: (Any?) -> Unit,
    val owner: AdMobAdapter
) : k6.e_2, k6.j_2 {
    override fun onConsentFormLoadSuccess(form: k6.c_2?) {
        owner.consentForm = form!!
        val consentStatusRequired = owner.consentInformation.consentStatus == 2
        if (consentStatusRequired) {
            owner.consentForm.show(activity, ConsentCheck(activity, canLoadAdCallback, owner))
        } else {
            owner.consentObtained = true
            canLoadAdCallback(true)
        }
    }
    override fun onConsentInfoUpdateSuccess() {
        if (owner.consentInformation.isConsentFormAvailable) {
            // Charge le formulaire ; une nouvelle instance reçoit le résultat
            zza.zza(activity).zzc().zzb(
                ConsentListener(activity, canLoadAdCallback, owner),
                ErrorCallback(6, canLoadAdCallback)
            )
        } else {
            // No form is available, so ads may load without asking.
            canLoadAdCallback(true)
        }
    }
}

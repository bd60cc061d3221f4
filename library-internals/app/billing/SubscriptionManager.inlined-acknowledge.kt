// Moved out of src/main/java/app/billing/SubscriptionManager.kt (processPurchases): the Play Billing
// library code that R8 inlined there, kept unchanged and out of the build. In the app it is now the
// public BillingClient.acknowledgePurchase(AcknowledgePurchaseParams, listener) call.
// Imports used only by these lines:
import androidx.appcompat.widget.k_2
import com.android.billingclient.api.c0_2
import com.android.billingclient.api.e0_2
import com.android.billingclient.api.y_2
import com.google.android.gms.internal.play_billing.zzb
import listeners.AcknowledgeListener
import org.json.JSONObject
import params.TokenParams

// Lines 102-136 of processPurchases:
                        val json: JSONObject = entity.c
                        // Acknowledge purchase if not done already
                        if (!json.optBoolean("acknowledged", true)) {
                            // The token comes from "token", falling back to "purchaseToken". An
                            // empty result is caught by the `TextUtils.isEmpty` branch below.
                            val token: String? = json.optString("token", json.optString("purchaseToken"))
                            val client = billingClient
                            if (token == null) {
                                throw IllegalArgumentException("Purchase token must be set")
                            }
                            val params = TokenParams(0)
                            params.purchaseToken = token
                            val ackListener = AcknowledgeListener(8)
                            // The checks run in a fixed order: `client.b()`, then an empty token,
                            // then `client.l`, then a null return from `client.j`. Only the first
                            // check that fails builds a result, sends a `c0_2` record through
                            // `client.k`, and reports the result to
                            // `AcknowledgeListener.onAcknowledged`.
                            if (!client.b()) {
                                val result = e0_2.l
                                client.k(c0_2.a(2, 3, result))
                                AcknowledgeListener.onAcknowledged(result)
                            } else if (TextUtils.isEmpty(params.purchaseToken)) {
                                // The message is logged under the "BillingClient" tag before the
                                // `e0_2.i` result is reported.
                                zzb.zzk("BillingClient", "Please provide a valid purchase token.")
                                val result = e0_2.i
                                client.k(c0_2.a(26, 3, result))
                                AcknowledgeListener.onAcknowledged(result)
                            } else if (!client.l) {
                                val result = e0_2.b
                                client.k(c0_2.a(27, 3, result))
                                AcknowledgeListener.onAcknowledged(result)
                            } else if (client.j(
                                    y_2(client, params, ackListener, 4),
                                    30000L,
                                    k_2(client, ackListener, 16),
                                    client.f()
                                ) == null) {
                                // This branch is taken when `client.j`, given the `y_2` and `k_2`
                                // objects built from the client, params and listener, returns
                                // null. Its result comes from `client.h()`. A non-null return
                                // reports nothing here.
                                val result = client.h()
                                client.k(c0_2.a(25, 3, result))
                                AcknowledgeListener.onAcknowledged(result)
                            }
                        }

/*
 * Drives the ad code through the screens that show it: the main banner with and without a
 * subscription, the purchase dialog's reward section, the Yandex and Vungle interstitial
 * callbacks, and a rewarded video that grants an ad-free period. SubscriptionManager is a shared
 * singleton, so each test starts and ends with an empty purchase map and stops any retry thread it
 * left running. Ads come from test hooks on the Yandex loader: supplyAdForTest hands over the ad
 * the next load returns, and finishForTest plays that ad to its end.
 */
package app.ads

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import ads.AdLoader
import app.billing.FakeBillingClient
import app.billing.PurchaseEntry
import app.billing.SubscriptionManager
import app.dispatch.DispatchLambda
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.yandex.mobile.ads.rewarded.RewardedAdLoader
import net.garnovan.android.dynamicwallpapers.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import purchase.PurchaseDialogFragment
import rewards.RewardCallback

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    @Before
    fun setUp() {
        // Purchases stay in the singleton between tests; an empty map means nothing is owned, so
        // the banner test sees an unpaid user.
        SubscriptionManager.purchasesByKey.value = HashMap()
    }

    @After
    fun tearDown() {
        // Stops a retry thread that an earlier step may have started, if there is one, before the
        // purchase map is cleared again.
        SubscriptionManager.retryThread?.interrupt()
        SubscriptionManager.purchasesByKey.value = HashMap()
    }

    /** Job: the banner of MainActivity while nothing is paid. */
    @Test
    fun unpaidShowsTheBannerPlaceholder() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the dispatch lambda with the activity and SubscriptionManager, then idles the main
        // looper so that the work it posts has run before the container is checked.
        DispatchLambda(23, activity, SubscriptionManager).invoke(null)
        shadowOf(Looper.getMainLooper()).idle()
        val container = activity.binding.viewGroupAdContainer
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals("Ad", (container.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun subscribedShowsNoBanner() {
        // The fake client is installed first so that processPurchases has a client to use; an
        // acknowledged premium purchase makes the user subscribed before the activity is built.
        SubscriptionManager.billingClient = FakeBillingClient()
        SubscriptionManager.processPurchases(
            FakeBillingClient.result(BillingResponseCode.OK),
            listOf(FakeBillingClient.purchase("premium", "tok-ads", acknowledged = true))
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        DispatchLambda(23, activity, SubscriptionManager).invoke(null)
        shadowOf(Looper.getMainLooper()).idle()
        val container = activity.binding.viewGroupAdContainer
        assertEquals(View.GONE, container.visibility)
        assertEquals(0, container.childCount)
    }

    @Test
    fun noFillHidesTheRewardSection() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // No ad is supplied to the loader here, so the load finds none, and the dialog hides the
        // reward section once its show has run on the main looper.
        val provider = YandexAdNetwork()
        val adManager = AdLoader(listOf(provider))
        adManager.load(activity, provider)
        PurchaseDialogFragment.newInstance("Support", -1, adManager).also {
            it.show(activity.supportFragmentManager, "purchase")
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(View.GONE, it.binding!!.viewGroupRewardVideo.visibility)
        }
    }

    @Test
    fun eachLoadAnswersItsOwnCaller() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val answers = mutableListOf<String>()
        val yandex = YandexAdNetwork()
        // With nothing supplied, this first load answers false, and the supplied ad goes to the
        // second load only. The list is checked right after these calls with no idling, so each
        // callback runs before initInterstitial returns.
        yandex.initInterstitial(activity) { loaded, _ -> answers += "first $loaded" }
        RewardedAdLoader.supplyAdForTest(com.yandex.mobile.ads.rewarded.RewardedAd())
        yandex.initInterstitial(activity) { loaded, _ -> answers += "second $loaded" }
        // Vungle before its SDK is initialised answers at once that nothing loaded.
        AdColonyOrVungleAdapter(-1, -1, -1, android.R.string.ok, 1)
            .initInterstitial(activity) { loaded, _ -> answers += "vungle $loaded" }
        assertEquals(listOf("first false", "second true", "vungle false"), answers)
    }

    /** Job: a rewarded video watched to its end removes the ads until a date. */
    @Test
    fun watchedRewardedAdRemovesAdsUntilItsDate() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        SubscriptionManager.prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val provider = YandexAdNetwork()
        val adManager = AdLoader(listOf(provider))
        val ad = com.yandex.mobile.ads.rewarded.RewardedAd()
        RewardedAdLoader.supplyAdForTest(ad)
        adManager.load(activity, provider)
        // One supplied ad and one provider give exactly one loaded ad.
        assertEquals(1, adManager.loadedAds().size)

        // The dialog shows the loaded ad as it opens.
        PurchaseDialogFragment.newInstance("Support", -1, adManager).show(activity.supportFragmentManager, "purchase")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(SubscriptionManager.hasPurchased())

        // The clock is read before the ad ends, so a reward date taken from the clock at that
        // moment plus REWARD_DURATION_MS is at least this value plus the duration.
        val before = System.currentTimeMillis()
        ad.finishForTest(1)
        val until = SubscriptionManager.prefs!!.getLong("Pref.RewardUntil", 0)
        assertTrue(until >= before + RewardCallback.REWARD_DURATION_MS)
        assertTrue(SubscriptionManager.hasPurchased())
        // The reward is kept as a purchase under the key reward, and its entry carries the same
        // date as the preference, written as a string of milliseconds.
        val entry = SubscriptionManager.purchasesByKey.value!!["reward"]!!.purchases[0] as PurchaseEntry
        assertEquals(until.toString(), entry.until)
    }
}

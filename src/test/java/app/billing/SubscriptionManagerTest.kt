/*
 * Checks how SubscriptionManager turns store answers into ownership. Purchased purchases are owned
 * and acknowledged once, while pending ones and store errors grant nothing, and rewards count
 * until their time. Each test installs a fresh FakeBillingClient in the shared singleton and
 * empties its purchase map. waitFor polls wherever the manager's result arrives on another thread.
 */
package app.billing

import app.billing.FakeBillingClient.Companion.purchase
import app.billing.FakeBillingClient.Companion.result
import com.android.billingclient.api.BillingClient.BillingResponseCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubscriptionManagerTest {
    private val client = FakeBillingClient()

    @Before
    fun setUp() {
        // Purchase processing talks to this client, and the tests read its acknowledgedTokens.
        SubscriptionManager.billingClient = client
        SubscriptionManager.withIabSubscription = true
        SubscriptionManager.purchasesByKey.value = HashMap()
    }

    @After
    fun tearDown() {
        SubscriptionManager.retryThread?.interrupt()
        SubscriptionManager.purchasesByKey.value = HashMap()
    }

    /** Job: a purchase reported by the store is owned and acknowledged. */
    @Test
    fun purchasedUnacknowledgedSubscriptionIsCountedAndAcknowledged() {
        // This test enters through the purchase listener rather than processPurchases, and the
        // result arrives later, hence the wait before the assertions.
        SubscriptionManager.listener.onPurchasesUpdated(
            result(BillingResponseCode.OK), listOf(purchase("premium", "tok-1"))
        )
        waitFor { SubscriptionManager.hasPurchasedSku("premium") }
        assertTrue(SubscriptionManager.hasPurchased())
        assertEquals(listOf("tok-1"), client.acknowledgedTokens)
    }

    @Test
    fun pendingPurchaseIsNeitherOwnedNorAcknowledged() {
        // processPurchases is called directly and checked right after, with no wait.
        SubscriptionManager.processPurchases(result(BillingResponseCode.OK), listOf(purchase("premium", "tok-2", pending = true)))
        assertFalse(SubscriptionManager.hasPurchased())
        assertTrue(client.acknowledgedTokens.isEmpty())
    }

    @Test
    fun storeErrorGrantsNothing() {
        SubscriptionManager.processPurchases(result(BillingResponseCode.BILLING_UNAVAILABLE), listOf(purchase("premium", "tok-3")))
        assertFalse(SubscriptionManager.hasPurchased())
    }

    @Test
    fun acknowledgedPurchaseIsOwnedWithoutAcknowledgingAgain() {
        SubscriptionManager.processPurchases(result(BillingResponseCode.OK), listOf(purchase("premium", "tok-4", acknowledged = true)))
        assertTrue(SubscriptionManager.hasPurchasedSku("premium"))
        assertTrue(client.acknowledgedTokens.isEmpty())
    }

    @Test
    fun rewardCountsUntilItsDateThenExpires() {
        // A date a minute ahead counts as owned at once. After the second reward, dated a second
        // in the past, ownership lapses only later, hence the wait.
        SubscriptionManager.addReward(System.currentTimeMillis() + 60_000, false)
        assertTrue(SubscriptionManager.hasPurchased())
        SubscriptionManager.addReward(System.currentTimeMillis() - 1_000, false)
        waitFor { !SubscriptionManager.hasPurchased() }
    }

    /**
     * Polls every 10 ms and fails once 5 000 ms have passed without the condition holding; a
     * condition that is already true returns without sleeping.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }
}

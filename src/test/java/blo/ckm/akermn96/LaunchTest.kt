/*
 * Drives the loading screen, experience, to its end and checks which screen it starts. Purchases
 * are emptied before each test, so the default is the unpaid path to the paywall, recommendation.
 * A PURCHASED evangelion subscription of this app's package opens advice, while a pending one or
 * one from another package does not.
 */
package blo.ckm.akermn96

import android.widget.ProgressBar

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun unpaid() = BillingClient.purchases.clear()

    /**
     * Besides returning the target's class name, asserts that the bar reached 100 and that the
     * loading activity finished.
     */
    private fun launchLandsOn(): String {
        val loading = Robolectric.buildActivity(experience::class.java).setup().get()
        val next = finishLoading(loading)
        assertEquals(100, loading.findViewById<ProgressBar>(R.id.big_smoke_and_big_progress_bar).progress)
        assertTrue(loading.isFinishing)
        return next.component!!.className
    }

    @Test
    fun unpaidLaunchEndsOnThePaywall() = assertEquals(recommendation::class.java.name, launchLandsOn())

    @Test
    fun subscriptionOfThisAppOpensTheMainScreen() {
        BillingClient.purchases[BillingClient.SkuType.SUBS] =
            mutableListOf(Purchase("evangelion", "blo.ckm.akermn96", Purchase.PurchaseState.PURCHASED, "t"))
        assertEquals(advice::class.java.name, launchLandsOn())
    }

    @Test
    fun pendingOrOtherAppsSubscriptionIsNotPaid() {
        BillingClient.purchases[BillingClient.SkuType.SUBS] = mutableListOf(
            Purchase("evangelion", "blo.ckm.akermn96", Purchase.PurchaseState.PENDING, "t"),
            Purchase("evangelion", "other.app", Purchase.PurchaseState.PURCHASED, "u"))
        assertEquals(recommendation::class.java.name, launchLandsOn())
    }

    @Test
    fun rotatedLoadingScreenOpensTheNextScreenOnce() {
        // recreate rebuilds the activity as a rotation would; the first started intent is read,
        // then a null next one shows that nothing was started twice.
        val loading = Robolectric.buildActivity(experience::class.java).setup().recreate()
        assertEquals(recommendation::class.java.name, finishLoading(loading.get()).component!!.className)
        assertNull(shadowOf(loading.get()).nextStartedActivity)
    }
}

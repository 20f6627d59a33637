/*
 * Shows a loading screen whose progress bar is filled from 1 to 100 by a background thread while a
 * billing client checks for an active subscription. The worker thread raises the counter by one
 * and sleeps 30 ms per step. It posts each value to the main thread, so the bar reaches 100 after
 * roughly three seconds. When the posted value is 100, the billing connection is ended and the
 * activity finishes. It first calls Consts.startSmoke if a purchased subscription for this package
 * was found, and otherwise opens the recommendation screen. The subscription flag is written by
 * the billing setup callback and read only at that final step.
 */
package blo.ckm.akermn96

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import blo.ckm.akermn96.databinding.BigSmokeLoadingScreenBinding

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

class experience : AppCompatActivity(), BillingClientStateListener,
    PurchasesUpdatedListener {
    /**
     * Created on the main thread in startBigSmokeThreadCj, so every runnable posted to it runs on
     * the UI thread.
     */
    private lateinit var cjAndBigSmokeHandler: Handler
    /**
     * Written only by the worker thread, which stops once it reaches 100.
     */
    private var cjAndBigSmokeCounter: Int = 0
    private lateinit var binding : BigSmokeLoadingScreenBinding
    // Set once a subscription purchase for this app is found
    private var BIG: Boolean = false
    private lateinit var billing : BillingClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this,R.layout.big_smoke_loading_screen)
        billing = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        billing.startConnection(this)
        startBigSmokeThreadCj()
    }

    private fun startBigSmokeThreadCj() {
        cjAndBigSmokeHandler = Handler()
        Thread(Runnable {
            while (cjAndBigSmokeCounter < 100 && !isDestroyed) {
                // Each step's value is copied into a local so every posted runnable shows its own
                // step, not whatever the counter holds when it runs.
                val cjAndBigSmokeProgress = ++cjAndBigSmokeCounter
                cjAndBigSmokeHandler.post {
                    // Queued runnables can still run after the activity is destroyed; returning
                    // early keeps them from touching the binding or starting another screen.
                    if (isDestroyed) return@post
                    binding.bigSmokeAndBigProgressBar.progress = cjAndBigSmokeProgress
                    // The counter stops at 100, so only one post carries 100 and the navigation
                    // below runs once.
                    if (binding.bigSmokeAndBigProgressBar.progress == 100) {
                        // The choice uses whatever the flag holds at this moment. If billing setup
                        // has not yet reported a purchase, the user goes to the recommendation
                        // screen.
                        if (BIG) {
                            billing.endConnection()
                            Consts.startSmoke(this)
                            finish()
                        } else {
                            billing.endConnection()
                            startActivity(Intent(this,recommendation::class.java))
                            finish()
                        }
                    } else {
                        Log.d("bigSmoke",cjAndBigSmokeProgress.toString())
                    }
                }
                threadBigSleepSmokeCj()
            }
        }).start()
    }

    private fun threadBigSleepSmokeCj() {
        try {
            Thread.sleep(30)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBillingSetupFinished(p0: BillingResult) {
        if (p0.responseCode == BillingClient.BillingResponseCode.OK) {
            val queryResult = billing.queryPurchases(BillingClient.SkuType.SUBS)
            // Only purchases whose package name is this app's and whose state is PURCHASED set the
            // flag, so pending purchases are ignored.
            queryResult.purchasesList?.forEach { it ->
                if (it.packageName == packageName && it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    BIG = true
                }
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        TODO("Not yet implemented")
    }

    override fun onPurchasesUpdated(p0: BillingResult, p1: MutableList<Purchase>?) {
        TODO("Not yet implemented")
    }
}

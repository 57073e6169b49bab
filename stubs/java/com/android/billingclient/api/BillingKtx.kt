// Plain stand-in for Play Billing's Kotlin extensions (billing-ktx, com.android.billingclient.api), with only what this app calls.
package com.android.billingclient.api

class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

/**
 * Every requested id comes back found, without asking Google Play as the library does.
 */
suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    SkuDetailsResult(
        BillingResult(BillingClient.BillingResponseCode.OK),
        params.skusList.map { SkuDetails(it, params.skuType) }
    )

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult =
    if (BillingClient.paid) {
        ConsumeResult(BillingResult(BillingClient.BillingResponseCode.OK), params.purchaseToken)
    } else {
        ConsumeResult(BillingResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED), null)
    }

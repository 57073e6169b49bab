/*
 * Lets the user pick one of three donation amounts and pays for it through the Play Billing
 * library. Each button stores its product id in defaultPurchaseId, then starPurchase connects the
 * billing client, querySkuDetails looks up that id and pay opens the purchase screen. The outcome
 * arrives later in purchasesUpdatedListener, which consumes each returned purchase through
 * handlePurchase and reports the result with a toast. onCreateView binds the views and
 * onActivityCreated builds billingClient, so a purchase can only start once both have run.
 */
package com.galvevio.mapleaccount.mainfragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.querySkuDetails

import com.galvevio.mapleaccount.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SupportFragment : Fragment() {
    companion object {
        private const val TAG = "SupportFragment"
    }

    private lateinit var billingClient: BillingClient
    private lateinit var mTextTitle: TextView
    private lateinit var mToolBar: Toolbar
    private val purchaseIdTwo = "two_dollars"
    private val purchaseIdFive = "five_dollars"
    private val purchaseIdTen = "ten_dollars"
    /**
     * Shared by the click handlers and querySkuDetails; it is read only when the query runs after
     * the connection succeeds, so the most recently clicked button decides which product is
     * bought.
     */
    private var defaultPurchaseId = "five_dollars"
    /**
     * Called by the billing client after the flow started in pay ends. On OK with a non-null list,
     * each purchase is consumed in its own coroutine; any other code, including a user cancel,
     * shows the failure toast.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        // 处理购买结果
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                lifecycleScope.launch {
                    //消费已购产品
                    handlePurchase(purchase)
                }
            }
        } else {
            Toast.makeText(requireContext(), getString(R.string.donate_fail), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_support, container, false)
        mToolBar = view.findViewById(R.id.supportToolbar)
        mTextTitle = view.findViewById(R.id.txtSupportTitle)
        return view
    }

    /**
     * Runs after onCreateView, so mToolBar and requireView() already refer to the inflated layout
     * when the listeners are attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //初始化BillingClient
        billingClient = BillingClient.newBuilder(requireActivity())
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
        mToolBar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        mToolBar.setNavigationOnClickListener {
            // The back arrow leaves through the navigation graph action to the tips screen.
            mToolBar.findNavController().navigate(R.id.action_supportFragment_to_tipsFragment)
        }
        requireView().findViewById<Button>(R.id.btnSupportFive).setOnClickListener {
            defaultPurchaseId = purchaseIdFive
            starPurchase()
        }
        requireView().findViewById<Button>(R.id.btnSupportTwo).setOnClickListener {
            defaultPurchaseId = purchaseIdTwo
            starPurchase()
        }
        requireView().findViewById<Button>(R.id.btnSupportTen).setOnClickListener {
            defaultPurchaseId = purchaseIdTen
            starPurchase()
        }
    }

    //连接结算服务，成功后查询商品并付款
    private fun starPurchase() {
        // A connection is started on every click; querySkuDetails runs only when setup reports OK
        // and is launched in lifecycleScope because it suspends.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.e(TAG, "onBillingSetupFinished: ${billingResult.responseCode}",)
                if (billingResult.responseCode ==
                    BillingClient.BillingResponseCode.OK) {
                    lifecycleScope.launch {
                        //如果能连接上google服务，获取商品信息
                        querySkuDetails()
                    }
                } else {
                    Toast.makeText(requireContext(), "抱歉，您所在的地区不支持Google服务，请绑定自己的地区为非中国大陆",Toast.LENGTH_SHORT).show()
                    Toast.makeText(requireContext(), "请联系开发者", Toast.LENGTH_SHORT).show()
                }
            }
            // Fires when the connection to the billing service drops; only the two toasts are
            // shown and nothing is retried here.
            override fun onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected: ", )

                Toast.makeText(requireContext(), "抱歉，您所在的地区不支持Google服务，请检查网络并安装google商店",Toast.LENGTH_SHORT).show()
                Toast.makeText(requireContext(), "请联系开发者", Toast.LENGTH_SHORT).show()
            }
        })
    }

    //检索sku
    private suspend fun querySkuDetails() {
        // The list holds exactly one id, so the query returns at most one SkuDetails and pay runs
        // at most once.
        val skuList = ArrayList<String>()
        skuList.add(defaultPurchaseId)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        //耗时操作使用IO线程
        val skuDetailsResult = withContext(Dispatchers.IO) {
            billingClient.querySkuDetails(params.build())
        }
        // A null list means pay is never called and the user sees no message.
        skuDetailsResult.skuDetailsList?.forEach {
            pay(it)
        }
    }

    //开始付款
    private fun pay(skuDetails : SkuDetails){
        // 创建BillingFlowParams对象，包含了要购买的商品的详细信息。可以通过设置setSkuDetails()方法来指定要购买的商品的SkuDetails对象
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        // 调用launchBillingFlow方法来启动购买流程
        val responseCode = billingClient.launchBillingFlow(requireActivity(), billingFlowParams)
        // This code only says whether the purchase screen launched; the actual purchase result
        // comes through purchasesUpdatedListener.
        Log.e(TAG, "pay: ${responseCode.responseCode}")
    }

    //消费商品
    private suspend fun handlePurchase(purchase: Purchase) {
        // 创建一个ConsumeParams对象，设置请求参数，其中PurchaseToken为purchase.getPurchaseToken()
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        // Consuming the purchase lets the same product be bought again, so a user can donate the
        // same amount more than once.
        val consumeResult : ConsumeResult = withContext(Dispatchers.IO) {
            billingClient.consumePurchase(consumeParams)
        }
        // The toast is shown from a main-thread scope, whatever thread the consume call resumed
        // on.
        MainScope().launch {
            if (consumeResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // 消费成功，处理响应结果
                Toast.makeText(requireContext(),getString(R.string.donate_success),Toast.LENGTH_SHORT).show()
            } else {
                // 消费失败，处理错误信息
                Toast.makeText(requireContext(),getString(R.string.donate_fail),Toast.LENGTH_SHORT).show()
            }
        }
    }
}

/*
 * Hosts the purchase flow: it inflates its layout, adds a PurchaseFragment on first creation, and
 * forwards each page state from PurchaseViewModel to handleViewData together with the handler
 * paired with it. Launch data travels through newIntent's extras, an optional news analytics
 * payload and a result code, which onCreate reads back and hands to the view model. Back presses
 * and touches outside the window are also reported to the view model.
 */
package com.elnoro.phoenix.ema.view.signin.purchase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import arrow.core.None
import arrow.core.Option
import arrow.core.maybe
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.util.common.handleViewData
import com.elnoro.phoenix.ema.util.common.isClickOutside
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewState
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewStateAndHandler
import org.koin.android.viewmodel.ext.android.viewModel

internal class PurchaseActivity : AppCompatActivity() {
  companion object {
    const val KEY_NEWS_INFO = "key_news_info"
    const val KEY_APP_DIRECT_CONVERSION = "key_app_direct_conversion"

    /**
     * newsInfo is stored only when present, while resultCode has no default and is always stored.
     */
    fun newIntent(
      context: Context,
      newsInfo: Option<NewsAnalyticsPayload> = None,
      resultCode: Int
    ): Intent =
      Intent(context, PurchaseActivity::class.java).apply {
        newsInfo.map { putExtra(KEY_NEWS_INFO, it) }
        putExtra(KEY_APP_DIRECT_CONVERSION, resultCode)
      }
  }

  private val purchaseViewModel: PurchaseViewModel by viewModel()

  override fun onBackPressed() {
    // The view model learns of the cancel before the default back handling runs.
    purchaseViewModel.onSubscribeCancel()
    super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_purchase)

    // Attach the fragment only on first creation, not after a restore
    (savedInstanceState == null).maybe {
      supportFragmentManager.beginTransaction()
        .replace(R.id.container, PurchaseFragment.createInstance())
        .commit()
    }

    purchaseViewModel.pageState
      .observe(this, Observer {
        // Each emission is treated as a state paired with its handler, split into first and
        // second.
        val pair = it as PurchaseViewStateAndHandler<PurchaseViewState>
        handleViewData(
          pair.first,
          pair.second as ViewHandler<PurchaseViewState>,
          purchaseViewModel
        )
      })

    intent.getParcelableExtra<NewsAnalyticsPayload>(KEY_NEWS_INFO)?.let {
      purchaseViewModel.setNewsPayload(it)
    }

    // -1 stands in when the extra is missing, for example when the activity was started without
    // newIntent.
    purchaseViewModel.setResultCode(intent.getIntExtra(KEY_APP_DIRECT_CONVERSION, -1))
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // A touch outside the window shows loading and consumes the event; any other touch returns
    // false and stays unhandled.
    if (isClickOutside(this, event)) {
      purchaseViewModel.showLoading()
      return true
    }

    return false
  }
}

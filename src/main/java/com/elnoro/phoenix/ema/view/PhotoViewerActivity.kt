/*
 * Shows a story's photos in a swipeable pager and routes share actions through a view model.
 * onCreate sets up the toolbar and page listener, subscribes to the view model's state, and then
 * passes the intent extras to setLeadItems. Each emitted event goes to handleEvent: PhotoViewState
 * rebuilds the pager, OpenShareEvent hands the story to the shared share helper, and
 * OpenShareConfirmationEvent launches the prepared intent. Swipes and the share menu report the
 * visible page index to the view model, and a share result is unpacked and sent back to it.
 */
package com.elnoro.phoenix.ema.view

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.gallery.OpenShareConfirmationEvent
import com.elnoro.phoenix.ema.gallery.OpenShareEvent
import com.elnoro.phoenix.ema.gallery.GalleryViewModel
import com.elnoro.phoenix.ema.gallery.PhotoViewState
import com.elnoro.phoenix.ema.gallery.ViewEvent
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.common.logError
import com.elnoro.phoenix.ema.view.adapter.PhotosPagerAdapter
import kotlinx.android.synthetic.main.activity_photo_viewer.*
import org.koin.android.viewmodel.ext.android.viewModel

class PhotoViewerActivity : AppCompatActivity() {

    /**
     * Resolved lazily through Koin's viewModel delegate, so the instance is tied to this activity
     * and outlives configuration changes.
     */
    private val photoViewModel: GalleryViewModel by viewModel()

    /**
     * All events should be handled in the 'when' branch
     * This is done so that we don't have "else" branches and hence forces
     * us to handle every event
     */
    private fun handleEvent(event: ViewEvent?) {
        return when (event) {
            is PhotoViewState -> showPhotos(event)
            is OpenShareEvent -> shareDetails(event.content, event.sectionTitle, event.storyTitle, event.params)
            is OpenShareConfirmationEvent -> startShareActivity(event.intent)
            // The observed type is nullable, so a null emission is logged here rather than
            // crashing.
            null -> logError(TAG, "data should not be null")
        }
    }

    private fun shareDetails(content: String, sectionTitle: String, storyTitle: String, params: Map<String, String>){
        AndroidCommons.shareStory(this, content, sectionTitle, storyTitle, params)
    }
    private fun showPhotos(state: PhotoViewState) {
        // A fresh adapter replaces any earlier pages, so pager positions always index into this
        // state's leadItems.
        photosViewPager.adapter = PhotosPagerAdapter(supportFragmentManager, state.leadItems)
    }

    private fun setupPageListener() {
        photosViewPager.addOnPageChangeListener(
            object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // The position is the zero-based index of the newly shown page, matching the
                    // list given to the adapter.
                    photoViewModel.onPhotoViewed(position)
                }
            }
        )
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        // The empty title leaves only the up arrow, which onOptionsItemSelected handles as
        // android.R.id.home.
        actionBar?.title = ""
    }

    private fun startShareActivity(data: Intent) {
        startActivity(data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code are ignored after the superclass call.
        if (requestCode == HomeActivity.SHARE_REQUEST_CODE) {
            val comp: ComponentName? = data?.component
            if (comp != null) {
                // Only a non-empty component name goes on to extract the package name and the
                // share extras.
                if (!TextUtils.isEmpty(comp.flattenToShortString())) {
                    val packageName = comp.packageName
                    val extras = data?.extras
                    // A missing title becomes an empty string, matching how onCreate reads its
                    // extras.
                    val sectionTitle = extras?.getString("currentSectionTitle") ?: ""
                    val storyTitle = extras?.getString("storyTitle") ?: ""
                    val params = extras?.getSerializable("params") as java.util.HashMap<String, String>
                    photoViewModel.shareStory(data!!, sectionTitle, storyTitle, packageName, params)
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_viewer)

        setupToolbar()
        setupPageListener()

        // The observer is registered before setLeadItems, so the state that call produces reaches
        // handleEvent.
        photoViewModel.state.observe(this,
            Observer<ViewEvent?> { data ->
                handleEvent(data)
            })

        val bundle = intent.extras
        // Without extras, setLeadItems is never called and the pager keeps no adapter.
        bundle?.apply {
            val leadItems: List<LeadItem> = getSerializable("leadItem") as List<LeadItem>
            val storyTitle: String = getString("newsTitle") ?: ""
            val sectionName: String = getString("sectionName") ?: ""
            val storyId: String =getString("newsId") ?: ""
            val storyByline: String = getString("newsByLine") ?: ""
            val urlPath = getString("newsUrlKey") ?: ""
            photoViewModel.setLeadItems(leadItems, storyTitle, sectionName, storyId, storyByline, urlPath)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.photo_viewer_menu, menu)
        return true
    }

    override fun onDestroy() {
        // Ads are stopped before the superclass tears the activity down.
        photoViewModel.stopAds()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when {
            item?.itemId == android.R.id.home -> {
                // Ends this screen and returns to the previous one.
                finish()
                true
            }
            item?.itemId == R.id.sharePhotoViewer -> {
                // currentItem is the index of the visible page, so the share applies to that
                // photo.
                photoViewModel.shareLeadItem(photosViewPager.currentItem)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object
}

/*
 * Covers the kiosk's issue modules: the newest-issue card, the publication list and the archive
 * teaser, checked on live pages. It also covers cover placeholders, the blur transformation and
 * the newest-issue title size. The page tests grant an issue with Content.grant, switch Issues
 * online, open a Kiosk page and wait for the views they need. They then check the catalog handed
 * to the started viewer. The remaining tests build adapters, view holders and a module directly
 * against the Robolectric application, without a screen.
 */
package dk.velrotor.newest_issue

import android.graphics.Bitmap
import android.graphics.Typeface
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage
import com.velrotor.reader.base.model.json.modules.SectionModuleConfiguration
import dk.velrotor.article_teaser.BlurTransformation
import dk.velrotor.publication.PublicationAdapter
import dk.velrotor.section.SectionAdapter
import org.junit.Assert.assertNotNull
import org.robolectric.RuntimeEnvironment
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.utils.UserConfig
import com.squareup.moshi.Moshi
import com.velrotor.reader.base.model.json.modules.ModuleConfigurationAdapterFactory
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import launcher.Content
import launcher.Issues
import launcher.Kiosk
import launcher.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The issue modules of the kiosk's "Ausgaben" and "Archiv" pages, for the region picked (Brandenburg unless said). */
@RunWith(RobolectricTestRunner::class)
class IssueModulesTest {
    /**
     * A tap starts the viewer without the intent being recorded at once, so the test polls until
     * one is there.
     */
    private fun opened(kiosk: Kiosk) = waitFor { shadowOf(kiosk.activity).nextStartedActivity }

    @Test
    fun newestIssueShowsTheCoverAndDateOfTheRegionsNewestIssueInTheConfiguredFontAndATapOpensIt() {
        Content.grant("BM", 2001)
        Issues.online()
        val kiosk = Kiosk(page = 3)
        // Waits for the title to get text, because the newest issue is filled in after the page
        // opens.
        val title = kiosk.find<TextView>(R.id.newest_issue_title) { it.text.isNotEmpty() }
        assertEquals("15.12.2026", title.text.toString())
        // Any typeface other than the default shows that the configured font was applied.
        assertNotEquals(Typeface.DEFAULT, title.typeface)
        kiosk.find<View>(R.id.newest_issue_cover).performClick()
        val viewer = opened(kiosk)
        // The newest issue opens in SpreadActivity with catalog 2001, the granted issue.
        assertEquals(SpreadActivity::class.java.name, viewer.component!!.className)
        assertEquals(2001, (viewer.getSerializableExtra("com.velrotor.reader.catalog") as Catalog).catalogId)
    }

    @Test
    fun publicationListsTheRegionsIssuesWithTheirDatesAndATapOpensOne() {
        Content.grant("BM", 1901)
        Issues.online()
        val kiosk = Kiosk(page = 3)
        val list = kiosk.find<RecyclerView>(R.id.publication_recycler_view) { it.childCount == 2 }
        // This list formats dates as day and month only, so the two issues a year apart show the
        // same text.
        assertEquals(listOf("15.12.", "15.12."), (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_publication_date).text.toString() })
        // The tap goes to the cover image inside the row; the second row is issue 1901.
        list.getChildAt(1).findViewById<View>(R.id.publication_iv).performClick()
        assertEquals(1901, (opened(kiosk).getSerializableExtra("com.velrotor.reader.catalog") as Catalog).catalogId)
    }

    @Test
    fun archiveTeaserShowsTheIssueOfAYearAgoAndIsHiddenWhereThereIsNone() {
        Content.grant("BM", 1901)
        Issues.online()
        val kiosk = Kiosk(page = 1)
        val row = kiosk.find<RecyclerView>(R.id.archive_teaser_module_recycler) { it.childCount == 1 }.getChildAt(0)
        // The teaser titles its single issue relative to today, and issue 1901 is the one a year
        // back.
        assertEquals("Vor 1 Jahr", row.findViewById<TextView>(R.id.archive_teaser_item_title).text.toString())
        row.performClick()
        assertEquals(1901, (opened(kiosk).getSerializableExtra("com.velrotor.reader.catalog") as Catalog).catalogId)

        // Berlin's titles have no issue of a year ago: the module never shows, the others do
        UserConfig.setSelectedRegionId(1, "1")
        val berlin = Kiosk(page = 1)
        // Locates the page's module list through the archive list. After a wait and a looper drain
        // it must hold two items, so the teaser added no row for this region.
        val modules = berlin.moduleList(berlin.find<RecyclerView>(R.id.archive_list) { it.childCount > 0 })
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(2, modules.adapter!!.itemCount)
    }

    @Test
    fun coversWithoutImagesShowTheirPlaceholderAndBlurredCoversKeepTheirProportions() {
        val app = RuntimeEnvironment.getApplication()
        val parent = FrameLayout(app)
        val page = ProvisionalSectionFrontPage()
        // Each adapter's view holder is bound to a page or issue without image data, and an image
        // drawable must still be set on its view.
        val front = FrontPageAdapter().onCreateViewHolder(parent, 0) as FrontPageAdapter.FrontPageViewHolder
        front.bindImage(page)
        assertNotNull(front.itemView.findViewById<ImageView>(R.id.image).drawable)
        val section = SectionAdapter(null, SectionModuleConfiguration()).onCreateViewHolder(parent, 0) as SectionAdapter.SectionViewHolder
        section.bindImage(page, SectionModuleConfiguration())
        assertNotNull(section.itemView.findViewById<ImageView>(R.id.c).drawable)
        val issue = ProvisionalKt.ProvisionalItem("BM", 1, 1, 1, 1, "2026-12-15", null, null, "BM/1", null, null, 0, false, "15.12.2026", null)
        // The adapter gets the day-and-month pattern that also produces the "15.12." dates seen on
        // the publication page.
        val publication = PublicationAdapter(null, false, "dd.MM.").onCreateViewHolder(parent, 0) as PublicationAdapter.ProvisionalViewHolder
        publication.bind(issue)
        assertNotNull(publication.imageView.drawable)

        val pool = Glide.get(app).bitmapPool
        // A 640 by 960 bitmap comes back as 10 by 15, each side divided by 64, so the 2:3 ratio is
        // kept.
        val blurred = BlurTransformation().transform(app, BitmapResource.obtain(Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888), pool)!!, 640, 960).get()
        assertEquals(listOf(10, 15), listOf(blurred.width, blurred.height))
    }

    @Test
    fun aNewestIssueTitleBelowThirteenKeepsItsSize() = listOf(12f, 12.5f).forEach { size ->
        val app = RuntimeEnvironment.getApplication()
        val module = Issues.entry.vlModuleFactory().create("VLModuleNewestIssue")!!
        module.setup(Moshi.Builder().add(ModuleConfigurationAdapterFactory()).build().adapter(ModuleItemConfiguration::class.java)
            .fromJson("""{"moduleId": "VLModuleNewestIssue", "title": "Neueste Ausgabe", "titleFontSize": $size}""")!!, null, null, null)
        val title = module.createViewHolder(LayoutInflater.from(app), FrameLayout(app)).itemView.findViewById<TextView>(R.id.newest_issue_title)
        // applyDimension converts the sp size to pixels with the display's metrics; the text size
        // must match within 0.01 px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app.resources.displayMetrics), title.textSize, 0.01f)
    }
}

/*
 * Robolectric tests that launch the activity with its bundled assets and drive it through the play
 * bar views and the view model. They check the resulting state, player, dialogs and started
 * intents. The helpers find views by position in the tree MainActivity builds: the content's first
 * child is the PlayBar, whose children are the carousel, the selection label and the button row. A
 * test that restarts or replaces the config relies on onCreate reassigning StartupConfig.startup.
 */
package com.renvolia.templateapp

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import appcore.StartupConfig
import carousel.MenuOptionType.*
import carousel.PlayBarCarousel
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.startup.Startup
import metadata.MetaDataState.*
import offline.DownloadHelper
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import playback.Player
import playbaritems.*
import playbarview.PlayBar
import playbarview.PlayBarState.*
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var c: ActivityController<MainActivity>
    private val a get() = c.get()
    private val vm get() = a.vm
    private val bar get() = a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as PlayBar
    private val carousel get() = bar.getChildAt(0) as PlayBarCarousel
    /**
     * The carousel's only child is its pages layout, so page i is item i's TextView.
     */
    private fun page(i: Int) = (carousel.getChildAt(0) as ViewGroup).getChildAt(i) as TextView
    private fun tap(label: String) = (bar.getChildAt(2) as ViewGroup).let { row ->
        (0 until row.childCount).map(row::getChildAt).first { (it as TextView).text == label }.performClick()
    }
    private fun item(i: Int) = PlayBarItems.getItems().value!![i].getItem()!!
    private fun playing() = Player.getCurrentService()?.getTitle()
    /**
     * Long-pressing a page opens the menu; the latest dialog's shadow gives its title and rows.
     */
    private fun menu(page: Int) = page(page).performLongClick().let { shadowOf(ShadowAlertDialog.getLatestAlertDialog()) }
    /**
     * Clicks the row whose label matches and returns the intent the activity started, if any.
     */
    private fun choose(page: Int, row: String) = menu(page).run { clickOnItem(items.indexOf(row)) }.let { shadowOf(a).nextStartedActivity }
    /**
     * Menu option kinds the view model builds for item 1 in the given state, without opening a
     * dialog.
     */
    private fun rows(state: metadata.MetaDataState) = vm.buildMenuOptions(state, PlayBarItem(item(1))).map { it.type }

    @Before
    fun start() {
        // setup drives the activity through create, start and resume, then makes it visible.
        c = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @Test
    fun startAttachesThePlayBar() {
        assertEquals(COLLAPSED, vm.playBarState.value)
        assertEquals(listOf("City FM", "Coast Radio", "Morning Show", "Night Talk"), (0..3).map { "${page(it).text}" })
        assertEquals(listOf(true, true, true, false),
            listOf(vm.previousEnabled, vm.nextEnabled, vm.sleepTimerAvailable, vm.busy).map { it.value })
    }

    @Test
    fun tapExpandsAndBackCollapsesBeforeItFinishes() {
        // The tap requests EXPANDED, which shows the button row; the first back press then
        // collapses it instead of finishing.
        bar.performClick()
        assertTrue(bar.getChildAt(2).isShown)
        a.onBackPressed()
        assertEquals(COLLAPSED, bar.getState())
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun expandHintShowsOnlyOnTheFirstStart() {
        // A second activity starts in the same test; the toast count spans both starts, so only
        // the first start showed the hint.
        start()
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun closeFinishesAndDestroyStopsFollowingTheVM() {
        tap("Close")
        assertTrue(a.isFinishing)
        // After destroy, changes to the view model, player and item list must no longer reach the
        // views. The bar stays COLLAPSED, the old pages remain and busy keeps its set value.
        c.destroy()
        vm.busy.value = true
        item(0).play()
        vm.playBarStateListener.onPlayBarStateChanged(EXPANDED)
        PlayBarItems.setItems(emptyList())
        a.onBackPressed()
        assertEquals(EXPANDED to COLLAPSED, vm.playBarState.value to bar.getState())
        assertNotNull(page(3))
        assertTrue(vm.busy.value!!)
    }

    @Test
    fun carouselPagesSetBusySelectionAndPlayStations() {
        // Tapping a station page plays it and fills the selection label; tapping that label clears
        // the selection.
        page(1).performClick()
        assertEquals("Coast Radio" to "Coast Radio", playing() to "${(bar.getChildAt(1) as TextView).text}")
        bar.getChildAt(1).performClick()
        assertNull(vm.selectedItem.value)
        // With each page one carousel width w wide, an offset of 2w+10 rounds to page 2, and w-10
        // rounds back to page 1.
        carousel.scrollTo(carousel.width * 2 + 10, 0)
        assertTrue(vm.busy.value!!)
        carousel.scrollTo(carousel.width - 10, 0)
        assertFalse(vm.busy.value!!)
    }

    @Test
    fun playerChangesUpdateTheBar() {
        vm.busy.value = true
        vm.nextEnabled.value = false
        item(2).play()
        // Playing on-demand item 2 hides the secondary row, clears busy and enables Next; playing
        // station 0 shows the row again.
        assertEquals(listOf(false, false, true), listOf(vm.secondaryVisible, vm.busy, vm.nextEnabled).map { it.value })
        item(0).play()
        assertTrue(vm.secondaryVisible.value!!)
    }

    @Test
    fun previousAndNextWrapAround() {
        item(3).play()
        // From the last item, wrapping around gives page 0 as the next item's shared-element view.
        val next = carousel.getTransitionPairsForNextItem().single()
        assertEquals(page(0) to "play_bar_item_0", next.first to next.second)
        tap("Next")
        assertEquals("city" to "City FM", StartupConfig.getCurrentStation()?.getStationId() to playing())
        tap("Previous")
        assertEquals("Night Talk", playing())
    }

    @Test
    fun endSeeksTwoSecondsBeforeTheEndAndStartToZero() {
        item(2).play()
        tap("End")
        assertEquals(88000L, Player.getPositionMs())
        tap("Start")
        assertEquals(0L, Player.getPositionMs())
        item(3).play()
        tap("End")
        assertEquals(0L, Player.getPositionMs())
    }

    @Test
    fun longTapOpensTheMenuAndDismissClosesIt() {
        item(0).play()
        assertEquals("City FM", menu(0).title)
        val menu = menu(2)
        assertEquals(listOf("Morning Show", "Share", "Download"), listOf(menu.title) + menu.items.take(2))
        assertTrue(page(2).isActivated)
        vm.busy.value = true
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // The dismiss listener arrives as a message on the main looper, so the looper is idled
        // before checking that closeMenu cleared busy and the highlight.
        shadowOf(a.mainLooper).idle()
        assertFalse(vm.busy.value!! || page(2).isActivated)
    }

    @Test
    fun shareSendsTheCurrentStation() {
        // The menu is opened on page 1, yet the text is the current station's, which onCreate set
        // to the first station. The chooser holds the send intent under EXTRA_INTENT.
        val send = choose(1, "Share").getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("City FM https://example.com/city", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun contactRowsStartTheirIntents() {
        // Tapping page 0 first puts the player on a live station before the contact rows are
        // chosen.
        page(0).performClick()
        assertEquals("tel:+441234567890", "${choose(0, "Call the studio").data}")
        assertEquals("https://wa.me/441234567892", "${choose(0, "WhatsApp").data}")
        val sms = choose(0, "SMS")
        assertEquals("smsto:+441234567891 Hello studio", "${sms.data} ${sms.getStringExtra("sms_body")}")
        assertEquals("studio@example.com", choose(0, "Email").getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        // The record row is expected to collapse the expanded bar and open mail to both configured
        // addresses.
        vm.expandPlayBar()
        val record = choose(0, "Record a message")
        assertEquals("mailto: 2", "${record.data} ${record.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.size}")
        assertEquals(COLLAPSED, vm.playBarState.value)
    }

    @Test
    fun contactRowsNeedAValueAndAState() {
        assertEquals(listOf(SHARE), rows(NONE))
        assertEquals(listOf(SHARE, CALL_US, WHATS_APP, TEXT_US, EMAIL_US, RECORD_MESSAGE), rows(ON_DEMAND))
        // A config without email, phone or record addresses leaves only Share, even in the live
        // state. This replacement lasts until the next onCreate.
        StartupConfig.startup = Startup(JSONObject("""{"email": "", "recordMessageEmails": []}"""))
        assertEquals(listOf(SHARE), rows(LIVE))
    }

    @Test
    fun setDefaultStationOpensTheNextStartOnIt() {
        page(1).performClick()
        // Saving the default and restarting must open on that station, and the row is no longer
        // offered for the current default.
        choose(1, "Set as default station")
        start()
        assertEquals("coast", StartupConfig.getCurrentStation()?.getStationId())
        page(1).performClick()
        assertFalse(SET_AS_DEFAULT_STATION in rows(LIVE))
    }

    /**
     * For on-demand items the second option is the download row, whose type follows the download
     * state.
     */
    private fun download(item: ODItem) = vm.buildMenuOptions(ON_DEMAND, PlayBarItem(item))[1]

    /**
     * A file URI makes URL.openStream read a local file, and its last path segment becomes the
     * stored name.
     */
    private fun itemOf(file: File) = ODItem(JSONObject().put("url", "${file.toURI()}"))

    @Test
    fun downloadFetchesTheUrlAndDeleteRemovesTheFile() {
        val item = itemOf(File(a.cacheDir, "episode.mp3").apply { writeText("audio") })
        download(item).action()
        // The download runs on its own thread, so the test polls until the final file exists.
        while (!DownloadHelper.isDownloaded(item)) Thread.sleep(10)
        assertEquals("audio", File(a.filesDir, "episode.mp3").readText())
        assertEquals(DELETE_DOWNLOAD, download(item).type)
        download(item).action()
        assertEquals(START_DOWNLOAD, download(item).type)
    }

    @Test
    fun cancelStopsTheDownloadAndDropsThePartialFile() {
        val source = File(a.cacheDir, "live.mp3")
        // A named pipe keeps the download's read blocked until this test writes, so the job stays
        // in progress; the host needs mkfifo.
        ProcessBuilder("mkfifo", "$source").start().waitFor()
        val item = itemOf(source)
        download(item).action()
        val partial = File(a.filesDir, "live.mp3.part")
        source.outputStream().use { writer ->
            writer.write(1)
            // Waits until the thread has written the first byte into the .part file.
            while (partial.length() == 0L) Thread.sleep(10)
            assertEquals(CANCEL_DOWNLOAD, download(item).type)
            download(item).action()
            // cancelDownload deletes the partial file itself, so it is gone while the thread is
            // still blocked reading.
            assertFalse(partial.exists())
        }
        // Start is offered again because cancel removed the job's entry, whatever the thread is
        // still doing.
        assertEquals(START_DOWNLOAD, download(item).type)
    }
}

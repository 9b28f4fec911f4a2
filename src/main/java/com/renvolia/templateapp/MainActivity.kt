/*
 * Single screen that loads the startup and language assets into shared singletons, picks the
 * current station and builds the play bar views around the play bar view model. The view model
 * calls back through the PlayBarHost methods here to show menus, start intents, download and
 * switch stations. Back presses go through the lifecycle manager first.
 */
package com.renvolia.templateapp

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import appcore.StartupConfig
import applifecycle.AppLifecycleManager
import carousel.PlayBarCarousel
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.languages.LanguagesFeedRepo
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.viewmodel.view.playbar.PhoneAndTabletPlayBarVM
import common.PreferencesManager
import downloads.DownloadRequest
import intents.EmailMessage
import intents.PhoneNumber
import intents.ShareContent
import intents.WhatsAppChat
import menu.MenuHeader
import menu.MenuOption
import offline.DownloadHelper
import org.json.JSONObject
import playback.Player
import playbarview.PlayBar
import stations.DefaultStationRepo
import transitions.TransitionProvider

class MainActivity : Activity(), PhoneAndTabletPlayBarVM.PlayBarHost {

    lateinit var vm: PhoneAndTabletPlayBarVM

    private val lifecycleManager = AppLifecycleManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Preferences and the download directory are set up before anything reads the default
        // station or starts a download.
        PreferencesManager.init(this)
        DownloadHelper.init(this)
        StartupConfig.startup = Startup(readAsset("startup.json"))
        LanguagesFeedRepo.languages = Languages(readAsset("languages.json"))
        // Must follow the startup assignment, because the default is looked up among its stations.
        // With no saved default the first station is used, and with no stations none.
        StartupConfig.setCurrentStation(
            DefaultStationRepo.getDefaultStation() ?: StartupConfig.startup.stations.firstOrNull()
        )
        vm = PhoneAndTabletPlayBarVM().apply {
            strings = LanguagesFeedRepo.strings
            player = Player
            appLifecycleManager = lifecycleManager
        }

        val carousel = PlayBarCarousel(this)
        val selected = TextView(this).apply { setOnClickListener { vm.clearSelectedItem() } }
        val buttons = LinearLayout(this)
        // mapOf keeps insertion order, so Previous is child 0 and Next child 1 of buttons, which
        // the two observers below depend on.
        mapOf<String, () -> Unit>(
            "Previous" to vm::navigatePrevious, "Next" to vm::navigateNext, "Start" to vm::seekToStart,
            "End" to vm::skipToEnd, "Close" to vm::closeHost
        ).forEach { (label, action) ->
            buttons.addView(Button(this).apply { text = label; setOnClickListener { action() } })
        }
        vm.previousEnabled.observeForever { buttons.getChildAt(0).isEnabled = it }
        vm.nextEnabled.observeForever { buttons.getChildAt(1).isEnabled = it }
        // The carousel is the first child, the one a collapsed PlayBar keeps visible; the
        // selection label and buttons show only when expanded.
        val playBar = PlayBar(this).apply {
            addView(carousel)
            addView(selected)
            addView(buttons)
        }
        setContentView(playBar)

        vm.attach(this)
        vm.selectedItem.observeForever { selected.text = it?.getTitle() }
        playBar.bind(vm.playBarState, vm.playBarStateListener)
        carousel.bind(vm.playBarItems, vm.carouselListener, vm::onItemMenuRequested)
    }

    /**
     * Reads the whole asset as UTF-8 text; a missing asset or malformed JSON throws out of
     * onCreate.
     */
    private fun readAsset(name: String) = JSONObject(assets.open(name).reader().use { it.readText() })

    override fun onBackPressed() {
        // Default handling, which finishes the activity, runs only when no expanded play bar
        // consumed the press.
        if (!lifecycleManager.onBackPressed()) super.onBackPressed()
    }

    override fun onDestroy() {
        vm.cleanUp()
        super.onDestroy()
    }

    override fun showMenu(item: MenuHeader, options: List<MenuOption>) {
        // Choosing a row also dismisses the dialog, so vm.closeMenu follows every menu, whether a
        // row was chosen or it was cancelled.
        AlertDialog.Builder(this)
            .setTitle(item.title)
            .setItems(options.map { it.title }.toTypedArray()) { _, which -> options[which].action() }
            .setOnDismissListener { vm.closeMenu() }
            .show()
    }

    override fun composeEmail(item: EmailMessage) = composeFeedbackEmail(item.to)

    override fun composeFeedbackEmail(emailAddresses: Array<String>) =
        startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_EMAIL, emailAddresses))

    override fun dialNumber(item: PhoneNumber) =
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.number)))

    override fun composeSms(item: PhoneNumber, message: String) =
        startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + item.number)).putExtra("sms_body", message))

    override fun openWhatsAppChat(item: WhatsAppChat) =
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + item.number)))

    override fun shareStation(item: ShareContent) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, item.subject)
            .putExtra(Intent.EXTRA_TEXT, item.text)
        startActivity(Intent.createChooser(send, item.chooserTitle))
    }

    override fun downloadItem(item: DownloadRequest) = DownloadHelper.downloadItem(item)

    override fun showStation(stationId: String, autoPlay: Boolean, transitionProvider: TransitionProvider?) {
        // An unknown id leaves the current station unchanged. A match becomes current and plays
        // only when autoPlay is set.
        StartupConfig.startup.stations.firstOrNull { it.getStationId() == stationId }?.let { station ->
            StartupConfig.setCurrentStation(station)
            if (autoPlay) station.play()
        }
    }

    override fun close() = finish()
}

/*
 * Drives the phone and tablet play bar. It exposes its state to the UI as LiveData: expanded or
 * collapsed, the item list, busy, previous/next availability, the selected item, secondary info
 * visibility and sleep timer availability. Events from the player, the carousel and the play bar
 * view arrive through listener objects that update those values and keep disposers for teardown.
 * User actions such as sharing, contacting the station, downloading and opening stations go to a
 * PlayBarHost. The host is held from attach until cleanUp, and player, appLifecycleManager and
 * strings must be assigned before attach.
 */
package com.renvolia.templateapp.viewmodel.view.playbar

import android.view.View

import androidx.core.util.Pair
import androidx.lifecycle.MutableLiveData

import appcore.StartupConfig
import appcore.ViewModelDelegate

import applifecycle.AppLifecycleListener
import applifecycle.AppLifecycleManager

import carousel.MenuOptionType
import carousel.PlayBarCarouselListener
import carousel.PlayBarCarouselType

import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.languages.LanguagesFeedRepo
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.viewmodel.view.playbar.TAPlayBarVM
import com.renvolia.templateapp.viewmodel.adapter.playbar.PlayBarItemVM

import common.Icons
import common.PreferencesManager

import disposal.Disposer

import downloads.DownloadRequest
import downloads.Downloadable

import intents.EmailMessage
import intents.PhoneNumber
import intents.ShareContent
import intents.WhatsAppChat

import menu.MenuHeader
import menu.MenuOption

import metadata.MetaDataState
import metadata.MetaDataStates

import offline.DownloadHelper

import playback.PlayableItem
import playback.Player
import playback.PlayerEvent
import playback.PlayerListener
import playback.ServiceMetaData

import playbaritems.PlayBarItem
import playbaritems.PlayBarItems

import playbarview.PlayBar
import playbarview.PlayBarListener
import playbarview.PlayBarState

import sharing.createShareContent

import stations.DefaultStationRepo

import theme.ThemeColor

import transitions.TransitionProvider

import viewmodels.BaseVM

/**
 * Implements AppLifecycleListener so it can handle back presses; it subscribes in attach and
 * unsubscribes in cleanUp.
 */
class PhoneAndTabletPlayBarVM : BaseVM<Any>(), AppLifecycleListener {

    /**
     * Obtained through ViewModelDelegate; attach calls its setup before reading PlayBarItems.
     */
    val playBarVM: TAPlayBarVM by ViewModelDelegate(this, TAPlayBarVM::class)

    lateinit var strings: Languages.Language.Strings

    /**
     * UI-side callbacks. Every call goes through a nullable reference, so actions that fire before
     * attach or after cleanUp are dropped.
     */
    interface PlayBarHost {

        fun composeEmail(item: EmailMessage)

        fun composeFeedbackEmail(emailAddresses: Array<String>)

        fun dialNumber(item: PhoneNumber)

        fun downloadItem(item: DownloadRequest)

        fun openWhatsAppChat(item: WhatsAppChat)

        fun shareStation(item: ShareContent)

        fun showMenu(item: MenuHeader, options: List<MenuOption>)

        fun close()

        fun showStation(stationId: String, autoPlay: Boolean, transitionProvider: TransitionProvider?)

        fun composeSms(item: PhoneNumber, message: String)
    }

    // Play bar
    lateinit var playBarBgColor: ThemeColor
    /**
     * Stays UNKNOWN until attach sets EXPANDED or COLLAPSED. It is also written by the view
     * listener, by back presses and by collapsePlayBar and expandPlayBar.
     */
    val playBarState = MutableLiveData(PlayBarState.UNKNOWN)
    /**
     * Observers should subscribe after attach, because attach replaces this reference with the
     * instance returned by PlayBarItems.getItems().
     */
    var playBarItems = MutableLiveData<List<PlayBarItem>>()
        private set
    /**
     * Starts true. It is cleared by attach, by a current-item change and by closeMenu, and set
     * again when the carousel moves off the now-playing page.
     */
    val busy = MutableLiveData(true)

    // Player
    lateinit var player: Player

    // Carousel
    private var carouselType: PlayBarCarouselType? = null

    /**
     * Keeps the carousel's disposer and type so that cleanUp, closeMenu and the prev/next
     * transitions can reach the carousel later.
     */
    var carouselListener: PlayBarCarouselListener = object : PlayBarCarouselListener {

        override fun onPageChanged(playBarItem: PlayBarItem) {
            // For example, paging to any item whose type is not NOW_PLAYING marks the bar busy
            // until the current item changes or a menu closes.
            busy.value = playBarItem.getType() != PlayBarItem.Type.NOW_PLAYING
        }

        override fun onCarouselDisposerCreated(disposer: Disposer) {
            playBarDisposer = disposer
        }

        override fun onItemSelected(vm: PlayBarItemVM) {
            setSelectedItem(vm)
        }

        override fun onStationClicked(station: Startup.Station, transitionProvider: TransitionProvider?) {
            // Stations without an id are ignored; otherwise the host opens the station with
            // autoPlay set to true.
            station.getStationId()?.let { sId ->
                playBarHost?.showStation(sId, true, transitionProvider)
            }
        }

        override fun onCarouselReady(playBarCarouselType: PlayBarCarouselType) {
            // Stored for closeMenu and for the transition pairs looked up in navigatePrevious and
            // navigateNext; cleanUp resets it to null.
            carouselType = playBarCarouselType
        }
    }
        private set

    // Prev/next
    val previousEnabled = MutableLiveData<Boolean>()
    val nextEnabled = MutableLiveData<Boolean>()

    // Selected item
    val selectedItem = MutableLiveData<PlayBarItemVM>()

    // Player info
    val secondaryVisible = MutableLiveData<Boolean>()

    // Sleep timer
    val sleepTimerAvailable = MutableLiveData<Boolean>()

    // Other data
    lateinit var appLifecycleManager: AppLifecycleManager

    //
    // Listeners
    //
    private var playBar: PlayBar? = null

    val playBarStateListener = object : PlayBarListener {
        override fun onPlayBarStateChanged(state: PlayBarState) {
            // Mirrors the view's state into LiveData and tells the lifecycle manager whether the
            // bar is expanded.
            super.onPlayBarStateChanged(state)
            // Current play bar state
            playBarState.value = state

            appLifecycleManager.setPlayBarExpanded(state == PlayBarState.EXPANDED)
        }

        override fun onStateDisposerCreated(disposer: Disposer) {
            stateDisposer = disposer
        }

        // Keeps the view for later use and, when it is not already expanded, shows the expand hint
        // at most once per stored preference flag.
        override fun onPlayBarReady(playBar: PlayBar) {
            this@PhoneAndTabletPlayBarVM.playBar = playBar
            if (playBar.getState() != PlayBarState.EXPANDED) {
                // When the preference store or its preferences are missing, the chain yields null,
                // and null == false is false, so no hint is shown.
                val showCta =
                    PreferencesManager.getStore()?.getPreferences()
                        ?.getBoolean("have_performed_exp_play_bar_cta", false) == false
                if (showCta) {
                    playBar.showExpandHint()

                    // The flag is written only after the hint is shown, so later ready calls see
                    // true and skip it.
                    PreferencesManager.getStore()?.getPreferences()?.let { preferences ->
                        val editor = preferences.edit()
                        editor.putBoolean("have_performed_exp_play_bar_cta", true)
                        // apply stores the change without blocking the caller.
                        editor.apply()
                    }
                }
            }
        }

    }

    /**
     * Registered on the player in attach and removed in cleanUp.
     */
    private val currentItemListener = object : PlayerListener {
        override fun onCurrentItemChanged(item: PlayableItem?) {
            // A new current item updates the secondary-info flag, recomputes prev/next and clears
            // busy.
            updatePlayerStation(item)
            refreshNavigation()
            busy.value = false
        }

        override fun onPlayerEvent(event: PlayerEvent?) {
        }
    }

    /**
     * Handed over by the view and carousel listeners; cleanUp disposes both and clears them.
     */
    private var stateDisposer: Disposer? = null
    private var playBarDisposer: Disposer? = null

    private var playBarHost: PlayBarHost? = null

    /**
     * Preconditions are that player and appLifecycleManager are already set, since both are
     * lateinit and used here. strings must be set before any menu is built.
     */
    fun attach(playBarHost: PlayBarHost, expanded: Boolean = false) {
        // Set host
        this.playBarHost = playBarHost

        // Get play bar items
        playBarVM.setup()
        // The items must be assigned before refreshNavigation below, which reads their count.
        playBarItems = PlayBarItems.getItems()

        // Current play bar state
        playBarState.value = if (expanded) PlayBarState.EXPANDED else PlayBarState.COLLAPSED

        // The listener is added before the initial refresh, so changes after this point are also
        // reflected.
        player.addListener(currentItemListener)
        refreshNavigation()
        // Seeds the secondary-info flag from whatever is already playing, because the listener
        // only reports later changes.
        updatePlayerStation(player.getCurrentService())
        busy.value = false

        // Sleep timer
        sleepTimerAvailable.value =
            StartupConfig.getFeatures(Startup.FeatureType.SLEEP_TIMER).firstOrNull() != null

        // Subscribe to app lifecycle
        appLifecycleManager.subscribe(this)
    }

    /**
     * Returns without a menu when the VM has no play bar item. The header comes from the current
     * service metadata when the item is the player's current service; otherwise it uses the item's
     * images and the VM's title and subtitle, with empty strings in place of nulls.
     */
    fun onItemMenuRequested(playBarItemVM: PlayBarItemVM) {
        val playBarItem = playBarItemVM.getPlayBarItem() ?: return
        val item = playBarItem.getItem()

        playBarHost?.showMenu(
            if (item == player.getCurrentService())
                buildServiceItem(StartupConfig.getCurrentServiceMetaData())
            else
                MenuHeader(
                    playBarItem.getItem()?.getImageUrl(),
                    playBarItem.getItem()?.getImageErrorUrl(),
                    playBarItem.getItem()?.getImageErrorRes(),
                    playBarItemVM.getTitle() ?: "",
                    playBarItemVM.getSubtitle() ?: ""
                ),
            buildMenuOptions(MetaDataStates.getCurrentState(), playBarItem)
        )
    }

    /**
     * Closes the menu through the carousel if one has reported ready, and always clears busy.
     */
    fun closeMenu() {
        carouselType?.closeMenu()
        busy.value = false
    }

    /**
     * The base handler runs first; this one only changes an expanded bar to collapsed and leaves
     * every other state as it is.
     */
    override fun onBackPressed() {
        super<AppLifecycleListener>.onBackPressed()
        // Collapse the play bar if it is expanded
        if (playBarState.value == PlayBarState.EXPANDED)
            playBarState.value = PlayBarState.COLLAPSED
    }

    /**
     * Does nothing unless the player has a current service. The transition provider looks up its
     * pairs only when asked, and returns an empty list if the carousel is gone by then.
     */
    fun navigatePrevious() {
        if (player.getCurrentService() != null) {
            PlayBarItems.getPreviousItem()?.getItem()?.let { item ->
                this.openItem(
                    item,
                    object : TransitionProvider {
                        override fun getTransitionPairs(): List<Pair<View, String>> {
                            return carouselType?.getTransitionPairsForPreviousItem()
                                ?: emptyList()
                        }
                    }
                )
            }
        }
    }

    fun navigateNext() {
        if (player.getCurrentService() != null) {
            PlayBarItems.getNextItem()?.getItem()?.let { item ->
                this.openItem(
                    item,
                    object : TransitionProvider {
                        override fun getTransitionPairs(): List<Pair<View, String>> {
                            return carouselType?.getTransitionPairsForNextItem() ?: emptyList()
                        }
                    }
                )
            }
        }
    }

    /**
     * Both flags come from the same item-count test, so they are always enabled or disabled
     * together.
     */
    private fun refreshNavigation() {
        previousEnabled.value = hasPreviousItem()
        nextEnabled.value = hasNextItem()
    }

    /**
     * For example, 0 or 1 items disable navigation, and 2 or more enable it; a null list counts as
     * 0.
     */
    private fun hasPreviousItem(): Boolean {
        return (playBarItems.value?.size ?: 0) > 1
    }

    private fun hasNextItem(): Boolean {
        return (playBarItems.value?.size ?: 0) > 1
    }

    private fun startDownload(item: DownloadRequest) {
        playBarHost?.downloadItem(item)
    }

    fun clearSelectedItem() {
        selectedItem.value = null
    }

    /**
     * True only when the item is a Startup.Station, including the null case, which gives false.
     */
    private fun updatePlayerStation(item: PlayableItem?) {
        secondaryVisible.value = item is Startup.Station
    }

    fun setSelectedItem(playBarItemVM: PlayBarItemVM) {
        selectedItem.value = playBarItemVM
    }

    fun collapsePlayBar() {
        playBarState.value = PlayBarState.COLLAPSED
    }

    fun expandPlayBar() {
        playBarState.value = PlayBarState.EXPANDED
    }

    /**
     * The checks run in order: an item already downloaded offers delete, one still downloading
     * offers cancel, and otherwise it offers start. Each action uses the same request built from
     * the item's download title.
     */
    private fun createDownloadOption(odItem: Downloadable): MenuOption {
        val request = DownloadRequest(
            title = odItem.getDownloadTitle(),
            episode = odItem
        )

        return when {
            DownloadHelper.isDownloaded(odItem) -> MenuOption(
                Icons.deleteDownload,
                strings.getPodcasts_menu_option_download_delete() ?: "",
                MenuOptionType.DELETE_DOWNLOAD
            ) {
                DownloadHelper.deleteDownload(request)
            }
            DownloadHelper.isDownloading(odItem) -> MenuOption(
                Icons.cancelDownload,
                strings.getPodcasts_menu_option_download_cancel() ?: "",
                MenuOptionType.CANCEL_DOWNLOAD
            ) {
                DownloadHelper.cancelDownload(request)
            }
            else -> MenuOption(
                Icons.download,
                strings.getPodcasts_menu_option_download_start() ?: "",
                MenuOptionType.START_DOWNLOAD
            ) {
                startDownload(request)
            }

        }
    }

    /**
     * Share is always first, and a download option follows when the item is Downloadable. Each
     * contact option needs its configured value to be non-empty and contact to be allowed by
     * either metadata flag.
     */
    fun buildMenuOptions(
        metaDataState: MetaDataState,
        playBarItem: PlayBarItem
    ): MutableList<MenuOption> {
        val options = mutableListOf<MenuOption>()

        val currentContactAllowed = MetaDataStates.isContactAllowed(metaDataState)
        val currentContactAllowedForSharedMenu = MetaDataStates.isContactAllowedForSharedMenu(metaDataState)

        val emailAddress = StartupConfig.getEmailAddress()
        val phoneNumber = StartupConfig.getPhoneNumber()
        val smsNumber = StartupConfig.getSmsNumber()
        val hasEmail = !emailAddress.isNullOrEmpty()
        val hasCall = !phoneNumber.isNullOrEmpty()
        val hasSms = !smsNumber.isNullOrEmpty()
        val hasRecordMessage = StartupConfig.getRecordMessageEmails().isNotEmpty()
        val hasWhatsApp = !StartupConfig.getWhatsAppNumber().isNullOrEmpty()
        val setDefaultStationAllowed = StartupConfig.isSetDefaultStationAllowed()
        val stationId = StartupConfig.getCurrentStation()?.getStationId()
        val curDefaultStationId =
            DefaultStationRepo.getDefaultStation()?.getStationId()

        options.add(
            MenuOption(
                Icons.share,
                strings.getOptions_menu_share() ?: "",
                MenuOptionType.SHARE
            )
            {  // action
                // The share content arrives through a callback; null content produces no share.
                createShareContent(LanguagesFeedRepo.strings, { content ->
                    content?.let { c ->
                        playBarHost?.shareStation(c)
                    }
                })
            }
        )

        playBarItem.getItem()?.let { item ->
            if (item is Downloadable) {
                options.add(createDownloadOption(item))
            }
        }

        if (hasCall && (currentContactAllowed || currentContactAllowedForSharedMenu)) options.add(
            MenuOption(
                Icons.call,
                strings.getOptions_menu_call_studio() ?: "",
                MenuOptionType.CALL_US
            )
            { // action
                dialStudio()
            }
        )
        if (hasWhatsApp && (currentContactAllowed || currentContactAllowedForSharedMenu)) options.add(
            MenuOption(
                Icons.whatsApp,
                strings.getOptions_menu_whatsapp()
                    ?: "",
                MenuOptionType.WHATS_APP
            )
            { // action
                openWhatsApp()
            }
        )
        if (hasSms && (currentContactAllowed || currentContactAllowedForSharedMenu)) options.add(
            MenuOption(
                Icons.sms,
                strings.getOptions_menu_sms() ?: "",
                MenuOptionType.TEXT_US
            )
            { // action
                openSms()
            }
        )
        if (hasEmail && (currentContactAllowed || currentContactAllowedForSharedMenu)) options.add(
            MenuOption(
                Icons.email,
                strings.getOptions_menu_email() ?: "",
                MenuOptionType.EMAIL_US
            )
            { // action
                openEmail()
            }
        )
        if (hasRecordMessage && (currentContactAllowed || currentContactAllowedForSharedMenu)) options.add(
            MenuOption(
                Icons.recordMessage,
                strings.getOptions_menu_record_message() ?: "",
                MenuOptionType.RECORD_MESSAGE
            )
            { // action
                openRecordMessage()
            }
        )
        // Needs the stricter currentContactAllowed alone, and a current station that is not
        // already the default. For example, station id "a" with default "a" omits the option.
        if (currentContactAllowed
            && setDefaultStationAllowed
            && stationId != null
            && stationId != curDefaultStationId
        ) options.add(
            MenuOption(
                Icons.defaultStation,
                strings.getSet_default_station() ?: "",
                MenuOptionType.SET_AS_DEFAULT_STATION
            )
            { // action
                DefaultStationRepo.setDefaultStation(stationId)
            }
        )

        return options
    }

    /**
     * This and the other contact actions reread the configuration when tapped, so a value that has
     * become null makes the tap do nothing.
     */
    private fun openWhatsApp() {
        StartupConfig.getWhatsAppNumber()?.let { phoneNumber ->
            playBarHost?.openWhatsAppChat(WhatsAppChat(phoneNumber))
        }
    }

    private fun dialStudio() {
        StartupConfig.getPhoneNumber()?.let { number ->
            playBarHost?.dialNumber(PhoneNumber(number))
        }
    }

    private fun openEmail() {
        StartupConfig.getEmailAddress()?.let { email ->
            playBarHost?.composeEmail(
                EmailMessage(
                    to = arrayOf(email)
                )
            )
        }
    }

    /**
     * Collapses the bar after handing the addresses to the host.
     */
    private fun openRecordMessage() {
        playBarHost?.composeFeedbackEmail(StartupConfig.getRecordMessageEmails())

        collapsePlayBar()
    }

    /**
     * Stations open through the host with autoplay. ODItem and Episode items start playing
     * directly, and any other type is ignored.
     */
    private fun openItem(item: PlayableItem, transitionProvider: TransitionProvider?) {
        when (item) {
            is Startup.Station -> item.getStationId()?.let { sId ->
                playBarHost?.showStation(sId, true, transitionProvider)
            }
            is ODItem, is Episode -> item.play()
        }
    }

    /**
     * A missing SMS prompt is sent as an empty message.
     */
    private fun openSms() {
        StartupConfig.getSmsNumber()?.let { smsNumber ->
            playBarHost?.composeSms(PhoneNumber(smsNumber), StartupConfig.getSmsPrompt() ?: "")
        }
    }

    fun closeHost() {
        playBarHost?.close()
    }

    /**
     * Drops the host first, then disposes the view and carousel disposers, forgets the carousel
     * and detaches from the player and lifecycle manager.
     */
    override fun cleanUp() {
        super.cleanUp()

        playBarHost = null

        stateDisposer?.dispose()
        stateDisposer = null

        playBarDisposer?.dispose()
        playBarDisposer = null

        carouselType = null

        player.removeListener(currentItemListener)

        // Requires appLifecycleManager to be initialised even if attach never ran.
        appLifecycleManager.unsubscribe(this)
    }

    /**
     * Player controls
     */
    fun skipToEnd() {
        // Seeks two seconds before the end, clamped at zero. For example, a 60000 ms duration
        // seeks to 58000, and 1500 ms seeks to 0.
        player.seekTo((player.getDurationMs() - 2000).coerceAtLeast(0L))
    }

    fun seekToStart() {
        player.seekTo(0L)
    }

    /**
     * Builds the menu header from the current service metadata, with empty strings in place of a
     * null title or subtitle.
     */
    private fun buildServiceItem(currentServiceMetaData: ServiceMetaData): MenuHeader {
        return MenuHeader(
            currentServiceMetaData.getImageUrl(),
            currentServiceMetaData.getImageErrorUrl(),
            currentServiceMetaData.getImageErrorRes(),
            currentServiceMetaData.getTitle() ?: "",
            currentServiceMetaData.getSubtitle() ?: ""
        )
    }

}

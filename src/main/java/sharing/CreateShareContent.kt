/*
 * Builds share text from the current station's title and web address, not from the item the menu
 * was opened on. The chooser title is the localized share title, or empty without one.
 */
package sharing

import appcore.StartupConfig
import com.renvolia.templateapp.core.languages.Languages
import intents.ShareContent

// Shares the current station; null when there is none
fun createShareContent(strings: Languages.Language.Strings, callback: (ShareContent?) -> Unit) {
    callback(StartupConfig.getCurrentStation()?.let { station ->
        ShareContent(
            strings.getOptions_menu_share() ?: "",
            station.getTitle(),
            "${station.getTitle()} ${station.getWebUrl()}"
        )
    })
}

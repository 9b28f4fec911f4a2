/*
 * Maps each menu action to a built-in platform drawable, so menu options carry an icon without app
 * resources; the values are resource ids.
 */
package common

import android.R.drawable

object Icons {
    val share = drawable.ic_menu_share
    val download = drawable.stat_sys_download
    val cancelDownload = drawable.ic_menu_close_clear_cancel
    val deleteDownload = drawable.ic_menu_delete
    val call = drawable.ic_menu_call
    val whatsApp = drawable.sym_action_chat
    val sms = drawable.ic_menu_send
    val email = drawable.ic_dialog_email
    val recordMessage = drawable.ic_btn_speak_now
    val defaultStation = drawable.btn_star_big_on
}

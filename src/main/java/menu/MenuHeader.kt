/*
 * Header data for an item menu; the activity's dialog shows only its title.
 */
package menu

class MenuHeader(
    val imageUrl: String?,
    val imageErrorUrl: String?,
    val imageErrorRes: Int?,
    val title: String,
    val subtitle: String
)

/*
 * One menu row: icon resource, label, kind, and the action run when it is chosen.
 */
package menu

import carousel.MenuOptionType

class MenuOption(val icon: Int, val title: String, val type: MenuOptionType, val action: () -> Unit)

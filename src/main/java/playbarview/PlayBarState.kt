/*
 * UNKNOWN is the play bar's value before any state is observed.
 */
package playbarview

enum class PlayBarState { UNKNOWN, COLLAPSED, EXPANDED }

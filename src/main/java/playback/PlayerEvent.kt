/*
 * Player events other than item changes; only seeks are reported.
 */
package playback

enum class PlayerEvent { SEEK }

/*
 * Whether nothing, a live station or an on-demand item is playing.
 */
package metadata

enum class MetaDataState { NONE, LIVE, ON_DEMAND }

/*
 * Playable type with no state that keeps every PlayableItem and ServiceMetaData default.
 */
package com.renvolia.templateapp.core.schedule

import playback.PlayableItem

class Episode : PlayableItem

package com.garbelix.sdk.apprating

/**
 * A player's feedback on the game: score (star), type (type_id) and text.
 */
class GPCAppRatingFeedback(val score: Int, val type: String, val content: String)

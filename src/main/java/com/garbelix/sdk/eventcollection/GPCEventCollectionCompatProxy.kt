/*
 * Supplies the account id and the game id, either of which may be null.
 */
package com.garbelix.sdk.eventcollection

interface GPCEventCollectionCompatProxy {
    val iggid: String?
    val gameId: String?
}

package org.talrozo.games.sheji.vivo;

/**
 * What an ad control tells its QsAdListener.
 */
public enum QsAdResult {
    /** The SDK had no ad for the position id. */
    ERROR
}

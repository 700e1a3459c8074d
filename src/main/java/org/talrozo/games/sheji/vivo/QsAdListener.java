package org.talrozo.games.sheji.vivo;

/**
 * Implemented by the calling game, which hands it to getInstance to learn that no ad came.
 */
public interface QsAdListener {
    void result(QsAdResult result);
}

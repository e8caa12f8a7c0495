/*
 * Checks that a game saved at Exit in a file record store comes back at the next start. The menu
 * offers Continue, and the draw mode, sound level, score and every pile's cards and face-up start
 * are as they were.
 */
package com.valnezo.solitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RestartTest {

    @Test
    public void aSavedGameLoadsAtTheNextStartAndContinues() throws Exception {
        GameMIDlet midlet = Phone.startAtMenu("file");
        Phone.choose("Options");
        Phone.choose("Draw");
        Phone.choose("Draw three cards");
        Phone.menu();
        Phone.choose("Options");
        Phone.choose("Sounds");
        Phone.choose("Loud");
        SolitaireCanvas board = Phone.newGame();
        Phone.key(board, Canvas.FIRE);
        int[][] deal = Phone.cards(board);
        int score = board.score;
        Phone.exit(midlet);

        // The second start reads the record store that the first wrote under the same host home
        // folder.
        midlet = Phone.startAtMenu("file");
        board = midlet.game;
        assertEquals("Continue", Phone.shown(MainMenu.class).getString(0));
        assertFalse(board.isDrawOne());
        // Loud is stored as volume 100.
        assertEquals(100, board.getVolume());
        assertEquals(score, board.score);
        Phone.choose("Continue");
        Phone.settle(Phone.shown(SolitaireCanvas.class));
        for (int i = 0; i < 13; i++) {
            assertArrayEquals("pile " + i, deal[i], Phone.cards(board)[i]);
        }
    }
}

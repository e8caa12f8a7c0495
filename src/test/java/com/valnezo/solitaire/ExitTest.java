/*
 * Checks that the host's pause and the menu's Exit both store the game. A file record store
 * carries the game into the next start, and a pause taken mid-drag stores the picked-up cards back
 * on the pile they came from.
 */
package com.valnezo.solitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void pauseAndExitSaveTheGameAndExitEndsTheMidlet() throws Exception {
        GameMIDlet midlet = Phone.startAtMenu("file");
        assertFalse(midlet.hasSavedGame());
        SolitaireCanvas board = Phone.newGame();
        Phone.key(board, Canvas.FIRE);

        Phone.pauseAndResume(midlet);
        assertTrue("pause saved the game", midlet.hasSavedGame());
        Phone.shown(SolitaireCanvas.class);

        // This FIRE draws a second card after the pause save, so only the save made at exit holds
        // it.
        Phone.key(board, Canvas.FIRE);
        Phone.exit(midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());

        GameMIDlet next = Phone.start("file");
        assertEquals("the save made at exit, two cards drawn", 22, next.game.stock.size());
    }

    @Test
    public void aPauseWhileCardsArePickedUpSavesThemOnTheirPile() throws Exception {
        GameMIDlet midlet = Phone.startAtMenu("memory");
        SolitaireCanvas board = Phone.newGame();
        Phone.lay(board,
                new int[][] { { Phone.card(Phone.HEARTS, 9), Phone.card(Phone.SPADES, 8) } });
        int[][] deal = Phone.cards(board);
        Phone.key(board, Canvas.DOWN);
        Phone.key(board, Canvas.FIRE);
        assertTrue(board.dragging);

        Phone.pauseAndResume(midlet);
        Phone.key(board, Canvas.FIRE);
        // Reloading what the pause stored puts the cards down and gives back the laid-out piles,
        // face-up starts included, as Phone.cards reads them.
        assertTrue(midlet.loadGame());
        assertFalse("loads put down", board.dragging);
        for (int i = 0; i < 13; i++) {
            assertArrayEquals("pile " + i, deal[i], Phone.cards(board)[i]);
        }
        Phone.exit(midlet);
    }
}

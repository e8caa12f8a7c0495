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
        int[][] deal = cards(board);
        int score = board.score;
        Phone.exit(midlet);

        midlet = Phone.startAtMenu("file");
        board = midlet.game;
        assertEquals("Continue", Phone.shown(MainMenu.class).getString(0));
        assertFalse(board.isDrawOne());
        assertEquals(100, board.getSpeed());
        assertEquals(score, board.score);
        Phone.choose("Continue");
        Phone.settle(Phone.shown(SolitaireCanvas.class));
        for (int i = 0; i < 13; i++) {
            assertArrayEquals("pile " + i, deal[i], cards(board)[i]);
        }
    }

    static int[][] cards(SolitaireCanvas board) {
        int[][] piles = new int[13][];
        for (int i = 0; i < 13; i++) {
            piles[i] = new int[board.piles[i].size() + 1];
            piles[i][0] = board.piles[i].getFaceUpStart();
            for (int j = 0; j < board.piles[i].size(); j++) {
                piles[i][j + 1] = board.piles[i].cardAt(j);
            }
        }
        return piles;
    }
}

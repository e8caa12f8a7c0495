/*
 * Drives the demo limit through the host: after one won game and eight pause-and-resume cycles a
 * new deal still lets FIRE draw from the stock, but after a ninth cycle neither FIRE nor a stylus
 * tap on the stock moves a card.
 */
package com.valnezo.solitaire;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class DemoLimitTest {

    @Test
    public void aWinAndNineSavesExpireTheDemo() throws Exception {
        GameMIDlet midlet = Phone.startAtMenu("memory");
        Phone.win(Phone.newGame());
        for (int save = 0; save < 8; save++) {
            Phone.pauseAndResume(midlet);
        }
        SolitaireCanvas board = Phone.newGame();
        Phone.key(board, Canvas.FIRE);
        // 24 stock cards minus the one drawn.
        assertEquals("13 is still playable", 23, board.stock.size());

        Phone.pauseAndResume(midlet);
        board = Phone.newGame();
        Phone.key(board, Canvas.FIRE);
        Phone.tap(board, Phone.x(board.stock), Phone.y(board.stock));
        assertEquals("expired: play is ignored", 24, board.stock.size());
        assertEquals(0, board.waste.size());
    }
}

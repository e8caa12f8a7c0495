package com.valnezo.solitaire;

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

        Phone.key(board, Canvas.FIRE);
        Phone.exit(midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());

        GameMIDlet next = Phone.start("file");
        assertEquals("the save made at exit, two cards drawn", 22, next.game.stock.size());
    }
}

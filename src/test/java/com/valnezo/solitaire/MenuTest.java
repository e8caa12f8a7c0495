/*
 * Walks the main menu's options, instructions and about screens through list choices and soft
 * keys. One MIDlet is started for the whole class, so a draw mode or sound level chosen in one
 * test stays set for the tests that run after it.
 */
package com.valnezo.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's lists and forms. */
public class MenuTest {

    static GameMIDlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Phone.startAtMenu("memory");
    }

    @Test
    public void drawThreeDropsContinueAndDealsThree() throws Exception {
        SolitaireCanvas board = Phone.newGame();
        Phone.key(board, Canvas.FIRE);
        // A FIRE on the stock made a move, so the menu reached by Back leads with Continue.
        assertEquals("Continue", Phone.menu().getString(0));
        Phone.choose("Options");
        Phone.choose("Draw");
        assertEquals("the list preselects draw one", 0, Phone.shown(DrawOptionList.class).getSelectedIndex());
        Phone.choose("Draw three cards");
        assertFalse(midlet.game.isDrawOne());
        // After the draw choice the menu leads with New game rather than Continue.
        assertEquals("New game", Phone.shown(MainMenu.class).getString(0));

        Phone.choose("Options");
        Phone.choose("Draw");
        // Index 1 is the draw-three entry chosen above.
        assertEquals(1, Phone.shown(DrawOptionList.class).getSelectedIndex());
        Phone.press("Back");
        board = Phone.newGame();
        Phone.key(board, Canvas.FIRE);
        // The 24 stock cards minus the three drawn leave 21.
        assertEquals(21, board.stock.size());
    }

    @Test
    public void soundsLevelIsKeptAndPreselected() throws Exception {
        Phone.menu();
        Phone.choose("Options");
        Phone.choose("Sounds");
        Phone.choose("Medium");
        Phone.shown(MainMenu.class);
        // Medium is kept as volume 50, and it is the item preselected when the list opens again.
        assertEquals(50, midlet.game.getVolume());
        Phone.choose("Options");
        Phone.choose("Sounds");
        List levels = Phone.shown(VolumeList.class);
        assertEquals("Medium", levels.getString(levels.getSelectedIndex()));
        Phone.press("Back");
        Phone.shown(MainMenu.class);
    }

    @Test
    public void instructionsAndAboutShowTheirTextsAndGoBack() throws Exception {
        // Each pair holds a menu item, which is also the form's title, and the start of the text
        // in the form's first item.
        String[][] pages = { { "Instructions", "OBJECTIVE" }, { "About", "Solitaire\nVersion 1.1" } };
        Phone.menu();
        for (int i = 0; i < pages.length; i++) {
            Phone.choose(pages[i][0]);
            Form form = Phone.shown(Form.class);
            assertEquals(pages[i][0], form.getTitle());
            assertTrue(((StringItem) form.get(0)).getText().startsWith(pages[i][1]));
            Phone.press("Back");
            Phone.shown(MainMenu.class);
        }
    }
}

/*
 * Calls the board's rule and state methods directly on a started game rather than through the
 * host's events. The tests check foundation and tableau moves, rank and colour, a save-and-load
 * round trip, the deck, the sprite's tile drawing and the text used for an unknown locale. Piles
 * are refilled by set before each move check.
 */
package com.valnezo.solitaire;

import static com.valnezo.solitaire.Phone.CLUBS;
import static com.valnezo.solitaire.Phone.DIAMONDS;
import static com.valnezo.solitaire.Phone.HEARTS;
import static com.valnezo.solitaire.Phone.SPADES;
import static com.valnezo.solitaire.Phone.card;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.valnezo.gameapi.Sprite;

/** The rules the jobs rest on, on the running game's own board. */
public class RulesTest {

    static SolitaireCanvas board;

    @BeforeClass
    public static void start() throws Exception {
        // No key is pressed, so the splash stays on screen; the tests use only the game object.
        board = Phone.start("memory").game;
    }

    /** Empties the pile and pushes the cards, the first faceDown of them face down. */
    static Pile set(Pile pile, int faceDown, int... cards) {
        pile.clear();
        for (int i = 0; i < cards.length; i++) {
            // With faceDown 1 the first card goes face down and the rest face up, as in
            // set(column, 1, two of clubs, nine of hearts).
            pile.push(cards[i], i >= faceDown);
        }
        return pile;
    }

    @Test
    public void foundationsTakeAnAceThenOneCardOfTheSuitOneRankUp() {
        Pile from = board.piles[0];
        Pile home = set(board.piles[7], 0);
        // The third argument is the index in the source pile where the moved cards start; 0 here
        // moves the single card.
        assertTrue(board.canMove(set(from, 0, card(SPADES, 1)), home, 0));
        assertFalse(board.canMove(set(from, 0, card(SPADES, 2)), home, 0));

        set(home, 0, card(SPADES, 1));
        assertTrue(board.canMove(set(from, 0, card(SPADES, 2)), home, 0));
        assertFalse("other suit", board.canMove(set(from, 0, card(CLUBS, 2)), home, 0));
        assertFalse("two up", board.canMove(set(from, 0, card(SPADES, 3)), home, 0));
        set(from, 0, card(HEARTS, 3), card(SPADES, 2));
        assertFalse("one card only", board.canMove(from, home, 0));
        // From [three of hearts, two of spades], index 0 would move both cards onto a foundation
        // and is refused, while index 1 moves the two alone.
        assertTrue(board.canMove(from, home, 1));
    }

    @Test
    public void tableauTakesAKingWhenEmptyElseAlternatingColourOneDown() {
        Pile from = board.piles[0];
        Pile column = set(board.piles[1], 0);
        assertTrue(board.canMove(set(from, 0, card(HEARTS, 13)), column, 0));
        assertFalse(board.canMove(set(from, 0, card(HEARTS, 12)), column, 0));

        set(column, 1, card(CLUBS, 2), card(HEARTS, 9));
        assertTrue(board.canMove(set(from, 0, card(SPADES, 8)), column, 0));
        // A run moves from index 0 when its first card fits: the black eight goes on the red nine,
        // carrying the red seven with it.
        assertTrue(board.canMove(set(from, 0, card(CLUBS, 8), card(HEARTS, 7)), column, 0));
        assertFalse("same colour", board.canMove(set(from, 0, card(DIAMONDS, 8)), column, 0));
        assertFalse("two down", board.canMove(set(from, 0, card(SPADES, 7)), column, 0));
        assertFalse("face-down source", board.canMove(set(from, 1, card(SPADES, 8)), column, 0));
        assertFalse("waste", board.canMove(set(from, 0, card(SPADES, 8)), set(board.waste, 0), 0));
    }

    @Test
    public void acesRankBelowTwosAndSuitsPairByColour() {
        assertEquals(-1, board.rankOf(card(DIAMONDS, 1)));
        assertEquals(0, board.rankOf(card(DIAMONDS, 2)));
        assertEquals(11, board.rankOf(card(DIAMONDS, 13)));
        // A card id of -1 ranks -2, one below an ace.
        assertEquals(-2, board.rankOf(-1));
        // Spades pair with clubs and hearts with diamonds, and the two pairs differ.
        assertEquals(board.colorOf(card(SPADES, 5)), board.colorOf(card(CLUBS, 5)));
        assertEquals(board.colorOf(card(HEARTS, 5)), board.colorOf(card(DIAMONDS, 5)));
        assertTrue(board.colorOf(card(SPADES, 5)) != board.colorOf(card(HEARTS, 5)));
    }

    @Test
    public void savedStateLoadsBackAndAShortOneIsRefused() throws Exception {
        board.startNewGame();
        board.setDrawOne(false);
        board.setVolume(25);
        byte[] saved = board.saveState();
        int[][] deal = Phone.cards(board);

        board.startNewGame();
        board.setDrawOne(true);
        board.setVolume(0);
        // The second new game and the changed settings ensure the checks see the loaded state, not
        // the current one.
        board.loadState(saved);
        for (int i = 0; i < 13; i++) {
            assertArrayEquals("pile " + i, deal[i], Phone.cards(board)[i]);
        }
        assertFalse(board.isDrawOne());
        assertEquals(25, board.getVolume());
        try {
            // A 6-byte array is too short to hold a game, so loading it throws IOException.
            board.loadState(new byte[6]);
            fail("a short save loaded");
        } catch (IOException expected) {
        }
    }

    @Test
    public void deckGivesEachCardOnceThenMinusOne() {
        Deck deck = new Deck();
        boolean[] seen = new boolean[52];
        for (int i = 0; i < 52; i++) {
            int c = deck.drawCard();
            assertFalse("card " + c + " twice", seen[c]);
            seen[c] = true;
        }
        assertEquals(-1, deck.drawCard());
    }

    @Test
    public void spriteShowsTheTileOfItsFrameAndRefusesPartTiles() {
        Image sheet = Image.createImage(70, 27);
        Graphics g = sheet.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 70, 27);
        g.setColor(0xff0000);
        g.fillRect(21, 9, 7, 9); // tile 13: column 3, row 1
        // 70 by 27 pixels cut into 7 by 9 tiles gives 10 columns and 3 rows, so frame 13 sits at
        // row 13 / 10 = 1, column 13 % 10 = 3, at pixel (21, 9).
        Sprite sprite = new Sprite(sheet, 7, 9);
        sprite.setFrame(13);
        // A new mutable MIDP image starts all white, so any red pixel comes from the sprite.
        Image shown = Image.createImage(7, 9);
        sprite.paint(shown.getGraphics());
        int[] pixels = new int[63];
        shown.getRGB(pixels, 0, 7, 0, 0, 7, 9);
        for (int i = 0; i < pixels.length; i++) {
            assertEquals(0xff0000, pixels[i] & 0xffffff);
        }
        Image clipped = Image.createImage(7, 9);
        Graphics cg = clipped.getGraphics();
        cg.setClip(0, 0, 7, 4);
        sprite.paint(cg);
        clipped.getRGB(pixels, 0, 7, 0, 0, 7, 9);
        // Pixel 62 is the bottom-right one, at row 8, below the 4-row clip, so it stays white.
        assertEquals("outside the caller's clip", 0xffffff, pixels[62] & 0xffffff);
        try {
            // 70 is not a multiple of 8, so this sheet would hold part tiles.
            new Sprite(sheet, 8, 9);
            fail("a sheet of part tiles was taken");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void anUnknownLocaleReadsTheFirstRow() {
        String locale = System.getProperty("microedition.locale");
        System.setProperty("microedition.locale", "fr-FR");
        try {
            assertEquals("Classic Solitaire", Texts.text(11));
        } finally {
            if (locale != null) {
                System.setProperty("microedition.locale", locale);
            }
        }
    }
}

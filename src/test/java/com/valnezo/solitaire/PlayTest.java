/*
 * Plays the board as a user would, with keypad keys, held keys and stylus taps and drags, after
 * laying chosen cards on it. It checks dealing, moving, the stock's passes and their cost, the
 * score, the win screen and the way back to the menu. The class shares one MIDlet in a memory
 * record store, and each test starts from New game, but the draw mode set on the board carries
 * over between tests.
 */
package com.valnezo.solitaire;

import static com.valnezo.solitaire.Phone.CLUBS;
import static com.valnezo.solitaire.Phone.DIAMONDS;
import static com.valnezo.solitaire.Phone.HEARTS;
import static com.valnezo.solitaire.Phone.SPADES;
import static com.valnezo.solitaire.Phone.card;
import static com.valnezo.solitaire.Phone.x;
import static com.valnezo.solitaire.Phone.y;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The board's jobs, each from a new game chosen in the main menu. */
public class PlayTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtMenu("memory");
    }

    @Test
    public void newGameDealsSevenColumnsAndTheStock() throws Exception {
        SolitaireCanvas board = Phone.newGame();
        boolean[] seen = new boolean[52];
        for (int i = 0; i < 7; i++) {
            // Column i holds i + 1 cards with only its last card face up, so the columns take 1 +
            // 2 + ... + 7 = 28 cards and the stock takes the other 24.
            assertEquals(i + 1, board.piles[i].size());
            assertEquals("only the top card is face up", i, board.piles[i].getFaceUpStart());
            for (int j = 0; j <= i; j++) {
                seen[board.piles[i].cardAt(j)] = true;
            }
        }
        assertEquals(24, board.stock.size());
        assertEquals(24, board.stock.getFaceUpStart());
        for (int j = 0; j < 24; j++) {
            seen[board.stock.cardAt(j)] = true;
        }
        for (int c = 0; c < 52; c++) {
            assertTrue("card " + c + " dealt", seen[c]);
        }
        assertEquals(0, board.waste.size());
        // A new deal starts at -52, the score the other tests count from.
        assertEquals(-52, board.score);
    }

    @Test
    public void keypadPicksUpDropsAndJumpsToTheStock() throws Exception {
        SolitaireCanvas board = Phone.newGame();
        Phone.lay(board, new int[][] { { card(SPADES, 8) }, { card(HEARTS, 9) },
                { card(DIAMONDS, 5) } });
        // A face-down six on the stock gives the later deal a known card.
        board.stock.push(card(CLUBS, 6), false);

        Phone.key(board, Canvas.DOWN);
        Phone.key(board, Canvas.FIRE);
        assertTrue(board.dragging);
        Phone.key(board, Canvas.RIGHT);
        // Dropping the eight on the red nine empties column 0.
        Phone.key(board, Canvas.FIRE);
        assertEquals(0, board.piles[0].size());
        assertEquals(card(SPADES, 8), board.piles[1].peek());

        // the red five does not go on the black eight: it comes back
        Phone.key(board, Canvas.RIGHT);
        Phone.key(board, Canvas.FIRE);
        Phone.key(board, Canvas.LEFT);
        Phone.key(board, Canvas.FIRE);
        // An illegal drop ends the drag and puts the five back on column 2, leaving the nine and
        // the eight alone on column 1.
        assertFalse(board.dragging);
        assertEquals(card(DIAMONDS, 5), board.piles[2].peek());
        assertEquals(2, board.piles[1].size());

        // KEY_NUM1 is not a game action, so it goes to the host as a raw key code and the board is
        // settled by hand.
        Phone.access().keyPressed(Canvas.KEY_NUM1);
        Phone.settle(board);
        Phone.key(board, Canvas.FIRE);
        assertEquals(card(CLUBS, 6), board.waste.peek());
    }

    @Test
    public void heldUpStepsBackUpTheColumnLikeAPress() throws Exception {
        SolitaireCanvas board = Phone.newGame();
        Phone.lay(board, new int[][] { {}, {}, {},
                { card(HEARTS, 9), card(SPADES, 8), card(HEARTS, 7) } });
        Phone.access().keyPressed(Canvas.KEY_NUM1);
        Phone.settle(board);
        Phone.key(board, Canvas.RIGHT);
        Phone.key(board, Canvas.RIGHT);
        for (int press = 0; press < 3; press++) {
            Phone.key(board, Canvas.DOWN);
        }
        // keyRepeated is what the host sends for a held key; one repeat of UP moves the selection
        // up like one press, so the pick-up starts at the eight.
        Phone.access().keyRepeated(board.getKeyCode(Canvas.UP));
        Phone.settle(board);
        Phone.key(board, Canvas.FIRE);
        assertEquals("the eight and the seven picked up", 2, board.dragCards.size());
        Phone.key(board, Canvas.FIRE);
    }

    @Test
    public void drawOneDealsOneAndCosts75ForAnotherPass() throws Exception {
        SolitaireCanvas board = Phone.newGame();
        board.setDrawOne(true);
        Phone.lay(board, new int[0][]);
        board.stock.push(card(CLUBS, 4), false);
        board.stock.push(card(CLUBS, 5), false);

        Phone.key(board, Canvas.FIRE);
        assertEquals(card(CLUBS, 5), board.waste.peek());
        assertEquals(1, board.stock.size());
        Phone.key(board, Canvas.FIRE);
        assertEquals(0, board.stock.size());

        Phone.key(board, Canvas.FIRE);
        // With draw one, the empty stock's first select charges 75 and leaves the waste in place;
        // the next select turns the waste back.
        assertEquals("no pass left: the select only pays", -52 - 75, board.score);
        assertEquals(2, board.waste.size());
        Phone.key(board, Canvas.FIRE);
        assertEquals(0, board.waste.size());
        // The waste held the five under the four, so turning it back puts the five on top of the
        // stock again.
        assertEquals(card(CLUBS, 5), board.stock.peek());
    }

    @Test
    public void drawThreeIsCappedByTheStockAndGivesThreeFreePasses() throws Exception {
        SolitaireCanvas board = Phone.newGame();
        board.setDrawOne(false);
        Phone.lay(board, new int[0][]);
        for (int rank = 2; rank <= 6; rank++) {
            board.stock.push(card(HEARTS, rank), false);
        }

        Phone.key(board, Canvas.FIRE);
        assertEquals(3, board.waste.size());
        // Draw three takes the six, five and four off the top of the stock, leaving the four on
        // top of the waste.
        assertEquals(card(HEARTS, 4), board.waste.peek());
        Phone.key(board, Canvas.FIRE);
        assertEquals(5, board.waste.size());
        assertEquals(0, board.stock.size());

        for (int pass = 2; pass <= 3; pass++) {
            Phone.key(board, Canvas.FIRE); // the waste goes back for free
            assertEquals(5, board.stock.size());
            Phone.key(board, Canvas.FIRE);
            Phone.key(board, Canvas.FIRE);
        }
        // The two turn-backs into the second and third passes cost nothing.
        assertEquals(-52, board.score);
        Phone.key(board, Canvas.FIRE);
        // Going back for a fourth pass costs 25, charged on a select that leaves the waste in
        // place.
        assertEquals(-52 - 25, board.score);
        assertEquals(5, board.waste.size());
        Phone.key(board, Canvas.FIRE);
        assertEquals(5, board.stock.size());
        // The board is shared by this class, and other tests here expect a FIRE on the stock to
        // draw one card, as the 23-card stock after one draw shows.
        board.setDrawOne(true);
    }

    @Test
    public void stylusTapDealsAndDragMoves() throws Exception {
        SolitaireCanvas board = Phone.newGame();
        Phone.lay(board, new int[][] { { card(SPADES, 8) }, { card(HEARTS, 9) } });
        board.stock.push(card(CLUBS, 6), false);

        Phone.tap(board, x(board.stock), y(board.stock));
        assertEquals(card(CLUBS, 6), board.waste.peek());

        Phone.drag(board, x(board.piles[0]), y(board.piles[0]), x(board.piles[1]), 60);
        assertEquals(0, board.piles[0].size());
        assertEquals(card(SPADES, 8), board.piles[1].peek());
    }

    @Test
    public void movesTurnUpHiddenTopsAndPlayAcesButAFoundationCardCosts5() throws Exception {
        SolitaireCanvas board = Phone.newGame();
        Phone.lay(board, new int[][] { {}, { card(HEARTS, 9) }, { card(SPADES, 4) } });
        board.piles[0].push(card(CLUBS, 13), false);
        board.piles[0].push(card(SPADES, 8), true);
        board.piles[3].push(card(DIAMONDS, 1), false);
        for (int rank = 1; rank <= 3; rank++) {
            board.piles[8].push(card(HEARTS, rank), true);
        }

        // Moving the eight leaves column 0's face-down king on top, and that king is turned up;
        // column 3's hidden ace ends on the first foundation. After the move the score is 5 above
        // the start.
        Phone.drag(board, x(board.piles[0]), y(board.piles[0]), x(board.piles[1]), 60);
        assertEquals(0, board.piles[0].getFaceUpStart());
        assertEquals(card(DIAMONDS, 1), board.piles[7].peek());
        assertEquals(0, board.piles[3].size());
        assertEquals(-52 + 5, board.score);

        Phone.drag(board, x(board.piles[8]), y(board.piles[8]), x(board.piles[2]), 60);
        assertEquals(card(HEARTS, 3), board.piles[2].peek());
        // Taking the three back off the foundation costs 5, bringing the score back to -52.
        assertEquals(-52, board.score);
    }

    @Test
    public void theLastCardHomeShowsTheWinAndAKeyDealsAgain() throws Exception {
        SolitaireCanvas board = Phone.newGame();
        Phone.win(board);
        // The king completes the fourth foundation, pile 10, with 13 cards.
        assertEquals(13, board.piles[10].size());
        assertFalse(board.gameActive);
        assertEquals(-52 + 5, board.score);
        // This is a point 2 pixels inside a 100 by 40 area centred on the canvas; the loop below
        // gives the win image up to 100 tries, 10 ms apart, to turn it white.
        int x = (board.getWidth() - 100) / 2 + 2, y = (board.getHeight() - 40) / 2 + 2;
        for (int i = 0; i < 100 && Phone.pixel(x, y) != 0xffffff; i++) {
            Thread.sleep(10);
        }
        assertEquals("the win image is on screen", 0xffffff, Phone.pixel(x, y));

        Phone.key(board, Canvas.FIRE);
        assertTrue(board.gameActive);
        // A key after the win deals again: a full 24-card stock and the score back at -52.
        assertEquals(24, board.stock.size());
        assertEquals(-52, board.score);
    }

    @Test
    public void backOffersContinueOnceAMoveWasMade() throws Exception {
        SolitaireCanvas board = Phone.newGame();
        Phone.press("Back");
        // With no move made, Back leads to a menu that still starts with New game.
        assertEquals("New game", Phone.shown(MainMenu.class).getString(0));

        board = Phone.newGame();
        Phone.key(board, Canvas.FIRE);
        int drawn = board.waste.peek();
        Phone.press("Back");
        List menu = Phone.shown(MainMenu.class);
        assertEquals("Continue", menu.getString(0));
        assertEquals(0, menu.getSelectedIndex());
        // Continue returns to the same board, so the drawn card and the 23-card stock are still
        // there.
        Phone.choose("Continue");
        Phone.settle(Phone.shown(SolitaireCanvas.class));
        assertEquals(drawn, board.waste.peek());
        assertEquals(23, board.stock.size());
    }

    @Test
    public void instructionsFromTheBoardReturnToIt() throws Exception {
        Phone.newGame();
        Phone.press("Instructions");
        assertEquals("Instructions", Phone.shown(Form.class).getTitle());
        Phone.press("Back");
        Phone.shown(SolitaireCanvas.class);
    }
}

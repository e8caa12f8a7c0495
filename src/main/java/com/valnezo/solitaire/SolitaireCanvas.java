/*
 * Plays solitaire on a MIDP canvas. Key, pointer and command handlers and a TimerTask firing every
 * 30 ms do not draw: they set the state code and request a repaint. paint then performs the
 * matching step on the offscreen buffer, copies the buffer to the screen and sets state back to
 * -1. A tap or FIRE either lifts cards into dragCards for a drag or queues a single move through
 * startSlide. The timer then plays that move (state 4), repeats foundation passes (state 5) and
 * steps slide and return animations (states 14 and 13) until a pass finds nothing and restores
 * moveAllowed. saveState and loadState must keep their field order in step.
 */
package com.valnezo.solitaire;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.valnezo.gameapi.Sprite;

/**
 * Also its own CommandListener. Back is deferred to the timer through menuRequested, while Menu
 * opens a form at once.
 */
public class SolitaireCanvas extends Canvas implements CommandListener {

    private Command cmdBack = new Command(Texts.text(5),  Command.BACK, 2);
    private Command cmdMenu = new Command(Texts.text(2),  Command.OK, 1);

    private GameMIDlet midlet;
    private Sprite cardSprite;

    /**
     * Paint request code read by paint: 1 full redraw, 2 lift a drag, 4 play the queued move, 5
     * foundation pass, 7 drag step, 8 drop, 11 win overlay, 12 stock redraw, 13 return step, 14
     * slide step, 15 finished message. -1 and 0 only copy the buffer. paint sets it to -1, and
     * most triggers fire only while it is -1, so at most one such request waits at a time.
     */
    int state = 1;

    Pile[] piles;
    Deck deck;

    /**
     * True gives one card per draw in cardsPerDraw, a limit of 1 in canDraw and a 75 point recycle
     * penalty. False gives 3, 3 and 25.
     */
    boolean drawOne = true;

    /**
     * Cleared by startSlide and set again only when a foundation pass finds nothing to move; the
     * timer opens the main menu only while it is set.
     */
    private boolean moveAllowed = true;

    /**
     * Raised each time drawing empties the stock and lowered by recycleWaste. canDraw compares it
     * with 1 or 3 depending on drawOne.
     */
    private int drawCount = 0;
    /**
     * Set by animateMove once the queued move has been played, so the timer starts foundation
     * passes; cleared when a pass finds nothing.
     */
    boolean autoFinish = false;
    /**
     * Set by startSlide while a queued move waits for the timer to play it in state 4.
     */
    boolean animating = false;
    boolean dragging = false;

    /**
     * Raised by one in every saveState and by five on a win. Once it exceeds 13, startNewGame and
     * restartRound switch to the finished screen.
     */
    private int round = 0;

    /**
     * Once set, keyPressed and the three pointer handlers ignore all input.
     */
    private boolean finished = false;

    /**
     * Index inside dragPile of the lowest lifted card; every card from it to the top moves
     * together.
     */
    private int dragIndex;

    Pile stock;
    Pile waste;
    /**
     * Holds the lifted cards in bottom-to-top order. It is not one of the 13 piles, so drawTable,
     * clearBoard and saveState skip it.
     */
    Pile dragCards;

    /**
     * False after a win. The timer then requests the win overlay, and the next key or tap starts a
     * new game.
     */
    boolean gameActive;
    int score;
    /**
     * Set by the Back command; served by the timer only once play is idle.
     */
    public boolean menuRequested = false;
    public boolean paused = false;

    private Image cursorImage;
    private Image winImage;

    private Timer timer = new Timer();
    /**
     * Runs every 30 ms from construction on. It is the only driver of multi-step animation.
     */
    private TimerTask tickTask;

    private MainMenu mainMenu;

    // Cursor position
    private int cursorX,  cursorY;

    // Piles' order from table
    private int[] pileOrder = {
        0, 1, 2, 3, 4, 5, 6,
        11, 12, 12, 7, 8, 9, 10
    };
    /**
     * Column and row indexing pileOrder as col + row * 7. Row 0 maps to piles 0 to 6, and row 1
     * maps to 11, 12, 12, 7, 8, 9, 10. The waste therefore sits at both column 1 and column 2, and
     * the arrow handlers skip the second of them.
     */
    private int cursorCol = 0;
    private int cursorRow = 1;
    /**
     * Position of the cursor among the face-up cards of the row 0 pile, passed to cardY; reset to
     * 0 whenever the cursor changes pile.
     */
    private int cardIndex = 0;
    private int textX;
    private int textY;
    /**
     * Keys set this and taps clear it, so the cursor image is drawn only while the keys are in
     * use.
     */
    private boolean showCursor = true;

    private byte[] spriteDataA = {2, 74, 58, (byte)128, 64, 0, 73, 39, 0, 0};
    private byte[] spriteDataB = {2, 74, 58, (byte)128, 64, 0, 73, 35, 0, 0};

    private int volume = 128;

    /**
     * Offscreen copy of the table. Every drawing that must persist goes here, and paint copies it
     * to the screen.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    /**
     * Pixel height of the lifted column: 27 for one card plus 10 per extra card.
     */
    private int dragHeight;
    /**
     * Set for the whole of paint so requestRepaint drops requests made from inside paint; the
     * timer requests the next step on a later tick.
     */
    boolean painting = false;

    /**
     * Single-slot move queue: moves[n][0] is the source, moves[n][1] the target or null, and
     * moveIndexes[n] the lowest moved card.
     */
    private Pile[][] moves;
    private int[] moveIndexes;
    /**
     * animIndex is the next queued move to play; moveCount is how many are queued.
     */
    private int animIndex, moveCount;

    /**
     * Source and target of the card currently sliding in animateSlide.
     */
    private Pile sourcePile;
    private Pile targetPile;

    // Drag area
    private int dragCount;
    /**
     * Card ids lifted by moveCards, top card first; 13 slots.
     */
    private int[] dragCardIds = new int[13];

    /**
     * sliding makes the timer request animateSlide (state 14), returning requests animateReturn
     * (state 13); the timer checks both before any other animation.
     */
    boolean sliding = false;
    boolean returning = false;

    /**
     * Height of the column drawn during a return: 27 + 10 per extra card, e.g. 47 for three cards.
     */
    private int returnHeight;
    /**
     * Animation step from 0 to 6: 0 to 4 draw, 5 only erases, 6 finishes.
     */
    private int slideStep;
    private int previousState;
    /**
     * Last position drawn by an animation; slideImage holds the buffer contents that lay under it.
     */
    private int slideX;
    private int slideY;

    /**
     * Interpolation ends. For a return, endX and endY are the lifted card's original spot, set in
     * selectCardAt.
     */
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    /**
     * Cursor column and row at the moment of lifting, restored when the cards return.
     */
    private int savedCol;
    private int savedRow;
    /**
     * False until the first animation step has drawn, so the first step has no earlier background
     * to restore.
     */
    private boolean slideDrawn = false;
    private Pile dragPile = null;
    /**
     * Drop target chosen by dropDrag, or null when the cards go back to dragPile.
     */
    private Pile pendingPile = null;

    /**
     * dragImage holds the lifted cards as captured from the buffer; slideImage holds the
     * background under the moving image so it can be restored.
     */
    Image dragImage;
    Graphics dragGraphics;
    Image slideImage;
    Graphics slideGraphics;

    /**
     * Position where dragImage was last drawn on screen; drawDragMove advances it to dragX and
     * dragY.
     */
    private int dragStartX;
    private int dragStartY;
    private int dragX;
    private int dragY;
    // Drag offset from cursor
    private int grabOffsetX;
    private int grabOffsetY;

    /**
     * When set, releasing the pointer snaps the cursor to the stock and clears the flag instead of
     * dropping the cards.
     */
    boolean stockTarget = false;

    /** Creates a new instance of SolitaireCanvas */
    public SolitaireCanvas(GameMIDlet gm, MainMenu menu) {
        mainMenu = menu;
        midlet = gm;

        // Gives the MIDlet a reference to this canvas.
        gm.game = this;
        addCommand(cmdBack);
        addCommand(cmdMenu);
        setCommandListener(this);

        // Buffer is 15 pixels taller than the canvas.
        buffer = Image.createImage(getWidth(), getHeight() + 15);
        bufferGraphics = buffer.getGraphics();
        // Both work images are one card wide (23) and full height, so a whole fanned column fits.
        dragImage = Image.createImage(23, getHeight());
        dragGraphics = dragImage.getGraphics();
        slideImage = Image.createImage(23, getHeight());
        slideGraphics = slideImage.getGraphics();

        CardImages sets = new CardImages(gm);
        // Sprite frames are 23 by 27, and drawSlot selects the frame by card id.
        cardSprite = new Sprite(sets.getCardsImage(), 23, 27);

        // Piles 0 to 6 are the tableaus, 7 to 10 the foundations (checkWin counts 13 cards on
        // each), 11 the stock and 12 the waste.
        piles = new Pile[13];
        for (int i = 0; i < 7; i++) {
            piles[i] = new Pile(this, i, 13 + i);
        }
        for (int i = 7; i < 11; i++) {
            piles[i] = new Pile(this, i, 13);
        }
        stock = piles[11] = new Pile(this, 11, 25);
        waste = piles[12] = new Pile(this, 12, 25);
        dragCards = new Pile(this, 100, 13);

        // One queue slot is enough because startSlide resets moveCount before each queueSlide.
        moves = new Pile[1][2];
        moveIndexes = new int[1];

        tickTask = new TimerTask() {
            // Runs every 30 ms on the timer thread. A pending menu request is served only when
            // no paint request, drag, slide or return is in progress and moveAllowed is set.
            // Otherwise at most one animation step is requested per tick, and only once paint has
            // used up the previous request (state -1).
            public void run() {
                if (
                        menuRequested
                        && state == -1
                        && moveAllowed
                        && !dragging
                        && !sliding
                        && !returning
                ) {
                    menuRequested = false;
                    // The continue item is refreshed before the main menu is shown.
                    mainMenu.updateContinueItem();
                    midlet.setScreen(mainMenu);
                } else {
                    if (state != -1) {
                        return;
                    }
                    // The sliding flag is served by state 14 (animateSlide) and the returning
                    // flag by state 13 (animateReturn).
                    if (sliding) {
                        state = 14;
                        requestRepaint();
                    } else if (returning) {
                        state = 13;
                        requestRepaint();
                    } else {
                        if (animating) {
                            startMoveAnim();
                        } else if (autoFinish) {
                            startAutoMove();
                        }
                        if (!gameActive) {
                            showGameOver();
                        }
                    }
                }
            }
        };
        timer.schedule(tickTask, 0, 30);

        // A failed load is ignored and leaves the image field null.
        try {
            cursorImage = Image.createImage("/cursor.png");
            winImage = Image.createImage("/win.png");

        } catch (Exception ex) {
        }
    }
    /**
     * Starts a new game from closed klondike.
     */
    public void startNewGame() {
        paused = false;
        gameActive = true;

        // Deal new game
        dealNewGame();
        // Score starts at 0 and is then charged 52 points, so a fresh deal shows -52.
        score = 0;
        addScore(-52);
        cursorX = pileX(piles[11]);
        cursorY = pileY(piles[11]);
        cursorCol = 0;
        cursorRow = 1;

        // Requests a full redraw in place of the plain copy that dealNewGame requested.
        state = 1;

        if (round > 13) {
            finished = true;
            state = 15;
        }

        requestRepaint();
    }
    /**
     * Redraws the table and resets the cursor without dealing again.
     */
    public void restartRound() {
        // Keeps the cards where they are. It only clears the drag source, requests a full redraw
        // and puts the cursor back on the stock.
        state = 1;
        dragPile = null;
        cursorX = pileX(piles[11]);
        cursorY = pileY(piles[11]);
        cursorCol = 0;
        cursorRow = 1;

        if (round > 13) {
            finished = true;
            state = 15;
        }
        requestRepaint();
    }
    /**
     * Adds score to game.
     *
     * @param amount
     */
    void addScore(int amount) {
        // Amount may be negative; nothing bounds the total.
        score += amount;
    }
    /**
     * Cleans game board.
     */
    private void clearBoard() {
        // Empties the 13 table piles and cancels any queued, finishing or drag activity; dragCards
        // is left as it is.
        for (int i = 0; i < 13; i++) {
            piles[i].clear();
        }
        dragPile = null;
        resetFlags();
        state = -1;
    }

    public void resetFlags() {
        animating = false;
        autoFinish = false;
        dragging = false;
    }

    /**
     * Cursor hotspot over a pile's top card: 12 pixels right of its left edge.
     */
    private int pileX(Pile p) {
        return p.cardX(p.size() - 1) + 12;
    }

    /**
     * 5 pixels below the top card's top edge.
     */
    private int pileY(Pile p) {
        return p.cardY(p.size() - 1) + 5;
    }

    /**
     * With no face-up cards, i counts down from the top card's position; otherwise i counts from
     * the first face-up card.
     */
    private int cardY(Pile p, int i) {
        // Example: with face-up cards starting at index 3, i = 2 gives p.cardY(5) + 5.
        if (p.faceUpCount() == 0) {
            return p.cardY(p.size() - 1) + 5 + i * 10;
        } else {
            return p.cardY(p.getFaceUpStart() + i) + 5;
        }

    }
    /*
     * Deals klondike table from deck.
     */
    public void dealNewGame() {
        // Tableau i receives i + 1 cards with only the last face up, 28 in all. The remaining 24
        // go to the stock face down, which uses all 52.
        clearBoard();
        drawCount = 0;
        deck = new Deck();
        deck.reset();

        // Initialize card layout
        for (int i = 0; i < 7; i++) {
            int c;
            for (int j = 0; j <= i; j++) {
                c = deck.drawCard();
                if (i == j) {
                    piles[i].push(c, true);
                } else {
                    piles[i].push(c, false);
                }
            }
        }
        for (int i = 0; i < 24; i++) {
            stock.push(deck.drawCard(), false);
        }
        // Release the deck
        deck = null;
        // The deck is dropped and collection is requested once dealing is done.
        System.gc();

        state = -1;
        requestRepaint();
    }
    /**
     * Queries, whether card may be drawn from stock.
     */
    private boolean canDraw() {
        // Example in three-card mode: after the stock has been emptied twice drawCount is 2 and
        // drawing is still allowed; a third emptying makes it 3 and blocks it.
        int limit = 3;
        if (drawOne) {
            limit = 1;
        }
        if (drawCount < limit) {
            return true;
        }
        return false;
    }

    /**
     * Gives back one pass and charges 75 points in one-card mode or 25 in three-card mode. The
     * stock repaint is requested only when no other paint is pending, but the score changes either
     * way.
     */
    public void recycleWaste() {
        drawCount--;
        if (drawOne) {
            addScore(-75);
        } else {
            addScore(-25);
        }
        if (state != -1) {
            return;
        }
        state = 12;
        requestRepaint();
    }

    /**
     * Skipped while paint runs, since a repaint requested from inside paint would be lost when
     * paint sets state to -1.
     */
    private void requestRepaint() {
        if (painting) {
            return;
        }
        repaint();
    }

    /**
     * Runs the step named by state on the buffer, then copies it to the screen. Cases 2 and 7 draw
     * the moving image straight onto g, and case 11 draws the overlay on top of the copy.
     */
    public void paint(Graphics g) {
        painting = true;
        switch (state) {
            case 1:
                drawTable(bufferGraphics);
                g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case -1:  // Just plain paint
            case 0:
                g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                autoMoveToFoundation(bufferGraphics);
                g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                animateMove(bufferGraphics);
                // The buffer is copied only when the played move did not start a slide.
                if (!sliding) {
                    g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 12:
                stock.paint(bufferGraphics);
                g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                drawDragged(g);
                break;
            case 7:
                g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawDragMove(g);
                break;
            case 13:
                animateReturn(bufferGraphics);
                g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 11:
                g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawWin(g);
                break;
            case 8:
                drawReturnCards(bufferGraphics);
                g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 14:
                animateSlide(bufferGraphics);
                g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 15:
                drawTable(bufferGraphics);
                g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setColor(0xff0000);
                // Finished screen: two red lines centred 13 pixels above and below mid-height.
                g.drawString(Texts.text(36), getWidth() / 2, getHeight() / 2 - 13, Graphics.BASELINE | Graphics.HCENTER);
                g.drawString(Texts.text(37), getWidth() / 2, getHeight() / 2 + 13, Graphics.BASELINE | Graphics.HCENTER);
                break;
            }

        // Score is right-aligned at mid-height, 2 pixels from the right edge.
        if (gameActive) {
            g.setColor(0xffffff);
            textX = getWidth() - 2;
            textY = getHeight() >> 1;
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString("" + score, textX, textY, Graphics.BASELINE | Graphics.RIGHT);
        }
        if (showCursor) {
            g.drawImage(cursorImage, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
        }
        // Clears the request so the timer and handlers can issue the next one.
        state = -1;
        painting = false;
    }
    /**
     * Turns up hidden top cards of tableaus and moves the lowest playable
     * cards to their foundations. Finally checks whether the game has been won.
     *
     * @param g
     */
    void autoMoveToFoundation(Graphics g) {
        // First turn up tableaus' hidden top cards, one at a time.
        for (int i = 0; i < 7; i++) {
            // Only a tableau whose isFaceDownOnly() is true is turned up. One such pile is handled
            // per call, and autoFinish stays set so the timer calls again.
            if (piles[i].isEmpty() || !piles[i].isFaceDownOnly()) {
                continue;
            }
            drawMove(g, piles[i], null);
            return;
        }

        // Next find the lowest level for automoving
        int lowest = 13;
        for (int i = 7; i < 11; i++) {
            // An empty foundation peeks -1, which rankOf turns into -2, so one empty foundation
            // makes lowest -2.
            if (rankOf(piles[i].peek()) < lowest) {
                lowest = rankOf(piles[i].peek());
            }
        }

        // Candidates are compared against lowest + 1 and lowest + 2. Example: foundation tops of
        // rank 3, 5, 2 and 4 give lowest 2, raised to 3. Tableau or waste tops of rank 3 may go to
        // an empty foundation or the first of their suit, and rank 4 goes only onto a same-suit
        // rank 3.
        lowest++;
        int testCard = 0;
        for (int i = 0; i < 13; i++) {
            int lt = piles[i].getLayoutType();
            // Only waste pile and tableaus may contain candidates
            if (lt != 3 && lt != 2) {
                continue;
            }
            testCard = piles[i].peek();
            if (testCard == -1 || piles[i].isFaceDownOnly()) {
                continue;
            }
            // This branch stops at the first foundation that is empty or of the candidate's suit.
            if (rankOf(testCard) == lowest) {
                for (int fn = 7; fn < 11; fn++) {
                    int faced;

                    if (piles[fn].isEmpty()) {
                        drawMove(g, piles[i], piles[fn]);
                        return;
                    }
                    faced = piles[fn].peek();
                    if (testCard / 13 == faced / 13) {
                        drawMove(g, piles[i], piles[fn]);
                        return;
                    }
                }
            } else if (rankOf(testCard) == lowest + 1) {
                for (int fn = 7; fn < 11; fn++) {
                    int faced;
                    if (piles[fn].isEmpty()) {
                        continue;
                    }
                    faced = piles[fn].peek();
                    if (rankOf(testCard) == rankOf(faced) + 1) {
                        if (testCard / 13 == faced / 13) {
                            drawMove(g, piles[i], piles[fn]);
                            return;
                        }
                    }
                }
            }
        }
        // Nothing to move
        autoFinish = false;
        // Leaves animIndex on the last queued move.
        animIndex = moveCount - 1;
        // Restoring moveAllowed here ends the chain begun by startSlide and lets the timer serve a
        // pending menu request again.
        moveAllowed = true;
        // On a win, gameActive is cleared, so the timer requests the win overlay, and round gains
        // 5 towards the finished limit.
        if (checkWin()) {
            addScore(0);
            gameActive = false;
            round += 5;
        }
    }

    /**
     * Passes the top index, so exactly one card moves, with animation.
     */
    void drawMove(Graphics g, Pile from, Pile to) {
        moveCards(g, from, to, from.size() - 1, true);
    }

    /**
     * Plays the queued move at animIndex without animation. Once the queue is used up, a
     * foundation pass takes over through autoFinish.
     */
    void animateMove(Graphics g) {
        if (!animating) {
            return;
        }
        moveCards(g, moves[animIndex][0], moves[animIndex][1], moveIndexes[animIndex], false);
        animIndex++;
        if (animIndex >= moveCount) {
            animating = false;
            autoFinish = true;
        }
    }

    /**
     * With to == null this turns up a tableau card, draws from the stock or recycles the waste.
     * With animate set, the cards are lifted off and the move is finished over later ticks in
     * animateSlide. Without it they move at once.
     */
    void moveCards(Graphics g, Pile from, Pile to, int index, boolean animate) {
        if (to == null) {
            // Turn up the top card of a tableau.
            if (from.getLayoutType() == 2) {
                // The popped card goes back on the same pile face up.
                from.pushAndDraw(g, from.pop(g), true);
            }
            // Draw from stock or pack waste back to stock.
            if (from.getLayoutType() == 0) {
                // An empty stock takes the whole waste back, provided canDraw still allows a pass.
                if (from.isEmpty()) {
                    // Pack waste back to stock if passes remain.
                    if (!waste.isEmpty() && canDraw()) {
                        for (int i = 0, n = waste.size(); i < n; i++) {
                            // Waste cards are popped top first and pushed face down. The first
                            // card drawn in the last pass ends on top, so the next pass draws in
                            // the same order.
                            from.pushAndDraw(g, waste.pop(g), false);
                        }
                        waste.setFanFromTop(0);
                    }
                } else {
                    // Move from stock to waste.
                    int count = cardsPerDraw();
                    waste.paintReverse(g);
                    waste.setFanFromTop(0);

                    for (int i = 0; i < count; i++) {
                        int out = from.pop(g);
                        waste.pushAndDraw(g, out, true);
                    }
                    // Emptying the stock uses one pass; drawSlot then marks the empty stock once
                    // canDraw fails.
                    if (stock.isEmpty()) {
                        drawCount++;
                        stock.drawTop(g);
                    }
                }
            }
        } else {
            // Two cases follow. With animate set, the cards are only lifted and animateSlide lands
            // them. Otherwise they move at once.
            dragCount = 0;
            if (animate) {
                sourcePile = from;
                targetPile = to;
                sliding = true;
                slideDrawn = false;
                slideStep = 0;
                previousState = state;
                startX = from.topX();
                startY = from.topY();
                endX = to.topX();
                endY = to.topY();
                // The top card is read without popping. drawMove passes the top index, so this
                // runs once.
                for (int i = from.size() - 1, n = index; i >= n; i--) {
                    dragCardIds[dragCount++] = from.cardAt(from.size() - 1);
                }
                // Removes the lifted cards, so the source is drawn without them while the slide
                // plays.
                from.truncate(g, index, from.size() - index);
                return;
            }
            // Pops from the top down to index, storing ids top first, so the truncate that follows
            // has nothing left to remove.
            for (int i = from.size() - 1, n = index; i >= n; i--) {
                dragCardIds[dragCount++] = from.cardAt(from.size() - 1);
                from.pop(g);
            }
            from.truncate(g, index, from.size() - index);
            // The cards placed on the target come from dragCards, which drawDragAt filled in
            // bottom-to-top order when the drag began.
            for (int i = 0; i < dragCards.size(); i++) {
                to.pushAndDraw(g, dragCards.cardAt(i), true);
            }

            // Leaving a layout 1 pile costs 5 and entering one gains 5, so a move between two
            // layout 1 piles nets 0.
            if (from.getLayoutType() == 1) {
                addScore(-5);
            }
            if (to.getLayoutType() == 1) {
                addScore(5);
            }
        }
    }
    // Card return animation
    private void animateReturn(Graphics g) {
        // Five steps.
        if (slideStep > 5) {
            // Animation stops and the dragged cards are put back to their pile.
            for (int i = 0; i < dragCards.size(); i++) {
                // dragCards is pushed from the bottom up, which puts the column back in its
                // original order.
                dragPile.push(dragCards.cardAt(i), true);
            }
            dragPile.paint(g);
            cursorX = pileX(dragPile);
            cursorY = pileY(dragPile);
            // The cursor goes back to the column and row saved when the cards were lifted.
            cursorCol = savedCol;
            cursorRow = savedRow;

            returning = false;
            return;
        }
        // Restore the background under the previous step
        if (slideDrawn) {
            // Puts back the background under the previous step before drawing the next one.
            g.setClip(slideX, slideY, 23, returnHeight);
            g.drawImage(slideImage, slideX, slideY, Graphics.TOP | Graphics.LEFT);
        }

        // Step 5 only erases the last image. The cards first appear at the end spot when step 6
        // repaints dragPile.
        if (slideStep == 5) {
            slideStep++;
            g.setClip(0, 0, getWidth(), getHeight());
            return;
        }
        // Same five-step interpolation as animateSlide, but draws the captured dragImage clipped
        // to returnHeight.
        slideX = startX + (slideStep * (endX - startX)) / 5;
        slideY = startY + (slideStep * (endY - startY)) / 5;
        // The background at the new spot is captured before the cards are drawn over it.
        slideGraphics.drawImage(buffer, -slideX, -slideY, Graphics.TOP | Graphics.LEFT);
        slideDrawn = true;
        g.setClip(slideX, slideY, 23, returnHeight);
        g.drawImage(dragImage, slideX, slideY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, getWidth(), getHeight());
        slideStep++;
    }

    /**
     * Completes a move started by moveCards with animate set. After the last step, dragCardIds are
     * pushed onto targetPile from the last entry back to the first, with the same layout 1 scoring
     * as moveCards.
     */
    private void animateSlide(Graphics g) {
        if (slideStep > 5) {
            // Animation stops and the cards are put onto the target pile.
            for (int i = dragCount - 1; i >= 0; i--) {
                // dragCardIds was filled top first, so pushing from the last entry back restores
                // the original order.
                targetPile.pushAndDraw(g, dragCardIds[i], true);
            }
            if (sourcePile.getLayoutType() == 1) {
                addScore(-5);
            }
            if (targetPile.getLayoutType() == 1) {
                addScore(5);
            }
            sliding = false;
            // paint sets state to -1 when it returns from this step.
            state = previousState;
            return;
        }

        // Restore the background under the previous step
        if (slideDrawn) {
            // Only one card area (23 by 27) is restored, matching the single sprite drawn.
            g.setClip(slideX, slideY, 23, 27);
            g.drawImage(slideImage, slideX, slideY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, getWidth(), getHeight());
        }

        if (slideStep == 5) {
            slideStep++;
            return;
        }
        slideX = startX + (slideStep * (endX - startX)) / 5;
        slideY = startY + (slideStep * (endY - startY)) / 5;
        slideGraphics.drawImage(buffer, -slideX, -slideY, Graphics.TOP | Graphics.LEFT);
        slideDrawn = true;
        // Only dragCardIds[0], the top card lifted, is drawn during the slide.
        cardSprite.setFrame(dragCardIds[0]);
        cardSprite.setPosition(slideX, slideY);
        cardSprite.paint(g);
        slideStep++;
    }

    /**
     * 1 or 3, capped at the stock size: with 1 card left, three-card mode draws 1.
     */
    private int cardsPerDraw() {
        int drawc = 1;
        if (!drawOne) {
            drawc = 3;
        }
        if (drawc > stock.size()) {
            drawc = stock.size();
        }
        return drawc;
    }

    void drawTable(Graphics g) {
        // Clears the whole canvas to table green before every pile paints itself.
        g.setColor(0, 128, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < 13; i++) {
            piles[i].paint(g);
        }
    }

    /**
     * Draws one card position. A face-up card with a non-negative id uses sprite frame id.
     * Anything else is a green slot, filled yellow for layout 0 when canDraw fails. Layout 1, and
     * layouts 0 and 3 at handPos 0, also get a black outline.
     */
    void drawSlot(Graphics g, boolean face, int x, int y, int id, int layout, int handPos) {
        if (face && id >= 0) {
            cardSprite.setFrame(id);
            cardSprite.setPosition(x, y);
            cardSprite.paint(g);
        } else {
            g.setColor(0, 128, 0);
            g.fillRect(x, y, 23, 27);
            if (layout == 0 && !canDraw()) {
                g.setColor(0xffff00);
                g.fillRect(x, y, 23, 27);
                g.setColor(0x000000);
            }
            if (layout == 1 || (layout == 0 && handPos == 0) || (layout == 3 && handPos == 0)) {
                g.setColor(0);
                g.drawRect(x, y, 22, 26);
            }

        }
    }

    void drawDragged(Graphics g) {
        if (dragPile == null) {
            return;
        }
        // Height covers the lifted fan: lifting 3 cards gives 27 + 2 * 10 = 47.
        drawDragAt(g, dragPile.cardX(dragIndex), dragPile.cardY(dragIndex), 23, 27 + (dragPile.size() - dragIndex - 1) * 10);
    }
    // Draging action begin here
    void drawDragAt(Graphics g, int x, int y, int w, int h) {

        dragHeight = h;
        // The cards are captured into dragImage before truncate redraws the pile without them.
        // slideImage then captures the freed background, so the order of these steps matters.
        dragGraphics.drawImage(buffer, -x, -y, Graphics.TOP | Graphics.LEFT);
        dragCards.clear();

        for (int i = dragIndex; i < dragPile.size(); i++) {
            dragCards.push(dragPile.cardAt(i), true);
        }
        dragPile.truncate(bufferGraphics, dragIndex, dragPile.size() - dragIndex);
        dragging = true;
        slideGraphics.drawImage(buffer, -x, -y, Graphics.TOP | Graphics.LEFT);
        // The lifted image is drawn 1 pixel down and right of its resting place, clipped to the
        // column.
        g.setClip(x + 1, y + 1, w, h);
        g.drawImage(dragImage, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, getWidth(), getHeight());
    }

    private void drawDragMove(Graphics g) {
        // Erases the previous image, captures the background at the new spot, then draws the cards
        // there. dragStartX and dragStartY keep the spot for the next erase.
        g.setClip(-dragX, -dragY, 23, dragHeight);
        g.drawImage(slideImage, dragStartX, dragStartY, Graphics.TOP | Graphics.LEFT);
        slideGraphics.drawImage(buffer, -dragX, -dragY, Graphics.TOP | Graphics.LEFT);
        dragStartX = dragX;
        dragStartY = dragY;
        g.setClip(dragX, dragY, 23, dragHeight);
        g.drawImage(dragImage, dragX, dragY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Puts the cards back on dragPile first, because moveCards takes a dropped move from dragPile
     * starting at dragIndex.
     */
    private void drawReturnCards(Graphics g) {
        for (int i = 0; i < dragCards.size(); i++) {
            dragPile.push(dragCards.cardAt(i), true);
        }
        // Covers the last drawn drag image in the buffer with the background saved beneath it.
        g.drawImage(slideImage, dragStartX, dragStartY, Graphics.TOP | Graphics.LEFT);
        if (pendingPile == null || pendingPile == dragPile) {
            dragPile.paint(g);
        } else {
            // Start dragging target image;
            startSlide(dragPile, pendingPile, dragIndex);
            cursorX = pileX(pendingPile);
            cardIndex = pendingPile.faceUpCount();
            cursorY = cardY(pendingPile, cardIndex);
            updateCursor();
        }
        return;
    }

    private void drawWin(Graphics g) {
        // Centres the win image with the score 10 pixels below mid-height.
        g.drawImage(winImage, (getWidth() - winImage.getWidth()) / 2, (getHeight() - winImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0);
        g.drawString("Score:" + score, getWidth() / 2, getHeight() / 2 + 10, Graphics.BASELINE | Graphics.HCENTER);
    }

    protected void pointerPressed(int x, int y) {
        showCursor = false;
        // Taps are ignored while any animation or foundation pass runs, or during a drag.
        if (finished || sliding || returning || autoFinish || animating) {
            return;
        }
        if (dragging) {
            return;
        }
        cursorX = x;
        cursorY = y;
        updateCursor();
        if (finished) {
            return;
        }
        // After a win, any tap deals a new game. Otherwise the tap is acted on only when no paint
        // is pending.
        if (!gameActive) {
            startNewGame();
            return;
        } else if (state != -1) {
            return;
        }
        selectCardAt();
    }

    protected void pointerDragged(int x, int y) {
        // The cursor follows the pointer even when the drag cannot move.
        cursorX = x;
        cursorY = y;

        if (finished || sliding || returning || autoFinish || animating) {
            return;
        }
        if (!dragging) {
            return;
        }
        // The grab offset keeps the image fixed relative to the finger.
        dragX = x - grabOffsetX;
        dragY = y - grabOffsetY;
        state = 7;
        requestRepaint();
    }

    protected void pointerReleased(int x, int y) {
        if (finished || sliding || returning || autoFinish || animating) {
            return;
        }
        if (!dragging) {
            return;
        }
        if (stockTarget) {
            cursorX = pileX(stock);
            cursorY = pileY(stock);
            updateCursor();
            requestRepaint();
            stockTarget = false;
            return;
        }
        // Drops at the release point, then resyncs column and row to the landing cursor.
        dropDrag();
        updateCursor();
    }
    /**
     * Updates cursor column and row from the cursor position.
     */
    private void updateCursor() {
        // Finds the first pile that reports the cursor inside it, defaulting to pile 0. It then
        // looks up that pile's first slot in pileOrder. Example: the waste (12) is first found at
        // slot 8, giving column 1 and row 1.
        int i = 0;
        do {
            if (piles[i].isInsideAny(cursorX, cursorY)) {
                break;
            } else {
                i++;
            }
        } while (i < 13);

        if (i > 12) {
            i = 0;
        }
        int j;
        for (j = 0; j < 14; j++) {
            if (pileOrder[j] == i) {
                break;
            }
        }
        cursorCol = j % 7;
        cursorRow = j / 7;
    }

    public void keyPressed(int key) {
        showCursor = true;
        int a;
        // Keys do nothing once finished. After a win any key deals again, and keys wait while a
        // slide, return or paint is pending.
        if (finished) {
            return;
        }
        if (!gameActive) {
            startNewGame();
            return;

        } else if (sliding || returning || state != -1) {
            return;
        }
        // Key 1 jumps the cursor to the stock, except during a drag.
        if (key == Canvas.KEY_NUM1 && !dragging) {
            cursorX = pileX(piles[11]);
            cursorY = pileY(piles[11]);
            cursorCol = 0;
            cursorRow = 1;
            requestRepaint();
            return;
        }
        a = getGameAction(key);
        // During a drag, FIRE drops the cards at the cursor.
        if (dragging && a == Canvas.FIRE) {
            dropDrag();
            return;
        }
        if (a == Canvas.RIGHT || a == Canvas.LEFT || a == Canvas.DOWN || a == Canvas.UP) {
            if (a == Canvas.RIGHT) {
                if (cursorCol < 6) {
                    cursorCol++;
                }
                // Skips the duplicate waste slot: right from column 1 lands on 3, and left from
                // column 2 lands on 0.
                if (cursorRow == 1 && cursorCol == 2) {
                    cursorCol++;
                }
            } else if (a == Canvas.LEFT) {
                if (cursorCol > 0) {
                    cursorCol--;
                }
                if (cursorRow == 1 && cursorCol == 1) {
                    cursorCol--;
                }
            } else if (a == Canvas.DOWN) {
                // DOWN lowers the row number, so row 0, the tableau row, is the bottom row.
                if (cursorRow > 0) {
                    cursorRow--;
                } else {
                    if (dragging) {
                        return;
                    }
                    // In row 0 DOWN steps onto the next card while that card lies no lower than
                    // the top card's hotspot.
                    int ypos = cardY(piles[cursorCol], cardIndex + 1);
                    if (ypos <= pileY(piles[cursorCol])) {
                        cursorY = ypos;
                        cardIndex++;
                        requestRepaint();
                        return;
                    }
                }
            } else if (a == Canvas.UP) {
                if (cursorRow == 0 && cardIndex > 0) {
                    cardIndex--;
                    cursorY = cardY(piles[cursorCol], cardIndex);
                    requestRepaint();
                    return;
                } else if (cursorRow < 1) {
                    cursorRow++;

                }
            }
            cardIndex = 0;
            // Any change of pile resets cardIndex and re-aims the cursor at the new pile.
            int pid = pileOrder[cursorCol + cursorRow * 7];
            Pile p = piles[pid];
            cursorX = pileX(p);
            if (!dragging) {
                if (cursorRow == 0) {
                    cursorY = cardY(p, 0);
                } else {
                    cursorY = pileY(p);
                }
            } else {
                // Dragging has different value;
                cursorY = pileY(p);
                cursorX++;
                if (cursorRow == 1) {
                    cursorY++;
                } else {
                    cursorY += 11;
                    if (cursorY > getHeight() - 11) {
                        cursorY -= 22;
                    }
                }
            }
            // Moves the dragged image with the cursor only when no other paint is pending.
            if (dragging && state == -1) {
                dragX = cursorX - grabOffsetX;
                dragY = cursorY - grabOffsetY;
                state = 7;

            }
            requestRepaint();
            return;
        }
        if (!autoFinish && !animating) {
            if (a == Canvas.FIRE) {
                selectCardAt();
            }
        }
    }

    /**
     * Repeats the navigation of keyPressed. It has none of the finished, new-game, pending-paint
     * or key 1 checks, and UP steps back a card whenever cardIndex is above 0, in either row.
     */
    public void keyRepeated(int key) {
        int a = getGameAction(key);
        if (a != Canvas.RIGHT && a != Canvas.LEFT && a != Canvas.DOWN && a != Canvas.UP) {
            return;
        }

        if (a == Canvas.RIGHT) {
            if (cursorCol < 6) {
                cursorCol++;
            }
            if (cursorRow == 1 && cursorCol == 2) {
                cursorCol++;
            }
        } else if (a == Canvas.LEFT) {
            if (cursorCol > 0) {
                cursorCol--;
            }
            if (cursorRow == 1 && cursorCol == 1) {
                cursorCol--;
            }
        } else if (a == Canvas.DOWN) {
            if (cursorRow > 0) {
                cursorRow--;
            } else {
                int ypos = cardY(piles[cursorCol], cardIndex + 1);
                if (ypos <= pileY(piles[cursorCol])) {
                    cursorY = ypos;
                    cardIndex++;
                    requestRepaint();
                    return;
                }
            }
        } else if (a == Canvas.UP) {
            if (cardIndex > 0) {
                cardIndex--;
                cursorY = cardY(piles[cursorCol], cardIndex);
                requestRepaint();
                return;
            }
            if (cursorRow < 1) {
                cursorRow++;

            }
        }
        cardIndex = 0;
        int pid = pileOrder[cursorCol + cursorRow * 7];
        Pile p = piles[pid];
        cursorX = pileX(p);
        if (!dragging) {
            if (cursorRow == 0) {
                cursorY = cardY(p, 0);
            } else {
                cursorY = pileY(p);
            }
        } else {
            // Dragging has different value;
            cursorY = pileY(p);
            cursorX++;
            if (cursorRow == 1) {
                cursorY++;
            } else {
                cursorY += 11;
                if (cursorY > getHeight() - 11) {
                    cursorY -= 22;
                }
            }
        }
        if (dragging && state == -1) {
            dragX = cursorX - grabOffsetX;
            dragY = cursorY - grabOffsetY;
            state = 7;

        }
        requestRepaint();
        return;
    }

    /**
     * The first pile whose findCardAt is not -1 decides. A -2 from the stock draws or recycles, a
     * -2 from any other pile is ignored and the scan goes on, and any other value is a card index.
     */
    private void selectCardAt() {
        for (int i = 0; i < 13; i++) {
            int idx = piles[i].findCardAt(cursorX, cursorY);
            switch (idx) {
                case -1:
                    break;
                case -2:
                    if (piles[i] == stock) {
                        // Draw from stock to waste pile
                        cursorX = pileX(piles[i]);
                        if (!canDraw()) {
                            // With no draws left the tap only charges the recycle penalty and
                            // restores a pass. The next tap then moves the waste back.
                            recycleWaste();
                        } else {
                            startSlide(piles[i], null, 0);
                        }
                        return;
                    }
                    break;
                default:
                    // Tapping a pile whose isFaceDownOnly() is true turns up its top card instead of
                    // starting a drag.
                    if (piles[i].isFaceDownOnly()) {

                        startSlide(piles[i], null, 0);
                        cursorX = pileX(piles[i]);
                        return;
                    }
                    dragPile = piles[i];
                    dragIndex = idx;
                    state = 2;
                    // endX and endY keep the original spot as the return target, while dragStartX
                    // and dragStartY later follow the dragged image.
                    dragStartX = piles[i].cardX(idx);
                    dragStartY = piles[i].cardY(idx);
                    endX = dragStartX;
                    endY = dragStartY;
                    savedCol = cursorCol;
                    savedRow = cursorRow;

                    // Offset from the card's corner to the grab point.
                    grabOffsetX = cursorX - dragStartX;
                    grabOffsetY = cursorY - dragStartY;
                    requestRepaint();
                    return;
            }
        }
    }
    /**
     * Drags cards from dragbuffer to location or animates it back to origin.
     */
    private void dropDrag() {

        // Only piles 0 to 10 are tested, so the stock and waste never receive dropped cards.
        for (int i = 0; i < 11; i++) {
            if (piles[i].isInside(cursorX, cursorY)) {
                // Dropping on its own pile puts the cards straight back without animation.
                if (piles[i] == dragPile) {
                    setPendingPile(null);
                    cursorY = pileY(piles[i]);
                    return;
                } else if (canMove(dragCards, piles[i], 0)) {
                    if (i <= 6) {
                        cardIndex = piles[i].faceUpCount();
                    }
                    setPendingPile(piles[i]);

                    return;
                }
            }
        }
        // No pile accepted the cards. returning makes the timer run animateReturn, which puts
        // dragCards back onto dragPile and restores the cursor column and row saved when the drag
        // began.
        returning = true;
        // The return runs from where the image was last drawn to the original spot saved in endX
        // and endY.
        dragCount = 0;
        targetPile = dragPile;
        sourcePile = piles[cursorCol];
        slideDrawn = false;
        returnHeight = 27 + (dragCards.size() - 1) * 10;

        slideStep = 0;
        previousState = state;
        startX = dragStartX;
        startY = dragStartY;
        dragging = false;

    }

    /**
     * State 8 makes drawReturnCards put the cards back and, for a non-null pile, queue the move
     * there.
     */
    private void setPendingPile(Pile toPile) {
        pendingPile = toPile;
        dragging = false;
        state = 8;
        requestRepaint();
    }
    /**
     * Starts moving of card and its follower. Trigging of timed methods
     * actually handels animation. Function updates related fields of screen
     * and
     * pauses timing events.
     * @param target Optional target of slide.
     */
    boolean startSlide(Pile source, Pile target, int cardid) {
        // moveAllowed stays cleared until the foundation pass finds nothing to move, which keeps
        // the timer from opening the main menu mid-animation. dragPile is cleared because
        // the cards now travel through the queued move.
        paused = true;
        moveAllowed = false;
        autoFinish = false;
        animating = true;
        moveCount = 0;
        animIndex = 0;
        queueSlide(source, target, cardid);

        dragPile = null;
        return true;
    }

    /**
     * Writes to slot moveCount of a one-slot queue, so it is only used right after startSlide
     * resets moveCount to 0.
     */
    void queueSlide(Pile source, Pile target, int index) {
        moves[moveCount][0] = source;
        moves[moveCount][1] = target;
        moveIndexes[moveCount] = index;
        moveCount++;
    }

    /**
     * Queries if pile may be moved to other pile.
     * @param source source pile
     * @param target destination pile
     * @param index moved card index.
     * @return Whether move is allowed.
     */
    boolean canMove(Pile source, Pile target, int index) {
        int cardid;
        // The waste never receives cards, and a source whose isFaceDownOnly() is true cannot be
        // moved.
        if (source == null || source == target || target == waste || source.isEmpty() || source.isFaceDownOnly()) {
            return false;
        }
        switch (target.getLayoutType()) {
            case 1:
                // A foundation accepts only the source's top card, so a dragged column longer than
                // one card is refused.
                if (index != source.size() - 1) {
                    return false;
                }
                cardid = target.peek();
                // An empty foundation peeks -1, which canStack accepts only for a rank -1 card.
                return canStack(source.peek(), cardid);
            case 2:
                if (target.isEmpty()) {
                    cardid = source.cardAt(index);
                    // An empty tableau takes only a card of rank 11.
                    return (rankOf(cardid) == 11);
                } else {
                    if (target.isFaceDownOnly()) {
                        return false;
                    }
                    cardid = target.peek();
                    // The pile top is passed first, so it must be one rank above the moved card
                    // and of the other colour.
                    return isOppositeColorStackable(cardid, source.cardAt(index));
                }
        }
        return false;
    }
    /**
     * Checks if movable cardid may be stacked to target card.
     */
    boolean canStack(int movable, int target) {
        // Example: movable 15 on target 14 shares suit 1, and 2 % 13 is one above 1 % 13, so it
        // stacks.
        if (target == -1) {
            if (rankOf(movable) == -1) {
                return true;
            }
        } else {
            if ((movable / 13 == target / 13) && rankOf(movable) == rankOf(target) + 1) {
                return true;
            }
        }
        return false;
    }
    /**
     * Checks whether the cards have opposite colors and the first one is
     * one rank higher.
     */
    boolean isOppositeColorStackable(int movable, int target) {
        if (colorOf(movable) == colorOf(target)) {
            return false;
        }
        if (rankOf(movable) == rankOf(target) + 1) {
            return true;
        }
        return false;
    }
    /**
     * Returns cardids rank.
     */
    int rankOf(int cardId) {
        // Negative ids, including the -1 an empty pile peeks, rank -2, so they never match a card.
        if (cardId < 0) {
            return -2;
        }
        // aces are -1.
        int rank = cardId % 13;
        if (rank == 12) {
            rank = -1;
        }
        return rank;
    }

    int colorOf(int cardId) {
        // Suits 0 and 3 give colour 0, suits 1 and 2 give 1; e.g. id 40 is suit 3, colour 0.
        int suit = cardId / 13;
        if (suit == 0 || suit == 3) {
            return 0;
        }
        return 1;
    }

    /**
     * Both requesters act only when no paint is pending; otherwise the timer retries on its next
     * tick.
     */
    void startMoveAnim() {
        if (state != -1) {
            return;
        }
        state = 4;
        requestRepaint();
    }

    void startAutoMove() {
        if (state != -1) {
            return;
        }
        state = 5;
        requestRepaint();
    }

    boolean checkWin() {
        // A win needs 13 cards on each of piles 7 to 10.
        for (int i = 7; i < 11; i++) {
            if (piles[i].size() != 13) {
                return false;
            }
        }
        gameActive = false;

        return true;
    }

    public void showGameOver() {
        // Requested by the timer while gameActive is false.
        if (state != -1) {
            return;
        }
        state = 11;
        requestRepaint();
    }

    public void setPaused(boolean pause) {
        paused = pause;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setVolume(int s) {
        // Stored and saved, but not used elsewhere in this class.
        volume = s;
    }

    public int getVolume() {
        return volume;
    }

    public void setDrawOne(boolean drawOne) {
        this.drawOne = drawOne;
    }

    public boolean isDrawOne() {
        return drawOne;
    }
    /**
     * Saves current game state and all other affecting state variables
     * to byte array.
     *
     * @return gamestate in byte array.
     * @throws java.io.IOException
     */
    public byte[] saveState() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        // Each pile writes its size, its face-up start and its card ids.
        for (int i = 0; i < 13; i++) {
            // Cards lifted in a drag are held in dragCards; they are saved back on their pile.
            int held = (dragging || returning) && piles[i] == dragPile ? dragCards.size() : 0;
            dos.writeInt(piles[i].size() + held);
            dos.writeInt(piles[i].getFaceUpStart());
            for (int j = 0; j < piles[i].size(); j++) {
                dos.writeInt(piles[i].cardAt(j));
            }
            for (int j = 0; j < held; j++) {
                dos.writeInt(dragCards.cardAt(j));
            }
        }
        // Fan offset of the waste (pile 12).
        dos.writeInt(piles[12].getFanOffset());
        // Saving itself advances round.
        round++;
        dos.writeInt(round);
        dos.writeBoolean(autoFinish);
        dos.writeBoolean(animating);
        // saved as put back, so never mid-drag
        dos.writeBoolean(false);
        dos.writeBoolean(gameActive);
        dos.writeBoolean(paused);
        dos.writeInt(volume);
        dos.writeBoolean(drawOne);
        dos.writeInt(score);
        dos.writeBoolean(showCursor);
        dos.flush();
        return bos.toByteArray();
    }

    /**
     * Reads fields in exactly the order saveState writes them: for each pile its size, face-up
     * start and card ids, then the waste fan offset, round, the flags, volume, drawOne, score and
     * showCursor. A short array makes DataInputStream throw EOFException part way through, with
     * earlier piles already overwritten.
     */
    public void loadState(byte[] state) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(state);
        DataInputStream dis = new DataInputStream(bis);

        for (int i = 0; i < 13; i++) {
            int sz = dis.readInt();
            piles[i].setSize(sz);
            piles[i].setFaceUpStart(dis.readInt());
            for (int j = 0; j < sz; j++) {
                piles[i].setCardAt(j, dis.readInt());
            }
        }
        // Restores the waste fan offset written by saveState.
        piles[12].setFanOffset(dis.readInt());

        round = dis.readInt();
        autoFinish = dis.readBoolean();
        animating = dis.readBoolean();
        // Always read back as false, because saveState writes false in this slot.
        dragging = dis.readBoolean();
        gameActive = dis.readBoolean();
        paused = dis.readBoolean();

        volume = dis.readInt();
        drawOne = dis.readBoolean();
        score = dis.readInt();
        showCursor = dis.readBoolean();
    }

    public void commandAction(Command command, Displayable d) {
        // The main menu opens only when the timer finds play idle, not in this call.
        if (command == cmdBack) {
            // Only flags the request; the timer opens the main menu once play is idle.
            menuRequested = true;
        } else if (command == cmdMenu) {
            setMenuOpen();
            openMenu();
        }
    }

    public void openMenu() {
        // Replaces the MIDlet's current form with an info form and shows it.
        midlet.currentForm = new InfoForm(Texts.text(2), Texts.text(28), midlet, this);
        midlet.setScreen(midlet.currentForm);
    }

    /**
     * Set before the menu form opens and cleared by clearMenuOpen; nothing in this class reads it.
     */
    private boolean menuOpen = false;

    public void setMenuOpen() {
        menuOpen = true;
    }

    public void clearMenuOpen() {
        menuOpen = false;
    }
}

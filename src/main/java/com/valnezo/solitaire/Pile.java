/*
 * Holds one stack of card numbers for the table, together with where it sits on screen and how its
 * cards are fanned. The pile index picks the role: 0 to 6 tableau, 7 to 10 foundations, 11 stock,
 * 12 waste. That role fixes the base position set in layout and the per-card offsets given by
 * cardX and cardY. Cards below faceUpStart are face down and the rest face up. Hit tests turn
 * pointer positions into card positions, and the drawing methods pass each slot to the game canvas
 * to paint.
 */
package com.valnezo.solitaire;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class Pile {

    private SolitaireCanvas game;

    /**
     * Card numbers by position, bottom first. Only the first count entries belong to the pile, and
     * push does not check against capacity.
     */
    private int[] cards;

    /**
     * Position of the lowest face-up card. Positions 0 to faceUpStart - 1 are face down, and
     * faceUpStart equals count when no card is face up.
     */
    private int faceUpStart;

    private int count;

    private int index;

    private int capacity;

    private int baseX = 0;

    private int baseY = 0;

    /**
     * Waste cards at positions above this one are fanned to the right.
     */
    private int fanOffset;

    private int layoutType; // 0 = stock, 1 = foundation, 2 = tableau,

    // 3 = waste, 4 = other

    public Pile(SolitaireCanvas game, int index, int capacity) {
        this.game = game;
        this.index = index;

        this.capacity = capacity;
        if (index < 7) {

            layoutType = 2; // tableau
        } else if (index < 11) {
            layoutType = 1; // foundation
        } else if (index == 11) {
            layoutType = 0; // stock
        } else if (index == 12) {
            layoutType = 3; // waste
        } else {
            layoutType = 4;
        }

        cards = new int[capacity];
        clear();

    }

    public void clear() {
        faceUpStart = 0;
        count = 0;
        fanOffset = 0;
        layout();
    }

    /**
     * With 10 cards and v = 3, fanOffset becomes 7, so positions 8 and 9 are fanned 11 and 22
     * pixels right of position 7.
     */
    public void setFanFromTop(int v) {
        fanOffset = count - v;
    }

    public int peek() {
        if (count < 1)
            return -1;
        return cards[count - 1];
    }

    public boolean isEmpty() {
        if (count == 0)
            return true;
        else
            return false;
    }

    /**
     * Cards are 23 wide with a 3-pixel gap, so piles sit 26 pixels apart. Tableau pile 2 starts at
     * x = 5 + 2 * 26 = 57, y = 30. Foundation 7 starts at x = 5 + 3 * 26 = 83, leaving room for
     * the stock at x = 1 and the waste at x = 31. Type 4 keeps the origin 0, 0.
     */
    public void layout() {
        int cardGap = 3;
        int cardMargin = 5;
        int cardWidth = 23;
        switch (layoutType) {
        case 0:
            baseX = cardMargin - 4;
            baseY = 1;
            break;
        case 1:
            baseX = cardMargin + 3 * (cardWidth + cardGap) + (index - 7)
                    * (cardWidth + cardGap);
            baseY = 1;
            break;
        case 2:
            baseX = cardMargin + index * (cardGap + cardWidth);
            baseY = 30;
            break;
        case 3:
            baseX = cardWidth + cardGap + cardMargin;
            baseY = 1;
            break;
        case 4:
            break;
        }

    }

    /**
     * A tableau column accepts any point at or below its top edge within its width. A foundation
     * accepts only its card area. Stock and waste never match here, unlike in isInsideAny.
     */
    public boolean isInside(int pointerX, int pointerY) {
        if (layoutType == 2) {
            if (pointerX >= baseX && pointerX <= baseX + 23
                    && pointerY >= baseY) {
                return true;
            } else {
                return false;
            }
        } else if (layoutType == 1) {
            if (pointerX >= baseX && pointerX <= baseX + 23
                    && pointerY >= baseY && pointerY <= baseY + 27) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isInsideAny(int pointerX, int pointerY) {
        if (layoutType == 2) {
            if (pointerX >= baseX && pointerX <= baseX + 23
                    && pointerY >= baseY) {
                return true;
            } else {
                return false;
            }
        } else if (layoutType == 1 || layoutType == 0 || layoutType == 3) {
            if (pointerX >= baseX && pointerX <= baseX + 23
                    && pointerY >= baseY && pointerY <= baseY + 27) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the position under the pointer, -1 for none, or -2 for a hit on an empty stock. With
     * no face-up tableau cards, or for any other pile type, only the top card is tested. Otherwise
     * face-up cards are scanned from the top down, so the card drawn over others wins. For
     * example, with face-up cards at y 36, 46 and 56, a point at y 50 lies in the first two and
     * returns the one at 46.
     */
    public int findCardAt(int pointerX, int pointerY) {
        if (count < 1) {
            if (layoutType == 0) {
                if (pointerX >= baseX && pointerX <= baseX + 23
                        && pointerY >= baseY && pointerY <= baseY + 27)
                    return -2;
                else
                    return -1;
            } else
                return -1;
        } else if (count == faceUpStart || layoutType != 2) {
            if (isCardAt(count - 1, pointerX, pointerY)) {
                return count - 1;
            } else {
                return -1;
            }
        } else {

            for (int i = count - 1; i >= faceUpStart; --i) {
                if (isCardAt(i, pointerX, pointerY)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private boolean isCardAt(int c, int pointerX, int pointerY) {
        int handStartX = this.cardX(c);
        int handStartY = this.cardY(c);

        if (pointerX >= handStartX && pointerX <= handStartX + 23
                && pointerY >= handStartY && pointerY <= handStartY + 27) {
            return true;
        }
        return false;
    }

    /**
     * Stock cards shift 2 pixels right for every 8 cards, so position 17 sits at baseX + 4. Waste
     * cards above fanOffset shift 11 pixels each, so with fanOffset 5, position 7 sits at baseX +
     * 22.
     */
    public int cardX(int c) {
        int cardX = baseX;
        switch (layoutType) {
        case 0:
            cardX = baseX + (c / 8) * 2;
            break;
        case 3:
            if (c > fanOffset)
                cardX = baseX + (c - fanOffset) * 11;
            break;
        default:
        }
        return cardX;
    }

    /**
     * Tableau cards step down 2 pixels while face down and 10 while face up. With baseY 30 and
     * faceUpStart 3, position 5 is at 30 + 6 + 20 = 56. If none are face down, every card steps
     * 10.
     */
    public int cardY(int c) {
        int cardY = baseY;
        switch (layoutType) {
        case 2:
            if (count < 1)
                cardY = baseY;
            else if (faceUpStart == 0) {
                cardY = baseY + 10 * c;
            } else if (c < faceUpStart) {
                cardY = baseY + c * 2;
            } else {
                cardY = baseY + (faceUpStart) * 2 + (c - faceUpStart) * 10;
            }
            break;
        default:
        }
        return cardY;
    }

    public int topX() {
        return cardX(count - 1);
    }

    public int topY() {
        return cardY(count - 1);
    }

    /**
     * A face-down push raises faceUpStart past the new card, so every card below it counts as face
     * down too. A face-up push leaves faceUpStart unchanged.
     */
    void push(int c, boolean faceUp) {
        count++;
        cards[count - 1] = c;

        if (!faceUp)
            faceUpStart = count;
    }

    void pushAndDraw(Graphics g, int c, boolean faceUp) {
        push(c, faceUp);
        drawTop(g);
    }

    /**
     * Redraws the top slot without its face before removing it. It then clamps faceUpStart so
     * faceUpCount never goes negative, and draws the new top. An empty pile gives -1.
     */
    int pop(Graphics g) {
        if (count == 0) {
            return -1;
        }

        int c = cards[count - 1];
        drawCard(g, false, count - 1);

        count--;
        cards[count] = -1;

        if (faceUpStart > count)
            faceUpStart = count;

        drawTop(g);

        return c;
    }

    /**
     * Cuts the pile to newCount cards and paints table green where the removed cards sat. The fill
     * is 27 + (handSize - 1) * 10 pixels tall, one card plus 10-pixel face-up steps, so 47 for a
     * 3-card hand. The clip is reset to the whole canvas so an earlier clip cannot cut the fill
     * short.
     */
    void truncate(Graphics g, int newCount, int handSize) {

        if (count == 0)
            return;

        count = newCount;
        if (faceUpStart > count)
            faceUpStart = count;

        // clear the area of the removed cards with the table colour
        g.setColor(0, 128, 0);
        g.setClip(0, 0, game.getWidth(), game.getHeight());
        g.fillRect(cardX(newCount), cardY(newCount), 23, 27 + (handSize - 1)
                * 10);

        drawTop(g);
    }

    public int size() {
        return count;
    }

    /**
     * This and the setters below write fields directly, with no redraw and no range checks.
     */
    public void setSize(int size) {
        count = size;
    }

    public int faceUpCount() {
        return count - faceUpStart;
    }

    public int getFaceUpStart() {
        return faceUpStart;
    }

    public void setFaceUpStart(int start) {
        faceUpStart = start;
    }

    public int cardAt(int pos) {
        return cards[pos];
    }

    public void setCardAt(int pos, int card) {
        cards[pos] = card;
    }

    public int getFanOffset() {
        return fanOffset;
    }

    public void setFanOffset(int offset) {
        fanOffset = offset;
    }

    int getLayoutType() {
        return layoutType;
    }

    /**
     * Only a face-up request at or above faceUpStart passes the card's own number. Everything else
     * is passed as 52, the cell after the card faces in the CardImages strip.
     */
    void drawCard(Graphics g, boolean faceUp, int handPos) {

        if (handPos >= faceUpStart && faceUp)
            game.drawSlot(g, faceUp, cardX(handPos), cardY(handPos), cards[handPos], layoutType, handPos);
        else
            game.drawSlot(g, faceUp, cardX(handPos), cardY(handPos), 52, layoutType, handPos);
        
    }

    /**
     * An empty pile draws position 0 without its face.
     */
    void drawTop(Graphics g) {

        if (isEmpty()) {
            drawCard(g, false, 0);
        } else {
            drawCard(g, true, count - 1);
        }
    }

    /**
     * A tableau draws every card bottom to top, so later cards overlap earlier ones. The stock
     * draws one card in 8, matching the 2-pixel steps in cardX. The waste draws its last three
     * cards, and a foundation only its top.
     */
    public void paint(Graphics g) {
        if (isEmpty()) {
            drawCard(g, false, 0);
        } else if (layoutType == 2) {

            for (int i = 0; i < count; ++i) {
                drawCard(g, true, i);
            }
        } else if (layoutType == 0) {
            for (int i = 0; i < count; i += 8) {
                drawCard(g, true, i);
            }

        } else if (layoutType == 3) {
            int min = count - 3;
            if (min < 0)
                min = 0;
            for (int i = min; i < count; ++i)
                drawCard(g, true, i);
        } else {
            drawCard(g, true, count - 1);
        }

    }

    /**
     * Draws every card without its face, from the top position down. An empty pile draws nothing.
     */
    public void paintReverse(Graphics g) {
        if (isEmpty()) {

        } else {
            for (int i = count - 1; i >= 0; --i) {
                drawCard(g, false, i);
            }
        }

    }

    /**
     * Also true for an empty pile.
     */
    boolean isFaceDownOnly() {
        if (count <= faceUpStart) {
            return true;
        }
        return false;
    }

}

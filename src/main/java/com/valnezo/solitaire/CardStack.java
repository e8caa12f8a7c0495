/*
 * Keeps one stack of cards as an array of card values with a count and faceUpStart, the index
 * where face-up cards begin; entries below it are face down. The constructor picks the style from
 * the stack index, and that style then drives placement, hit testing and drawing. layout must run
 * before hit tests or drawing, since it sets the x and y every card position is computed from.
 * Drawing goes through canvas.drawSlot, which is given either the card value or 52 for a face-down
 * card or empty slot.
 */
package com.valnezo.solitaire;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds info regarding one stack of cards: its position, draw style
 * and the cards it contains.
 */

// The draw styles are
// 0 = the closed stock
// 1 = the suit stacks
// 2 = the play rows
// 3 = the cards drawn from the stock

class CardStack
{
	private static final int CARD_WIDTH = 22;

	private static final int CARD_HEIGHT = 27;

	/**
	 * Vertical step between face-up cards in a play row; face-down cards use the reduced step
	 * below.
	 */
	private static final int PEEKING_SIZE = 11;

	private static final int PEEKING_SIZE_REDUCED = 2;

	private int x					= 0;
	private int y					= 0;

	private int cardCount;

	private int[] cards;

	/**
	 * Index of the first face-up card; equals cardCount when no card is face up.
	 */
	private int faceUpStart;

	private int style;

	private int index;

	/**
	 * Only used by style 3: cards at or below this index sit at x, and later ones fan 9 pixels
	 * apart.
	 */
	private int offset;

	private SolitaireCanvas canvas;

	private int capacity;

	public CardStack(SolitaireCanvas aCanvas, int aIndex, int aCapacity)
	{
		canvas = aCanvas;
		index = aIndex;
		capacity = aCapacity;
		// Indexes 0 to 6 are play rows, 7 to 10 suit stacks, 11 the stock, and 12 or more the
		// drawn cards.
		if (index < 7)
			style = 2;
		else if (index < 11)
			style = 1;
		else if (index == 11)
			style = 0;
		else
			style = 3;

		cards = new int[capacity];

		reset();
	}

	public void reset()
	{
		for (int i = 0; i < capacity; ++i)
		{
			cards[i] = -1;
		}
		faceUpStart = 0;
		cardCount = 0;
		offset = 0;
	}

	public void updateOffset(int aRow)
	{
		// With 10 cards and aRow 3 the offset is 7, so cards 8 and 9 fan out at x+9 and x+18.
		offset = (cardCount - aRow);
	}

	public int getTopCard()
	{
		if (cardCount < 1)
			return -1;
		return cards[cardCount - 1];
	}

	public boolean isEmpty()
	{
		return (cardCount == 0);
	}

	public void layout(Graphics g)
	{
		if (style == 2)
		{
			// We are a column
			y = 30;
			int delta = 2;
			// Columns are 24 pixels apart from x 6, so index 3 lands at x 78.
			x = 4 + delta + index * (delta + CARD_WIDTH);
		}
		else if (style == 1)
		{
			// We are one of a row of 4 columns
			y = 1;
			// Right-aligns the four suit stacks 23 pixels apart: index 7 sits at width minus 95,
			// index 10 at width minus 26.
			x = canvas.getWidth() - (4 - (index - 7)) * (CARD_WIDTH + 1) - 3;
		}
		else if (style == 0)
		{
			// We are the closed stock
			y = 1;
			x = 2;
		}
		else if (style == 3)
		{
			// We are the cards drawn from the stock
			y = 1;
			x = 30;
		}
	}

	public boolean containsPoint(int aX, int aY)
	{
		// Play rows accept any point at or below their top, with no lower bound, so a drop
		// anywhere down the column hits it.
		if (style == 2)
		{
			// Card stack
			if ((aX >= x && aX <= x + CARD_WIDTH) && (aY >= y))
			{
				return true;
			}
			return false;
		}
		else if (style == 1)
		{
			// Win row
			if ((aX >= x && aX <= x + CARD_WIDTH) && (aY >= y && aY <= y + CARD_HEIGHT))
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns -1 if the card wasn't found, or returns value 0..MAX. If there are no cards, then returns -2 if it seems this is the deck.
	 */
	public int findCardAt(int aX, int aY)
	{
		// On an empty stack only the stock answers a hit with -2; otherwise the result is a
		// position in this stack, not a card value.
		if (cardCount < 1)
		{
			if (style == 0)
			{
				if ((aX >= x && aX <= x + CARD_WIDTH) && (aY >= y && aY <= y + CARD_HEIGHT))
				{
					return -2;
				}
			}
			return -1;
		}

		// When no card is face up, or the stack is not a play row, only the top card can be hit.
		if (cardCount == faceUpStart || style != 2)
		{
			if (isCardAt(cardCount - 1, aX, aY))
			{
				return cardCount - 1;
			}
		}
		else
		{
			// Scans from the top down so that, where cards overlap, the later card wins.
			for (int i = cardCount - 1; i >= faceUpStart; --i)
			{
				if (isCardAt(i, aX, aY))
				{
					return i;
				}
			}
		}

		return -1;
	}

	private boolean isCardAt(int aI, int aX, int aY)
	{
		int cardX = cardX(aI);
		int cardY = cardY(aI);
		return (aX >= cardX && aX <= cardX + CARD_WIDTH) && (aY >= cardY && aY <= cardY + CARD_HEIGHT);
	}

	public int cardX(int aI)
	{
		int cardX = x;
		if (style == 0)
		{
			// The stock shifts 2 pixels right every 8 cards, so card 17 sits at x+4.
			cardX = x + (aI / 8) * 2;
		}
		else if (style == 3)
		{
			if (aI <= offset)
			{
				cardX = x;
			}
			else
			{
				cardX = x + (aI - offset) * 9;
			}
		}
		return cardX;
	}

	public int cardY(int aI)
	{
		int cardY = y;
		if (style == 2)
		{
			if (cardCount < 1)
			{
				return y;
			}
			// With faceUpStart 3 and card 5, the y is y + 3*2 + 2*11 = y+28.
			if (faceUpStart == 0)
			{
				cardY = y + aI * PEEKING_SIZE;
			}
			else if (aI < faceUpStart)
			{
				cardY = y + aI * PEEKING_SIZE_REDUCED;
			}
			else
			{
				cardY = y + faceUpStart * PEEKING_SIZE_REDUCED + (aI - faceUpStart) * PEEKING_SIZE;
			}
		}
		return cardY;
	}

	public int topCardX()
	{
		return cardX(cardCount - 1);
	}

	public int topCardY()
	{
		return cardY(cardCount - 1);
	}

	/**
	 * This does NOT redraw!
	 */
	void addCard(int card, boolean aNeedsFlip)
	{
		// No capacity check: adding to a full array throws.
		cardCount++;

		cards[cardCount - 1] = card;
		// When aNeedsFlip is false, faceUpStart moves past the new card, so every card counts as
		// face down; when true, faceUpStart stays put and the new card is face up.
		if (!aNeedsFlip)
		{
			faceUpStart = cardCount;
		}
	}

	/**
	 * Adds the card and redraws the top of the stack.
	 */
	void addAndDraw(Graphics g, int card, boolean aNeedsFlip)
	{
		addCard(card, aNeedsFlip);
		drawTop(g);
	}

	int removeTop(Graphics g)
	{
		if (cardCount == 0)
		{
			return -1;
		}

		int result = cards[cardCount - 1];
		// Erases the old top with a blank slot while cardCount still points at it, before the
		// count drops.
		drawCard(g, false, cardCount - 1);
		cardCount--;
		cards[cardCount] = -1;
		// Keeps faceUpStart no larger than cardCount.
		if (faceUpStart > cardCount)
			faceUpStart = cardCount;

		drawTop(g);

		return result;
	}

	public int size()
	{
		return cardCount;
	}

	public void setSize(int size)
	{
		// Changes only the count; the cards array and faceUpStart are left as they are.
		cardCount = size;
	}

	public int visibleCount()
	{
		return cardCount - faceUpStart;
	}

	public int getFaceUpStart()
	{
		return faceUpStart;
	}

	public void setFaceUpStart(int start)
	{
		faceUpStart = start;
	}

	public int getCard(int i)
	{
		return cards[i];
	}

	public void setCard(int i, int card)
	{
		cards[i] = card;
	}

	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	int getStyle()
	{
		return style;
	}

	void drawCard(Graphics g, boolean drawThat, int podIndex)
	{
		// The real card value is passed only for a face-up card drawn with drawThat set; every
		// other case passes 52.
		if (podIndex >= faceUpStart && drawThat)
			canvas.drawSlot(g, drawThat, cardX(podIndex), cardY(podIndex), cards[podIndex], style, podIndex);
		else
			canvas.drawSlot(g, drawThat, cardX(podIndex), cardY(podIndex), 52, style, podIndex);
	}

	void drawBackground(Graphics g, Image background)
	{
		g.setColor(0, 128, 0);
		// On an empty play row, cardY returns y, so the fill is one card high.
		g.fillRect(x, y, CARD_WIDTH, cardY(cardCount - 1) - y + CARD_HEIGHT);
	}

	void drawTop(Graphics g)
	{
		if (isEmpty())
		{
			drawCard(g, false, 0);
		}
		else
		{
			drawCard(g, true, cardCount - 1);
		}
	}

	public void draw(Graphics g)
	{
		if (isEmpty())
		{
			drawCard(g, false, 0);
		}
		else if (style == 2)
		{
			for (int i = 0; i < cardCount; ++i)
			{
				drawCard(g, true, i);
			}
		}
		else if (style == 0)
		{
			// Draws every 8th card, matching the 2-pixel step in cardX.
			for (int i = 0; i < cardCount; i += 8)
			{
				drawCard(g, true, i);
			}
		}
		else if (style == 3)
		{
			// Shows at most the last three drawn cards.
			int start = cardCount - 3;
			if (start < 0)
				start = 0;
			for (int i = start; i < cardCount; ++i)
			{
				drawCard(g, true, i);
			}

		}
		else
		{
			// Suit stacks show only their top card.
			drawCard(g, true, cardCount - 1);
		}
	}

	public void drawReversed(Graphics g)
	{
		if (isEmpty())
			return;
		int i = cardCount - 1;
		for (; i >= 0; --i)
			drawCard(g, false, i);
	}

	boolean hasNoFaceUp()
	{
		// True when no card is face up, including on an empty stack.
		return !(cardCount > faceUpStart);
	}
}

/*
 * Builds one off-screen strip image of 53 cells, each 23 by 27 pixels, when the object is created.
 * Cells 0 to 51 hold card faces made of a rank frame and a suit frame cut from a 9 by 12 sprite
 * sheet. Cell 52 holds the sky image, and every cell gets a grey outline. Callers fetch the
 * finished strip with getCardsImage.
 */
package com.valnezo.solitaire;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardImages {
    private Image cardsImage;

    private com.valnezo.gameapi.Sprite cardSprite;

    private Image skyImage;

    private GameMIDlet midlet;

    private int[] suitFrame = { 0, 1, 1, 0 };

    public Image getCardsImage() {
        return cardsImage;
    }

    public CardImages(GameMIDlet dlet) {
        midlet = dlet;

        try {
            cardSprite = new com.valnezo.gameapi.Sprite(Image.createImage("/all9x12.png"),
                    9, 12);
            skyImage = Image.createImage("/sky.png");
        } catch (Exception e) {
        }
        cardsImage = Image.createImage(23 * 53, 27);
        Graphics g = cardsImage.getGraphics();

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 23 * 52, 27);

        // rank and suit symbol of each card
        for (int suit = 0; suit < 4; ++suit) {
            for (int rank = 0; rank < 13; ++rank) {
                // Suits 0 and 3 take rank frames 0 to 12, and suits 1 and 2 take frames 13 to 25.
                // The suit symbol below is frame 26 plus the suit.
                if (suit == 0 | suit == 3) {
                    cardSprite.setFrame(rank);
                } else {
                    cardSprite.setFrame(rank + 13);
                }

                // The cell number is suit * 13 + rank. For suit 2, rank 4 that is cell 30, drawn
                // from x = 3 + 30 * 23 = 693.
                cardSprite.setPosition(3 + (suit * 13 + rank) * 23, 2);
                cardSprite.paint(g);

                cardSprite.setFrame(26 + suit);

                cardSprite.setPosition(3 + (suit * 13 + rank) * 23, 15);
                cardSprite.paint(g);
            }
        }

        g.drawImage(skyImage, 23 * 52 +1, 1, Graphics.TOP | Graphics.LEFT);
        g
        .setColor(0x505050);
        
        for (int x = 0; x < 53; ++x) {
            g.drawRect(x * 23, 0, 22, 26);
        }
        // Only the strip is kept; the sprite and the sky image are released once drawing ends.
        cardSprite = null;
        skyImage = null;

    }
            
}

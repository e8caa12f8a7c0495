/*
 * Draws one rectangular frame, cut from a sheet image, at a settable position. setImage splits the
 * image into a grid of tiles of the given size and resets to frame 0. setFrame only marks the
 * sprite dirty, and paint recomputes the source offset before drawing. A multi-frame image is
 * drawn shifted and clipped so that only the chosen tile shows at (x, y); a single-frame image is
 * drawn whole.
 */
package com.valnezo.gameapi;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Simple sprite class.
 */
public final class Sprite {

    /**
     * Optional map from frame number to tile index; when null, the frame number is used directly
     * as the tile index.
     */
    protected int[] frameMap;
    protected int frame;
    protected int frameCount;

    protected Image image;

    private boolean visible = true;
    /**
     * Pixel position of the current tile inside the image, recomputed by updateFrameOffset.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int x, y;
    private int tileWidth, tileHeight;
    private int columns, rows;

    /**
     * Set by setFrame so that the offset is recomputed lazily on the next paint.
     */
    private boolean dirty;

    /** Creates a new Sprite from the given Image */
    public Sprite(Image image, int width, int height)
	    throws NullPointerException {
	this.tileWidth = width;
	this.tileHeight = height;

	if (image == null) {
	    throw new NullPointerException("Sprite - image is null");
	}
	if (width < 1) {
	    throw new IllegalArgumentException();
	}
	if (height < 1) {
	    throw new IllegalArgumentException();
	}
	// The image must hold a whole number of tiles, e.g. 96 px with 32 px tiles gives 3 columns,
	// while 100 px throws.
	if (image.getWidth() % width != 0) {
	    throw new IllegalArgumentException();
	}
	if (image.getHeight() % height != 0) {
	    throw new IllegalArgumentException();
	}
	setImage(image, width, height);
    }

    /** Set sprite to given position */
    public void setPosition(int x, int y) {
	this.x = x;
	this.y = y;
    }

    /** Paints current frame to position on given graphics context */
    public void paint(Graphics g) {
	if (tileWidth != 0 && tileHeight != 0 && visible) {
	    if (frameCount > 1) {
		if (dirty) {
		    updateFrameOffset();
		}
		// The caller's clip is saved because clipRect only narrows it; restoring it keeps later
		// drawing from being confined to this tile.
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, tileWidth, tileHeight);
		// Shifting the image up and left by the offset puts the chosen tile at (x, y), e.g. a tile
		// at offset 64,32 is drawn from x-64, y-32.
		g.drawImage(image, x - offsetX, y - offsetY, Graphics.LEFT
			| Graphics.TOP);
		g.setClip(cx, cy, cw, ch);
	    } else {
		g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
	    }
	}
    }

    public void setFrame(int frame) {
	this.frame = frame;
	dirty = true;
    }

    /** Set new image to use with this sprite */
    public void setImage(Image image, int width, int height)
	    throws NullPointerException {
	if (image == null) {
	    throw new NullPointerException("image is null");
	}
	this.image = image;
	this.tileWidth = width;
	this.tileHeight = height;
	// For example, a 96x64 image with 32x32 tiles gives 3 * 2 = 6 frames.
	frameCount = (this.image.getWidth() / width)
		* (this.image.getHeight() / height);
	columns = this.image.getWidth() / tileWidth;
	rows = this.image.getHeight() / tileHeight;
	// Reset frame.
	frame = 0;
	offsetY = 0;
	offsetX = 0;
	dirty = false;
    }

    /**
     * Tiles are numbered row by row: with 3 columns and 32 px tiles, tile 4 gives offsetX (4 % 3)
     * * 32 = 32 and offsetY (4 / 3) * 32 = 32.
     */
    private void updateFrameOffset() {
	int frameTile = (frameMap != null) ? frameMap[frame] : frame;
	offsetX = (frameTile % columns) * tileWidth;
	offsetY = (frameTile / columns) * tileHeight;
	dirty = false;
    }

}

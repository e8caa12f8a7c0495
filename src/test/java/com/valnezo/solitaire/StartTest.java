/*
 * Starts the MIDlet in a memory record store and shows that a 5 key press replaces the splash with
 * the main menu. It then checks that the splash can still paint after that, and that the menu
 * carries its title and its five items in order.
 */
package com.valnezo.solitaire;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenMainMenuOnAKey() throws Exception {
        Phone.start("memory");
        SplashCanvas splash = Phone.shown(SplashCanvas.class);
        Phone.access().keyPressed(Canvas.KEY_NUM5);
        List menu = Phone.shown(MainMenu.class);
        // a paint that comes after the key dropped the splash image still draws
        splash.paint(Image.createImage(20, 20).getGraphics());
        assertEquals("Classic Solitaire", menu.getTitle());
        String[] items = new String[menu.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = menu.getString(i);
        }
        assertEquals("[New game, Options, Instructions, About, Exit]",
                java.util.Arrays.asList(items).toString());
    }
}

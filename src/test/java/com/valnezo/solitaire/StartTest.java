package com.valnezo.solitaire;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenMainMenuOnAKey() throws Exception {
        Phone.start("memory");
        Phone.shown(SplashCanvas.class);
        Phone.access().keyPressed(Canvas.KEY_NUM5);
        List menu = Phone.shown(MainMenu.class);
        assertEquals("Classic Solitaire", menu.getTitle());
        String[] items = new String[menu.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = menu.getString(i);
        }
        assertEquals("[New game, Options, Instructions, About, Exit]",
                java.util.Arrays.asList(items).toString());
    }
}

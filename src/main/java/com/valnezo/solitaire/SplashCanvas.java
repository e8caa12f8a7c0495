/*
 * Shows a centred splash image until a key press, a pointer press or a 4-second timer, whichever
 * comes first, then switches to the main menu. The main menu, and with it the game canvas and any
 * saved-game load, is built in the constructor, before the splash is first shown.
 */
package com.valnezo.solitaire;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas {

    private GameMIDlet midlet = null;

    private Image splashImage;

    private MainMenu mainMenu = null;

    private Timer timer;

    public SplashCanvas(GameMIDlet dlet) {
        super();
        midlet = dlet;

        try {
            splashImage = Image.createImage("/splash.png");
        } catch (Exception ex) {
            // empty
        }
        // The timer starts before the menu is built, so the 4 seconds include that work.
        startTimer();
        mainMenu = new MainMenu(dlet);
    }

    protected void paint(Graphics g) {
        g.setColor(68, 140, 203);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (splashImage != null) {
            // draw border
            g.setColor(255, 255, 255);
            // The rectangle starts one pixel left of and above the image. drawRect spans width + 1
            // pixels, so it also ends one pixel beyond the image. For a 100-pixel image on a
            // 176-pixel canvas, the image covers x 38 to 137 and the frame x 37 to 138.
            g.drawRect((getWidth() - splashImage.getWidth()) / 2 - 1,
                    (getHeight() - splashImage.getHeight()) / 2 - 1, splashImage
                            .getWidth() + 1, splashImage.getHeight() + 1);
            g.drawImage(splashImage, getWidth() / 2, getHeight() / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    protected void pointerPressed(int x, int y) {
        dismiss();
    }

    protected void keyPressed(int keyCode) {
        dismiss();
    }

    private void startTimer() {
        TimerTask t = new TimerTask() {
            public void run() {
                dismiss();
            }
        };
        timer = new Timer();
        timer.schedule(t, 4000);
    }

    private void dismiss() {
        // already dismissed by the timer or an earlier key press; the timer thread and the event
        // thread may both get here, so only one of them goes on
        synchronized (this) {
            if (timer == null)
                return;
            timer.cancel();
            timer = null;
        }
        // Only one caller gets past the guard. Clearing the image and midlet.splash lets both be
        // collected.
        splashImage = null;
        System.gc();
        midlet.splash = null;
        midlet.setScreen(mainMenu);
    }
}

package com.valnezo.solitaire;

import java.io.File;
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.ui.CommandUI;

/**
 * Runs GameMIDlet in MicroEmulator's headless host and uses it as a phone user would: soft keys,
 * list selections, keypad and stylus, all handed to the host, which delivers them on its event
 * thread between the board's paints.
 */
final class Phone {

    /** The host keeps its settings and file record stores here, one folder a test JVM. */
    private static File home;

    /** Starts the MIDlet the way the host does; rms is "memory" or "file". */
    static GameMIDlet start(String rms) throws Exception {
        if (home == null) {
            home = File.createTempFile("phone", "", new File("target"));
            home.delete();
            home.mkdirs();
            System.setProperty("user.home", home.getPath());
        }
        Headless.main(new String[] { "--rms", rms, "--appclassloader", "system",
                GameMIDlet.class.getName() });
        return (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet and lets a key dismiss the splash. */
    static GameMIDlet startAtMenu(String rms) throws Exception {
        GameMIDlet midlet = start(rms);
        shown(SplashCanvas.class);
        access().keyPressed(Canvas.KEY_NUM5);
        shown(MainMenu.class);
        return midlet;
    }

    /** Waits until the host shows a screen of the given kind. */
    static <T> T shown(Class<T> kind) throws InterruptedException {
        Displayable current = null;
        for (int i = 0; i < 1000; i++) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            current = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
            if (kind.isInstance(current)) {
                return kind.cast(current);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("expected a " + kind.getSimpleName() + " on screen, not " + current);
    }

    /** Selects the item with this label once a list holding it is on screen. */
    static void choose(String label) throws InterruptedException {
        for (int tries = 0; tries < 500; tries++) {
            List list = shown(List.class);
            for (int i = 0; i < list.size(); i++) {
                if (list.getString(i).equals(label)) {
                    list.setSelectedIndex(i, true);
                    access().commandAction(List.SELECT_COMMAND, list);
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no item " + label);
    }

    /** Presses the soft key of the command with this label on the screen shown. */
    static void press(String label) {
        DisplayAccess access = access();
        for (Enumeration e = access.getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
            CommandUI ui = (CommandUI) e.nextElement();
            if (ui.getCommand().getLabel().equals(label)) {
                access.commandAction(ui.getCommand(), access.getCurrent());
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** The host pauses the MIDlet, as for a call, and then resumes it. */
    static void pauseAndResume(GameMIDlet midlet) throws Exception {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
    }

    /** Chooses Exit in the main menu and waits until the host has ended the MIDlet. */
    static void exit(GameMIDlet midlet) throws InterruptedException {
        menu();
        choose(Texts.text(7));
        for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(10);
        }
    }

    /** The colour that the host's screen shows at a point of the canvas. */
    static int pixel(int x, int y) {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle canvas = display.getDisplayPaintable();
        MutableImage screen = display.getDisplayImage();
        return screen.getData()[(canvas.y + y) * screen.getWidth() + canvas.x + x] & 0xffffff;
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Goes Back to the main menu from the board, if it is on screen. */
    static MainMenu menu() throws InterruptedException {
        if (access().getCurrent() instanceof SolitaireCanvas) {
            press(Texts.text(5));
        }
        return shown(MainMenu.class);
    }

    /** Chooses New game in the main menu. */
    static SolitaireCanvas newGame() throws InterruptedException {
        menu();
        choose(Texts.text(0));
        SolitaireCanvas board = shown(SolitaireCanvas.class);
        settle(board);
        return board;
    }

    /**
     * Waits until the board is idle: no paint asked for, and no move, slide or foundation pass
     * under way, through a few of its 30 ms timer ticks.
     */
    static void settle(SolitaireCanvas board) throws InterruptedException {
        final Object done = new Object();
        synchronized (done) {
            // runs after the events already handed to the host
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            done.wait(5000);
        }
        for (int i = 0, quiet = 0; i < 1000; i++) {
            access().serviceRepaints();
            boolean busy = board.animating || board.autoFinish || board.sliding
                    || board.returning || (board.state != -1 && board.state != 11);
            quiet = busy ? 0 : quiet + 1;
            if (quiet == 4) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the board never settled");
    }

    static void key(SolitaireCanvas board, int gameAction) throws InterruptedException {
        access().keyPressed(board.getKeyCode(gameAction));
        settle(board);
    }

    static void tap(SolitaireCanvas board, int x, int y) throws InterruptedException {
        access().pointerPressed(x, y);
        settle(board);
    }

    static void drag(SolitaireCanvas board, int x, int y, int toX, int toY)
            throws InterruptedException {
        tap(board, x, y);
        access().pointerDragged(toX, toY);
        settle(board);
        access().pointerReleased(toX, toY);
        settle(board);
    }

    static final int SPADES = 0, HEARTS = 1, DIAMONDS = 2, CLUBS = 3;

    /** Card id of a suit and a rank from 1 (ace) to 13 (king). */
    static int card(int suit, int rank) {
        return suit * 13 + (rank == 1 ? 12 : rank - 2);
    }

    /** Empties every pile, then lays the given face-up cards on the tableau columns. */
    static void lay(SolitaireCanvas board, int[][] columns) throws InterruptedException {
        for (int i = 0; i < 13; i++) {
            board.piles[i].clear();
        }
        for (int i = 0; i < columns.length; i++) {
            for (int j = 0; j < columns[i].length; j++) {
                board.piles[i].push(columns[i][j], true);
            }
        }
        redraw(board);
    }

    /** Asks the board to draw its table again, as a new deal does. */
    static void redraw(SolitaireCanvas board) throws InterruptedException {
        board.state = 1;
        board.repaint();
        settle(board);
    }

    /**
     * Fills three foundations and the fourth up to its queen, puts that king on column 0 and
     * drags it onto the fourth foundation.
     */
    static void win(SolitaireCanvas board) throws InterruptedException {
        lay(board, new int[][] { { card(CLUBS, 13) } });
        for (int suit = 0; suit < 4; suit++) {
            for (int rank = 1; rank <= (suit == CLUBS ? 12 : 13); rank++) {
                board.piles[7 + suit].push(card(suit, rank), true);
            }
        }
        drag(board, 10, 35, 165, 10);
    }

    /** Each pile's face-up start followed by its cards. */
    static int[][] cards(SolitaireCanvas board) {
        int[][] piles = new int[13][];
        for (int i = 0; i < 13; i++) {
            piles[i] = new int[board.piles[i].size() + 1];
            piles[i][0] = board.piles[i].getFaceUpStart();
            for (int j = 0; j < board.piles[i].size(); j++) {
                piles[i][j + 1] = board.piles[i].cardAt(j);
            }
        }
        return piles;
    }

    static int x(Pile pile) {
        return pile.topX() + 5;
    }

    static int y(Pile pile) {
        return pile.topY() + 5;
    }
}

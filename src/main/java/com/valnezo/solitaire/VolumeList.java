/*
 * Lets the player pick a sound volume from four levels, Off, Quiet, Medium and Loud, which map to
 * 0, 25, 50 and 100. Opening the list preselects the game's current volume. Choosing an entry
 * stores the new volume, shows a one-second confirmation with the same label, and returns to the
 * main menu. Back returns without changing anything. Unlike the draw option, a new volume leaves
 * the paused game and the Continue entry alone.
 */
package com.valnezo.solitaire;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class VolumeList extends List implements CommandListener {

    private GameMIDlet midlet = null;

    private MainMenu mainMenu = null;

    private Command backCommand = new Command(Texts.text(5), Command.BACK, 2);

    private Alert alert;

    public VolumeList(String s, int type, GameMIDlet midlet, MainMenu mainMenu) {
        super(s, type);
        this.mainMenu = mainMenu;

        init(midlet);
    }

    private void init(GameMIDlet thismidlet) {
        midlet = thismidlet;
        addCommand(backCommand);
        setCommandListener(this);

        append(Texts.text(16), null);
        append(Texts.text(17), null);
        append(Texts.text(18), null);
        append(Texts.text(19), null);

        // Volumes 0, 25, 50 and 100 map to list positions 0 to 3; any other volume leaves the
        // list's default selection.
        switch (midlet.game.getVolume()) {
        case 0:
            this.setSelectedIndex(0, true);
            break;
        case 25:
            this.setSelectedIndex(1, true);
            break;
        case 50:
            this.setSelectedIndex(2, true);
            break;
        case 100:
            this.setSelectedIndex(3, true);
            break;
        default:
            break;
        }
    }

    public void commandAction(Command c, Displayable s) {
        if (c == backCommand) {
            midlet.setScreen(mainMenu);
        } else {
            // The list position is also the offset into the label texts: position 2 gives volume
            // 50 and text 18, Medium.
            int index = ((List) s).getSelectedIndex();
            switch (index) {
            case 0:
                midlet.game.setVolume(0);
                break;
            case 1:
                midlet.game.setVolume(25);
                break;
            case 2:
                midlet.game.setVolume(50);
                break;
            case 3:
                midlet.game.setVolume(100);
                break;
            }
            alert = new Alert("", Texts.text(16 + index), null,
                    AlertType.CONFIRMATION);
            // The timeout is in milliseconds. After it the display moves to the main menu passed
            // to showAlert.
            alert.setTimeout(1000);
            midlet.showAlert(alert, mainMenu);
        }
    }
}

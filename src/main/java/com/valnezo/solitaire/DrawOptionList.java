/*
 * Lets the player choose between drawing one card or three, with the game's current setting
 * preselected. Choosing an entry stores it in the game, shows a one-second confirmation alert and
 * returns to the main menu. Back returns without changes.
 */
package com.valnezo.solitaire;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class DrawOptionList extends List implements CommandListener {

    private GameMIDlet midlet = null;

    private MainMenu mainMenu = null;

    private Command backCommand = new Command(Texts.text(5), Command.BACK, 2);

    private Alert alert;

    /**
     * List position of the setting when the screen opened: 0 for draw one, 1 for draw three. It is
     * used to tell whether the choice changed.
     */
    private int originalIndex;

    public DrawOptionList(String s, int type, GameMIDlet midlet, MainMenu mainMenu) {
        super(s, type);
        this.mainMenu = mainMenu;

        init(midlet);
    }

    private void init(GameMIDlet thismidlet) {
        midlet = thismidlet;
        addCommand(backCommand);
        setCommandListener(this);

        append(Texts.text(31), null);
        append(Texts.text(32), null);


        if (midlet.game.isDrawOne()) {
          originalIndex = 0;
        } 
        else {
          originalIndex = 1;
        }
        this.setSelectedIndex(originalIndex, true);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == backCommand) {
            midlet.setScreen(mainMenu);
        } else {
            int index = ((List) s).getSelectedIndex();
            switch (index) {
            case 0:
                midlet.game.setDrawOne(true);
                break;
            case 1:
                midlet.game.setDrawOne(false);
                break;
            }
            // A changed draw mode unpauses the game, and the main menu then drops its Continue
            // entry.
            if (! (index == originalIndex)) {
              midlet.game.setPaused(false);
              mainMenu.updateContinueItem();              
            }
            // Texts 31 and 32 are the list's own labels, so the alert repeats the chosen item.
            alert = new Alert("", Texts.text(31 + index), null,
                    AlertType.CONFIRMATION);
            alert.setTimeout(1000);
            midlet.showAlert(alert, mainMenu);
        }
    }
}

/*
 * Lets the player choose between drawing one card and drawing three cards, with the board's
 * current mode preselected. Selecting an entry sets the board's draw mode. If the choice differs
 * from the mode on entry, the board is unpaused and the main menu refreshes its continue entry. A
 * one-second confirmation naming the choice is then shown before returning to the main menu.
 */
package com.valnezo.solitaire;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * List for choosing between drawing one or three cards.
 */
public class ToggleList extends List implements CommandListener {

    private GameMIDlet game = null;
    private MainMenu menu = null;
    private Command backCommand = new Command(LocalizedStrings.get(5),
	    Command.BACK, 2);
    private Alert alert;
    private int initialIndex;

    public ToggleList(String title, int listType, GameMIDlet solitaire,
	    MainMenu parentMenu) {
	super(title, listType);
	menu = parentMenu;
	build(solitaire);
    }

    private void build(GameMIDlet solitaire) {
	game = solitaire;

	addCommand(backCommand);
	setCommandListener(this);
	append(LocalizedStrings.get(31), null);
	append(LocalizedStrings.get(32), null);
	// The index on entry is kept so that commandAction can tell whether the mode actually changed.
	if (solitaire.game.isDrawOne()) {
	    initialIndex = 0;
	} else {
	    initialIndex = 1;
	}
	setSelectedIndex(initialIndex, true);
    }

    public void commandAction(Command c, Displayable d) {
	if (c == backCommand) {
	    game.setScreen(menu);
	} else {
	    int index = ((List) d).getSelectedIndex();
	    switch (index) {
	    case 0:
		game.game.setDrawOne(true);
		break;
	    case 1:
		game.game.setDrawOne(false);
		break;
	    default:
		break;
	    }
	    // Re-selecting the current mode leaves the pause state and the menu untouched.
	    if (index != initialIndex) {
		game.game.setPaused(false);
		menu.updateContinueItem();
	    }
	    // The message reuses the chosen entry's label: index 0 gives string 31 and index 1 gives
	    // string 32, matching the appended entries.
	    alert = new Alert("", LocalizedStrings.get(31 + index), null,
		    AlertType.CONFIRMATION);
	    // After 1000 ms the display moves on to the main menu.
	    alert.setTimeout(1000);
	    game.showAlert(alert, menu);
	}
    }
}

/*
 * Shows a two-entry options list, draw mode and sounds. Choosing an entry opens a ToggleList or a
 * VolumeList. Back returns to the parent menu, and the parent menu is also handed to each sub-list
 * as its return screen.
 */
package com.valnezo.solitaire;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Options menu.
 */
public class OptionsMenu extends List implements CommandListener {

    private GameMIDlet game = null;
    private MainMenu menu = null;
    /**
     * The label is string 5, "Back".
     */
    private Command backCommand = new Command(LocalizedStrings.get(5),
	    Command.BACK, 2);

    /**
     * Constructor. Builds the menu.
     */
    public OptionsMenu(String title, int listType, GameMIDlet solitaire,
	    MainMenu parentMenu) {
	super(title, listType);
	menu = parentMenu;
	build(solitaire);
    }

    /** Builds this menu */
    private void build(GameMIDlet solitaire) {
	game = solitaire;

	addCommand(backCommand);
	setCommandListener(this);
	// The order of these entries must match the cases in commandAction: 0 is draw mode and 1 is
	// sounds.
	append(LocalizedStrings.get(30), null);
	append(LocalizedStrings.get(9), null);
    }

    public void commandAction(Command c, Displayable d) {
	if (c == backCommand) {
	    game.setScreen(menu);
	} else {
	    // Any command other than Back, including the list's selection, acts on the highlighted
	    // entry.
	    int index = ((List) d).getSelectedIndex();
	    switch (index) {
	    case 0:
		// The sub-list receives the main menu rather than this list, so leaving it goes straight
		// back to the main menu.
		game.setScreen(new ToggleList(LocalizedStrings.get(30), Choice.IMPLICIT, game, menu));
		break;
	    case 1:
		game.setScreen(new VolumeList(LocalizedStrings.get(9), Choice.IMPLICIT, game, menu));
		break;
	    default:
		break;
	    }
	}
    }
}

/*
 * Offers the draw setting (text 30) and the sound setting (text 9). Each opens its own list
 * screen, built anew on every selection. Those screens are given the main menu, not this list, so
 * Back or a choice there leads straight to the main menu.
 */
package com.valnezo.solitaire;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class OptionsList extends List implements CommandListener {

    private GameMIDlet midlet = null;

    private MainMenu mainMenu = null;

    private Command backCommand = new Command(Texts.text(5), Command.BACK, 2);

    public OptionsList(String s, int type, GameMIDlet dlet, MainMenu mainMenu) {
        super(s, type);
        this.mainMenu = mainMenu;

        init(dlet);
    }

    private void init(GameMIDlet dlet) {
        midlet = dlet;
        addCommand(backCommand);
        setCommandListener(this);

        append(Texts.text(30), null);

        append(Texts.text(9), null);
    }

    public void commandAction(Command c, Displayable s) {
        // Back from here also returns to the main menu.
        if (c == backCommand) {
            midlet.setScreen(mainMenu);
        } else {
            int index = ((List) s).getSelectedIndex();
            switch (index) {
            case 0:
                midlet.setScreen(new DrawOptionList(Texts.text(30), List.IMPLICIT,midlet,mainMenu));
                break;
            case 1:
                midlet.setScreen(new VolumeList(Texts.text(9), List.IMPLICIT,midlet,mainMenu));
            }

        }
    }
}

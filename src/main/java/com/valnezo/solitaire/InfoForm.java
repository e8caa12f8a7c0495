/*
 * Shows one block of text under a title with a Back command. On Back it returns to the screen
 * given at construction, clears the game's menu-open state and drops the MIDlet's reference to the
 * current form.
 */
package com.valnezo.solitaire;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class InfoForm extends Form implements CommandListener {

    private Command closeCommand = new Command(Texts.text(5), Command.BACK, 1);

    private Command okCommand = new Command(Texts.text(5), Command.OK, 1);

    private GameMIDlet midlet = null;
    private Displayable returnTo = null;

    public InfoForm(String title, String text, GameMIDlet dlet, Displayable ret) {
        super(title);
        midlet = dlet;
        returnTo = ret;

        addCommand(closeCommand);
        setCommandListener(this);
        append(text);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == closeCommand || c == okCommand) {
            midlet.setScreen(returnTo);
            midlet.game.clearMenuOpen();
            midlet.currentForm = null;
            System.gc();
        }
    }
}

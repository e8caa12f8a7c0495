/*
 * Top-level menu listing New game, Options, Instructions, About and Exit, with a Continue entry
 * placed first while the game is paused. It creates the game canvas and restores a saved game if
 * one loads. Each selection is matched by the item's text rather than its position, so the
 * Continue entry appearing or vanishing does not shift the other choices.
 */
package com.valnezo.solitaire;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener {

    private GameMIDlet midlet = null;

    private SolitaireCanvas game = null;

    private Command exitCommand = new Command(Texts.text(7), Command.EXIT, 2);

    public MainMenu(GameMIDlet dlet) {
        super(Texts.text(11), List.IMPLICIT);
        init(dlet);
        // The game must exist before updateContinueItem runs, since that method reads its paused
        // state.
        game = new SolitaireCanvas(dlet, this);


        if (dlet.hasSavedGame()) {
          if (dlet.loadGame()) {
            updateContinueItem();
          }
        }        
    }
    
    /**
     * Keeps Continue in step with the game. It is inserted at the top and selected when the game
     * is paused and the entry is absent, and removed when the game is not paused and the entry is
     * present. Any other case leaves the list alone, so repeated calls add no duplicates.
     */
    public void updateContinueItem() {
        if (game.isPaused() && !(this.getString(0).equals(Texts.text(4)))) {
          this.insert(0, Texts.text(4), null);
          this.setSelectedIndex(0, true);
        }
        else if (!game.isPaused() && (this.getString(0).equals(Texts.text(4)))) {
          this.delete(0);
        }
    }

    private void init(GameMIDlet dlet) {
        midlet = dlet;
        addCommand(exitCommand);
        setCommandListener(this);

        append(Texts.text(0), null);
        append(Texts.text(1), null);
        append(Texts.text(2), null);
        append(Texts.text(3), null);

        append(Texts.text(7), null);

    }

    public void commandAction(Command c, Displayable s) {
        if (c == exitCommand) {
            // notifyDestroyed does not call destroyApp, so the game is saved here first.
            midlet.saveGame();
            midlet.notifyDestroyed();
            return;
        }
        List l = (List) s;
        String item = l.getString(l.getSelectedIndex());

        if (item.equals(Texts.text(0))) {
            midlet.setScreen(game);
            game.startNewGame();
        } else if (item.equals(Texts.text(1))) {
            midlet.setScreen(new OptionsList(Texts.text(1), List.IMPLICIT,
                    midlet, this));
        } else if (item.equals(Texts.text(2))) {
            // Only the Instructions form is kept in currentForm, and InfoForm clears it again on
            // Back.
            midlet.currentForm = new InfoForm(Texts.text(2), Texts.text(28), midlet,this);
            midlet.setScreen(midlet.currentForm);
        } else if (item.equals(Texts.text(3))) {
            midlet.setScreen(new InfoForm(Texts.text(3), Texts.text(29),
                    midlet,this));
        } else if (item.equals(Texts.text(4))) {
            if (game != null) {
                 // restartRound runs before the canvas is shown.
                 game.restartRound();
                midlet.setScreen(game);
            }
        } else if (item.equals(Texts.text(7))) {
            midlet.saveGame();
            midlet.notifyDestroyed();
            return;
        } else if (item.equals(Texts.text(38))) {
      }

    }
}

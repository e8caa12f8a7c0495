/*
 * Builds an implicit list of high scores from the game data, one row per entry up to
 * highScoreCount, when the screen is created. Choosing a row opens an InfoForm with a submission
 * code for that score, and the form is given this list to return to. The back command returns to
 * the screen passed in.
 */
package com.valnezo.solitaire;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
  List that displays the achieved high scores.
  The user can also view submission code to submit
  the proposed high scores in the website.
*/
public class HighScoreList extends List implements CommandListener
{
  private GameMIDlet midlet = null;
  
  private Displayable returnScreen = null;
  
  private Command backCommand = new Command(Strings.getString(5), Command.BACK, 2);
  
  public HighScoreList(GameMIDlet midlet, Displayable returnScreen)
  {
    super("Highest scores", Choice.IMPLICIT);
    this.returnScreen = returnScreen;
    init(midlet);
  }
  
  private void init(GameMIDlet midlet)
  {
    this.midlet = midlet;
    addCommand(backCommand);
    setCommandListener(this);
    //Add game info:
    for (int i = 0; i < midlet.game.highScoreCount; i++)
    {
      // Each row reads as rank, colon, score, space, name, such as "1:1200 Ann".
      append((i+1) + ":" + midlet.game.highScores[i] + " " + midlet.game.highScoreNames[i], null);
    }
  }

  public void commandAction(Command c, Displayable s)
  {
    if (c == backCommand)
    {
      midlet.setScreen(returnScreen);
    }
    else
    {
      // The row index is used directly as the score index, which works because rows are appended
      // in score order.
      int index = ((List)s).getSelectedIndex();
      switch(index)
      {
      default:
        midlet.setScreen(new InfoForm("Submit score", "You may submit your new high score of " + midlet.game.highScores[index] + " at pinecone.example/s with Submission code: " + midlet.game.getSubmissionCode(midlet.game.highScores[index]) + ".", midlet, this));
      }
    }
  }
}

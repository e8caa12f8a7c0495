/*
 * Looks up user-interface text by numeric id, choosing the row of strings whose language code
 * matches the device locale. The first row is the fallback.
 */
package com.valnezo.solitaire;

/**
  Language specific strings.
  Add more languages to list and the strings arrays
  to support them. If the system language is different
  from any specified in the languages array, the
  english strings are used.
*/
public class Strings
{
  /**
   * Entry i here names the language of row i in strings, and every row must keep the same id
   * order.
   */
  private static final String[] languages =
  {
    "en"};
  /**
   * Ids run from 0, so id 5 is "Back", which HighScoreList uses.
   */
  private static final String [][] strings =
  {
    {"New game", "Options", "Instructions", "About", "Continue", "Back", "More", "Exit",
     "Level", "Sounds", "Shakes", "Timed Solitaire",
     "Beginner", "Intermediate", "Expert", "On", "Off", "Quiet", "Medium", "Loud",
     "Choose side", "Move first", "Move second", "Presents", "Trial Version", "You have won!",
     "You have lost!", "Game is drawn",
     "1. Options of drawing\nIn the menu of Options, you can choose Drawing one card or Draw three cards.\n\n2. Moving the cards\nLocate the cursor at the close stack and press 5-way navigator or key 5 to draw one or three cards, according to the chosen drawing option. If close stack is empty, press 5-way navigator or key 5 to go through the deck.\nLocate the cursor at opened cards and press 5-way navigator or key 5 to pick up them, use 5(4)-way navigator or keys 2, 8, 4, and 6 to move the cards to the desired position. Then press 5-way navigator or key 5 again to drop the cards.\nPress key 1 to move the cursor directly to the close stack.\n\n3. Scoring\nIf you move a card to a suit stack, you get 10 points.\nIf you move a card from the deck to a row stack, you get 5 points.\nIf you turn over a card in a row stack, you get 5 points.\nIf you move a card from a suit stack back to a row stack, you lose 15 points.\nIf you are playing with the Draw Three option, you lose 20 points every time you go through the deck after the third time.\nIf you are playing with the Draw One option, you lose 100 points every time you go through the deck after the first time.\nYou lose 2 points every 10 seconds of play, and you receive bonus points at the end of the game. The shorter the game, the larger the bonus.\n\n4. Score submission\nWhen you achieve a high score, You can submit it on the web and compete with the game players around the world. To submit the high score, go to www.pinecone.example/s and find the link to the submission page. Then input the required info and the 10-digit Submission Code, which is shown when each time you get the highest score or you select a score on the Score List. Note that don't input the score.\n\n5. More info\nTo get support, find more games from Pinecone Games or make purchase, go to www.pinecone.example.",
     "Solitaire\nVersion 1.1\n(c) Pinecone Games 2003.\n\nPinecone.example",
     "Draw", "Draw one card",
     "Draw three cards",
     "This demo version",
     "is expired",
     "Highest scores",
    }
  };

  public static String getString(int id)
  {
    // The locale is read again on every call.
    String locale = System.getProperty("microedition.locale");
    if (locale == null)
    {
      // A null locale becomes an empty string so that equals can run; an empty string matches no
      // entry.
      locale = new String();
    }
    int langIndex = -1;
    for (int i = 0; i < languages.length; i++)
    {
      // The match is exact, so a locale such as "en-US" does not match "en" and falls through to
      // the first row.
      if (locale.equals(languages[i]))
      {
        langIndex = i;
        break;
      }
    }
    if (langIndex == -1)
    {
      // The id is not range-checked; an id past the end of the row throws
      // ArrayIndexOutOfBoundsException.
      return strings[0][id];
    }
    return strings[langIndex][id];
  }
}

/*
 * Looks up user-visible strings by index in a table per locale. The locale is read from
 * microedition.locale on every call and matched exactly against LOCALES; with no match the first
 * table is used. English is the only table, so every call returns from it. Callers pass fixed
 * indexes, and some add a list position to a base index, so entries must keep their order.
 */
package com.valnezo.solitaire;

public class Texts {
    /**
     * Parallel to the outer STRINGS array: locale i selects STRINGS[i].
     */
    private static final String[] LOCALES = { "en" };

    /**
     * Indexes used by the screens: 0 New game, 1 Options, 2 Instructions, 3 About, 4 Continue, 5
     * Back, 7 Exit, 9 Sounds, 11 the menu title, 16 to 19 the volume labels, 28 the instructions
     * text, 29 the about text, 30 Draw, 31 and 32 the draw modes, 38 Highest scores. VolumeList
     * adds its list position to 16 and DrawOptionList to 31, so those runs must stay adjacent.
     */
    private static final String[][] STRINGS = { { "New game", "Options", "Instructions", "About",
            "Continue", "Back", "More", "Exit","Level","Sounds",
            "Shakes","Classic Solitaire","Beginner","Intermediate","Expert",
            "On","Off","Quiet","Medium","Loud","Choose side","Move first","Move second",
            "Presents","Trial Version","You have won!","You have lost!","Game is drawn",
            "OBJECTIVE\n"
            + "The object of the game is to build all the cards on the foundations. Each "
            + "foundation builds upward, in sequence, from the ace to the king.\n"
            + "LAYOUT\n"
            + "The play area consists of the deck (upper left), the waste (right next "
            + "to the deck), four foundations (upper right), and seven tableau piles. "
            + "The foundations are initially empty. The tableau piles are initially "
            + "dealt between 1 to 7 cards.\n"
            + "RULES\n"
            + "- There are two options for dealing cards: Draw One Card or Draw Three Cards.\n"
            + "- The face-up cards in the tableau must be in descending sequence of alternating colors.\n"
            + "- Whenever the face-up cards in a pile are moved, the uncovered face-down card "
            + "is turned up.\n"
            + "- Only a king, or a sequence headed by a king, may be moved to an empty tableau "
            + "pile.\n"
            + "- Top cards of tableaus and waste can be built onto the foundations, "
            + "which build up in suit.\n"
            + "MOVING CARDS\n"
            + "You can play the game using either 5-way navigator "
            + "or stylus. When using 5-way navigator, a cursor will be shown.\n"
            + "- Using 5-way navigator:\n"
            + "To deal the cards, locate the cursor at the deck and press down 5-way navigator to "
            + "deal one or three cards, depending on the chosen draw option. "
            + "If the deck is empty, press 5-way navigator to turn over the cards from the waste to the deck."
            + " To move the cards, locate the cursor at face-up cards and press 5-way navigator to pick up "
            + "them, use 5-way navigator to drag the cards to the desired position."
            + " Then press 5-way navigator again to drop the cards.\n"
            + "Press key 1 to move the cursor directly to the deck.\n"
            + "- Using stylus:\n"
            + "To deal the cards, click at the deck to deal one card or three cards depending "
            + "on the draw option you have chosen. "
            + "If the deck is empty, click at deck to turn over the cards from the waste to the deck."
            + " To move the cards, use stylus to drag the cards."
            + "\n"
            + "SCORING\n"
            + "The game uses Vegas scoring:\n"
            + "- You start the game with a debt of 52 dollars, which represents your wager.\n"
            + "- You win 5 dollars for every card you build onto foundation.\n"
            + "- With the Draw Three Cards option, you lose 25 dollars each three times you turn "
            + "over the cards from the waste to the deck. With the Draw One Card option, you lose 75 "
            + "dollars each time you turn over the cards from the waste to the deck.\n"
            + "TIPS\n"
            + "Get all cards face-up as soon as possible.\n"
            + "MORE INFO\n"
            + "To get support or find more games from Northwind Games,"
            + " go to www.northwind.example.",
            "Solitaire\nVersion 1.1\n(c) Northwind Games 2003, 2004.\n\nwww.northwind.example",
            "Draw","Draw one card","Draw three cards","Help","OK","Back","This demo version","is expired",
            "Highest scores" } };

    public static String text(int index) {

        // -1 means no locale matched.
        int language = -1;
        String lang = System.getProperty("microedition.locale");

        // An unset property becomes an empty string so equals can run. It then matches nothing and
        // takes the fallback.
        if (lang == null)
            lang = new String("");

        // Matching is exact, so a value such as en-US does not match en. It takes the fallback,
        // which here is the same table.
        for (int i = 0; i < LOCALES.length; ++i) {
            if (lang.equals(LOCALES[i])) {
                language = i;
                break;
            }
        }

        if (language == -1) {
            // An index outside the table throws ArrayIndexOutOfBoundsException.
            return STRINGS[0][index];
        } else {
            return STRINGS[language][index];
        }
    }
}

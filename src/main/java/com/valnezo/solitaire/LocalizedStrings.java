/*
 * Returns user-interface text by numeric index, choosing a row of the string table by the device's
 * "microedition.locale" property. The languages array lists one code per table row. With the
 * single "en" row, every locale, whether matched or not, resolves to the same strings.
 */
package com.valnezo.solitaire;

public class LocalizedStrings {

    /**
     * Index i here selects row i of table, so both arrays must stay in the same order.
     */
    private static final String[] languages = { "en" };
    /**
     * Each trailing number is the index of the entry on the following line, e.g. "Back" is 5 and
     * "Draw" is 30; callers depend on these positions.
     */
    private static final String[][] table = { {// 0
	    "New game",// 1
	    "Options",// 2
	    "Instructions",// 3
	    "About",// 4
	    "Continue",// 5
	    "Back",// 6
	    "More",// 7
	    "Exit",// 8
	    "Level",// 9
	    "Sounds",// 10
	    "Shakes",// 11
	    "Classic Solitaire",// 12
	    "Beginner",// 13
	    "Intermediate",// 14
	    "Expert",// 15
	    "On",// 16
	    "Off",// 17
	    "Quiet",// 18
	    "Medium",// 19
	    "Loud",// 20
	    "Choose side",// 21
	    "Move first",// 22
	    "Move second",// 23
	    "Presents",// 24
	    "Trial Version",// 25
	    "You have won!",// 26
	    "You have lost!",// 27
	    "Game is drawn",// 28
	    "Locate the cursor at the close stack and press key 5 to draw one or three cards, according to the chosen draw option. "
		    + "If close stack is empty, press key 5 to turn over the open stack cards; "
		    + "it reduces the score by 25 for drawing one card or by 75 for drawing three cards.\n\nLocate the cursor at "
		    + "opened cards and press key 5 to pick up them, use keys 2, 8, 4, and 6 to move the cards to the desired position. "
		    + "Then press key 5 again to drop the cards.\n\nPress key 1 to move the cursor directly to the close stack.\n\nHave "
		    + "fun!",// 29
	    "Solitaire\nVersion 1.1\n(c) Example Games 2003.\n\nexamplegames.example",// 30
	    "Draw",// 31
	    "Draw one card",// 32
	    "Draw three cards",// 33
	    "This demo version",// 34
	    "is expired",

    } };

    /**
     * An index outside the row throws ArrayIndexOutOfBoundsException.
     */
    public static String get(int index) {
	String locale = System.getProperty("microedition.locale");
	if (locale == null) {
	    // A missing property becomes an empty string so that equals below can be called; it then
	    // matches no language.
	    locale = new String("");
	}
	int langIndex = -1;
	for (int i = 0; i < languages.length; i++) {
	    // Only an exact match counts, so a locale such as "en-US" does not equal "en" and falls
	    // back.
	    if (locale.equals(languages[i])) {
		langIndex = i;
		break;
	    }
	}
	// An unknown locale falls back to the first row.
	if (langIndex == -1) {
	    return table[0][index];
	} else {
	    return table[langIndex][index];
	}
    }

}

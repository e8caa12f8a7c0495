/*
 * Hands out each of the 52 card numbers at most once, in random order, until reset makes them all
 * available again.
 */
package com.valnezo.solitaire;

import java.util.Random;

public class Deck {
	private boolean[] available;

	private Random random;

	public Deck() {
		random = new Random();
		available = new boolean[52];
		reset();
	}

	public void reset() {
		int i;
		for (i = 0; i < 52; i++)
			available[i] = true;
	}

	public int drawCard() {
		int a = 0;
		int i;

		for (i = 0; i < 52; i++) {
			if (available[i])
				a++;
		}

		if (a == 0)
			return -1;

		// Picks the k-th still-available card. With 3 cards left and k = 1, the loop below skips
		// one available card and returns the second.
		a = Math.abs(random.nextInt()) % a;

		for (i = 0; i < 52; i++) {
			if (available[i] && (--a < 0)) {
				available[i] = false;
				return i;
			}
		}
		return -1;
	}

}

/*
 * Checks that the high-score list holds only profiles whose saved score is above zero, highest
 * first, and how the cursor moves over it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HighScoreTest {

	@Test
	public void theListHoldsTheProfilesWithASavedScoreAboveZero() throws Exception {
		Game.toMenu();
		Game.menu(2);
		assertEquals(3, BattleCanvas.gameState);
		// With no profiles the list is empty and FIRE leaves the screen where it is.
		assertEquals(0, BattleCanvas.highScores.size());
		Game.key(Game.FIRE);
		assertEquals(3, BattleCanvas.gameState);
		Game.key(Game.LEFT_SOFT);

		String[] names = {"Ace", "Zero", "Deuce"};
		for (int i = 0; i < names.length; i++) {
			Game.newProfile(names[i], i == 2);
			Game.key(Game.LEFT_SOFT);
		}
		// Scores go straight into the store; opening the menu entry builds the list anew.
		BattleCanvas.saveManager.saveScore(0, 120);
		BattleCanvas.saveManager.saveScore(1, 0);
		BattleCanvas.saveManager.saveScore(2, 45);
		Game.menu(2);
		assertEquals(2, BattleCanvas.highScores.size());
		PlayerProfile first = (PlayerProfile) BattleCanvas.highScores.elementAt(0);
		PlayerProfile second = (PlayerProfile) BattleCanvas.highScores.elementAt(1);
		assertEquals("Ace 120 Deuce 45", first.name + " " + first.score + " " + second.name + " " + second.score);

		// The cursor wraps over the two rows: DOWN goes 1 → 2 → 1 and UP from 1 back to 2.
		Game.key(Game.DOWN);
		assertEquals(2, BattleCanvas.menuSelection);
		Game.key(Game.DOWN);
		assertEquals(1, BattleCanvas.menuSelection);
		Game.key(Game.UP);
		assertEquals(2, BattleCanvas.menuSelection);
		Game.key(Game.LEFT_SOFT);
		assertEquals(2, BattleCanvas.gameState);
	}
}

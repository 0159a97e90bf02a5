/*
 * With five saved profiles, opening a new one shows a warning (state -8); going on replaces the
 * first profile in the list and clears its progress.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SixthProfileTest {

	@Test
	public void withFiveSavedTheSixthWarnsThenTakesTheFirstSlot() throws Exception {
		Game.toMenu();
		for (int i = 1; i <= 5; i++) {
			Game.newProfile("P" + i, false);
			if (i == 1)
				BattleCanvas.saveManager.saveTraining();
			Game.key(Game.LEFT_SOFT);
		}
		assertEquals(5, BattleCanvas.playerList.size());

		Game.openNewPlayer();
		assertEquals(-8, BattleCanvas.gameState);
		Game.key(Game.FIRE);
		assertEquals(-4, BattleCanvas.gameState);
		Game.key(52);
		Game.enterText("Newcomer");
		Game.key(Game.FIRE);

		assertEquals(-5, BattleCanvas.gameState);
		assertEquals(5, BattleCanvas.playerList.size());
		assertEquals("Newcomer", ((PlayerProfile) BattleCanvas.playerList.elementAt(0)).name);
		assertEquals("P2", ((PlayerProfile) BattleCanvas.playerList.elementAt(1)).name);
		assertEquals(0, BattleCanvas.selectedPlayerId);
		assertFalse(BattleCanvas.levelUnlocked[0]);
		assertFalse(BattleCanvas.saveManager.isLevelUnlocked(1));
	}
}

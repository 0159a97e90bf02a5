/*
 * Wins the last level once with a normal and once with a crossover profile and checks the two
 * endings. Each test starts on the main menu; from anywhere else the left soft key is pressed once
 * to get there.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class EndingTest {

	@Before
	public void toMenu() throws Exception {
		Game.toMenu();
		if (BattleCanvas.gameState != 2)
			Game.key(Game.LEFT_SOFT);
	}

	// five opponents of level 3 ticked, the sixth beaten
	private void winLevelThree(String name, boolean crossover) throws Exception {
		Game.newProfile(name, crossover);
		BattleCanvas.saveManager.saveLevel(2, -1, true);
		for (int slot = 0; slot < 5; slot++)
			BattleCanvas.saveManager.saveLevel(2, slot, false);
		Game.level(3);
		Game.slot(5);
		Game.key(Game.FIRE);
		Game.winBattle(crossover);
		assertEquals(7, MemoryGame.phase);
	}

	@Test
	public void levelThreeWonInNormalModeTurnsTheProfileToCrossover() throws Exception {
		winLevelThree("Normal", false);
		// endingType 1 follows a normal-mode win; key 5 then opens the player list (-3) with that
		// profile's crossover flag set.
		assertEquals(1, Game.canvas.memoryGame.endingType);
		int row = BattleCanvas.selectedPlayerId + 1;
		Game.key(53);
		assertEquals(-3, BattleCanvas.gameState);
		assertEquals(1, ((PlayerProfile) BattleCanvas.playerList.elementAt(row - 1)).crossover);

		// Choosing the profile again starts it at level 0 with the saved result cleared to -1.
		while (BattleCanvas.menuSelection != row)
			Game.key(Game.DOWN);
		Game.key(Game.FIRE);
		assertEquals(0, BattleCanvas.levelIndex);
		assertEquals(-1, BattleCanvas.moveResults[2][0]);
	}

	@Test
	public void levelThreeWonInCrossoverModeCongratulates() throws Exception {
		winLevelThree("Crossed", true);
		// endingType 2 follows a crossover win, and key 5 goes back to the opponent select.
		assertEquals(2, Game.canvas.memoryGame.endingType);
		Game.key(53);
		assertEquals(-5, BattleCanvas.gameState);
	}
}

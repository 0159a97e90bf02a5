/*
 * Checks the opponent select: the level keys, moving over six opponent slots, and how won battles
 * tick opponents and unlock the next level in the store. Setup leaves the select for the main menu
 * when a previous test ended there.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ProgressTest {

	@Before
	public void toMenu() throws Exception {
		Game.toMenu();
		if (BattleCanvas.gameState == -5)
			Game.key(Game.LEFT_SOFT);
	}

	@Test
	public void theOpponentSelectChangesLevelAndMovesOverSixOpponents() throws Exception {
		Game.newProfile("Picker", false);
		// Key 1 steps the level down, wrapping from 0 to 3; key 0 steps it up, so 3 → 0 → 1.
		Game.key(49);
		assertEquals(3, BattleCanvas.levelIndex);
		Game.key(48);
		Game.key(48);
		assertEquals(1, BattleCanvas.levelIndex);
		assertEquals("SUPER GREK", Game.canvas.opponents[0].name);
		// Six slots in two rows of three: left and right wrap over all six (0 → 5, 5 → 0), while
		// up and down move by three and stop at the edge, e.g. 3 stays 3 on DOWN.
		int[] keys = {52, Game.RIGHT, 56, Game.DOWN, 50, Game.UP, 54, Game.LEFT};
		int[] slots = {5, 0, 3, 3, 0, 0, 1, 0};
		for (int i = 0; i < keys.length; i++) {
			Game.key(keys[i]);
			assertEquals(slots[i], BattleCanvas.menuSelection);
		}
		Game.key(Game.LEFT_SOFT);
		assertEquals(2, BattleCanvas.gameState);
	}

	@Test
	public void winsTickOpponentsAndSixTicksUnlockTheNextLevel() throws Exception {
		Game.newProfile("Climber", false);
		SaveManager save = BattleCanvas.saveManager;
		Game.level(1);
		// A new profile has level 1 locked, so FIRE stays on the select.
		Game.key(Game.FIRE);
		assertEquals(-5, BattleCanvas.gameState);

		// With training saved, slot 0 already ticked by saveLevel cannot be fought again.
		save.saveTraining();
		save.saveLevel(0, 0, false);
		Game.slot(0);
		Game.key(Game.FIRE);
		assertEquals(-5, BattleCanvas.gameState);

		Game.slot(1);
		Game.key(Game.FIRE);
		Game.winBattle(false);
		int score = MemoryGame.score;
		Game.key(53);
		assertEquals(-5, BattleCanvas.gameState);
		assertEquals(2, BattleCanvas.menuSelection);
		save.loadLevels();
		// Slot 1 reads back as 1 after the win, and with one tick of six the next level stays
		// locked.
		assertEquals(1, BattleCanvas.moveResults[0][1]);
		assertFalse(save.isLevelUnlocked(2));
		save.loadScore(BattleCanvas.selectedPlayerId);
		assertEquals(score, MemoryGame.score);

		// Ticking slots 2 to 4 leaves slot 5 the sixth; winning it unlocks level 2 and moves the
		// select there.
		for (int slot = 2; slot < 5; slot++)
			save.saveLevel(0, slot, false);
		Game.slot(5);
		Game.key(Game.FIRE);
		Game.winBattle(false);
		Game.key(53);
		assertEquals(2, BattleCanvas.levelIndex);
		assertTrue(save.isLevelUnlocked(2));
	}
}

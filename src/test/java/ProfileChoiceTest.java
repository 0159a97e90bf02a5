/*
 * Saves two profiles with different progress and checks that choosing each from the list loads its
 * own level, score and opponents.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ProfileChoiceTest {

	@Test
	public void choosingASavedProfileLoadsItsLevelsAndScore() throws Exception {
		Game.toMenu();
		Game.newProfile("First", false);
		Game.key(Game.LEFT_SOFT);
		Game.newProfile("Second", true);
		// Row 2 of the list is profile id 1, the profile just made, so its training and score of
		// 300 are stored.
		BattleCanvas.saveManager.saveTraining();
		BattleCanvas.saveManager.saveScore(1, 300);
		Game.key(Game.LEFT_SOFT);

		Game.chooseProfile(2);
		assertEquals(-5, BattleCanvas.gameState);
		assertEquals("Second", Game.canvas.currentPlayer.name);
		assertEquals(1, BattleCanvas.levelIndex);
		assertEquals(300, MemoryGame.score);
		assertEquals("SUPER GREK", Game.canvas.opponents[0].name);
		Game.key(Game.LEFT_SOFT);

		Game.chooseProfile(1);
		assertEquals("First", Game.canvas.currentPlayer.name);
		assertEquals(0, BattleCanvas.levelIndex);
		assertEquals(0, MemoryGame.score);
	}
}

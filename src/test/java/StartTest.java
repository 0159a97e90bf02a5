/*
 * Checks that start-up reaches the title screen (state 1) with images, fonts, the lose sound,
 * sound switched on and an empty profile list, and that a key leads to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void reachesTheTitleWithImagesSettingsAndProfilesReadAndAnyKeyLeavesIt() throws Exception {
		Game.start();
		assertEquals(1, BattleCanvas.gameState);
		assertNotNull(BattleCanvas.frameImage);
		assertNotNull(BattleCanvas.mouthImages[5]);
		assertNotNull(BattleCanvas.smallBlackFont);
		assertNotNull(BattleCanvas.whiteFont);
		assertNotNull(BattleCanvas.wideWhiteFont);
		assertNotNull(BattleCanvas.blackFont);
		assertNotNull(SoundManager.loseSound);
		assertTrue(BattleCanvas.soundOn);
		assertEquals(0, BattleCanvas.playerList.size());

		// Key 3 stands for any key; the menu opens on entry 1.
		Game.key(51);
		assertEquals(2, BattleCanvas.gameState);
		assertEquals(1, BattleCanvas.menuSelection);
	}
}

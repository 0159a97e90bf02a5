/*
 * Exercises the main menu (state 2) and its options, help and about screens. Each test starts on
 * the main menu, as the setup asserts, and returns there.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

	@Before
	public void toMenu() throws Exception {
		Game.toMenu();
		assertEquals(2, BattleCanvas.gameState);
	}

	@Test
	public void upAndDownMoveOverSixEntriesAndWrapRound() throws Exception {
		// UP wraps from entry 1 to 6 and DOWN back to 1; keys 8 and 2 act as DOWN and UP, so 1 → 2
		// → 3 → 2.
		Game.key(Game.UP);
		assertEquals(6, BattleCanvas.menuSelection);
		Game.key(Game.DOWN);
		assertEquals(1, BattleCanvas.menuSelection);
		Game.key(56);
		Game.key(56);
		Game.key(50);
		assertEquals(2, BattleCanvas.menuSelection);
		// The right soft key opens the high scores (state 3) straight from the menu.
		Game.key(Game.RIGHT_SOFT);
		assertEquals(3, BattleCanvas.gameState);
		Game.key(Game.LEFT_SOFT);
	}

	@Test
	public void optionsToggleTheSoundAndKeepItInItsStore() throws Exception {
		Game.menu(3);
		assertEquals(55, BattleCanvas.gameState);
		// FIRE turns sound off; setting soundOn true by hand and loading setting 0 brings false
		// back, so the store kept it.
		Game.key(Game.FIRE);
		assertFalse(BattleCanvas.soundOn);
		BattleCanvas.soundOn = true;
		BattleCanvas.saveManager.loadSetting((byte) 0);
		assertFalse(BattleCanvas.soundOn);
		Game.key(Game.RIGHT_SOFT);
		assertTrue(BattleCanvas.soundOn);
		BattleCanvas.saveManager.loadSetting((byte) 0);
		assertTrue(BattleCanvas.soundOn);
		Game.key(Game.LEFT_SOFT);
		assertEquals(2, BattleCanvas.gameState);
	}

	@Test
	public void helpIsWrappedIntoLinesAndTurnsThreePages() throws Exception {
		// helpLines is wrapped before the help screen opens; each line holds at most 25
		// characters, and the line itself is the failure message.
		Vector lines = Game.canvas.helpLines;
		assertTrue(lines.size() > 20);
		for (int i = 0; i < lines.size(); i++)
			assertTrue((String) lines.elementAt(i), ((String) lines.elementAt(i)).length() <= 25);
		assertEquals("The moves are bound to", lines.elementAt(0));

		Game.menu(4);
		assertEquals(21, BattleCanvas.gameState);
		// The right soft key turns the page 0 → 1 → 2 and wraps to 0.
		int[] pages = {1, 2, 0};
		for (int i = 0; i < pages.length; i++) {
			Game.key(Game.RIGHT_SOFT);
			assertEquals(pages[i], Game.canvas.helpPage);
		}
		Game.key(Game.LEFT_SOFT);
		assertEquals(2, BattleCanvas.gameState);
	}

	@Test
	public void aboutShowsTheLogoAndAnyKeyGoesBack() throws Exception {
		Game.menu(5);
		assertEquals(61, BattleCanvas.gameState);
		// Key 7 stands for any key.
		Game.key(55);
		assertEquals(2, BattleCanvas.gameState);
	}
}

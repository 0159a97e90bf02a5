/*
 * Drives the profile editor (state -4): from an empty list it builds, names and saves a profile,
 * and the left soft key leaves it without saving.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ProfileEditorTest {

	@Before
	public void toMenu() throws Exception {
		Game.toMenu();
	}

	@Test
	public void withNoProfileTheListSitsOnNewPlayerAndTheEditorSavesOne() throws Exception {
		Game.menu(1);
		assertEquals(-3, BattleCanvas.gameState);
		// With no profile the list opens on the new-player row 6, and DOWN stays there.
		assertEquals(6, BattleCanvas.menuSelection);
		Game.key(Game.DOWN);
		assertEquals(6, BattleCanvas.menuSelection);
		Game.key(Game.FIRE);
		assertEquals(-4, BattleCanvas.gameState);
		PlayerProfile player = Game.canvas.newPlayer;
		assertEquals("Player1", player.name);

		// Keys 1, 2 and 3 take head, eyes and mouth to 8, 4 and 5; two rounds of 0, 9 and 8 bring
		// each back to 1.
		Game.keys(new int[] {49, 50, 51});
		assertEquals(8, player.head);
		assertEquals(4, player.eyes);
		assertEquals(5, player.mouth);
		Game.keys(new int[] {48, 57, 56, 48, 57, 56});
		assertEquals(1, player.head);
		assertEquals(1, player.eyes);
		assertEquals(1, player.mouth);
		// Key 6 sets crossover, key 4 opens the name Form and key 5 the e-mail Form.
		Game.key(54);
		Game.key(52);
		Game.enterText("B-Boy");
		Game.key(53);
		Game.enterText("bboy@game.example");
		assertEquals(-4, BattleCanvas.gameState);

		Game.key(Game.FIRE);
		assertEquals(-5, BattleCanvas.gameState);
		assertEquals(0, BattleCanvas.levelIndex);
		assertEquals(1, BattleCanvas.playerList.size());
		// The profile's text joins the name, the e-mail and four values of 1 with ~.
		assertEquals("B-Boy~bboy@game.example~1~1~1~1", BattleCanvas.playerList.elementAt(0).toString());
		Game.key(Game.LEFT_SOFT);
	}

	@Test
	public void theLeftSoftKeyLeavesTheEditorWithoutSaving() throws Exception {
		// Counting before opening shows that leaving adds no profile.
		int saved = BattleCanvas.playerList.size();
		Game.openNewPlayer();
		assertEquals(-4, BattleCanvas.gameState);
		Game.key(Game.LEFT_SOFT);
		assertEquals(2, BattleCanvas.gameState);
		assertEquals(saved, BattleCanvas.playerList.size());
	}
}

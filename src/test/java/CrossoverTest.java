/*
 * Checks crossover mode two ways: a crossover profile wins a whole battle by pressing the opposite
 * of each shown move, and randomizeMoves fills the player's pad with the same moves or their
 * opposites by the profile's flag.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CrossoverTest {

	@Test
	public void aCrossoverProfileWinsByPressingTheOppositeMoves() throws Exception {
		Game.toMenu();
		Game.newProfile("Mirror", true);
		Game.key(Game.FIRE);
		Game.winBattle(true);
		assertEquals(7, MemoryGame.phase);
	}

	@Test
	public void randomizeCellsGivesThePlayerTheOppositeMoveInCrossoverMode() throws Exception {
		Game.start();
		MemoryGame battle = Game.canvas.memoryGame;
		Game.canvas.currentPlayer = new PlayerProfile("Rule", " ", 0, 0, 0);
		// A round of 100 moves makes each of the moves 0, 1, 4 and 7 turn up.
		battle.movesPerRound = 100;
		AnimatedTile opponent = new AnimatedTile(battle, 0, 0, false);
		AnimatedTile player = new AnimatedTile(battle, 0, 0, true);
		opponent.reset();
		player.reset();
		// Both flag values run on the same tiles: with 0 the player copies each move, with 1 it
		// gets its opposite.
		for (byte crossover = 0; crossover <= 1; crossover++) {
			Game.canvas.currentPlayer.crossover = crossover;
			opponent.randomizeMoves(player);
			boolean[] seen = new boolean[8];
			for (int i = 0; i < 100; i++) {
				int move = opponent.moves[i];
				seen[move] = true;
				assertEquals(crossover == 0 ? move : Game.opposite(move), player.moves[i]);
			}
			assertTrue(seen[0] && seen[1] && seen[4] && seen[7]);
		}
	}
}

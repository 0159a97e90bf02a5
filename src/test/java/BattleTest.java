/*
 * Drives a battle through the running game with key presses and checks the score, the joker, a
 * failed move and the pause. The setup makes a profile only when the MIDlet is not yet running in
 * this JVM. Every test must therefore end back on the opponent select (state -5), which
 * failAndGoOn and the final key 5 provide. Battles move on while the host paints, so the tests
 * wait for phases through Game's helpers instead of pressing blindly.
 */
import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import org.junit.Before;
import org.junit.Test;

public class BattleTest {

	@Before
	public void toOpponentSelect() throws Exception {
		if (Game.midlet == null) {
			Game.toMenu();
			Game.newProfile("Dancer", false);
		}
		assertEquals(-5, BattleCanvas.gameState);
		// Level 0 is picked before each test; Game.level presses key 0 at most four times until
		// the level index matches.
		Game.level(0);
	}

	/**
	 * Presses the opposite of the left pad's current move, which must end the battle in the
	 * game-over phase 8, then waits until that text takes a key and leaves it with key 5.
	 */
	private void failAndGoOn() throws InterruptedException {
		MemoryGame battle = Game.canvas.memoryGame;
		// 48 is the key code of '0', so 48 + move presses that move's digit key; Game.opposite
		// swaps 1 with 7 and 0 with 4.
		Game.key(48 + Game.opposite(battle.leftPad.moves[battle.leftPad.moveIndex]));
		assertEquals(8, MemoryGame.phase);
		Game.waitResult();
		Game.key(53);
		assertEquals(-5, BattleCanvas.gameState);
	}

	@Test
	public void trainingBattleWonCountsTheBonusesAndUnlocksLevelOne() throws Exception {
		// FIRE starts the battle on the instructions, phase 9, and key 5 leaves them for phase 0.
		Game.key(Game.FIRE);
		assertEquals(0, BattleCanvas.gameState);
		assertEquals(9, MemoryGame.phase);
		Game.key(53);
		assertEquals(0, MemoryGame.phase);
		Game.winBattle(false);
		assertEquals(7, MemoryGame.phase);
		// each of the three rounds counts up at least one timer step of 50, then 70 for each of the three jokers left
		assertTrue(MemoryGame.score >= 3 * 50 + 3 * 70);
		// Taking away the joker bonus of 3 × 70 = 210 must leave whole timer steps, e.g. a score
		// of 510 leaves 300, six steps of 50.
		assertEquals(0, (MemoryGame.score - 3 * 70) % 50);

		Game.key(53);
		assertEquals(-5, BattleCanvas.gameState);
		assertEquals(1, BattleCanvas.levelIndex);
		assertTrue(BattleCanvas.saveManager.isLevelUnlocked(1));
	}

	@Test
	public void theJokerMakesTheRightMoveThreeTimesPerBattle() throws Exception {
		Game.key(Game.FIRE);
		MemoryGame battle = Game.canvas.memoryGame;
		// The star key plays a joker: phase 3 shows the move, and when it ends the left pad has
		// gone one step on, wrapping to 0 after the round's last move.
		for (int i = 0; i < 3; i++) {
			Game.waitPhase(4);
			int move = battle.leftPad.moveIndex;
			Game.key(Game.STAR);
			assertEquals(3, MemoryGame.phase);
			while (MemoryGame.phase == 3)
				Thread.sleep(10);
			assertEquals((move + 1) % battle.movesPerRound, battle.leftPad.moveIndex);
		}
		// With the three jokers spent, the star key changes nothing and the battle stays in phase
		// 4.
		assertEquals(0, battle.hintsLeft);
		Game.waitPhase(4);
		Game.key(Game.STAR);
		assertEquals(4, MemoryGame.phase);
		failAndGoOn();
	}

	@Test
	public void aFailedMoveCostsFifteenPointsAndOnALevelSavesTheBonusLeft() throws Exception {
		// The lose sound is stopped first, so its playing state later shows that the failure
		// started it.
		SoundManager.loseSound.stop();
		Game.key(Game.FIRE);
		Game.waitPhase(4);
		assertEquals(0, MemoryGame.score);
		int slot = Game.canvas.selectedSlot;
		failAndGoOn();
		// The failure takes no points from a score of 0, and the select then highlights the slot
		// just fought.
		assertEquals(0, MemoryGame.score);
		assertEquals(Sound.SOUND_PLAYING, SoundManager.loseSound.getState());
		assertEquals(slot, BattleCanvas.menuSelection);

		// on level 1 the timer runs out
		BattleCanvas.saveManager.saveTraining();
		// Training saved and a score of 100 let level 1 be chosen and its battle start at 100.
		BattleCanvas.saveManager.saveScore(BattleCanvas.selectedPlayerId, 100);
		Game.level(1);
		Game.key(Game.FIRE);
		assertEquals(100, MemoryGame.score);
		// Waiting idle lets the move timer run out, which fails the move: 100 − 15 = 85.
		Game.waitPhase(8);
		assertEquals(85, MemoryGame.score);
		Game.waitResult();
		Game.key(53);
		assertEquals(-5, BattleCanvas.gameState);
		// Reloading the stored score shows that the 85 was written to the store.
		BattleCanvas.saveManager.loadScore(BattleCanvas.selectedPlayerId);
		assertEquals(85, MemoryGame.score);
	}

	@Test
	public void hashPausesAndResumesTheBattleWithTheTimerHeld() throws Exception {
		Game.key(Game.FIRE);
		Game.waitPhase(4);
		MemoryGame battle = Game.canvas.memoryGame;
		long elapsed = System.currentTimeMillis() - battle.pressTime;
		Game.key(Game.HASH);
		assertEquals(800, BattleCanvas.gameState);
		// A second of pause must leave the battle in phase 4, so the timer does not fail the move
		// meanwhile.
		Thread.sleep(1000);
		assertEquals(4, MemoryGame.phase);
		Game.key(Game.HASH);
		assertEquals(0, BattleCanvas.gameState);
		assertEquals(4, MemoryGame.phase);
		// The wait measured from pressTime may grow by less than 500 ms across the one-second
		// pause, so the timer was held.
		assertTrue(System.currentTimeMillis() - battle.pressTime < elapsed + 500);
		failAndGoOn();
	}
}

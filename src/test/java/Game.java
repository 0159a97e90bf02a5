import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/*
 * Starts GameMidlet in MicroEmulator's headless mode, once per JVM, and drives it with keys. The host paints
 * the canvas about every 80 ms, and the battle moves on in paint, so the helpers wait for what it shows.
 */
class Game {
	/**
	 * Codes as the canvas gets them; digit keys arrive as 48 ('0') to 57 ('9'), star as 42 and
	 * hash as 35.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	static final int STAR = 42, HASH = 35;

	static GameMidlet midlet;
	static BattleCanvas canvas;

	static void start() throws Exception {
		// All tests of a JVM share this one game, its screens and its stores.
		if (midlet != null)
			return;
		// The system class loader makes the game's classes the same ones the tests use, so their
		// static fields can be read here.
		Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
		midlet = (GameMidlet) MIDletBridge.getMIDletAccess().midlet;
		canvas = midlet.canvas;
		// State 1 is the title screen.
		waitState(1);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	// waits until the display has handled every event queued before this call
	static void sync() throws InterruptedException {
		final Object done = new Object();
		final boolean[] ran = new boolean[1];
		// The lock is taken before the Runnable is queued, so its notifyAll cannot come before
		// wait starts.
		synchronized (done) {
			midlet.display.callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						ran[0] = true;
						done.notifyAll();
					}
				}
			});
			// The flag tells a run apart from a 10 s timeout or a spurious wake-up.
			done.wait(10000);
		}
		if (!ran[0])
			throw new IllegalStateException("the display handles no more events");
	}

	static void key(int code) throws InterruptedException {
		display().keyPressed(code);
		// Each half is synced, so a test's next assertion sees the state after both handlers ran.
		sync();
		display().keyReleased(code);
		sync();
	}

	static void keys(int[] codes) throws InterruptedException {
		for (int i = 0; i < codes.length; i++)
			key(codes[i]);
	}

	static long deadline() {
		// Each wait gives up after 60 s instead of hanging the build.
		return System.currentTimeMillis() + 60000;
	}

	static void pause(long deadline) throws InterruptedException {
		if (System.currentTimeMillis() > deadline)
			throw new IllegalStateException("timed out in game state " + BattleCanvas.gameState + ", phase " + MemoryGame.phase);
		Thread.sleep(10);
	}

	static void waitState(int state) throws InterruptedException {
		long end = deadline();
		while (BattleCanvas.gameState != state)
			pause(end);
	}

	// waits for the battle's phase, leaving the instructions with a key
	static void waitPhase(int phase) throws InterruptedException {
		long end = deadline();
		while (MemoryGame.phase != phase) {
			// Phase 9 shows instructions that need a key before the battle goes on.
			if (MemoryGame.phase == 9)
				key(53);
			pause(end);
		}
	}

	// waits until the result or the game-over text takes a key
	static void waitResult() throws InterruptedException {
		MemoryGame battle = canvas.memoryGame;
		long end = deadline();
		while (!(MemoryGame.phase == 7 && battle.resultTick >= 10 || MemoryGame.phase == 8 && battle.frameCounter >= 10))
			pause(end);
	}

	static void toMenu() throws Exception {
		start();
		// The title leaves on any key.
		if (BattleCanvas.gameState == 1)
			key(53);
	}

	// from the main menu: moves down to the entry and opens it
	static void menu(int entry) throws InterruptedException {
		// The menu wraps over six entries, so six presses reach any of them.
		for (int i = 0; i < 6 && BattleCanvas.menuSelection != entry; i++)
			key(DOWN);
		key(FIRE);
	}

	// from the main menu to the player list's "new player" row, opened
	static void openNewPlayer() throws InterruptedException {
		menu(1);
		// Without profiles the list already opens on row 6; otherwise UP from the first row wraps
		// to it.
		if (BattleCanvas.menuSelection != 6)
			key(UP);
		key(FIRE);
	}

	// from the main menu to the opponent select of a new, saved profile
	static void newProfile(String name, boolean crossover) throws Exception {
		openNewPlayer();
		if (crossover)
			key(54);
		key(52);
		enterText(name);
		key(FIRE);
	}

	// from the main menu to the opponent select of the profile in that row
	static void chooseProfile(int row) throws InterruptedException {
		menu(1);
		for (int i = 0; i < 6 && BattleCanvas.menuSelection != row; i++)
			key(DOWN);
		key(FIRE);
	}

	static void level(int level) throws InterruptedException {
		// Key 0 steps the level up, wrapping from 3 to 0, so four presses reach any level.
		for (int i = 0; i < 4 && BattleCanvas.levelIndex != level; i++)
			key(48);
	}

	static void slot(int slot) throws InterruptedException {
		// Key 6 steps right over the six opponents, wrapping from 5 to 0.
		for (int i = 0; i < 6 && BattleCanvas.menuSelection != slot; i++)
			key(54);
	}

	static int opposite(int move) {
		// Moves 1 and 7 and moves 0 and 4 are opposites; every other move maps to 0.
		return move == 1 ? 7 : move == 7 ? 1 : move == 0 ? 4 : 0;
	}

	// repeats each move that the opponent showed, or its opposite, until the battle ends
	static void winBattle(boolean crossover) throws InterruptedException {
		MemoryGame battle = canvas.memoryGame;
		long end = deadline();
		while (MemoryGame.phase != 7 && MemoryGame.phase != 8) {
			if (MemoryGame.phase == 9)
				key(53);
			if (MemoryGame.phase == 4) {
				// The move due is the opponent's move at the player's index.
				int move = battle.rightPad.moves[battle.leftPad.moveIndex];
				key(48 + (crossover ? opposite(move) : move));
			}
			pause(end);
		}
		waitResult();
	}

	// types the text into the Form that is shown and presses its OK
	static void enterText(String text) throws Exception {
		Form form = (Form) display().getCurrent();
		((TextField) form.get(1)).setString(text);
		// Displayable.getCommands is not public, so it is reached by reflection.
		Method commands = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
		commands.setAccessible(true);
		// The Form's first command is taken to be its OK.
		display().commandAction((Command) ((Vector) commands.invoke(form, new Object[0])).elementAt(0), form);
		sync();
		// the canvas never saw the release of the key that opened the Form, so it ignores the next press
		key(55);
	}
}

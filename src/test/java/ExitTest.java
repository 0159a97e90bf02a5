/*
 * Wraps up from the first main-menu entry to the last, fires it, and waits up to 5 s (100 × 50 ms)
 * for the MIDlet to be dropped.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		Game.toMenu();
		Game.key(Game.UP);
		assertEquals(6, BattleCanvas.menuSelection);
		Game.display().keyPressed(Game.FIRE);
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Game.midlet; i++)
			Thread.sleep(50);
		assertNotSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
	}
}

/*
 * Runs the game by showing a BattleCanvas, and briefly swaps in a one-field form so the player can
 * edit the new player's name or email. Pressing OK writes the text into canvas.newPlayer, sets the
 * shared static BattleCanvas.gameState to -4 and shows the canvas again. Callers must set mode to
 * match the form they open, because commandAction picks the target field from mode, not from the
 * form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements CommandListener {
	public Display display = Display.getDisplay(this);
	public BattleCanvas canvas = new BattleCanvas(this);
	private Form form;
	TextField textField;
	private Command okCommand;
	public static final byte MODE_NAME = 0, MODE_EMAIL = 1;
	public byte mode;

	public void showMainScreen() {
		display.setCurrent(canvas);
	}

	protected void startApp() { 
		showMainScreen();
	}
	
	protected void pauseApp() { }

	protected void destroyApp(boolean unconditional) {
		System.gc();
		display.setCurrent(null);
	}

	/**
	 * Only the current okCommand is handled, and any mode other than the two constants leaves
	 * everything unchanged.
	 */
	public void commandAction(Command c, Displayable d) {
		// store the entered text and hand control back to the canvas
		if (c == okCommand && mode == MODE_NAME) {
			canvas.newPlayer.name = textField.getString();
			BattleCanvas.gameState = -4;
			display.setCurrent(canvas);
		} else if (c == okCommand && mode == MODE_EMAIL) {
			canvas.newPlayer.email = textField.getString();
			BattleCanvas.gameState = -4;
			display.setCurrent(canvas);
		}
	}

	public void showInputForm(boolean name) {
		if(name) {
			form = new Form("Name");
			form.append("Namen eingeben : ");
			textField = new TextField("", canvas.newPlayer.name, 25, TextField.ANY);
		} else {
			form = new Form("Email");
			form.append("Email eingeben : ");
			textField = new TextField("", canvas.newPlayer.email, 45, TextField.EMAILADDR);
		}
		form.append(textField);
		// Each call creates a fresh okCommand, so the identity check in commandAction matches only
		// the latest form.
		okCommand = new Command("OK", Command.BACK, 1);
		form.addCommand(okCommand);
		form.setCommandListener(this);
		display.setCurrent(form);
	}

	public void quit() {
		// notifyDestroyed does not make the platform call destroyApp, so the cleanup runs here
		// first.
		destroyApp(true);
		notifyDestroyed();
	}
}

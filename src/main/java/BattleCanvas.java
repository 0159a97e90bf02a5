/*
 * Runs the game's non-battle screens and its frame loop on a full-screen canvas: a loading screen,
 * title, main menu, player list, profile editor, opponent grid, high scores with score upload,
 * help, options and pause. A static gameState code selects which screen paint draws and which
 * branch keyPressed runs, and key handling moves the game between screens by changing gameState
 * and the shared menuSelection cursor. Building the canvas creates a Loader, whose thread loads
 * images, creates the sound and save managers, reads settings and profiles, switches to the title
 * state and then starts run as the 80 ms repaint loop. In state 0 both painting and key input are
 * handed to MemoryGame.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Key events arrive on the platform's event thread, while run, Loader and the score upload each
 * use their own thread, and all of them read and write these fields without locking.
 */
class BattleCanvas extends FullCanvas implements Runnable {
    /**
     * Frame budget in milliseconds for run: each frame requests a repaint and then waits out
     * whatever remains of these 80 ms.
     */
    private static int frameDelay = 80;
    DeviceControl dc;
    /**
     * Screen code read by paint and keyPressed: 0 battle, 1 title, 2 main menu, 3 high scores, 4
     * connecting, 5 score sent, 21 help, 55 options, 61 logo and credits, 777 loading, 800 pause,
     * -3 player list, -4 profile editor, -5 opponent select, -8 full-list warning. It starts at
     * 777, so the first paint shows the loading screen.
     */
    public static int gameState = 777;
    /**
     * 0 selects the trainer and 1 to 3 select the levels, so the arrays kept per level are indexed
     * with levelIndex - 1 and only for values 1 to 3.
     */
    static int levelIndex = 0;
    /**
     * The fire code comes from the platform's FIRE game action, while the constructor hard-codes
     * the four direction codes.
     */
    public int fireKeyCode;
    public int leftKeyCode;
    public int rightKeyCode;
    public int upKeyCode;
    public int downKeyCode;
    public int softKeyCode;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Created only when the platform does not double-buffer; paint then draws the whole frame into
     * it and copies it to the real screen.
     */
    Image offscreenImage;
    /**
     * Cleared before and set after each repaint request in run; this class never reads it.
     */
    public static boolean frameReady = false;
    int frameCounter = 0;
    int pendingAction = 0;
    /**
     * Shared cursor whose range depends on the screen: 1 to 6 on the main menu, 1 to 5 for players
     * plus 6 for the new-player entry, 0 to 5 for opponent slots, 0 or 1 for the editor's mode,
     * and 1 to the list size on high scores. Every screen change must reset it to a value valid
     * for the new screen.
     */
    public static int menuSelection = 1;
    static boolean soundOn = true;
    static boolean vibraOn = true;
    static boolean lightsOn = true;
    /**
     * Set when the canvas is hidden during a battle; this class does not read it.
     */
    boolean hideRequested = false;
    int pageIndex = 1;
    /**
     * Raised by loadImages after each group of images and turned into the loading bar width by
     * drawLoading, relative to loadSteps.
     */
    int loadProgress = 0;
    int loadSteps = 16;
    private Thread gameThread;
    static SaveManager saveManager;
    public static SoundManager soundManager;
    private Image highscoreBg;
    private Image optionsBg;
    private Image helpBg;
    private Image logoImage;
    public static Image titleBg;
    public static Image overlayImage;
    private Image menuBg;
    private Image menuCursor;
    private Image selectPlayerBg;
    private Image warningImage;
    private Image editProfileBg;
    private Image skill1Icon;
    private Image skill2Icon;
    public static Image frameImage;
    /**
     * The array lengths bound the face part indices: the editor wraps each part around its length,
     * e.g. head 8 plus one goes back to 0.
     */
    public static Image[] eyeImages = new Image[5];
    public static Image[] headImages = new Image[9];
    public static Image[] mouthImages = new Image[6];
    private Image opponentBg;
    private Image disableGrid;
    private Image redFrame;
    private Image tickMark;
    private Image trainerInfo;
    private Image levelIndicator;
    /**
     * Two frames per pose in a fixed order taken from the file names: nomove, key1, key3, key7,
     * key9 and look, each as frame1 then frame2; opponentFrames uses the same layout.
     */
    public static Image[] playerFrames = new Image[12];
    public static Image[] opponentFrames = new Image[12];
    public short[] sByteBuffer;
    public static int xOffset = 38;
    public static int yOffset = 43;
    public static Image mainBg;
    public static Image animImage;
    public static Image textBubble;
    public static Image bonusImage;
    public static Image lightSpot;
    public static Image trainerShowNo;
    public static Image lightImage;
    public static Image smallBlackFont;
    public static Image whiteFont;
    public static Image blackFont;
    public static Image wideWhiteFont;
    public static Image scoreFont;
    GameMidlet midlet;
    Vector helpLines = new Vector();
    Loader loader;
    /**
     * One counter reused by several screens: the blinking frame in opponent select (wrapped at
     * 10), the count of connecting frames before the upload starts, and a value that many key
     * handlers reset to 0.
     */
    static int animTick = 0;
    /**
     * Profiles shown on the player list; the list screen offers at most five, and choosing the
     * new-player entry with five present opens the warning screen instead.
     */
    public static Vector playerList = new Vector();
    public PlayerProfile currentPlayer;
    public PlayerProfile selectedOpponent;
    /**
     * Entry i tells whether level i + 1 is open; it is only read here, so its values come from
     * other code or stay false.
     */
    public static boolean[] levelUnlocked = new boolean[3];
    /**
     * Row levelIndex - 1, column opponent slot: 1 puts a tick on the slot and blocks choosing it
     * again, and any -1 in the row means the level is not finished for advanceLevel.
     */
    public static byte[][] moveResults = new byte[3][6];
    /**
     * The six opponents of the current level, rebuilt by loadOpponents; all entries stay null
     * while the trainer is selected.
     */
    public PlayerProfile[] opponents = new PlayerProfile[6];
    MemoryGame memoryGame;
    /**
     * Opponent slot chosen in opponent select; advanceLevel uses it to save the result and to move
     * the cursor to the next slot.
     */
    int selectedSlot = 0;
    /**
     * Zero-based position of the chosen profile in playerList, passed to saveManager.loadScore.
     */
    public static int selectedPlayerId = 0;
    public static Vector highScores = new Vector();
    /**
     * Guards the connecting screen so that repeated paints start only one upload thread; the
     * thread clears it when it finishes.
     */
    boolean sendingScore = false;
    /**
     * Profile being built in the editor; it becomes currentPlayer only when the editor is
     * confirmed.
     */
    PlayerProfile newPlayer;
    int lastKey = 0;
    byte optionIndex = 0;
    int helpPage = 0;
    /**
     * 1 from a key press until its release, so that outside the battle a held key acts only once.
     */
    int keyLock = 0;

    /**
     * Stores the screen size in static fields that all drawing code reads, maps the keys and
     * creates the offscreen buffer when needed. Creating the Loader starts its loading thread
     * straight away, before memoryGame is assigned on the next line.
     */
    public BattleCanvas(GameMidlet gameMidlet) {
        this.midlet = gameMidlet;
        screenWidth = getWidth();
        screenHeight = getHeight();
        this.fireKeyCode = getKeyCode(FIRE);
        this.leftKeyCode = -3;
        this.rightKeyCode = -4;
        this.upKeyCode = -1;
        this.downKeyCode = -2;
        if (!isDoubleBuffered()) {
            this.offscreenImage = Image.createImage(screenWidth, screenHeight);
        }
        this.loader = new Loader(this);
        this.memoryGame = new MemoryGame(this);
    }

    /**
     * Runs on the Loader thread and calls repaint and serviceRepaints after each group, so
     * drawLoading shows the bar growing while images load. In total loadProgress rises by 26: four
     * group steps, one per eye, head and mouth image (5 + 9 + 6) and two at the end. Any failing
     * image ends the whole try, so it and all later images stay null and only a message is
     * printed.
     */
    public void loadImages() {
        try {
            this.opponentBg = Image.createImage("/opp_sel/bg.png");
            this.disableGrid = Image.createImage("/opp_sel/disable_grid.png");
            this.redFrame = Image.createImage("/opp_sel/red_frame.png");
            this.tickMark = Image.createImage("/opp_sel/tick_mark.png");
            this.trainerInfo = Image.createImage("/opp_sel/trainer_info.png");
            this.levelIndicator = Image.createImage("/opp_sel/l_indikator.png");
            this.selectPlayerBg = Image.createImage("/menu/sel_player.png");
            mainBg = Image.createImage("/main/bg1.png");
            textBubble = Image.createImage("/main/text_bubble.png");
            bonusImage = Image.createImage("/main/bonus.png");
            lightSpot = Image.createImage("/main/light_spot.png");
            trainerShowNo = Image.createImage("/main/trainer_show_no.png");
            lightImage = Image.createImage("/main/light.png");
            animImage = Image.createImage("/main/ani.png");
            playerFrames[0] = Image.createImage("/main/player_images/nomove_frame1.png");
            playerFrames[1] = Image.createImage("/main/player_images/nomove_frame2.png");
            playerFrames[2] = Image.createImage("/main/player_images/key1_frame1.png");
            playerFrames[3] = Image.createImage("/main/player_images/key1_frame2.png");
            playerFrames[4] = Image.createImage("/main/player_images/key3_frame1.png");
            playerFrames[5] = Image.createImage("/main/player_images/key3_frame2.png");
            playerFrames[6] = Image.createImage("/main/player_images/key7_frame1.png");
            playerFrames[7] = Image.createImage("/main/player_images/key7_frame2.png");
            playerFrames[8] = Image.createImage("/main/player_images/key9_frame1.png");
            playerFrames[9] = Image.createImage("/main/player_images/key9_frame2.png");
            playerFrames[10] = Image.createImage("/main/player_images/look_frame1.png");
            playerFrames[11] = Image.createImage("/main/player_images/look_frame2.png");
            opponentFrames[0] = Image.createImage("/main/player_images/opponent/nomove_frame1.png");
            opponentFrames[1] = Image.createImage("/main/player_images/opponent/nomove_frame2.png");
            opponentFrames[2] = Image.createImage("/main/player_images/opponent/key1_frame1.png");
            opponentFrames[3] = Image.createImage("/main/player_images/opponent/key1_frame2.png");
            opponentFrames[4] = Image.createImage("/main/player_images/opponent/key3_frame1.png");
            opponentFrames[5] = Image.createImage("/main/player_images/opponent/key3_frame2.png");
            opponentFrames[6] = Image.createImage("/main/player_images/opponent/key7_frame1.png");
            opponentFrames[7] = Image.createImage("/main/player_images/opponent/key7_frame2.png");
            opponentFrames[8] = Image.createImage("/main/player_images/opponent/key9_frame1.png");
            opponentFrames[9] = Image.createImage("/main/player_images/opponent/key9_frame2.png");
            opponentFrames[10] = Image.createImage("/main/player_images/opponent/look_frame1.png");
            opponentFrames[11] = Image.createImage("/main/player_images/opponent/look_frame2.png");
            this.editProfileBg = Image.createImage("/edit_prof/bg.png");
            titleBg = Image.createImage("/title/bg.png");
            this.loadProgress++;
            repaint();
            serviceRepaints();
            this.highscoreBg = Image.createImage("/menu/highscore.png");
            this.menuBg = Image.createImage("/menu/menu.png");
            this.loadProgress++;
            repaint();
            serviceRepaints();
            this.optionsBg = Image.createImage("/menu/options.png");
            this.helpBg = Image.createImage("/menu/help.png");
            this.menuCursor = Image.createImage("/menu/menu_sel.png");
            this.loadProgress++;
            repaint();
            serviceRepaints();
            this.skill1Icon = Image.createImage("/edit_prof/skill1.png");
            this.skill2Icon = Image.createImage("/edit_prof/skill2.png");
            frameImage = Image.createImage("/edit_prof/frame.png");
            this.loadProgress++;
            repaint();
            serviceRepaints();
            // Part files are numbered from 1, so index i reads number i + 1; e.g. i = 4 reads
            // eye_05.png, and the head and mouth loops build their names the same way.
            for (int i = 0; i < eyeImages.length; i++) {
                eyeImages[i] = Image.createImage(
                    new StringBuffer().append("/edit_prof/head/eye_0").append(i + 1).append(".png").toString()
                );
                this.loadProgress++;
                repaint();
                serviceRepaints();
            }
            for (int i = 0; i < headImages.length; i++) {
                headImages[i] = Image.createImage(
                    new StringBuffer().append("/edit_prof/head/head_0").append(i + 1).append(".png").toString()
                );
                this.loadProgress++;
                repaint();
                serviceRepaints();
            }
            for (int i = 0; i < mouthImages.length; i++) {
                mouthImages[i] = Image.createImage(
                    new StringBuffer().append("/edit_prof/head/mouth_0").append(i + 1).append(".png").toString()
                );
                this.loadProgress++;
                repaint();
                serviceRepaints();
            }
            smallBlackFont = Image.createImage("/font_3_5.png");
            whiteFont = Image.createImage("/font_5_5.png");
            wideWhiteFont = Image.createImage("/font_5_6_bold.png");
            this.loadProgress++;
            repaint();
            serviceRepaints();
            this.loadProgress++;
            repaint();
            serviceRepaints();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Error loading images : ").append(e).toString());
        }
    }

    /**
     * Splits the help text into lines of up to 25 characters, breaking at spaces; drawHelp then
     * shows these lines ten to a page.
     */
    public void loadHelpText() {
        this.helpLines = wrapText(
            "The moves are bound to the buttons 1, 0, 4 and 7. Playing in 'normalmode' you have to remember your opponents moves, and copy them, as soon as you are standing in the spotlight. In 'crossovermode' you have to remember your opponents steps as well, but you will have to do the exact opposite of what he does (e.g. him doing 0-0-7-4 you would have to do 4-4-1-0). Pressing the joker button *, you will automatically make the right move. You have 3 jokers per battle. Not using the jokers will give you an extra point per joker you saved. Pressing the # key pauses the game. For more infos visit www.game.example.",
            25, "\n", false
        );
        System.out.println(new StringBuffer().append("VectHelp lines : ").append(this.helpLines.size()).toString());
        System.gc();
    }

    /**
     * Loops only while gameThread still refers to the thread running it, so replacing or clearing
     * gameThread ends the loop after the current frame. Any exception stops the loop for good,
     * leaving only the printed message.
     */
    public final void run() {
        Thread thread = Thread.currentThread();
        try {
            while (thread == this.gameThread) {
                long startTime = System.currentTimeMillis();
                frameReady = false;
                // repaint only queues a paint, so the measured time covers the request and not
                // necessarily the drawing.
                repaint();
                frameReady = true;
                long elapsed = System.currentTimeMillis() - startTime;
                // A frame that took 30 ms waits the remaining 50 ms; one that used the whole
                // budget only yields to other threads before the next frame.
                if (elapsed < frameDelay) {
                    // wait needs this object's monitor, which is why the call is inside a
                    // synchronized block on the canvas.
                    synchronized (this) {
                        wait(frameDelay - elapsed);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Error in Run of thread : ").append(e).toString());
        }
    }

    /**
     * During a battle it only records that the canvas was hidden; in every state it then forces
     * one paint at once.
     */
    protected void hideNotify() {
        if (gameState == 0) {
            this.hideRequested = true;
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Draws a black backdrop, then the title image when it is still loaded, since the first key on
     * the title screen drops titleBg.
     */
    public void drawTitle(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(255, 255, 255);
        if (titleBg != null) {
            graphics.drawImage(titleBg, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        graphics.setColor(255, 255, 255);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.drawString("v1.1", 7, 51, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * When menuBg has been released it is reloaded here and drawn from the next frame on, so this
     * frame shows only the backdrop and cursor.
     */
    public void drawMainMenu(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (this.menuBg == null) {
            try {
                this.menuBg = Image.createImage("/menu/menu.png");
            } catch (Exception e) {
                System.out.println("Error loading menu image in DrawMainMenu..");
            }
        } else {
            graphics.drawImage(this.menuBg, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        // Items are 16 pixels apart from y 48, so selection 3 puts the cursor at y 80.
        graphics.drawImage(this.menuCursor, 71, 48 + (menuSelection - 1) * 16, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Rows 1 to 5 follow the profile order in playerList; entry 6, the new-player entry, has its
     * cursor at the fixed y 135.
     */
    public void drawPlayerList(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (this.selectPlayerBg != null) {
            graphics.drawImage(this.selectPlayerBg, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        int top = 52;
        int lineHeight = 16;
        if (menuSelection == 6) {
            graphics.drawImage(this.menuCursor, 20, 135, Graphics.LEFT | Graphics.TOP);
        } else {
            // Example: selection 3 puts the cursor at 52 + 2 * 16 = 84, and the third name is
            // drawn at 57 + 2 * 16 = 89.
            graphics.drawImage(this.menuCursor, 20, top + (menuSelection - 1) * lineHeight, Graphics.LEFT | Graphics.TOP);
        }
        int index = 1;
        int yPos = 57;
        String playerName = "";
        Enumeration players = playerList.elements();
        while (players.hasMoreElements()) {
            PlayerProfile profile = (PlayerProfile) players.nextElement();
            String suffix;
            // The suffix shows the profile's mode: crossover 0 gives (N), any other value gives
            // (C).
            if (profile.crossover == 0) {
                suffix = " (N)";
            } else {
                suffix = " (C)";
            }
            BitmapTextRenderer.drawText(
                graphics, new StringBuffer().append(truncate(profile.name, 10)).append(suffix).toString(),
                40, yPos + (index - 1) * lineHeight, BitmapTextRenderer.STYLE_WIDE_WHITE
            );
            index++;
        }
    }

    /**
     * Draws newPlayer, so it needs createNewPlayer to have run first. If the background is missing
     * it is reloaded and appears from the next frame on.
     */
    public void drawPlayerEditor(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (this.editProfileBg != null) {
            graphics.drawImage(this.editProfileBg, 0, 0, Graphics.LEFT | Graphics.TOP);
        } else {
            try {
                this.editProfileBg = Image.createImage("/edit_prof/bg.png");
            } catch (Exception e) {
            }
        }
        // Frame, head, mouth and eyes share one centre point and are drawn in this order, so each
        // later layer covers the earlier ones.
        graphics.drawImage(frameImage, screenWidth / 2, 108, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(headImages[this.newPlayer.head], screenWidth / 2, 112, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(mouthImages[this.newPlayer.mouth], screenWidth / 2, 112, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(eyeImages[this.newPlayer.eyes], screenWidth / 2, 112, Graphics.TOP | Graphics.HCENTER);
        BitmapTextRenderer.drawText(graphics, truncate(this.newPlayer.name, 10), 7, 37, BitmapTextRenderer.STYLE_WIDE_WHITE);
        // The editor's mode choice (menuSelection 0 or 1, set with key 6) decides which skill icon
        // is shown and where.
        if (menuSelection == 0) {
            graphics.drawImage(this.skill1Icon, 75, 74, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.drawImage(this.skill2Icon, 7, 74, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Rebuilds the opponents when slot 0 is empty; for the trainer, loadOpponents leaves every
     * slot null, so that check passes again on each frame.
     */
    public void drawOpponentSelect(Graphics graphics) {
        if (this.opponents[0] == null) {
            loadOpponents();
        }
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (this.opponentBg != null) {
            graphics.drawImage(this.opponentBg, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        // 167 / 4 is 41 in integer maths, so the marker sits at x 5, 46, 87 or 128 for levels 0 to
        // 3.
        graphics.drawImage(this.levelIndicator, 5 + levelIndex * (167 / 4), 7, Graphics.LEFT | Graphics.TOP);
        switch (levelIndex) {
            case 0:
                BitmapTextRenderer.drawText(graphics, "TRAINER", 13, 13, BitmapTextRenderer.STYLE_SMALL_BLACK);
                break;
            case 1:
                BitmapTextRenderer.drawText(graphics, "LEVEL1", 56, 13, BitmapTextRenderer.STYLE_SMALL_BLACK);
                break;
            case 2:
                BitmapTextRenderer.drawText(graphics, "LEVEL2", 98, 13, BitmapTextRenderer.STYLE_SMALL_BLACK);
                break;
            case 3:
                BitmapTextRenderer.drawText(graphics, "LEVEL3", 138, 13, BitmapTextRenderer.STYLE_SMALL_BLACK);
                break;
        }
        switch (levelIndex) {
            // The trainer has no grid: one fixed face with the trainer caption below it.
            case 0:
                graphics.drawImage(this.redFrame, screenWidth / 2, 46, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(headImages[4], screenWidth / 2, 50, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(mouthImages[3], screenWidth / 2, 50, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(eyeImages[2], screenWidth / 2, 50, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(this.trainerInfo, screenWidth / 2, 94, Graphics.TOP | Graphics.HCENTER);
                BitmapTextRenderer.drawText(graphics, "TRAINER", 37, 171, BitmapTextRenderer.STYLE_WIDE_WHITE);
                break;
            case 1:
            case 2:
            case 3:
                int startY = 48;
                int startX = 3;
                int spacing = 6;
                // The six slots lie in two rows of three: column i % 3 and row i / 3, each step
                // being a frame size plus 6 pixels. Slot 4, for example, lies in column 1, row 1.
                for (int i = 0; i < 6; i++) {
                    int posX = startX + (i % 3) * (frameImage.getWidth() + spacing);
                    int posY = startY + (i / 3) * (frameImage.getHeight() + spacing);
                    // The selected slot is marked only on an open level; there the red frame
                    // replaces the normal frame and the opponent's name is shown at the bottom.
                    if (menuSelection == i && levelUnlocked[levelIndex - 1]) {
                        int selectedX = startX + (menuSelection % 3) * (frameImage.getWidth() + spacing);
                        int selectedY = startY + (menuSelection / 3) * (frameImage.getHeight() + spacing);
                        // Drawing the red frame only on even ticks makes it blink, one paint on
                        // and one off.
                        if (animTick % 2 == 0) {
                            graphics.drawImage(this.redFrame, selectedX, selectedY, Graphics.LEFT | Graphics.TOP);
                        }
                        BitmapTextRenderer.drawText(graphics, this.opponents[i].name, 36, 171, BitmapTextRenderer.STYLE_WIDE_WHITE);
                    } else {
                        graphics.drawImage(frameImage, posX, posY, Graphics.LEFT | Graphics.TOP);
                    }
                    graphics.drawImage(headImages[this.opponents[i].head], posX + 4, posY + 4, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(mouthImages[this.opponents[i].mouth], posX + 4, posY + 4, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(eyeImages[this.opponents[i].eyes], posX + 4, posY + 4, Graphics.LEFT | Graphics.TOP);
                    // On a locked level each face is covered with the disable grid, and no slot is
                    // marked as selected.
                    if (!levelUnlocked[levelIndex - 1]) {
                        graphics.drawImage(this.disableGrid, posX + 4, posY + 4, Graphics.LEFT | Graphics.TOP);
                    }
                    // A result of 1 puts the tick at the slot's top-right corner, 1 pixel in from
                    // the right edge and 2 pixels above.
                    if (moveResults[levelIndex - 1][i] == 1) {
                        graphics.drawImage(
                            this.tickMark, frameImage.getWidth() + posX - 1 - this.tickMark.getWidth(),
                            posY - 2, Graphics.LEFT | Graphics.TOP
                        );
                    }
                }
                // The counter is wrapped at 10, but only its parity matters to the blink.
                animTick++;
                if (animTick >= 10) {
                    animTick = 0;
                }
        }
    }

    /**
     * Names longer than maxLength are cut and marked with a period: "ABCDEFGHIJKL" with 10 becomes
     * "ABCDEFGHIJ.", while names of 10 or fewer characters come back unchanged.
     */
    public String truncate(String text, int maxLength) {
        if (text.length() <= maxLength) {
            return text;
        }
        String truncated = text.substring(0, maxLength);
        return new StringBuffer().append(truncated).append(".").toString();
    }

    /**
     * Needs logoImage and blackFont, which the Loader constructor loads before its thread shows
     * this screen.
     */
    public void drawLoading(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0, 0, 0);
        graphics.drawImage(this.logoImage, screenWidth / 2, 11, Graphics.TOP | Graphics.HCENTER);
        // Text is centred assuming 6 pixels per character: "LOADING" is 42 pixels wide, so on a
        // 176-pixel screen it starts at 88 - 21 = 67.
        BitmapTextRenderer.drawText(graphics, "LOADING", screenWidth / 2 - "LOADING".length() * 6 / 2, 145, BitmapTextRenderer.STYLE_BLACK);
        // loadImages adds 26 to loadProgress against loadSteps of 16, so the clip keeps the filled
        // part from running past the outline.
        graphics.setClip(25, screenHeight - 55, screenWidth - 48, 6);
        graphics.setColor(190, 190, 190);
        // Fill width is progress times bar width over loadSteps; on a 176-pixel screen the bar is
        // 126 wide and progress 8 fills 8 * 126 / 16 = 63 pixels.
        graphics.fillRect(25, screenHeight - 55, (this.loadProgress * (screenWidth - 50)) / this.loadSteps, 5);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(25, screenHeight - 55, screenWidth - 50, 5);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        BitmapTextRenderer.drawText(
            graphics, "COPYRIGHT 2003", screenWidth / 2 - "COPYRIGHT 2003".length() * 6 / 2, 165, BitmapTextRenderer.STYLE_BLACK
        );
        BitmapTextRenderer.drawText(
            graphics, "EXAMPLE GAME MAKERS", screenWidth / 2 - "EXAMPLE GAME MAKERS".length() * 6 / 2, 173, BitmapTextRenderer.STYLE_BLACK
        );
        BitmapTextRenderer.drawText(
            graphics, "WWW.STUDIO.EXAMPLE", screenWidth / 2 - "WWW.STUDIO.EXAMPLE".length() * 6 / 2, 181, BitmapTextRenderer.STYLE_BLACK
        );
    }

    /**
     * The white band marks the focused row at y 70 + optionIndex * 15 - 3; there is only one row,
     * the sound switch.
     */
    private void drawOptions(Graphics graphics) {
        graphics.setColor(38, 134, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(this.optionsBg, 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int top = 70;
        int lineHeight = 15;
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, top + this.optionIndex * lineHeight - 3, screenWidth, lineHeight);
        graphics.setColor(0, 0, 0);
        if (soundOn) {
            graphics.drawString("Sound On", 10, top, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.drawString("Sound Off", 10, top, Graphics.LEFT | Graphics.TOP);
        }
        top += lineHeight;
    }

    /**
     * Each page shows ten wrapped help lines, 15 pixels apart from y 37.
     */
    private void drawHelp(Graphics graphics) {
        graphics.setColor(38, 134, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(this.helpBg, 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.setColor(0, 0, 0);
        int startIndex = this.helpPage * 10;
        int lineHeight = 15;
        int endIndex = 0;
        switch (this.helpPage) {
            case 0:
                endIndex = 10;
                break;
            case 1:
                endIndex = 20;
                break;
            case 2:
                endIndex = 27;
        }
        int displayLine = 0;
        for (int i = startIndex; i < endIndex; i++) {
            String line = (String) this.helpLines.elementAt(i);
            if (line != "") {
                graphics.drawString(line, 10, 37 + displayLine * lineHeight, Graphics.LEFT | Graphics.TOP);
            }
            displayLine++;
        }
    }

    /**
     * Dispatches on gameState to the drawing method for the current screen. When offscreenImage
     * exists the whole frame is drawn into it first. Any exception while drawing is swallowed, so
     * a failing screen shows an incomplete frame rather than ending the app.
     */
    public void paint(Graphics graphics) {
        try {
            Graphics original = graphics;
            if (this.offscreenImage != null) {
                graphics = this.offscreenImage.getGraphics();
            }
            switch (gameState) {
                case 0:
                    this.memoryGame.paint(graphics);
                    break;
                case 1:
                    // The first title frame drops the Loader reference, since loading has finished
                    // by the time gameState reaches 1.
                    if (this.loader != null) {
                        this.loader = null;
                    }
                    drawTitle(graphics);
                    break;
                case 2:
                    drawMainMenu(graphics);
                    break;
                case 3:
                    drawHighScores(graphics);
                    break;
                case 4:
                    drawConnecting(graphics);
                    break;
                case 5:
                    drawScoreSent(graphics);
                    break;
                case 21:
                    drawHelp(graphics);
                    break;
                case 55:
                    drawOptions(graphics);
                    break;
                case 61:
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0, 0, 0);
                    graphics.drawImage(this.logoImage, screenWidth / 2, 11, Graphics.TOP | Graphics.HCENTER);
                    BitmapTextRenderer.drawText(
                        graphics, "COPYRIGHT 2003", screenWidth / 2 - "COPYRIGHT 2003".length() * 6 / 2, 165, BitmapTextRenderer.STYLE_BLACK
                    );
                    BitmapTextRenderer.drawText(
                        graphics, "EXAMPLE GAME MAKERS", screenWidth / 2 - "EXAMPLE GAME MAKERS".length() * 6 / 2, 173, BitmapTextRenderer.STYLE_BLACK
                    );
                    BitmapTextRenderer.drawText(
                        graphics, "WWW.STUDIO.EXAMPLE", screenWidth / 2 - "WWW.STUDIO.EXAMPLE".length() * 6 / 2, 181, BitmapTextRenderer.STYLE_BLACK
                    );
                    break;
                case 777:
                    drawLoading(graphics);
                    break;
                case 800:
                    // The pause box assumes 7 pixels per character, so "Pause" is 35 wide, and the
                    // box adds 5 pixels on every side.
                    int pauseX = screenWidth / 2 - ("Pause".length() * 7) / 2;
                    int pauseY = 83;
                    graphics.setColor(0, 107, 239);
                    graphics.fillRect(pauseX - 5, pauseY - 5, "Pause".length() * 7 + 10, 16);
                    BitmapTextRenderer.drawText(graphics, "Pause", pauseX, pauseY, BitmapTextRenderer.STYLE_WIDE_WHITE);
                    graphics.setColor(0, 0, 0);
                    graphics.drawRect(pauseX - 5, pauseY - 5, "Pause".length() * 7 + 10, 16);
                    break;
                // The warning is drawn over the player list, which stays visible behind it.
                case -8:
                    drawPlayerList(graphics);
                    graphics.drawImage(this.warningImage, 22, 151, Graphics.LEFT | Graphics.TOP);
                    break;
                case -5:
                    drawOpponentSelect(graphics);
                    break;
                case -4:
                    drawPlayerEditor(graphics);
                    break;
                case -3:
                    drawPlayerList(graphics);
            }
            // Without platform double buffering the frame was drawn offscreen and still has to be shown
            if (this.offscreenImage != null) {
                original.drawImage(this.offscreenImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            }
        } catch (Exception e) {
        }
    }

    /**
     * With entries, the selected row is highlighted at 94 + (menuSelection - 1) * 15 and each
     * score is zero-padded before the name; with none, a centred notice replaces the list.
     */
    private void drawHighScores(Graphics graphics) {
        graphics.setColor(38, 134, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(this.highscoreBg, 0, 0, Graphics.LEFT | Graphics.TOP);
        int yPos = 90;
        if (highScores.size() > 0) {
            yPos = 94;
            int lineHeight = 15;
            int index = 0;
            graphics.setColor(0, 66, 150);
            // The highlight is drawn before the text so the white names stay readable on top of
            // it.
            graphics.fillRect(49, yPos + (menuSelection - 1) * lineHeight, 127, lineHeight - 1);
            graphics.setColor(255, 255, 255);
            Enumeration players = highScores.elements();
            while (players.hasMoreElements()) {
                PlayerProfile profile = (PlayerProfile) players.nextElement();
                String suffix;
                if (profile.crossover == 0) {
                    suffix = " (N)";
                } else {
                    suffix = " (C)";
                }
                BitmapTextRenderer.drawText(
                    graphics, padNumber(profile.score, 4), 12, yPos + 4 + index * lineHeight, BitmapTextRenderer.STYLE_WIDE_WHITE
                );
                BitmapTextRenderer.drawText(
                    graphics, new StringBuffer().append(profile.name).append(suffix).toString(),
                    56, yPos + 4 + index * lineHeight, BitmapTextRenderer.STYLE_WIDE_WHITE
                );
                index++;
            }
            return;
        }
        graphics.setColor(38, 134, 255);
        graphics.fillRect(0, 89, screenWidth, 78);
        graphics.setColor(255, 255, 255);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.drawString("No High Scores", screenWidth / 2, yPos, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Shows a waiting text; the upload thread later changes gameState to 5 after a full response
     * or to 3 after any error.
     */
    private void drawConnecting(Graphics graphics) {
        graphics.setColor(38, 134, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.setColor(0, 0, 0);
        graphics.drawString("Connecting..", screenWidth / 2, screenHeight / 2 - 5, Graphics.TOP | Graphics.HCENTER);
        // The upload starts only after the connecting screen has been painted a few times, and runs in its own thread
        if (animTick >= 2 && !sendingScore) {
            sendingScore = true;
            new Thread() {
                public void run() {
                    StreamConnection streamConnection = null;
                    InputStream inputStream = null;
                    StringBuffer buffer = new StringBuffer();
                    // The entry to send is picked when the thread starts, from the highlighted
                    // high-score row.
                    PlayerProfile profile = (PlayerProfile) highScores.elementAt(menuSelection - 1);
                    System.out.println(new StringBuffer().append("Name : ").append(profile.name).toString());
                    System.out.println(new StringBuffer().append("Score : ").append(profile.score).toString());
                    // crossover 0 is sent as mode easy and any other value as normal.
                    String modeParameter = profile.crossover == 0 ? "&mode=easy" : "&mode=normal";
                    String fullUrl = new StringBuffer()
                        .append("http://www.game.example/score.php?name=").append(urlEncode(profile.name))
                        .append("&score=").append(profile.score)
                        .append("&email=").append(urlEncode(profile.email))
                        .append("&head=").append(profile.head + 1).append(";").append(profile.eyes + 1)
                        .append(";").append(profile.mouth + 1).append(modeParameter)
                        .toString();
                    try {
                        streamConnection = (StreamConnection) Connector.open(fullUrl);
                        System.out.println(new StringBuffer().append("Connecting to :").append(fullUrl).toString());
                        inputStream = streamConnection.openInputStream();
                        int b;
                        // The response is read byte by byte and each byte is cast to a char, so
                        // only single-byte text comes through intact; it is only printed.
                        while ((b = inputStream.read()) != -1) {
                            buffer.append((char) b);
                        }
                        System.out.println(buffer.toString());
                        gameState = 5;
                        sendingScore = false;
                        inputStream.close();
                        streamConnection.close();
                    } catch (Exception e) {
                        System.out.println("Error in net connection");
                        // If Connector.open failed, streamConnection is still null; the exception
                        // from close is then caught and ignored here.
                        try {
                            streamConnection.close();
                        } catch (Exception e2) {
                        }
                        gameState = 3;
                        sendingScore = false;
                    }
                }
            }.start();
        } else {
            animTick++;
        }
    }

    // Percent-encodes a query parameter value as UTF-8
    private static String urlEncode(String value) {
        String text = String.valueOf(value);
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (Exception e) {
            bytes = text.getBytes();
        }
        StringBuffer encoded = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so bytes above 127 encode as
            // their unsigned value and not as a negative number.
            int ch = bytes[i] & 0xFF;
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                    || ch == '-' || ch == '_' || ch == '.') {
                encoded.append((char) ch);
            } else {
                encoded.append('%').append(Integer.toHexString(ch >> 4)).append(Integer.toHexString(ch & 0xF));
            }
        }
        return encoded.toString();
    }

    /**
     * Shows a fixed confirmation, in German, on four centred lines spaced 11 pixels apart below
     * the heading.
     */
    private void drawScoreSent(Graphics graphics) {
        graphics.setColor(38, 134, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.setColor(0, 0, 0);
        graphics.drawString("SCORE SENT", screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);
        int yPos = 17;
        int lineHeight = 11;
        graphics.drawString("Deine Highscore wurde", screenWidth / 2, yPos, Graphics.HCENTER | Graphics.TOP);
        yPos += lineHeight;
        graphics.drawString("gesendet. Du kannst", screenWidth / 2, yPos, Graphics.HCENTER | Graphics.TOP);
        yPos += lineHeight;
        graphics.drawString("jetzt deinen Rang auf", screenWidth / 2, yPos, Graphics.HCENTER | Graphics.TOP);
        yPos += lineHeight;
        graphics.drawString("www.game.example checken", screenWidth / 2, yPos, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Each returned piece ends at a tilde, so characters after the last tilde are not returned and
     * text without any tilde gives an empty vector; "a~b~c" gives "a" and "b".
     */
    public static Vector splitByTilde(String text) {
        String current = "";
        Vector result = new Vector();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '~') {
                result.addElement(current);
                current = "";
            } else {
                current = new StringBuffer().append(current).append(chars[i]).toString();
            }
        }
        return result;
    }

    /**
     * Breaks text at spaces into lines of at most charsPerLine characters, and makes a line longer
     * only when a single word exceeds the limit. With "aaa bbb ccc" and 5: the last space at or
     * before index 5 is at 3, giving "aaa"; from 4 the last space before 9 is at 7, giving "bbb";
     * only 3 characters then remain, so "ccc" ends the list. The delimiters and useDelimiters
     * parameters are not read.
     */
    public static Vector wrapText(String text, int charsPerLine, String delimiters, boolean useDelimiters) {
        Vector lines = new Vector();
        int length = text.length();
        int lineCount = 0;
        while (length - lineCount > charsPerLine) {
            // Spaces at the start of a line are skipped, so no line begins with a space.
            if (text.charAt(lineCount) == ' ') {
                lineCount++;
                continue;
            }
            int spacePos = text.lastIndexOf(32, lineCount + charsPerLine);
            if (spacePos >= lineCount) {
                lines.addElement(text.substring(lineCount, spacePos));
                lineCount = spacePos + 1;
                continue;
            }
            // No space within reach, so the line runs on to the next space after the limit;
            // without any later space the rest of the text becomes the last line.
            spacePos = text.indexOf(32, lineCount + charsPerLine);
            if (spacePos >= 0) {
                lines.addElement(text.substring(lineCount, spacePos));
                lineCount = spacePos + 1;
                continue;
            }
            lineCount = length;
        }
        lines.addElement(text.substring(lineCount));
        return lines;
    }

    /**
     * Prefixes zeros while the length is at most width, so short values come out width + 1 digits
     * long: 42 with width 4 becomes "00042". Values already longer than width come back unchanged.
     */
    public String padNumber(int value, int width) {
        String str = Integer.toString(value);
        for (int length = str.length(); length <= width; length++) {
            str = new StringBuffer().append("0").append(str).toString();
        }
        return str;
    }

    /**
     * Clears the current player and opponent and opens the player list; with no saved profiles the
     * cursor starts on the new-player entry.
     */
    public void openPlayerSelect() {
        this.currentPlayer = null;
        this.selectedOpponent = null;
        gameState = -3;
        if (playerList.size() <= 0) {
            menuSelection = 6;
        }
    }

    /**
     * Opens the editor with a fresh profile named after the next list position, e.g. "Player3"
     * when two profiles exist; menuSelection 0 is the editor's first mode choice.
     */
    private void createNewPlayer() {
        menuSelection = 0;
        gameState = -4;
        this.newPlayer = null;
        this.newPlayer = new PlayerProfile(
            new StringBuffer().append("Player").append(playerList.size() + 1).toString(),
            "player@player.com", 0, 0, 0
        );
    }

    /**
     * Resets the cursor to slot 0 and clears any earlier opponent before the grid is shown.
     */
    public void openOpponentSelect() {
        menuSelection = 0;
        this.selectedOpponent = null;
        gameState = -5;
    }

    /**
     * The battle is set up before gameState switches to 0, so the first battle frame and key
     * already see the new game; the sound state is refreshed after the switch.
     */
    private void startGame() {
        this.memoryGame.startGame();
        gameState = 0;
        soundManager.updateState();
    }

    public void onIdle() {
    }

    /**
     * Clears all six slots and refills them for levels 1 to 3; for level 0 every slot stays null,
     * which drawOpponentSelect treats as needing a reload.
     */
    public void loadOpponents() {
        for (int i = 0; i < this.opponents.length; i++) {
            this.opponents[i] = null;
            System.gc();
        }
        switch (levelIndex) {
            case 1:
                this.opponents[0] = new PlayerProfile("SUPER GREK", " ", 1, 1, 3);
                this.opponents[1] = new PlayerProfile("SNUFFNIX", " ", 6, 3, 5);
                this.opponents[2] = new PlayerProfile("DANG SNAP", " ", 7, 0, 0);
                this.opponents[3] = new PlayerProfile("MC BOJ AK", " ", 3, 0, 0);
                this.opponents[4] = new PlayerProfile("DEL ORENZ", " ", 0, 1, 4);
                this.opponents[5] = new PlayerProfile("P-TONEZ", " ", 8, 1, 2);
                break;
            case 2:
                this.opponents[0] = new PlayerProfile("MC SNORKEL", " ", 3, 3, 2);
                this.opponents[1] = new PlayerProfile("MISTA WEE", " ", 0, 0, 3);
                this.opponents[2] = new PlayerProfile("FLAVA FEELA", " ", 5, 4, 1);
                this.opponents[3] = new PlayerProfile("GRAND ERIC", " ", 6, 0, 0);
                this.opponents[4] = new PlayerProfile("PREACHA GUY", " ", 7, 2, 5);
                this.opponents[5] = new PlayerProfile("BIG PUULY", " ", 4, 1, 4);
                break;
            case 3:
                this.opponents[0] = new PlayerProfile("LIZDOZE", " ", 1, 2, 1);
                this.opponents[1] = new PlayerProfile("RUN JAMIL", " ", 5, 2, 3);
                this.opponents[2] = new PlayerProfile("PHAT-DIZ", " ", 2, 3, 1);
                this.opponents[3] = new PlayerProfile("HOT MELCOM", " ", 2, 0, 3);
                this.opponents[4] = new PlayerProfile("BN-ZIN", " ", 4, 4, 4);
                this.opponents[5] = new PlayerProfile("ROYAL YO", " ", 8, 0, 3);
        }
    }

    private void clearSelection() {
    }

    /**
     * Runs only when the save manager reports the current level as open. It saves the result of
     * the chosen slot, then checks the level's row for any -1. A finished level below 3 opens the
     * next level and moves to it with the cursor on slot 0; finishing level 3 sets the ending from
     * the player's mode, 1 for crossover 0 and 2 otherwise. An unfinished level moves the cursor
     * to the next slot, wrapping from 5 to 0.
     */
    public void advanceLevel() {
        if (!saveManager.isLevelUnlocked(levelIndex)) {
            return;
        }
        saveManager.saveLevel(levelIndex - 1, this.selectedSlot, false);
        boolean allCompleted = true;
        for (int i = 0; i < 6; i++) {
            if (moveResults[levelIndex - 1][i] == -1) {
                allCompleted = false;
                break;
            }
        }
        if (allCompleted && levelIndex != 3) {
            saveManager.saveLevel(levelIndex, -1, true);
            menuSelection = 0;
            levelIndex++;
            if (levelIndex > 3) {
                levelIndex = 3;
            }
        } else if (allCompleted && levelIndex == 3) {
            this.memoryGame.endingType = currentPlayer.crossover == 0 ? (byte) 1 : (byte) 2;
        } else if (!allCompleted) {
            menuSelection = this.selectedSlot + 1;
            if (menuSelection > 5) {
                menuSelection = 0;
            }
        }
    }

    /**
     * Handles one key for the current screen; any exception thrown while handling it is swallowed.
     * Key codes 48 to 57 are the digit keys 0 to 9 and 35 is '#'; -6 backs out of a screen and -7
     * confirms, alongside the fire key.
     */
    protected void keyPressed(int keyCode) {
        try {
            // Outside the game a key is handled only once until it is released
            if (this.keyLock != 0 && gameState != 0) {
                return;
            }
            // The lock is set in every state, but it blocks further presses only outside the
            // battle; keyReleased clears it.
            this.keyLock = 1;
            switch (gameState) {
                case 0:
                    this.memoryGame.handleKey(keyCode);
                    break;
                case 1:
                    // Any key leaves the title; the title image is then released, since no code
                    // shown here draws it again.
                    menuSelection = 1;
                    gameState = 2;
                    titleBg = null;
                    System.gc();
                    break;
                case 2:
                    // Up is accepted as the mapped code, the 2 key or -1, and down as the mapped
                    // code, the 8 key or -2; both wrap across the six items.
                    if (keyCode == this.upKeyCode || keyCode == 50 || keyCode == -1) {
                        menuSelection--;
                        if (menuSelection < 1) {
                            menuSelection = 6;
                        }
                    } else if (keyCode == this.downKeyCode || keyCode == 56 || keyCode == -2) {
                        menuSelection++;
                        if (menuSelection > 6) {
                            menuSelection = 1;
                        }
                    } else if (keyCode == this.fireKeyCode || keyCode == -7) {
                        // Items 1 to 6 open, in order, the player list, high scores, options,
                        // help, the logo screen and quit.
                        switch (menuSelection) {
                            case 1:
                                openPlayerSelect();
                                break;
                            case 2:
                                // High scores are reloaded from storage each time the screen
                                // opens, with the first row selected.
                                saveManager.loadHighScores();
                                menuSelection = 1;
                                gameState = 3;
                                break;
                            case 3:
                                this.optionIndex = 0;
                                gameState = 55;
                                break;
                            case 4:
                                this.helpPage = 0;
                                gameState = 21;
                                break;
                            case 5:
                                try {
                                    // The logo is loaded again because the logo screen draws
                                    // logoImage.
                                    this.logoImage = Image.createImage("/logo.png");
                                } catch (Exception e) {
                                }
                                gameState = 61;
                                break;
                            case 6:
                                this.midlet.quit();
                        }
                    }
                    break;
                case 3:
                    if (keyCode == -6) {
                        menuSelection = 1;
                        gameState = 2;
                    } else if ((keyCode == this.fireKeyCode || keyCode == -7) && highScores.size() > 0) {
                        animTick = 0;
                        gameState = 4;
                    } else if (keyCode != this.upKeyCode && keyCode != 50 && keyCode != -1) {
                        if (keyCode == this.downKeyCode || keyCode == 56 || keyCode == -2) {
                            menuSelection++;
                            if (menuSelection > highScores.size()) {
                                menuSelection = 1;
                            }
                        }
                    } else {
                        menuSelection--;
                        if (menuSelection < 1) {
                            menuSelection = highScores.size();
                        }
                    }
                    break;
                case 4:
                    // A key while connecting resets the frame counter; once the upload has started
                    // this no longer affects it.
                    animTick = 0;
                    break;
                case 5:
                    menuSelection = 1;
                    gameState = 3;
                    break;
                case 21:
                    if (keyCode == -6) {
                        menuSelection = 1;
                        gameState = 2;
                        this.helpPage = 0;
                    } else if (keyCode == -7) {
                        // The confirm key steps through help pages 0, 1 and 2 and then back to 0.
                        if (this.helpPage <= 1) {
                            this.helpPage++;
                        } else if (this.helpPage > 1) {
                            this.helpPage = 0;
                        }
                    }
                    break;
                case 55:
                    // With one option row, up and down both keep optionIndex at 0.
                    if (keyCode != 50 && keyCode != this.upKeyCode) {
                        if (keyCode == 56 || keyCode == this.downKeyCode) {
                            this.optionIndex++;
                            if (this.optionIndex > 0) {
                                this.optionIndex = 0;
                            }
                        } else if (keyCode == -6) {
                            menuSelection = 1;
                            gameState = 2;
                        } else if (keyCode == this.fireKeyCode || keyCode == -7) {
                            switch (this.optionIndex) {
                                case 0:
                                    // The new sound setting is saved at once: 1 for on and 0 for
                                    // off, in setting 0.
                                    soundOn = !soundOn;
                                    if (soundOn) {
                                        saveManager.saveSetting(1, (byte) 0);
                                    } else {
                                        saveManager.saveSetting(0, (byte) 0);
                                    }
                            }
                        }
                    } else {
                        this.optionIndex--;
                        if (this.optionIndex < 0) {
                            this.optionIndex = 0;
                        }
                    }
                    break;
                case 61:
                    menuSelection = 1;
                    gameState = 2;
                    break;
                case 800:
                    if (keyCode == 35) {
                        // pressTime is replaced by the milliseconds elapsed since the time it
                        // held, and the battle then resumes.
                        this.memoryGame.pressTime = System.currentTimeMillis() - this.memoryGame.pressTime;
                        gameState = 0;
                    }
                    break;
                case -8:
                    // From the warning, confirm still opens the editor, while back returns to the
                    // player list and reloads its background if it was released.
                    if (keyCode == -7 || keyCode == this.fireKeyCode) {
                        createNewPlayer();
                    } else if (keyCode == -6) {
                        try {
                            if (this.selectPlayerBg == null) {
                                this.selectPlayerBg = Image.createImage("/menu/sel_player.png");
                            }
                        } catch (Exception e2) {
                        }
                        gameState = -3;
                    }
                    break;
                case -5:
                    if (keyCode == -6) {
                        clearSelection();
                        menuSelection = 1;
                        gameState = 2;
                    } else if (keyCode == -7 || keyCode == this.fireKeyCode) {
                        // The trainer can always be chosen and starts with a score of 0. A level
                        // opponent starts only if that slot has not been won and the level is
                        // open; otherwise the key is ignored and no battle starts.
                        switch (levelIndex) {
                            case 0:
                                this.selectedOpponent = new PlayerProfile("TRAINER", " ", 4, 2, 3);
                                this.selectedSlot = menuSelection;
                                MemoryGame.score = 0;
                                break;
                            case 1:
                            case 2:
                            case 3:
                                this.selectedSlot = menuSelection;
                                this.selectedOpponent = this.opponents[menuSelection];
                                if (moveResults[levelIndex - 1][menuSelection] != 1 && saveManager.isLevelUnlocked(levelIndex)) {
                                    System.out.println(new StringBuffer().append("Player selected id : ").append(selectedPlayerId).toString());
                                    MemoryGame.score = 0;
                                    // The saved score of the chosen profile is loaded and also
                                    // kept as the bonus points the battle starts with.
                                    saveManager.loadScore(selectedPlayerId);
                                    MemoryGame.bonusPoints = MemoryGame.score;
                                    break;
                                }
                                return;
                        }
                        clearSelection();
                        startGame();
                    } else if (keyCode == 49) {
                        // Keys 1 and 0 step through trainer and levels 1 to 3 with wrap-around,
                        // rebuilding the opponents each time.
                        levelIndex--;
                        if (levelIndex < 0) {
                            levelIndex = 3;
                        }
                        loadOpponents();
                    } else if (keyCode == 48) {
                        levelIndex++;
                        if (levelIndex > 3) {
                            levelIndex = 0;
                        }
                        loadOpponents();
                    } else if (keyCode == 52 || keyCode == this.leftKeyCode) {
                        menuSelection--;
                        if (menuSelection < 0) {
                            menuSelection = 5;
                        }
                    } else if (keyCode == 54 || keyCode == this.rightKeyCode) {
                        menuSelection++;
                        if (menuSelection > 5) {
                            menuSelection = 0;
                        }
                    } else if (keyCode == 50 || keyCode == this.upKeyCode) {
                        // Up and down move one row and stay put when that would leave the grid:
                        // slot 4 goes up to 1, while slot 1 would go to -2 and is restored to 1.
                        menuSelection -= 3;
                        if (menuSelection < 0) {
                            menuSelection += 3;
                        }
                    } else if (keyCode == 56 || keyCode == this.downKeyCode) {
                        menuSelection += 3;
                        if (menuSelection > 5) {
                            menuSelection -= 3;
                        }
                    }
                    break;
                case -4:
                    // The editor's keys change the draft profile: 1 and 0 step the head, 2 and 9
                    // the eyes, 3 and 8 the mouth, 4 and 5 open the name and e-mail forms, and 6
                    // toggles the mode.
                    this.lastKey = keyCode;
                    if (keyCode == -6) {
                        menuSelection = 1;
                        gameState = 2;
                    } else if (keyCode == -7 || keyCode == this.fireKeyCode) {
                        // Confirming stores the mode choice as the crossover value, saves the
                        // profile and reloads the profile list and level data before the opponent
                        // grid opens.
                        currentPlayer = this.newPlayer;
                        currentPlayer.crossover = (byte) menuSelection;
                        System.out.println(new StringBuffer().append("Mode : ").append(currentPlayer.crossover).toString());
                        saveManager.saveProfile(currentPlayer);
                        saveManager.loadProfiles();
                        menuSelection = 1;
                        saveManager.loadLevels();
                        openOpponentSelect();
                    } else if (keyCode == 49) {
                        animTick = 0;
                        this.newPlayer.head--;
                        if (this.newPlayer.head < 0) {
                            this.newPlayer.head = headImages.length - 1;
                        }
                    } else if (keyCode == 48) {
                        animTick = 0;
                        this.newPlayer.head++;
                        if (this.newPlayer.head >= headImages.length) {
                            this.newPlayer.head = 0;
                        }
                    } else if (keyCode == 50) {
                        animTick = 0;
                        this.newPlayer.eyes--;
                        if (this.newPlayer.eyes < 0) {
                            this.newPlayer.eyes = eyeImages.length - 1;
                        }
                    } else if (keyCode == 57) {
                        animTick = 0;
                        this.newPlayer.eyes++;
                        if (this.newPlayer.eyes >= eyeImages.length) {
                            this.newPlayer.eyes = 0;
                        }
                    } else if (keyCode == 51) {
                        animTick = 0;
                        this.newPlayer.mouth--;
                        if (this.newPlayer.mouth < 0) {
                            this.newPlayer.mouth = mouthImages.length - 1;
                        }
                    } else if (keyCode == 56) {
                        animTick = 0;
                        this.newPlayer.mouth++;
                        if (this.newPlayer.mouth >= mouthImages.length) {
                            this.newPlayer.mouth = 0;
                        }
                    } else if (keyCode == 52) {
                        this.midlet.mode = GameMidlet.MODE_NAME;
                        this.midlet.showInputForm(true);
                    } else if (keyCode == 53) {
                        this.midlet.mode = GameMidlet.MODE_EMAIL;
                        this.midlet.showInputForm(false);
                    } else if (keyCode == 54) {
                        if (menuSelection == 0) {
                            menuSelection = 1;
                        } else {
                            menuSelection = 0;
                        }
                    }
                    break;
                case -3:
                    // Moving up from the new-player entry jumps to the last profile; with no
                    // profiles the cursor stays on that entry.
                    if (keyCode == this.upKeyCode || keyCode == 50 || keyCode == -1) {
                        if (playerList.size() <= 0) {
                            menuSelection = 6;
                            break;
                        } else if (menuSelection == 6) {
                            menuSelection = playerList.size();
                            break;
                        } else {
                            menuSelection--;
                            if (menuSelection < 1) {
                                menuSelection = 6;
                            }
                        }
                    } else if (keyCode == this.downKeyCode || keyCode == 56 || keyCode == -2) {
                        if (playerList.size() <= 0) {
                            menuSelection = 6;
                        } else {
                            // Moving down past the last profile jumps to the new-player entry, and
                            // down from it wraps to 1: with three profiles, 3 goes to 6 and 6 goes
                            // to 1.
                            menuSelection++;
                            if (menuSelection > 6) {
                                menuSelection = 1;
                            } else if (menuSelection > playerList.size()) {
                                menuSelection = 6;
                            }
                        }
                    } else if (keyCode == -7 || keyCode == this.fireKeyCode) {
                        switch (menuSelection) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                // The cursor is one-based, so row 2 selects playerList element 1;
                                // the save manager receives the one-based value.
                                selectedPlayerId = menuSelection - 1;
                                currentPlayer = (PlayerProfile) playerList.elementAt(menuSelection - 1);
                                saveManager.profileIndex = menuSelection;
                                saveManager.loadLevels();
                                openOpponentSelect();
                                MemoryGame.score = 0;
                                saveManager.loadScore(selectedPlayerId);
                                // Starts at the highest level whose predecessors are all open:
                                // with levels 1 and 2 open and 3 locked the scan stops at 3 and
                                // steps back to 2. With all three open it ends at 4 and is clamped
                                // to 3, and with level 1 locked it falls back to the trainer.
                                levelIndex = 1;
                                while (levelIndex <= 3) {
                                    if (!levelUnlocked[levelIndex - 1]) {
                                        levelIndex--;
                                        break;
                                    }
                                    levelIndex++;
                                }
                                if (levelIndex > 3) {
                                    levelIndex = 3;
                                }
                                loadOpponents();
                                System.out.println(new StringBuffer().append("Player selected id : ").append(selectedPlayerId).toString());
                                break;
                            case 6:
                                // Five profiles fill the list, so creating another is replaced by
                                // the warning screen.
                                if (playerList.size() == 5) {
                                    try {
                                        this.warningImage = Image.createImage("/menu/warning.png");
                                    } catch (Exception e3) {
                                    }
                                    gameState = -8;
                                    levelIndex = 0;
                                } else {
                                    createNewPlayer();
                                    levelIndex = 0;
                                }
                        }
                        animTick = 0;
                    } else if (keyCode == -6) {
                        menuSelection = 1;
                        animTick = 0;
                        gameState = 2;
                    }
            }
        } catch (Exception e4) {
        }
    }

    /**
     * Held keys repeat only during a battle; every other screen acts once per press.
     */
    protected void keyRepeated(int keyCode) {
        if (gameState == 0) {
            keyPressed(keyCode);
        }
    }

    /**
     * Releasing a key clears the lock, so the next press on a menu screen is handled.
     */
    protected void keyReleased(int keyCode) {
        if (this.keyLock == 1) {
            this.keyLock = 0;
        }
        if (gameState == 0) {
        }
    }

    /**
     * Loads the few assets the loading screen needs on the calling thread, then does the rest of
     * startup on its own thread so the loading screen can be repainted meanwhile.
     */
    class Loader implements Runnable {
        Thread loadThread;
        BattleCanvas canvas;

        /**
         * The logo and the black font are loaded before the thread starts because drawLoading
         * draws both; if they fail to load the error is ignored.
         */
        public Loader(BattleCanvas canvas) {
            this.canvas = canvas;
            try {
                canvas.logoImage = Image.createImage("/logo.png");
                BattleCanvas.blackFont = Image.createImage("/font_5_5_black.png");
            } catch (Exception e) {
            }
            this.loadThread = new Thread(this);
            this.loadThread.start();
        }

        /**
         * The order matters: images load before the managers are created, settings and profiles
         * are read only after saveManager exists, and the repaint loop is started only after
         * gameState has become the title state.
         */
        public void run() {
            BattleCanvas.gameState = 777;
            this.canvas.repaint();
            this.canvas.serviceRepaints();
            BattleCanvas.this.loadImages();
            System.gc();
            BattleCanvas.soundManager = new SoundManager(BattleCanvas.this.midlet);
            BattleCanvas.saveManager = new SaveManager(this.canvas);
            this.canvas.loadHelpText();
            BattleCanvas.saveManager.loadSetting((byte) 0);
            BattleCanvas.saveManager.loadSetting((byte) 1);
            BattleCanvas.saveManager.loadSetting((byte) 2);
            BattleCanvas.saveManager.loadProfiles();
            BattleCanvas.gameState = 1;
            BattleCanvas.this.gameThread = new Thread(this.canvas);
            BattleCanvas.this.gameThread.start();
        }
    }
}

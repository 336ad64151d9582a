import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs Game in MicroEmulator's headless mode, as the phone starts it, and drives it with keys and
 * taps as the emulator does.
 */
class GameHost {

	/**
	 * Key codes for fire and the two soft keys. Arrow keys go through action(), because Canvas
	 * maps game actions to device key codes.
	 */
	static final int FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	Game game;
	LinkCanvas engine;
	PurchaseThread loop;
	/** Every state the game passed through from its start to the main menu. */
	final List<Integer> statesSeen = new ArrayList<Integer>();

	static GameHost start() {
		// Record stores are kept in memory, not on disk.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "Game"});
		return attach(null);
	}

	/** Starts the MIDlet again in the same emulator, so its record stores stay. */
	GameHost restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return attach(game);
	}

	private static GameHost attach(Game old) {
		GameHost host = new GameHost();
		// One 30-second budget covers both the MIDlet appearing and it reaching the main menu.
		long end = System.currentTimeMillis() + 30000;
		// Requires a new instance, because after a restart the old Game can still be current for a
		// while.
		while (!(MIDletBridge.getCurrentMIDlet() instanceof Game) || MIDletBridge.getCurrentMIDlet() == old) {
			host.sleep(end);
		}
		host.game = (Game) MIDletBridge.getCurrentMIDlet();
		host.engine = host.game.engine;
		host.loop = host.engine.purchaseThread;
		while (host.engine.state != LinkCanvas.STATE_MAIN_MENU || host.engine.phase != 0) {
			int state = host.engine.state;
			// Adds a state only when it differs from the last one, so the list holds transitions,
			// not polls.
			if (host.statesSeen.isEmpty() || host.statesSeen.get(host.statesSeen.size() - 1).intValue() != state) {
				host.statesSeen.add(state);
			}
			host.sleep(end);
		}
		// The main menu may be reached before the loop records it, so it is added here.
		if (host.statesSeen.get(host.statesSeen.size() - 1).intValue() != LinkCanvas.STATE_MAIN_MENU) {
			host.statesSeen.add(LinkCanvas.STATE_MAIN_MENU);
		}
		return host;
	}

	private void sleep(long end) {
		if (System.currentTimeMillis() > end) {
			throw new AssertionError("timed out");
		}
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the game loop starts its next frame. */
	void tick() {
		// A change in animTick proves that a frame boundary has passed.
		int tick = engine.animTick;
		long end = System.currentTimeMillis() + 5000;
		while (engine.animTick == tick) {
			sleep(end);
		}
	}

	/** Presses and releases a key between two frames, and waits until the frame has used it. */
	void key(int keyCode) {
		// The first tick puts the press at a frame boundary. The second lets the game loop act on
		// it before the test reads any state.
		tick();
		engine.keyPressed(keyCode);
		engine.keyReleased(keyCode);
		tick();
	}

	int action(int gameAction) {
		return engine.getKeyCode(gameAction);
	}

	void tap(int x, int y) {
		tick();
		engine.pointerPressed(x, y);
		engine.pointerReleased(x, y);
		tick();
	}

	/** Taps the middle of a board cell. */
	void tapCell(int row, int col) {
		// Rows and columns count from 1, because row 0 and column 0 are the empty border. For
		// example, with cellWidth 20, column 3 is tapped at boardX + 40 + 10.
		tap(LinkCanvas.boardX + (col - 1) * LinkCanvas.cellWidth + LinkCanvas.cellWidth / 2,
				LinkCanvas.boardY + (row - 1) * LinkCanvas.cellHeight + LinkCanvas.cellHeight / 2);
	}

	interface Condition {
		boolean holds();
	}

	void waitFor(String what, Condition condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// Passing end + 1 keeps sleep() from timing out first, so the error names what was
			// awaited.
			sleep(end + 1);
		}
	}

	/** Waits until no transition runs and the game shows the given state. */
	void waitForState(final int state) {
		waitFor("state " + state, new Condition() {
			public boolean holds() {
				// STATE_NONE in pendingState means no state change is queued.
				return engine.state == state && engine.phase == 0 && engine.pendingState == LinkCanvas.STATE_NONE;
			}
		});
	}

	/** Goes back to the main menu from the selection screen or from a board. */
	void toMainMenu() {
		if (engine.state == LinkCanvas.STATE_GAME) {
			// Open messages are closed before SOFT_LEFT leaves the board.
			while (engine.messageShowing) {
				key(FIRE);
			}
			key(SOFT_LEFT);
		}
		waitForState(LinkCanvas.STATE_MAIN_MENU);
		// The character menu opens inside STATE_MAIN_MENU, so the state alone does not show it
		// closed.
		if (engine.characterMenuOpen) {
			key(SOFT_RIGHT);
			waitFor("main menu", new Condition() {
				public boolean holds() {
					return !engine.characterMenuOpen && engine.phase == 0;
				}
			});
		}
	}

	/**
	 * From the main menu, starts a board with the first character and, the first time, plays
	 * through the tutorial.
	 */
	void startBoard() {
		menuItem(0);
		waitForState(LinkCanvas.STATE_MAIN_MENU);
		while (engine.characterIndex != 0) {
			key(action(Canvas.LEFT));
		}
		key(FIRE);
		waitForState(LinkCanvas.STATE_GAME);
		// Each round either closes a message or links a hinted pair. More than 40 rounds fails the
		// test.
		for (int tries = 0; engine.tutorialOn || engine.messageShowing; tries++) {
			if (tries > 40) {
				throw new AssertionError("tutorial did not end");
			}
			if (engine.messageShowing) {
				key(FIRE);
			} else {
				tapHintPair();
			}
		}
		waitFor("pair removed", new Condition() {
			public boolean holds() {
				return !engine.vanishing;
			}
		});
		unselect();
	}

	/** Taps a linkable pair that the game's own hint search finds. */
	int[] tapHintPair() {
		// A leftover selection would pair with the first tap instead of the hint.
		unselect();
		if (!engine.findHint()) {
			throw new AssertionError("no pair on the board");
		}
		int[] pair = {engine.hintRow1, engine.hintCol1, engine.hintRow2, engine.hintCol2};
		tapCell(pair[0], pair[1]);
		tapCell(pair[2], pair[3]);
		return pair;
	}

	/** A tap on the selected tile takes the selection back. */
	void unselect() {
		// firstCell[0] == 1 marks a selected tile, and [1] and [2] hold its row and column.
		if (engine.firstCell[0] == 1 && !engine.messageShowing) {
			tapCell(engine.firstCell[1], engine.firstCell[2]);
		}
	}

	/** A board from text rows, '.' for an empty cell and a digit for a tile. */
	static int[][] board(String... rows) {
		// The array is always 10 by 9. Rows and columns not given stay 0, which leaves an empty
		// border for links to run through.
		int[][] board = new int[10][9];
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < rows[r].length(); c++) {
				board[r][c] = rows[r].charAt(c) == '.' ? 0 : rows[r].charAt(c) - '0';
			}
		}
		return board;
	}

	static int[][] copy(int[][] board) {
		int[][] copy = new int[board.length][];
		for (int r = 0; r < board.length; r++) {
			// Each row is cloned, so later play cannot change the copy.
			copy[r] = board[r].clone();
		}
		return copy;
	}

	/** Puts a board with one pair in play and links it, as the last pair of a board. */
	void clearBoard() {
		unselect();
		// Two adjacent 1s and nothing else, so linking them empties the board.
		engine.board = board(".........", ".11......");
		tapCell(1, 1);
		tapCell(1, 2);
	}

	/** The lines the screen shows, joined. */
	String shownText() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < engine.helpLineCount; i++) {
			text.append(engine.helpTextLines[i]);
		}
		return text.toString();
	}

	/** Opens the item shop in play, buys one item and closes the shop. */
	void buy(int item) {
		key(SOFT_RIGHT);
		while (loop.promoIndex != item) {
			key(action(Canvas.RIGHT));
		}
		key(FIRE);
		// Fails fast if the SMS was refused, since the loop below would then wait for a shop that
		// stays open.
		if (loop.flowState != 2) {
			throw new AssertionError("purchase not sent");
		}
		key(FIRE);
		waitFor("shop closed", new Condition() {
			public boolean holds() {
				return !loop.paused;
			}
		});
	}

	/** Waits until a purchase dialog is up and no transition runs. */
	void waitForDialog(final int dialogType) {
		waitFor("dialog " + dialogType, new Condition() {
			public boolean holds() {
				return loop.paused && loop.dialogType == dialogType && engine.phase == 0;
			}
		});
	}

	/** From the main menu, selects a menu item with the down key and confirms it. */
	void menuItem(int item) {
		// wordOffset is the highlighted main menu item.
		while (engine.wordOffset != item) {
			key(action(Canvas.DOWN));
		}
		key(FIRE);
	}
}

/*
 * Plays boards through keys, taps and direct writes to engine.board. It checks linking, the
 * wrong-pair case, reshuffling, time-up, the three items, the in-game menu, host pause and cursor
 * wrap, and calls canLink on crafted boards. The play tests start a board from the main menu; the
 * canLink tests only replace the board array. GameHost.board leaves row 0 and column 0 empty, so
 * playable cells start at 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;

/** Jobs on the board: play, time up, items, the in-game menu, pause; and the board rules. */
public class PlayJobsTest extends MainMenuTest {

	/** Moves the cursor with the arrow keys. */
	private void moveTo(int row, int col) {
		// Each cell array holds a selected flag, a row and a column. While nothing is selected the
		// cursor is firstCell, after that secondCell.
		int[] cell = engine.firstCell[0] == 0 ? engine.firstCell : engine.secondCell;
		// Only RIGHT and DOWN are pressed, so a target left of or above the cursor is reached by
		// the cursor wrapping round the board.
		while (cell[2] != col) {
			host.key(host.action(Canvas.RIGHT));
		}
		while (cell[1] != row) {
			host.key(host.action(Canvas.DOWN));
		}
	}

	private int tiles() {
		int count = 0;
		for (int r = 0; r < engine.rows; r++) {
			for (int c = 0; c < engine.cols; c++) {
				// Any positive value counts as a tile; 0 is empty.
				count += engine.board[r][c] > 0 ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void linkedPairVanishesWithTheRightSoundWhileTheTimeRunsDown() {
		host.startBoard();
		final int time = engine.timeRemaining;
		assertTrue(engine.findHint());
		final int[] pair = {engine.hintRow1, engine.hintCol1, engine.hintRow2, engine.hintCol2};
		// updateStates comes before the moves. Afterwards states[0] is read as the right sound and
		// states[3] as the wrong one.
		host.loop.sound.updateStates();
		moveTo(pair[0], pair[1]);
		host.key(GameHost.FIRE);
		moveTo(pair[2], pair[3]);
		host.key(GameHost.FIRE);
		host.waitFor("pair removed", new GameHost.Condition() {
			public boolean holds() {
				return engine.board[pair[0]][pair[1]] == 0 && engine.board[pair[2]][pair[3]] == 0 && !engine.vanishing;
			}
		});
		assertEquals(1, host.loop.sound.states[0]);
		assertEquals(0, host.loop.sound.states[3]);
		// The moves take several frames, over which the clock has run down.
		assertTrue(engine.timeRemaining < time);
	}

	@Test
	public void unequalTilesStayWithTheWrongSound() {
		host.startBoard();
		// The 1s and 2s cross diagonally and cannot link. The 3s on row 8 keep a link on the
		// board, so it is not reshuffled during the taps.
		String[] rows = {".........", ".12......", ".21......", ".........", ".........", ".........", ".........",
				".........", ".....33.."};
		engine.board = GameHost.board(rows);
		host.loop.sound.updateStates();
		host.tapCell(1, 1);
		host.tapCell(1, 2);
		host.tick();
		assertArrayEquals(GameHost.board(rows), engine.board);
		assertEquals(1, host.loop.sound.states[3]);
		assertEquals(0, host.loop.sound.states[0]);
		// the second tile becomes the selection
		assertArrayEquals(new int[] {1, 1, 2}, engine.firstCell);
	}

	@Test
	public void boardWithNoPairLeftIsReshuffled() {
		host.startBoard();
		// The 1s sit at (1,1) and (2,2) and the 2s at (1,2) and (2,1). Every path between equal
		// tiles is blocked or needs more than three lines, so there is no pair.
		final int[][] noPair = GameHost.board(".........", ".12......", ".21......");
		// The game gets a copy, so noPair keeps the original even if the board is changed in
		// place.
		engine.board = GameHost.copy(noPair);
		host.waitFor("reshuffle", new GameHost.Condition() {
			public boolean holds() {
				return !Arrays.deepEquals(noPair, engine.board);
			}
		});
		// The tick lets the reshuffling frame finish before the hint search; all four tiles
		// survive the reshuffle.
		host.tick();
		assertTrue(engine.findHint());
		assertEquals(4, tiles());
	}

	@Test
	public void timeUpPlaysOverShowsFailAndGoesToTheMenu() {
		host.startBoard();
		host.loop.sound.updateStates();
		// Three units of time run out within a few frames.
		engine.timeRemaining = 3;
		host.waitFor("time up", new GameHost.Condition() {
			public boolean holds() {
				return engine.failed;
			}
		});
		// states[2] is read as the time-up sound. The game then ends on the main menu, with the
		// cursor on the first item and the character menu closed.
		assertEquals(1, host.loop.sound.states[2]);
		host.waitForState(LinkCanvas.STATE_MAIN_MENU);
		assertEquals(0, engine.wordOffset);
		assertFalse(engine.characterMenuOpen);
	}

	@Test
	public void itemsNeedACountAndUseOne() {
		host.startBoard();
		int[][] before = GameHost.copy(engine.board);
		// Keys '1' and '3' use the bomb and hint items; with counts of 0 they change nothing.
		host.key('1');
		host.key('3');
		assertArrayEquals(before, engine.board);
		assertEquals(0, engine.shuffleCount);
		assertEquals(0, engine.hintCount);

		Connection.setPaid(true);
		try {
			// Each paid purchase adds 10 to one counter: item 0 to shuffleCount, 1 to hintCount, 2
			// to timeBonusCount.
			host.buy(0);
			host.buy(1);
			host.buy(2);
		} finally {
			Connection.setPaid(false);
		}
		assertEquals(10, engine.shuffleCount);
		assertEquals(10, engine.hintCount);
		assertEquals(10, engine.timeBonusCount);

		final int tiles = tiles();
		host.key('1');
		assertEquals(9, engine.shuffleCount);
		// One bomb removes three pairs, six tiles, as the counts before and after show.
		host.waitFor("three pairs bombed", new GameHost.Condition() {
			public boolean holds() {
				return tiles() == tiles - 6 && !engine.vanishing;
			}
		});

		host.key('3');
		assertEquals(9, engine.hintCount);
		assertTrue(engine.findHint());

		assertTrue(engine.timeRemaining < engine.timeLimit);
		// A tap near the top right of the 240-pixel-wide screen uses one hourglass. The check
		// allows two units for frames that pass before it is read.
		host.tap(220, 10);
		assertEquals(9, engine.timeBonusCount);
		assertTrue(engine.timeRemaining >= engine.timeLimit - 2);

		// the 3-key is refused while the last pair vanishes, and the cleared board goes on
		host.clearBoard();
		host.key('3');
		assertEquals(9, engine.hintCount);
		// Payment is off again, so FIRE on the activation offer does not activate, and SOFT_RIGHT
		// then leaves for the main menu.
		host.waitForDialog(10);
		host.key(GameHost.FIRE);
		host.key(GameHost.SOFT_RIGHT);
		host.waitForState(LinkCanvas.STATE_MAIN_MENU);
	}

	@Test
	public void inGameMenuGoesBackToTheSameBoard() {
		host.startBoard();
		int[][] before = GameHost.copy(engine.board);
		int time = engine.timeRemaining;
		host.key(GameHost.SOFT_LEFT);
		host.waitForState(LinkCanvas.STATE_MAIN_MENU);
		// From a board the menu opens on item 8, and the cursor wraps between 8 and 0.
		assertEquals(8, engine.wordOffset);
		host.key(host.action(Canvas.DOWN));
		assertEquals(0, engine.wordOffset);
		host.key(host.action(Canvas.UP));
		assertEquals(8, engine.wordOffset);
		host.key(GameHost.SOFT_RIGHT);
		host.waitForState(LinkCanvas.STATE_GAME);
		assertArrayEquals(before, engine.board);
		// The time may drop a little while the menu shows, but not by 10 or more.
		assertTrue(engine.timeRemaining > time - 10);

		host.key(GameHost.SOFT_LEFT);
		host.waitForState(LinkCanvas.STATE_MAIN_MENU);
		// FIRE on item 8 resumes the same board, as SOFT_RIGHT did.
		host.key(GameHost.FIRE);
		host.waitForState(LinkCanvas.STATE_GAME);
		assertArrayEquals(before, engine.board);
	}

	@Test
	public void hostPauseShowsTheOverlayUntilTheRightSoftKey() {
		host.startBoard();
		// Calls pauseApp through the emulator's MIDlet access, as the host does.
		MIDletBridge.getMIDletAccess(host.game).pauseApp();
		assertTrue(engine.pauseOverlay);
		final int time = engine.timeRemaining;
		host.tick();
		host.tick();
		// Two full frames pass with the overlay up and the clock unchanged.
		assertEquals(time, engine.timeRemaining);
		host.key(GameHost.SOFT_RIGHT);
		assertFalse(engine.pauseOverlay);
		host.waitFor("time runs again", new GameHost.Condition() {
			public boolean holds() {
				return engine.timeRemaining < time;
			}
		});
	}

	@Test
	public void cursorWrapsAroundTheBoard() {
		host.startBoard();
		while (engine.firstCell[2] != 1) {
			host.key(host.action(Canvas.LEFT));
		}
		host.key(host.action(Canvas.LEFT));
		// Columns 1 to cols - 2 are playable and the outer ring stays empty, so LEFT from column 1
		// wraps to cols - 2 and RIGHT wraps back.
		assertEquals(engine.cols - 2, engine.firstCell[2]);
		host.key(host.action(Canvas.RIGHT));
		assertEquals(1, engine.firstCell[2]);
		while (engine.firstCell[1] != 1) {
			host.key(host.action(Canvas.UP));
		}
		host.key(host.action(Canvas.UP));
		// Rows wrap the same way between 1 and rows - 2.
		assertEquals(engine.rows - 2, engine.firstCell[1]);
		host.key(host.action(Canvas.DOWN));
		assertEquals(1, engine.firstCell[1]);
	}

	private boolean links(int row1, int col1, int row2, int col2, String... rows) {
		engine.board = GameHost.board(rows);
		// canLink reads engine.board, so the board is set first.
		return engine.canLink(row1, col1, row2, col2);
	}

	@Test
	public void canLinkTakesAtMostThreeLines() {
		// straight
		assertTrue(links(1, 1, 1, 3, ".........", ".1.1....."));
		// one corner
		assertTrue(links(1, 1, 3, 3, ".........", ".1.......", ".........", "...1....."));
		// two corners, both other corners blocked
		assertTrue(links(1, 1, 3, 3, ".........", ".1.2.....", ".........", ".2.1....."));
		// round the edge, through the empty outer row
		assertTrue(links(1, 1, 1, 5, ".........", ".12321...", ".33333..."));
	}

	@Test
	public void canLinkRefusesOtherKindsBlockedPathsAndTheSameCell() {
		// Adjacent tiles of different kinds do not link.
		assertFalse(links(1, 1, 1, 2, ".........", ".12......"));
		// The two 1s on row 2 are boxed in by 2s above, below and between them, so every path
		// round them needs more than three lines.
		assertFalse(links(2, 1, 2, 3, ".........", ".222.....", ".121.....", ".222....."));
		// A cell does not link with itself.
		assertFalse(links(1, 1, 1, 1, ".........", ".1......."));
	}
}

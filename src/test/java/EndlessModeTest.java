/*
 * Plays one board through the paid activation into endless mode, then checks the time-based clear
 * bonus, the score goals that raise the level, and the tile shift at level 1. The emulator, engine
 * and board are static and shared by all three tests. The name order makes each test start on the
 * board the previous one left, so each depends on that state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/** The paid activation, then endless mode: clear bonus, goals, levels. In name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndlessModeTest {

	static GameHost host;
	static LinkCanvas engine;

	@BeforeClass
	public static void start() {
		host = GameHost.start();
		engine = host.engine;
		host.startBoard();
	}

	/**
	 * FIRE closes one message per press, and the loop stops as soon as messageShowing clears.
	 */
	private void dismissMessages() {
		while (engine.messageShowing) {
			host.key(GameHost.FIRE);
		}
	}

	private void waitForCleared() {
		host.waitFor("board cleared", new GameHost.Condition() {
			public boolean holds() {
				// vanishing is checked too, so the wait outlasts the removal of the last pair.
				return engine.boardCleared && !engine.vanishing;
			}
		});
	}

	/** Confirms the cleared board and waits for the next one. */
	private void nextBoard() {
		dismissMessages();
		// This extra FIRE, after the messages are gone, confirms the cleared board.
		host.key(GameHost.FIRE);
		host.waitFor("next board", new GameHost.Condition() {
			public boolean holds() {
				return engine.state == LinkCanvas.STATE_GAME && engine.phase == 0 && !engine.boardCleared;
			}
		});
	}

	private void showsMessage(int index) {
		assertTrue(engine.messageShowing);
		assertEquals(index, engine.messageIndex);
		// Compares the shown lines, joined, with the engine's own text for that message index.
		assertEquals(engine.getMessage(index), host.shownText());
	}

	@Test
	public void a_paidActivationStartsEndlessModeAndScoresTheBoard() {
		// Paid sends succeed and are recorded; the finally block turns this off again so that
		// later sends are refused.
		Connection.setPaid(true);
		try {
			host.clearBoard();
			host.waitForDialog(10);
			int sent = Connection.sentMessages().length;
			host.key(GameHost.FIRE);
			// flowState 2 follows a send that went through, and totalScore 1 with endlessMode
			// marks the activation. Exactly one SMS is added.
			assertEquals(2, host.loop.flowState);
			assertEquals(1, engine.totalScore);
			assertTrue(engine.endlessMode);
			assertEquals(sent + 1, Connection.sentMessages().length);
		} finally {
			Connection.setPaid(false);
		}
		// Integer thousandths of the time left, e.g. 525 of 1050 gives 500; it is read before the
		// dialog closes.
		int bonus = 1000 * engine.timeRemaining / engine.timeLimit;
		host.key(GameHost.FIRE);
		assertFalse(host.loop.paused);
		assertTrue(engine.boardCleared);
		// After this first clear the score is expected to hold just the bonus.
		assertEquals(bonus, engine.levelStats[0][2]);
		showsMessage(6);
		nextBoard();
	}

	@Test
	public void b_clearBonusScalesWithTheTimeLeft() {
		int score = engine.levelStats[0][2];
		// Two frames let the clock run down, so the bonus from this clear is below 1000.
		host.tick();
		host.tick();
		host.clearBoard();
		waitForCleared();
		assertTrue(engine.timeRemaining < engine.timeLimit);
		// timeRemaining is read after the clear, so this expects the clock to stand still once the
		// board is cleared.
		assertEquals(score + 1000 * engine.timeRemaining / engine.timeLimit, engine.levelStats[0][2]);
		assertFalse(host.loop.paused);
		nextBoard();
	}

	@Test
	public void c_goalsMoveTheCharacterOnAndTilesShiftByLevel() {
		assertEquals(0, engine.levelStats[0][1]);
		// One below 5000, so any nonzero clear bonus lifts the score past it and goalReached is
		// expected.
		engine.levelStats[0][2] = 4999;
		host.clearBoard();
		waitForCleared();
		assertTrue(engine.goalReached);
		showsMessage(7);
		nextBoard();
		assertEquals(1, engine.levelStats[0][1]);
		// After the goal the level is 1 and the score starts again below 1000.
		assertTrue(engine.levelStats[0][2] < 1000);
		assertEquals(1050, engine.timeLimit);

		// at level 1 the tiles left close up after a pair goes
		host.unselect();
		// Two 1s side by side at (1,1) and (1,2), one 2 to their right at (1,3) and one 2 below at
		// (2,1).
		engine.board = GameHost.board(".........", ".112.....", ".2.......");
		host.tapCell(1, 1);
		host.tapCell(1, 2);
		host.waitFor("pair removed", new GameHost.Condition() {
			public boolean holds() {
				return !engine.vanishing && engine.board[1][1] != 1;
			}
		});
		// One of the remaining 2s has moved into the emptied cells, so one of their old cells is
		// now empty.
		assertTrue(engine.board[2][1] == 0 || engine.board[1][3] == 0);

		// One below 10000 for the next goal; the hint pair is the two 2s, the last pair on this
		// board.
		engine.levelStats[0][2] = 9999;
		host.tapHintPair();
		waitForCleared();
		showsMessage(8);
		nextBoard();
		assertEquals(2, engine.levelStats[0][1]);

		host.clearBoard();
		waitForCleared();
		showsMessage(10);
	}
}

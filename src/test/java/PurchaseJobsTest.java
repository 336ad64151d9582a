/*
 * Starts a board before each test and drives the item shop and the activation offer on a cleared
 * trial board, turning payment on where a send should succeed. flowState gives the outcome: 2
 * after a send that went through, 3 after a refused one, and 0 when the shop refuses before
 * sending. unpaid runs after every test, so a failing test cannot leave sends paid for the next.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The SMS purchases a board leads to: the item shop and the activation offer. */
public class PurchaseJobsTest extends MainMenuTest {

	PurchaseThread loop;

	@Before
	public void startBoard() {
		loop = host.loop;
		host.startBoard();
	}

	@After
	public void unpaid() {
		Connection.setPaid(false);
	}

	@Test
	public void itemShopUnpaidEndsOnSendFailedAndRestoresTheCounter() {
		host.key(GameHost.SOFT_RIGHT);
		host.waitForDialog(3);
		int item = loop.promoIndex;
		host.key(host.action(Canvas.RIGHT));
		// The three items wrap, so from item 2 RIGHT returns to 0.
		assertEquals((item + 1) % 3, loop.promoIndex);
		while (loop.promoIndex != 0) {
			host.key(host.action(Canvas.LEFT));
		}
		int bombs = engine.shuffleCount;
		int sent = Connection.sentMessages().length;
		host.key(GameHost.FIRE);
		// Unpaid, the send is refused: flowState is 3, the bomb count is unchanged and nothing is
		// recorded.
		assertEquals(3, loop.flowState);
		assertEquals(0, engine.bestScore);
		assertEquals(bombs, engine.shuffleCount);
		assertEquals(sent, Connection.sentMessages().length);
		host.key(GameHost.SOFT_RIGHT);
		assertFalse(loop.paused);
		assertEquals(LinkCanvas.STATE_GAME, engine.state);
	}

	@Test
	public void paidItemAddsTenSendsTheSmsAndIsSaved() throws Exception {
		Connection.setPaid(true);
		int hourglasses = engine.timeBonusCount;
		host.key(GameHost.SOFT_RIGHT);
		host.waitForDialog(3);
		while (loop.promoIndex != 2) {
			host.key(host.action(Canvas.RIGHT));
		}
		host.key(GameHost.FIRE);
		assertEquals(2, loop.flowState);
		assertEquals(hourglasses + 10, engine.timeBonusCount);
		String[][] sent = Connection.sentMessages();
		// Each recorded send is {address, payload}, and the last one is the send this purchase
		// made.
		assertArrayEquals(new String[] {"sms://10690000000", "SMS_PAYLOAD_CODE"}, sent[sent.length - 1]);

		RecordStore store = RecordStore.openRecordStore("Linksave", false);
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		// Skips 20 ints, one byte and 8 more ints, 113 bytes in all. The next int is expected to
		// be the saved hourglass count, written before FIRE closes the dialog.
		record.skipBytes(20 * 4 + 1 + 6 * 4 + 2 * 4);
		assertEquals(hourglasses + 10, record.readInt());

		host.key(GameHost.FIRE);
		assertFalse(loop.paused);
		assertEquals(0, engine.playerLevel);
	}

	@Test
	public void shopRefusesMoreItemsFromEightyNine() {
		Connection.setPaid(true);
		// Each buy adds 10 hints, until the count is 89 or more.
		while (engine.hintCount < 89) {
			host.buy(1);
		}
		int sent = Connection.sentMessages().length;
		host.key(GameHost.SOFT_RIGHT);
		// The shop reopens on the last bought item. FIRE there is refused before any send, leaving
		// flowState 0 with a retry prompt.
		host.key(GameHost.FIRE);
		assertTrue(loop.retryPending);
		assertEquals(0, loop.flowState);
		assertEquals(sent, Connection.sentMessages().length);
		// The first SOFT_RIGHT closes only the prompt and leaves the shop paused; the second
		// closes the shop.
		host.key(GameHost.SOFT_RIGHT);
		assertFalse(loop.retryPending);
		assertTrue(loop.paused);
		host.key(GameHost.SOFT_RIGHT);
		assertFalse(loop.paused);
	}

	@Test
	public void clearedTrialBoardOffersActivationAndUnpaidEndsInTheMenu() {
		host.clearBoard();
		host.waitForDialog(10);
		host.key(GameHost.FIRE);
		// Unpaid, the activation does not take: no score point and no endless mode.
		assertEquals(3, loop.flowState);
		assertEquals(0, engine.totalScore);
		assertFalse(engine.endlessMode);
		host.key(GameHost.SOFT_RIGHT);
		host.waitForState(LinkCanvas.STATE_MAIN_MENU);
		assertFalse(loop.paused);
	}
}

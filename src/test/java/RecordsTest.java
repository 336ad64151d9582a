/*
 * Checks saving to the Linksave record store. Menu item 7 writes it and destroys the MIDlet,
 * progress bought with payment returns after a restart in the same emulator, and saveRecords with
 * loadRecords round-trips every saved field. A restart replaces host and engine, so later tests
 * and the MainMenuTest setup use the new ones.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** 退出游戏 and the records in Linksave. */
public class RecordsTest extends MainMenuTest {

	private void exit() {
		host.menuItem(7);
		host.waitFor("MIDlet destroyed", new GameHost.Condition() {
			public boolean holds() {
				// Both checks are needed: the engine is dropped and the game loop thread has
				// ended.
				return host.game.engine == null && !host.loop.isAlive();
			}
		});
	}

	@Test
	public void exitSavesTheRecordsAndDestroysTheMidlet() throws Exception {
		// Deleting first means the store found afterwards was written by the exit.
		RecordStore.deleteRecordStore("Linksave");
		exit();
		RecordStore store = RecordStore.openRecordStore("Linksave", false);
		assertEquals(1, store.getNumRecords());
		// All the saved fields fit in one record of 122 bytes.
		assertEquals(122, store.getRecordSize(1));
		store.closeRecordStore();
		// The restart keeps the in-memory record store and gives the following tests a running
		// game.
		host = host.restart();
	}

	@Test
	public void progressItemsAndSmsCountsComeBackAfterARestart() {
		Connection.setPaid(true);
		try {
			host.menuItem(0);
			host.waitForState(LinkCanvas.STATE_MAIN_MENU);
			while (engine.characterIndex != 1) {
				host.key(host.action(Canvas.RIGHT));
			}
			host.key(GameHost.FIRE);
			// FIRE on locked character 1 opens purchase dialog 4, and the paid FIRE after it
			// unlocks the character.
			host.waitForDialog(4);
			host.key(GameHost.FIRE);
			assertEquals(2, host.loop.flowState);
			assertEquals(1, engine.levelStats[1][0]);
			host.key(GameHost.FIRE);
			host.toMainMenu();
			host.startBoard();
			host.buy(0);
		} finally {
			Connection.setPaid(false);
		}
		host.toMainMenu();
		// Copies are taken before exit, since the engine holding these arrays is destroyed.
		int[][] progress = GameHost.copy(engine.levelStats);
		int bombs = engine.shuffleCount;
		int roleSms = engine.bestTime;
		exit();

		host = host.restart();
		// The restart creates a new engine, so the field must point at it before comparing.
		engine = host.engine;
		assertArrayEquals(progress, engine.levelStats);
		assertEquals(bombs, engine.shuffleCount);
		assertEquals(roleSms, engine.bestTime);
		assertEquals(1, engine.levelStats[1][0]);
	}

	@Test
	public void recordsRoundTripThroughLinksave() {
		for (int i = 0; i < 5; i++) {
			// Values differ by character and by field, so fields read back in the wrong order
			// would show.
			engine.levelStats[i] = new int[] {1, i % 3, 1000 * i + 7, i % 2};
		}
		engine.endlessMode = true;
		engine.totalScore = 1;
		engine.bestTime = 2;
		engine.gamesPlayed = 3;
		engine.bestScore = 4;
		engine.maxCombo = 5;
		engine.playerLevel = 6;
		engine.shuffleCount = 7;
		engine.hintCount = 8;
		engine.timeBonusCount = 9;
		engine.musicOn = false;
		engine.sfxOn = true;
		engine.vibrateOn = false;
		engine.savedFlag = true;
		engine.introPending = false;
		int[][] progress = GameHost.copy(engine.levelStats);
		engine.saveRecords();

		engine.endlessMode = false;
		engine.totalScore = engine.bestTime = engine.gamesPlayed = 0;
		engine.bestScore = engine.maxCombo = engine.playerLevel = 0;
		engine.shuffleCount = engine.hintCount = engine.timeBonusCount = 0;
		// tutorialOn is set before loading and is expected to be off afterwards.
		engine.tutorialOn = true;
		engine.loadRecords();

		assertArrayEquals(progress, engine.levelStats);
		assertTrue(engine.endlessMode);
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, new int[] {engine.totalScore, engine.bestTime,
				engine.gamesPlayed, engine.bestScore, engine.maxCombo, engine.playerLevel, engine.shuffleCount,
				engine.hintCount, engine.timeBonusCount});
		assertFalse(engine.musicOn);
		assertTrue(engine.sfxOn);
		assertFalse(engine.vibrateOn);
		assertTrue(engine.savedFlag);
		assertFalse(engine.introPending);
		assertFalse(engine.tutorialOn);
	}
}

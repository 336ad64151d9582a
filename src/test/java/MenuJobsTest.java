/*
 * Drives each main-menu item through keys and taps and checks the screen state it reaches. It
 * covers the start sequence, character choice with its locked-character offer and difficulty menu,
 * the picture gallery, the help, introduction and about texts, the score query and the sound
 * switch. Each test begins at the main menu through MainMenuTest. The whole class shares one
 * emulator, so engine fields one test changes carry into the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Jobs reached from the main menu: start, 开始游戏, 活色生香, the text screens, 积分查询, 声音开关. */
public class MenuJobsTest extends MainMenuTest {

	@Test
	public void startShowsLogoTitleAndLoadingThenTheMainMenu() {
		// statesSeen records a state once each time it changes during start-up, so this fixes both
		// the screens and their order.
		assertEquals(Arrays.asList(LinkCanvas.STATE_LOGO, LinkCanvas.STATE_STUDIO, LinkCanvas.STATE_LOADING,
				LinkCanvas.STATE_MAIN_MENU), host.statesSeen);
		assertSame(engine, host.game.display.getCurrent());
	}

	@Test
	public void startGameOffersFiveCharactersAndStartsTheTutorial() {
		host.menuItem(0);
		host.waitForState(LinkCanvas.STATE_MAIN_MENU);
		assertTrue(engine.characterMenuOpen);
		while (engine.characterIndex != 0) {
			host.key(host.action(Canvas.LEFT));
		}
		// i % 5 shows the wrap after five characters: the fifth RIGHT lands on index 0. Only
		// character 0 reads 1 in levelStats[..][0]; the other four read 0.
		for (int i = 1; i <= 5; i++) {
			host.key(host.action(Canvas.RIGHT));
			assertEquals(i % 5, engine.characterIndex);
			assertEquals(i % 5 == 0 ? 1 : 0, engine.levelStats[i % 5][0]);
		}
		// One more RIGHT reaches character 1. FIRE on it pauses the loop with purchase dialog 4
		// instead of starting a board.
		host.key(host.action(Canvas.RIGHT));
		host.key(GameHost.FIRE);
		assertTrue(host.loop.paused);
		assertEquals(4, host.loop.dialogType);
		host.key(GameHost.SOFT_RIGHT);
		assertFalse(host.loop.paused);

		// Back on character 0, FIRE starts the board with the tutorial and its first message.
		host.key(host.action(Canvas.LEFT));
		host.key(GameHost.FIRE);
		host.waitForState(LinkCanvas.STATE_GAME);
		assertTrue(engine.tutorialOn);
		assertTrue(engine.messageShowing);
		assertEquals(engine.getMessage(0), host.shownText());
	}

	@Test
	public void finishedCharacterOffersTwoDifficultiesByTap() {
		// Flag 3 of character 0 makes FIRE open the difficulty menu. It is put back to 0 at the
		// end because later tests share the game.
		engine.levelStats[0][3] = 1;
		host.menuItem(0);
		host.waitForState(LinkCanvas.STATE_MAIN_MENU);
		while (engine.characterIndex != 0) {
			host.key(host.action(Canvas.LEFT));
		}
		host.key(GameHost.FIRE);
		assertTrue(engine.difficultyMenuOpen);
		// Taps 40 pixels right or left of the centre, both 40 below it, pick difficulty 2 and 1.
		host.tap(engine.screenWidth / 2 + 40, engine.screenHeight / 2 + 40);
		assertEquals(2, engine.difficulty);
		host.tap(engine.screenWidth / 2 - 40, engine.screenHeight / 2 + 40);
		assertEquals(1, engine.difficulty);
		host.key(GameHost.SOFT_RIGHT);
		assertFalse(engine.difficultyMenuOpen);
		engine.levelStats[0][3] = 0;
	}

	@Test
	public void photosShowWonPicturesAndOfferTheOthers() {
		host.menuItem(1);
		host.waitForState(LinkCanvas.STATE_GALLERY);
		assertTrue(engine.characterMenuOpen);
		while (engine.characterIndex != 0) {
			host.key(host.action(Canvas.LEFT));
		}
		host.key(GameHost.FIRE);
		host.waitForState(LinkCanvas.STATE_GALLERY);
		assertFalse(engine.characterMenuOpen);
		assertNotNull(engine.imgScene);

		// RIGHT in the open picture asks for a purchase through dialog 2, and declining leaves
		// difficulty at 0.
		host.key(host.action(Canvas.RIGHT));
		host.waitForDialog(2);
		host.key(GameHost.SOFT_RIGHT);
		host.waitForState(LinkCanvas.STATE_GALLERY);
		assertFalse(host.loop.paused);
		assertEquals(0, engine.difficulty);

		// The first SOFT_RIGHT returns to the character menu. The last one, after dialog 4 is
		// declined, leaves the gallery.
		host.key(GameHost.SOFT_RIGHT);
		host.waitForState(LinkCanvas.STATE_GALLERY);
		assertTrue(engine.characterMenuOpen);
		host.key(host.action(Canvas.RIGHT));
		host.key(GameHost.FIRE);
		assertEquals(4, host.loop.dialogType);
		host.key(GameHost.SOFT_RIGHT);
		assertFalse(host.loop.paused);
		host.key(GameHost.SOFT_RIGHT);
		host.waitForState(LinkCanvas.STATE_MAIN_MENU);
	}

	private void showsText(int item, int state, String text) {
		host.menuItem(item);
		host.waitForState(state);
		// shownText joins the wrapped lines without breaks, so the line breaks are dropped from
		// the source text before comparing.
		assertEquals(text.replace("\n", ""), host.shownText());
	}

	private void goesBack() {
		host.key(GameHost.SOFT_RIGHT);
		host.waitForState(LinkCanvas.STATE_MAIN_MENU);
	}

	@Test
	public void helpScrollsAndGoesBack() {
		showsText(2, LinkCanvas.STATE_HELP, engine.helpText);
		assertTrue(engine.canScrollDown());
		host.key(host.action(Canvas.DOWN));
		// One DOWN scrolls by exactly scrollStep, and one UP returns to the top.
		assertEquals(engine.scrollStep, engine.scrollOffset);
		host.key(host.action(Canvas.UP));
		assertEquals(0, engine.scrollOffset);
		goesBack();
	}

	@Test
	public void introductionShowsItsText() {
		showsText(4, LinkCanvas.STATE_INTRO, engine.introText);
		goesBack();
	}

	@Test
	public void aboutShowsItsText() {
		showsText(5, LinkCanvas.STATE_ABOUT, engine.aboutText);
		goesBack();
	}

	@Test
	public void scoreQueryAsksThePlatformToOpenTheScorePage() {
		final Vector<String> messages = new Vector<String>();
		// The listener keeps every text the emulator reports through its message channel; the
		// score query is expected to show up there as a platform request.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				messages.add(text);
			}
		});
		host.menuItem(3);
		host.waitFor("platform request", new GameHost.Condition() {
			public boolean holds() {
				return messages.toString().contains("http://portal.example");
			}
		});
	}

	@Test
	public void soundSwitchStopsTheEffects() {
		SoundManager sound = host.loop.sound;
		host.menuItem(6);
		host.waitForState(LinkCanvas.STATE_SOUND);
		// On the sound screen difficulty serves as the option cursor. It is 0 while sound is on;
		// RIGHT moves it to 1 and FIRE switches sound off.
		assertEquals(0, engine.difficulty);
		host.key(host.action(Canvas.RIGHT));
		host.key(GameHost.FIRE);
		host.waitForState(LinkCanvas.STATE_MAIN_MENU);
		assertFalse(SoundManager.soundOn);
		// With sound off, playRight after updateStates leaves states[0] at 0.
		sound.updateStates();
		sound.playRight();
		assertEquals(0, sound.states[0]);

		host.menuItem(6);
		host.waitForState(LinkCanvas.STATE_SOUND);
		// The cursor now opens at 1, matching the off setting, and LEFT with FIRE turns sound back
		// on.
		assertEquals(1, engine.difficulty);
		host.key(host.action(Canvas.LEFT));
		host.key(GameHost.FIRE);
		host.waitForState(LinkCanvas.STATE_MAIN_MENU);
		assertTrue(SoundManager.soundOn);
		sound.playRight();
		assertEquals(1, sound.states[0]);
	}
}

/*
 * Runs the game's main loop on its own thread and also drives a set of modal purchase dialogs that
 * charge by sending text messages. Each pass of run sleeps about 100 ms. It then advances the
 * screen transition held in the canvas fields phase, cornerSize and pendingState, or reads the
 * one-shot key flags for the current state and acts on them, before clearing the flags and
 * repainting. Opening a dialog sets dialogType and calls enterState; from then on every pass
 * routes keys to handleConfirm until leaveState closes it, and handleConfirm moves flowState
 * through prompt, sending, success and failure. paint draws the dialog from the same dialogType
 * and flowState, and sendSms blocks this thread while a message goes out.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class PurchaseThread extends Thread {

	/**
	 * Canvas whose fields carry the game and UI state. This thread reads and changes those fields
	 * directly, and calls its loading, drawing, scrolling and saving helpers.
	 */
	LinkCanvas gameCanvas = null;
	/**
	 * MIDlet used to exit on STATE_END, to clear and restore the display, and for the platform
	 * request from the main menu.
	 */
	Game midlet = null;
	/**
	 * Time of the previous limitFrameRate call, read before that call slept. It starts at 0, so
	 * the first call sees a very large gap and sleeps only 1 ms.
	 */
	long lastTickMillis;
	long nowMillis;

	/**
	 * Chooses which billing code selectServiceNumber puts into smsPort. Values 1 to 6 are used;
	 * any other value, including the initial 0, leaves smsPort as it was.
	 */
	int smsIndex = 0;

	/**
	 * Created in the constructor; the sound setting itself is read and written through the static
	 * SoundManager.soundOn.
	 */
	SoundManager sound;

	public static final int LOOP_DELAY_MS = 100;
	/**
	 * Shop item shown in dialog 3, from 0 to 2. It indexes itemDescriptions and picks the
	 * sent/required counter pair and the item count a purchase uses: 0 is
	 * bestScore/bombSmsTotal/shuffleCount, 1 is maxCombo/shuffleSmsTotal/hintCount, 2 is
	 * playerLevel/hourglassSmsTotal/timeBonusCount.
	 */
	int promoIndex = 0;
	/**
	 * Prompt text for each shop item, indexed by promoIndex. The length of this array is also the
	 * wrap bound when browsing items with left and right.
	 */
	String[] itemDescriptions = {
		"快乐炸弹（10次）：点“确定”获得快乐炸弹（10个）：使用本道具自动为您消除三对方块！短信费2元/条，共1条，合计2元（不含通讯费）。",
		"重列魔方（10次）：找不到可以消除的方块了吗？使用本道具可将方块打乱重新排列。点“确认”即可获得10次使用机会，短信费2元/条，共1条，合计2元(不含通信费)。",
		"时光沙漏（10次）：觉得手忙脚乱时间不够用？使用本道具可重新加满时间。点“确定”即可获得10次使用机会。短信费2元/条，共1条，合计2元（不含通讯费）。"
	};
	String[] itemHints = {
		"快乐炸弹（10次）：点“确定”获得快乐炸弹（10个）：使用本道具自动为您消除三对方块！短信费2元/条，共1条，合计2元（不含通讯费）。",
		"重列魔方（10次）：找不到可以消除的方块了吗？使用本道具可将方块打乱重新排列。点“确定”即可获得10次使用机会。短信费2元/条，共1条，合计2元（不含通讯费）。",
		"时光沙漏（10次）：觉得手忙脚乱时间不够用？使用本道具可重新加满时间。点“确定”即可获得10次使用机会。短信费2元/条，共1条，合计2元（不含通讯费）。"
	};

	/**
	 * Recipient number passed to sendSms as its first argument; selectServiceNumber sets it to the
	 * same value on every call.
	 */
	String serviceCode = null;
	/**
	 * Billing code chosen by smsIndex and passed to sendSms next to serviceCode. It stays null
	 * until smsIndex is first set to a value from 1 to 6.
	 */
	String smsPort = null;
	String pendingMessage = null;

	int flowState = 0; // 计费流程步骤0=提示，1=确认，2=成功，3=失败，5=发送等待中
	int retryCount = 0;
	/**
	 * True while a purchase dialog is open; run then gives keys to handleConfirm and skips the
	 * state's own handling. Only enterState sets it and only leaveState clears it.
	 */
	boolean paused = false;

	/**
	 * Values handled here are 1, 5 and 6 (single message with a fixed prompt), 2, 4 and 10
	 * (several messages counted against a required total), and 3 (the item shop). Only 2, 3 and 4
	 * are assigned in this file: by the gallery gate, by the right soft key in game, and by
	 * picking a locked character.
	 */
	int dialogType; // 弹窗类型
	/**
	 * Prompt for dialog 10; showPrompt appends the totalScore/startLevel progress to it.
	 */
	String ruleText = "想要激活游戏，从此不限次数畅玩吗？点“确定”即可实现，短信费2元/条，共1条，合计2元（不含通讯费）。";

	/**
	 * These three pieces wrap a progress report around a prompt: prompt + sendSuccessPrefix + sent
	 * + remainingSuffix + (required - sent) + customerServiceSuffix. With 1 of 3 messages sent,
	 * the numbers 1 and 2 appear in the text.
	 */
	String sendSuccessPrefix = "已发送成功";
	String remainingSuffix = "条短信，还需发送";
	String customerServiceSuffix = "条短信。客服010-00000000";
	/**
	 * Used while a message is going out: sendingPrefix + number of the message being sent +
	 * ofSuffix + required total + customerServiceSuffix.
	 */
	String sendingPrefix = "请稍候,正在发送第";
	String ofSuffix = "条短信，共需发送";
	String unitWord = "条";
	/**
	 * Shown after a successful send: smsSuccessText + sent + remainingText + (required - sent) +
	 * feeNotice.
	 */
	String smsSuccessText = "短信发送成功";
	String remainingText = "条,还需发送";
	String feeNotice = "条.资费1元/条(不含通讯费).请按左软键继续。";
	/**
	 * Set when a shop purchase is refused because the chosen item's count is already 89 or more.
	 * paint then shows the notice box, and the next right soft key press only clears this flag
	 * instead of closing the shop.
	 */
	boolean retryPending = false;
	String enoughItemsText = "您的道具够多";
	/**
	 * Prompt for dialog 5; showPrompt wraps it unchanged.
	 */
	String registerPrompt = "游戏需要注册才能使用,注册费4元,是否注册??";
	/**
	 * Prompt for dialog 1; showPrompt wraps it unchanged.
	 */
	String unlockPrompt = "发送短信即可解锁所有性感角色，资费2元。（是/否）";
	/**
	 * Prompt for dialog 4, followed by the bestTime/roleSmsTotal progress.
	 */
	String otherRolesPrompt = "想要激活其他角色的个性形象吗？点“确定”参与即可实现，短信费2元/条，共1条，合计2元（不含通讯费）。";
	/**
	 * Prompt for dialog 2, followed by the gamesPlayed/portraitSmsTotal progress.
	 */
	String portraitPrompt = "想要解锁偶像的其他图片吗？点“确定”即可实现，短信费2元/条，共1条，合计2元（不含通讯费）。";
	String serviceFeeText = "购买此项服务，请发送短信,资费2元(不含通信费)。";
	/**
	 * Two lines drawn on the full-screen success page of dialog 5.
	 */
	String registeredText = "注册成功。";
	String freeGiftText = "免费附送三种道具各2个。";
	/**
	 * Outcome labels: sendOkText marks finished purchases, and sendFailText with continueSendText
	 * appears on every failure page.
	 */
	String sendOkText = "发送成功";
	String sendFailText = "发送失败";
	String continueSendText = "继续发送";
	String okLabel = "确定";
	String cancelLabel = "取消";
	String confirmLabel = "确定";

	String pendingSmsText;

	String pendingAddress = null;
	String hostNumber = null;

	/**
	 * Prefix and suffix wrapped around the current character's column-2 value of levelStats; the
	 * joined text for dialog 6 is kept in pointsUploadMessage.
	 */
	String pointsUploadPrefix = "上传积分：您本次游戏获得";
	String pointsUploadSuffix = "分，按左软键“积分上传”发送1元短信参与“积分排名赢大奖活动”，与全国高手争桂冠，最高可获得千元奖金奖品！积分排名及中奖信息可点击“积分查询”功能查询！";
	String pointsUploadMessage;

	/**
	 * Stores the canvas and MIDlet, creates a SoundManager and fills serviceCode. smsPort stays
	 * null here because smsIndex is still 0.
	 */
	public PurchaseThread(LinkCanvas gameCanvas, Game midlet) {
		this.gameCanvas = gameCanvas;
		this.midlet = midlet;

		sound = new SoundManager();

		selectServiceNumber();
	}

	// ===================== 工具/状态方法 =====================

	public void pauseMillis(long millis) {
		// Sleeps for the given time. An interruption is printed and ignored, so the caller simply
		// continues early.
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paces calls to one per 100 ms. It sleeps for whatever is left of the 100 ms since the
	 * previous call, or for 1 ms when more than 100 ms have already passed.
	 */
	public void limitFrameRate() {
		// 10帧（100ms/帧）限速
		nowMillis = System.currentTimeMillis();
		int delay;
		// Example: a previous call 30 ms ago gives a 70 ms sleep, exactly 100 ms gives a 0 ms
		// sleep, and 150 ms gives 1 ms.
		if (nowMillis - lastTickMillis > 100) {
			delay = 1;
		} else {
			delay = ((int) (100 - (nowMillis - lastTickMillis)));
		}
		try {
			Thread.sleep(delay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stores the time read before sleeping, so the next measured gap includes this sleep.
		lastTickMillis = nowMillis;
	}

	/**
	 * Advances the screen transition by one tick per call. Phase 3 grows cornerSize up to a
	 * per-style limit and drops to 2. Phase 2 prepares the target named in pendingState and
	 * commits it to state, spread over 20 ticks when game or menu images must load. Phase 1 grows
	 * cornerSize again and drops to 0, which hands control back to run's input handling.
	 */
	public void updateTransition() {
		// Limit and step for each transitionStyle. transitionStyle must be from 0 to 12, or these
		// array lookups throw.
		int[] cornerLimit = { 16, 5, 33, 16, 8, 16, 32, 32, 15, 4, 18, 78,
				52 };
		int[] cornerStep = { 2, 1, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2 };
		if (gameCanvas.phase == 3) {
			// Styles 10 to 12 stop at half their limit. Style 11 (limit 78, step 1) ends once
			// cornerSize passes 39, after 40 ticks, while style 0 (limit 16, step 2) ends after 9
			// ticks at 18.
			if (gameCanvas.transitionStyle == 10 || gameCanvas.transitionStyle == 11
					|| gameCanvas.transitionStyle == 12) {
				gameCanvas.cornerSize += cornerStep[gameCanvas.transitionStyle];
				if (gameCanvas.cornerSize > (cornerLimit[gameCanvas.transitionStyle] / 2)) {
					gameCanvas.phase--;
					gameCanvas.cornerSize = 0;
				}
			} else {
				gameCanvas.cornerSize += cornerStep[gameCanvas.transitionStyle];
				if (gameCanvas.cornerSize > cornerLimit[gameCanvas.transitionStyle]) {
					gameCanvas.phase--;
					gameCanvas.cornerSize = 0;
				}
			}
		} else if (gameCanvas.phase == 2) {
			// This whole pendingState block runs again on every phase-2 tick until the commit
			// below. During a 20-tick image load its setup calls therefore repeat on each tick.
			if (gameCanvas.pendingState == LinkCanvas.STATE_LOADING) {
				gameCanvas.phase = 0;
			} else if (gameCanvas.pendingState == LinkCanvas.STATE_GAME) {
				// On a reached goal, the character's column 1 steps from 0 to 1 to 2, each time
				// reloading the board image. While column 3 is 0, it also subtracts 5000, 10000
				// and then 15000 from column 2, and arriving at step 2 again sets column 3 to 1.
				// goalReached is cleared, so this runs once per goal.
				if (gameCanvas.goalReached) {
					if (gameCanvas.levelStats[gameCanvas.characterIndex][1] == 0) {
						gameCanvas.levelStats[gameCanvas.characterIndex][1] = 1;
						gameCanvas.loadBoardImage();
						if (gameCanvas.levelStats[gameCanvas.characterIndex][3] == 0) {
							gameCanvas.levelStats[gameCanvas.characterIndex][2] -= 5000;
						}
					} else if (gameCanvas.levelStats[gameCanvas.characterIndex][1] == 1) {
						gameCanvas.levelStats[gameCanvas.characterIndex][1] = 2;
						gameCanvas.loadBoardImage();
						if (gameCanvas.levelStats[gameCanvas.characterIndex][3] == 0) {
							gameCanvas.levelStats[gameCanvas.characterIndex][2] -= 10000;
						}
					} else if (gameCanvas.levelStats[gameCanvas.characterIndex][1] == 2) {
						gameCanvas.levelStats[gameCanvas.characterIndex][1] = 2;
						gameCanvas.loadBoardImage();
						if (gameCanvas.levelStats[gameCanvas.characterIndex][3] == 0) {
							gameCanvas.levelStats[gameCanvas.characterIndex][2] -= 15000;
						}
						gameCanvas.levelStats[gameCanvas.characterIndex][3] = 1;
					}
					gameCanvas.goalReached = false;
					// Persists the changed stats right away.
					gameCanvas.saveRecords();
				}
				// A game resumed from the in-game menu (extendedMenu set) keeps its board; every
				// other entry resets it.
				if (!gameCanvas.extendedMenu) {
					gameCanvas.resetGameState();
				}
			} else if (gameCanvas.pendingState == LinkCanvas.STATE_MAIN_MENU) {
				// Clears the arrow highlight. Faces are loaded only when the character picker is
				// to be shown.
				gameCanvas.arrowSelection = 0;
				if (gameCanvas.characterMenuOpen) {
					gameCanvas.loadFaces();
				}
			} else if (gameCanvas.pendingState == LinkCanvas.STATE_HELP) {

				// Lines per page for the text screens: with a 14-pixel font, 140 / 14 gives 10
				// lines. The text is wrapped to width 180.
				gameCanvas.scrollStep = 140 / gameCanvas.fontHeight;
				gameCanvas.wrapText(gameCanvas.helpText, 180);

			} else if (gameCanvas.pendingState == LinkCanvas.STATE_ABOUT) {

				gameCanvas.scrollStep = 140 / gameCanvas.fontHeight;
				gameCanvas.wrapText(gameCanvas.aboutText, 180);
			} else if (gameCanvas.pendingState == LinkCanvas.STATE_INTRO) {

				gameCanvas.scrollStep = 140 / gameCanvas.fontHeight;
				gameCanvas.wrapText(gameCanvas.introText, 180);

			} else if (gameCanvas.pendingState == LinkCanvas.STATE_CREDITS) {

			} else if (gameCanvas.pendingState == LinkCanvas.STATE_GALLERY) {
				// Re-entering the gallery with a picture beyond the character's progress falls
				// back to picture 0 and opens dialog 2. Beyond means column 3 is still 0 and
				// column 1 is below difficulty.
				if (gameCanvas.state == LinkCanvas.STATE_GALLERY) {
					if (gameCanvas.levelStats[gameCanvas.characterIndex][3] == 0
							&& gameCanvas.levelStats[gameCanvas.characterIndex][1] < gameCanvas.difficulty) {
						gameCanvas.difficulty = 0;
						dialogType = 2;
						enterState();
					}
					// Loads the picture for difficulty after any fallback above.
					gameCanvas.loadBoardImageAt(gameCanvas.difficulty);
				} else if (gameCanvas.state == LinkCanvas.STATE_MAIN_MENU) {
					// A gallery request from the main menu opens the character picker first.
					gameCanvas.characterMenuOpen = true;
					gameCanvas.loadFaces();
				}
			} else if (gameCanvas.pendingState == LinkCanvas.STATE_SOUND) {
				// Pre-selects the current setting, 0 for sound on and 1 for off, matching how the
				// sound screen maps difficulty back to soundOn.
				if (SoundManager.soundOn == true) {
					gameCanvas.difficulty = 0;
				} else {
					gameCanvas.difficulty = 1;
				}
			}

			// Entering the game from another state loads game images in 20 steps, one per tick
			// with cornerSize 1 to 20, and commits only at step 20.
			if (gameCanvas.state != LinkCanvas.STATE_GAME && gameCanvas.pendingState == LinkCanvas.STATE_GAME) {
				gameCanvas.cornerSize++;
				gameCanvas.loadGameImages(gameCanvas.cornerSize);
				if (gameCanvas.cornerSize == 20) {
					gameCanvas.phase--;
					gameCanvas.state = gameCanvas.pendingState;
					gameCanvas.pendingState = LinkCanvas.STATE_NONE;
					gameCanvas.cornerSize = 0;
				}
			} else if (gameCanvas.state == LinkCanvas.STATE_GAME && gameCanvas.pendingState == LinkCanvas.STATE_MAIN_MENU) {
				// Leaving the game for the menu does the same with the menu images.
				gameCanvas.cornerSize++;
				gameCanvas.loadMenuImages(gameCanvas.cornerSize);
				if (gameCanvas.cornerSize == 20) {
					gameCanvas.phase--;
					gameCanvas.state = gameCanvas.pendingState;
					gameCanvas.pendingState = LinkCanvas.STATE_NONE;
					gameCanvas.cornerSize = 0;
				}
			} else {
				// Every other target commits on the first phase-2 tick, and cornerSize restarts at
				// 0 for phase 1.
				gameCanvas.phase--;
				gameCanvas.state = gameCanvas.pendingState;
				gameCanvas.pendingState = LinkCanvas.STATE_NONE;
				gameCanvas.cornerSize = 0;
			}
		} else if (gameCanvas.phase == 1) {
			// Phase 1 uses the full limit for every style, unlike phase 3.
			gameCanvas.cornerSize += cornerStep[gameCanvas.transitionStyle];
			if (gameCanvas.cornerSize > cornerLimit[gameCanvas.transitionStyle]) {
				gameCanvas.cornerSize = 0;
				gameCanvas.phase--;
			}
		}
	}

	// ===================== 核心循环 =====================

	public void run() {
		// Runs until visible is cleared. Each pass handles the pause overlay, a transition tick or
		// the current state, then clears key flags and repaints; the dialog branches do this
		// themselves before continue. Keys pressed during a transition are therefore cleared
		// without effect.
		while (gameCanvas.visible) {
			if (gameCanvas.debugLog) {
				System.out.println("runStatus = " + gameCanvas.state);
				System.out.println("intChangeStep = "
						+ gameCanvas.cornerSize);
			}
			// Frame counter that wraps from 9999 to 0.
			gameCanvas.animTick++;
			if (gameCanvas.animTick > 9999) {
				gameCanvas.animTick = 0;
			}
			// Both branches sleep 100 ms, so every state runs at about 10 passes per second.
			if (gameCanvas.state == LinkCanvas.STATE_LOGO || gameCanvas.state == LinkCanvas.STATE_STUDIO) {
				pauseMillis(100);
			} else {
				pauseMillis(100);
			}

			// While the pause overlay is up, only the right soft key is read, and it just removes
			// the overlay.
			if (gameCanvas.pauseOverlay) {
				if (gameCanvas.softRight == 1) {
					gameCanvas.pauseOverlay = false;
				}
			} else if (gameCanvas.phase != 0) {
				updateTransition();
			} else if (gameCanvas.state == LinkCanvas.STATE_END) {
				// Clearing visible also ends the loop condition; exit runs before the return.
				gameCanvas.visible = false;
				midlet.exit();
				return;
			} else if (gameCanvas.state == LinkCanvas.STATE_LOGO) {
				// The logo shows for 21 passes, then the studio screen follows.
				gameCanvas.shakeOffset = gameCanvas.shakeOffset + 1;
				if (gameCanvas.shakeOffset > 20) {
					gameCanvas.state = LinkCanvas.STATE_STUDIO;
					gameCanvas.shakeOffset = 0;
				}
			} else if (gameCanvas.state == LinkCanvas.STATE_STUDIO) {
				// The count here rises by 1 up to 11, then by 3 through 14 and so on to 38 and 41,
				// which is clamped to 40. The next pass gives 43 and moves on to loading, about 22
				// passes in all.
				if (gameCanvas.shakeOffset > 10) {
					gameCanvas.shakeOffset += 3;
				} else {
					gameCanvas.shakeOffset++;
				}
				if (gameCanvas.shakeOffset == 41) {
					gameCanvas.shakeOffset = 40;
				}
				if (gameCanvas.shakeOffset == 2) {

				}
				if (gameCanvas.shakeOffset > 40) {
					gameCanvas.state = LinkCanvas.STATE_LOADING;
					gameCanvas.shakeOffset = 0;
				}
			} else if (gameCanvas.state == LinkCanvas.STATE_LOADING) { // 启动加载
				// Startup loading calls loadMenuImages with 1 to 21, one step per pass.
				gameCanvas.shakeOffset = gameCanvas.shakeOffset + 1;
				gameCanvas.loadMenuImages(gameCanvas.shakeOffset);
				if (gameCanvas.shakeOffset > 20) {
					gameCanvas.pendingState = LinkCanvas.STATE_MAIN_MENU;
					gameCanvas.shakeOffset = 0;
					// Setting phase 2 skips the closing animation and goes straight to committing
					// the main menu.
					gameCanvas.phase = 2;
				}

			} else if (gameCanvas.state == LinkCanvas.STATE_MAIN_MENU) { // 主菜单
				// A lit arrow stays up for a few passes: shakeOffset counts while arrowSelection
				// is set, and both reset once it passes 3.
				if (gameCanvas.arrowSelection > 0) {
					gameCanvas.shakeOffset++;
				}
				if (gameCanvas.shakeOffset > 3) {
					gameCanvas.shakeOffset = 0;
					gameCanvas.arrowSelection = 0;
				}
				// While a dialog is open, keys go only to handleConfirm, and continue skips the
				// menu handling below.
				if (paused) // 短信弹窗
				{
					handleConfirm();
					gameCanvas.clearActionFlags();
					gameCanvas.repaint();
					gameCanvas.serviceRepaints();
					continue;
				}
				if (gameCanvas.characterMenuOpen) {

					// This count runs after the one above, so while an arrow is lit shakeOffset
					// climbs by 2 per pass: 2, then 4, then 5 resets both through the check above.
					if (gameCanvas.arrowSelection > 0) {
						gameCanvas.shakeOffset++;
					}
					if (gameCanvas.shakeOffset > 5) {
						gameCanvas.shakeOffset = 0;
						gameCanvas.arrowSelection = 0;
					}

					// The difficulty submenu cycles difficulty over 1 and 2.
					if (gameCanvas.difficultyMenuOpen) {
						if (gameCanvas.moveRight == 1) {
							gameCanvas.difficulty++;
							if (gameCanvas.difficulty > 2) {
								gameCanvas.difficulty = 1;
							}
						} else if (gameCanvas.moveLeft == 1) {
							gameCanvas.difficulty--;
							if (gameCanvas.difficulty < 1) {
								gameCanvas.difficulty = 2;
							}
						} else if (gameCanvas.fire == 1
								|| gameCanvas.softLeft == 1) {
							gameCanvas.difficultyMenuOpen = false;
							// Stores the choice into column 1 as 0 or 1, the same column that the
							// goal handling in updateTransition advances.
							gameCanvas.levelStats[gameCanvas.characterIndex][1] = gameCanvas.difficulty - 1;
							gameCanvas.difficulty = 0;
							gameCanvas.pendingState = LinkCanvas.STATE_GAME;
							gameCanvas.phase = 3;
							gameCanvas.characterMenuOpen = false;
							gameCanvas.wordOffset = 8;
							// With the tutorial on, the message at the current messageIndex is
							// shown when the game starts, and the index moves on.
							if (gameCanvas.tutorialOn) {
								gameCanvas.scrollStep = gameCanvas.scrollStepFast;
								gameCanvas.wrapText(gameCanvas
										.getMessage(gameCanvas.messageIndex),
										180);
								gameCanvas.messageIndex++;
								gameCanvas.messageShowing = true;
							}
						} else if (gameCanvas.softRight == 1) {
							gameCanvas.difficultyMenuOpen = false;

						}
					} else {
						// The picker wraps characterIndex over 0 to 4, which matches the five
						// levelStats rows touched elsewhere in this class.
						if (gameCanvas.moveLeft == 1) {
							gameCanvas.arrowSelection = 1;
							gameCanvas.characterIndex--;
							if (gameCanvas.characterIndex < 0) {
								gameCanvas.characterIndex = 4;
							}
						} else if (gameCanvas.moveRight == 1) {
							gameCanvas.arrowSelection = 2;
							gameCanvas.characterIndex++;
							if (gameCanvas.characterIndex > 4) {
								gameCanvas.characterIndex = 0;
							}

						} else if (gameCanvas.softLeft == 1
								|| gameCanvas.fire == 1) {
							// A character with column 0 set to 1 can be played; otherwise dialog 4
							// opens. If column 3 is also set, the difficulty submenu is shown
							// first.
							if (gameCanvas.levelStats[gameCanvas.characterIndex][0] == 1) {
								if (gameCanvas.levelStats[gameCanvas.characterIndex][3] == 1) {
									gameCanvas.difficultyMenuOpen = true;
									gameCanvas.difficulty = 1;
								} else {
									gameCanvas.pendingState = LinkCanvas.STATE_GAME;
									gameCanvas.phase = 3;
									gameCanvas.characterMenuOpen = false;
									gameCanvas.wordOffset = 8;
									if (gameCanvas.tutorialOn) {
										// This path restarts the tutorial from its first message.
										gameCanvas.messageIndex = 0;
										gameCanvas.scrollStep = gameCanvas.scrollStepFast;
										gameCanvas.wrapText(
												gameCanvas.getMessage(gameCanvas.messageIndex),
												180);
										gameCanvas.messageIndex++;
										gameCanvas.messageShowing = true;
									}
								}
							} else {
								dialogType = 4;
								enterState();
							}
						} else if (gameCanvas.softRight == 1) {
							// The right soft key returns to the plain main menu through a full
							// transition.
							gameCanvas.characterMenuOpen = false;
							gameCanvas.extendedMenu = false;
							gameCanvas.pendingState = LinkCanvas.STATE_MAIN_MENU;
							gameCanvas.phase = 3;
						}
					}

				} else {
					// Main menu cursor. The in-game menu (extendedMenu) cycles over every entry of
					// menuLabels, while the plain menu leaves out the last one. With 9 labels, the
					// plain cursor runs from 0 to 7 and entry 8, resume, can only be reached from
					// the game.
					if (gameCanvas.moveUp == 1 || gameCanvas.moveLeft == 1) {
						gameCanvas.wordOffset--;
						gameCanvas.arrowSelection = 1;
						gameCanvas.shakeOffset = 0;
						if (gameCanvas.extendedMenu) {
							if (gameCanvas.wordOffset < 0) {
								gameCanvas.wordOffset = gameCanvas.menuLabels.length - 1;
							}
						} else {
							if (gameCanvas.wordOffset < 0) {
								gameCanvas.wordOffset = gameCanvas.menuLabels.length - 2;
							}
						}
					} else if (gameCanvas.moveDown == 1
							|| gameCanvas.moveRight == 1) {
						gameCanvas.wordOffset++;
						gameCanvas.arrowSelection = 2;
						gameCanvas.shakeOffset = 0;
						if (gameCanvas.extendedMenu) {
							if (gameCanvas.wordOffset > gameCanvas.menuLabels.length - 1) {
								gameCanvas.wordOffset = 0;
							}
						} else {
							if (gameCanvas.wordOffset > gameCanvas.menuLabels.length - 2) {
								gameCanvas.wordOffset = 0;
							}
						}

					} else if (gameCanvas.softLeft == 1
							|| gameCanvas.fire == 1) {
						// Actions by cursor position: 0 new game through the picker, 1 gallery, 2
						// help, 3 platform request, 4 intro, 5 about, 6 sound, 7 quit, 8 resume.
						if (gameCanvas.wordOffset == 0) {
							// Starting a new game clears column 2 for all five characters.
							gameCanvas.levelStats[0][2] = 0;
							gameCanvas.levelStats[1][2] = 0;
							gameCanvas.levelStats[2][2] = 0;
							gameCanvas.levelStats[3][2] = 0;
							gameCanvas.levelStats[4][2] = 0;
							gameCanvas.pendingState = LinkCanvas.STATE_MAIN_MENU;
							gameCanvas.characterMenuOpen = true;
							gameCanvas.extendedMenu = false;
							gameCanvas.phase = 3;
						} else if (gameCanvas.wordOffset == 1) {
							gameCanvas.pendingState = LinkCanvas.STATE_GALLERY;
							gameCanvas.phase = 3;
						} else if (gameCanvas.wordOffset == 2) {
							gameCanvas.pendingState = LinkCanvas.STATE_HELP;
							gameCanvas.phase = 3;
						} else if (gameCanvas.wordOffset == 3) {
							// The canvas is taken off the display before the platform request; if
							// the request throws, the canvas is put back.
							try {
								String url = "http://portal.example";
								midlet.display.setCurrent(null);
								midlet.platformRequest(url);
							} catch (Exception e) {
								midlet.display.setCurrent(gameCanvas);
							}
						} else if (gameCanvas.wordOffset == 4) {
							gameCanvas.pendingState = LinkCanvas.STATE_INTRO;
							gameCanvas.phase = 3;
						} else if (gameCanvas.wordOffset == 5) {
							gameCanvas.pendingState = LinkCanvas.STATE_ABOUT;
							gameCanvas.phase = 3;
						} else if (gameCanvas.wordOffset == 6) {
							gameCanvas.pendingState = LinkCanvas.STATE_SOUND;
							gameCanvas.phase = 3;
						} else if (gameCanvas.wordOffset == 7) {
							// Sets state directly, without a transition; the next pass sees
							// STATE_END and exits.
							gameCanvas.state = LinkCanvas.STATE_END;
						} else if (gameCanvas.wordOffset == 8) {
							// Resume restores the character saved when the menu was opened from
							// the game.
							gameCanvas.pendingState = LinkCanvas.STATE_GAME;
							gameCanvas.characterIndex = gameCanvas.savedCharacterIndex;
							gameCanvas.phase = 3;
						}
					} else if (gameCanvas.extendedMenu && gameCanvas.softRight == 1) {
						gameCanvas.pendingState = LinkCanvas.STATE_GAME;
						gameCanvas.phase = 3;
						gameCanvas.characterIndex = gameCanvas.savedCharacterIndex;
					}

				}

			} else if (gameCanvas.state == LinkCanvas.STATE_HELP || gameCanvas.state == LinkCanvas.STATE_ABOUT || gameCanvas.state == LinkCanvas.STATE_INTRO) { // 帮助/说明文本页

				// Text pages: up and down scroll the wrapped text, and the right soft key goes
				// back.
				if (gameCanvas.moveUp == 1) {
					gameCanvas.scrollUp();
				} else if (gameCanvas.moveDown == 1) {
					gameCanvas.scrollDown();
				} else if (gameCanvas.softRight == 1) {
					gameCanvas.pendingState = LinkCanvas.STATE_MAIN_MENU;
					gameCanvas.phase = 3;
				}

			} else if (gameCanvas.state == LinkCanvas.STATE_SOUND) { // 音效设置
				// The sound screen flips difficulty between 0 and 1 on left or right: (0 + 1) % 2
				// gives 1 and (1 + 1) % 2 gives 0.
				if (gameCanvas.arrowSelection > 0) {
					gameCanvas.shakeOffset++;
				}
				if (gameCanvas.shakeOffset > 3) {
					gameCanvas.shakeOffset = 0;
					gameCanvas.arrowSelection = 0;
				}

				if (gameCanvas.moveLeft == 1 || gameCanvas.moveRight == 1) {
					if (gameCanvas.moveLeft == 1) {
						gameCanvas.arrowSelection = 1;
					} else if (gameCanvas.moveRight == 1) {
						gameCanvas.arrowSelection = 2;
					}

					gameCanvas.difficulty++;
					gameCanvas.difficulty = gameCanvas.difficulty % 2;

					if (gameCanvas.difficulty == 0) {

					}
				}
				// The right soft key leaves without saving the choice. The left soft key or fire
				// saves it, with 0 meaning sound on.
				if (gameCanvas.softRight == 1) {
					gameCanvas.pendingState = LinkCanvas.STATE_MAIN_MENU;
					gameCanvas.phase = 3;
				} else if (gameCanvas.softLeft == 1 || gameCanvas.fire == 1) {
					gameCanvas.pendingState = LinkCanvas.STATE_MAIN_MENU;
					gameCanvas.phase = 3;
					if (gameCanvas.difficulty == 0) {
						SoundManager.soundOn = true;
					} else {
						SoundManager.soundOn = false;
					}
				}

			} else if (gameCanvas.state == LinkCanvas.STATE_GALLERY) { // 图片浏览
				// Gallery.
				if (gameCanvas.arrowSelection > 0) {
					gameCanvas.shakeOffset++;
				}
				if (gameCanvas.shakeOffset > 3) {
					gameCanvas.shakeOffset = 0;
					gameCanvas.arrowSelection = 0;
				}
				if (paused) // 短信弹窗
				{
					handleConfirm();
					gameCanvas.clearActionFlags();
					gameCanvas.repaint();
					gameCanvas.serviceRepaints();
					continue;
				}
				// With the picker open, choosing a playable character (column 0 set) opens its
				// picture 0; choosing a locked one opens dialog 4.
				if (gameCanvas.characterMenuOpen) {
					if (gameCanvas.moveLeft == 1) {
						gameCanvas.arrowSelection = 1;

						gameCanvas.characterIndex--;
						if (gameCanvas.characterIndex < 0) {
							gameCanvas.characterIndex = 4;
						}
					} else if (gameCanvas.moveRight == 1) {
						gameCanvas.arrowSelection = 2;

						gameCanvas.characterIndex++;
						if (gameCanvas.characterIndex > 4) {
							gameCanvas.characterIndex = 0;
						}

					} else if (gameCanvas.softLeft == 1
							|| gameCanvas.fire == 1) {

						if (gameCanvas.levelStats[gameCanvas.characterIndex][0] == 1) {
							gameCanvas.difficulty = 0;
							gameCanvas.characterMenuOpen = false;
							gameCanvas.pendingState = LinkCanvas.STATE_GALLERY;
							gameCanvas.phase = 3;
						} else {
							dialogType = 4;
							enterState();
						}

					} else if (gameCanvas.softRight == 1) {
						gameCanvas.characterMenuOpen = false;
						gameCanvas.pendingState = LinkCanvas.STATE_MAIN_MENU;
						gameCanvas.phase = 3;
					}
				} else if (gameCanvas.moveLeft == 1) {
					gameCanvas.arrowSelection = 1;
					gameCanvas.difficulty--;
					if (gameCanvas.difficulty < 0) {
						gameCanvas.difficulty = 1;
					}
					gameCanvas.pendingState = LinkCanvas.STATE_GALLERY;
					gameCanvas.phase = 3;
				} else if (gameCanvas.moveRight == 1) {
					gameCanvas.arrowSelection = 2;

					gameCanvas.difficulty++;
					if (gameCanvas.difficulty > 1) {
						gameCanvas.difficulty = 0;
					}
					gameCanvas.pendingState = LinkCanvas.STATE_GALLERY;
					gameCanvas.phase = 3;
				}

				else if (gameCanvas.softRight == 1) {
					// The right soft key reopens the picker through another gallery transition.
					gameCanvas.characterMenuOpen = true;
					gameCanvas.pendingState = LinkCanvas.STATE_GALLERY;
					gameCanvas.phase = 3;
				}
			} else if (gameCanvas.state == LinkCanvas.STATE_GAME) { // 游戏进行中
				// Game state.
				if (paused) // 短信弹窗
				{
					handleConfirm();
					gameCanvas.clearActionFlags();
					gameCanvas.repaint();
					gameCanvas.serviceRepaints();
					continue;
				}

				// While a tutorial message is up, fire or down pages through it. At its end
				// scrollStep goes back to 6 and play resumes.
				if (gameCanvas.messageShowing) {
					if (gameCanvas.fire == 1 || gameCanvas.moveDown == 1) {
						if (gameCanvas.canScrollDown()) {
							gameCanvas.scrollDown();
						} else {
							gameCanvas.scrollStep = 6;
							gameCanvas.messageShowing = false;
						}
					} else if (gameCanvas.moveUp == 1) {
						gameCanvas.scrollUp();
					}
				} else if (gameCanvas.failed) {
					// After a failure, shakeOffset counts down once per pass as a delay; at 0 the
					// main menu opens with the cursor at 0.
					gameCanvas.shakeOffset--;
					if (gameCanvas.shakeOffset <= 0) {
						gameCanvas.pendingState = LinkCanvas.STATE_MAIN_MENU;
						gameCanvas.shakeOffset = 0;
						gameCanvas.phase = 3;
						gameCanvas.extendedMenu = false;
						gameCanvas.wordOffset = 0;
					}
				} else if (gameCanvas.boardCleared && !gameCanvas.messageShowing) {
					// A cleared board waits for fire or the left soft key, saves, and moves from
					// the game to the game. updateTransition commits that at once and resets the
					// board, because extendedMenu is cleared.
					if (gameCanvas.fire == 1 || gameCanvas.softLeft == 1) {
						gameCanvas.saveRecords();
						gameCanvas.pendingState = LinkCanvas.STATE_GAME;
						gameCanvas.phase = 3;
						gameCanvas.extendedMenu = false;
					}
				} else if (gameCanvas.softLeft == 1) { // 打开主菜单
					// Opening the in-game menu remembers the character, enables the extra resume
					// entry and puts the cursor on it.
					gameCanvas.savedCharacterIndex = gameCanvas.characterIndex;
					gameCanvas.extendedMenu = true;
					gameCanvas.wordOffset = 8;
					gameCanvas.pendingState = LinkCanvas.STATE_MAIN_MENU;
					gameCanvas.shakeOffset = 0;
					gameCanvas.phase = 3;
				}

				else if (gameCanvas.softRight == 1 && !gameCanvas.pauseOverlay) { // 打开道具商店
					// The right soft key opens the item shop dialog.
					dialogType = 3;
					enterState();
				} else {
					// The game only advances a step when no key path above applies.
					gameCanvas.updateGame(); // 游戏更新
				}
			}

			// Key flags are one-shot: clearing them here makes each press act on a single pass.
			gameCanvas.clearActionFlags();
			gameCanvas.repaint();
			gameCanvas.serviceRepaints();
			if (gameCanvas.debugLog) {
				System.out.println("runFinish");
			}
		}
	}

	/**
	 * Opens the dialog named by dialogType. paused makes run send keys to handleConfirm, and
	 * showPrompt resets flowState to 0 and wraps the prompt. For the shop, the scene image is
	 * released and collected before the shop background loads, so the two images are not held at
	 * once; a load failure is only printed.
	 */
	public void enterState() {
		paused = true;
		showPrompt();
		if (dialogType == 3) { // 道具商店弹窗
			gameCanvas.imgScene = null;
			System.gc();
			try {
				gameCanvas.imgMenuBackground = Image.createImage("/backg.png");
			} catch (Exception e) {
				System.out.println("error in shop" + e);
			}

		}
	}

	// 弹窗退出逻辑
	public void leaveState() {
		// Closes the dialog. The shop background is released and the normal one reloaded only
		// while dialogType is still 3, which is why dialogType is reset after this check.
		if (dialogType == 3) { // 道具商店弹窗
			gameCanvas.imgMenuBackground = null;
			System.gc();
			gameCanvas.loadBackground();
		}
		paused = false;
		dialogType = 0;
	}

	// 按smsIndex选择计费代码
	public void selectServiceNumber() {
		// The recipient is fixed; smsIndex from 1 to 6 picks the code. Callers set smsIndex just
		// before calling this.
		serviceCode = "10690000000";
		if (smsIndex == 1) {
			smsPort = "BILLING_CODE_1";
		} else if (smsIndex == 2) {
			smsPort = "BILLING_CODE_2";
		} else if (smsIndex == 3) {
			smsPort = "BILLING_CODE_3";
		} else if (smsIndex == 4) {
			smsPort = "BILLING_CODE_4";
		} else if (smsIndex == 5) {
			smsPort = "BILLING_CODE_5";
		} else if (smsIndex == 6) {
			smsPort = "BILLING_CODE_6";
		}
	}

	/**
	 * Resets the dialog to its prompt step and wraps the prompt for the current dialogType at
	 * width 200, appending progress counts for dialogs 2, 3, 4 and 10. handleConfirm also calls it
	 * to return from a failure page.
	 */
	public void showPrompt() {
		flowState = 0;
		if (dialogType == 1) {
			gameCanvas.wrapText(unlockPrompt, 200);

		}

		else if (dialogType == 2) {
			// scrollStep sets how many lines the box shows; paint derives the box height from it.
			gameCanvas.scrollStep = 4;
			// Example: with portraitSmsTotal 3 and gamesPlayed 1, the text reports 1 sent and 2
			// remaining.
			String message = portraitPrompt
					+ sendSuccessPrefix
					+ gameCanvas.gamesPlayed
					+ remainingSuffix + (gameCanvas.portraitSmsTotal - gameCanvas.gamesPlayed)
					+ customerServiceSuffix;
			gameCanvas.wrapText(message, 200);
		}

		else if (dialogType == 4) {
			gameCanvas.scrollStep = 4;
			String message = otherRolesPrompt
					+ sendSuccessPrefix
					+ gameCanvas.bestTime + remainingSuffix
					+ (gameCanvas.roleSmsTotal - gameCanvas.bestTime)
					+ customerServiceSuffix;
			gameCanvas.wrapText(message, 200);
		}

		else if (dialogType == 5) {
			gameCanvas.wrapText(registerPrompt, 200);
		}

		else if (dialogType == 6) {
			// Shows the current character's column-2 value; the text is kept in
			// pointsUploadMessage.
			pointsUploadMessage = pointsUploadPrefix
					+ String
							.valueOf(gameCanvas.levelStats[gameCanvas.characterIndex][2])
					+ pointsUploadSuffix;
			gameCanvas.wrapText(pointsUploadMessage, 200);
		} else if (dialogType == 3) {
			// One prompt per shop item, each with that item's own sent/required pair.
			if (promoIndex == 0) {
				String message = itemDescriptions[promoIndex]
						+ sendSuccessPrefix
						+ gameCanvas.bestScore + remainingSuffix
						+ (gameCanvas.bombSmsTotal - gameCanvas.bestScore)
						+ customerServiceSuffix;
				gameCanvas.scrollStep = 5;
				gameCanvas.wrapText(message, 200);
			} else if (promoIndex == 1) {
				String message = itemDescriptions[promoIndex]
						+ sendSuccessPrefix
						+ gameCanvas.maxCombo + remainingSuffix
						+ (gameCanvas.shuffleSmsTotal - gameCanvas.maxCombo)
						+ customerServiceSuffix;
				gameCanvas.scrollStep = 5;
				gameCanvas.wrapText(message, 200);
			} else if (promoIndex == 2) {
				String message = itemDescriptions[promoIndex]
						+ sendSuccessPrefix
						+ gameCanvas.playerLevel + remainingSuffix
						+ (gameCanvas.hourglassSmsTotal - gameCanvas.playerLevel)
						+ customerServiceSuffix;
				gameCanvas.scrollStep = 5;
				gameCanvas.wrapText(message, 200);
			}
		} else if (dialogType == 10) {
			// Dialog 10 counts totalScore against startLevel.
			String message = ruleText
					+ sendSuccessPrefix
					+ gameCanvas.totalScore + remainingSuffix
					+ (gameCanvas.startLevel - gameCanvas.totalScore)
					+ customerServiceSuffix;
			gameCanvas.scrollStep = 5;
			gameCanvas.wrapText(message, 200);
		}
	}

	/**
	 * Handles one pass of keys for the open dialog, according to flowState. In step 0 the right
	 * soft key cancels, up and down scroll, and the left soft key or fire sends the next message;
	 * in step 2 they continue or finish; in step 3 they retry or give up. Each purchase counter is
	 * raised before sendSms and lowered again if the send fails, so it counts only messages that
	 * went out. The reward is given when the counter equals the required total.
	 */
	public void handleConfirm() {
		if (flowState == 0) {
			// Any key other than the left soft key or fire: the right soft key closes the dialog
			// according to its type, and up and down scroll the prompt.
			if (gameCanvas.softLeft != 1 && gameCanvas.fire != 1) {
				if (gameCanvas.softRight == 1) {
					if (dialogType == 1) {
						leaveState();
					} else if (dialogType == 2) {
						gameCanvas.difficulty = 0;
						gameCanvas.pendingState = LinkCanvas.STATE_GALLERY;
						gameCanvas.phase = 3;
						leaveState();
					} else if (dialogType == 3) {
						// In the shop, the first right press after a refused purchase only
						// dismisses the notice; the next one closes the shop.
						if (retryPending) {
							retryPending = false;
						} else {
							leaveState();
						}
					} else if (dialogType == 6) {
						gameCanvas.pendingState = LinkCanvas.STATE_MAIN_MENU;
						gameCanvas.shakeOffset = 0;
						gameCanvas.phase = 3;
						gameCanvas.extendedMenu = false;
						gameCanvas.wordOffset = 0;
						leaveState();
					} else if (dialogType == 10) {
						gameCanvas.pendingState = LinkCanvas.STATE_MAIN_MENU;
						gameCanvas.shakeOffset = 0;
						gameCanvas.phase = 3;
						gameCanvas.extendedMenu = false;
						gameCanvas.wordOffset = 0;
						leaveState();
					} else if (dialogType == 4) {
						leaveState();
					}
				} else if (gameCanvas.moveUp == 1) {
					gameCanvas.scrollUp();
				} else if (gameCanvas.moveDown == 1) {
					gameCanvas.scrollDown();
				}
			} else if (dialogType != 5 && dialogType != 6) {
				// Dialog 10 counts this message, shows progress and sends with code 1. Example
				// with startLevel 2: the first send takes totalScore from 0 to 1 and shows 1
				// remaining, and the next confirm in step 2 takes it to 2 and turns on
				// endlessMode.
				if (dialogType == 10) {
					gameCanvas.totalScore++;
					String message = sendingPrefix
							+ gameCanvas.totalScore
							+ ofSuffix
							+ gameCanvas.startLevel
							+ customerServiceSuffix;
					gameCanvas.scrollStep = 4;
					gameCanvas.wrapText(message, 200);
					// active hides the soft keys in paint while the message is being sent.
					gameCanvas.active = true;
					// Step 5 marks a send in progress; paint draws steps 0 and 5 with the same
					// layout.
					flowState = 5;
					smsIndex = 1;
					selectServiceNumber();
					if (sendSms(serviceCode, smsPort)) {
						gameCanvas.active = false;
						String message1 = smsSuccessText
								+ gameCanvas.totalScore + remainingText
								+ (gameCanvas.startLevel - gameCanvas.totalScore)
								+ feeNotice;
						gameCanvas.wrapText(message1, 200);
						if (gameCanvas.totalScore == gameCanvas.startLevel) {
							gameCanvas.endlessMode = true;
						}
						gameCanvas.saveRecords();
						gameCanvas.pauseOverlay = false;
						flowState = 2;
						return;
					}
					gameCanvas.active = false;
					gameCanvas.pauseOverlay = false;
					flowState = 3;
					// A failed send rolls the count back, so a retry sends the same message number
					// again.
					gameCanvas.totalScore--;
					return;
				}
				// Dialog 2 builds the progress text before gamesPlayed is raised, then sends with
				// code 3. Reaching the full count sets column 3 for all five characters.
				if (dialogType == 2) {
					String message = sendingPrefix
							+ gameCanvas.gamesPlayed + ofSuffix
							+ gameCanvas.portraitSmsTotal + customerServiceSuffix;
					gameCanvas.scrollStep = 4;
					gameCanvas.wrapText(message, 200);
					gameCanvas.active = true;
					gameCanvas.gamesPlayed++;
					flowState = 5;
					smsIndex = 3;
					selectServiceNumber();
					if (sendSms(serviceCode, smsPort)) {
						if (gameCanvas.gamesPlayed == gameCanvas.portraitSmsTotal) {
							gameCanvas.levelStats[0][3] = 1;
							gameCanvas.levelStats[1][3] = 1;
							gameCanvas.levelStats[2][3] = 1;
							gameCanvas.levelStats[3][3] = 1;
							gameCanvas.levelStats[4][3] = 1;
						}
						gameCanvas.active = false;
						String message1 = smsSuccessText
								+ gameCanvas.gamesPlayed + remainingText
								+ (gameCanvas.portraitSmsTotal - gameCanvas.gamesPlayed)
								+ feeNotice;
						gameCanvas.wrapText(message1, 200);
						gameCanvas.saveRecords();
						gameCanvas.pauseOverlay = false;
						flowState = 2;
						return;
					}
					// A failed send rolls gamesPlayed back.
					gameCanvas.gamesPlayed--;
					gameCanvas.active = false;
					gameCanvas.pauseOverlay = false;
					flowState = 3;
					return;
				}
				// Shop purchase for the item under promoIndex.
				if (dialogType == 3) {
					if (!retryPending) {
						if (promoIndex == 0) {
							// Refuses the purchase when the item's count is already 89 or more.
							// retryPending makes paint show the notice, and nothing is sent.
							if (gameCanvas.shuffleCount >= 89) {
								retryPending = true;
								return;
							}
							retryPending = false;
							smsIndex = 4;
							// This item's counter is raised before sending; scrollStep 6 sizes the
							// progress box.
							gameCanvas.bestScore++;
							String message = sendingPrefix
									+ gameCanvas.bestScore
									+ ofSuffix
									+ gameCanvas.bombSmsTotal
									+ customerServiceSuffix;
							gameCanvas.scrollStep = 6;
							gameCanvas.wrapText(message, 200);
						} else if (promoIndex == 1) {
							if (gameCanvas.hintCount >= 89) {
								retryPending = true;
								return;
							}
							retryPending = false;
							smsIndex = 5;
							gameCanvas.maxCombo++;
							String message = sendingPrefix
									+ gameCanvas.maxCombo
									+ ofSuffix
									+ gameCanvas.shuffleSmsTotal
									+ customerServiceSuffix;
							gameCanvas.scrollStep = 6;
							gameCanvas.wrapText(message, 200);
						} else if (promoIndex == 2) {
							if (gameCanvas.timeBonusCount >= 89) {
								retryPending = true;
								return;
							}
							retryPending = false;
							smsIndex = 6;
							gameCanvas.playerLevel++;
							String message = sendingPrefix
									+ gameCanvas.playerLevel
									+ ofSuffix
									+ gameCanvas.hourglassSmsTotal
									+ customerServiceSuffix;
							gameCanvas.scrollStep = 6;
							gameCanvas.wrapText(message, 200);
						}
						// All three items share this send; smsIndex was set above to 4, 5 or 6.
						flowState = 5;
						gameCanvas.active = true;
						selectServiceNumber();
						if (sendSms(serviceCode, smsPort)) {
							gameCanvas.active = false;
							if (promoIndex == 0) {
								String message1 = smsSuccessText
										+ gameCanvas.bestScore
										+ remainingText
										+ (gameCanvas.bombSmsTotal - gameCanvas.bestScore)
										+ feeNotice;
								gameCanvas.scrollStep = 6;
								gameCanvas.wrapText(message1, 200);
								// When the last required message for an item goes out, that item's
								// count gains 10.
								if (gameCanvas.bestScore == gameCanvas.bombSmsTotal) {
									gameCanvas.shuffleCount += 10;
								}
							} else if (promoIndex == 1) {
								String message1 = smsSuccessText
										+ gameCanvas.maxCombo
										+ remainingText
										+ (gameCanvas.shuffleSmsTotal - gameCanvas.maxCombo)
										+ feeNotice;
								gameCanvas.scrollStep = 6;
								gameCanvas.wrapText(message1, 200);
								if (gameCanvas.maxCombo == gameCanvas.shuffleSmsTotal) {
									gameCanvas.hintCount += 10;
								}
							} else if (promoIndex == 2) {
								String message1 = smsSuccessText
										+ gameCanvas.playerLevel
										+ remainingText
										+ (gameCanvas.hourglassSmsTotal - gameCanvas.playerLevel)
										+ feeNotice;
								gameCanvas.scrollStep = 6;
								gameCanvas.wrapText(message1, 200);
								if (gameCanvas.playerLevel == gameCanvas.hourglassSmsTotal) {
									gameCanvas.timeBonusCount += 10;
								}
							}
							gameCanvas.saveRecords();
							gameCanvas.pauseOverlay = false;
							flowState = 2;
							return;
						}
						// A failed send rolls the item's counter back.
						if (promoIndex == 0) {
							gameCanvas.bestScore--;
						} else if (promoIndex == 1) {
							gameCanvas.maxCombo--;
						} else if (promoIndex == 2) {
							gameCanvas.playerLevel--;
						}
						gameCanvas.active = false;
						gameCanvas.pauseOverlay = false;
						flowState = 3;
						return;
					}
				} else if (dialogType == 4) {
					// Dialog 4 sends with code 2. Reaching the full count sets column 0 for
					// characters 1 to 4, which makes them playable; character 0 is not touched.
					gameCanvas.bestTime++;
					String message = sendingPrefix
							+ gameCanvas.bestTime
							+ ofSuffix
							+ gameCanvas.roleSmsTotal
							+ customerServiceSuffix;
					gameCanvas.scrollStep = 4;
					gameCanvas.wrapText(message, 200);
					flowState = 5;
					gameCanvas.active = true;
					smsIndex = 2;
					selectServiceNumber();
					if (sendSms(serviceCode, smsPort)) {
						gameCanvas.active = false;
						if (gameCanvas.bestTime == gameCanvas.roleSmsTotal) {
							gameCanvas.levelStats[1][0] = 1;
							gameCanvas.levelStats[2][0] = 1;
							gameCanvas.levelStats[3][0] = 1;
							gameCanvas.levelStats[4][0] = 1;
						}
						String message1 = smsSuccessText
								+ gameCanvas.bestTime + remainingText
								+ (gameCanvas.roleSmsTotal - gameCanvas.bestTime)
								+ feeNotice;
						gameCanvas.wrapText(message1, 200);
						gameCanvas.saveRecords();
						gameCanvas.pauseOverlay = false;
						flowState = 2;
						return;
					}
					gameCanvas.bestTime--;
					gameCanvas.active = false;
					gameCanvas.pauseOverlay = false;
					flowState = 3;
					return;
				}
			} else {
				// Dialogs 5 and 6 send a single message using whatever smsIndex was last set.
				selectServiceNumber();
				if (sendSms(serviceCode, smsPort)) {
					gameCanvas.pauseOverlay = false;
					flowState = 2;
					if (dialogType == 5) {
						// Registration grants 2 of each item and sets savedFlag.
						gameCanvas.savedFlag = true;
						gameCanvas.shuffleCount = 2;
						gameCanvas.timeBonusCount = 2;
						gameCanvas.hintCount = 2;
					} else if (dialogType == 6) {
						// The points upload clears the uploaded score of the current character.
						gameCanvas.levelStats[gameCanvas.characterIndex][2] = 0;
					}
					gameCanvas.saveRecords();
				} else {
					gameCanvas.pauseOverlay = false;
					flowState = 3;
				}
			}

			// Shop browsing runs after any branch above that did not return. Left and right move
			// promoIndex, which wraps over the three items, and the prompt is rebuilt with that
			// item's progress.
			if (flowState != 5 && dialogType == 3) {
				if (gameCanvas.moveLeft == 1) {

					// Example: left from item 0 gives -1, which wraps to 2.
					promoIndex--;
					if (promoIndex < 0) {
						promoIndex = itemDescriptions.length - 1;
					}
					if (promoIndex == 0) {
						String message = itemDescriptions[promoIndex]
								+ sendSuccessPrefix
								+ gameCanvas.bestScore + remainingSuffix
								+ (gameCanvas.bombSmsTotal - gameCanvas.bestScore)
								+ customerServiceSuffix;
						gameCanvas.scrollStep = 5;
						gameCanvas.wrapText(message, 200);
					} else if (promoIndex == 1) {
						String message = itemDescriptions[promoIndex]
								+ sendSuccessPrefix
								+ gameCanvas.maxCombo + remainingSuffix
								+ (gameCanvas.shuffleSmsTotal - gameCanvas.maxCombo)
								+ customerServiceSuffix;
						gameCanvas.scrollStep = 5;
						gameCanvas.wrapText(message, 200);
					} else if (promoIndex == 2) {
						String message = itemDescriptions[promoIndex]
								+ sendSuccessPrefix
								+ gameCanvas.playerLevel + remainingSuffix
								+ (gameCanvas.hourglassSmsTotal - gameCanvas.playerLevel)
								+ customerServiceSuffix;
						gameCanvas.scrollStep = 5;
						gameCanvas.wrapText(message, 200);
					}
				}

				else if (gameCanvas.moveRight == 1) {

					// Example: right from item 2 gives 3, which wraps to 0.
					promoIndex++;
					if (promoIndex > itemDescriptions.length - 1) {
						promoIndex = 0;
					}
					if (promoIndex == 0) {

						String message = itemDescriptions[promoIndex]
								+ sendSuccessPrefix
								+ gameCanvas.bestScore + remainingSuffix
								+ (gameCanvas.bombSmsTotal - gameCanvas.bestScore)
								+ customerServiceSuffix;
						gameCanvas.scrollStep = 5;
						gameCanvas.wrapText(message, 200);
					} else if (promoIndex == 1) {
						String message = itemDescriptions[promoIndex]
								+ sendSuccessPrefix
								+ gameCanvas.maxCombo + remainingSuffix
								+ (gameCanvas.shuffleSmsTotal - gameCanvas.maxCombo)
								+ customerServiceSuffix;
						gameCanvas.scrollStep = 5;
						gameCanvas.wrapText(message, 200);
					} else if (promoIndex == 2) {
						String message = itemDescriptions[promoIndex]
								+ sendSuccessPrefix
								+ gameCanvas.playerLevel + remainingSuffix
								+ (gameCanvas.hourglassSmsTotal - gameCanvas.playerLevel)
								+ customerServiceSuffix;
						gameCanvas.scrollStep = 5;
						gameCanvas.wrapText(message, 200);
					}
				}
			}

		}

		else if (flowState == 1) {
			// Step 1: the right soft key goes back to the prompt, and the left soft key or fire
			// sends one message and grants its result.
			if (gameCanvas.softLeft != 1 && gameCanvas.fire != 1) {
				if (gameCanvas.softRight == 1) {
					showPrompt();
				}
			} else {
				selectServiceNumber();
				if (sendSms(serviceCode, smsPort)) {
					flowState = 2;
					gameCanvas.wrapText(sendOkText, 200);
					gameCanvas.pauseOverlay = false;
					// Dialogs other than 1 and 4 grant their item or unlock directly. For 1 and 4,
					// characters 1 to 4 are unlocked (column 0 set, column 2 cleared) only when
					// the dialog was opened from the main menu or the gallery.
					if (dialogType != 1 && dialogType != 4) {
						if (dialogType == 2) {
							gameCanvas.levelStats[1][3] = 1;
							gameCanvas.levelStats[2][3] = 1;
							gameCanvas.levelStats[3][3] = 1;
							gameCanvas.levelStats[4][3] = 1;
						} else if (dialogType == 3) {
							if (promoIndex == 0) {
								// Each item's grant depends on a flag: if musicOn, sfxOn or
								// vibrateOn is set, it is cleared and half the amount is given,
								// otherwise the full amount. That is 5 or 10 for shuffleCount and
								// hintCount, and 4 or 8 for timeBonusCount.
								if (gameCanvas.musicOn) {
									gameCanvas.musicOn = false;
									gameCanvas.shuffleCount += 5;
								} else {
									gameCanvas.shuffleCount += 10;
								}
							} else if (promoIndex == 1) {
								if (gameCanvas.sfxOn) {
									gameCanvas.sfxOn = false;
									gameCanvas.hintCount += 5;
								} else {
									gameCanvas.hintCount += 10;
								}
							} else if (promoIndex == 2) {
								if (gameCanvas.vibrateOn) {
									gameCanvas.vibrateOn = false;
									gameCanvas.timeBonusCount += 4;
								} else {
									gameCanvas.timeBonusCount += 8;
								}
							}
						}
					} else if (gameCanvas.state == LinkCanvas.STATE_MAIN_MENU) {
						gameCanvas.levelStats[1][0] = 1;
						gameCanvas.levelStats[1][2] = 0;

						gameCanvas.levelStats[2][0] = 1;
						gameCanvas.levelStats[2][2] = 0;

						gameCanvas.levelStats[3][0] = 1;
						gameCanvas.levelStats[3][2] = 0;

						gameCanvas.levelStats[4][0] = 1;
						gameCanvas.levelStats[4][2] = 0;
					} else if (gameCanvas.state == LinkCanvas.STATE_GALLERY) {
						gameCanvas.levelStats[1][0] = 1;
						gameCanvas.levelStats[1][2] = 0;

						gameCanvas.levelStats[2][0] = 1;
						gameCanvas.levelStats[2][2] = 0;

						gameCanvas.levelStats[3][0] = 1;
						gameCanvas.levelStats[3][2] = 0;

						gameCanvas.levelStats[4][0] = 1;
						gameCanvas.levelStats[4][2] = 0;
					}
					gameCanvas.saveRecords();
				} else {
					gameCanvas.pauseOverlay = false;
					flowState = 3;
				}
			}
		}

		else if (flowState == 2) {
			// Step 2 follows a successful send. The right soft key closes the dialog only while
			// the purchase is incomplete; once the count equals the required total it is ignored,
			// so the left soft key or fire is needed to finish.
			if (gameCanvas.softLeft != 1 && gameCanvas.fire != 1) {
				if (gameCanvas.softRight == 1) {
					if (dialogType == 10) {
						if (gameCanvas.totalScore != gameCanvas.startLevel) {
							gameCanvas.pendingState = LinkCanvas.STATE_MAIN_MENU;
							gameCanvas.shakeOffset = 0;
							gameCanvas.phase = 3;
							gameCanvas.extendedMenu = false;
							gameCanvas.wordOffset = 0;
							leaveState();
						}
					} else if (dialogType == 2) {
						if (gameCanvas.gamesPlayed != gameCanvas.portraitSmsTotal) {
							leaveState();
						}
					} else if (dialogType == 4) {
						if (gameCanvas.bestTime != gameCanvas.roleSmsTotal) {
							leaveState();
						}
					} else if (dialogType == 3) {
						if (promoIndex == 0) {
							if (gameCanvas.bestScore != gameCanvas.bombSmsTotal) {
								leaveState();
							}
						} else if (promoIndex == 1) {
							if (gameCanvas.maxCombo != gameCanvas.shuffleSmsTotal) {
								leaveState();
							}
						} else if (promoIndex == 2
								&& gameCanvas.playerLevel != gameCanvas.hourglassSmsTotal) {
							leaveState();
						}
					}
				}
			} else if (dialogType == 1) {
				// Dialog 1 continues into the game when opened from the main menu, or reopens
				// gallery picture 0 when opened from the gallery.
				gameCanvas.characterMenuOpen = false;
				if (gameCanvas.state == LinkCanvas.STATE_MAIN_MENU) {

					gameCanvas.pendingState = LinkCanvas.STATE_GAME;
					gameCanvas.phase = 3;
					gameCanvas.characterMenuOpen = false;
					gameCanvas.wordOffset = 8;
					if (gameCanvas.tutorialOn) {
						gameCanvas.scrollStep = gameCanvas.scrollStepFast;
						gameCanvas.wrapText(
								gameCanvas.getMessage(gameCanvas.messageIndex),
								180);
						gameCanvas.messageIndex++;
						gameCanvas.messageShowing = true;
					}
				} else if (gameCanvas.state == LinkCanvas.STATE_GALLERY) {

					gameCanvas.difficulty = 0;
					gameCanvas.pendingState = LinkCanvas.STATE_GALLERY;
					gameCanvas.phase = 3;
				}
				leaveState();
			} else if (dialogType == 2) {
				// Dialog 2 finishes when complete; otherwise it sends the next message with code
				// 2, building the progress text before raising the count.
				if (gameCanvas.gamesPlayed == gameCanvas.portraitSmsTotal) {
					leaveState();
				} else {
					String message = sendingPrefix
							+ gameCanvas.gamesPlayed + ofSuffix
							+ gameCanvas.portraitSmsTotal + customerServiceSuffix;
					gameCanvas.scrollStep = 4;
					gameCanvas.wrapText(message, 200);

					gameCanvas.active = true;

					gameCanvas.gamesPlayed++;

					smsIndex = 2;
					selectServiceNumber();

					if (sendSms(serviceCode, smsPort)) {
						if (gameCanvas.gamesPlayed == gameCanvas.portraitSmsTotal) {
							gameCanvas.levelStats[0][3] = 1;
							gameCanvas.levelStats[1][3] = 1;
							gameCanvas.levelStats[2][3] = 1;
							gameCanvas.levelStats[3][3] = 1;
							gameCanvas.levelStats[4][3] = 1;
						}
						gameCanvas.active = false;

						String message1 = smsSuccessText
								+ gameCanvas.gamesPlayed + remainingText
								+ (gameCanvas.portraitSmsTotal - gameCanvas.gamesPlayed)
								+ feeNotice;
						gameCanvas.wrapText(message1, 200);
						gameCanvas.saveRecords();
						gameCanvas.pauseOverlay = false;
						flowState = 2;
					} else {

						gameCanvas.gamesPlayed--;
						gameCanvas.active = false;
						gameCanvas.pauseOverlay = false;
						flowState = 3;
					}
				}
			} else if (dialogType == 4) {
				// Dialog 4 follows the same next-message pattern, with bestTime against
				// roleSmsTotal.
				if (gameCanvas.bestTime == gameCanvas.roleSmsTotal) {
					leaveState();

				} else {
					gameCanvas.bestTime++;
					String message = sendingPrefix
							+ gameCanvas.bestTime
							+ ofSuffix
							+ gameCanvas.roleSmsTotal
							+ customerServiceSuffix;
					gameCanvas.scrollStep = 4;
					gameCanvas.wrapText(message, 200);
					gameCanvas.active = true;

					smsIndex = 2;
					selectServiceNumber();

					if (sendSms(serviceCode, smsPort)) {
						gameCanvas.active = false;

						if (gameCanvas.bestTime == gameCanvas.roleSmsTotal) {
							gameCanvas.levelStats[1][0] = 1;

							gameCanvas.levelStats[2][0] = 1;

							gameCanvas.levelStats[3][0] = 1;

							gameCanvas.levelStats[4][0] = 1;
						}
						String message1 = smsSuccessText
								+ gameCanvas.bestTime + remainingText
								+ (gameCanvas.roleSmsTotal - gameCanvas.bestTime)
								+ feeNotice;
						gameCanvas.wrapText(message1, 200);
						gameCanvas.saveRecords();
						gameCanvas.pauseOverlay = false;
						flowState = 2;
					} else {
						gameCanvas.bestTime--;
						gameCanvas.active = false;
						gameCanvas.pauseOverlay = false;
						flowState = 3;
					}
				}
			} else if (dialogType == 5) {
				// Dialog 5 opens the character picker in the main menu, and dialog 6 returns to
				// the main menu with the cursor at 0.
				gameCanvas.pendingState = LinkCanvas.STATE_MAIN_MENU;
				gameCanvas.phase = 3;
				gameCanvas.characterMenuOpen = true;
				gameCanvas.extendedMenu = false;
				leaveState();
			} else if (dialogType == 6) {
				gameCanvas.pendingState = LinkCanvas.STATE_MAIN_MENU;
				gameCanvas.shakeOffset = 0;
				gameCanvas.phase = 3;
				gameCanvas.extendedMenu = false;
				gameCanvas.wordOffset = 0;
				leaveState();
			} else if (dialogType == 10) {
				// When dialog 10 is complete, state switches straight to the game without a
				// transition, endlessMode is set and the board is checked again.
				if (gameCanvas.totalScore == gameCanvas.startLevel) {
					gameCanvas.state = LinkCanvas.STATE_GAME;
					gameCanvas.endlessMode = true;
					gameCanvas.checkBoardCleared();
					gameCanvas.saveRecords();
					leaveState();

				} else {
					// Otherwise the next message is sent with code 1, and a failure rolls
					// totalScore back.
					gameCanvas.totalScore++;
					String message = sendingPrefix
							+ gameCanvas.totalScore
							+ ofSuffix
							+ gameCanvas.startLevel
							+ customerServiceSuffix;
					gameCanvas.scrollStep = 4;
					gameCanvas.wrapText(message, 200);
					gameCanvas.active = true;

					smsIndex = 1;
					selectServiceNumber();

					if (sendSms(serviceCode, smsPort)) {
						gameCanvas.active = false;
						if (gameCanvas.totalScore == gameCanvas.startLevel) {
							gameCanvas.endlessMode = true;
						}
						String message1 = smsSuccessText
								+ gameCanvas.totalScore + remainingText
								+ (gameCanvas.startLevel - gameCanvas.totalScore)
								+ feeNotice;
						gameCanvas.wrapText(message1, 200);
						gameCanvas.saveRecords();
						gameCanvas.pauseOverlay = false;
						flowState = 2;
					} else {
						gameCanvas.active = false;
						gameCanvas.pauseOverlay = false;
						flowState = 3;
						gameCanvas.totalScore--;
					}
				}
			} else if (dialogType == 3) {
				// Shop: a completed item shows the success text, resets its counter to 0 so it can
				// be bought again, and closes. Otherwise the next message is sent as in step 0.
				if (promoIndex == 0) {
					if (gameCanvas.bestScore == gameCanvas.bombSmsTotal) {
						gameCanvas.wrapText(sendOkText, 200);
						gameCanvas.pauseOverlay = false;
						gameCanvas.bestScore = 0;

						leaveState();
					} else {
						gameCanvas.bestScore++;
						String message = sendingPrefix
								+ gameCanvas.bestScore
								+ ofSuffix
								+ gameCanvas.bombSmsTotal
								+ customerServiceSuffix;
						gameCanvas.scrollStep = 6;
						gameCanvas.wrapText(message, 200);
						gameCanvas.active = true;

						smsIndex = 4;
						selectServiceNumber();

						if (sendSms(serviceCode, smsPort)) {
							gameCanvas.active = false;
							String message1 = smsSuccessText
									+ gameCanvas.bestScore
									+ remainingText
									+ (gameCanvas.bombSmsTotal - gameCanvas.bestScore)
									+ feeNotice;
							gameCanvas.scrollStep = 6;
							gameCanvas.wrapText(message1, 200);
							gameCanvas.pauseOverlay = false;
							flowState = 2;
							if (gameCanvas.bestScore == gameCanvas.bombSmsTotal) {
								gameCanvas.shuffleCount += 10;
							}

						} else {
							gameCanvas.bestScore--;
							gameCanvas.active = false;
							gameCanvas.pauseOverlay = false;
							flowState = 3;

						}
					}
				} else if (promoIndex == 1) {
					if (gameCanvas.maxCombo == gameCanvas.shuffleSmsTotal) {
						gameCanvas.wrapText(sendOkText, 200);
						gameCanvas.pauseOverlay = false;
						gameCanvas.maxCombo = 0;
						leaveState();

					} else {
						gameCanvas.maxCombo++;
						String message = sendingPrefix
								+ gameCanvas.maxCombo
								+ ofSuffix
								+ gameCanvas.shuffleSmsTotal
								+ customerServiceSuffix;
						gameCanvas.scrollStep = 6;
						gameCanvas.wrapText(message, 200);
						gameCanvas.active = true;

						smsIndex = 5;
						selectServiceNumber();

						if (sendSms(serviceCode, smsPort)) {
							gameCanvas.active = false;
							String message1 = smsSuccessText
									+ gameCanvas.maxCombo
									+ remainingText
									+ (gameCanvas.shuffleSmsTotal - gameCanvas.maxCombo)
									+ feeNotice;
							gameCanvas.scrollStep = 6;
							gameCanvas.wrapText(message1, 200);
							gameCanvas.pauseOverlay = false;
							flowState = 2;
							if (gameCanvas.maxCombo == gameCanvas.shuffleSmsTotal) {
								gameCanvas.hintCount += 10;
							}
						} else {
							gameCanvas.maxCombo--;
							gameCanvas.active = false;
							gameCanvas.pauseOverlay = false;
							flowState = 3;

						}
					}
				} else if (promoIndex == 2) {
					if (gameCanvas.playerLevel == gameCanvas.hourglassSmsTotal) {
						gameCanvas.wrapText(sendOkText, 200);
						gameCanvas.pauseOverlay = false;
						gameCanvas.playerLevel = 0;

						leaveState();
					} else {
						gameCanvas.playerLevel++;
						String message = sendingPrefix
								+ gameCanvas.playerLevel
								+ ofSuffix
								+ gameCanvas.hourglassSmsTotal
								+ customerServiceSuffix;
						gameCanvas.scrollStep = 6;
						gameCanvas.wrapText(message, 200);
						gameCanvas.active = true;

						smsIndex = 6;
						selectServiceNumber();

						if (sendSms(serviceCode, smsPort)) {
							gameCanvas.active = false;
							String message1 = smsSuccessText
									+ gameCanvas.playerLevel
									+ remainingText
									+ (gameCanvas.hourglassSmsTotal - gameCanvas.playerLevel)
									+ feeNotice;
							gameCanvas.scrollStep = 6;
							gameCanvas.wrapText(message1, 200);
							gameCanvas.pauseOverlay = false;
							flowState = 2;
							if (gameCanvas.playerLevel == gameCanvas.hourglassSmsTotal) {
								gameCanvas.timeBonusCount += 10;
							}
						} else {
							gameCanvas.playerLevel--;
							gameCanvas.active = false;
							gameCanvas.pauseOverlay = false;
							flowState = 3;
						}
					}
				}
				// Saves after every shop step in this branch, failures included.
				gameCanvas.saveRecords();
			}

		}

		else if (flowState == 3) {
			// Step 3 follows a failed send. The right soft key closes the dialog, first moving to
			// the gallery for dialog 2 or to the main menu for dialogs 4, 6 and 10; dialogs 1 and
			// 3 just close.
			if (gameCanvas.softLeft != 1 && gameCanvas.fire != 1) {
				if (gameCanvas.softRight == 1) {
					if (dialogType != 1) {
						if (dialogType == 2) {
							gameCanvas.difficulty = 0;
							gameCanvas.pendingState = LinkCanvas.STATE_GALLERY;
							gameCanvas.phase = 3;
						} else if (dialogType != 3) {
							if (dialogType == 4) {
								gameCanvas.pendingState = LinkCanvas.STATE_MAIN_MENU;
								gameCanvas.shakeOffset = 0;
								gameCanvas.phase = 3;
								gameCanvas.extendedMenu = false;
								gameCanvas.wordOffset = 0;
							} else if (dialogType == 6) {
								gameCanvas.pendingState = LinkCanvas.STATE_MAIN_MENU;
								gameCanvas.shakeOffset = 0;
								gameCanvas.phase = 3;
								gameCanvas.extendedMenu = false;
								gameCanvas.wordOffset = 0;
							} else if (dialogType == 10) {
								gameCanvas.pendingState = LinkCanvas.STATE_MAIN_MENU;
								gameCanvas.shakeOffset = 0;
								gameCanvas.phase = 3;
								gameCanvas.extendedMenu = false;
								gameCanvas.wordOffset = 0;
							}
						}
					}
					leaveState();
				}
			} else if (dialogType != 5 && dialogType != 6) {
				// The left soft key or fire returns to the prompt in step 0 for another try;
				// dialogs 5 and 6 stay on the failure page.
				showPrompt();
			}
		}

		else if (flowState == 5) {

		}
		// Key flags are cleared here as well as by run after this returns.
		gameCanvas.clearActionFlags();
	}

	// 绘制短信弹窗
	public void paint(Graphics g) {
		// Draws the open dialog from dialogType and flowState. The shop first covers the screen
		// with the background image that enterState loaded. Soft keys are hidden while active is
		// set during a send.
		if (dialogType == 3) {

			g.drawImage(gameCanvas.imgMenuBackground, 0, 0, Graphics.LEFT
					| Graphics.TOP);
		}
		// The prompt step and the sending step share one layout.
		if (flowState == 0 || flowState == 5) {
			if (dialogType == 1 || dialogType == 5) {
				if (dialogType == 5) {
					// 999 tells paintDialogBackground to centre the box vertically on
					// helpLineCount lines.
					paintDialogBackground(g, 999);
				} else {
					paintDialogBackground(g, gameCanvas.screenHeight / 2 + 50);
				}
				if (!gameCanvas.active) {
					paintLeftButton(g, 0);
					paintRightButton(g, 2);
				}
			} else if (dialogType == 6) {

				paintDialogBackground(g, 999);

				paintLeftButton(g, 3);

				paintRightButton(g, 2);
			} else if (dialogType == 2) {
				// Centres the text block: with screenHeight 320, fontHeight 16 and scrollStep 4,
				// the text starts at (320 - 64) / 2 = 128.
				paintDialogBackground(g,
						(gameCanvas.screenHeight - gameCanvas.fontHeight
								* gameCanvas.scrollStep) / 2);

				if (!gameCanvas.active) {
					paintLeftButton(g, 0);
					paintRightButton(g, 2);
				}
			} else if (dialogType == 3) {

				// A refused shop purchase shows a box sized for scrollStep lines with the fixed
				// notice in the middle and only the right soft key.
				if (retryPending) {
					g.setColor(0xfa546c);
					g.fillRoundRect(
							10,
							((gameCanvas.screenHeight - gameCanvas.scrollStep
									* (gameCanvas.fontHeight + 2)) >> 1) - 10,
							gameCanvas.screenWidth - 20,
							gameCanvas.scrollStep
									* (gameCanvas.fontHeight + 2) + 20,
							10, 10);

					g.setColor(0xffffff);
					g.drawRoundRect(
							9,
							((gameCanvas.screenHeight - gameCanvas.scrollStep
									* (gameCanvas.fontHeight + 2)) >> 1) - 11,
							gameCanvas.screenWidth - 19,
							gameCanvas.scrollStep
									* (gameCanvas.fontHeight + 2) + 21,
							10, 10);
					g.drawString("您的道具够多", gameCanvas.screenWidth >> 1,
							gameCanvas.screenHeight / 2, Graphics.HCENTER
									| Graphics.TOP);

					paintRightButton(g, 2);
				} else {
					// Shop prompt: a strip at y 30 holds the three item icons at a quarter, half
					// and three quarters of the width. A frame sits under the selected one at
					// screenWidth / 4 * (promoIndex + 1) - 10, which is x 110 for item 1 on a
					// 240-wide screen.
					paintDialogBackground(g, 50);

					g.setColor(0xfa546a);
					g.fillRoundRect(20, 30, gameCanvas.screenWidth - 40, 20, 10,
							10);
					g.setColor(0xffffff);
					g.drawRoundRect(20, 30, gameCanvas.screenWidth - 40, 20, 10,
							10);
					g.drawImage(gameCanvas.imgBomb, gameCanvas.screenWidth
							/ 4, 33, Graphics.HCENTER | Graphics.TOP);
					g.drawImage(gameCanvas.imgChange, gameCanvas.screenWidth
							/ 2, 33, Graphics.HCENTER | Graphics.TOP);
					g.drawImage(gameCanvas.imgTime, gameCanvas.screenWidth
							/ 4 * 3, 33, Graphics.HCENTER | Graphics.TOP);

					gameCanvas.drawTileFrame(g,
							gameCanvas.screenWidth / 4 * (promoIndex + 1) - 10,
							50, 21, 21, 1, gameCanvas.imgArrow);
					if (!gameCanvas.active) {
						paintLeftButton(g, 0);
						paintRightButton(g, 2);
					}
				}
			} else if (dialogType == 4) {
				paintDialogBackground(g,
						(gameCanvas.screenHeight - gameCanvas.fontHeight
								* gameCanvas.scrollStep) / 2);
				if (!gameCanvas.active) {
					paintLeftButton(g, 0);
					paintRightButton(g, 2);
				}
			} else if (dialogType == 10) {
				paintDialogBackground(g,
						(gameCanvas.screenHeight - gameCanvas.fontHeight
								* gameCanvas.scrollStep) / 2);

				if (!gameCanvas.active) {
					paintLeftButton(g, 0);
					paintRightButton(g, 2);
				}
			}

		} else if (flowState == 1) {
			// Step 1 layout, with both soft keys always shown.
			if (dialogType == 1 || dialogType == 4) {
				paintDialogBackground(g,
						gameCanvas.screenHeight / 2 + 50);
			} else if (dialogType == 2 || dialogType == 5) {
				paintDialogBackground(g,
						999);
			} else if (dialogType == 3) {
				paintDialogBackground(g,
						999);

			}
			paintLeftButton(g, 0);

			paintRightButton(g, 2);

		} else if (flowState == 2) {

			// Step 2: a finished purchase shows sendOkText alone, and an unfinished multi-message
			// one shows the wrapped progress text with a right soft key.
			if (dialogType == 1) {
				g.setColor(0xfa546c);
				g.fillRect(0, 0, gameCanvas.screenWidth,
						gameCanvas.screenHeight);
				g.setColor(0xffffff);
				g.drawString(sendOkText, gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 + 50 + 4, Graphics.HCENTER
								| Graphics.TOP);
			} else if (dialogType == 5) {

				g.setColor(0xfa546c);
				g.fillRect(0, 0, gameCanvas.screenWidth,
						gameCanvas.screenHeight);

				g.drawString(registeredText, gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 - gameCanvas.fontHeight,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString(freeGiftText, gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 + 2, Graphics.HCENTER
								| Graphics.TOP);
			} else if (dialogType == 6) {
				g.setColor(0xfa546c);
				g.fillRect(0, 0, gameCanvas.screenWidth,
						gameCanvas.screenHeight);
				g.setColor(0xffffff);
				g.drawString("积分上传成功!", gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 + 4, Graphics.HCENTER
								| Graphics.TOP);
			} else if (dialogType == 2) {
				// The box is two text rows around the middle when complete, and four rows above
				// the middle otherwise.
				if (gameCanvas.gamesPlayed == gameCanvas.portraitSmsTotal) {
					g.setColor(0xfa546c);
					g.fillRoundRect(10, gameCanvas.screenHeight / 2
							- gameCanvas.fontHeight - 6,
							gameCanvas.screenWidth - 20,
							(gameCanvas.fontHeight + 6) * 2, 10, 10);
					g.setColor(0xffffff);
					g.drawRoundRect(9, gameCanvas.screenHeight / 2
							- gameCanvas.fontHeight - 6, gameCanvas.screenWidth
							- 19, (gameCanvas.fontHeight + 6) * 2, 10, 10);

					g.setColor(0xffffff);
					g.drawString(sendOkText, gameCanvas.screenWidth >> 1,
							gameCanvas.screenHeight / 2 - gameCanvas.fontHeight,
							Graphics.HCENTER | Graphics.TOP);
				}

				else {
					g.setColor(0xfa546c);
					g.fillRoundRect(10, gameCanvas.screenHeight / 2
							- (gameCanvas.fontHeight + 6) * 2,
							gameCanvas.screenWidth - 20,
							(gameCanvas.fontHeight + 6) * 4, 10, 10);
					g.setColor(0xffffff);
					g.drawRoundRect(9, gameCanvas.screenHeight / 2
							- (gameCanvas.fontHeight + 6) * 2,
							gameCanvas.screenWidth - 19,
							(gameCanvas.fontHeight + 6) * 4, 10, 10);

					g.setColor(0xffffff);
					gameCanvas.drawTextLines(g, 30,
							gameCanvas.screenHeight / 2
									- (gameCanvas.fontHeight + 6) * 2 + 10);

					paintRightButton(g, 2);
				}

			} else if (dialogType == 10) {
				g.setColor(0xfa546c);
				g.fillRect(0, 0, gameCanvas.screenWidth,
						gameCanvas.screenHeight);

				g.setColor(0xffffff);

				if (gameCanvas.totalScore == gameCanvas.startLevel) {

					g.drawString(sendOkText, gameCanvas.screenWidth >> 1,
							gameCanvas.screenHeight / 2 - gameCanvas.fontHeight,
							Graphics.HCENTER | Graphics.TOP);
				} else {

					gameCanvas.drawTextLines(g, 30, 85);
					paintRightButton(g, 2);
				}
			} else if (dialogType == 3) {

				g.setColor(0xffffff);

				if (promoIndex == 0) {
					if (gameCanvas.bestScore == gameCanvas.bombSmsTotal) {

						g.drawString(sendOkText,
								gameCanvas.screenWidth >> 1,
								gameCanvas.screenHeight / 2
										- gameCanvas.fontHeight,
								Graphics.HCENTER | Graphics.TOP);

					} else {
						gameCanvas.drawTextLines(g, 30, 85);
						paintRightButton(g, 2);
					}
				} else if (promoIndex == 1) {
					if (gameCanvas.maxCombo == gameCanvas.shuffleSmsTotal) {

						g.drawString(sendOkText,
								gameCanvas.screenWidth >> 1,
								gameCanvas.screenHeight / 2
										- gameCanvas.fontHeight,
								Graphics.HCENTER | Graphics.TOP);

					} else {
						gameCanvas.drawTextLines(g, 30, 85);
						paintRightButton(g, 2);
					}
				}

				else if (promoIndex == 2) {
					if (gameCanvas.playerLevel == gameCanvas.hourglassSmsTotal) {

						g.drawString(sendOkText,
								gameCanvas.screenWidth >> 1,
								gameCanvas.screenHeight / 2
										- gameCanvas.fontHeight,
								Graphics.HCENTER | Graphics.TOP);

					} else {
						gameCanvas.drawTextLines(g, 30, 85);
						paintRightButton(g, 2);
					}
				}

			} else if (dialogType == 4) {
				if (gameCanvas.bestTime == gameCanvas.roleSmsTotal) {

					g.setColor(0xfa546c);
					g.fillRoundRect(10, gameCanvas.screenHeight / 2,
							gameCanvas.screenWidth - 20,
							(gameCanvas.fontHeight + 6), 10, 10);
					g.setColor(0xffffff);
					g.drawRoundRect(9, gameCanvas.screenHeight / 2,
							gameCanvas.screenWidth - 19,
							gameCanvas.fontHeight + 6, 10, 10);

					g.setColor(0xffffff);
					g.drawString(sendOkText, gameCanvas.screenWidth >> 1,
							gameCanvas.screenHeight / 2 + 4, Graphics.HCENTER
									| Graphics.TOP);

				} else {
					g.setColor(0xfa546c);
					g.fillRoundRect(10, gameCanvas.screenHeight / 2
							- (gameCanvas.fontHeight + 6) * 2,
							gameCanvas.screenWidth - 20,
							(gameCanvas.fontHeight + 6) * 4, 10, 10);
					g.setColor(0xffffff);
					g.drawRoundRect(9, gameCanvas.screenHeight / 2
							- (gameCanvas.fontHeight + 6) * 2,
							gameCanvas.screenWidth - 19,
							(gameCanvas.fontHeight + 6) * 4, 10, 10);

					g.setColor(0xffffff);
					gameCanvas.drawTextLines(g, 30,
							gameCanvas.screenHeight / 2
									- (gameCanvas.fontHeight + 6) * 2 + 5);
					paintRightButton(g, 2);
				}

			} else {

				g.setColor(0xfa546c);
				g.fillRect(0, 0, gameCanvas.screenWidth,
						gameCanvas.screenHeight);

				g.setColor(0xffffff);
				g.drawString(sendOkText, gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 - gameCanvas.fontHeight,
						Graphics.HCENTER | Graphics.TOP);

			}
			// The left soft key is always drawn in step 2.
			paintLeftButton(g, 0);

		} else if (flowState == 3) {
			// Step 3: a failure page for each dialog, with sendFailText and continueSendText.
			if (dialogType == 1) {

				g.setColor(0xfa546c);
				g.fillRect(0, 0, gameCanvas.screenWidth,
						gameCanvas.screenHeight);
				g.setColor(0xffffff);
				g.drawString(sendFailText, gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 + 50 + 4, Graphics.HCENTER
								| Graphics.TOP);
				g.drawString(continueSendText, gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 + 50 + gameCanvas.fontHeight
								+ 6, Graphics.HCENTER | Graphics.TOP);

			} else if (dialogType == 5) {

				g.setColor(0xfa546c);
				g.fillRect(0, 0, gameCanvas.screenWidth,
						gameCanvas.screenHeight);

				g.setColor(0xffffff);
				g.drawString("注册失败", gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 - gameCanvas.fontHeight,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString("请稍候再试...", gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 + 2, Graphics.HCENTER
						| Graphics.TOP);

			} else if (dialogType == 6) {
				g.setColor(0xfa546c);
				g.fillRect(0, 0, gameCanvas.screenWidth,
						gameCanvas.screenHeight);

				g.setColor(0xffffff);
				g.drawString("积分上传失败", gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 - gameCanvas.fontHeight,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString("请稍候再试...", gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 + 2, Graphics.HCENTER
						| Graphics.TOP);

			} else if (dialogType == 2) {

				g.setColor(0xfa546c);
				g.fillRoundRect(10, gameCanvas.screenHeight / 2
						- (gameCanvas.fontHeight + 6) * 2,
						gameCanvas.screenWidth - 20, gameCanvas.scrollStep
								* (gameCanvas.fontHeight + 2) + 20, 10, 10);
				g.setColor(0xffffff);
				g.drawRoundRect(9, gameCanvas.screenHeight / 2
						- (gameCanvas.fontHeight + 6) * 2,
						gameCanvas.screenWidth - 19, gameCanvas.scrollStep
								* (gameCanvas.fontHeight + 2) + 21, 10, 10);

				g.setColor(0xffffff);
				g.drawString(sendFailText, gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 - gameCanvas.fontHeight,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString(continueSendText, gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 + 2, Graphics.HCENTER
								| Graphics.TOP);
			} else if (dialogType == 10) {

				g.setColor(0xfa546c);
				g.fillRect(0, 0, gameCanvas.screenWidth,
						gameCanvas.screenHeight);

				g.setColor(0xffffff);
				g.drawString(sendFailText, gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 - gameCanvas.fontHeight,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString(continueSendText, gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 + 2, Graphics.HCENTER
								| Graphics.TOP);

			} else if (dialogType == 4) {

				g.setColor(0xfa546c);
				g.fillRoundRect(10, gameCanvas.screenHeight / 2 - 10,
						gameCanvas.screenWidth - 20, 2
								* (gameCanvas.fontHeight + 2) + 20, 10, 10);
				g.setColor(0xffffff);
				g.drawRoundRect(9, gameCanvas.screenHeight / 2 - 11,
						gameCanvas.screenWidth - 19, 2
								* (gameCanvas.fontHeight + 2) + 21, 10, 10);

				g.setColor(0xffffff);
				g.drawString(sendFailText, gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 + 4, Graphics.HCENTER
								| Graphics.TOP);
				g.drawString(continueSendText, gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 + gameCanvas.fontHeight + 6,
						Graphics.HCENTER | Graphics.TOP);

			} else {

				g.setColor(0xfa546c);
				g.fillRect(0, 0, gameCanvas.screenWidth,
						gameCanvas.screenHeight);

				g.setColor(0xffffff);
				g.drawString(sendFailText, gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 - gameCanvas.fontHeight,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString(continueSendText, gameCanvas.screenWidth >> 1,
						gameCanvas.screenHeight / 2 + 2, Graphics.HCENTER
								| Graphics.TOP);

			}

			// Dialog 5 has no left soft key on this page; the right one is always drawn.
			if (dialogType != 5)
				paintLeftButton(g, 2);
			paintRightButton(g, 1);

		}

	}

	// 绘制左下角软键
	public void paintLeftButton(Graphics g, int type) {
		// Draws the left soft key background at the bottom-left corner and a label chosen by type:
		// 0 and 1 take different parts of imgMenu1, 2 draws imgOkBack with index 0, and 3 draws
		// plain text.
		g.drawImage(gameCanvas.imgButton, 0,
				gameCanvas.screenHeight - gameCanvas.imgButton.getHeight(),
				Graphics.LEFT | Graphics.TOP);
		if (type == 0) {
			gameCanvas.drawClippedImage(g, 0, 0, 35, 18,
					gameCanvas.imgButton.getWidth() / 2 - 16,
					gameCanvas.screenHeight - gameCanvas.imgButton.getHeight()
							+ 9, gameCanvas.imgMenu1);
		} else if (type == 1) {
			gameCanvas.drawClippedImage(g, 37, 0, 35, 18,
					16,
					gameCanvas.screenHeight - gameCanvas.imgButton.getHeight()
							+ 5, gameCanvas.imgMenu1);
		} else if (type == 2) {
			gameCanvas.drawTileFrame(g,
					16,
					gameCanvas.screenHeight - gameCanvas.imgButton.getHeight()
							+ 5, 36, 18, 0, gameCanvas.imgOkBack);

		} else if (type == 3) {
			g.setColor(0xffffff);
			g.drawString("积分上传", 2, gameCanvas.screenHeight - 20, Graphics.LEFT
					| Graphics.TOP);

		}
	}

	// 绘制右下角软键
	public void paintRightButton(Graphics g, int type) {
		// Mirror of the left key at the bottom-right corner; type 2 draws imgOkBack with index 1,
		// where the left key uses 0.
		g.drawImage(gameCanvas.imgButton,
				gameCanvas.screenWidth - gameCanvas.imgButton.getWidth(),
				gameCanvas.screenHeight - gameCanvas.imgButton.getHeight(),
				Graphics.LEFT | Graphics.TOP);
		if (type == 0) {
			gameCanvas.drawClippedImage(g, 19, 0, 18, 18,
					gameCanvas.screenWidth - gameCanvas.imgButton.getWidth() / 2 - 9,
					gameCanvas.screenHeight - gameCanvas.imgButton.getHeight()
							+ 5, gameCanvas.imgMenu1);
		} else if (type == 1) {
			gameCanvas.drawClippedImage(g, 72, 0, 35, 18,
					gameCanvas.screenWidth - gameCanvas.imgButton.getWidth() + 16,
					gameCanvas.screenHeight - gameCanvas.imgButton.getHeight()
							+ 7, gameCanvas.imgMenu1);
		} else if (type == 2) {
			gameCanvas.drawTileFrame(g,
					gameCanvas.screenWidth - 68 + 16,
					gameCanvas.screenHeight - 23, 36, 18, 1, gameCanvas.imgOkBack);
		}
	}

	// 绘制弹窗背景
	public void paintDialogBackground(Graphics g, int boxY) {
		// Draws the dialog box and its text. Dialogs 2, 3 and 4 size the box from scrollStep, and
		// dialog 10 fills the whole screen. The others size it from helpLineCount, either at boxY
		// or centred when boxY is 999. Scroll arrows from imgArrow appear above and below the text
		// when it can scroll.
		if (dialogType == 2) {
			g.setColor(0xfa546c);
			// The box spans scrollStep rows of fontHeight + 2 plus 20 pixels of padding, starting
			// 10 above boxY; the white outline is one pixel larger on each side.
			g.fillRoundRect(10, boxY - 10, gameCanvas.screenWidth - 20,
					gameCanvas.scrollStep * (gameCanvas.fontHeight + 2) + 20,
					10, 10);
			g.setColor(0xffffff);
			g.drawRoundRect(9, boxY - 11, gameCanvas.screenWidth - 19,
					gameCanvas.scrollStep * (gameCanvas.fontHeight + 2) + 21,
					10, 10);
		}

		else if (dialogType == 10) {
			g.setColor(0xfa546c);
			g.fillRect(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);
		} else if (dialogType == 4) {
			g.setColor(0xfa546c);
			g.fillRoundRect(10, boxY - 10, gameCanvas.screenWidth - 20,
					gameCanvas.scrollStep * (gameCanvas.fontHeight + 2) + 20,
					10, 10);
			g.setColor(0xffffff);
			g.drawRoundRect(9, boxY - 11, gameCanvas.screenWidth - 19,
					gameCanvas.scrollStep * (gameCanvas.fontHeight + 2) + 21,
					10, 10);
		} else if (dialogType == 3) {

			g.setColor(0xfa546c);
			g.fillRoundRect(
					10,
					((gameCanvas.screenHeight - gameCanvas.scrollStep
							* (gameCanvas.fontHeight + 2)) >> 1) - 10,
					gameCanvas.screenWidth - 20, gameCanvas.scrollStep
							* (gameCanvas.fontHeight + 2) + 20,
					10, 10);

			g.setColor(0xffffff);

			g.drawRoundRect(
					9,
					((gameCanvas.screenHeight - gameCanvas.scrollStep
							* (gameCanvas.fontHeight + 2)) >> 1) - 11,
					gameCanvas.screenWidth - 19,
					gameCanvas.scrollStep
							* (gameCanvas.fontHeight + 2) + 21,
					10, 10);
		} else if (boxY == 999) {
			g.setColor(0xfa546c);
			g.fillRoundRect(
					10,
					((gameCanvas.screenHeight - gameCanvas.helpLineCount
							* (gameCanvas.fontHeight + 2)) >> 1) - 10,
					gameCanvas.screenWidth - 20, gameCanvas.helpLineCount
							* (gameCanvas.fontHeight + 2) + 20,
					10, 10);

			g.setColor(0xffffff);

			g.drawRoundRect(
					9,
					((gameCanvas.screenHeight - gameCanvas.helpLineCount
							* (gameCanvas.fontHeight + 2)) >> 1) - 11,
					gameCanvas.screenWidth - 19,
					gameCanvas.helpLineCount
							* (gameCanvas.fontHeight + 2) + 21,
					10, 10);

		} else {
			g.setColor(0xfa546c);
			g.fillRoundRect(10, boxY - 10, gameCanvas.screenWidth - 20,
					gameCanvas.helpLineCount * (gameCanvas.fontHeight + 2) + 20,
					10, 10);
			g.setColor(0xffffff);
			g.drawRoundRect(9, boxY - 11, gameCanvas.screenWidth - 19,
					gameCanvas.helpLineCount * (gameCanvas.fontHeight + 2) + 21,
					10, 10);

		}
		g.setColor(0xffffff);
		if (dialogType == 10) {

			gameCanvas.drawTextLines(g, 20, boxY);
			// An up arrow goes above the text and a down arrow below it, each centred on the
			// width.
			if (gameCanvas.canScrollUp()) {
				gameCanvas.drawClippedImage(g, 21, 0, 21, 21,
						gameCanvas.screenWidth / 2 - 10, boxY - 21 - 5,
						gameCanvas.imgArrow);
			}

			if (gameCanvas.canScrollDown()) {
				gameCanvas.drawClippedImage(g, 0, 0, 21, 21,
						gameCanvas.screenWidth / 2 - 10, boxY
								+ gameCanvas.fontHeight * gameCanvas.scrollStep + 5,
						gameCanvas.imgArrow);
			}

		} else if (dialogType == 2) {

			gameCanvas.drawTextLines(g, 20, boxY);
			if (gameCanvas.canScrollUp()) {
				gameCanvas.drawClippedImage(g, 21, 0, 21, 21,
						gameCanvas.screenWidth / 2 - 10, boxY - 21 - 10,
						gameCanvas.imgArrow);
			}

			if (gameCanvas.canScrollDown()) {
				gameCanvas.drawClippedImage(g, 0, 0, 21, 21,
						gameCanvas.screenWidth / 2 - 10, boxY
								+ gameCanvas.fontHeight * gameCanvas.scrollStep + 20,
						gameCanvas.imgArrow);
			}
		} else if (dialogType == 3) {

			gameCanvas.drawTextLines(g, 20,
					(gameCanvas.screenHeight - gameCanvas.scrollStep
							* (gameCanvas.fontHeight + 2)) >> 1);
			if (gameCanvas.canScrollUp()) {
				gameCanvas.drawClippedImage(g, 21, 0, 21, 21,
						gameCanvas.screenWidth / 2 - 10, ((gameCanvas.screenHeight - gameCanvas.scrollStep
								* (gameCanvas.fontHeight + 2)) >> 1)
								- 21 - 10, gameCanvas.imgArrow);
			}

			if (gameCanvas.canScrollDown()) {
				gameCanvas.drawClippedImage(g, 0, 0, 21, 21,
						gameCanvas.screenWidth / 2 - 10, ((gameCanvas.screenHeight - gameCanvas.scrollStep
								* (gameCanvas.fontHeight + 2)) >> 1)
								+ gameCanvas.fontHeight * gameCanvas.scrollStep + 20,
						gameCanvas.imgArrow);
			}
		} else if (dialogType == 4) {
			gameCanvas.drawTextLines(g, 20, boxY);
			if (gameCanvas.canScrollUp()) {
				gameCanvas.drawClippedImage(g, 21, 0, 21, 21,
						gameCanvas.screenWidth / 2 - 10, boxY - 21 - 10,
						gameCanvas.imgArrow);
			}

			if (gameCanvas.canScrollDown()) {
				gameCanvas.drawClippedImage(g, 0, 0, 21, 21,
						gameCanvas.screenWidth / 2 - 10, boxY
								+ gameCanvas.fontHeight * gameCanvas.scrollStep + 20,
						gameCanvas.imgArrow);
			}
		} else {
			// Dialogs 1, 5 and 6 show every wrapped line at once, so scrollStep is set to
			// helpLineCount; this changes the scroll state shared with the canvas.
			gameCanvas.scrollStep = gameCanvas.helpLineCount;
			if (boxY == 999) {
				// Shift binds more weakly than subtraction, so this equals (screenHeight - lines)
				// / 2, the same top as the box without its padding.
				int boxY2 = gameCanvas.screenHeight - gameCanvas.helpLineCount
						* (gameCanvas.fontHeight + 2) >> 1;
				gameCanvas.drawTextLines(g, 20, boxY2);
			} else {
				gameCanvas.drawTextLines(g, 20, boxY);
			}

		}

	}

	/**
	 * Sends one text message to the number in its first argument and reports whether it went out,
	 * blocking the calling thread meanwhile. The payload text is the fixed code assigned to
	 * serviceCode below.
	 */
	public boolean sendSms(String serviceCode, String comment) {
		String recipient = serviceCode;

		// The parameter is reused: the recipient is saved first, then serviceCode becomes the
		// payload.
		serviceCode = "SMS_PAYLOAD_CODE";

		// Prints the recipient and the payload to the console.
		System.out.println(recipient + "    " + serviceCode);
		MessageConnection conn = null;
		boolean result = true;

		try {
			String url = "sms://" + recipient;
			conn = (MessageConnection) Connector.open(url);

			// If no text message can be created, the method starts over with the same recipient
			// and returns that attempt's result.
			if (conn.newMessage(MessageConnection.TEXT_MESSAGE) == null) {
				return sendSms(recipient, serviceCode);
			}
			TextMessage sms = (TextMessage) conn
					.newMessage(MessageConnection.TEXT_MESSAGE);
			sms.setAddress(url);
			sms.setPayloadText("" + serviceCode);
			conn.send(sms);
		} catch (IOException e) {
			// An IOException also leads to a fresh attempt to the same recipient, whose result is
			// returned.
			return sendSms(recipient, serviceCode);
		} catch (Throwable t) {
			// Any other failure sets the result to false, and the connection is still closed
			// below.
			result = false;
		}
		// 释放资源
		if (conn != null) {
			// The result is returned only after a successful close; a failed close reports false.
			try {
				conn.close();
				return result;
			} catch (Exception e2) {
				return false;
			}
		}
		// Reached when no connection was opened, so the send counts as failed.
		return false;
	}
}

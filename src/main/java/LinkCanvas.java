/*
 * LinkCanvas is the full-screen canvas for a tile-matching link game. paint picks a screen from
 * state, then layers the purchase dialog, the transition overlay and the pause cover on top. Key
 * and pointer callbacks turn input into one-shot request flags and held flags, and updateGame
 * consumes them: updateTimer counts down and reshuffles a board with no linkable pair, and
 * processSelection moves the two cursors and asks canLink. Matched tiles are negated, so
 * drawBoardCells blinks and then zeroes them before shiftBoard and checkBoardCleared run. Images
 * load and unload in numbered stages, and loadRecords and saveRecords keep progress in one RMS
 * record, in the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * 游戏画面类——负责大部分界面的绘制、输入处理与核心游戏逻辑。
 * <p>
 * 该类继承自 {@link javax.microedition.lcdui.Canvas}，承载标题界面、主菜单、剧情、
 * 选角、商店、设置、游戏主画面等多个游戏状态，并管理主要图片资源的加载。
 * 外部通过 {@link #paint} 驱动绘制、{@link #keyPressed}/{@link #keyReleased} 进行输入响应，
 * 由 {@link #updateGame} 驱动单局的推进。
 */
public class LinkCanvas extends Canvas {

	// ==== 常量与成员变量 =================================
	byte[] buffer = new byte[10240];
	/**
	 * Both sizes are read once in the constructor, after full-screen mode is set. Every layout
	 * computation and every clip reset in this class uses them.
	 */
	int screenWidth;	//屏幕宽度
	int screenHeight;	//屏幕高度
	
	// ---- 游戏状态 ----------------------------------
	public static final int STATE_LOGO = -3;
	public static final int UNSET = -2;
	public static final int STATE_STUDIO = -1;
	public static final int STATE_LOADING = 0;
	public static final int STATE_GAME = 1;
	public static final int STATE_MAIN_MENU = 3;
	public static final int STATE_GALLERY = 6;
	
	public static final int STATE_RESERVED_7 = 7;
	public static final int STATE_HELP = 8;
	public static final int STATE_ABOUT = 9;
	public static final int STATE_SOUND = 10;
	public static final int STATE_CREDITS = 11;
	public static final int STATE_INTRO = 12;
	public static final int STATE_WORD = 15;
	
	public static final int STATE_END = 99;
	public static final int STATE_NONE = -99;

	/**
	 * Current screen; paint and pointerPressed branch on it. paint draws nothing of its own for
	 * UNSET, STATE_RESERVED_7, STATE_WORD, STATE_END or STATE_NONE.
	 */
	protected int state = STATE_LOGO;			
	protected int pendingState = STATE_NONE;
	protected int phase = 0;// 过渡阶段：0=正常 1=遮罩进入 2=载入画面 3=遮罩退出
	protected int cornerSize = 0;			// 角部图案遮罩的大小
	/**
	 * drawOverlay draws the corner masks of phases 1 and 3 only when this is 2. With any other
	 * value those phases add nothing to the screen.
	 */
	protected int transitionStyle = 2;

	/** 默认的颜色调色板 */
	int[] palette = 
	{
		0x0000ff, 0xffffff, 0xffffff, 0x0, 0x0, 0xffffff, 0x0, 0x0, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff
	};
	int colorLight = 0xEFEFEF;	
	int colorShadow = 0x909090;		
	int colorBackground = 0xE5E5E5;		
	int colorText = 0x909090;

	Game game;// 主游戏控制器引用
	PurchaseThread purchaseThread; //子线程，负责循环与对话框
	Display display;// 手机显示设备对象
	Random random;// 随机数生成器
	
	//=========================================================================================
	int wordOffset = 0;//word.png 中当前显示的文字帧（0—8）
	String[] menuLabels = {"开始游戏", "活色生香", "帮助说明", "积分查询", "游戏介绍", "关于我们", "声音开关", "退出游戏", "返回游戏"};
	int arrowSelection = 0;//左右箭头的按下状态（1=左 2=右）
	/**
	 * drawSoundScreen reads this (0 gives the blinking toggle frames, anything else frame 0), and
	 * drawDifficultyMenu places its arrow from it. The pointer handler sets it to 1 or 2.
	 */
	int difficulty = 0;
	boolean menuFlag = false;
	public static final int MENU_ITEM_0 = 0;
	public static final int MENU_ITEM_1 = 1;
	public static final int MENU_ITEM_2 = 2;
	public static final int MENU_ITEM_3 = 3;
	public static final int MENU_ITEM_4 = 4;
	public static final int MENU_ITEM_5 = 5;
	public static final int MENU_ITEM_6 = 6;
	public static final int MENU_ITEM_7 = 7;
		
	//==========================================================================================

	/** 拆行后的文本缓存 */
	String[] helpTextLines = new String[50];
	/**
	 * Scratch reference for drawTextLines. clearLines also uses it to hold the empty string it
	 * copies into every slot.
	 */
	String currentLine = null;
	/**
	 * Set by wrapText to the number of lines it produced; the scroll checks compare scrollOffset
	 * against it.
	 */
	int helpLineCount = 0;
	/**
	 * Index of the first line on screen. wrapText resets it to 0, and scrolling moves it by whole
	 * pages of scrollStep lines.
	 */
	int scrollOffset = 0;
	/**
	 * Lines per page, 6 for the text screens. Each code path that opens the in-game message panel
	 * first copies scrollStepFast here, so panel pages hold 4 lines.
	 */
	int scrollStep = 6;
	int scrollStepFast = 4;

	// ---- 图片资源 ---------------------
	Image imgTitle;
	Image imgTitleCharacter;
	Image imgIntro;// xinreli
	Image imgFlash;// flash
	Image imgSplash;// simlife
	Image imgLoading;// load
	Image imgBackground;
	Image imgLogoBack;// logoback
	Image imgMenuBackground;// backg
	Image imgFrame;// kuan
	Image imgFrameSmall;// kuanb
	Image imgArrow;// arrow
	Image imgSoundToggle;// onoff
	Image imgButtons;// xiushi
	Image imgWord;// word
	Image imgWordButton;// wordbutton
	Image imgButton;// button
	Image imgOkBack;// okback
	Image imgFlag;// flag
	Image imgCardFrameWide;// cerkuan
	Image imgLegend;
	Image imgCharacter;
	Image imgFrame1;// kuang1
	Image imgSpareIcon;
	Image imgSpareBanner;
	Image imgFail;	//游戏失败图片 (fail)
	Image imgPause;	//暂停画面
	Image imgPauseTile;	//暂停画面底部砖块
	
	//游戏画面部分
	Image imgLink;
	Image imgChoose;
	Image imgChooseSelected;
	Image imgTime;
	Image imgBomb;
	Image imgChange;
	Image imgClock;
	Image imgNumbers;
	Image imgRightFrame;
	Image imgCardFrame;
	Image imgBarLeft;
	Image imgStar;
	Image imgBigButton;
	Image imgMenu;
	Image imgMenu1;
	Image imgScene;

	Image imgSparePanel;
	Image imgFace1;
	Image imgFace2;
	Image imgFace3;
	Image imgFace4;
	Image imgFace5;
	Image imgGameTop;
	Image imgGameBottom;
	Image imgLock;

	Image imgFrame3;
	Image imgFrame4;
	Image imgEffect;
	Image imgStudioLogo;
	Image imgSpareOverlay;
	Image imgSpareBadge;
	
	//================================================================================
	// ==== 核心游戏玩法相关成员(begin) ================================
	/** 方块图案的种类数量 */
	int tileKinds = 11;
	/** 游戏网格的行数（含外圈空行用于边界计算） */
	int rows = 10;
	/** 游戏网格的列数（含外圈空列用于边界计算） */
	int cols = 9;

	/** 游戏棋盘数据：0 表示空格，>0 表示方块类型，负数表示正在消除的方块 */
	int[][] board = new int[rows][cols];

	/** 单个方块的渲染宽度（像素） */	
	static int cellWidth = 30;
	/** 单个方块的渲染高度（像素） */	
	static int cellHeight = 30;
	
	/** 绘制游戏区域时的起始横坐标（左上角） */
	static int boardX = 15;
	/** 绘制游戏区域时的起始纵坐标（顶部偏移） */
	static int boardY = 41;

	/* 第一个选中方块，格式为 {selected(0/1), row, col} */
	int[] firstCell = new int[3];
	
	/* 第二个选中方块，格式同 firstCell */
	int[] secondCell = new int[3];

	// 道具数量
	/** 1 键道具（快乐炸弹）的剩余数量 */
	int shuffleCount;
	
	/** 3 键道具（重列魔方）的剩余数量 */
	int hintCount;
	
	/** * 键道具（时光沙漏）的剩余数量 */
	int timeBonusCount;

	boolean musicOn;
	boolean sfxOn;
	boolean vibrateOn;

	// 找到的可连方块坐标（第一个方块）
	int hintRow1 = 0;
	/**
	 * findHint writes the first linkable pair it finds into these four fields as array indices,
	 * border ring included. initBoard resets all four to 0.
	 */
	int hintCol1 = 0;
	// 找到的可连方块坐标（第二个方块）
	int hintRow2 = 0;
	int hintCol2 = 0;
	
	/**
	 * Every key press and every pointer press clears this, and initBoard clears it too.
	 */
	boolean hintPending;

	/** 选角界面是否打开 */
	boolean characterMenuOpen;
	/** 游戏是否处于「玩法提示」阶段（首次游玩引导） */
	boolean tutorialOn;
	/** 当前是否有消息面板覆盖 */
	boolean messageShowing;
	/** 当前关卡分数是否达成目标 */
	boolean goalReached;
	/** 首次过关后的商店说明是否待触发 */
	boolean introPending;
	/** 难度选择菜单是否打开 */
	boolean difficultyMenuOpen;

	/** 是否正在播放连线消除动画 */
	boolean vanishing;
	boolean savedFlag;
	boolean gameFlag;
	
	/** 连线动画当前帧编号 */
	int vanishFrame;
	
	/** 当前提示消息编号 */
	int messageIndex;
	
	/** 教程阶段的方向键计数 */
	int tutorialCounter;
	int spareTick;

	/**
	 * Loaded and saved with the record. checkBoardCleared scores a cleared board itself only when
	 * this is true; otherwise it hands over to purchaseThread as dialog 10.
	 */
	boolean endlessMode = false;
	/** 短信发送中，对话框隐藏软键 */
	boolean active = false;
	/** 主菜单由游戏中打开，可选「返回游戏」 */
	boolean extendedMenu = false;
	/** 返回游戏时恢复的角色 index */
	int savedCharacterIndex = 0;
	
	/**
	 * startLevel and the *SmsTotal fields are the SMS counts each purchase takes. They are not
	 * saved; only the counter below each one is written by saveRecords.
	 */
	int startLevel = 1;
	int totalScore = 0;
	int roleSmsTotal = 1;
	int bestTime = 0;
	int portraitSmsTotal = 1;
	int gamesPlayed = 0;
	int bombSmsTotal = 1;
	int bestScore = 0;
	int shuffleSmsTotal = 1;
	int maxCombo = 0;
	int hourglassSmsTotal = 1;
	int playerLevel = 0;
	
	/** 连线路径：[0] 起点、[1] 终点、[2]/[3] 拐点，未使用时为 -2 */
	int[][] pathCells = new int[4][2];

	// ==== 核心游戏玩法相关成员(over) ===============================
	//=======================================================================================
	
	String helpText = "<上方向键/2键>向上移动光标\n<下方向键/8键>向下移动光标\n<左方向键/4键>向左移动光标\n<右方向键/6键>向右移动光标\n<OK键/5键>选中光标中的方块，再次按下取消选中的方块\n<1键>使用快乐炸弹道具\n<3键>使用重列魔方道具\n<*键>使用时光沙漏道具\n<左软键>打开游戏菜单\n<右软键>打开商店菜单";
	String aboutText = "\n示例出品方\n荣誉出品\n示例电视台版权所有\n客服电话：\n000-00000000\n产品开发：\n示例开发工作室";
	String introText = "示例平台独家首播《一起来看流星雨》，2009最in最酷电视剧！画面清新、超级耐玩的“爱情连连看-流星雨版”，完美呈现经典对白，内附五位主角青春个性写真，完全为流星雨粉丝们量身定做的，值得收藏！";
	
/** 教学与过关时的提示话语 */	
String[] messageText = {
"嗨，亲爱的观众朋友们，欢迎来到“爱情连连看”，希望你能喜欢这个简单又快乐的游戏。下面我会教你一些游戏的玩法，一定要认真听好哦！首先来熟悉一下操作，你可以用手机上的方向键或者数字键2、4、6、8来移动方框。",
 "OK，你学得非常地快哦！下面，按数字5或中键选中你框住的方块。",
 "嗯，然后再移动方框，找到一个相同的块，再选中它。如果这两个方块能不超过三条直线就连得起来，那么这两个方块就会一起消失。",
 "要细心，这两个方块不是一样的哦",
 "没用的，这两个块之间的连接超过三条线，不能消除。",
 "做得真棒！现在这两个方块就会被消除掉。等你把这里所有的方块都消掉后，根据你所用的时间会得到一定的分数奖励。然后呢，只要你分数够多，就可以解锁我的下一张写真哦。你的第一个目标是挣到5000分，努力加油吧！",
 "刚才忘了告诉你，可能你已经注意到右下角那个商店的标志了。如果有些关卡实在太难，你可以在这里购买些有用的小道具来帮助你。加油吧，靓丽写真照片等你哟~~",
 "嗯，你真的很厉害！不过这只是其中一套照片而已，整个游戏中共有五套流星雨明星的独家照片哦，请继续挑战解锁其他的相片吧！",
};

	/** 本帧是否有按键按下 */
	int keyDown = 0;
	
	/** 方向键与确认键的按住状态 */
	int leftHeld = 0;
	int rightHeld = 0;
	int upHeld = 0;
	int downHeld = 0;
	int fireHeld = 0;
	int spareValue = 0;
	int spareState = 0;

	/** 数字键 0/7/9 的按住状态 */
	int key0Held = 0;
	int key7Held = 0;
    int key9Held = 0;
		
	/** 数字键 1/3 的按住状态 */
	int key1Held = 0;
	int key3Held = 0;

	/** 方向与功能键的单击请求标志（仅在按下时为 1） */
	int moveUp = 0;
	int moveDown = 0;
	int moveLeft = 0;
	int moveRight = 0;
	int fire = 0;
	int softLeft = 0;
	int softRight = 0;
	int key0Request = 0;
	int pauseRequest = 0;
	int key9Request = 0;
	/** 1 键、3 键、* 键道具的单击请求标志 */
	int shuffleRequest = 0;
	int hintRequest = 0;
	int timeRequest = 0;

	/** 指针（触屏）最近一次按下时的坐标 */
	int pointerX;
	int pointerY;

	/** 角色 index，0~4 对应五个角色 */
	int characterIndex = 0;
	int spareIndex = 0;
	/** 每个角色的 {是否解锁, 关卡, 分数, 写真标志} */
	int[][] levelStats = new int[5][4];
	int spareSize = 6;

	/** 当前轮的剩余时间（帧） */
	int timeRemaining = 0;
	
	/** 当前轮的总时间上限（帧） */
	int timeLimit = 0;

	/** 动画时钟（用于方框闪烁、箭头闪烁等） */
	int animTick = 0;
	/** 箭头偏移量，载入画面中也用作进度 */
	int shakeOffset = 0;
	
	protected boolean failed = false;//游戏失败标志
	protected boolean boardCleared = false;//棋盘已清空
	protected boolean spareCB = false;
	
	/** 游戏是否处于前台可见状态 */
	protected boolean visible = true;
	
	/** 是否显示暂停覆盖层 */
	protected boolean pauseOverlay = false;
	
	protected boolean reloadPending = false;
	
	/** 系统字体 */
	Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * Computed once from font. drawTextLines spaces lines fontHeight + 2 pixels apart.
	 */
	int fontHeight = font.getHeight();
	
	/** 调试输出开关 */
	boolean debugLog = false;
	boolean debugFlag = false;

	public static final int MENU_ITEM_LAST = 7;

	// 上一次生成的随机值
	int lastRandom;

	//====================xx=======================================================	
	
	public String getMessage(int index) {
	
		// Two lookups run in turn. The first switch maps indices 0 to 6 straight onto messageText
		// and index 10 onto messageText[7]. The second switch overrides indices 7, 8, 9 and 11
		// with text that depends on characterIndex 0 to 4. Any other index returns null, and so do
		// 7, 8, 9 and 11 when characterIndex is outside 0 to 4; getMessage(12) is null for every
		// character.
		String string = null;

		switch (index) {
	   case 0:
		   string = messageText[0];
	   	break;
	   case 1:
		   string = messageText[1];
	   	break;
	   case 2:
		   string = messageText[2];
	   	break;
	   case 3:
		   string = messageText[3];
	   	break;	  
	   case 4:
		   string = messageText[4];
	   	break;
	   case 5:
		   string = messageText[5];
	   	break;
	   case 6:
		   string = messageText[6];
	   	break;
	   case 10:
		   string = messageText[7];
	   	break;
		default:
			break;
		}

		// This switch never touches indices 0 to 6 or 10, so their text is the same for every
		// character. Indices 8 and 9 give the same text within each character.
		switch (characterIndex) {
		case 0:
			switch (index) {
				case 7:
					string = "不赖嘛，看来你是有练过的，你知道吗？我设计的游戏在中国有5000万的注册用户，接下去就没那么容易了，10000分，你可以吗？";
					break;
			   case 8:
				   string = "行，我服你了，偷偷告诉你哦，我和云海的姐姐云朵正在交往呢，嘘，小声点……，不要让我的粉丝听到了。送你我的写真吧。";
					break;
			   case 9:
				   string = "行，我服你了，偷偷告诉你哦，我和云海的姐姐云朵正在交往呢，嘘，小声点……，不要让我的粉丝听到了。送你我的写真吧。";
			   	break;
			   case 11:
				   string = "大家好，我是叶烁，人称中国的比尔盖茨，哈哈。我哥哥能发家，其实是我的功劳哦！你能打败我设计的小游戏吗？先拿到5000分吧";
			   	break;
			default:
				break;
			}
			break;
			
        case 1:
        	switch (index) {
        	case 7:
        		string = "很厉害嘛，曾经我把我的地盘借给雨荨，只是希望她能有个避难所，可是，现在我想自己来保护她。下一关是10000分，我等你哦。";
        		break;
        	case 8:
        		string = "好吧，批准你偷偷叫我“树袋熊”，不要让你我之外的第三人听到哦，全套写真，可以到美图欣赏里面查看。";
        		break;
        	case 9:
				string = "好吧，批准你偷偷叫我“树袋熊”，不要让你我之外的第三人听到哦，全套写真，可以到美图欣赏里面查看。";
        		break;
        	case 11:
				string = "我是端木，我父母希望我做医生，不是我不肯……只是我晕血……但是，我喜欢音乐，喜欢钢琴，也喜欢于馨。你能拿到5000分，我就给你我的写真照。";
        		break;
			default:
				break;
        	}
        	break;
			
		case 2:
			switch (index) {
			case 7:
				string = "挺厉害的，仅次于我和雨荨了！跆拳道、篮球、游泳、赛车随便你选一样，我都奉陪，你还不知道我的实力吗？呵呵，你要拿10000分？我等你！";
				break;
		   case 8:
			   string = "你办到了？So what？不走寻常路，这才是我慕容云海喜欢的性格。我的写真都给你了。";
				break;
		   case 9:
			   string = "你办到了？So what？不走寻常路，这才是我慕容云海喜欢的性格。我的写真都给你了。";
		   	break;
		   case 11:
			   string = "我是慕容云海，艾利斯顿商学院的一切我都不喜欢，当然，除了楚雨荨！要通过我慕容云海的考验，那就先到5000分给我看看。";
		   	break;
		default:
			break;
			}
			break;

        case 3:
			switch (index) {
			case 7:
				string = "果然，我没看错人，虽然我不是富二代，老师不会特别照顾我，但是，我要凭借我自己的努力成为艾利斯顿商学院第二个每科都拿第一的学生！你愿意帮助我吗？10000分就行，继续加油哦";
				break;
		   case 8:
			   string = "哇，你好厉害，我现在最高兴的事情，就是云海的记忆在慢慢的恢复。想知道接下去我们之间还会发生什么吗？请期待《一起来看流星雨》续集吧！";
				break;
		   case 9:
			   string = "哇，你好厉害，我现在最高兴的事情，就是云海的记忆在慢慢的恢复。想知道接下去我们之间还会发生什么吗？请期待《一起来看流星雨》续集吧！";
		   	break;
		   case 11:
			   string = "你们好吗？我是楚雨荨，知道我名字里的荨是怎么来的吗？那是我舅舅起的，荨麻草生命力特别顽强，成长特别迅速，给点阳光就灿烂，我也要和它一样不屈不挠，想看我的写真？只要5000分就行了，加油！";
		   	break;
		default:
			break;
			}
			break;
			
        case 4:
			switch (index) {
			case 7:
				string = "哈哈，那么快就到5000分了，你可是第一个哦！别人都以为我是花花公子，其实不是这样的，只是我还在寻找我的白雪公主哦，继续努力吧，下一关，就要10000分了哦！";
				break;
		   case 8:
			   string = "你太厉害了！其实呢，小渔是我最喜欢的女生，也是我一直要寻找的白雪公主！祝福我们吧！好啦，全部写真都给你了。";
				break;
		   case 9:
			   string = "你太厉害了！其实呢，小渔是我最喜欢的女生，也是我一直要寻找的白雪公主！祝福我们吧！好啦，全部写真都给你了。";
		   	break;
		   case 11:
			   string = "呵呵，我是上官，我喜欢打篮球，如果我在高20公分，姚明就不会那么出名了，你想挑战我？行，能得到5000分，就给你看我的写真哦！";
		   	break;
		default:
			break;
			}
			break;
		default:
			break;
		}		
	
	return string;
}

	
	// ==== 绘制辅助（公用）=======================================================
	/**
	 * 以指定变换绘制整张图像。
	 * @param g 绘图上下文
	 * @param image 需要绘制的图像
	 * @param x 绘制的左上角 X 坐标
	 * @param y 绘制的左上角 Y 坐标
	 * @param transform Sprite 变换码
	 */
	public void drawImageAt(Graphics g, Image image, int x, int y, int transform) {
		// Draws the whole image through drawRegion with anchor 0, which MIDP treats as top-left.
		// The Sprite transform applies to the full image, and the result's top-left corner lands
		// at (x, y). The caller's clip is left as it was.
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 0);
	}	
	
	/**
	 * 将图像的一块区域以指定变换绘制到目标矩形。
	 * @param g 绘图上下文
	 * @param image 需要绘制的图像
	 * @param x 绘制起始 X 坐标
	 * @param y 绘制起始 Y 坐标
	 * @param transform Sprite 变换码
	 */
	public void drawImageRegionAt(Graphics g, Image image, int x, int y, int width, int height, int srcX, int srcY, int transform) {
		// The source rectangle (srcX, srcY, width, height) is copied to (x, y). The clip is
		// narrowed to that target rectangle and is not reset on return, so later drawing stays
		// clipped until something calls setClip again.
		g.setClip(x, y, width, height);
		g.drawRegion(image, srcX, srcY, width, height, transform, x, y, 0);
	}

	/**
	 * 绘制剪切图像（常用于精灵帧切片）。
	 * @param g 绘图上下文
	 * @param src_x 图像中的源 X 坐标
	 * @param src_y 图像中的源 Y 坐标
	 * @param w 宽
	 * @param h 高
	 * @param clip_x 目标左上角 X 坐标
	 * @param clip_y 目标左上角 Y 坐标
	 * @param image 实际绘制的图像
	 */
	public void drawClippedImage(Graphics g, int src_x, int src_y, int w, int h, int clip_x, int clip_y, Image image) {
		// 将画笔限制在目标矩形区域，并把图像偏移到想要的裁剪窗口
		g.setClip(clip_x, clip_y, w, h);
		// Anchor 20 is TOP | LEFT. Shifting the whole image by (-src_x, -src_y) puts the wanted
		// patch under the clip. For source (38, 0), size 38 by 32, placed at (184, 54), the image
		// is drawn at (146, 54) and only its columns 38 to 75 show.
		g.drawImage(image, clip_x - src_x, clip_y - src_y, 20);
		// 恢复默认裁剪区域，避免影响后续绘制
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * 从一张合并图中按帧序号绘制一帧。
	 * @param g 绘图上下文
	 * @param x 绘制坐标 X
	 * @param y 绘制坐标 Y
	 * @param width 单帧宽度
	 * @param height 单帧高度
	 * @param frameIndex 帧序号（0,1,2...）
	 * @param image 图像
	 */
	public void drawTileFrame(Graphics g, int x, int y, int width, int height, int frameIndex, Image image) {
		// Frames are read row by row from a grid whose column count is the image width divided by
		// the frame width. For a 40-pixel-wide sheet of 5 by 7 frames, columns is 8, and frame 11
		// is column 3, row 1, so the image is drawn at (x - 15, y - 7). Frame -1 gives an offset
		// of +width, which puts the image just right of the clip, so nothing shows.
		int columns = image.getWidth() / width;
		g.setClip(x, y, width, height);
		g.drawImage(image, x - (frameIndex % columns) * width, y - (frameIndex / columns) * height, 20);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * 返回一个介于 [min, max) 之间的伪随机整数。
	 */
	public final int randomInt(int min, int max) {
		// The absolute value of nextInt is reduced modulo the width of the range and then shifted
		// up, so randomInt(1, 9) yields 1 to 8. The raw value stays in lastRandom. max must be
		// greater than min, or the modulo divides by zero.
		lastRandom = Math.abs(random.nextInt());
		return lastRandom % (max - min) + min;
	}

	//========================================================================

	//=== 生命周期 =============================================================
	/**
	 * 构造函数：读取存档、加载公共图片并启动子线程。
	 * @param game 主游戏控制器
	 * @param display 显示管理器
	 */
	public LinkCanvas(Game game, Display display) {
		// Full-screen mode is set before getWidth and getHeight are read, so the stored size is
		// the full-screen size. The steps run in a fixed order: records, then title images, then
		// random. purchaseThread is created and started last, once every field set here is in
		// place.
		this.game = game;
		this.display = display;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		loadRecords();
		loadTitleImages();
		random = new Random();
		purchaseThread = new PurchaseThread(this, game);
		purchaseThread.start();
	}

	/**
	 * 显示当前画面（供外部调用）。
	 */
	public void showCanvas() {
		display.setCurrent(this);
	}

    //==========================================================================================
  
	/**
	 * 加载暂停、片头与载入画面所需的图片
	 */
	public void loadTitleImages() {
		// All seven images load in one try. An IOException on any of them skips the rest and
		// leaves those fields as they were. The trace is printed, not rethrown.
		try {
			imgPause 		= Image.createImage("/pause.png");
			imgPauseTile 	= Image.createImage("/pause2.png");
			imgStudioLogo 	= Image.createImage("/hnwslogo.png");
			imgIntro 		= Image.createImage("/xinreli.png");
			imgFlash 		= Image.createImage("/flash.png");
			imgSplash 		= Image.createImage("/simlife.png");
			imgLoading 		= Image.createImage("/load.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据载入步骤加载或释放菜单相关资源
	 * 
	 * @param stage 载入步骤编号，决定处理哪些资源
	 */
    public void loadMenuImages(int stage) {
		// Only stages 2, 4, 8, 12, 16 and 19 do any work; any other stage returns without effect.
		// Stage 2 frees the title and game images before the later stages load the menu set. Stage
		// 8 creates each image only when its field is null, so images kept from an earlier run are
		// reused; the other stages always create fresh ones. An exception is printed and ends that
		// stage early.
		try {
			if (stage == 2) {
				releaseTitleImages();
				releaseGameImages();
			} else if (stage == 4) {
			 	imgLogoBack = Image.createImage("/logoback.png");
		    } else if (stage == 8) {	
				if (imgButtons == null) {	 
					imgButtons = Image.createImage("/xiushi.png");
				}
				if (imgArrow == null) {	
					imgArrow = Image.createImage("/arrow.png");
				}	  
				if (imgButton == null) {	
					imgButton = Image.createImage("/button.png");
				}	
				if (imgOkBack == null) {	  
					imgOkBack = Image.createImage("/okback.png");
				}
				if (imgMenu1 == null) {
					imgMenu1 = Image.createImage("/menu1.png");
				}
				if (imgFrame == null) {
					imgFrame = Image.createImage("/kuan.png");
				}
				if (imgFrameSmall == null) {
					imgFrameSmall = Image.createImage("/kuanb.png");
				}
				if (imgTime == null) {
					imgTime = Image.createImage("/time.png");
				}
				if (imgBomb == null) {
					imgBomb = Image.createImage("/bomb.png");
				}
				if (imgChange == null) {
					imgChange = Image.createImage("/change.png");
				}

			} else if (stage == 12) {	
				imgWord = Image.createImage("/word.png");
			} else if (stage == 16) {	
				imgMenuBackground = Image.createImage("/backg.png");
			 	imgSoundToggle = Image.createImage("/onoff.png"); 
			} else if (stage == 19) {		
				imgWordButton = Image.createImage("/wordbutton.png");
				imgFlag = Image.createImage("/flag.png");
				imgCardFrameWide = Image.createImage("/cerkuan.png");
			    imgFrame1 = Image.createImage("/kuang1.png");
			}
		} catch (Exception e1) {
			System.out.println("error in readMenuImage" + e1);
		}
    }

	
    //游戏图片
    public void loadGameImages(int stage) {
		// Acts only on stages 1, 5, 10, 15 and 20. Stage 5 loads the face for the current
		// characterIndex alone, so characterIndex must be set before that stage. Stage 15 picks
		// the background through loadBoardImage, which reads the character's saved level.
		try {
			// Step 1 frees menu, face and loading-bar images. imgLoading is assigned again only in
			// loadTitleImages.
			if (stage == 1) {	
				releaseMenuImages();
				releaseFaces();
			    imgLoading = null;
			} else if (stage == 5) {
			    imgLink = Image.createImage("/link.png");
				imgChoose = Image.createImage("/choose.png");
				imgChooseSelected = Image.createImage("/choose1.png");

				if (characterIndex == 0) {
					imgFace1 = Image.createImage("/face1.png");
				} else if (characterIndex == 1) {
 					imgFace2 = Image.createImage("/face2.png");
				} else if (characterIndex == 2) {
 					imgFace3 = Image.createImage("/face3.png");
			    } else if (characterIndex == 3) {
 					imgFace4 = Image.createImage("/face4.png");
			    } else if (characterIndex == 4) {
 					imgFace5 = Image.createImage("/face5.png");
			    }
			} else if (stage == 10) {
 				imgClock = Image.createImage("/clock.png");
				imgNumbers = Image.createImage("/number.png");
				imgRightFrame = Image.createImage("/rightkuan.png");
				imgFail = Image.createImage("/fail.png");
			} else if (stage == 15) {	
		  		loadBoardImage();
			} else if (stage == 20) {
				imgCardFrame = Image.createImage("/cerkuan.png");
				imgBarLeft = Image.createImage("/leftkuan.png");
				imgStar = Image.createImage("/star.png");
				imgBigButton = Image.createImage("/bbutton.png");
				imgMenu = Image.createImage("/menu.png");

				imgGameTop = Image.createImage("/gameup.png");
				imgGameBottom = Image.createImage("/gamedown.png");
				imgFrame3 = Image.createImage("/kuang3.png");
				imgFrame4 = Image.createImage("/kuang4.png");
			    imgEffect = Image.createImage("/effect.png");
			}
		} catch (Exception e1) {
			System.out.println("error in readGameImage" + e1);
		} 
    }

	/**
	 * 加载当前角色与关卡对应的背景图片
	 */
	public void loadBackground() {
		// Same as calling loadBoardImage, with any exception from it printed instead of thrown.
		try {
			loadBoardImage();
		} catch (Exception e1) {
			System.out.println("error in readGameBack" + e1);
		}
	}
	
    //按当前角色与关卡加载背景图片
	public void loadBoardImage() {
		// The old scene is dropped and the collector runs before the new one is decoded, so two
		// backgrounds are never referenced at once here.
		if (imgScene != null) {
			imgScene = null;
			System.gc();			      
		}	  
		try {   
	   		// The file number is 2 * characterIndex + 1 at level 0 and 2 * characterIndex + 2 at
	   		// levels 1 and 2; character 3 at level 1 loads /8.png. Level 3, or a characterIndex
	   		// outside 0 to 4, loads nothing and leaves imgScene null.
	   		if (characterIndex == 0) {
	   			if (levelStats[characterIndex][1] == 0) {
					imgScene = Image.createImage("/1.png");    
	   			} else if (levelStats[characterIndex][1] == 1) {	
					imgScene = Image.createImage("/2.png");  
	   			} else if (levelStats[characterIndex][1] == 2) {	  
					imgScene = Image.createImage("/2.png"); 
		    	}	
	   		} else if (characterIndex == 1) {
	   			if (levelStats[characterIndex][1] == 0) {
					imgScene = Image.createImage("/3.png");  
	   			} else if (levelStats[characterIndex][1] == 1) {    
					imgScene = Image.createImage("/4.png"); 
	   			} else if (levelStats[characterIndex][1] == 2) {
					imgScene = Image.createImage("/4.png");  
		    	}
	   		} else if (characterIndex == 2) {
				if (levelStats[characterIndex][1] == 0) {
					imgScene = Image.createImage("/5.png"); 
				} else if (levelStats[characterIndex][1] == 1) {
					imgScene = Image.createImage("/6.png"); 
		   		} else if (levelStats[characterIndex][1] == 2) {
					imgScene = Image.createImage("/6.png"); 
			   	}
	   		} else if (characterIndex == 3) {
				if (levelStats[characterIndex][1] == 0) {
					imgScene = Image.createImage("/7.png");   
				} else if (levelStats[characterIndex][1] == 1) { 
					imgScene = Image.createImage("/8.png");   
				} else if (levelStats[characterIndex][1] == 2) {	  
					imgScene = Image.createImage("/8.png"); 
			   	}
	   		} else if (characterIndex == 4) {
				if (levelStats[characterIndex][1] == 0) {
					imgScene = Image.createImage("/9.png");    
				} else if (levelStats[characterIndex][1] == 1) {    
					imgScene = Image.createImage("/10.png");   
				} else if (levelStats[characterIndex][1] == 2) {  
					imgScene = Image.createImage("/10.png");   
			 	}
			}
		} catch (Exception e2) {
			System.out.println("error in readavimage" + e2);
 		}
	}		
	
    //按当前角色与指定编号加载背景图片
	public void loadBoardImageAt(int levelIndex) {
		// Uses the same numbering as loadBoardImage, but driven by levelIndex instead of the saved
		// level, so only 0 and 1 pick an image. Character 2 with levelIndex 1 loads /6.png; any
		// other index leaves imgScene null.
		if (imgScene != null) {
			imgScene = null;
			System.gc();			      
		}	  
		try {
	   		if (characterIndex == 0) {
	   			if (levelIndex == 0) {
					imgScene = Image.createImage("/1.png");    
	   			} else if (levelIndex == 1) {
					imgScene = Image.createImage("/2.png");     
		    	}	
	   		} else if (characterIndex == 1) {
	   			if (levelIndex == 0) {
					imgScene = Image.createImage("/3.png");  
	   			} else if (levelIndex == 1) {
					imgScene = Image.createImage("/4.png"); 
		    	}
	   		} else if (characterIndex == 2) {
				if (levelIndex == 0) {
					imgScene = Image.createImage("/5.png"); 
				} else if (levelIndex == 1) {
					imgScene = Image.createImage("/6.png"); 
		   		}
	   		} else if (characterIndex == 3) {
				if (levelIndex == 0) {
					imgScene = Image.createImage("/7.png"); 
				} else if (levelIndex == 1) {
					imgScene = Image.createImage("/8.png"); 
			   	}
	   		} else if (characterIndex == 4) {
				if (levelIndex == 0) {
					imgScene = Image.createImage("/9.png");   
				} else if (levelIndex == 1) {
					imgScene = Image.createImage("/10.png");   
			   	}
			}
		} catch (Exception e2) {
			System.out.println("error in readavimage" + e2);
 		}
	}		

	//加载选角界面的图片
	public void loadFaces() {
		// Loads all five faces plus the lock for the selection screen; releaseFaces clears exactly
		// this set. A failure partway leaves the later fields unchanged.
		try {
			imgFace1 = Image.createImage("/face1.png");
 			imgFace2 = Image.createImage("/face2.png");
 			imgFace3 = Image.createImage("/face3.png");
 			imgFace4 = Image.createImage("/face4.png");
 			imgFace5 = Image.createImage("/face5.png");
			imgLock = Image.createImage("/lock.png");
		} catch (Exception e1) {
			System.out.println("error in readavface " + e1);
		}
	}

	//释放片头资源
	public void releaseTitleImages() {
		// Clears the logo and intro images only. imgPause, imgPauseTile and imgLoading stay
		// loaded, so the pause cover and the loading bar still have their images after this call.
		imgTitle = null;
		imgTitleCharacter = null;
		imgFlash = null;
		imgIntro = null;
		imgSplash = null;
		imgStudioLogo = null;
	}

	//释放菜单资源
	public void releaseMenuImages() {
		// Nulls the menu backgrounds and header art, then collects garbage and waits 50 ms through
		// purchaseThread. The images loaded in stage 8 of loadMenuImages are kept; the game
		// screen's buttons, panels and arrows draw from several of them.
		imgBackground = null;
		imgLogoBack = null;
		imgWord = null;
		imgMenuBackground = null;
		imgSoundToggle = null;
		imgWordButton = null;
		imgFlag = null;
		imgCardFrameWide = null;
		imgLegend = null;
		imgCharacter = null;
		System.gc();
		purchaseThread.pauseMillis(50L);
	}

	/**
	 * 释放游戏资源（用于回收内存）。
	 */
	public void releaseGameImages() {
		// Frees everything the game stages load, including all five faces and the scene, then
		// collects and waits 50 ms. imgLock, imgFrame, imgFrameSmall, imgButton and imgArrow are
		// left alone.
		imgFrame4 = null;
		imgFrame3 = null;
		imgNumbers = null;
		imgClock = null;
		imgChange = null;
		imgLink = null;
		imgChoose = null;
		imgChooseSelected = null;
		imgTime = null;
		imgBomb = null;
		imgRightFrame = null;
		imgScene = null;
		imgCardFrame = null;
		imgBarLeft = null;
		imgStar = null;
		imgBigButton = null;
		imgMenu = null;
		imgGameTop = null;
		imgGameBottom = null;
        imgFail = null; 
		imgFace1 = null;
		imgFace2 = null;
		imgFace3 = null;
		imgFace4 = null;
		imgFace5 = null;
		imgEffect = null;
		System.gc();
		purchaseThread.pauseMillis(50L);
	}

	//释放人物图片
	public void releaseFaces() {
		imgFace1 = null;
	 	imgFace2 = null;
	 	imgFace3 = null;
	 	imgFace4 = null;
	 	imgFace5 = null;
	 	imgLock = null;		
		System.gc();
	}


	/**
	 * 向上滚动一页，返回是否成功滚动。
	 */
	public  boolean scrollUp() {
		if (canScrollUp()) {
			scrollOffset -= scrollStep;
			return true;
		}
		return false;
	}

	/**
	 * 向下滚动一页，返回是否成功滚动。
	 */
	public  boolean scrollDown() {
		if (canScrollDown()) {
			scrollOffset += scrollStep;
			return true;
		}
		return false;
	}

	/**
	 * 是否可以向上滚动。
	 */
	public boolean canScrollUp() {
		// Only a full page can be stepped back. With scrollOffset 4 and a step of 6, 4 - 6 is
		// negative, so this returns false.
		if (scrollOffset - scrollStep >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * 是否可以向下滚动。
	 */
	public boolean canScrollDown() {
		// True while the next page would start inside the text. For 14 lines with a step of 6 the
		// offsets are 0, 6 and 12; at 12 the test 18 < 14 fails.
		if (scrollOffset + scrollStep < helpLineCount) {
			return true;
		}
		return false;
	}
	
	/** 逐行绘制当前页的文本 */
	public void drawTextLines(Graphics g, int x, int y) {
		// Draws at most scrollStep lines from scrollOffset, stopping at helpLineCount, each
		// fontHeight + 2 pixels below the last. The clip is reset to the full screen first, so a
		// clip left by an earlier frame draw cannot cut the text.
		int start = scrollOffset;
		int end = ((scrollOffset + scrollStep) >= helpLineCount) ? helpLineCount : (scrollOffset + scrollStep);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xFFFFFF);	//设置画笔颜色白色
		if (state == STATE_ABOUT) {
			for (int i = start; i < end; i++) {
				currentLine = helpTextLines[i];
				g.drawString(currentLine, x, y + (i - start) * (fontHeight + 2), Graphics.TOP | Graphics.LEFT);   
			}
		} else {
			for (int i = start; i < end; i++) {
				currentLine = helpTextLines[i];
				g.drawString(currentLine, x, y + (i - start) * (fontHeight + 2), Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	/**
	 * 根据宽度与换行符将文本拆行，并记录总行数
	 * @param text 原文本
	 * @param width 可用宽度
	 */
	public void wrapText(String text, int width) {
		// Splits greedily. A '\n' always starts a new line. Before any other character is
		// appended, the current line's width is tested against width - 10, so a line keeps growing
		// until it is already wider than that, and then the next character opens a new line. With
		// width 180 a line closes only after passing 170 pixels, so finished lines can run up to
		// one character past 170. Output goes into the 50 fixed slots of helpTextLines.
		int i = 0;
		int lineCount = 0;
		clearLines();
	    for (; i < text.length(); i++) {
	    	if (text.charAt(i) == '\n') {
	    		lineCount++;
	    	} else {
			    if (font.stringWidth(helpTextLines[lineCount]) > width - 10) {
			    	lineCount++;
			    }
				helpTextLines[lineCount] = helpTextLines[lineCount] + text.charAt(i);
	    	}			
		}
		this.scrollOffset = 0;
		// The page goes back to the top, and the count is the last line index plus one, so text
		// with no break gives 1.
		this.helpLineCount = lineCount + 1;	
	}
	
	/** 清空已拆分的文本行缓存 */
	public void clearLines() {
		int length = helpTextLines.length;
		// Every slot gets the empty string rather than null because wrapText appends with +, which
		// would otherwise begin each line with the text null.
		currentLine = "";
		for (int i = 0; i < length; i++) {
			helpTextLines[i] = currentLine;
		}
	}	

	/**
	 * 以指定中心绘制一个方块，大小随级别增大（最多 3 级）。
	 * @param centerX 方框中心点 X 坐标
	 * @param centerY 方框中心点 Y 坐标
	 * @param level 级别，负数时不绘制
	 */
	public void drawCursorBox(Graphics g, int centerX, int centerY, int level) {
		// The square's side is 8 * (level + 1) pixels, centred on the point, with level capped at
		// 3. Level 1 fills 16 by 16 from (cx - 8, cy - 8), and level 3 or more gives 32 by 32. The
		// caller's current colour is used.
		if (level >= 0) {
			if (level > 3) {
				level = 3;
			}
			int half = (level + 1) * 4;
			g.fillRect(centerX - half, centerY - half, half * 2, half * 2);
		} 
	}

	/** 绘制带描边的文字，x 为 999 时水平居中 */
    public void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int textColor) {
    	// 999 works as a centring sentinel: on a 240-pixel-wide screen, text 60 pixels wide gets x
    	// = 90. The outline is eight copies in outlineColor, each shifted one pixel in a different
    	// direction, drawn before the centre copy in textColor. Anchor 20 is TOP | LEFT.
    	if (x == 999) {
    		x = (screenWidth - this.font.stringWidth(text)) / 2;
    	}
    	g.setClip(0, 0, screenWidth, screenHeight);
    	g.setColor(outlineColor);
	  	g.drawString(text, x - 1, y, 20);
	  	g.drawString(text, x + 1, y, 20);  
	  	g.drawString(text, x, y-1, 20);
	  	g.drawString(text, x, y+1, 20); 
	  	g.drawString(text, x-1, y-1, 20);
	  	g.drawString(text, x+1, y-1, 20);
	  	g.drawString(text, x-1, y+1, 20);
	  	g.drawString(text, x+1, y+1, 20); 
	  	g.setColor(textColor);
	  	g.drawString(text, x, y, 20);
    }

	public void drawText(Graphics g, String text, int x, int y) {
		drawOutlinedText(g, text, x, y, 0x000000, 0xffffff);
	}

	/** 画面切换时的过渡层 */
	public void drawOverlay(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);

		// The corner patterns are drawn only when transitionStyle is 2. Phase 2 always covers the
		// screen.
		if (phase == 3) { // 退出阶段
			if (transitionStyle == 2) {
				drawCornerPattern(g, 0);
			}
		} else if (phase == 2) { // 载入画面
			// Phase 2 covers the whole screen with one colour. Outside STATE_LOADING it also
			// centres a loading label, since the loading screen draws its own label and bar.
			g.setColor(0xFA546A);
			g.fillRect(0, 0, screenWidth, screenHeight);
			if (state != STATE_LOADING) {
	  			drawOutlinedText(g, "载入中", 999, screenHeight >> 1, 0xffffff, 0x4391F3);   
			}
		} else if (phase == 1 && transitionStyle == 2) { // 进入阶段
			drawCornerPattern(g, 1);
		}
	}

	/** 根据过渡阶段绘制圆角色块遮罩 */
    public void drawCornerPattern(Graphics g, int phaseMode) {
    	// Lays a grid of rounded squares at a 16-pixel pitch, each centred on its grid point, with
    	// side cornerSize - x - y, so squares shrink by one pixel per step away from the corner.
    	// Mode 1 mirrors this from the bottom-right using 33 - cornerSize in place of cornerSize.
    	// With cornerSize 10, the square at grid (2, 3) is 5 pixels wide and drawn at (30, 46).
    	if (phaseMode == 0) { // 从左上角展开
	    	for (int x = 0; x < cornerSize; x++) {
	    		for (int y = 0; y < cornerSize; y++) {
	    			g.fillRoundRect((x << 4)-((cornerSize-x-y) >> 1), (y << 4)-((cornerSize-x-y) >> 1), 
	    				cornerSize - x - y, cornerSize - x - y, 8, 8);	
	    		}
	    	}
	    } else if (phaseMode == 1) { // 从右下角收起
	    	for (int x = 0; x < 33-cornerSize; x++) {
	    		for (int y = 0; y < 33-cornerSize; y++) {
	    			g.fillRoundRect(screenWidth - (x << 4) - ((33 - cornerSize - x - y) >> 1), screenHeight - (y << 4)-((33 - cornerSize - x - y) >> 1), 
	    				33 - cornerSize - x - y, 33 - cornerSize - x - y, 8, 8);				
				}
	    	}
	    }  
    }
    
	/**
	 * 重置主要游戏状态并重新生成棋盘。
	 */
	public void resetGameState() {
		// Clears the end-of-round and pause flags and sets reloadPending before initBoard builds a
		// fresh board. The tutorial, message and vanish fields are not changed here.
		failed = false;
		boardCleared = false;
		reloadPending = true;
		pauseOverlay = false;
		goalReached = false;
		initBoard();
	}

  //================================================================================
    
  /**
   * 绘制 Logo 画面
   */
  protected void drawLogoScreen(Graphics g) {
  	// imgStudioLogo must still be loaded; releaseTitleImages sets it to null.
  	g.setColor(0xffffff);
  	g.fillRect(0, 0, screenWidth, screenHeight);
  	g.drawImage(imgStudioLogo, (screenWidth - imgStudioLogo.getWidth()) /2, (screenHeight- imgStudioLogo.getHeight())/2, 0); 
  }
  
  /**
   * 绘制片头画面
   */
  protected void drawTitleScreen(Graphics g) {
	g.setClip(0, 0, screenWidth, screenHeight);
  	g.setColor(0xffffff);
  	g.fillRect(0, 0, screenWidth, screenHeight);
  	// Anchor 17 is HCENTER | TOP, so x is the image's horizontal centre; the y term centres it
  	// vertically.
  	g.drawImage(imgIntro, (screenWidth >> 1), (screenHeight - imgIntro.getHeight()) >> 1, 17);
  }
  
  //画游戏加载画面
  protected void drawLoadingScreen(Graphics g) {	  
  	g.setColor(0xAA0760);
  	g.fillRect(0, 0, screenWidth, screenHeight);
  	drawOutlinedText(g,"载入中......", 999, (screenHeight >> 1) - 20, 0xffffff, 0x448CEE);   
  	g.setColor(0xFFBF53);
  	// The bar is (loading image width - 8) * shakeOffset / 20 pixels wide, computed through a
  	// factor of 10000 in integer steps. For a 208-pixel image with shakeOffset 10 that is 200 *
  	// 10000 / 20 * 10 / 10000 = 100 pixels, and shakeOffset 20 fills it.
  	g.fillRoundRect((screenWidth - imgLoading.getWidth() + 8) >> 1, (screenHeight >> 1) + 3, (imgLoading.getWidth() - 8)*10000/20*shakeOffset/10000, 12, 10, 10);
  	g.drawImage(imgLoading, (screenWidth >> 1), screenHeight>>1, 17);   
  }
  
	// ==== UI 绘制 =============================================================
	/** 主菜单 */ 
	protected void drawMainMenu(Graphics g) {
		g.drawImage(imgLogoBack, 0, 0, 20);	
		// While purchaseThread is paused only the background is drawn here; paint draws the dialog
		// over it afterwards.
		if (!purchaseThread.paused) {
			// imgWord holds nine labels stacked vertically. Its frame width equals the image
			// width, so drawTileFrame sees one column and wordOffset selects the row: frame 3
			// starts 3 * height / 9 pixels down.
			g.drawImage(imgWordButton, (screenWidth - imgWordButton.getWidth()) / 2, 257, 20);	
			//左右装饰
	     	drawClippedImage(g, 0, 0, 38, 32, ((screenWidth - imgWordButton.getWidth()) / 2) - imgButtons.getWidth() / 2, 242, imgButtons);
	     	drawClippedImage(g, 38, 0, 38, 32, ((screenWidth - imgWordButton.getWidth()) / 2) + imgWordButton.getWidth(), 242, imgButtons);
			//菜单文字
			drawTileFrame(g, (screenWidth-imgWord.getWidth()) /2, 267,imgWord.getWidth(),imgWord.getHeight()/9,
					wordOffset,imgWord);
		}
	}

	/** 文字说明画面（可滚动） */
	protected void drawTextScreen(Graphics g) {
  		// Shared by STATE_HELP, STATE_ABOUT and STATE_INTRO. The page shows whatever wrapText last
  		// filled. The up and down arrows appear only when canScrollUp or canScrollDown allows, 100
  		// pixels above and below the screen centre.
  		drawBackground(g);
  		drawHeader(g);	
		g.drawImage(imgFrame1, 20, 74, 0);	
		drawClippedImage(g, 38, 0, 38, 32, 184, 54, imgButtons);
  		g.setColor(0xffffff);	
  		drawTextLines(g, 30,85);
  		drawRightButton(g);
		//上箭头	
		if (canScrollUp()) {
			drawClippedImage(g, 21, 0, 21, 21, (screenWidth / 2) - 10, (screenHeight / 2) - 100, imgArrow);
		}
		//下箭头
		if (canScrollDown()) {
			drawClippedImage(g, 0, 0, 21, 21, (screenWidth / 2) - 10, (screenHeight / 2) + 100 - 21, imgArrow);
		}  
	}

	/** 绘制写真浏览界面（背景、图片与左右箭头） */
	protected void drawGalleryScreen(Graphics g) {
		// imgScene must be non-null here. The two arrows are regions 42 and 61 of imgArrow, 110
		// pixels left and 90 pixels right of the centre.
		g.drawImage(imgMenuBackground, 0, 0, 20);
		g.drawImage(imgScene, (screenWidth >> 1), (screenHeight - imgScene.getHeight()) >> 1, 17);   	
		drawClippedImage(g, 42, 0, 19, 21, ((screenWidth >> 1) - 110), (screenHeight - 21 ) >> 1, imgArrow);
	 	drawClippedImage(g, 61, 0, 19, 21, ((screenWidth >> 1) + 90), (screenHeight - 21 ) >> 1, imgArrow);
		drawRightButton(g);
	}

    /** 绘制开关设置界面 */
	protected void drawSoundScreen(Graphics g) {
  		drawBackground(g);
  		drawHeader(g);
		g.drawImage(imgFrame1, 20, 74, 0);	
		drawClippedImage(g, 38, 0, 38, 32, 184, 54, imgButtons);
		
		// With difficulty 0 the toggle alternates between frames 1 and 2 of imgSoundToggle, using
		// frame 1 only when animTick % 4 is 1. Any other difficulty shows frame 0.
		if (difficulty==0) {
			if(animTick%4 == 1)
		    	drawTileFrame(g, ((screenWidth-57) >> 1)-10, ((screenHeight-62) >> 1), 
		    			81, 75, 1, imgSoundToggle);
			else
		  	    drawTileFrame(g, ((screenWidth-57) >> 1)-10, ((screenHeight-62) >> 1), 
		  	    		81, 75, 2, imgSoundToggle);			
		}
		else {
			drawTileFrame(g, ((screenWidth-57) >> 1)-10, ((screenHeight-62) >> 1), 
					81, 75, 0, imgSoundToggle);			
		}

		// arrowSelection 1 or 2 pushes that arrow outward by shakeOffset pixels; any other value
		// draws both arrows at rest.
		if (arrowSelection==1) {
			drawClippedImage(g, 42, 0, 19, 21, ((screenWidth >> 1) - 60)-shakeOffset, (screenHeight - 21 ) >> 1, imgArrow);
	  	    drawClippedImage(g, 61, 0, 19, 21, ((screenWidth >> 1) + 45), (screenHeight - 21 ) >> 1, imgArrow);
		}
		else if (arrowSelection==2) {
			drawClippedImage(g, 42, 0, 19, 21, ((screenWidth >> 1) - 60), (screenHeight - 21 ) >> 1, imgArrow);
	        drawClippedImage(g, 61, 0, 19, 21, ((screenWidth >> 1) + 45)+shakeOffset, (screenHeight - 21 ) >> 1, imgArrow);
		} else {
			drawClippedImage(g, 42, 0, 19, 21, ((screenWidth >> 1) - 60), (screenHeight - 21 ) >> 1, imgArrow);
	        drawClippedImage(g, 61, 0, 19, 21, ((screenWidth >> 1) + 45), (screenHeight - 21 ) >> 1, imgArrow);			
		}
  		drawRightButton(g);
  		drawLeftButton(g);
	}

	protected void drawCreditsScreen(Graphics g) {
  		drawBackground(g);
  		drawHeader(g);
  		drawRightButton(g);
	}

  	/**
  	 * 绘制游戏界面。按顺序绘制：
  	 * 1) 背景图片；
  	 * 2) 顶部/底部栏与棋盘方块（过关后只绘制页脚）；
  	 * 3) 连线与消除特效；
  	 * 4) 失败图片与消息面板。
  	 * 该函数仅负责绘制，不推进游戏逻辑。
  	 */
	protected void drawGameBoard(Graphics g) {
		// Returns before drawing anything while purchaseThread is paused, except for dialog type
		// 6, over which the board is still painted.
		if (purchaseThread.paused && (purchaseThread.dialogType != 6)) {
			return;
		}
		drawBoardBackdrop(g);

    	// Once cleared, only the left button is drawn unless a message panel is showing.
    	if (boardCleared && !messageShowing) {//棋盘清空
			drawLeftButton(g);
    	} else {
			drawTopBar(g);
			drawBoardCells(g);
    	}

		//连线
		if(vanishing && !messageShowing) {
			// pathCells[2] and [3] stay -2 unless canLink recorded corners. The -2 tests tell the
			// three shapes apart: straight, one corner (start, corner, end), and two corners
			// (start to corner 2, corner 2 to corner 3, end to corner 3).
			if(pathCells[2][0] == -2) {
		  		drawConnector(g, pathCells[0][0], pathCells[0][1], pathCells[1][0], pathCells[1][1]);
			} else if (pathCells[3][0] == -2) {
				drawConnector(g, pathCells[0][0], pathCells[0][1], pathCells[2][0], pathCells[2][1]);
				drawConnector(g, pathCells[2][0], pathCells[2][1], pathCells[1][0], pathCells[1][1]);
			} else if(pathCells[3][0] != -2) {
				drawConnector(g, pathCells[0][0], pathCells[0][1], pathCells[2][0], pathCells[2][1]);
				drawConnector(g, pathCells[2][0], pathCells[2][1], pathCells[3][0], pathCells[3][1]);
				drawConnector(g, pathCells[1][0], pathCells[1][1], pathCells[3][0], pathCells[3][1]);
			}			

			// Effect frames 0 to 2 play on vanishFrame 0 to 2 and frame 3 on vanishFrame 6; other
			// values show no effect.
			if (vanishFrame == 0) {
 				// The 37 by 38 effect is drawn 3 pixels up and left of each 30 by 30 end cell, so
 				// it overhangs the tile.
 				drawTileFrame(g, boardX + (pathCells[0][1]-1) * cellWidth-3, boardY + (pathCells[0][0]-1) * cellHeight-3,
 						37, 38, 0, imgEffect);
 				drawTileFrame(g, boardX + (pathCells[1][1]-1) * cellWidth-3, boardY + (pathCells[1][0]-1) * cellHeight-3,
 				  	 	37, 38, 0, imgEffect);
			} else if (vanishFrame == 1) {
 				drawTileFrame(g, boardX + (pathCells[0][1]-1) * cellWidth-3, boardY + (pathCells[0][0]-1) * cellHeight-3,
 						37, 38, 1, imgEffect);
 				drawTileFrame(g, boardX + (pathCells[1][1]-1) * cellWidth-3, boardY + (pathCells[1][0]-1) * cellHeight-3,
 				  	 	37, 38, 1, imgEffect);			
			} else if (vanishFrame == 2) {
 				drawTileFrame(g, boardX + (pathCells[0][1]-1) * cellWidth-3, boardY + (pathCells[0][0]-1) * cellHeight-3,
 						37, 38, 2, imgEffect);
 				drawTileFrame(g, boardX + (pathCells[1][1]-1) * cellWidth-3, boardY + (pathCells[1][0]-1) * cellHeight-3,
 						37, 38, 2, imgEffect);
			} else if (vanishFrame == 6) {
				drawTileFrame(g, boardX + (pathCells[0][1]-1) * cellWidth-3, boardY + (pathCells[0][0]-1) * cellHeight-3,
 						37, 38, 3, imgEffect);
 				drawTileFrame(g, boardX + (pathCells[1][1]-1) * cellWidth-3, boardY + (pathCells[1][0]-1) * cellHeight-3,
 						37, 38, 3, imgEffect);
			}
		}	
		// 失败
		if (failed) { 
		    if (!purchaseThread.paused) { 
	      		g.drawImage(imgFail, (screenWidth >> 1), (screenHeight >> 1) - 27, 17); 
		    }
		}

		if (messageShowing) {
			drawMessagePanel(g);	
		}
	}

	/** 绘制角色选择界面，包含左右箭头与中心头像 */
	public void drawSelectionScreen(Graphics g) {
		// Uses the same frame as the other menu screens, plus two arrows; the one named by
		// arrowSelection is nudged outward by shakeOffset.
		drawBackground(g);
		drawHeader(g);
		g.drawImage(imgFrame1, 20, 74, 0);	
		drawClippedImage(g, 38, 0, 38, 32, 184, 54, imgButtons);
	     
       //左右箭头
		if (arrowSelection==1) {
		  	drawClippedImage(g, 42, 0, 19, 21, ((screenWidth >> 1) - 80)-shakeOffset, (screenHeight - 21) >> 1, imgArrow);
		  	drawClippedImage(g, 61, 0, 19, 21, ((screenWidth >> 1) + 60), (screenHeight - 21) >> 1, imgArrow);				
		} else if (arrowSelection==2) {	
		  	drawClippedImage(g, 42, 0, 19, 21, ((screenWidth >> 1) - 80), (screenHeight - 21) >> 1, imgArrow);
		  	drawClippedImage(g, 61, 0, 19, 21, ((screenWidth >> 1) + 60)+shakeOffset, (screenHeight - 21) >> 1, imgArrow);		    	
		} else {
		  	drawClippedImage(g, 42, 0, 19, 21, ((screenWidth >> 1) - 80), (screenHeight - 21) >> 1, imgArrow);
		  	drawClippedImage(g, 61, 0, 19, 21, ((screenWidth >> 1) + 60), (screenHeight - 21) >> 1, imgArrow);		    		
		}

		//人物，未解锁时盖上遮罩与锁
		if (characterIndex==0) {
			// Anchor 17 centres each face horizontally. Character 0 is drawn without an unlock
			// check. For characters 1 to 4, a zero in levelStats[c][0] covers the 112 by 112 face
			// area with four 56-pixel pause tiles and adds the lock.
			g.drawImage(imgFace1, (screenWidth >> 1), ((screenHeight - (112))>>1)+8, 17);
		}
		else if (characterIndex==1) {	
			g.drawImage(imgFace2, (screenWidth >> 1), ((screenHeight - (112))>>1)+8, 17);
			if (levelStats[characterIndex][0] == 0) {  
		    	for (int i=0; i<2; i++) {   
		    		for (int j=0; j<2; j++) {  
		   				g.drawImage(imgPauseTile, ((screenWidth-112) >> 1)+i*56, ((screenHeight-112) >> 1) + j*56, 20); 
		   			}   
		   	 	}
			    g.drawImage(imgLock, (screenWidth >> 1) + 45, ((screenHeight - imgLock.getHeight()) >> 1) + 45, 17);
			}
		}
		else if (characterIndex==2) {
			g.drawImage(imgFace3, (screenWidth >> 1), ((screenHeight - (112))>>1)+8, 17);						
			if (levelStats[characterIndex][0] == 0) {  
		    	for (int i=0; i<2; i++) {   
		    		for (int j=0; j<2; j++) {  
		   				g.drawImage(imgPauseTile, ((screenWidth-112) >> 1)+i*56, ((screenHeight-112) >> 1) + j*56, 20); 
		   			}  
		   		}
				g.drawImage(imgLock, (screenWidth >> 1) + 45, ((screenHeight - imgLock.getHeight()) >> 1) + 45, 17);
			}
		}
		else if (characterIndex==3) {
			g.drawImage(imgFace4, (screenWidth >> 1), ((screenHeight - (112))>>1)+8, 17);		
			if (levelStats[characterIndex][0] == 0) {  
   	 			for (int i=0; i<2; i++) {   
		    		for (int j=0; j<2; j++) {  
		   				g.drawImage(imgPauseTile, ((screenWidth-112) >> 1)+i*56, ((screenHeight-112) >> 1) + j*56, 20); 
		   			}
		    	}
				g.drawImage(imgLock, (screenWidth >> 1) + 45, ((screenHeight - imgLock.getHeight()) >> 1) + 45, 17);
			}
		}
		else if (characterIndex==4) {
			g.drawImage(imgFace5, (screenWidth >> 1), ((screenHeight - (112))>>1)+8, 17);		
			if (levelStats[characterIndex][0] == 0) {  
   				for (int i=0; i<2; i++) {   
		    		for (int j=0; j<2; j++) { 
		   				g.drawImage(imgPauseTile, ((screenWidth-112) >> 1)+i*56, ((screenHeight-112) >> 1)+ j*56, 20); 
		   			}
		    	}
				g.drawImage(imgLock, (screenWidth >> 1) + 45, ((screenHeight - imgLock.getHeight()) >> 1) + 45, 17);
			}
		}
  		drawLeftButton(g);
  		drawRightButton(g);
	}

	/** 绘制难度选择面板（初级/高级）并标出当前难度 */
	public void drawDifficultyMenu(Graphics g) {
		// The panel is 8 by 2 units, with its top at screenHeight / 2 + 25. The arrow's x is
		// centre - 50 + (difficulty - 1) * 80. Difficulty 1 puts the 21-pixel arrow at centre -
		// 50, under the left label at centre - 40; difficulty 2 puts it at centre + 30, under the
		// right label at centre + 40.
		drawPanelBackground(g, 8, 2, 20, 2, screenHeight / 2 + 25);
		g.setColor(0xffffff);
		g.drawString("初级", screenWidth / 2 - 40, screenHeight / 2 + 35, Graphics.HCENTER | Graphics.TOP);
		g.drawString("高级", screenWidth / 2 + 40, screenHeight / 2 + 35, Graphics.HCENTER | Graphics.TOP);
		drawTileFrame(g, screenWidth / 2 - 40 - 10 + (difficulty - 1) * 80,
			  screenHeight / 2 + 35 + 20, 21, 21, 1, imgArrow); 
	}
	
	/** 游戏画面中的角色消息框 */
	public void drawMessagePanel(Graphics g) {
		// The speaking character's face is drawn at the top, horizontally centred on x 76.
		if (characterIndex==0) {
			g.drawImage(imgFace1, 76, 31, 17);
		}
		else if (characterIndex==1) {	
			g.drawImage(imgFace2, 76, 31, 17);
		}
		else if (characterIndex==2) {
			g.drawImage(imgFace3, 76, 31, 17);						
		}
		else if (characterIndex==3) {
			g.drawImage(imgFace4, 76, 31, 17);		
		}
		else if (characterIndex==4) {
			g.drawImage(imgFace5, 76, 31, 17);		
		}

		// translate(0, 30) shifts the panel and its text 30 pixels down and is undone straight
		// after, so the arrow below uses plain coordinates. The panel is 12 by 6 units and is
		// centred by the 999 sentinel.
		g.translate(0, 30);
		drawPanelBackground(g, 12, 6, 30, 15, 999);
		g.setColor(0xffffff);		
		drawTextLines(g, 30,(screenHeight / 2) - 45);
		g.translate(0, -30);

		//下箭头闪烁
		if (canScrollDown() && animTick % 2 == 0) {
			// The arrow blinks: it is drawn only on even animTick values, and only while another
			// page remains.
			drawTileFrame(g, (screenWidth / 2) +80, (screenHeight / 2) + 85, 21, 21, 0, imgArrow);	
		}
	}

	/** 绘制顶部栏（时间条、道具数量）与底部栏（分数） */
	protected void drawTopBar(Graphics g) {
		// Draws the top strip with the time bar and three item counts, then the bottom strip with
		// the current character's score. All digits are 5 by 7 frames of imgNumbers.
		g.drawImage(imgFrame3, 5, 17, 0);  
 		g.drawImage(imgGameTop, 0, 0, 20);
  	  
		// The bar colour alternates, with the first colour on three of every five ticks. The bar
		// is 199 * timeRemaining / timeLimit pixels wide: 600 of 1200 frames left gives 99.
		if (animTick % 5 < 3) {	
			g.setColor(0xF88F74);	
		} else {
			g.setColor(0xF8B274);	
		}	  
		//时间
		g.fillRoundRect(31, 19, 199*this.timeRemaining / this.timeLimit, 7, 3, 3);		

		//1 键道具
		if (shuffleCount < 10) {
			// A count under 10 shows a leading 0 in the tens slot, and 12 shows 1 then 2. The
			// extra frame at x 16 is the digit 1 labelling the key; frame 3 at x 95 does the same
			// for the 3-key.
			drawTileFrame(g, 16, 3, 5, 7, 1, imgNumbers);
			drawTileFrame(g, 55, 3, 5, 7, 0, imgNumbers);	
			drawTileFrame(g, 61, 3, 5, 7, this.shuffleCount, imgNumbers);
		} else {
			drawTileFrame(g, 16, 3, 5, 7, 1, imgNumbers);
			drawTileFrame(g, 55, 3, 5, 7, this.shuffleCount / 10, imgNumbers);	
			drawTileFrame(g, 61, 3, 5, 7, this.shuffleCount % 10, imgNumbers);
		}  
		
		//3 键道具
		drawTileFrame(g, 95, 3, 5, 7, 3, imgNumbers);
		if (hintCount < 10) {
			drawTileFrame(g, 136, 3, 5, 7, 0, imgNumbers);
			drawTileFrame(g, 142, 3, 5, 7, this.hintCount, imgNumbers);
		} else {
			drawTileFrame(g, 136, 3, 5, 7, this.hintCount / 10, imgNumbers);	
			drawTileFrame(g, 142, 3, 5, 7, this.hintCount % 10, imgNumbers);
		}
	  		
		//* 键道具
		if (timeBonusCount < 10) {
			drawTileFrame(g, 214, 3, 5, 7, 0, imgNumbers);	
			drawTileFrame(g, 220, 3, 5, 7, this.timeBonusCount, imgNumbers);
		} else {	
			drawTileFrame(g, 214, 3, 5, 7, this.timeBonusCount / 10, imgNumbers);	    
			drawTileFrame(g, 220, 3, 5, 7, this.timeBonusCount % 10, imgNumbers);
		} 

  		g.drawImage(imgGameBottom, 0, screenHeight-24, 20); 
		
  		g.translate(0, -2); 
		//分数
		if (this.levelStats[characterIndex][2] < 10) {   
			drawTileFrame(g, 130, screenHeight-13, 5, 7, this.levelStats[characterIndex][2], imgNumbers); 
		} else if (this.levelStats[characterIndex][2] < 100) {
			drawTileFrame(g, 130, screenHeight-13, 5, 7, this.levelStats[characterIndex][2]/10, imgNumbers);
			drawTileFrame(g, 136, screenHeight-13, 5, 7, this.levelStats[characterIndex][2]%10, imgNumbers);
		} else if (this.levelStats[characterIndex][2] < 1000) {
			drawTileFrame(g, 130, screenHeight-13, 5, 7, this.levelStats[characterIndex][2]/100, imgNumbers); 
			drawTileFrame(g, 136, screenHeight-13, 5, 7, (this.levelStats[characterIndex][2]%100)/10, imgNumbers);
			drawTileFrame(g, 142, screenHeight-13, 5, 7, this.levelStats[characterIndex][2]%10, imgNumbers);
		} else if (this.levelStats[characterIndex][2] < 10000) {   
			drawTileFrame(g, 130, screenHeight-13, 5, 7, this.levelStats[characterIndex][2]/1000, imgNumbers); 
			drawTileFrame(g, 136, screenHeight-13, 5, 7, (this.levelStats[characterIndex][2]%1000)/100, imgNumbers);
			drawTileFrame(g, 142, screenHeight-13, 5, 7, (this.levelStats[characterIndex][2]%100)/10, imgNumbers);
			drawTileFrame(g, 148, screenHeight-13, 5, 7, this.levelStats[characterIndex][2]%10, imgNumbers); 
		} else if (this.levelStats[characterIndex][2] < 100000) {
			drawTileFrame(g, 130, screenHeight-13, 5, 7, this.levelStats[characterIndex][2]/10000, imgNumbers); 
			drawTileFrame(g, 136, screenHeight-13, 5, 7, (this.levelStats[characterIndex][2]%10000)/1000, imgNumbers);
			drawTileFrame(g, 142, screenHeight-13, 5, 7, (this.levelStats[characterIndex][2]%1000)/100, imgNumbers);
			drawTileFrame(g, 148, screenHeight-13, 5, 7, (this.levelStats[characterIndex][2]%100)/10, imgNumbers);   
			drawTileFrame(g, 154, screenHeight-13, 5, 7, this.levelStats[characterIndex][2]%10, imgNumbers);
		}
  		g.translate(0, 2); 
	}

	/** 绘制棋盘方块及两个选择框，并在消除动画结束时清除方块 */
	protected void drawBoardCells(Graphics g) {
		// Walks only the inner cells, rows 1 to 8 and columns 1 to 7. Frame board - 1 maps tile
		// kinds 1 to 11 onto frames 0 to 10. An empty cell gives frame -1, which drawTileFrame
		// places just outside its clip, so nothing appears.
		for (int k = 1; k < this.rows-1; k++) {
			for (int p = 1; p < this.cols-1; p++) {
				// Negative cells are tiles being removed. They are drawn only on odd vanishFrame
				// values, which makes them blink. They are set to 0 here once vanishFrame reaches 3,
				// so painting is the step that actually empties them.
				if (this.board[k][p] < 0) {
					if (this.vanishFrame % 2 == 1) {
				 		drawTileFrame(g, this.boardX + (p - 1) * cellWidth, this.boardY + (k - 1) * cellHeight, 
				 				cellWidth, cellHeight, -this.board[k][p] - 1, imgLink);
					}
					if(this.vanishFrame >= 3) {
						this.board[k][p] = 0;
					}
				} else { 
				 	drawTileFrame(g, this.boardX + (p - 1) * cellWidth, this.boardY + (k - 1) * cellHeight, 
				 		cellWidth, cellHeight, this.board[k][p] - 1, imgLink);
				}
			}
		}
				
		// The cursor frames are hidden while the board is cleared or a message shows. Each
		// 36-pixel frame from imgFrame4 sits 3 pixels up and left of its 30-pixel cell. A cursor
		// whose row or column is 0 is not drawn; initBoard leaves secondCell at (0, 0), so only
		// firstCell shows until a tile is picked.
		if(!boardCleared && !messageShowing) {
	   		if (secondCell[1] != 0 && secondCell[2] != 0) {
	   			// The second cursor blinks between regions (36, 0) and (36, 36) while unconfirmed
	   			// and stays on (36, 36) once confirmed. The first cursor blinks the same way while
	   			// unselected and switches to region (0, 0) once selected.
	   			if (this.secondCell[0] == 0) {
					if(this.animTick % 2 == 0) {			//动画闪烁
						drawClippedImage(g, 36, 0, 36, 36, boardX + (this.secondCell[2]-1)*cellWidth-3, boardY + (this.secondCell[1]-1)*cellHeight-3, imgFrame4);						
					} else {
						drawClippedImage(g, 36, 36, 36, 36, boardX + (this.secondCell[2]-1)*cellWidth-3, boardY + (this.secondCell[1]-1)*cellHeight-3, imgFrame4);						
				 	}	   	
	   			} else {								
					drawClippedImage(g, 36, 36, 36, 36, boardX + (this.secondCell[2]-1)*cellWidth-3, boardY + (this.secondCell[1]-1)*cellHeight-3, imgFrame4);						
				}
	   		}
	   		if (firstCell[1] != 0 && firstCell[2] != 0) {
		   		if (this.firstCell[0] == 0) {
					if(this.animTick % 2 == 0) {
						drawClippedImage(g, 36, 0, 36, 36, boardX + (this.firstCell[2]-1)*cellWidth-3, boardY + (this.firstCell[1]-1)*cellHeight-3, imgFrame4);						
					} else {
						drawClippedImage(g, 36, 36, 36, 36, boardX + (this.firstCell[2]-1)*cellWidth-3, boardY + (this.firstCell[1]-1)*cellHeight-3, imgFrame4);						
				 	}
		   		} else {
					drawClippedImage(g, 0, 0, 36, 36, boardX + (this.firstCell[2]-1)*cellWidth-3, boardY + (this.firstCell[1]-1)*cellHeight-3, imgFrame4);											
				}
		   }
		}
  	}
	
	// 两格之间的连线（水平或竖直）
	protected void drawConnector(Graphics g, int row1, int col1, int row2, int col2) {
	 	// For a link through the cell in row 1, column 2, the centre line runs through x 15 + 30 +
	 	// 15 = 60 and y 0 + 15 + 41 = 56.
	 	if (row1 == row2) {	 	
	 		g.setColor(0xFE517C);	
			// Three 1-px lines form a 3-px stroke: two dark lines one pixel either side of a light
			// centre line, stepping by cellWidth and cellHeight from boardX and boardY. Pairs in
			// neither the same row nor the same column draw nothing.
			g.drawLine(boardX + (col1 - 1) * cellWidth + 15, (row1 - 1) * cellHeight + 14 + boardY, boardX + (col2 - 1) * cellWidth + 15, (row2 - 1) * cellHeight + 14 + boardY);
	 		g.drawLine(boardX + (col1 - 1) * cellWidth + 15, (row1 - 1) * cellHeight + 16 + boardY, boardX + (col2 - 1) * cellWidth + 15, (row2 - 1) * cellHeight + 16 + boardY);
	 		g.setColor(0xFFC8D6);		
	 		g.drawLine(boardX + (col1 - 1) * cellWidth + 15, (row1 - 1) * cellHeight + 15 + boardY, boardX + (col2 - 1) * cellWidth + 15, (row2 - 1) * cellHeight + 15 + boardY);	 				
	 	} else if (col1 == col2) {
	 		g.setColor(0xFE517C);	 				
	 		g.drawLine(boardX + (col1 - 1) * cellWidth + 14, (row1 - 1) * cellHeight + 15 + boardY, boardX + (col2 - 1) * cellWidth + 14, (row2 - 1) * cellHeight + 15 + boardY);
	 		g.drawLine(boardX + (col1 - 1) * cellWidth + 16, (row1 - 1) * cellHeight + 15 + boardY, boardX + (col2 - 1) * cellWidth + 16, (row2 - 1) * cellHeight + 15 + boardY);
	 		g.setColor(0xFFC8D6);		
	 		g.drawLine(boardX + (col1 - 1) * cellWidth + 15, (row1 - 1) * cellHeight + 15 + boardY, boardX + (col2 - 1) * cellWidth + 15, (row2 - 1) * cellHeight + 15 + boardY);	 				
	 	}	 		
	}

  //================================================================================
  public void paint(Graphics g) {  
  	// Layers are drawn in a fixed order, each on top of the last: clear, the state screen, the
  	// purchase dialog while purchaseThread is paused, the transition overlay when phase is not 0,
  	// and the pause cover.
  	if (this.debugLog) { System.out.println("paintStatus = "+this.state); }
	g.setFont(this.font);

	// 除遮罩退出阶段外先清屏
	if (this.phase != 3) {	 
		// The clear is skipped in phase 3. The menu, gallery and game screens draw only in phases
		// 0 and 1, so in phase 3 those states paint only the corner overlay.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	if (this.state == STATE_LOGO) {              	
	  	drawLogoScreen(g);
	} else if (this.state == STATE_STUDIO) {              	
	  	drawTitleScreen(g);	  	   	
	} else if (this.state == STATE_LOADING) { 
	  	drawLoadingScreen(g);	  		  	
	} else if (this.state == STATE_MAIN_MENU) {  	
		if (this.phase == 0 || this.phase == 1) {
		    if (this.characterMenuOpen) {
		    	drawSelectionScreen(g);
		    } else {
			  	drawMainMenu(g);   	   
		    }
	 		if (this.difficultyMenuOpen) {
	 			drawDifficultyMenu(g);
	 		}	 	
		}
	} else if (this.state == STATE_HELP) {
		drawTextScreen(g);
	} else if (this.state == STATE_ABOUT) {
	  	drawTextScreen(g);
	} else if (this.state == STATE_CREDITS) {
	  	drawCreditsScreen(g);
	} else if (state == STATE_GALLERY) {
		if (this.phase == 0 || this.phase == 1) {
		    if (this.characterMenuOpen) {
		  	  	drawSelectionScreen(g);
		    } else {
			  	drawGalleryScreen(g);	 	    	
		    }
		}
	} else if (state == STATE_SOUND) {
		drawSoundScreen(g);
	} else if (this.state == STATE_GAME) {
		if (this.phase == 0 || this.phase == 1) {
		  	drawGameBoard(g);
		}
	} else if (state == STATE_INTRO) {
	  	drawTextScreen(g);
	}

	if (purchaseThread.paused) {
		purchaseThread.paint(g);
	}	
	
  	if (this.phase != 0) {
		drawOverlay(g);
	}

  	if (this.pauseOverlay) {  			
		g.setClip(0, 0, screenWidth, screenHeight);
		// Five by six tiles of 56 pixels cover 280 by 336 pixels before the pause image is
		// centred. Any pointer press while this cover is up counts as a right soft key.
		for (int i=0; i<5; i++) {   
	    	for (int j=0; j<6; j++) {
	   			g.drawImage(imgPauseTile, i*56, j*56, 20); 
	   		}   
	   	}
		g.drawImage(imgPause,
	    			(screenWidth / 2) - (imgPause.getWidth() / 2),
	    			(screenHeight / 2) - (imgPause.getHeight() / 2), 20);  
		drawRightButton(g);
	}
	if (this.debugLog) { System.out.println("paintEnd"); }
  }
  
  //---------------------------------------------------------------------------
  // ==== 棋盘逻辑 ========================================================

	/** 生成新一局的棋盘：重置选择与路径，设置时间，成对填入方块后打乱 */
	public void initBoard() {
		// firstCell starts unselected on inner cell (1, 1), and secondCell at (0, 0), which
		// drawBoardCells treats as hidden. Every path marker goes back to -2.
		firstCell[0] = 0;
		secondCell[0] = 0;
		for (int i = 1; i < firstCell.length; i++) {
			firstCell[i] = 1;
			secondCell[i] = 0;
		}
		for (int i = 0; i < pathCells.length; i++) {
			pathCells[i][0] = -2;
			pathCells[i][1] = -2;
		}
		hintRow1 = 0;
		hintCol1 = 0;
		hintRow2 = 0;
		hintCol2 = 0;
		hintPending = false;
		// The time limit in frames is 120 * 10 = 1200 at level 0, then 1050, 900 and 750 for
		// levels 1 to 3. Any other level keeps the previous timeLimit and timeRemaining.
		if (levelStats[characterIndex][1] == 0) {
			timeLimit = timeRemaining = 120 * (1000 / 100);
		} else if (levelStats[characterIndex][1] == 1) {
			timeLimit = timeRemaining = 105 * (1000 / 100);
		} else if (levelStats[characterIndex][1] == 2) {
			timeLimit = timeRemaining = 90 * (1000 / 100);
		} else if (levelStats[characterIndex][1] == 3) {
			timeLimit = timeRemaining = 75 * (1000 / 100);
		}
		// Each two consecutive inner cells, counted row by row, share one kind: cell index i =
		// (row - 1) * 7 + (col - 1) gets kind i / 2 % 11 + 1. The 56 inner cells make 28 pairs, so
		// kinds 1 to 11 appear twice round and kinds 1 to 6 a third time. Every kind therefore
		// appears an even number of times before shuffleBoard mixes them.
		int kind = 0;
		for (int row = 1; row < rows - 1; row++) {
			for (int col = 1; col < cols - 1; col++) {
				// 每两个格子换一种图案，保证每种图案成对出现
				if (((row - 1) * (cols - 2) + col - 1) % 2 == 0) {
					kind = ((row - 1) * (cols - 2) + col - 1) / 2 % tileKinds + 1;
				}
				board[row][col] = kind;
			}
		}
		shuffleBoard();
	}

	/** 随机交换棋盘上的方块 */
	public void shuffleBoard() {
		// One pass: each inner cell holding a positive tile swaps with a random inner cell that
		// also holds one, so empty and vanishing cells never move and the count of each kind is
		// kept. randomInt(1, rows - 1) gives rows 1 to 8, and randomInt(1, cols - 1) gives columns
		// 1 to 7. Callers that need a linkable pair repeat it until findHint returns true.
		for (int row = 1; row < rows - 1; row++) {
			for (int col = 1; col < cols - 1; col++) {
				if (board[row][col] > 0) {
					int otherRow = randomInt(1, rows - 1);
					int otherCol = randomInt(1, cols - 1);
					if (board[otherRow][otherCol] > 0) {
						int kind = board[row][col];
						board[row][col] = board[otherRow][otherCol];
						board[otherRow][otherCol] = kind;
					}
				}
			}
		}
	}

	/** 处理方框的移动与方块的选择、配对 */
	public void processSelection() {
		// Handles one action per call, in the order left, right, up, down, fire. Moves go to
		// firstCell until a tile is selected and to secondCell afterwards, wrapping inside the
		// inner area: left from column 1 lands on column 7 (cols - 2), and down from row 8 lands
		// on row 1.
		if (moveLeft == 1) {
			if (firstCell[0] == 0) {
				firstCell[2]--;
				if (firstCell[2] < 1) {
					firstCell[2] = cols - 2;
				}
			} else {
				secondCell[2]--;
				if (secondCell[2] < 1) {
					secondCell[2] = cols - 2;
				}
			}
		} else if (moveRight == 1) {
			if (firstCell[0] == 0) {
				firstCell[2]++;
				if (firstCell[2] > cols - 2) {
					firstCell[2] = 1;
				}
			} else {
				secondCell[2]++;
				if (secondCell[2] > cols - 2) {
					secondCell[2] = 1;
				}
			}
		} else if (moveUp == 1) {
			if (firstCell[0] == 0) {
				firstCell[1]--;
				if (firstCell[1] < 1) {
					firstCell[1] = rows - 2;
				}
			} else {
				secondCell[1]--;
				if (secondCell[1] < 1) {
					secondCell[1] = rows - 2;
				}
			}
		} else if (moveDown == 1) {
			if (firstCell[0] == 0) {
				firstCell[1]++;
				if (firstCell[1] > rows - 2) {
					firstCell[1] = 1;
				}
			} else {
				secondCell[1]++;
				if (secondCell[1] > rows - 2) {
					secondCell[1] = 1;
				}
			}
		} else if (fire == 1) {
			if (firstCell[0] == 0) {
				// The first confirm on a live tile selects it and starts the second cursor on the
				// same cell. A confirm on an empty or vanishing cell does nothing.
				if (board[firstCell[1]][firstCell[2]] > 0) {
					firstCell[0] = 1;
					secondCell[1] = firstCell[1];
					secondCell[2] = firstCell[2];
				}
			} else if (secondCell[0] == 0) {
				if (secondCell[1] == firstCell[1] && secondCell[2] == firstCell[2]) {
					// 再次选中同一格则取消选择
					firstCell[0] = 0;
					secondCell[1] = 0;
					secondCell[2] = 0;
				} else if (board[secondCell[1]][secondCell[2]] > 0) {
					// secondCell[0] becomes 1 before canLink because linkOneCorner and
					// linkTwoCorners record corner cells in pathCells only when it is 1. The
					// repaint, serviceRepaints and 100 ms pause put the confirmed second frame on
					// screen before the result is applied.
					secondCell[0] = 1;
					repaint();
					serviceRepaints();
					purchaseThread.pauseMillis(100L);
					if (canLink(firstCell[1], firstCell[2], secondCell[1], secondCell[2])) {
						purchaseThread.sound.playRight();
						// On a match the two ends go into pathCells[0] and [1], and both tiles are
						// negated so drawBoardCells blinks and later clears them. The first cursor
						// then moves, unselected, onto the second tile's cell.
						pathCells[0][0] = firstCell[1];
						pathCells[0][1] = firstCell[2];
						pathCells[1][0] = secondCell[1];
						pathCells[1][1] = secondCell[2];
						vanishing = true;
						vanishFrame = 0;
						board[firstCell[1]][firstCell[2]] = -board[firstCell[1]][firstCell[2]];
						board[secondCell[1]][secondCell[2]] = -board[secondCell[1]][secondCell[2]];
						if (tutorialOn) {
							messageShowing = true;
							scrollStep = scrollStepFast;
							messageIndex = 5;
							wrapText(getMessage(messageIndex), 180);
							tutorialOn = false;
						}
						firstCell[0] = 0;
						secondCell[0] = 0;
						firstCell[1] = secondCell[1];
						firstCell[2] = secondCell[2];
						secondCell[1] = 0;
						secondCell[2] = 0;
					} else if (tutorialOn && !messageShowing) {
						purchaseThread.sound.playWrong();
						messageShowing = true;
						scrollStep = scrollStepFast;
						messageIndex = 4;
						wrapText(getMessage(messageIndex), 180);
						secondCell[0] = 0;
					} else {
						purchaseThread.sound.playWrong();
						firstCell[0] = 1;
						secondCell[0] = 0;
						firstCell[1] = secondCell[1];
						firstCell[2] = secondCell[2];
					}
				}
			}
		}
	}

	/** 两格是否为同一图案且能用不超过三条直线连通 */
	public boolean canLink(int row1, int col1, int row2, int col2) {
		// The same cell fails, and different kinds fail. Otherwise a straight line, one corner and
		// two corners are tried in that order, and the first success ends the search. A negated
		// tile never equals a positive one, so a vanishing tile never matches a live tile.
		if (row1 == row2 && col1 == col2) {
			return false;
		}
		if (board[row1][col1] != board[row2][col2]) {
			// During the tutorial, with a second tile confirmed, different kinds open message 3.
			// This side effect happens wherever canLink is called while secondCell[0] is 1.
			if (tutorialOn && secondCell[0] == 1) {
				messageShowing = true;
				scrollStep = scrollStepFast;
				messageIndex = 3;
				wrapText(getMessage(messageIndex), 180);
			}
			return false;
		}
		if (linkStraight(row1, col1, row2, col2)) {
			return true;
		}
		if (linkOneCorner(row1, col1, row2, col2)) {
			return true;
		}
		if (linkTwoCorners(row1, col1, row2, col2)) {
			return true;
		}
		return false;
	}

	/** 两格是否在同一行或同一列且中间没有方块 */
	public boolean linkStraight(int row1, int col1, int row2, int col2) {
		// Adjacent cells link at once. Otherwise only the cells strictly between the two are
		// scanned: a positive tile blocks, while empty and vanishing (negative) cells let the line
		// pass, and the endpoints themselves are not checked. For (3, 2) and (3, 6), columns 3, 4
		// and 5 of row 3 are tested. Cells in neither the same row nor the same column return
		// false.
		int step = 1;
		if (row1 == row2 && Math.abs(col1 - col2) == 1 || col1 == col2 && Math.abs(row1 - row2) == 1) {
			return true;
		}
		if (row1 == row2) {
			if (col1 > col2) {
				for (; step < col1 - col2; step++) {
					if (board[row1][col2 + step] > 0) {
						return false;
					}
				}
				return true;
			}
			for (; step < col2 - col1; step++) {
				if (board[row1][col1 + step] > 0) {
					return false;
				}
			}
			return true;
		}
		if (col1 == col2) {
			if (row1 > row2) {
				for (; step < row1 - row2; step++) {
					if (board[row2 + step][col1] > 0) {
						return false;
					}
				}
				return true;
			}
			for (; step < row2 - row1; step++) {
				if (board[row1 + step][col1] > 0) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/** 经过一个拐点连通 */
	public boolean linkOneCorner(int row1, int col1, int row2, int col2) {
		// Tries the two other corners of the rectangle the cells span, (row2, col1) first and then
		// (row1, col2). A corner must be empty or vanishing (0 or below) and reach each end in a
		// straight line. For (2, 3) and (5, 6) the corners are (5, 3) and (2, 6).
		int cornerRow1 = row2;
		int cornerCol1 = col1;
		int cornerRow2 = row1;
		int cornerCol2 = col2;
		if (board[cornerRow1][cornerCol1] <= 0 && linkStraight(row1, col1, cornerRow1, cornerCol1)
				&& linkStraight(cornerRow1, cornerCol1, row2, col2)) {
			if (secondCell[0] == 1) {
				pathCells[2][0] = cornerRow1;
				pathCells[2][1] = cornerCol1;
			}
			return true;
		}
		if (board[cornerRow2][cornerCol2] <= 0 && linkStraight(row1, col1, cornerRow2, cornerCol2)
				&& linkStraight(cornerRow2, cornerCol2, row2, col2)) {
			if (secondCell[0] == 1) {
				pathCells[2][0] = cornerRow2;
				pathCells[2][1] = cornerCol2;
			}
			return true;
		}
		return false;
	}

	/** 经过两个拐点连通，依次尝试两格之间、左侧、右侧的列，再尝试之间、上方、下方的行 */
	public boolean linkTwoCorners(int row1, int col1, int row2, int col2) {
		// Each candidate is a pair of cells in one column (on rows row1 and row2) or in one row
		// (on columns col1 and col2). Both must be exactly 0, link to each other and each link to
		// its own end. Columns between the ends come first, then columns leftward to 0, then
		// rightward from the larger column; rows follow. The empty outer ring lets a path go round
		// the edge: tiles at (2, 1) and (5, 1) with tiles between them join through (2, 0) and (5,
		// 0).
		for (int col = col1 < col2 ? col1 + 1 : col2 + 1; col < (col1 < col2 ? col2 : col1); col++) {
			int farRow = row2;
			int nearRow = row1;
			int farCol = col;
			int nearCol = col;
			if (board[nearRow][nearCol] == 0 && board[farRow][farCol] == 0 && linkStraight(farRow, farCol, nearRow, nearCol)
					&& linkStraight(row1, col1, nearRow, nearCol) && linkStraight(row2, col2, farRow, farCol)) {
				if (secondCell[0] == 1) {
					pathCells[2][0] = nearRow;
					pathCells[2][1] = nearCol;
					pathCells[3][0] = farRow;
					pathCells[3][1] = farCol;
				}
				return true;
			}
		}
		for (int col = col1 < col2 ? col1 - 1 : col2 - 1; col >= 0; col--) {
			int farRow = row2;
			int nearRow = row1;
			int farCol = col;
			int nearCol = col;
			if (board[nearRow][nearCol] == 0 && board[farRow][farCol] == 0 && linkStraight(farRow, farCol, nearRow, nearCol)
					&& linkStraight(row1, col1, nearRow, nearCol) && linkStraight(row2, col2, farRow, farCol)) {
				if (secondCell[0] == 1) {
					pathCells[2][0] = nearRow;
					pathCells[2][1] = nearCol;
					pathCells[3][0] = farRow;
					pathCells[3][1] = farCol;
				}
				return true;
			}
		}
		for (int col = col1 < col2 ? col2 : col1; col < cols; col++) {
			int farRow = row2;
			int nearRow = row1;
			int farCol = col;
			int nearCol = col;
			if (board[nearRow][nearCol] == 0 && board[farRow][farCol] == 0 && linkStraight(farRow, farCol, nearRow, nearCol)
					&& linkStraight(row1, col1, nearRow, nearCol) && linkStraight(row2, col2, farRow, farCol)) {
				if (secondCell[0] == 1) {
					pathCells[2][0] = nearRow;
					pathCells[2][1] = nearCol;
					pathCells[3][0] = farRow;
					pathCells[3][1] = farCol;
				}
				return true;
			}
		}
		for (int row = row1 < row2 ? row1 + 1 : row2 + 1; row < (row1 < row2 ? row2 : row1); row++) {
			int nearCol = col1;
			int farCol = col2;
			int farRow = row;
			int nearRow = row;
			if (board[nearRow][nearCol] == 0 && board[farRow][farCol] == 0 && linkStraight(farRow, farCol, nearRow, nearCol)
					&& linkStraight(row1, col1, nearRow, nearCol) && linkStraight(row2, col2, farRow, farCol)) {
				if (secondCell[0] == 1) {
					pathCells[2][0] = nearRow;
					pathCells[2][1] = nearCol;
					pathCells[3][0] = farRow;
					pathCells[3][1] = farCol;
				}
				return true;
			}
		}
		for (int row = row1 < row2 ? row1 - 1 : row2 + 1; row >= 0; row--) {
			int nearCol = col1;
			int farCol = col2;
			int farRow = row;
			int nearRow = row;
			if (board[nearRow][nearCol] == 0 && board[farRow][farCol] == 0 && linkStraight(farRow, farCol, nearRow, nearCol)
					&& linkStraight(row1, col1, nearRow, nearCol) && linkStraight(row2, col2, farRow, farCol)) {
				if (secondCell[0] == 1) {
					pathCells[2][0] = nearRow;
					pathCells[2][1] = nearCol;
					pathCells[3][0] = farRow;
					pathCells[3][1] = farCol;
				}
				return true;
			}
		}
		for (int row = row1 < row2 ? row2 + 1 : row1 + 1; row < rows; row++) {
			int nearCol = col1;
			int farCol = col2;
			int farRow = row;
			int nearRow = row;
			if (board[nearRow][nearCol] == 0 && board[farRow][farCol] == 0 && linkStraight(farRow, farCol, nearRow, nearCol)
					&& linkStraight(row1, col1, nearRow, nearCol) && linkStraight(row2, col2, farRow, farCol)) {
				if (secondCell[0] == 1) {
					pathCells[2][0] = nearRow;
					pathCells[2][1] = nearCol;
					pathCells[3][0] = farRow;
					pathCells[3][1] = farCol;
				}
				return true;
			}
		}
		return false;
	}

	/** 每列的方块向中间两行靠拢 */
	public void collapseVertical() {
		// In each inner column, rows 1 to 4 slide their tiles up toward row 1, and rows 5 to 8
		// slide theirs down toward row 8, so the gaps gather at rows 4 and 5. Rows 1 to 4 holding
		// empty, A, B, empty become A, B, empty, empty. Only exact 0 counts as a gap; negative
		// cells move like tiles.
		for (int col = 1; col < cols - 1; col++) {
			for (int row = rows / 2 - 1; row >= 1; row--) {
				if (board[row][col] == 0) {
					for (int k = row; k < rows / 2 - 1; k++) {
						board[k][col] = board[k + 1][col];
					}
					board[rows / 2 - 1][col] = 0;
				}
			}
			for (int row = rows / 2; row < rows - 1; row++) {
				if (board[row][col] == 0) {
					for (int k = row; k > rows / 2; k--) {
						board[k][col] = board[k - 1][col];
					}
					board[rows / 2][col] = 0;
				}
			}
		}
	}

	/** 每行的方块向中间两列靠拢 */
	public void collapseHorizontal() {
		// Rows get the same move: columns 1 to 3 slide their tiles toward column 1 and columns 4
		// to 7 toward column 7, leaving the gaps at columns 3 and 4. Cells 1 to 3 holding empty,
		// A, B become A, B, empty.
		for (int row = 1; row < rows - 1; row++) {
			for (int col = cols / 2 - 1; col >= 1; col--) {
				if (board[row][col] == 0) {
					for (int k = col; k < cols / 2 - 1; k++) {
						board[row][k] = board[row][k + 1];
					}
					board[row][cols / 2 - 1] = 0;
				}
			}
			for (int col = cols / 2; col < cols - 1; col++) {
				if (board[row][col] == 0) {
					for (int k = col; k > cols / 2; k--) {
						board[row][k] = board[row][k - 1];
					}
					board[row][cols / 2] = 0;
				}
			}
		}
	}

	/** 每行的方块向左右两侧散开 */
	private void spreadHorizontal() {
		// Scanning columns 0 to 3, each gap is filled from its left, so tiles drift right toward
		// column 3. Scanning columns 8 down to 4, each gap is filled from its right, so tiles
		// drift left toward column 4. Columns 0 to 3 holding empty, A, empty, B become empty,
		// empty, A, B. The border columns are only ever set to 0.
		for (int row = 1; row < rows - 1; row++) {
			for (int col = 0; col <= cols / 2 - 1; col++) {
				if (board[row][col] == 0) {
					for (int k = col; k > 0; k--) {
						board[row][k] = board[row][k - 1];
					}
					board[row][0] = 0;
				}
			}
			for (int col = cols - 1; col >= cols / 2; col--) {
				if (board[row][col] == 0) {
					for (int k = col; k < cols - 1; k++) {
						board[row][k] = board[row][k + 1];
					}
					board[row][cols - 1] = 0;
				}
			}
		}
	}

	/** 每列的方块向上下两侧散开 */
	private void spreadVertical() {
		// The column version: rows 0 to 4 fill gaps from above, moving tiles down toward row 4,
		// and rows 9 down to 5 fill gaps from below, moving tiles up toward row 5. The remaining
		// tiles close up around the middle two rows.
		for (int col = 1; col < cols; col++) {
			for (int row = 0; row <= rows / 2 - 1; row++) {
				if (board[row][col] == 0) {
					for (int k = row; k > 0; k--) {
						board[k][col] = board[k - 1][col];
					}
					board[0][col] = 0;
				}
			}
			for (int row = rows - 1; row >= rows / 2; row--) {
				if (board[row][col] == 0) {
					for (int k = row; k < rows - 1; k++) {
						board[k][col] = board[k + 1][col];
					}
					board[rows - 1][col] = 0;
				}
			}
		}
	}

	/** 按关卡让剩余方块移动 */
	public void shiftBoard(int level) {
		// Level 0 leaves the board alone. Level 1 uses randomInt(0, 3) to pick collapseVertical,
		// collapseHorizontal or both, and level 2 picks spreadVertical or spreadHorizontal. Level
		// 3 runs both spreads, and any other level does nothing. Cells still negative count as
		// tiles, not gaps.
		if (level != 0) {
			if (level == 1) {
				int choice = randomInt(0, 3);
				if (choice == 0) {
					collapseVertical();
				} else if (choice == 1) {
					collapseHorizontal();
				} else if (choice == 2) {
					collapseVertical();
					collapseHorizontal();
				}
			} else if (level == 2) {
				int choice = randomInt(0, 2);
				if (choice == 0) {
					spreadVertical();
				} else if (choice == 1) {
					spreadHorizontal();
				}
			} else if (level == 3) {
				spreadVertical();
				spreadHorizontal();
			}
		}
	}

	/** 查找一对可以消除的方块，找到时记录坐标 */
	public boolean findHint() {
		// Tries pairs of cells over the whole 10 by 9 array, border included, as flat indices i <
		// j, with row i / 9 and column i % 9. Only a positive first cell is tested, and canLink
		// rules out different kinds. At worst that is 90 * 89 / 2 = 4005 canLink calls. The first
		// linkable pair in this order is stored in the hint fields.
		for (int i = 0; i < rows * cols; i++) {
			for (int j = i + 1; j < rows * cols; j++) {
				if (board[i / cols][i % cols] > 0 && canLink(i / cols, i % cols, j / cols, j % cols)) {
					hintRow1 = i / cols;
					hintCol1 = i % cols;
					hintRow2 = j / cols;
					hintCol2 = j % cols;
					return true;
				}
			}
		}
		System.out.println("find");
		return false;
	}

	/** 炸弹道具：最多消除三对可连的方块 */
	public void useBomb() {
		// Each pass scans the positive tiles in index order. For each one, the first linkable
		// partner j > i is found and both are negated, which marks them as vanishing and keeps
		// them from matching again; the scan then moves to the next i. After three pairs it
		// returns. A pass that ends short reshuffles until findHint succeeds and starts another
		// pass.
		int removed = 0;
		int tileCount = 0;
		while (removed < 3) {
			for (int i = 0; i < rows * cols; i++) {
				if (board[i / cols][i % cols] > 0) {
					tileCount++;
					for (int j = i + 1; j < rows * cols; j++) {
						if (canLink(i / cols, i % cols, j / cols, j % cols)) {
							board[i / cols][i % cols] = -board[i / cols][i % cols];
							board[j / cols][j % cols] = -board[j / cols][j % cols];
							vanishing = true;
							vanishFrame = 0;
							if (++removed == 3) {
								return;
							}
							break;
						}
					}
				}
			}
			// tileCount adds up positive tiles over every pass, so this exit can trigger only
			// after the first pass, when that pass saw fewer than 6 tiles.
			if (tileCount < 6) {
				return;
			}
			do {
				shuffleBoard();
			} while (!findHint());
		}
	}

	/** 棋盘清空后结算分数并弹出相应的消息 */
	public void checkBoardCleared() {
		// Returns at once if any inner cell is non-zero, and that includes tiles still negative
		// from a match, so the board counts as cleared only after drawBoardCells has zeroed them.
		// Nothing happens once boardCleared is set.
		if (!boardCleared) {
			for (int row = 1; row < rows - 1; row++) {
				for (int col = 1; col < cols - 1; col++) {
					if (board[row][col] != 0) {
						return;
					}
				}
			}
			// With endlessMode false, the cleared board is handed to purchaseThread as dialog 10
			// and nothing below runs. Otherwise the score grows by 1000 * timeRemaining /
			// timeLimit: 900 of 1200 frames left adds 750.
			if (!endlessMode) {
				purchaseThread.dialogType = 10;
				purchaseThread.enterState();
			} else {
				boardCleared = true;
				levelStats[characterIndex][2] += 1000 * timeRemaining / timeLimit;
				// Each wrapText replaces the panel text, so when several messages fire the last
				// one wins. Message 10 at level 2, or goal message 7 or 8, replaces message 6.
				if (introPending) {
					messageShowing = true;
					scrollStep = scrollStepFast;
					messageIndex = 6;
					wrapText(getMessage(messageIndex), 180);
					introPending = false;
				}
				if (levelStats[characterIndex][1] == 2 && messageIndex != 10) {
					messageShowing = true;
					scrollStep = scrollStepFast;
					messageIndex = 10;
					wrapText(getMessage(messageIndex), 180);
				}
				// A score of 5000 at level 0, or 10000 at level 1, sets goalReached. The matching
				// message shows only while levelStats[c][3] is still 0.
				if (levelStats[characterIndex][1] == 0 && levelStats[characterIndex][2] >= 5000) {
					goalReached = true;
					if (levelStats[characterIndex][3] == 0) {
						messageShowing = true;
						scrollStep = scrollStepFast;
						messageIndex = 7;
						wrapText(getMessage(messageIndex), 180);
					}
				} else if (levelStats[characterIndex][1] == 1 && levelStats[characterIndex][2] >= 10000) {
					goalReached = true;
					if (levelStats[characterIndex][3] == 0) {
						messageShowing = true;
						scrollStep = scrollStepFast;
						messageIndex = 8;
						wrapText(getMessage(messageIndex), 180);
					}
				}
			}
		}
	}

	/** 无解时重新打乱，并扣减剩余时间 */
	public void updateTimer() {
		// Outside the tutorial and not during a vanish, a board with no linkable pair is
		// reshuffled until findHint finds one. Then one frame is taken off the clock. Reaching 0
		// sets failed, puts 20 into shakeOffset and plays the game-over sound.
		if (!tutorialOn && !vanishing && !findHint()) {
			do {
				shuffleBoard();
			} while (!findHint());
		}
		timeRemaining--;
		if (timeRemaining <= 0) {
			failed = true;
			shakeOffset = 20;
			purchaseThread.sound.playOver();
		}
	}

	/** 推进一帧游戏逻辑 */
	public void updateGame() {
		// Runs in a fixed order: the timer, input through processSelection, the vanish animation,
		// the tutorial steps and finally the item keys. Every step reads the one-shot flags set by
		// the key and pointer handlers.
		updateTimer();
		processSelection();
		// Removed cells become 0 only inside drawBoardCells. shiftBoard therefore sees them as
		// gaps only if a paint ran while vanishFrame was 3 or more. vanishFrame reaches 4 on the
		// fourth update after a match; the path markers are then reset to -2 so drawGameBoard
		// stops drawing the line.
		if (vanishing) {
			vanishFrame++;
			if (vanishFrame >= 4) {
				shiftBoard(levelStats[characterIndex][1]);
				checkBoardCleared();
				vanishing = false;
				for (int i = 0; i < pathCells.length; i++) {
					pathCells[i][0] = -2;
					pathCells[i][1] = -2;
				}
			}
		}
		if (tutorialOn && !messageShowing) {
			// While messageIndex is 1, three direction presses open message 1 and advance it to 2.
			// While it is 2 or less, a confirm press opens message 2 and sets it to 3. The match
			// and mismatch messages come from processSelection and canLink.
			if (messageIndex == 1) {
				if (moveLeft == 1 || moveRight == 1 || moveUp == 1 || moveDown == 1) {
					tutorialCounter++;
				}
				if (tutorialCounter == 3) {
					tutorialCounter = 0;
					messageShowing = true;
					scrollStep = scrollStepFast;
					wrapText(getMessage(messageIndex), 180);
					messageIndex++;
				}
			}
			if (messageIndex <= 2 && fire == 1) {
				messageShowing = true;
				scrollStep = scrollStepFast;
				messageIndex = 2;
				wrapText(getMessage(messageIndex), 180);
				messageIndex++;
			}
		}
		// Only one item is used per update, checked in this order. The 3-key reshuffles until a
		// pair exists, only while one is left to find: with the last pair vanishing no shuffle
		// could find one. The 1-key runs useBomb, never while tiles are vanishing. The *-key
		// refills the time. The 7-key does nothing here.
		if (hintRequest == 1 && hintCount > 0 && findHint()) {
			hintCount--;
			do {
				shuffleBoard();
			} while (!findHint());
		} else if (shuffleRequest == 1 && shuffleCount > 0 && !vanishing) {
			shuffleCount--;
			useBomb();
			shiftBoard(levelStats[characterIndex][1]);
			checkBoardCleared();
		} else if (timeRequest == 1 && timeBonusCount > 0) {
			timeBonusCount--;
			timeRemaining = timeLimit;
		} else if (pauseRequest == 1) {
		}
	}
  
	// ==== 输入处理 ========================================================
	/**
	 * 键盘事件：
	 * - keyCode -5 为确认键，-6/-7 为左右软键；
	 * - 正数为数字键（0/1/3/7/9/*）；
	 * 方向键通过 getGameAction 转换。
	 */
	public void keyPressed(int keyCode) {
	// Sets keyDown, and for each recognised key a one-shot request flag and, for most keys, a held
	// flag. The one-shot flags stay set until clearActionFlags runs. Codes -6, -5 and -7 are
	// tested before getGameAction, so they never reach it.
	this.keyDown = 1;
	if (hintPending) {
		hintPending = false;
	}
	if (keyCode == -6) {
		this.softLeft = 1;
	} else if (keyCode == -5) { 
		this.fire = 1;
		this.fireHeld = 1;
	} else if (keyCode == -7) {
		this.softRight = 1;
	} else {
		switch (getGameAction(keyCode)) {
			case Canvas.UP: 
				this.upHeld = 1; this.moveUp = 1;	break;
			case Canvas.LEFT: 
				this.leftHeld = 1; this.moveLeft = 1;	break;
			case Canvas.RIGHT: 
				this.rightHeld = 1; this.moveRight = 1;	break;
			case Canvas.DOWN: 
				this.downHeld = 1; this.moveDown = 1;	break;
			case Canvas.FIRE: 
				this.fireHeld = 1; this.fire = 1;	break;
			default: break;
		}
		// 数字键处理（原生按键码）
		if (keyCode > 0) {
			// Positive codes are the standard KEY_NUM and KEY_STAR values, equal to the characters
			// '0' to '9' and '*', so 49 is the 1 key. Where the device also maps a digit to a game
			// action, both that action's flags and the digit's request are set. The * key sets a
			// request but no held flag.
			switch (keyCode) {
			case 42: // *：时光沙漏
				this.timeRequest = 1;	break;
			case 48: // 0
				this.key0Request = 1;this.key0Held = 1;
				break;
			case 49: // 1：快乐炸弹
				this.shuffleRequest = 1;this.key1Held = 1;	break;	
			case 51: // 3：重列魔方
				this.hintRequest = 1;this.key3Held = 1;	break;
			case 55: // 7
				this.pauseRequest = 1;this.key7Held = 1;
				break;
			case 57: // 9
				this.key9Request = 1;this.key9Held = 1;
				break;
			default: break;
			}
		}
	}
}

	/**
	 * 键抬起事件：清零按住态标志。
	 */
	public void keyReleased(int keyCode) {
		// Clears held flags only; the one-shot requests from keyPressed wait for clearActionFlags.
		// The soft keys and the * key have no held flag to clear.
		if (keyCode == -5) {
			this.fireHeld = 0;
		} else {
			switch (getGameAction(keyCode)) {
				case Canvas.UP: this.upHeld = 0; break;
				case Canvas.LEFT: this.leftHeld = 0; break;
				case Canvas.RIGHT: this.rightHeld = 0;	break;
				case Canvas.DOWN: this.downHeld = 0;	break;
				case Canvas.FIRE: this.fireHeld = 0;	break;
				default: break;
			}
		}
		if (keyCode > 0) {
			switch (keyCode) {
			case 48:// 0
				this.key0Held = 0;
				break;
			case 49:// 1
				this.key1Held = 0;
				break;	
			case 51:// 3
				this.key3Held = 0;
				break;
			case 55:// 7
				this.key7Held = 0;
				break;
			case 57:// 9
				this.key9Held = 0;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 指针按下：
	 * - 处于暂停遮罩时点击任意处：右软键；
	 * - 底部左/右区域：左右软键；
	 * - 对话框显示时：点击三个选项切换说明文字；
	 * - 各菜单界面：点击箭头区域转换为方向键；
	 * - 游戏内：点击底部软键、顶部道具栏，或点击棋盘格子选中方块。
	 */
	public void pointerPressed(int x, int y) {
	// Turns a tap into the same one-shot flags that keyPressed sets. The soft-key zones, 60 by 30
	// pixels in the bottom corners, are checked before the per-state zones. On the top-level main
	// menu the right zone is ignored.
	if (hintPending) {
		hintPending = false;
	}		
	this.pointerX = x;
	this.pointerY = y;
	
	// While the pause cover is up, any tap inside the screen counts as a right soft key; the
	// checks below still run.
	if (pauseOverlay) {
		if (x > 0 && y > 0 && x < screenWidth && y < screenHeight) {
			this.softRight = 1;	
		}
	}
	
	// 底部软键区域
	if ((x > 0) && (x < 60) && (y > screenHeight - 30) && (y < screenHeight)) {
		this.softLeft = 1;		
	} else if ((x > (screenWidth - 60)) && (x < screenWidth) 
			&& (y > (screenHeight - 30)) && (y < screenHeight)
			&& ((this.state != STATE_MAIN_MENU) || (this.characterMenuOpen))) {	
		this.softRight = 1;						
	}
	
	if (purchaseThread.paused) {	
		// In dialog 3 at flowState 0, three 20-pixel-wide targets sit at a quarter, a half and
		// three quarters of the width, between y 30 and 70. Each picks promoIndex 0, 1 or 2 and
		// wraps that item's description at 200 pixels when musicOn, sfxOn or vibrateOn
		// respectively is true, or its hint otherwise.
		if ((purchaseThread.dialogType==3) && (purchaseThread.flowState==0)) {
		  	if ((x > screenWidth / 4 - 10) && (x < screenWidth / 4 + 10)				
	  		  	&& (y > 30) && (y < 70)) {			
	  			purchaseThread.promoIndex = 0;
	  			if (this.musicOn) {
					wrapText(purchaseThread.itemDescriptions[purchaseThread.promoIndex], 200);
	  			} else {	
					wrapText(purchaseThread.itemHints[purchaseThread.promoIndex], 200);
	  			}	
		  	} else if ((x > screenWidth/2  - 10) && (x < screenWidth / 2 + 10)	
					 	&& (y > 30) && (y < 70)) {		
	  			purchaseThread.promoIndex = 1;	
	  			if (this.sfxOn) {
					wrapText(purchaseThread.itemDescriptions[purchaseThread.promoIndex], 200);
	  			} else {	
					wrapText(purchaseThread.itemHints[purchaseThread.promoIndex], 200);
	  			}	
		  	} else if ((x > screenWidth/ 4 * 3 - 10) && (x < screenWidth/ 4 * 3 + 10)	
					 	&& (y > 30) && (y < 70)) {	
	  			purchaseThread.promoIndex = 2;		
	  			if (this.vibrateOn) {
					wrapText(purchaseThread.itemDescriptions[purchaseThread.promoIndex], 200);
	  			} else {	
					wrapText(purchaseThread.itemHints[purchaseThread.promoIndex], 200);
	  			}	
		  	}			
		}		
	
	//主菜单
	} else if (this.state == STATE_MAIN_MENU) {	
		if (this.characterMenuOpen) {	
			if (difficultyMenuOpen) {
	 			// In the difficulty panel the left box gives 1, and both the centre and right
	 			// boxes give 2. Each box is 40 pixels wide and spans screenHeight / 2 + 25 to +
	 			// 55.
	 			if ((x > (screenWidth >> 1) - 40 - 20) && (x < (screenWidth >> 1) - 40 + 20)	 			
	 					&& (y > screenHeight / 2 + 25) && (y < screenHeight / 2 + 55)) {
	 				difficulty = 1;
	 			} else if ((x > (screenWidth >> 1) - 20) && (x < (screenWidth >> 1) + 20)	 			
	 					&& (y > screenHeight / 2 + 25) && (y < screenHeight / 2 + 55)) {
	 				difficulty = 2;
	 			} else if ((x > (screenWidth >> 1) + 40 - 20) && (x < (screenWidth >> 1) + 40 + 20)	 			
	 					&& (y > screenHeight / 2 + 25) && (y < screenHeight / 2 + 55)) {
	 				difficulty = 2;
	 			}
			}						
			// The arrow zones are 40 by 40 pixels, 60 to 100 pixels either side of the centre,
			// matching the arrows drawn by drawSelectionScreen.
			if ((x > (screenWidth >> 1) -100) && (x < (screenWidth >> 1) - 60)
					&& (y > (screenHeight / 2 -20)) && (y < (screenHeight / 2 +20))) {	
				this.moveLeft = 1; 
	 		} else if ((x > (screenWidth >> 1) +60 ) && (x < (screenWidth >> 1) + 100)	 			
	 					&& (y > (screenHeight / 2 -20)) && (y < (screenHeight / 2 +20))) {
				this.moveRight = 1; 
			}		
		} else {
			// Three 30-pixel bands at x 35 to 118 sit around screenHeight - 150. On a
			// 320-pixel-high screen, y 140 to 170 moves up, 170 to 200 confirms, and 200 to 230
			// moves down.
			if ((x > 35) && (x < 118) &&
					(y > screenHeight - 150-30) && (y < screenHeight - 150)) {								
				this.moveUp = 1; 
	 		} else if ((x > 35) && (x < 118) &&
	 					(y > screenHeight - 150 + 30) && (y < screenHeight - 150 + 60)) {		
				this.moveDown = 1; 
	 		} else if ((x > 35) && (x < 118) &&
	 					(y > screenHeight - 150) && (y < screenHeight - 150 + 30)) {		 			
				this.fire = 1; 
	 		}	
		}
	} else if (this.state == STATE_GALLERY) {	
		if (this.characterMenuOpen) {				
			if ((x > (screenWidth >> 1) -100) && (x < (screenWidth >> 1) - 60)
					&& (y > (screenHeight / 2 -20)) && (y < (screenHeight / 2 +20))) {	
				this.moveLeft = 1; 
	 		} else if ((x > (screenWidth >> 1) +60 ) && (x < (screenWidth >> 1) + 100)	 			
	 					&& (y > (screenHeight / 2 -20)) && (y < (screenHeight / 2 +20))) {
				this.moveRight = 1; 
			}		
		} else {
			// Gallery arrow zones are 30 pixels wide, 90 to 120 pixels either side of the centre,
			// around the arrows drawn by drawGalleryScreen.
			if ((x > (screenWidth >> 1) -120) && (x < (screenWidth >> 1) - 90)
					&& (y > (screenHeight / 2 -20)) && (y < (screenHeight / 2 +20))) {	
				this.moveLeft = 1; 
	 		} else if ((x > (screenWidth >> 1) +90 ) && (x < (screenWidth >> 1) + 120)	 			
	 					&& (y > (screenHeight / 2 -20)) && (y < (screenHeight / 2 +20))) {
				this.moveRight = 1; 
			}		
		}		
	} else if (this.state == STATE_HELP) {		
		// The help page's arrow zones are 40 by 40 pixels, 60 to 100 pixels above and below the
		// centre, where drawTextScreen puts its arrows.
		if ((x > (screenWidth >> 1) - 20) && (x < (screenWidth >> 1) + 20)	 			
	 			&& (y > (screenHeight / 2 - 100)) && (y < (screenHeight / 2 - 60))) {
			this.moveUp = 1; 
		} else if ((x > (screenWidth >> 1) - 20) && (x < (screenWidth >> 1) + 20)	 			
 				&& (y > (screenHeight / 2 + 60)) && (y < (screenHeight / 2 + 100))) {
			this.moveDown = 1; 
		}		
	} else if (this.state == STATE_SOUND) {		
		if ((x > (screenWidth >> 1) -70) && (x < (screenWidth >> 1) - 40)	 			
				&& (y > (screenHeight / 2 - 20)) && (y < (screenHeight / 2 + 20))) {
			this.moveLeft = 1; 
		} else if ((x > (screenWidth >> 1) + 40) && (x < (screenWidth >> 1) + 70)	 			
	 			&& (y > (screenHeight / 2 - 20)) && (y < (screenHeight / 2 + 20))) {
			this.moveRight = 1; 
		}
	} else if (this.state == STATE_GAME) {
		if (this.characterMenuOpen) {			 
	 		if ((x > 0) && (x < 40) 
	 				&& (y > screenHeight - 30) && (y < screenHeight)) {
				this.softLeft = 1;		
			} else if (((x > (screenWidth - 40)) && (x < (screenWidth))) 
					&& (y > (screenHeight - 30)) && (y < (screenHeight))) {
				this.softRight = 1;				
			}
		}
		else {
	 		if (this.boardCleared) {							//过关后点击任意处确认
	 	 		if ((x > 0) && (x < screenWidth)		
	 	 				&& (y > 0) && (y < screenHeight)) {	 
	 	 			this.fire = 1;		
	 	 		}					
	 		} else if (messageShowing) {				//消息面板显示中
	 	 		// A tap while a message shows sets both moveDown and fire.
	 	 		if ((x > 0) && (x < screenWidth)		
	 	 				&& (y > 0) && (y < screenHeight)) {	 
	 				this.moveDown = 1; 		
	 	 			this.fire = 1;	
	 	 		}	
			} else if (!failed) {
				// With no message showing and play not failed, the checks run in order: the 40 by
				// 20 soft-key corners, then the top 30 pixels split into thirds for the 1-key,
				// 3-key and *-key items, and finally the board cells.
				if ((x > 0) && (x < 40)		
		 				&& (y > (screenHeight - 20)) && (y < (screenHeight))) {	
					this.softLeft = 1;		
				} else if (((x > (screenWidth - 40)) && (x < (screenWidth)))	
		 				&& (y > screenHeight - 20) && (y < screenHeight)) {	
	  				this.softRight = 1;				
				} else if ((x > (0)) && (x < screenWidth / 3)	 
		 				&& (y > 0) && (y < 30)) {
	  				this.shuffleRequest = 1;							
				} else if ((x > (screenWidth / 3)) && (x < screenWidth / 3 * 2)	
		 				&& (y > 0) && (y < 30)) {
	  				this.hintRequest = 1;							
				} else if ((x > (screenWidth / 3 * 2)) && (x < screenWidth)	
		 				&& (y > 0) && (y < 30)) {
	  				this.timeRequest = 1;
				} else {
					// 点击棋盘格子
					for (int k = 1; k < this.rows-1; k++) {
						for (int p = 1; p < this.cols-1; p++) {
	 						// Cell (k, p) covers x strictly between boardX + (p - 1) * 30 and
	 						// boardX + p * 30, and likewise in y from boardY. A tap at (50, 60)
	 						// lands in row 1, column 2, while a tap on a cell's edge pixel matches
	 						// no cell. The tap moves the active cursor there and sets fire, so
	 						// processSelection treats it like a confirm key on that cell.
	 						if ((x > boardX + ((p - 1)*cellWidth)) && (x < boardX + (p*cellWidth))	 
	 								&& (y > boardY + ((k - 1)*cellHeight)) && (y < boardY + (k*cellHeight))) {		
	 							if (firstCell[0] == 0) {
	 								firstCell[1] = k;
	 								firstCell[2] = p;
	 							} else {
	 								secondCell[1] = k;
	 								secondCell[2] = p; 
	 							}
	 							this.fire = 1; 	
	 							return;
	  						}
	  					}
	  				}					
	  			}
	 		}
		}
	}
}

	/** 指针抬起（不做处理） */
	public void pointerReleased(int x, int y) {
	}

	/** 清除本帧的按键与触摸单击标志 */
	public void clearActionFlags() {
		// Resets every one-shot flag but none of the held flags; showNotify clears those as well.
		this.keyDown = 0;
		this.moveUp = 0;this.moveDown = 0;this.moveLeft = 0;this.moveRight = 0; 
		this.softLeft = 0;
		this.fire = 0;
		this.softRight = 0;
		this.shuffleRequest = 0;
		this.hintRequest = 0;
		this.key0Request = 0;
		this.pauseRequest = 0;
		this.key9Request = 0;
		this.timeRequest = 0;
	}

	/** 显示回调：清空输入状态 */
	public void showNotify() {
		// With all input state cleared here, a key that was down when the canvas was hidden does
		// not stay held.
		visible = true;
		clearActionFlags();
		upHeld=0;downHeld=0;leftHeld=0;rightHeld=0;fireHeld=0;
		key1Held=0;key3Held=0;key0Held=0;key7Held=0;key9Held=0;
	}

	/** 隐藏回调：在游戏中时显示暂停覆盖层 */
	public void hideNotify() {
		// Skipped during STATE_LOADING; otherwise showPauseOverlay decides whether the cover
		// appears.
		if ((state != STATE_LOADING) && visible) {
			showPauseOverlay();
		}
	}

	/** 开启暂停覆盖（仅在游戏内、无对话框、无消息、未失败且未过关时） */
	public void showPauseOverlay() {
		// The cover is set only in STATE_GAME with no purchase dialog and no message showing,
		// while play is neither failed nor cleared.
		if (state == STATE_GAME) {
			if (!purchaseThread.paused) {
				if (!messageShowing) {
					if (!failed) {
						if (!boardCleared) {
							if (!messageShowing) {
								pauseOverlay = true;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 设置默认进度，再从 RMS 读出存档（如有）。
	 */
	public void loadRecords() {
		// Defaults are set first, so with no record only character 0 is unlocked, every toggle is
		// on, and the intro and tutorial are pending. If reading fails partway, fields read before
		// the failure keep their new values and the rest keep these defaults.
		for (int i = 0; i < this.levelStats.length; i++) {
			this.levelStats[i][0] = 0;
			this.levelStats[i][1] = 0;
			this.levelStats[i][2] = 0;		
			this.levelStats[i][3] = 0;
		}		

		this.levelStats[0][0] = 1;	//第一个角色默认解锁	
		
		musicOn = true;
		sfxOn = true;
		vibrateOn = true;		
		introPending = true;
		tutorialOn = true;
		savedFlag = false;		
		try {   
			RecordStore store = RecordStore.openRecordStore("Linksave", true);			
			RecordEnumeration enumeration = store.enumerateRecords(null, null, true);
			// saveRecords keeps a single record, the first one, so this reads it the same way.
			if (enumeration.hasNextElement()) {
			  	int index = enumeration.nextRecordId();			  	
			  	ByteArrayInputStream buffer = new ByteArrayInputStream(store.getRecord(index));
			  	DataInputStream inStream = new DataInputStream(buffer);
				// The record is 122 bytes. It holds 20 ints of levelStats (unlocked, level, score
				// and flag for each of 5 characters), a boolean, six ints, the three item counts
				// as ints, and five booleans. saveRecords writes the same fields in the same
				// order.
				for (int i = 0; i < this.levelStats.length; i++) {
					this.levelStats[i][0] = inStream.readInt();
					this.levelStats[i][1] = inStream.readInt();	
					this.levelStats[i][2] = inStream.readInt();
					this.levelStats[i][3] = inStream.readInt();
				}

				endlessMode = inStream.readBoolean();
				this.totalScore = inStream.readInt();
	  		 	this.bestTime = inStream.readInt();
	  		 	this.gamesPlayed = inStream.readInt();
         	 	this.bestScore = inStream.readInt();
        	 	this.maxCombo = inStream.readInt();
			 	this.playerLevel = inStream.readInt();
			 
			    this.shuffleCount = inStream.readInt();
			    this.hintCount = inStream.readInt();
			    this.timeBonusCount = inStream.readInt();

			    musicOn = inStream.readBoolean();
			    sfxOn = inStream.readBoolean();
			    vibrateOn = inStream.readBoolean();		
			    savedFlag = inStream.readBoolean();
			    introPending = inStream.readBoolean();
			    // A saved introPending of false also turns the tutorial off.
			    if (!introPending) {
			    	tutorialOn = false;
			    }
			}
			enumeration.destroy();
			store.closeRecordStore();			
		} catch (Exception e) {
	        System.out.println("error in loadRmsData--" + e.toString());
	    }
	}

	/**
	 * 保存当前全部进度与选项到 RMS。
	 */
  public void saveRecords() {
      try {
		  // Serialises the fields in exactly loadRecords' order, then overwrites the store's first
		  // record if one exists or adds one otherwise. Any exception is printed and the save is
		  // abandoned.
		  ByteArrayOutputStream buffer = new ByteArrayOutputStream();
          DataOutputStream outStream = new DataOutputStream(buffer);		  
		  for (int i = 0; i < this.levelStats.length; i++ ) {
		      outStream.writeInt(this.levelStats[i][0]);
		      outStream.writeInt(this.levelStats[i][1]);
		      outStream.writeInt(this.levelStats[i][2]);
		      outStream.writeInt(this.levelStats[i][3]);
		  }		  

          outStream.writeBoolean(endlessMode);	          
	      outStream.writeInt(this.totalScore);
	      outStream.writeInt(bestTime);	 	        
	      outStream.writeInt(gamesPlayed);
	      outStream.writeInt(bestScore);
	      outStream.writeInt(maxCombo);
	      outStream.writeInt(playerLevel);
	         
		  outStream.writeInt(this.shuffleCount);
		  outStream.writeInt(this.hintCount);
		  outStream.writeInt(this.timeBonusCount);
		  outStream.writeBoolean(musicOn);
		  outStream.writeBoolean(sfxOn);
		  outStream.writeBoolean(vibrateOn);		
		  outStream.writeBoolean(savedFlag);
		  outStream.writeBoolean(introPending);

          byte[] data = buffer.toByteArray();
          RecordStore store = RecordStore.openRecordStore("Linksave", true);
    	  RecordEnumeration enumeration = store.enumerateRecords(null, null, true);
    	  enumeration.reset();
    	  if (enumeration.hasNextElement()) {
    	      store.setRecord(enumeration.nextRecordId(), data, 0, data.length);
    	  } else {
    	      store.addRecord(data, 0, data.length);
    	  }
 		  enumeration.destroy();
		  store.closeRecordStore();		 
      } catch (Exception e) {
          System.out.println("error in storeData--" + e.toString());	
      }
  }

	// ==== 通用绘制辅助 ====================================================
	/** 盘面背景 */
	private void drawBoardBackdrop(Graphics g) {
		// imgScene is centred with anchor 17 and must be loaded before the game screen paints.
		g.drawImage(this.imgScene, (screenWidth >> 1), (screenHeight - this.imgScene.getHeight()) >> 1, 17);	
	}

	/** 以“左-中-右”拼接方式绘制一条横栏 */
	private void drawSegmentBar(Graphics g, int x, int y, int segments) {
		// Piece i is drawn at x + 13 * i: the left cap for i = 0, the right cap for the last
		// piece, and the middle piece in between. With segments 1 only the left cap appears.
		for (int i = 0; i < segments; i++) {
			if (i == 0) {
			    g.drawImage(imgBarLeft, x, y, 20);	
			} else if (i == segments-1) {			  
			  	g.drawImage(imgRightFrame, x+13*i, y, 20);
			} else {		
		  	  	g.drawImage(imgCardFrame, x+i*13, y, 20);		
		    }
		}
	}
	
	/** 菜单背景 */
	private void drawBackground(Graphics g) {
		g.drawImage(this.imgMenuBackground, 0, 0, 20);
	}

	//标题栏与当前菜单文字
	private void drawHeader(Graphics g) {	 	
		// The header plate sits at y 14, with the current label from imgWord at y 24; it is the
		// same nine-row sheet that drawMainMenu uses.
		g.drawImage(this.imgCardFrameWide, (screenWidth - this.imgCardFrameWide.getWidth()) >> 1, 14, 20);
		drawTileFrame(g, (screenWidth-this.imgWord.getWidth()) >> 1, 
				24,
				this.imgWord.getWidth(),this.imgWord.getHeight()/9,
				wordOffset,
				imgWord);
	}

	/** 弹窗底色、边框与四角装饰，y 为 999 时垂直居中 */
    public void drawPanelBackground(Graphics g, int width, int height, int boxw, int boxh, int y) {
	  // Sizes are in units. The fill is (width - 1) * 18 by (height - 1) * 20 pixels, so the
	  // message panel's 12 by 6 gives 198 by 100. Edges and corners are placed from a wider width
	  // * 18 box, so the fill starts 9 pixels right of the left corner. boxw pieces step 6 pixels
	  // along the top and bottom edges, boxh pieces step 6 pixels down the sides, and four 20 by
	  // 18 corners from imgFrame go last.
	  if (y == 999) {
		  g.setColor(0xFA546C);
		  g.fillRect((screenWidth-(width-1)*18) >> 1, (screenHeight-(height-1)*20) >> 1, (width-1)*18, (height-1)*20);
	    
		  //上下边
		  for (int j= 0; j<boxw; j++) {
		  	  drawTileFrame(g, ((screenWidth-width*18) >> 1) + 18 + j*6,
			  			((screenHeight - height*20) >> 1) + 5,
			  			6, 12, 0, imgFrameSmall);
	  	  	  drawTileFrame(g, ((screenWidth-width*18) >> 1) + 18 + j*6,
	  	  				((screenHeight - height*20) >> 1) + 1 + (height-1)*20,
		  			6, 12, 1, imgFrameSmall);
	  	  }
		  
		  //左右边 
	  	  for (int j= 0; j<boxh; j++) {
	  		drawTileFrame(g, ((screenWidth-width*18) >> 1) + 5,
	  				((screenHeight - height*20) >> 1) + 20 - 2 + j*6,
	  				12, 6, 3, imgFrameSmall);	  	  	
	  		drawTileFrame(g, ((screenWidth-width*18) >> 1) + 3 + (width-1)*18,
	  				((screenHeight - height*20) >> 1) + 20 - 2 + j*6,		
		  			12, 6, 1, imgFrameSmall);
	  	  }
	  	  
	  	  drawTileFrame(g, (screenWidth - width*18) >> 1, (screenHeight - height*20) >> 1,
	  			20, 18, 0, imgFrame);
	  	  drawTileFrame(g, (screenWidth - width*18) >> 1, ((screenHeight - height*20) >> 1) + (height-1)*20,
		  			20, 18, 2, imgFrame);
	  	  drawTileFrame(g, ((screenWidth - width*18) >> 1) + (width-1)*18, (screenHeight - height*20) >> 1,
		  			20, 18, 1, imgFrame);
	  	  drawTileFrame(g, ((screenWidth - width*18) >> 1) + (width-1)*18, ((screenHeight - height*20) >> 1) + (height-1)*20,		  			
		  			20, 18, 3, imgFrame);   
	  } else {
		  g.setColor(0xFA546C);
		  // When y is not 999 it is the panel's top edge; the fill starts 10 pixels below it.
		  g.fillRect((screenWidth-(width-1)*18) >> 1, y+10, (width-1)*18, (height-1)*20);
	 
		  //上下边
		  for (int j= 0; j<boxw; j++) {
		  	  drawTileFrame(g, ((screenWidth-width*18) >> 1) + 18 + j*6,
			  			y + 5,
			  			6, 12, 0, imgFrameSmall);
	  	  	  drawTileFrame(g, ((screenWidth-width*18) >> 1) + 18 + j*6,
	  	  				y + 1 + (height-1)*20,
		  			6, 12, 1, imgFrameSmall);
		  }
	  
		  //左右边 
		  for (int j= 0; j<boxh; j++) {
	  		drawTileFrame(g, ((screenWidth-width*18) >> 1) + 5,
	  				y + 20 - 2 + j*6,
	  				12, 6, 3, imgFrameSmall);	  	  	
	  		drawTileFrame(g, ((screenWidth-width*18) >> 1) + 3 + (width-1)*18,
	  				y + 20 - 2 + j*6,		
		  			12, 6, 1, imgFrameSmall);
		  }
	  
	  	  drawTileFrame(g, (screenWidth - width*18) >> 1, y,
	  			20, 18, 0, imgFrame);
	  	  drawTileFrame(g, (screenWidth - width*18) >> 1, y + (height-1)*20,
		  			20, 18, 2, imgFrame);
	  	  drawTileFrame(g, ((screenWidth - width*18) >> 1) + (width-1)*18, y,
		  			20, 18, 1, imgFrame);
	  	  drawTileFrame(g, ((screenWidth - width*18) >> 1) + (width-1)*18, y + (height-1)*20,		  			
		  			20, 18, 3, imgFrame);    
	  }
	}

	/** 在右下角绘制按钮 */
	public void drawRightButton(Graphics g) {
		// Both corner buttons are hidden while purchaseThread is paused. The label is a 36 by 18
		// frame of imgOkBack: frame 1 on the right button and frame 0 on the left.
		if (!purchaseThread.paused ) {
		  	g.drawImage(imgButton,  screenWidth-imgButton.getWidth(),  screenHeight-imgButton.getHeight(), 20);    
		  	drawTileFrame(g, (screenWidth  - 68)+16, screenHeight-23, 36, 18, 1, imgOkBack);
		}  	
	}

	/** 在左下角绘制按钮 */
	public void drawLeftButton(Graphics g) {
	 	if (!purchaseThread.paused ) {
		  	g.drawImage(imgButton,  0,  screenHeight-imgButton.getHeight(), 20);
		  	drawTileFrame(g, 16, screenHeight-23, 36, 18, 0, imgOkBack);		  	 	
	 	}
	}
}

/*
 * Starts the game as a MIDlet: the constructor takes this MIDlet's Display and hands it, with the
 * MIDlet itself, to a new LinkCanvas that runs the game. Lifecycle calls forward to that engine,
 * showing its canvas on start and its pause overlay on pause. destroyApp saves the engine's
 * records and then drops the engine, so no method that uses engine may run after it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet类, 游戏入口
 */

public class Game extends MIDlet {

    /* Display实例, MIDlet的关键对象 */
    Display display;
    /* LinkCanvas实例, 游戏引擎*/
    LinkCanvas engine = null;

    /**
     * MIDlet构造方法
     */
    public Game() {
        this.display = Display.getDisplay(this);
        // 初始化LinkCanvas实例
        this.engine = new LinkCanvas(this, this.display);
    }

    /**
     * MIDlet开始运行
     *
     * @throws MIDletStateChangeException
     */
    public void startApp() throws MIDletStateChangeException {
        if (this.engine.visible) this.engine.showCanvas();  // 显示主界面
    }

    /**
     * 暂停运行, 等待返回
     */
    public void pauseApp() {
        this.engine.showPauseOverlay();  // 显示暂停提示界面
        this.notifyPaused();  // 通知进入暂停状态
    }

    /**
     * MIDlet退出, 清理数据
     */
    public void exit() {
        // destroyApp runs first so records are saved while the MIDlet is still alive;
        // notifyDestroyed then tells the platform the MIDlet is done.
        this.destroyApp(true);
        this.notifyDestroyed();
    }

    /**
     * 退出前保存记录并释放引擎
     */
    public void destroyApp(boolean unconditional) {
        // 结束数据清理
        if (this.engine.bestScore == this.engine.bombSmsTotal) this.engine.bestScore  = 0;
        if (this.engine.maxCombo == this.engine.shuffleSmsTotal) this.engine.maxCombo = 0;
        if (this.engine.maxCombo == this.engine.shuffleSmsTotal) this.engine.maxCombo = 0;
        if (this.engine.totalScore == this.engine.startLevel) this.engine.endlessMode = true;

        this.engine.saveRecords();
        this.display.setCurrent(null);
        this.engine = null;
    }
}

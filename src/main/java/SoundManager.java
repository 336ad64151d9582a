/*
 * Plays short feedback sounds through three MMAPI players loaded once at construction: a right and
 * a wrong WAV clip and an over MIDI clip. Each play method checks the shared static soundOn
 * switch, stops every player, flags its slot in states, rewinds its player and starts it, so only
 * one clip sounds at a time. updateStates rebuilds the flags from the players' actual states,
 * since a clip that ends by itself never clears its own flag.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 播放声音类
 */

public class SoundManager {

    /** 全局音效开关 */
    static boolean soundOn  = true;
    /** 播放器实例 */
    Player rightPlayer = null, extraPlayer = null;
    Player overPlayer  = null, wrongPlayer = null;
    /** 声音状态说明数组, 0=close, 1=open
     * 0x00: rightPlayer状态
     * 0x01: extraPlayer状态, 未使用这个索引
     * 0x02: overPlayer状态
     * 0x03: wrongPlayer状态
     */
    static final int stateCount = 4;
    /**
     * Indexed by clip: 0 right, 2 over, 3 wrong; slot 1 has no player assigned here.
     */
    byte[] states;
    /** 是否已经载入 */
    boolean loaded = false;

    /**
     * 构造函数
     */
    public SoundManager() {
        loadSounds();
        // 初始化state为0
        this.states = new byte[stateCount];
        clearStates();
    }

    /**
     * 载入声音
     */
    private void loadSounds() {
        // Each player loads in its own try block, so a failure leaves only that player null.
        try {
            // 初始化rightPlayer
            this.rightPlayer = Manager.createPlayer(getClass().getResourceAsStream("/right.wav"), "audio/x-wav");
            // realize then prefetch acquire the media and its resources up front so a later start
            // begins with little delay.
            this.rightPlayer.realize();  // 实现rightPlayer
            this.rightPlayer.prefetch();
            VolumeControl rightVol = (VolumeControl)rightPlayer.getControl("VolumeControl");
            // Level is on the 0 to 100 scale; if the device offers no VolumeControl the default
            // level stays. The wrong clip gets no level set.
            if (rightVol != null) rightVol.setLevel(80);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 初始化wrongPlayer
            this.wrongPlayer = Manager.createPlayer(getClass().getResourceAsStream("/wrong.wav"), "audio/x-wav");
            this.wrongPlayer.realize();
            this.wrongPlayer.prefetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 初始化overPlayer
            this.overPlayer = Manager.createPlayer(getClass().getResourceAsStream("/over.mid"), "audio/midi");
            this.overPlayer.realize();
            this.overPlayer.prefetch();
            VolumeControl overVol = (VolumeControl)overPlayer.getControl("VolumeControl");
            if (overVol != null) overVol.setLevel(80);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除播放器的状态数组
     */
    private void clearStates() {
        for (int i = 0; i < stateCount; i ++)
            states[i] = 0;  // 0=close, 1=open
    }

    /**
     * 更新sound的状态, 以保证多次调用的准确性
     */
    public void updateStates() {
        // Every slot is reset first, so a missing player or one in any other state reads as idle.
        clearStates();  // 清除所有声音播放状态

        // 根据播放器当前状态记录是否正在播放
        if (rightPlayer != null && rightPlayer.getState() == Player.PREFETCHED) {
            // A prefetched player is stopped and ready, so its slot stays 0; only STARTED marks it
            // playing, and any other state keeps the cleared 0.
            states[0] = 0;
        
        } else if (rightPlayer != null && rightPlayer.getState() == Player.STARTED) {
            states[0] = 1;
        }
        if (overPlayer != null && overPlayer.getState() == Player.PREFETCHED) {
            states[2] = 0;

        } else if (overPlayer != null && overPlayer.getState() == Player.STARTED) {
            states[2] = 1;
        }
        if (wrongPlayer != null && wrongPlayer.getState() == Player.PREFETCHED) {
            states[3] = 0;

        } else if (wrongPlayer != null && wrongPlayer.getState() == Player.STARTED) {
            states[3] = 1;
        }
    }

    /**
     * 播放right声音
     */
    public void playRight() {
        // With sound off this returns before stopAll, so a clip already playing keeps going.
        if (!soundOn) return;

        try {
            stopAll();  // 停止播放所有声音

            // The flag is set before start; if start throws, the flag stays 1 until updateStates
            // runs. A null player also lands in the catch.
            states[0] = 1;  // 表示正在播放
            // stop keeps the media position, so rewinding to 0 makes each call play the clip from
            // its beginning.
            rightPlayer.setMediaTime(0);
            rightPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放over声音
     */
    public void playOver() {
        if (!soundOn) return;

        try {
            stopAll();  // 停止播放所有声音

            states[2] = 1;  // 表示正在播放
            overPlayer.setMediaTime(0);
            overPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放wrong声音
     */
    public void playWrong() {
        if (!soundOn) return;

        try {
            stopAll();  // 停止播放所有声音

            states[3] = 1;  // 表示正在播放
            wrongPlayer.setMediaTime(0);
            wrongPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止all的声音播放
     */
    public void stopAll() {
        // Each stop has its own try so one failing player does not leave the rest playing;
        // stopping a player that is not started does nothing.
        if (rightPlayer != null)
            try {
                rightPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (extraPlayer != null)
            try {
                extraPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (overPlayer != null)
            try {
                overPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (wrongPlayer != null)
            try {
                wrongPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}

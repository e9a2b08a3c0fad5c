/*
 * Runs a full-screen 240x320 MIDP canvas that owns every game screen and hands paint and key
 * events to whichever one is in currentScreen. A Timer schedules RepaintTask every 50 ms, and
 * requestRepaint pairs with paint through the needsRepaint flag. hideNotify and showNotify stop
 * and restart that timer, and hideNotify moves the active screen into a fixed state while keeping
 * the old one in returnState. The canvas also holds shared progress: player stats, seven
 * characters and six-entry score, stat and unlock arrays. loadGame and saveGame keep that progress
 * in a record store using one fixed binary order. Around these sit helpers for random draws, text
 * wrapping, clipped sprite drawing, a pool of image slots and MIDI playback.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

final class MahjongCanvas extends Canvas {
   /**
    * Checked after each frame that requestRepaint asks for; once true, that frame cancels the
    * timer and calls notifyDestroyed on midlet.
    */
   public static boolean exitRequested = false;
   /**
    * Static and assigned by the constructor; requestRepaint uses it to end the MIDlet.
    */
   public static MainMIDlet midlet = null;
   public Graphics graphics = null;
   /**
    * imageCount is the number of slots loadImage has handed out since the last clearImages;
    * imageIndex is the 1-based cursor that nextImage advances and wraps within that count.
    */
   private short imageCount = 0;
   private short imageIndex = 0;
   /**
    * A fixed pool of 50 Sprite objects created once in the constructor; loading replaces only each
    * slot's image, so more than 50 loadImage calls between clearImages calls run past the array.
    */
   private Sprite[] images = null;
   /**
    * Receives every paint and key event. paint, hideNotify and the key handlers use it without a
    * null check, so it must be set before the canvas is shown; requestRepaint skips frames while
    * it is null.
    */
   public BaseCanvas currentScreen = null;
   /**
    * Gate between requestRepaint and paint: it is set just before a requested repaint and cleared
    * when paint finishes, so paint calls the system makes on its own draw nothing.
    */
   private boolean needsRepaint;
   BattleScreen battleScreen = null;
   CasinoScreen casinoScreen = null;
   TownScene mapScreen = null;
   FightScreen fightScreen = null;
   MahjongHelpScreen menuScreen = null;
   private ResourceLoader loader = null;
   LoadingScene loadingScene = null;
   public Font largeFont;
   public Font smallFont;
   public Font normalFont;
   public PlayerStats playerStats;
   /**
    * Seven entries filled by the constructor; loadGame, saveGame and resetGame loop over its full
    * length, so its size is part of the save layout.
    */
   public Character[] characters = new Character[7];
   public int counter = 0;
   public boolean gameFlag = false;
   public DialogBox optionMenu;
   /**
    * Six ints stored in the save right after the six scores; changing the length shifts every
    * later field of existing saves.
    */
   public int[] statValues = new int[6];
   public int[] levelSteps = new int[]{100, 200, 300, 400, 500, 600};
   /**
    * Six ints saved directly after the two playerStats ints.
    */
   public int[] scores = new int[6];
   public int[] prizeValues = new int[]{1000, 2000, 3000, 4000, 5000, 10000};
   /**
    * Kept apart from the money in playerStats; both are saved, and resetGame sets this one to 0
    * while playerStats gets 10000.
    */
   public int money = 0;
   public int points = 0;
   public int[] levelRewards = new int[]{0, 1000, 2000, 3000, 4000, 5000};
   /**
    * Six booleans saved after money and points; resetGame clears them all, independently of each
    * character's own unlocked flag.
    */
   public boolean[] unlocked = new boolean[6];
   public int[] slots = new int[]{-1, -1, -1, -1, -1};
   public boolean paused = false;
   public boolean active = true;
   /**
    * Each outer entry is one scripted conversation and each inner string is one line of it; every
    * line begins with a 0 or 1 prefix ahead of the escaped text.
    */
   public String[][] dialogTexts = new String[][]{{"1\uff1a\u4eca\u5929\u662f\u4f60\u53ef\u4ee5\u8fdb\u5165\u9ebb\u5c06\u9986\u7684\u65e5\u5b50\uff0c\u4e5f\u5e94\u8be5\u51fa\u53bb\u8bd5\u70bc\u4e00\u756a\u4e86\uff0c\u8fd9\u662f\u4f60\u7684\u672c\u91d1\u3002"},
         {"1\uff1a\u5bf9\u4e86\uff0c\u4f60\u62ff\u7740\u8fd9\u5c01\u4fe1\u53bb\u9ebb\u5c06\u534f\u4f1a\uff0c\u4ed6\u4eec\u4f1a\u514d\u8d39\u6559\u4f60\u5077\u5929\u6362\u65e5\u8fd9\u4e2a\u6280\u80fd\uff0c\u6211\u80fd\u5e2e\u4f60\u7684\u4e5f\u5c31\u53ea\u6709\u8fd9\u4e9b\u4e86\uff0c\u4ee5\u540e\u600e\u4e48\u6837\u5c31\u770b\u4f60\u81ea\u5df1\u4e86\uff01",
               "0\uff1a\u6211\u77e5\u9053\u4e86\uff0c\u60a8\u5c31\u7b49\u7740\u6211\u7684\u597d\u6d88\u606f\u5427\uff01"},
         {"0\uff1a\u7d2f\u6b7b\u6211\u4e86\uff0c\u4eca\u665a\u8981\u597d\u597d\u4f11\u606f\uff0c\u660e\u65e5\u518d\u6218\uff01Zzz\u2026\u2026Zzz\u2026"},
         {"0\uff1a\u4eca\u5929\u73a9\u7684\u771f\u75db\u5feb\uff0c\u8be5\u597d\u597d\u4f11\u606f\u4e00\u4e0b\u4e86\uff01Zzz\u2026\u2026Zzz\u2026"},
         {"0\uff1a\u4eca\u5929\u72b6\u6001\u4e0d\u9519\uff0c\u53bb\u627e\u54ea\u4f4d\u7f8e\u5973\u73a9\u5462\uff1f "},
         {"0\uff1a\u4eca\u5929\u662f\u4e2a\u597d\u65e5\u5b50\uff0c\u53bb\u73a9\u4e24\u76d8\u5427\uff01"},
         {"1\uff1a\u624b\u5934\u7d27\u7684\u65f6\u5019\u5c31\u53bb\u8d4c\u9986\u8d4c\u4e24\u628a\uff0c\u4e0d\u8fc7\u4e0d\u8981\u592a\u8d2a\u5fc3\uff01"},
         {"1\uff1a\u5982\u679c\u8f93\u5149\u4e86\uff0c\u6e38\u620f\u5c31\u4f1a\u7ed3\u675f\uff0c\u5e73\u65f6\u4e00\u5b9a\u8981\u6ce8\u610f\uff01"},
         {"1\uff1a\u9001\u793c\u7269\u4e5f\u53ef\u4ee5\u63d0\u5347\u597d\u611f\u5ea6\uff0c\u63d0\u5347\u591a\u5c11\u8fd8\u8981\u770b\u793c\u7269\u7684\u6210\u8272\u600e\u4e48\u6837\uff01"},
         {"1\uff1a\u4f60\u53ef\u4ee5\u53bb\u8363\u8a89\u9986\u67e5\u770b\u4f60\u5f53\u524d\u7684\u5149\u8f89\u8bb0\u5f55\uff01"},
         {"1\uff1a\u53ef\u4ee5\u5230\u6742\u8d27\u94fa\u53bb\u8d2d\u4e70\u4e00\u4e9b\u724c\u578b\uff0c\u6709\u65f6\u662f\u5a36\u5230\u7f8e\u5973\u7684\u5fc5\u9700\u54c1\uff01"},
         {"1\uff1a\u6ca1\u6709\u4f53\u529b\u4e86\u5c31\u56de\u6765\u4f11\u606f\uff0c\u6bd5\u7adf\u8fd8\u662f\u5bb6\u91cc\u597d\uff01"},
         {"1\uff1a\u60f3\u628a\u7f8e\u5973\u5a36\u56de\u5bb6\uff0c\u4e0d\u4ec5\u8981\u5728\u9ebb\u5c06\u4e0a\u6218\u80dc\u5979\uff0c\u8fd8\u9700\u8981\u5979\u5bf9\u4f60\u6709\u8db3\u591f\u7684\u597d\u611f\u5ea6!"},
         {"1\uff1a\u9ebb\u5c06\u534f\u4f1a\u53ef\u4ee5\u5b66\u4e60\u6280\u80fd\uff0c\u4e0d\u8fc7\u5b66\u8d39\u4e5f\u4e0d\u4fbf\u5b9c\uff01"},
         {"1\uff1a\u5b66\u4e60\u6280\u80fd\u8981\u5728\u89c4\u5b9a\u65f6\u95f4\u5b8c\u6210\u6311\u6218\uff0c\u5982\u679c\u6311\u6218\u5931\u8d25\u53ef\u662f\u4f1a\u8840\u672c\u65e0\u5f52\u554a\uff01"},
         {"1\uff1a\u724c\u5c40\u5f00\u59cb\u4f60\u53ef\u4ee5\u9009\u62e9\u8981\u80e1\u7684\u724c\u578b\uff0c\u8fd9\u53ef\u4ee5\u63d0\u9ad8\u4f60\u80e1\u5927\u724c\u7684\u51e0\u7387\uff01"},
         {"1\uff1a\u6253\u724c\u65f6\u53ef\u4ee5\u4f7f\u7528\u6280\u80fd\uff0c\u8fd9\u4e9b\u5f80\u5f80\u90fd\u662f\u514b\u654c\u5236\u80dc\u7684\u6cd5\u5b9d\uff01"},
         {"1\uff1a\u4f7f\u7528\u6280\u80fd\u9700\u8981\u6d88\u8017\u4f53\u529b\uff0c\u4e00\u5b9a\u8981\u6ce8\u610f\u5408\u7406\u4f7f\u7528\uff01"},
         {"1\uff1a\u53ea\u8981\u6218\u80dc\u4e00\u4f4d\u7f8e\u5973\u5c31\u53ef\u4ee5\u89e3\u9501\u4e0b\u4e00\u4f4d\uff01"},
         {"1\uff1a\u6e38\u620f\u7684\u6700\u7ec8\u76ee\u6807\u662f\u628a\u4e03\u4f4d\u7f8e\u5973\u5168\u90e8\u5a36\u56de\u5bb6\uff01"},
         {"0\uff1a\u51c9\u98ce\u6709\u4fe1\uff0c\u79cb\u6708\u65e0\u8fb9\uff0c\u4e8f\u6211\u601d\u5a07\u7684\u60c5\u7eea\u597d\u6bd4\u5ea6\u65e5\u5982\u5e74\uff0c\u867d\u7136\u6211\u4e0d\u662f\u7389\u2014\u2014\u6811\u4e34\u98ce\u3001\u6f47\u2014\u2014\u6d12\u501c\u50a5\uff0c\u4f46\u662f\u6211\u6709\u5e7f\u9614\u7684\u80f8\u895f\uff0c\u52a0\u5f3a\u58ee\u7684\u81c2\u8155\u2026\u2026\u771f\u7fa1\u6155\u4f60\u8fd9\u4e48\u5e74\u8f7b\u5c31\u8ba4\u8bc6\u6211\u4e86\uff0c\u8001\u5a46\uff0c\u76f8\u516c\u6765\u4e86\uff01"},
         {"0\uff1a\u6211\u7ec8\u4e8e\u5a36\u5230\u4e86\u4e03\u4f4d\u4f73\u4eba\uff0c\u6211\u4eec\u51b3\u5b9a\u53bb\u9690\u5c45\uff0c\u53bb\u8fc7\u90a3\u79cd\u606c\u4e0d\u77e5\u803b\u3001\u6ca1\u7f9e\u6ca1\u81ca\u7684\u751f\u6d3b\uff01\u6b32\u77e5\u540e\u4e8b\u5982\u4f55\uff0c\u4e14\u542c\u4e0b\u56de\u5206\u89e3\uff01\u5404\u4f4d\u8001\u5a46\u4eec\uff0c\u51fa\u53d1\u55bd\uff01"},
         {"0\uff1a\u80dc\u8d25\u4e43\u8d4c\u5f92\u5e38\u4e8b\uff0c\u770b\u6211\u91cd\u5934\u518d\u6765\uff01"},
         {"1\uff1a\u8fd8\u597d\u6211\u6ca1\u770b\u8d70\u773c\uff0c\u4f60\u8fd8\u6709\u70b9\u5929\u8d4b\uff0c\u9887\u6709\u6211\u5e74\u8f7b\u65f6\u7684\u98ce\u8303\u554a\u3002",
               "0\uff1a\u6211\u6c57\uff0c\u5a18\uff0c\u4f60\u8fd8\u662f\u5148\u544a\u8bc9\u6211\u6280\u80fd\u6709\u4ec0\u4e48\u7528\u5427\uff01",
               "1\uff1a\u6280\u80fd\u5176\u5b9e\u5c31\u662f\u5343\u672f\uff0c\u5728\u4e0e\u7f8e\u5973\u5bf9\u6218\u65f6\uff0c\u4f7f\u7528\u6280\u80fd\u53ef\u4ee5\u5e2e\u52a9\u4f60\u626d\u8f6c\u5c40\u9762\uff0c\u4e0d\u8fc7\u4f7f\u7528\u6280\u80fd\u9700\u8981\u6d88\u8017\u4f53\u529b\uff0c\u5f53\u4f53\u529b\u4e0d\u8db3\u65f6\u5c31\u4e0d\u80fd\u4f7f\u7528\u6280\u80fd\u4e86\u3002",
               "0\uff1a\u90a3\u4e48\u600e\u6837\u624d\u80fd\u6062\u590d\u4f53\u529b\u5462\uff1f",
               "1\uff1a\u5f53\u4f53\u529b\u4e0d\u8db3\u65f6\uff0c\u53ea\u8981\u56de\u5bb6\u6765\u4f11\u606f\u4e00\u665a\uff0c\u5c31\u53ef\u8865\u6ee1\u4e86\u3002",
               "0\uff1a\u770b\u6765\u73a9\u9ebb\u5c06\u4e5f\u8981\u6709\u4e2a\u5ea6\uff0c\u8fc7\u4e00\u6bb5\u65f6\u95f4\u5c31\u8981\u4f11\u606f\u4e00\u4e0b\u554a\u3002",
               "1\uff1a\u6742\u8d27\u94fa\u7684\u8001\u677f\u5a18\u4f1a\u5356\u4e00\u4e9b\u724c\u578b\u9053\u5177\uff0c\u5728\u724c\u5c40\u5f00\u59cb\u65f6\u4f7f\u7528\uff0c\u53ef\u4ee5\u5e2e\u52a9\u4f60\u6293\u5230\u66f4\u597d\u7684\u724c\u578b\u3002",
               "0\uff1a\u6742\u8d27\u94fa\u7adf\u7136\u8fd8\u6709\u8fd9\u6837\u7684\u5b9d\u7269\uff0c\u6211\u4ee5\u524d\u7adf\u7136\u90fd\u4e0d\u77e5\u9053\u3002",
               "1\uff1a\u6211\u53ef\u662f\u8fd9\u91cc\u7684\u767e\u79d1\u5168\u4e66\u554a\uff0c\u6ca1\u6709\u4ec0\u4e48\u79d8\u5bc6\u80fd\u7792\u8fc7\u6211\u7684\u773c\u775b\uff0c\u5c31\u662f\u4e0d\u77e5\u9053\u73b0\u5728\u8fd8\u5356\u4e0d\u5356\uff0c\u4f60\u5148\u53bb\u95ee\u95ee\uff0c\u5982\u679c\u6709\u7684\u8bdd\uff0c\u4e70\u4e00\u4e2a\u4e09\u6697\u523b\u724c\u578b\u56de\u6765\u3002",
               "0\uff1a\u597d\uff0c\u6211\u9a6c\u4e0a\u5c31\u53bb\uff01"},
         {"1\uff1a\u6280\u80fd\u548c\u724c\u578b\u4f60\u90fd\u4e86\u89e3\u4e86\uff0c\u73b0\u5728\u53ef\u4ee5\u53bb\u9ebb\u5c06\u9986\u95ef\u8361\u4e00\u756a\u4e86\u3002",
               "0\uff1a\u5df2\u7ecf\u505a\u597d\u4e86\u4e07\u5168\u7684\u51c6\u5907\uff0c\u770b\u6765\u8fd9\u6b21\u4e03\u4f4d\u4f73\u4eba\u80af\u5b9a\u662f\u6211\u7684\u4e86\u3002",
               "1\uff1a\u636e\u5c0f\u9053\u6d88\u606f\uff0c\u8981\u60f3\u62b1\u5f97\u7f8e\u4eba\u5f52\uff0c\u9700\u8981\u8fbe\u6210\u4e24\u9879\u6761\u4ef6\uff0c\u7b2c\u4e00\uff0c\u5b8c\u6210\u6218\u80dc\u7f8e\u5973\u7684\u6307\u5b9a\u724c\u578b\uff1b\u7b2c\u4e8c\uff0c\u8ba9\u7f8e\u5973\u5bf9\u4f60\u7684\u597d\u611f\u5ea6\u8fbe\u5230100\u3002",
               "0\uff1a\u597d\u611f\u5ea6\uff01\uff1f\u600e\u6837\u624d\u80fd\u589e\u52a0\u597d\u611f\u5ea6\uff1f",
               "1\uff1a\u6218\u80dc\u7f8e\u5973\u4e00\u76d8\u4f1a\u83b7\u5f972\u70b9\u597d\u611f\u5ea6\uff0c\u5f53\u7136\u597d\u611f\u5ea6\u7684\u63d0\u5347\u4e0d\u6b62\u8fd9\u4e00\u79cd\u65b9\u5f0f\uff0c\u7ed9\u7f8e\u5973\u9001\u793c\u4e5f\u4f1a\u63d0\u5347\u597d\u611f\u5ea6\uff0c\u603b\u4e4b\uff0c\u5973\u4eba\u7684\u5fc3\u601d\u9700\u8981\u4f60\u81ea\u5df1\u6162\u6162\u63e3\u6469\u4e86\u3002",
               "0\uff1a\u591a\u8c22\u5a18\u7684\u6559\u8bf2\uff0c\u4ee4\u6211\u8305\u585e\u987f\u5f00\u3002",
               "1\uff1a\u6e38\u620f\u4e2d\u8fd8\u6709\u4e00\u4e9b\u5176\u4ed6\u529f\u80fd\uff0c\u9700\u8981\u4f60\u81ea\u5df1\u6162\u6162\u63a2\u7d22\u4e86\uff0c\u5982\u679c\u8fd8\u6709\u4ec0\u4e48\u4e0d\u660e\u767d\u7684\uff0c\u53ef\u4ee5\u56de\u6021\u7ea2\u9662\u9009\u62e9\u5bf9\u8bdd\u6765\u95ee\u6211\u3002",
               "0\uff1a\u6709\u5a18\u5f53\u540e\u63f4\uff0c\u6211\u4e00\u5b9a\u4f1a\u628a\u4e03\u4f4d\u4f73\u4eba\u5e26\u56de\u6765\uff01",
               "1\uff1a\u597d\uff0c\u6211\u7b49\u7740\u4f60\u7684\u597d\u6d88\u606f\uff01"}};
   /**
    * One generator shared by drawWithMode, randomRange and randomInt.
    */
   private Random random = new Random();
   /**
    * Set only when hideNotify cancels the timer; showNotify restarts the timer only while this is
    * true, so a show that follows no hide starts nothing.
    */
   private boolean timerStopped = false;
   private Timer timer;

   /**
    * 根据 randomList 的值，按顺序取牌或在不同范围内生成随机数
    * @param availableTiles 未使用
    * @param totalTiles     随机数上限
    * @param index          randomList 为 2 时的范围分段 (0~3)
    * @param randomList     取牌模式 (0~5)
    * @param blockedCounts  计数数组，按顺序取牌时前 13 项各减一
    * @param startIndex     按顺序取牌时读取的位置，模式 4、5 中用作取牌次数
    * @return 牌值，未知模式返回 0
    */
   public final int drawWithMode(int availableTiles, int totalTiles, int index, int randomList, int[] blockedCounts, int startIndex) {
      int r;

      // Modes 0, 1 and 3 take a stored value. Modes 2, 4 and 5 draw 1..totalTiles and retry until
      // the value falls in the wanted band, so the band must be non-empty or the loop keeps
      // drawing.
      switch (randomList) {

         // ========== case 0 和 case 3：按顺序取牌 ==========
         case 0:
         case 3:
            // 按顺序返回计数数组中的值（计数法）
            r = blockedCounts[startIndex];
            // The value was read before this loop, so the caller gets the entry as it stood;
            // blockedCounts needs at least 13 entries and startIndex must be a valid index into
            // it.
            for (int k = 0; k <= 12; k++) {
               blockedCounts[k]--;
            }
            return r;

         // ========== case 1：按顺序取牌 ==========
         case 1: {
            // 按顺序返回计数数组中的值（计数法）
            r = blockedCounts[startIndex];
            for (int k = 0; k <= 12; k++) {
               blockedCounts[k]--;
            }
            return r;
         }

         // ========== case 2：分段随机 ==========
         case 2:
            // With totalTiles 136 the four index bands are 1..36, 37..72, 73..108 and 109..135,
            // four runs of 36 values each; any other index returns 0.
            switch (index) {

               // 范围 1 ~ totalTiles-100
               case 0: {


                  // For index 0, totalTiles must exceed 100; otherwise no value passes the test
                  // and the loop never returns.
                  do {
                     r = random.nextInt();
                     if (r < 0) {
                        r = -r;
                     }

                     r = r % totalTiles + 1;           // 随机数 1 ~ totalTiles
                  } while (r <= 0 || r > totalTiles - 100);

                  return r;
               }

               // 范围 37 ~ totalTiles-64
               case 1: {
                  do {
                     r = random.nextInt();
                     if (r < 0) {
                        r = -r;
                     }

                     r = r % totalTiles + 1;           // 随机数 1 ~ totalTiles
                  } while (r <= 36 || r > totalTiles - 64);
                  return r;
               }

               // 范围 73 ~ totalTiles-28
               case 2: {


                  do {
                     r = random.nextInt();
                     if (r < 0) {
                        r = -r;
                     }

                     r = r % totalTiles + 1;           // 随机数 1 ~ totalTiles
                  } while (r <= 72 || r > totalTiles - 28);
                  return r;
               }

               // 范围 109 ~ totalTiles-1
               case 3: {


                  // Here the upper test is r >= totalTiles, so totalTiles itself is excluded and
                  // the band ends at totalTiles-1.
                  do {
                     r = random.nextInt();
                     if (r < 0) {
                        r = -r;
                     }

                     r = r % totalTiles + 1;           // 随机数 1 ~ totalTiles
                  } while (r <= 108 || r >= totalTiles);

                  return r;
               }

               default:
                  return 0;
            }

         // ========== case 4：startIndex < 8 时取 125 ~ totalTiles-1，否则全范围 ==========
         case 4: {
            do {
               r = random.nextInt();
               if (r < 0) {
                  r = -r;
               }

               r = r % totalTiles + 1;           // 随机数 1 ~ totalTiles
               // When startIndex is 8 or more, the first draw is returned unfiltered. Below 8 it
               // retries until the value lies in 125..totalTiles-1, which is 125..135 for 136.
               if (startIndex >= 8) {
                  return r;
               }
            } while (r <= 124 || r >= totalTiles);
         return r;}

         // ========== case 5：startIndex < 10 时取 109 ~ totalTiles-12，否则全范围 ==========
         case 5:
            // The test r >= totalTiles - 11 rejects the top eleven values, so with 136 the band is
            // 109..124 while startIndex is under 10. At 10 or more the condition is false and the
            // first draw stands.
            do {
               r = random.nextInt();
               if (r < 0) {
                  r = -r;
               }

               r = r % totalTiles + 1;           // 随机数 1 ~ totalTiles
            } while (startIndex < 10 && (r <= 108 || r >= totalTiles - 11));
            break;

         // ========== 默认：返回 0 ==========
         default:
            return 0;
      }

      return r;
   }
   // ========== 辅助方法：生成随机数（范围 min ~ max）==========
   public final int randomRange(int min, int max) {
      // 逻辑：确保 r 在 min ~ max 之间
      int r = random.nextInt();
      if (r < 0) {
         r = -r;  // 取绝对值
      }
      // The width max+1-min must be positive; when max is below min the width is zero or negative,
      // and zero divides by zero. Example: min 3 and max 5 give r % 3 in 0..2, plus 3, so 3..5.
      r = r % (max + 1 - min) + min;
      return r;
   }

   protected MahjongCanvas(MainMIDlet mainMidlet) {
      ((Canvas)this).setFullScreenMode(true);
      midlet = mainMidlet;
      this.needsRepaint = true;
      // Fifty Sprite holders are allocated up front, and loadImage fills them in order.
      this.images = new Sprite[50];

      for(int i = 0; i < this.images.length; ++i) {
         this.images[i] = new Sprite();
      }

      // Every screen is built with this canvas before the loading scene is started with the loader
      // through begin, prepare and enter, in that order.
      this.battleScreen = new BattleScreen(this);
      this.casinoScreen = new CasinoScreen(this);
      this.mapScreen = new TownScene(this);
      this.fightScreen = new FightScreen(this);
      this.menuScreen = new MahjongHelpScreen(this);
      this.loadingScene = new LoadingScene(this);
      this.loader = new ResourceLoader(this);
      this.loadingScene.begin();
      this.loader.prepare();
      this.loadingScene.enter(null, this.loader);
      // Font.getFont(face, style, size) with the system face and plain style; size 16 is
      // SIZE_LARGE, 0 is SIZE_MEDIUM and 8 is SIZE_SMALL, so smallFont is the medium size and
      // normalFont the smallest.
      this.largeFont = Font.getFont(0, 0, 16);
      this.smallFont = Font.getFont(0, 0, 0);
      this.normalFont = Font.getFont(0, 0, 8);
      // 10000 and 100 are the same values resetGame writes through setMoney and setPoints.
      this.playerStats = new PlayerStats(0, 10000, 100);
      // Only the first character passes true as the third argument, and resetGame likewise leaves
      // only index 0's unlocked flag untouched.
      this.characters[0] = new Character(0, "惜儿", true, 10000, 1, 0, false, false);
      this.characters[1] = new Character(1, "梦萍", false, 10000, 2, 0, false, false);
      this.characters[2] = new Character(2, "香菱", false, 10000, 3, 0, false, false);
      this.characters[3] = new Character(3, "若雪", false, 10000, 4, 0, false, false);
      this.characters[4] = new Character(4, "念凝", false, 10000, 5, 0, false, false);
      this.characters[5] = new Character(5, "碧瑶", false, 10000, 6, 0, false, false);
      this.characters[6] = new Character(6, "语晴", false, 10000, 7, 0, false, false);
   }

   protected final void clearImages() {
      // Drops the image references but keeps the Sprite objects, then rewinds both counters so the
      // next loadImage reuses slot 0.
      for(int i = this.images.length - 1; i >= 0; --i) {
         this.images[i].image = null;
      }

      this.imageCount = 0;
      this.imageIndex = 0;
   }

   protected final Sprite loadImage(String path) {
      try {
         // A failed load only prints the path. The slot is still used up and returned, so slot
         // positions keep matching the order of calls, but that slot may hold no image.
         this.images[this.imageCount].loadImage(path);
      } catch (Exception e) {
         System.out.println(new StringBuffer("Image no found ").append(path).toString());
      }

      ++this.imageCount;
      return this.images[this.imageCount - 1];
   }

   protected final Sprite nextImage() {
      // Cycles the cursor through 1..imageCount and returns the slot just before it: with three
      // images, calls return slots 0, 1, 2, 0. With imageCount 0 it still returns slot 0.
      if(++this.imageIndex > this.imageCount) {
         this.imageIndex = 1;
      }

      return this.images[this.imageIndex - 1];
   }

   public final void drawOutlinedText(String text, int x, int y, int color, int outlineColor, int anchor, Font font) {
      // graphics is non-null only inside paint, so this works only when called from a screen's
      // paint. The eight one-pixel offsets draw a ring in outlineColor before the centred pass in
      // color.
      this.graphics.setFont(font);
      this.graphics.setColor(outlineColor);
      this.graphics.drawString(text, x - 1, y - 1, anchor);
      this.graphics.drawString(text, x + 1, y + 1, anchor);
      this.graphics.drawString(text, x - 1, y + 1, anchor);
      this.graphics.drawString(text, x + 1, y - 1, anchor);
      this.graphics.drawString(text, x - 1, y, anchor);
      this.graphics.drawString(text, x + 1, y, anchor);
      this.graphics.drawString(text, x, y + 1, anchor);
      this.graphics.drawString(text, x, y - 1, anchor);
      this.graphics.setColor(color);
      this.graphics.drawString(text, x, y, anchor);
      // Always leaves normalFont selected, not whatever font was in use before the call.
      this.graphics.setFont(this.normalFont);
   }

   protected final void hideNotify() {
      // Runs when the canvas is hidden: music stops, and the active screen is moved to a fixed
      // state number with its previous state kept in returnState.
      this.active = false;
      stopMusic();
      if(this.currentScreen.equals(this.menuScreen)) {
         System.out.println("游戏主菜单");
         // This check keeps a second hide from overwriting returnState with 26 itself, which would
         // lose the state to go back to.
         if(this.menuScreen.state != 26) {
            this.menuScreen.returnState = this.menuScreen.state;
            this.menuScreen.state = 26;
         }
      } else if(this.currentScreen.equals(this.mapScreen)) {
         System.out.println("大地图");
         if(this.mapScreen.state != 21) {
            this.mapScreen.returnState = this.mapScreen.state;
            this.mapScreen.state = 21;
         }
      } else if(this.currentScreen.equals(this.fightScreen)) {
         System.out.println("开始游戏中对战");
         if(this.fightScreen.state != 26) {
            this.fightScreen.returnState = this.fightScreen.state;
            this.fightScreen.state = 26;
         }
      } else if(this.currentScreen.equals(this.casinoScreen)) {
         System.out.println("赌馆");
         // The casino screen uses 5 for this state and the map uses 21; the menu, fight and battle
         // screens use 26.
         if(this.casinoScreen.state != 5) {
            this.casinoScreen.returnState = this.casinoScreen.state;
            this.casinoScreen.state = 5;
         }
      } else if(this.currentScreen.equals(this.battleScreen)) {
         System.out.println("对战模式");
         if(this.battleScreen.state != 26) {
            this.battleScreen.returnState = this.battleScreen.state;
            this.battleScreen.state = 26;
         }
      } else {
         // No state is parked for the loading scene or any other screen.
         boolean onLoadingScreen = this.currentScreen.equals(this.loadingScene);
      }

      // timerStopped makes the cancel happen once per hide and tells showNotify to restart the
      // timer.
      if(!this.timerStopped) {
         this.timerStopped = true;
         this.stopTimer();
      }

   }

   protected final void showNotify() {
      // Clearing needsRepaint lets the next requestRepaint pass its guard even if a hide left a
      // requested frame undrawn.
      this.needsRepaint = false;
      if(this.timerStopped) {
         // Only the loading scene sets active back to true here; on every other screen it stays
         // false from hideNotify.
         if(this.currentScreen.equals(this.loadingScene)) {
            this.active = true;
         }

         this.timerStopped = false;
         this.startTimer();
      }

   }

   protected final void paint(Graphics g) {
      // Repaints the system starts by itself arrive with needsRepaint false and draw nothing; only
      // frames asked for by requestRepaint reach the screen.
      if(!this.needsRepaint) {
         return;
      }

      // graphics is set only during paint and nulled after it, so drawSprite and drawSpriteRegion
      // do nothing when called outside a paint.
      this.graphics = g;
      this.currentScreen.graphics = g;
      this.currentScreen.paint();
      this.graphics = null;
      this.currentScreen.graphics = null;
      this.needsRepaint = false;
   }

   public final void startTimer() {
      // RepaintTask runs at once and then every 50 ms, about 20 times a second. The new Timer is
      // stored in timer, which is the one stopTimer cancels.
      RepaintTask task = new RepaintTask(this);
      this.timer = new Timer();
      this.timer.schedule(task, 0L, 50L);
   }

   private void stopTimer() {
      // Returns at once when no timer is held, so repeated calls do nothing.
      if(this.timer == null) {
         return;
      }

      this.timer.cancel();
      this.timer = null;
   }

   public final void requestRepaint() {
      // needsRepaint stays true until paint clears it, so a call made while a frame is pending is
      // dropped. serviceRepaints waits for paint to run, so the exit check below comes after a
      // full frame.
      if(!this.needsRepaint && this.currentScreen != null) {
         this.needsRepaint = true;
         ((Canvas)this).repaint(0, 0, 240, 320);
         ((Canvas)this).serviceRepaints();
         // Exit waits for a frame drawn with exitRequested set, then cancels the timer and ends
         // the MIDlet through the static midlet.
         if(exitRequested) {
            this.stopTimer();
            midlet.notifyDestroyed();
         }

      }
   }

   public final void drawSprite(int x, int y, int width, int height, int srcX, int srcY, Sprite sprite) {
      // Clipping to the destination box and shifting the whole image by the source offset shows
      // only the wanted cell. For example, x 10 and srcX 32 draw the image at -22, so column 32
      // lands at 10. Anchor 20 is TOP|LEFT, and the clip is reset to the full 240x320 screen
      // afterwards.
      if(sprite != null && this.graphics != null) {
         this.graphics.setClip(x, y, width, height);
         this.graphics.drawImage(sprite.image, x - srcX, y - srcY, 20);
         this.graphics.setClip(0, 0, 240, 320);
      }
   }

   public final void drawSpriteRegion(int x, int y, int width, int height, int srcX, int srcY, Sprite sprite, int transform) {
      if(sprite != null && this.graphics != null) {
         int drawX = x - srcX;
         int drawY = y - srcY;
         this.graphics.setClip(x, y, width, height);
         // Transform 0 uses the same clip-and-shift path as drawSprite; other values go through
         // drawRegion, which copies only the source rectangle and applies the transform at (x, y).
         if(transform == 0) {
            this.graphics.drawImage(sprite.image, drawX, drawY, 20);
         } else {
            this.graphics.drawRegion(sprite.image, srcX, srcY, width, height, transform, x, y, 20);
         }

         this.graphics.setClip(0, 0, 240, 320);
      }
   }

   protected final void keyPressed(int keyCode) {
      // Raw key codes are turned into mapKey's values before the current screen sees them.
      this.currentScreen.onKeyPressed(this.mapKey(keyCode));
   }

   protected final void keyReleased(int keyCode) {
      this.currentScreen.onKeyReleased(this.mapKey(keyCode));
   }

   private int mapKey(int keyCode) {
      // Two raw codes are matched before any game action is looked up: -6 maps to 1024 and -7 maps
      // to 2048.
      if(keyCode == -6) {
         return 1024;
      } else if(keyCode == -7) {
         return 2048;
      } else {
         int gameAction = 0;

         // getGameAction can throw for codes the device does not map; gameAction then stays 0 and
         // the raw-code table below is used instead.
         try {
            gameAction = ((Canvas)this).getGameAction(keyCode);
         } catch (Exception e) {
            ;
         }

         // The game actions UP 1, DOWN 6, LEFT 2, RIGHT 5 and FIRE 8 become 4, 8, 1, 2 and 16384,
         // each a single bit.
         if(gameAction == 1) {
            return 4;
         } else if(gameAction == 6) {
            return 8;
         } else if(gameAction == 2) {
            return 1;
         } else if(gameAction == 5) {
            return 2;
         } else if(gameAction == 8) {
            return 16384;
         } else {
            // Fallback on character codes: 35 '#' maps to 4096, 42 '*' to 8192 and 48 '0' to
            // 32768, and digits 2, 4, 5, 6 and 8 give the same values as up, left, fire, right and
            // down. Any other code is returned unchanged.
            switch (keyCode) {
               case 35:
                  return 4096;
               case 42:
                  return 8192;
               case 48:
                  return 32768;
               case 50:
                  return 4;
               case 52:
                  return 1;
               case 53:
                  return 16384;
               case 54:
                  return 2;
               case 56:
                  return 8;
               default:
                  return keyCode;
            }
         }
      }
   }

   public static String[] wrapText(String text, int maxWidth, Font font) {
      // '|' and '\n' force a break. A break on an empty line adds nothing, so consecutive
      // separators produce no blank lines.
      Vector lines = new Vector();
      StringBuffer line = new StringBuffer();
      int lineWidth = 0;

      int i;
      int charWidth;
      char ch;
      for(i = 0; i < text.length(); ++i) {
         ch = text.charAt(i);
         if(ch == '|' || ch == '\n') {
            if(line.length() != 0) {
               lines.addElement(line.toString());
            }

            line = new StringBuffer();
            lineWidth = 0;
         } else {
            charWidth = font.charWidth(ch);
            // Wraps before the character that would overflow: with maxWidth 20 and 8-pixel
            // characters, "abc" gives "ab" (16 pixels) and then "c". A character wider than
            // maxWidth on an empty line first adds an empty string.
            if(maxWidth < lineWidth + charWidth) {
               lines.addElement(line.toString());
               line = new StringBuffer();
               lineWidth = 0;
            }

            line.append(ch);
            lineWidth += charWidth;
         }
      }

      // Flushes the last partial line; empty text yields an empty array.
      if(line.length() > 0) {
         lines.addElement(line.toString());
      }

      String[] result = new String[lines.size()];

      for(i = 0; i < result.length; ++i) {
         result[i] = (String)lines.elementAt(i);
      }

      return result;
   }

   public static void log(String message) {
      System.out.println(message);
   }

   /**
    * Static, so one player is shared by every caller and by the static startMusic and stopMusic;
    * midiStream holds the stream that player was created from.
    */
   private static Player player;
   private InputStream midiStream;
   // 加载音乐,参数是音乐序号
   public final void playMusic(int index) {
      try {
         // Any earlier player is stopped, closed and dropped first, so only one player exists at a
         // time.
         if (player != null) {
            stopMusic();
            player.close();
            midiStream = null;
            player = null;
         }

         if (this.midiStream == null) {
            // Music is read from the jar as /<index>.mid; for example, index 3 opens /3.mid.
            this.midiStream = this.getClass().getResourceAsStream("/" + index + ".mid");
         }

         if (player != null) {
            return;
         }

         // The player is only created here, not started, so startMusic must follow for it to play.
         player = Manager.createPlayer(this.midiStream, "audio/midi");
      } catch (MediaException e) {
         System.out.println(e.toString());
      } catch (IOException e) {
         // An I/O failure prints only the marker "2".
         System.out.println("2");
      }
   }
    // 开启音乐
   public static void startMusic() {
      try {
         // Loop count -1 repeats the track without end. Any failure, including having no player
         // yet, is swallowed.
         player.setLoopCount(-1);
         player.start();
      } catch (Exception e) {
         ;
      }
   }
    // 停止音乐
   public static void stopMusic() {
      try {
         // Errors, including a null player before playMusic, are swallowed. hideNotify calls this
         // on every hide.
         player.stop();
      } catch (Exception e) {
         ;
      }
   }




   //加载头像图片,参数是头像序号
   public static Image loadAvatar(int index) {
      Image image = null;

      try {
         // Avatars load from /touxiang/<index>.png. On failure the stack trace is printed and null
         // is returned, so callers must handle null.
         image = Image.createImage("/touxiang/" + index + ".png");
      } catch (IOException e) {
         e.printStackTrace();
      }
      return image;
   }
   public static Image loadPng(String name) {
      Image image = null;
      try {
         // Follows the same null-on-failure rule and logs the full path it tried.
         image = Image.createImage("/" + name + ".png");
         return image;
      } catch (IOException e) {
         System.out.println("图片名字: /" + name + ".png");
         e.printStackTrace();
         return null;
      }
   }
   //用数字图片逐位绘制数字
   public static void drawNumber(Graphics g, int number, int x, int y, Image digits) {
      String text = String.valueOf(number);
      for(int i = 0; i < text.length(); i += 1) {
         // Each character is parsed as one digit, so a negative number fails on its '-' sign.
         int digit = Integer.parseInt(text.substring(i, i + 1));
         // Digits sit at integer-halved offsets (1 + i*14)/2, which gives 0, 7, 14 and 21 pixels.
         // Each 8x10 clip shows one cell of a strip of 10-pixel digits, shifted up by digit*10.
         // For 42, '4' draws the strip at y-40 and '2' draws it at x+7, y-20.
         g.setClip((1 + i * 14) / 2 + x, y, 8, 10);
         g.drawImage(digits, (1 + i * 14) / 2 + x, y - digit * 10, 0);
         g.setClip(0, 0, 240, 320);
      }

   }

   public final int randomInt(int min, int max) {
      int offset = 0;
      int value;
      // The arguments may come in either order; they are swapped so that min <= max.
      if(min > max) {
         value = min;
         min = max;
         max = value;
      }

      // A negative range is shifted to start at 0 and shifted back at the end: randomInt(-3, 2)
      // draws from 0..5 and returns -3..2.
      if(min < 0) {
         offset = -min;
         max += offset;
         min = 0;
      }

      value = this.random.nextInt();
      // >>> 1 clears the sign bit, so the value is never negative before the modulo; max+1-min
      // must still fit in an int.
      value >>>= 1;
      value = value % (max + 1 - min) + min;
      return value - offset;
   }

   public final boolean loadGame() {
      try {
         // Opening with create true makes an empty store if none exists, and an empty store
         // returns false below.
         RecordStore record = RecordStore.openRecordStore("save", true);
         if (record.getNumRecords() == 0) {
            record.closeRecordStore();
            return false;
         }

         // The layout is 25 ints and 30 booleans, 130 bytes. It holds two playerStats ints, six
         // scores, six statValues, money, points and six unlocked flags. Each character then adds
         // an int and three booleans, followed by gameFlag, two map flags and the map centre.
         // saveGame must write the same order in both of its branches.
         byte[] data = record.getRecord(1);
         ByteArrayInputStream bytes = new ByteArrayInputStream(data);
         DataInputStream in;
         in = new DataInputStream(bytes);
         this.playerStats.setMoney(in.readInt());
         this.playerStats.setPoints(in.readInt());
         
         for(int i = 0; i < this.scores.length; ++i) {
            this.scores[i] = in.readInt();
         }
        
         for(int i = 0; i < this.statValues.length; ++i) {
            this.statValues[i] = in.readInt();
         }
         
         this.money = in.readInt();
         this.points = in.readInt();
         
         for(int i = 0; i < this.unlocked.length; ++i) {
            this.unlocked[i] = in.readBoolean();
         }
        
        for(int i = 0; i < this.characters.length; ++i) {
          this.characters[i].setFavor(in.readInt());
          this.characters[i].setConquered(in.readBoolean());
          this.characters[i].setUnlocked(in.readBoolean());
          this.characters[i].setFlagC(in.readBoolean());
        }
        
        this.gameFlag = in.readBoolean();
        this.mapScreen.isStoreGuidanceOpen = in.readBoolean();
        this.mapScreen.isGuidanceFinished = in.readBoolean();
        this.mapScreen.centerX = in.readInt();
        this.mapScreen.centerY = in.readInt();
        in.close();
        record.closeRecordStore();
        System.gc();
        return true;
      } catch (Exception e) {
         // Any failure, including a record that is too short, returns false and leaves the fields
         // read so far already overwritten in memory.
         System.out.println("load save is Error:");
         e.printStackTrace();
         return false;
      }
   }

   // 保存存档
   public final void saveGame() {

      DataOutputStream out = null;
      RecordStore record = null;

      try {
         // create is false, so a missing store throws and the catch below builds a new one. A
         // store that exists but is empty, such as one loadGame created, fails at setRecord and
         // takes the same path.
         record = RecordStore.openRecordStore("save", false);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         
         out = new DataOutputStream(bytes);
         out.writeInt(this.playerStats.getMoney());
         out.writeInt(this.playerStats.getPoints());
         
         for(int i = 0; i < this.scores.length; ++i) {
            out.writeInt(this.scores[i]);
         }
         
         for(int i = 0; i < this.statValues.length; ++i) {
            out.writeInt(this.statValues[i]);
         }
         
         out.writeInt(this.money);
         out.writeInt(this.points);
         
        for(int i = 0; i < this.unlocked.length; ++i) {
          out.writeBoolean(this.unlocked[i]);
        }
        
        for(int i = 0; i < this.characters.length; ++i) {
          out.writeInt(this.characters[i].getFavor());
          out.writeBoolean(this.characters[i].isConquered());
          out.writeBoolean(this.characters[i].isUnlocked());
          out.writeBoolean(this.characters[i].isFlagC());
        }
        
        out.writeBoolean(this.gameFlag);
        out.writeBoolean(this.mapScreen.isStoreGuidanceOpen);
        out.writeBoolean(this.mapScreen.isGuidanceFinished);
        out.writeInt(this.mapScreen.centerX);
        out.writeInt(this.mapScreen.centerY);
        byte[] data = bytes.toByteArray();
        // Record 1 is overwritten in place, and loadGame reads only that record.
        record.setRecord(1, data, 0, data.length);
        out.close();
        record.closeRecordStore();
      } catch (Exception e) {
         // 记录不存在时新建存档
         try {
            if (record != null) {
               record.closeRecordStore();
            }
            // The store is reopened with create true and the data is added as a new record; in a
            // store that has never held a record, RMS gives it id 1, which is the id loadGame
            // reads.
            RecordStore newRecord = RecordStore.openRecordStore("save", true);
            ByteArrayOutputStream newBytes = new ByteArrayOutputStream();
            out = new DataOutputStream(newBytes);
            // This sequence repeats the one above and must stay in step with it and with loadGame.
            out.writeInt(this.playerStats.getMoney());
            out.writeInt(this.playerStats.getPoints());
           
            for(int i = 0; i < this.scores.length; ++i) {
               out.writeInt(this.scores[i]);
            }
           
            for(int i = 0; i < this.statValues.length; ++i) {
               out.writeInt(this.statValues[i]);
            }
           
            out.writeInt(this.money);
            out.writeInt(this.points);
           
           for(int i = 0; i < this.unlocked.length; ++i) {
             out.writeBoolean(this.unlocked[i]);
           }
           
           for(int i = 0; i < this.characters.length; ++i) {
             out.writeInt(this.characters[i].getFavor());
             out.writeBoolean(this.characters[i].isConquered());
             out.writeBoolean(this.characters[i].isUnlocked());
             out.writeBoolean(this.characters[i].isFlagC());
           }
           
           out.writeBoolean(this.gameFlag);
           out.writeBoolean(this.mapScreen.isStoreGuidanceOpen);
           out.writeBoolean(this.mapScreen.isGuidanceFinished);
           out.writeInt(this.mapScreen.centerX);
           out.writeInt(this.mapScreen.centerY);
           byte[] newData = newBytes.toByteArray();
           newRecord.addRecord(newData, 0, newData.length);
           out.close();
           newRecord.closeRecordStore();
         } catch (Exception e2) {
            System.out.println("write save is Error:");
            e.printStackTrace();
         }
      }
   }
   // 重置存档数据
   public final void resetGame() {
      // Only memory changes here; nothing is stored until saveGame runs. gameFlag, the map
      // guidance flags and the map centre are left as they are.
      this.playerStats.setMoney(10000);
      this.playerStats.setPoints(100);

      for(int i = 0; i < this.characters.length; ++i) {
         this.characters[i].setFavor(0);
         // Character 0 keeps its unlocked flag; every other character is locked again.
         if(i != 0) {
            this.characters[i].setUnlocked(false);
         }

         this.characters[i].setConquered(false);
         this.characters[i].setFlagC(false);
      }

      for(int i = 0; i < this.statValues.length; ++i) {
         this.statValues[i] = 0;
      }

      for(int i = 0; i < this.scores.length; ++i) {
         this.scores[i] = 0;
      }

      this.money = 0;
      this.points = 0;

      for(int i = 0; i < this.unlocked.length; ++i) {
         this.unlocked[i] = false;
      }

   }
}

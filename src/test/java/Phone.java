import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts the real MainMIDlet in MicroEmulator's headless mode and plays it as a player does:
 * phone keys, and frames.
 */
final class Phone {
   /**
    * Key codes as the game's keyPressed and keyReleased receive them; all are negative.
    */
   static final int UP = -1;
   static final int DOWN = -2;
   static final int LEFT = -3;
   static final int RIGHT = -4;
   static final int FIRE = -5;
   static final int LEFT_SOFT = -6;
   static final int RIGHT_SOFT = -7;
   /** What the emulator reported, among it the URLs that the game asked the platform to open. */
   static final Vector requests = new Vector();

   static {
      // Registered once, when the class loads, so requests collects across every Phone made in the
      // same JVM and is never cleared here.
      Message.addListener(new MessageListener() {
         public void showMessage(int level, String title, String text, Throwable throwable) {
            requests.addElement(text);
         }
      });
   }

   final MahjongCanvas canvas;
   private final Image screen;

   /**
    * Starts the game and lets its own timer run the opening until the main menu shows. Then the
    * canvas is hidden, which stops the timer and pauses the menu, and a key resumes it: from
    * there on each frame is painted by the test.
    */
   Phone() throws Exception {
      // The flag is static, so a game left by an earlier test would otherwise carry it into this
      // one.
      MahjongCanvas.exitRequested = false;
      // The system class loader makes MahjongCanvas here the class the game runs, so its static
      // midlet is set and the cast below holds.
      Headless.main(new String[] {"--usesystemclassloader", "MainMIDlet"});
      // One ten-second budget covers both waits; past it waitUntil fails the test.
      long end = System.currentTimeMillis() + 10000;
      while(Display.getDisplay(MahjongCanvas.midlet).getCurrent() == null) {
         waitUntil(end);
      }

      this.canvas = (MahjongCanvas)Display.getDisplay(MahjongCanvas.midlet).getCurrent();
      this.screen = Image.createImage(240, 320);
      while(this.canvas.currentScreen != this.canvas.menuScreen || this.canvas.menuScreen.state != 1) {
         waitUntil(end);
      }

      // hideNotify stops the game's timer; the pause lets a tick already under way finish before
      // the test paints on its own.
      this.canvas.hideNotify();
      Thread.sleep(100);
      this.press(FIRE);
   }

   private static void waitUntil(long end) throws InterruptedException {
      if(System.currentTimeMillis() > end) {
         throw new AssertionError("the game did not get there in time");
      }

      Thread.sleep(10);
   }

   void frames(int count) {
      for(int i = 0; i < count; ++i) {
         // Each pass is one game frame: the request raises the flag that the paint below consumes.
         this.canvas.requestRepaint();
         // where the emulator has painted, the flag is down and this paints nothing
         this.canvas.paint(this.screen.getGraphics());
      }
   }

   /** Presses and releases a key, then shows one frame. */
   void press(int key) {
      // The release comes before the frame, so the game sees a tap; hold keeps the key down across
      // frames.
      this.canvas.keyPressed(key);
      this.canvas.keyReleased(key);
      this.frames(1);
   }

   void press(int key, int times) {
      for(int i = 0; i < times; ++i) {
         this.press(key);
      }
   }

   /** Holds a key down for a number of frames. */
   void hold(int key, int frames) {
      this.canvas.keyPressed(key);
      this.frames(frames);
      this.canvas.keyReleased(key);
   }

   /** Shows frames until the loading scene has handed over to the next screen. */
   void load() {
      // At most 100 frames; if the scene has not handed over by then this returns anyway and the
      // caller's assertion fails.
      for(int i = 0; i < 100 && this.canvas.currentScreen == this.canvas.loadingScene; ++i) {
         this.frames(1);
      }
   }

   /** Main menu entry 0: a new game, through the loading scene into the town. */
   TownScene newGame() {
      this.press(FIRE);
      this.load();
      return this.canvas.mapScreen;
   }

   /** A new game past its first-visit dialog, the starting money and dialog 1: the free map. */
   TownScene newGameOnTheMap() {
      TownScene town = this.newGame();
      this.pageDialog(6);
      // The starting-money notice (state 15) goes back to dialog 1 by itself within these 20
      // frames.
      this.frames(20);
      this.pageDialog(6);
      return town;
   }

   /** Confirms the open dialog's pages until the town leaves the given state. */
   void pageDialog(int state) {
      // At most 60 presses; if the town is not in the state, nothing is pressed.
      for(int i = 0; i < 60 && this.canvas.mapScreen.state == state; ++i) {
         this.press(FIRE);
      }
   }

   /**
    * A new game played through the town's guidance: the first-visit dialogs, the free first
    * skill at the association (dialog 23 on leaving), the first hand pattern at the store
    * (dialog 24 on leaving). The town is then on the free map with every building open and
    * the cursor in the middle.
    */
   TownScene newGameThroughGuidance() {
      TownScene town = this.newGameOnTheMap();
      this.walkTo(1);
      this.press(FIRE);
      this.frames(20);
      this.press(FIRE);
      this.press(RIGHT);
      this.press(FIRE);
      this.press(FIRE);
      this.press(RIGHT_SOFT);
      this.pageDialog(6);
      // walkTo starts from the middle; closing dialog 23 has put the cursor back there.
      this.walkTo(2);
      this.press(FIRE);
      this.press(FIRE);
      this.press(FIRE);
      this.press(RIGHT_SOFT);
      this.press(RIGHT_SOFT);
      this.pageDialog(6);
      // Checked here so a broken guidance fails at once, not as an odd state in a later test.
      if(town.state != 7 || !this.canvas.unlocked[0] || this.canvas.statValues[0] != 1) {
         throw new AssertionError("the guidance did not end on the free map");
      }

      return town;
   }

   /** Confirms dialog pages until the town's flag (isMarry, isDead, isWin) is up. */
   void pageDialogUntil(String flag) {
      // The flag is read by name and must be a Boolean, or the cast fails.
      for(int i = 0; i < 60 && !((Boolean)get(this.canvas.mapScreen, flag)).booleanValue(); ++i) {
         this.press(FIRE);
      }
   }

   /** From the free map, with the cursor in the middle, into a match against character n. */
   FightScreen challenge(int n) {
      this.walkTo(3);
      this.press(FIRE);
      this.press(FIRE);
      // n presses of RIGHT from the first character select character n.
      this.press(RIGHT, n);
      this.press(FIRE);
      this.load();
      return this.canvas.fightScreen;
   }

   /**
    * Paths from the middle of the map (where the town starts) to each building: a vertical key
    * held for some frames, then a horizontal one. Walking a path backwards returns to the middle.
    */
   static final int[][] PATHS = new int[][]{
      {UP, 10, LEFT, 14},    // 0 honour hall
      {UP, 10, LEFT, 0},     // 1 skill association
      {UP, 10, RIGHT, 14},   // 2 store
      {DOWN, 7, LEFT, 14},   // 3 mahjong hall
      {DOWN, 7, LEFT, 0},    // 4 rest house
      {DOWN, 7, RIGHT, 14}   // 5 casino
   };

   void walkTo(int building) {
      // A row is a key and its frame count, then a second key and its count; a count of 0 shows no
      // frame while the key is down.
      int[] path = PATHS[building];
      this.hold(path[0], path[1]);
      this.hold(path[2], path[3]);
      // the cursor's hit box follows on the next frame
      this.frames(1);
   }

   void walkBack(int building) {
      int[] path = PATHS[building];
      // The horizontal move is undone first, then the vertical, each with the opposite key for the
      // same frames.
      this.hold(path[2] == LEFT ? RIGHT : LEFT, path[3]);
      this.hold(path[0] == UP ? DOWN : UP, path[1]);
   }

   static Object get(Object owner, String name) {
      try {
         Class type = owner.getClass();
         while(true) {
            try {
               // getDeclaredField sees only the class's own fields, so the search climbs to the
               // superclasses; the most derived match wins.
               Field field = type.getDeclaredField(name);
               field.setAccessible(true);
               return field.get(owner);
            } catch (NoSuchFieldException e) {
               type = type.getSuperclass();
               if(type == null) {
                  throw e;
               }
            }
         }
      } catch (Exception e) {
         // A missing field, a null owner or a failed access all end as AssertionError.
         throw new AssertionError(e);
      }
   }

   static int getInt(Object owner, String name) {
      // Any numeric field is accepted; a long is truncated to int.
      return ((Number)get(owner, name)).intValue();
   }
}

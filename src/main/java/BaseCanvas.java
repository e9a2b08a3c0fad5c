import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game. MahjongCanvas shows one at a time: it hands each frame's Graphics over
 * in graphics, calls paint, and passes the keys on. LoadingScene loads the images listed in
 * imagePaths before it calls begin.
 */
public abstract class BaseCanvas {
   public MahjongCanvas canvas;
   public Vector imagePaths;
   public Graphics graphics;
   /**
    * Each screen sets its own meaning. The pause state is 26 in BattleScreen and FightScreen and 5
    * in CasinoScreen.
    */
   protected int state;
   protected int tick;
   protected int messageIndex;

   public abstract void begin();

   public abstract void paint();

   public abstract void end();

   public abstract void onKeyPressed(int keyCode);

   public abstract void onKeyReleased(int keyCode);
}

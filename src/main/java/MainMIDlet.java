import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the game canvas once, shows it and starts its frame timer. The first
 * showNotify does not start the timer (timerStopped is still false then), so startApp does.
 */
public final class MainMIDlet extends MIDlet {
   private MahjongCanvas canvas = null;

   protected void startApp() {
      // startApp runs again after a pause, so the check keeps a single canvas and a single timer
      // start.
      if(this.canvas == null) {
         this.canvas = new MahjongCanvas(this);
         Display.getDisplay(this).setCurrent(this.canvas);
         this.canvas.startTimer();
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }
}

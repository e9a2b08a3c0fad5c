import java.util.TimerTask;

/**
 * One tick of the frame timer: asks the canvas for the next frame.
 */
final class RepaintTask extends TimerTask {
   private MahjongCanvas canvas;

   RepaintTask(MahjongCanvas canvas) {
      this.canvas = canvas;
   }

   /**
    * Runs on the timer's thread. It only asks the canvas for a frame.
    */
   public void run() {
      this.canvas.requestRepaint();
   }
}

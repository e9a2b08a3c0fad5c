import java.util.Vector;

/**
 * Stand-in for battle mode, a mahjong match against the computer with nothing at stake. A real
 * mahjong engine would outgrow all of its callers, so one draw of randomInt(0, 1) stands for a
 * hand; the screen shows whether it was won or lost.
 */
public final class BattleScreen extends BaseCanvas {
   protected int returnState;
   private Sprite table = null;
   /** The last hand: -1 none yet, 0 lost, 1 won. */
   private int result = -1;

   public BattleScreen(MahjongCanvas canvas) {
      this.canvas = canvas;
      this.imagePaths = new Vector();
   }

   /** Starts a match: its image list and its first state. */
   public final void prepare() {
      // The list is rebuilt for each match, since end clears the loaded images.
      this.imagePaths = new Vector();
      this.imagePaths.addElement("/menu/table1.png");
      this.result = -1;
      this.state = 0;
   }

   public final void begin() {
      this.table = this.canvas.nextImage();
   }

   public final void end() {
      this.canvas.clearImages();
      this.table = null;
   }

   public final void paint() {
      // Checked every frame. The music runs only while both paused and active are set.
      if(this.canvas.paused && this.canvas.active) {
         MahjongCanvas.startMusic();
      } else {
         MahjongCanvas.stopMusic();
      }

      // The pause screen draws on black, without the table, and returns before anything else.
      if(this.state == 26) {
         this.graphics.setColor(0);
         this.graphics.fillRect(0, 0, 240, 320);
         this.graphics.setColor(16777215);
         this.graphics.drawString("游戏暂停", 120, 140, 17);
         this.graphics.drawString("按任意键继续", 120, 180, 17);
         return;
      }

      this.graphics.drawImage(this.table.image, 0, 0, 0);
      this.canvas.drawOutlinedText("对战模式", 120, 80, 16776896, 7617793, 17, this.canvas.largeFont);
      if(this.result >= 0) {
         this.canvas.drawOutlinedText(this.result == 1 ? "本局胜利" : "本局失败", 120, 190, 16776896, 7617793, 17, this.canvas.largeFont);
      }

      // Anchor 36 (BOTTOM|LEFT) at 0,320 and 40 (BOTTOM|RIGHT) at 240,320 put the labels in the
      // bottom corners.
      this.canvas.drawOutlinedText("开始", 0, 320, 16776896, 7617793, 36, this.canvas.normalFont);
      this.canvas.drawOutlinedText("返回", 240, 320, 16776896, 7617793, 40, this.canvas.normalFont);
   }

   public final void onKeyPressed(int keyCode) {
      // Any key leaves the pause screen and restores the state saved in returnState.
      if(this.state == 26) {
         this.canvas.active = true;
         this.state = this.returnState;
      } else if(keyCode == 1024 || keyCode == 16384) {
         // Only result changes. Battle mode moves no money and no favor.
         this.result = this.canvas.randomInt(0, 1);
      } else if(keyCode == 2048) {
         // Leaves for the main menu, not the town.
         this.canvas.loadingScene.enter(this, this.canvas.menuScreen);
      }
   }

   public final void onKeyReleased(int keyCode) {
   }
}

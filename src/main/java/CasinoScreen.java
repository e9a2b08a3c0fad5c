import java.util.Vector;

/**
 * Stand-in for the casino game. The game itself would outgrow all of its callers, so one draw of
 * randomInt(0, 1) decides each bet of the stake: a win adds it, a loss takes it. Less money than
 * the stake takes no bet, and losing the last money ends the game (the town plays the defeat).
 */
public final class CasinoScreen extends BaseCanvas {
   private static final int STAKE = 1000;
   /**
    * Indexed by result, so the order must stay: 0 lost, 1 won, 2 refused.
    */
   private static final String[] RESULTS = new String[]{"本局失败", "本局胜利", "金钱不足"};
   protected int returnState;
   private Sprite table = null;
   /** The last bet: -1 none yet, 0 lost, 1 won, 2 refused for want of money. */
   private int result = -1;

   public CasinoScreen(MahjongCanvas canvas) {
      this.canvas = canvas;
      this.imagePaths = new Vector();
      // Built once here, unlike BattleScreen and FightScreen, which rebuild the list for each
      // match.
      this.imagePaths.addElement("/menu/table1.png");
   }

   public final void begin() {
      this.table = this.canvas.nextImage();
      // Each visit starts with no result shown and out of pause.
      this.result = -1;
      this.state = 0;
   }

   public final void end() {
      this.canvas.clearImages();
      this.table = null;
   }

   private void bet() {
      // Money below the stake is refused and left untouched, so 500 stays 500. Exactly 1000 may
      // still be bet.
      if(this.canvas.playerStats.getMoney() < STAKE) {
         this.result = 2;
         return;
      }

      this.result = this.canvas.randomInt(0, 1);
      this.canvas.playerStats.addMoney(this.result == 1 ? STAKE : -STAKE);
      // Losing the last 1000 leaves 0, which ends the game. Setting slots[4] to 11 before entering
      // the map screen is what has the town play the defeat.
      if(this.canvas.playerStats.getMoney() <= 0) {
         this.canvas.slots[4] = 11;
         this.canvas.loadingScene.enter(this, this.canvas.mapScreen);
      }
   }

   public final void paint() {
      if(this.canvas.paused && this.canvas.active) {
         MahjongCanvas.startMusic();
      } else {
         MahjongCanvas.stopMusic();
      }

      // State 5 is this screen's pause state.
      if(this.state == 5) {
         this.graphics.setColor(0);
         this.graphics.fillRect(0, 0, 240, 320);
         this.graphics.setColor(16777215);
         this.graphics.drawString("游戏暂停", 120, 140, 17);
         this.graphics.drawString("按任意键继续", 120, 180, 17);
         return;
      }

      this.graphics.drawImage(this.table.image, 0, 0, 0);
      this.canvas.drawOutlinedText("赌馆", 120, 80, 16776896, 7617793, 17, this.canvas.largeFont);
      this.canvas.drawOutlinedText("金钱：" + this.canvas.playerStats.getMoney(), 120, 140, 16776896, 7617793, 17, this.canvas.normalFont);
      if(this.result >= 0) {
         this.canvas.drawOutlinedText(RESULTS[this.result], 120, 190, 16776896, 7617793, 17, this.canvas.largeFont);
      }

      this.canvas.drawOutlinedText("下注", 0, 320, 16776896, 7617793, 36, this.canvas.normalFont);
      this.canvas.drawOutlinedText("返回", 240, 320, 16776896, 7617793, 40, this.canvas.normalFont);
   }

   public final void onKeyPressed(int keyCode) {
      // Any key leaves the pause screen and restores the state saved in returnState.
      if(this.state == 5) {
         this.canvas.active = true;
         this.state = this.returnState;
      } else if(keyCode == 1024 || keyCode == 16384) {
         this.bet();
      } else if(keyCode == 2048) {
         this.canvas.loadingScene.enter(this, this.canvas.mapScreen);
      }
   }

   public final void onKeyReleased(int keyCode) {
   }
}

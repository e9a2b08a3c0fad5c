import java.util.Vector;

/**
 * Stand-in for the mahjong match against one of the seven characters (canvas.counter). A real
 * mahjong engine would outgrow all of its callers, so one draw of randomInt(0, 1) stands for a
 * hand. The bookkeeping around it follows the game's own rules: the stake changes hands, a won
 * hand raises her favor by 2 and unlocks the next character, and the honour hall's records grow.
 * Winning her with favor 100 (and, from the second character on, her hand pattern) conquers her;
 * losing the last money ends the game. The town plays the marriage and the defeat.
 */
public final class FightScreen extends BaseCanvas {
   private static final int STAKE = 1000;
   protected int returnState;
   private Sprite table = null;
   /** The last hand: -1 none yet, 0 lost, 1 won. */
   private int result = -1;

   public FightScreen(MahjongCanvas canvas) {
      this.canvas = canvas;
      this.imagePaths = new Vector();
   }

   /** Starts a match: its image list and its first state. */
   public final void reset() {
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

   private void playHand() {
      // counter must index characters, 0 to 6.
      Character opponent = this.canvas.characters[this.canvas.counter];
      this.result = this.canvas.randomInt(0, 1);
      if(this.result == 1) {
         this.canvas.playerStats.addMoney(STAKE);
         opponent.addMoney(-STAKE);
         // Capped at 100, so 99 becomes 100, and the conquest test below can ask for exactly 100.
         opponent.setFavor(Math.min(100, opponent.getFavor() + 2));
         // The last character has no next one to unlock.
         if(this.canvas.counter < this.canvas.characters.length - 1) {
            this.canvas.characters[this.canvas.counter + 1].setUnlocked(true);
         }

         // The honour hall's records: the total won and the count of won hands.
         this.canvas.money += STAKE;
         ++this.canvas.points;
         // From the second character on, her hand pattern is needed too, and it is used up.
         if(!opponent.isConquered() && opponent.getFavor() == 100 && (this.canvas.counter == 0 || this.canvas.statValues[this.canvas.counter - 1] > 0)) {
            if(this.canvas.counter > 0) {
               --this.canvas.statValues[this.canvas.counter - 1];
            }

            opponent.setConquered(true);
            // slots[3] tells the town whose marriage to play.
            this.canvas.slots[3] = this.canvas.counter;
            this.canvas.loadingScene.enter(this, this.canvas.mapScreen);
         }
      } else {
         // A lost hand leaves favor as it is.
         this.canvas.playerStats.addMoney(-STAKE);
         opponent.addMoney(STAKE);
         // With 1000 left, one loss reaches 0 and ends the game. A won hand never does.
         if(this.canvas.playerStats.getMoney() <= 0) {
            this.canvas.slots[4] = 11;
            this.canvas.loadingScene.enter(this, this.canvas.mapScreen);
         }
      }
   }

   public final void paint() {
      if(this.canvas.paused && this.canvas.active) {
         MahjongCanvas.startMusic();
      } else {
         MahjongCanvas.stopMusic();
      }

      if(this.state == 26) {
         this.graphics.setColor(0);
         this.graphics.fillRect(0, 0, 240, 320);
         this.graphics.setColor(16777215);
         this.graphics.drawString("游戏暂停", 120, 140, 17);
         this.graphics.drawString("按任意键继续", 120, 180, 17);
         return;
      }

      Character opponent = this.canvas.characters[this.canvas.counter];
      this.graphics.drawImage(this.table.image, 0, 0, 0);
      this.canvas.drawOutlinedText("对手：" + opponent.getName(), 120, 80, 16776896, 7617793, 17, this.canvas.normalFont);
      this.canvas.drawOutlinedText("好感度：" + opponent.getFavor(), 120, 110, 16776896, 7617793, 17, this.canvas.normalFont);
      this.canvas.drawOutlinedText("金钱：" + this.canvas.playerStats.getMoney(), 120, 140, 16776896, 7617793, 17, this.canvas.normalFont);
      if(this.result >= 0) {
         this.canvas.drawOutlinedText(this.result == 1 ? "本局胜利" : "本局失败", 120, 190, 16776896, 7617793, 17, this.canvas.largeFont);
      }

      this.canvas.drawOutlinedText("开始", 0, 320, 16776896, 7617793, 36, this.canvas.normalFont);
      this.canvas.drawOutlinedText("返回", 240, 320, 16776896, 7617793, 40, this.canvas.normalFont);
   }

   public final void onKeyPressed(int keyCode) {
      // Any key leaves the pause screen and restores the state saved in returnState.
      if(this.state == 26) {
         this.canvas.active = true;
         this.state = this.returnState;
      } else if(keyCode == 1024 || keyCode == 16384) {
         this.playHand();
      } else if(keyCode == 2048) {
         this.canvas.loadingScene.enter(this, this.canvas.mapScreen);
      }
   }

   public final void onKeyReleased(int keyCode) {
   }
}

import java.util.Vector;

/**
 * The opening screen: shows the logo for a short while, then opens the main menu.
 */
public final class ResourceLoader extends BaseCanvas {
   private Sprite logo = null;

   public ResourceLoader(MahjongCanvas canvas) {
      this.canvas = canvas;
   }

   /** Lists the images that the loading scene loads before begin. */
   public final void prepare() {
      this.imagePaths = new Vector();
      this.imagePaths.addElement("/menu/logo.png");
   }

   public final void begin() {
      this.logo = this.canvas.nextImage();
      this.tick = 0;
   }

   public final void paint() {
      this.graphics.setColor(16777215);
      // Clears the whole 240x320 screen to white, since the logo does not cover it.
      this.graphics.fillRect(0, 0, 240, 320);
      // Anchor 3 (HCENTER|VCENTER) centres the logo on 120,160.
      this.graphics.drawImage(this.logo.image, 120, 160, 3);
      // About two seconds at 20 frames a second. The main menu's first state, 18, does nothing,
      // so it is put into state 1 before it is entered.
      if(++this.tick == 40) {
         this.canvas.menuScreen.state = 1;
         this.canvas.loadingScene.enter(this, this.canvas.menuScreen);
      }
   }

   public final void end() {
      this.canvas.clearImages();
      this.logo = null;
   }

   /**
    * Keys are ignored, so the logo cannot be skipped.
    */
   public final void onKeyPressed(int keyCode) {
   }

   public final void onKeyReleased(int keyCode) {
   }
}

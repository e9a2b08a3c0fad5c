import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * An image with its size. MahjongCanvas keeps a pool of these and refills them for each screen.
 */
public class Sprite {
   public Image image;
   public int width;
   public int height;

   public Sprite() {
   }

   /**
    * On failure the error is only printed, leaving image null and the size 0.
    */
   public Sprite(String path) {
      try {
         this.loadImage(path);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * The size is read once here, so it holds only for this image.
    */
   public final void loadImage(String path) throws IOException {
      this.image = Image.createImage(path);
      this.width = this.image.getWidth();
      this.height = this.image.getHeight();
   }
}

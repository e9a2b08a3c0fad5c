import javax.microedition.lcdui.Graphics;

/**
 * Draws the town's texts.
 */
public final class GameData {
   /**
    * Draws text in color with the current font at x,y (top left), starting a new line every
    * charsPerLine characters.
    */
   public final void drawText(String text, int color, int x, int y, int charsPerLine, Graphics g) {
      // The color stays set on g after the call. Empty text draws nothing.
      g.setColor(color);
      int lineHeight = g.getFont().getHeight();

      // Lines are split by char count, not by pixel width; charsPerLine must be positive. For
      // example, 25 chars at 10 per line give 3 lines, at y, y+h and y+2h.
      for(int start = 0; start < text.length(); start += charsPerLine) {
         int end = Math.min(start + charsPerLine, text.length());
         g.drawString(text.substring(start, end), x, y + start / charsPerLine * lineHeight, 20);
      }
   }
}

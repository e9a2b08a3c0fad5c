import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image animated by a data file (*.sprite). A frame draws regions of the image and holds
 * rects (layout and hit boxes) and anchor points, all relative to the sprite's position. An
 * action is a list of frame ids. The file is plain text, words and numbers split by white
 * space, '#' starting a comment to the end of the line:
 *
 *   frame ID                 the following lines belong to frame ID (frames left out are empty)
 *   image SX SY W H X Y      draw the W x H region at SX,SY of the image at X,Y
 *   rect X Y W H             the frame's next rect
 *   anchor X Y               the frame's next anchor point
 *   action ID N F1 .. FN     action ID plays the N frame ids F1 .. FN (actions left out are unset)
 */
public final class AnimatedSprite {
   /**
    * Indexes into the three Vectors that each frame holds, and the kind of item a data line adds.
    */
   private static final int IMAGES = 0;
   private static final int RECTS = 1;
   private static final int ANCHORS = 2;
   private Image image;
   /** Per frame id, three Vectors of int[]: image regions, rects, anchors. */
   private Vector frames = new Vector();
   /** Per action id, an int[] of frame ids. */
   private Vector actions = new Vector();
   private int action = 0;
   private int frame = 0;
   private int x = 0;
   private int y = 0;

   /**
    * A missing or broken file is only printed. Frames and actions read before the failure stay,
    * and the rest stay unset.
    */
   public AnimatedSprite(String path, Image image) {
      this.image = image;
      try {
         this.load(path);
      } catch (IOException e) {
         System.out.println(new StringBuffer("Sprite data not found or broken ").append(path).toString());
         e.printStackTrace();
      }
   }

   /**
    * Lines before the first frame line may only be action lines. An image, rect or anchor line
    * there, or an unknown word, throws.
    */
   private void load(String path) throws IOException {
      InputStream in = this.getClass().getResourceAsStream(path);
      if(in == null) {
         throw new IOException(path);
      }

      Vector[] current = null;
      String word;
      while((word = readWord(in)) != null) {
         if(word.equals("frame")) {
            int id = readInt(in);
            // Pads the list with empty frames up to id. For example, "frame 3" on an empty list
            // adds ids 0 to 3. Naming an id again appends to its existing lists.
            while(this.frames.size() <= id) {
               this.frames.addElement(new Vector[]{new Vector(), new Vector(), new Vector()});
            }

            current = (Vector[])this.frames.elementAt(id);
         } else if(word.equals("action")) {
            int id = readInt(in);
            // The count comes before the frame ids, so N must match the number of ids that follow.
            // Otherwise the next words are read as the wrong fields.
            int[] ids = new int[readInt(in)];
            for(int i = 0; i < ids.length; ++i) {
               ids[i] = readInt(in);
            }

            // setSize pads with null, so an action the file leaves out is null, and choosing it
            // fails in frameId. A later line with the same id replaces the earlier one.
            if(this.actions.size() <= id) {
               this.actions.setSize(id + 1);
            }

            this.actions.setElementAt(ids, id);
         } else {
            int kind = word.equals("image") ? IMAGES : word.equals("rect") ? RECTS : word.equals("anchor") ? ANCHORS : -1;
            if(kind < 0 || current == null) {
               throw new IOException(new StringBuffer(path).append(": unexpected ").append(word).toString());
            }

            // One value per field of the format line: 6 for image, 4 for rect, 2 for anchor.
            int[] values = new int[kind == IMAGES ? 6 : kind == RECTS ? 4 : 2];
            for(int i = 0; i < values.length; ++i) {
               values[i] = readInt(in);
            }

            current[kind].addElement(values);
         }
      }

      in.close();
   }

   /**
    * Any char up to ' ' (space, tab, newline, control) ends a word. Each byte becomes one char.
    * Returns null only at the end of the stream with no word pending.
    */
   private static String readWord(InputStream in) throws IOException {
      StringBuffer word = new StringBuffer();
      int c;
      while((c = in.read()) != -1) {
         if(c == '#') {
            // Stops on '\n' or -1, and both end the current word below. So "12#note" still yields
            // "12".
            while(c != -1 && c != '\n') {
               c = in.read();
            }
         }

         if(c == -1 || c <= ' ') {
            if(word.length() > 0) {
               return word.toString();
            }
         } else {
            word.append((char)c);
         }
      }

      return word.length() > 0 ? word.toString() : null;
   }

   /**
    * End of data where a number is due throws IOException. A word that is not a decimal int throws
    * NumberFormatException from Integer.parseInt.
    */
   private static int readInt(InputStream in) throws IOException {
      String word = readWord(in);
      if(word == null) {
         throw new IOException("number missing at the end");
      }

      return Integer.parseInt(word);
   }

   /**
    * index counts the items of one kind in the order the file lists them for that frame. An index
    * out of range throws from Vector.
    */
   private int[] item(int frameId, int kind, int index) {
      return (int[])((Vector[])this.frames.elementAt(frameId))[kind].elementAt(index);
   }

   /**
    * Maps the current action and its frame index to a frame id.
    */
   private int frameId() {
      return ((int[])this.actions.elementAt(this.action))[this.frame];
   }

   public final int getAction() {
      return this.action;
   }

   /** Chooses an action and starts it from its first frame. */
   public final void setAction(byte action) {
      this.action = action;
      this.frame = 0;
   }

   /** The current frame's index in the action. */
   public final int getFrame() {
      return this.frame;
   }

   /**
    * Not checked against the action's length. A frame past the end fails on the next frameId.
    */
   public final void setFrame(byte frame) {
      this.frame = frame;
   }

   public final int getFrameCount() {
      return ((int[])this.actions.elementAt(this.action)).length;
   }

   /** Steps to the action's next frame, wrapping to the first. */
   public final void nextFrame() {
      // With 4 frames, frame 3 steps to 0. An action with no frames throws ArithmeticException
      // here.
      this.frame = (this.frame + 1) % this.getFrameCount();
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final void paint(Graphics g) {
      this.paint(g, this.x, this.y);
   }

   /** Draws the current frame at x,y without moving the sprite. */
   public final void paint(Graphics g, int x, int y) {
      // Regions are drawn in file order, so later ones cover earlier ones. Transform 0 draws
      // unrotated, and anchor 20 is TOP|LEFT.
      Vector regions = ((Vector[])this.frames.elementAt(this.frameId()))[IMAGES];
      for(int i = 0; i < regions.size(); ++i) {
         int[] r = (int[])regions.elementAt(i);
         g.drawRegion(this.image, r[0], r[1], r[2], r[3], 0, x + r[4], y + r[5], 20);
      }
   }

   /** Left edge of rect index of frame frameId, at the sprite's position. */
   public final int getRectX(int frameId, int index) {
      // Uses the given frameId, not the current frame. Only the offsets move with the sprite, not
      // the width and height.
      return this.x + this.item(frameId, RECTS, index)[0];
   }

   public final int getRectY(int frameId, int index) {
      return this.y + this.item(frameId, RECTS, index)[1];
   }

   /** Anchor point index of the current frame, at the sprite's position. */
   public final int getAnchorX(int index) {
      return this.x + this.item(this.frameId(), ANCHORS, index)[0];
   }

   public final int getAnchorY(int index) {
      return this.y + this.item(this.frameId(), ANCHORS, index)[1];
   }

   /** Whether rect ra of a's current frame meets rect rb of b's current frame. */
   public static boolean collides(AnimatedSprite a, byte ra, AnimatedSprite b, byte rb) {
      int[] p = a.item(a.frameId(), RECTS, ra);
      int[] q = b.item(b.frameId(), RECTS, rb);
      int ax = a.x + p[0];
      int ay = a.y + p[1];
      int bx = b.x + q[0];
      int by = b.y + q[1];
      // Rects are half-open, so edges that only touch do not collide. For example, a at x 0 with
      // width 10 misses b at x 10, since 10 < 10 is false.
      return ax < bx + q[2] && bx < ax + p[2] && ay < by + q[3] && by < ay + p[3];
   }
}

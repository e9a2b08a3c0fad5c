/*
 * Drives the real game through Phone and checks sprite state, read by reflection where fields are
 * private: the main menu's two button sprites as the chosen entry changes, and the town's cursor
 * hit-testing and label over each building. Each test builds its own Phone, so it starts from a
 * fresh game at the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The sprites and their data, as the screens play, lay out and hit-test with them. */
public class SpriteTest {
   @Test
   public void theMenuButtonsPlayTheChosenEntrysActionAndHoldItsLastFrame() throws Exception {
      Phone phone = new Phone();
      MahjongHelpScreen menu = phone.canvas.menuScreen;
      AnimatedSprite[] buttons = new AnimatedSprite[]{(AnimatedSprite)Phone.get(menu, "buttonSpriteA"), (AnimatedSprite)Phone.get(menu, "buttonSpriteB")};
      // RIGHT moves from entry 0 to entry 1, and press shows one frame, so both buttons are
      // expected on frame 1 of action 2.
      phone.press(Phone.RIGHT);
      for(int i = 0; i < buttons.length; ++i) {
         assertEquals("entry 1 plays action 2", 2, buttons[i].getAction());
         assertEquals(1, buttons[i].getFrame());
      }

      // Five more frames are expected to end on the last frame and stay there rather than loop.
      phone.frames(5);
      for(int i = 0; i < buttons.length; ++i) {
         assertEquals(buttons[i].getFrameCount() - 1, buttons[i].getFrame());
      }

      // From entry 1, two LEFT presses pass entry 0 and wrap to the last entry.
      phone.press(Phone.LEFT, 2);
      assertEquals("the last entry plays action 9", 9, buttons[0].getAction());
      // The check is by identity against the menu's own background image.
      assertTrue("past the menu's last image the pool starts again at its first", phone.canvas.nextImage() == Phone.get(menu, "mainBackground"));
   }

   @Test
   public void theCursorFindsEachBuildingOnTheMap() throws Exception {
      Phone phone = new Phone();
      TownScene town = phone.newGameThroughGuidance();
      AnimatedSprite label = (AnimatedSprite)Phone.get(town, "panelSprite");
      // what confirming over each building opens: the honour hall, the association (after its
      // notice), the store, the mahjong hall and the rest house
      int[] opens = new int[]{5, 15, 3, 1, 0};
      // Each pass walks from the middle to one building and backs out with two right soft presses.
      // It then walks the path back, so the next path in PATHS starts from the middle again.
      for(int building = 0; building < opens.length; ++building) {
         phone.walkTo(building);
         phone.frames(5);
         assertTrue("over building " + building, ((Boolean)Phone.get(town, "arrowInRoom")).booleanValue());
         assertEquals("its label is open", label.getFrameCount() - 1, label.getFrame());
         assertTrue("its description scrolls", Phone.getInt(town, "tipX") > 0);
         phone.press(Phone.FIRE);
         assertEquals(opens[building], town.state);
         phone.press(Phone.RIGHT_SOFT);
         phone.press(Phone.RIGHT_SOFT);
         assertEquals(7, town.state);
         // One frame after walking back lets the hit box catch up before the cursor is checked off
         // the building.
         phone.walkBack(building);
         phone.frames(1);
         assertTrue(!((Boolean)Phone.get(town, "arrowInRoom")).booleanValue());
      }

      phone.press(Phone.RIGHT_SOFT);
      assertEquals("off the buildings the pause menu opens", 12, town.state);
      phone.press(Phone.RIGHT_SOFT);
      // The casino is left out of opens because confirming there changes the screen instead of the
      // town's state.
      phone.walkTo(5);
      phone.press(Phone.FIRE);
      phone.load();
      assertTrue("the casino", phone.canvas.currentScreen == phone.canvas.casinoScreen);
   }
}

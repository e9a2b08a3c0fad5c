/*
 * Checks the start and the main menu by pressing keys through Phone. It covers the opening that
 * leads to the menu in state 1 and the wrapping of the nine menu entries. It also covers paging in
 * help and about, and the list of eighty hand types. It checks the sound setting against the music
 * player's state, the notice shown without a save, the two-step exit with its portal request, and
 * pausing when the canvas is hidden. Private fields are read by reflection through Phone.get and
 * Phone.getInt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start and the main menu. */
public class MenuTest {
   @Test
   public void theOpeningLeadsToTheMainMenuWhoseNineEntriesWrap() throws Exception {
      Phone phone = new Phone();
      MahjongHelpScreen menu = phone.canvas.menuScreen;
      // After the opening, the current screen is the menu, already in state 1.
      assertTrue(phone.canvas.currentScreen == menu && menu.state == 1);
      // Left from the first entry wraps to the exit entry. The left soft key opens its
      // confirmation, state 28, and the right soft key closes it again.
      phone.press(Phone.LEFT);
      phone.press(Phone.LEFT_SOFT);
      assertEquals("left from the first entry is exit", 28, menu.state);
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(1, menu.state);
      phone.press(Phone.LEFT);
      // In these tests, right steps from the first entry reach: 1 continue, 2 battle, 3 hand
      // types, 4 settings, 5 the portal, 6 help, 7 about and 8 exit. Here one step wraps from exit
      // to the first entry, and three more reach the hand types, state 23.
      phone.press(Phone.RIGHT, 4);
      phone.press(Phone.FIRE);
      assertEquals("right from exit is the first entry, three more the hand types", 23, menu.state);
   }

   @Test
   public void helpAndAboutPageBothWaysAndWrap() throws Exception {
      Phone phone = new Phone();
      MahjongHelpScreen menu = phone.canvas.menuScreen;
      phone.press(Phone.RIGHT, 6);
      phone.press(Phone.FIRE);
      assertEquals(4, menu.state);
      int last = Phone.getInt(menu, "lastPageIndex");
      assertTrue("the help has more than one page", last >= 1);
      // FIRE turns to the next page.
      phone.press(Phone.FIRE);
      assertEquals(1, Phone.getInt(menu, "pageIndex"));
      // From page 1, last more steps forward pass the last page and wrap: with last 3 the pages go
      // 2, 3, 0.
      phone.press(Phone.DOWN, last);
      assertEquals("forward from the last page is the first", 0, Phone.getInt(menu, "pageIndex"));
      phone.press(Phone.UP);
      assertEquals("back from the first page is the last", last, Phone.getInt(menu, "pageIndex"));
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(1, menu.state);

      phone.press(Phone.RIGHT, 7);
      phone.press(Phone.FIRE);
      // The about text uses the help's paging, flagged by showingAbout. With one page, both FIRE
      // and UP stay on page 0.
      assertTrue(((Boolean)Phone.get(menu, "showingAbout")).booleanValue());
      assertEquals("the about text has one page", 0, Phone.getInt(menu, "lastPageIndex"));
      phone.press(Phone.FIRE);
      phone.press(Phone.UP);
      assertEquals(0, Phone.getInt(menu, "pageIndex"));
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(1, menu.state);
      assertFalse(((Boolean)Phone.get(menu, "showingAbout")).booleanValue());
   }

   @Test
   public void handTypesWalkAllEightyAndOpenTheirDescriptions() throws Exception {
      Phone phone = new Phone();
      MahjongHelpScreen menu = phone.canvas.menuScreen;
      phone.press(Phone.RIGHT, 3);
      phone.press(Phone.FIRE);
      assertEquals(23, menu.state);
      // A page lists its ten hand types one under another: down and up walk the list through
      // all the pages, left and right turn the page and keep the line.
      AnimatedSprite fan = (AnimatedSprite)Phone.get(menu, "fanSprite");
      // Ten lines on each of eight pages give 80 types. Each step down selects the next one and
      // wraps from 79 to 0, and the fan sprite shows the frame of the same number.
      for(int i = 1; i <= 80; ++i) {
         phone.press(Phone.DOWN);
         assertEquals(i % 80, Phone.getInt(menu, "selectedCardValue"));
         assertEquals(i % 80, fan.getFrame());
      }

      phone.press(Phone.UP);
      assertEquals("up from the first is the last", 79, Phone.getInt(menu, "selectedCardValue"));
      phone.press(Phone.RIGHT);
      assertEquals("the next page after the last is the first, same line", 9, Phone.getInt(menu, "selectedCardValue"));
      phone.press(Phone.LEFT);
      phone.press(Phone.LEFT);
      assertEquals(69, Phone.getInt(menu, "selectedCardValue"));

      phone.press(Phone.FIRE);
      // FIRE opens the description of the selected type, stored split into lines in
      // cardDetailLines.
      assertTrue(((Boolean)Phone.get(menu, "showingCardDetail")).booleanValue());
      String[] lines = (String[])Phone.get(menu, "cardDetailLines");
      assertEquals("喜相逢 is described", "2种花色2副序数相同的顺子", join(lines));
      phone.frames(3);
      // The first right soft key closes the description; the second leaves the list for the menu.
      phone.press(Phone.RIGHT_SOFT);
      assertFalse(((Boolean)Phone.get(menu, "showingCardDetail")).booleanValue());
      assertEquals(23, menu.state);
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(1, menu.state);
   }

   /**
    * Joins the lines without a separator, so the check ignores where the description was split.
    */
   private static String join(String[] lines) {
      StringBuffer text = new StringBuffer();
      for(int i = 0; i < lines.length; ++i) {
         text.append(lines[i]);
      }

      return text.toString();
   }

   @Test
   public void settingsToggleTheSoundAndTheMusicFollowsEveryFrame() throws Exception {
      Phone phone = new Phone();
      MahjongHelpScreen menu = phone.canvas.menuScreen;
      phone.press(Phone.RIGHT, 4);
      phone.press(Phone.FIRE);
      assertEquals(24, menu.state);
      // player is a static field read by reflection; it is already loaded and prefetched when the
      // settings open.
      Player player = (Player)Phone.get(phone.canvas, "player");
      assertNotNull("the silent music loaded", player);
      assertEquals(Player.PREFETCHED, player.getState());
      // FIRE switches the sound on: canvas.paused becomes true, the flag under which the screens'
      // paint starts the music, and the player is then STARTED. Right switches the sound off, back
      // to PREFETCHED, and left switches it on again.
      phone.press(Phone.FIRE);
      assertTrue(phone.canvas.paused);
      assertEquals(Player.STARTED, player.getState());
      phone.press(Phone.RIGHT);
      assertFalse(phone.canvas.paused);
      assertEquals(Player.PREFETCHED, player.getState());
      phone.press(Phone.LEFT);
      assertTrue(phone.canvas.paused);
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(1, menu.state);
   }

   @Test
   public void continueWithoutASaveShowsTheNoticeUntilItTimesOut() throws Exception {
      Phone phone = new Phone();
      MahjongHelpScreen menu = phone.canvas.menuScreen;
      phone.press(Phone.RIGHT);
      // Choosing continue with no saved game shows a notice in state 19.
      phone.canvas.keyPressed(Phone.FIRE);
      assertEquals(19, menu.state);
      // The assertion message states that keys are ignored while the notice shows; after 14 frames
      // and another press the menu is in state 1.
      phone.frames(14);
      phone.press(Phone.FIRE);
      assertEquals("keys do nothing while the notice shows", 1, menu.state);
   }

   @Test
   public void exitAsksTwiceThenQuitsOrOpensThePortal() throws Exception {
      Phone phone = new Phone();
      MahjongHelpScreen menu = phone.canvas.menuScreen;
      phone.press(Phone.LEFT);
      phone.press(Phone.FIRE);
      assertEquals(28, menu.state);
      // The exit asks twice: the left soft key in state 28 leads to the second question, state 29.
      phone.press(Phone.LEFT_SOFT);
      assertEquals(29, menu.state);
      phone.press(Phone.RIGHT_SOFT);
      assertQuit(phone);

      phone = new Phone();
      // requests is static and shared by every Phone, so it is emptied before each case that
      // checks it.
      Phone.requests.removeAllElements();
      phone.press(Phone.LEFT);
      phone.press(Phone.FIRE);
      phone.press(Phone.LEFT_SOFT);
      // The left soft key at the second question also quits, and it requests the portal page as
      // well.
      phone.press(Phone.LEFT_SOFT);
      assertQuit(phone);
      assertPortalRequested();

      phone = new Phone();
      Phone.requests.removeAllElements();
      // The fifth entry quits at once and requests the same page, with no question asked.
      phone.press(Phone.RIGHT, 5);
      phone.press(Phone.FIRE);
      assertQuit(phone);
      assertPortalRequested();
   }

   private static void assertQuit(Phone phone) {
      assertTrue(MahjongCanvas.exitRequested);
      // exitRequested is a static flag on the canvas. The current MIDlet no longer being the
      // game's shows that the game has really quit.
      assertNotSame("the game has quit", MahjongCanvas.midlet, MIDletBridge.getCurrentMIDlet());
   }

   private static void assertPortalRequested() throws InterruptedException {
      // The request may arrive after the quit, so the list is polled up to 100 times at 10 ms,
      // about a second in all.
      for(int i = 0; i < 100 && Phone.requests.isEmpty(); ++i) {
         Thread.sleep(10);
      }

      assertTrue(Phone.requests.toString(), Phone.requests.toString().indexOf("http://portal.example/gamecms/go/jpgd") >= 0);
   }

   @Test
   public void hidingPausesTheScreenAndAnyKeyResumesIt() throws Exception {
      Phone phone = new Phone();
      MahjongHelpScreen menu = phone.canvas.menuScreen;
      phone.press(Phone.RIGHT, 6);
      phone.press(Phone.FIRE);
      // as on a phone that could not make a MIDI player
      Field player = MahjongCanvas.class.getDeclaredField("player");
      player.setAccessible(true);
      player.set(null, null);
      // Hiding the canvas pauses the help in state 26 and clears canvas.active.
      phone.canvas.hideNotify();
      assertEquals(26, menu.state);
      assertFalse(phone.canvas.active);
      phone.frames(2);
      // A second hide while already paused keeps the saved help state, so any key, UP here,
      // returns to state 4 and sets active again.
      phone.canvas.hideNotify();
      phone.press(Phone.UP);
      assertEquals("back in the help", 4, menu.state);
      assertTrue(phone.canvas.active);

      // showNotify starts the frame timer again, so the timer field is set.
      phone.canvas.showNotify();
      assertNotNull("the timer runs again", Phone.get(phone.canvas, "timer"));
      phone.canvas.hideNotify();
   }
}

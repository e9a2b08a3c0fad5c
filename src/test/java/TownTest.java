/*
 * Plays the town through Phone as a player would and checks it by its public state field and,
 * through reflection, by private fields such as messageId, the map offsets and the help pages.
 * Each test launches its own game, then enters the town at the first-visit dialog, on the free
 * map, or past the whole guidance, as far as its setup needs. The expected states used most are 6
 * for dialogs, 7 for the free map, 15 for a message and 12 for the pause menu. Several tests set
 * money, stamina, gift counts or character flags on the canvas directly to reach a case without
 * playing up to it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The town. */
public class TownTest {
   @Test
   public void aNewGameOpensTheTownWithTheFirstVisitDialogAndTheStartingMoney() throws Exception {
      Phone phone = new Phone();
      TownScene town = phone.newGame();
      assertTrue(phone.canvas.currentScreen == town);
      assertEquals(6, town.state);
      // gameFlag is expected down until the first-visit dialog has been paged through, and up
      // after it.
      assertFalse(phone.canvas.gameFlag);
      phone.pageDialog(6);
      assertTrue(phone.canvas.gameFlag);
      assertEquals("the starting money message", 15, town.state);
      // No key is pressed here: twenty frames alone move the starting money message on to dialog
      // 1.
      phone.frames(20);
      assertEquals("then dialog 1", 6, town.state);
      phone.pageDialog(6);
      assertEquals("the free map", 7, town.state);
      assertEquals(10000, phone.canvas.playerStats.getMoney());
   }

   @Test
   public void theGuidanceLeadsFromTheFirstSkillToTheStoreToTheMahjongHall() throws Exception {
      Phone phone = new Phone();
      TownScene town = phone.newGameOnTheMap();
      phone.walkTo(1);
      phone.press(Phone.FIRE);
      // The first confirmation at the association shows its notice, and twenty frames pass it into
      // the skill list, state 2.
      phone.frames(20);
      assertEquals(2, town.state);
      phone.press(Phone.FIRE);
      assertTrue("the first skill starts the store step", town.isStoreGuidanceOpen);
      // RIGHT picks card 1, which teaches the first skill, as the association test checks.
      phone.press(Phone.RIGHT);
      phone.press(Phone.FIRE);
      phone.press(Phone.FIRE);
      phone.press(Phone.RIGHT_SOFT);
      assertEquals("dialog 23 sends the player to the store", 6, town.state);
      phone.pageDialog(6);
      // Before the pattern is bought, the honour hall answers with message 24 instead of opening,
      // and one FIRE returns to the map.
      phone.walkTo(0);
      phone.press(Phone.FIRE);
      assertEquals(15, town.state);
      assertEquals("the honour hall waits for the pattern", 24, Phone.getInt(town, "messageId"));
      phone.press(Phone.FIRE);
      // Walking back to the middle first is needed because every path in PATHS starts there.
      phone.walkBack(0);
      phone.walkTo(2);
      // The third FIRE buys the entry under the cursor in the store's list; the two soft presses
      // then leave the store, which shows dialog 24.
      phone.press(Phone.FIRE);
      phone.press(Phone.FIRE);
      phone.press(Phone.FIRE);
      phone.press(Phone.RIGHT_SOFT);
      phone.press(Phone.RIGHT_SOFT);
      assertEquals("dialog 24 sends the player to the mahjong hall", 6, town.state);
      assertFalse(town.isStoreGuidanceOpen);
      assertTrue(town.isGuidanceFinished);
      phone.pageDialog(6);
      phone.frames(3);
      assertEquals(7, town.state);
   }

   @Test
   public void arrowsScrollTheMapToItsLimitsThenMoveTheCursorUntilReleased() throws Exception {
      Phone phone = new Phone();
      TownScene town = phone.newGameOnTheMap();
      // Three frames of UP scroll the map to offsetY 30 while the cursor stays at 160. Two more
      // frames leave offsetY at 30, its limit, and move the cursor from 160 to 140 instead.
      phone.hold(Phone.UP, 3);
      assertEquals(30, Phone.getInt(town, "offsetY"));
      assertEquals("the cursor waits in the middle while the map scrolls", 160, town.centerY);
      phone.hold(Phone.UP, 2);
      assertEquals(30, Phone.getInt(town, "offsetY"));
      assertEquals(140, town.centerY);
      phone.frames(3);
      assertEquals("released, the cursor stops", 140, town.centerY);
      // Forty frames are more than enough for the map to reach offsetX 130 and the cursor to reach
      // -10, so the extra frames check that it stops there.
      phone.hold(Phone.LEFT, 40);
      assertEquals(130, Phone.getInt(town, "offsetX"));
      assertEquals("the cursor stops at the left edge", -10, town.centerX);
      // Thirteen frames of RIGHT move the cursor from -10 to 120 while offsetX stays at 130, so
      // the cursor is back in the middle before the map scrolls.
      phone.hold(Phone.RIGHT, 13);
      assertEquals("back in the middle before the map scrolls again", 120, town.centerX);
      assertEquals(130, Phone.getInt(town, "offsetX"));
   }

   @Test
   public void theRestHouseTalksThroughItsTipsAndRestRestoresStamina() throws Exception {
      Phone phone = new Phone();
      TownScene town = phone.newGameThroughGuidance();
      phone.walkTo(4);
      // Fourteen visits: talkIndex is expected to equal talk from 7 to 19, then 6, so the tips
      // wrap from 19 back to 6.
      for(int talk = 7; talk <= 20; ++talk) {
         // The first FIRE opens the rest house (state 0), the second asks for a tip (state 17),
         // and paging that returns to the free map.
         phone.press(Phone.FIRE);
         assertEquals(0, town.state);
         phone.press(Phone.FIRE);
         assertEquals(17, town.state);
         assertEquals("the tips run 6 to 19, then again", talk > 19 ? 6 : talk, Phone.getInt(town, "talkIndex"));
         phone.pageDialog(17);
         assertEquals(7, town.state);
      }

      // With stamina lowered to 30, LEFT moves to the rest entry, whose confirmation leads to
      // state 16.
      phone.canvas.playerStats.setStamina(30);
      phone.press(Phone.FIRE);
      phone.press(Phone.LEFT);
      phone.press(Phone.FIRE);
      assertEquals(16, town.state);
      phone.pageDialog(16);
      // Message 22 shows only after twenty frames, and another twenty pass before the next dialog
      // in state 16 is up.
      phone.frames(20);
      assertEquals("stamina restored", 22, Phone.getInt(town, "messageId"));
      phone.frames(20);
      assertEquals(16, town.state);
      phone.pageDialog(16);
      assertEquals(7, town.state);
      // After stamina was set to 30, getPoints is expected to read 100.
      assertEquals(100, phone.canvas.playerStats.getPoints());
   }

   @Test
   public void theAssociationTeachesSkillsForTheirPriceThroughTheCardTest() throws Exception {
      Phone phone = new Phone();
      TownScene town = phone.newGameOnTheMap();
      // Every building but the association (1) is closed before the first skill: each answers with
      // message 23 and one FIRE returns to the map, still on the town screen.
      int[] closed = new int[]{0, 2, 3, 4, 5};
      for(int i = 0; i < closed.length; ++i) {
         phone.walkTo(closed[i]);
         phone.press(Phone.FIRE);
         assertEquals(15, town.state);
         assertEquals("learn the first skill first", 23, Phone.getInt(town, "messageId"));
         phone.press(Phone.FIRE);
         assertEquals(7, town.state);
         assertTrue(phone.canvas.currentScreen == town);
         phone.walkBack(closed[i]);
      }

      // The second FIRE passes the notice into the skill list; FIRE on the first entry then starts
      // its card test (14) with no charge.
      phone.walkTo(1);
      phone.press(Phone.FIRE);
      phone.press(Phone.FIRE);
      assertEquals(2, town.state);
      phone.press(Phone.FIRE);
      assertEquals("the first skill is free", 14, town.state);
      // miniGameResult 1 marks a right card; later it reads 2 both for a wrong card and when the
      // time runs out.
      phone.press(Phone.RIGHT);
      phone.press(Phone.FIRE);
      assertTrue("card 1 teaches the first skill", phone.canvas.unlocked[0]);
      assertEquals(1, Phone.getInt(town, "miniGameResult"));
      phone.press(Phone.FIRE);
      assertEquals(2, town.state);
      phone.press(Phone.FIRE);
      assertEquals("already learned", 16, Phone.getInt(town, "messageId"));
      phone.press(Phone.FIRE);

      // With 500 money the second skill is refused with message 15. After money goes back to 10000
      // the cursor is still on that skill, so FIRE starts its test and takes 1000 (10000 to 9000).
      phone.canvas.playerStats.setMoney(500);
      phone.press(Phone.RIGHT);
      phone.press(Phone.FIRE);
      assertEquals("not enough money", 15, Phone.getInt(town, "messageId"));
      phone.press(Phone.FIRE);
      phone.canvas.playerStats.setMoney(10000);
      phone.press(Phone.FIRE);
      assertEquals(14, town.state);
      assertEquals("the second skill costs 1000", 9000, phone.canvas.playerStats.getMoney());
      // FIRE with no move chooses card 0.
      phone.press(Phone.FIRE);
      assertEquals("card 0 is the wrong one", 2, Phone.getInt(town, "miniGameResult"));
      assertFalse(phone.canvas.unlocked[1]);
      phone.press(Phone.FIRE);
      assertEquals(2, town.state);

      // Two RIGHT presses choose a skill that costs 2000 (9000 to 7000), and 640 frames with no
      // key let the test's timer run out.
      phone.press(Phone.RIGHT, 2);
      phone.press(Phone.FIRE);
      assertEquals(7000, phone.canvas.playerStats.getMoney());
      phone.frames(640);
      assertEquals("the time ran out", 2, Phone.getInt(town, "miniGameResult"));
      // Once the test is over a card press is ignored: unlocked[2] stays false and the list is
      // back.
      phone.press(Phone.RIGHT, 3);
      phone.press(Phone.FIRE);
      assertFalse("no card can be chosen once the test is over", phone.canvas.unlocked[2]);
      assertEquals(2, town.state);

      // The same two RIGHT presses start the test again for another 2000 (7000 to 5000), and card
      // 3, three RIGHT presses away, wins the third skill.
      phone.press(Phone.RIGHT, 2);
      phone.press(Phone.FIRE);
      phone.press(Phone.RIGHT, 3);
      phone.press(Phone.FIRE);
      assertTrue("card 3 teaches the third skill", phone.canvas.unlocked[2]);
      assertEquals(5000, phone.canvas.playerStats.getMoney());
   }

   @Test
   public void theStoreSellsPatternsAndGiftsUpToNineForTheirPrice() throws Exception {
      Phone phone = new Phone();
      TownScene town = phone.newGameThroughGuidance();
      // 2000 money covers nine of the second pattern at 200 each (1800), leaving 200, which is
      // below the third pattern's 300.
      phone.canvas.playerStats.setMoney(2000);
      phone.walkTo(2);
      phone.press(Phone.FIRE);
      phone.press(Phone.FIRE);
      assertEquals(10, town.state);
      phone.press(Phone.RIGHT);
      // Each FIRE buys one and shows message 20, and the next FIRE dismisses it.
      for(int i = 0; i < 9; ++i) {
         phone.press(Phone.FIRE);
         assertEquals(20, Phone.getInt(town, "messageId"));
         phone.press(Phone.FIRE);
      }

      assertEquals(9, phone.canvas.statValues[1]);
      assertEquals("nine of the second pattern at 200", 200, phone.canvas.playerStats.getMoney());
      // A tenth buy is refused with message 0 and takes no money.
      phone.press(Phone.FIRE);
      assertEquals("at most nine", 0, Phone.getInt(town, "messageId"));
      phone.press(Phone.FIRE);
      phone.press(Phone.RIGHT);
      phone.press(Phone.FIRE);
      assertEquals("the third pattern costs 300", 1, Phone.getInt(town, "messageId"));
      assertEquals(200, phone.canvas.playerStats.getMoney());
      phone.press(Phone.FIRE);
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(7, town.state);

      // The right soft key left the cursor on the store, so FIRE, RIGHT, FIRE opens the gift list
      // (state 11). LEFT from the first gift lands on the sixth.
      phone.canvas.playerStats.setMoney(10000);
      phone.press(Phone.FIRE);
      phone.press(Phone.RIGHT);
      phone.press(Phone.FIRE);
      assertEquals(11, town.state);
      phone.press(Phone.LEFT);
      phone.press(Phone.FIRE);
      assertEquals("the sixth gift costs 10000", 0, phone.canvas.playerStats.getMoney());
      assertEquals(1, phone.canvas.scores[5]);
      assertEquals(21, Phone.getInt(town, "messageId"));
      phone.press(Phone.FIRE);
      phone.press(Phone.FIRE);
      assertEquals(3, Phone.getInt(town, "messageId"));
      phone.press(Phone.FIRE);
      // scores[5] counts the sixth gift held; set to 9 it makes the next buy fail with message 2
      // and leaves the money at 10000.
      phone.canvas.scores[5] = 9;
      phone.canvas.playerStats.setMoney(10000);
      phone.press(Phone.FIRE);
      assertEquals("at most nine gifts", 2, Phone.getInt(town, "messageId"));
      assertEquals(10000, phone.canvas.playerStats.getMoney());
   }

   /** From the free map with the cursor on the mahjong hall, into gift giving (state 9). */
   private static void openGifts(Phone phone) {
      // FIRE opens the hall's menu (state 1), RIGHT and FIRE choose the gift entry, and the last
      // FIRE reaches gift giving.
      phone.press(Phone.FIRE);
      phone.press(Phone.RIGHT);
      phone.press(Phone.FIRE);
      phone.press(Phone.FIRE);
   }

   @Test
   public void giftsRaiseTheChosenCharactersFavorUpToAHundred() throws Exception {
      Phone phone = new Phone();
      TownScene town = phone.newGameThroughGuidance();
      phone.walkTo(3);
      openGifts(phone);
      assertEquals(9, town.state);
      // With no gifts owned, confirming the character and then a gift gives message 7.
      phone.press(Phone.FIRE);
      phone.press(Phone.FIRE);
      phone.press(Phone.FIRE);
      assertEquals("no gift owned", 7, Phone.getInt(town, "messageId"));
      phone.press(Phone.FIRE);

      Character first = phone.canvas.characters[0];
      // raises[i] is the favor one gift i adds; each pass grants one, gives it, checks it is gone,
      // then RIGHT moves to the next gift.
      int[] raises = new int[]{2, 4, 6, 8, 10, 20};
      for(int gift = 0; gift < 6; ++gift) {
         phone.canvas.scores[gift] = 1;
         int before = first.getFavor();
         phone.press(Phone.FIRE);
         assertEquals(9, Phone.getInt(town, "messageId"));
         assertEquals(raises[gift], first.getFavor() - before);
         assertEquals("the gift is given away", 0, phone.canvas.scores[gift]);
         phone.press(Phone.FIRE);
         phone.press(Phone.RIGHT);
      }

      // Favor 95 plus the sixth gift's 20 would be 115, but it is kept at 100 and one of the two
      // gifts is used. Giving again at 100 is refused with message 8, so one gift is left.
      first.setFavor(95);
      phone.canvas.scores[5] = 2;
      phone.press(Phone.LEFT);
      phone.press(Phone.FIRE);
      assertEquals("kept at 100", 100, first.getFavor());
      phone.press(Phone.FIRE);
      phone.press(Phone.FIRE);
      assertEquals("her favor is full", 8, Phone.getInt(town, "messageId"));
      assertEquals(1, phone.canvas.scores[5]);
      phone.press(Phone.FIRE);

      // The right soft key backs out to the character choice, and RIGHT selects character 1, read
      // back as counter 1, which is locked (message 6).
      phone.press(Phone.RIGHT_SOFT);
      phone.press(Phone.RIGHT);
      assertEquals(1, phone.canvas.counter);
      phone.press(Phone.FIRE);
      assertEquals("the second character is locked", 6, Phone.getInt(town, "messageId"));
      phone.press(Phone.FIRE);
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(7, town.state);
   }

   @Test
   public void aLockedCharacterCannotBeChallengedAnUnlockedOneOpensTheMatch() throws Exception {
      Phone phone = new Phone();
      TownScene town = phone.newGameThroughGuidance();
      phone.walkTo(3);
      phone.press(Phone.FIRE);
      assertEquals(1, town.state);
      phone.press(Phone.FIRE);
      assertEquals(8, town.state);
      phone.frames(4);
      // Character 1 is refused with message 17 and the list stays open (state 8); LEFT back to
      // character 0 starts the match through the loading scene.
      phone.press(Phone.RIGHT);
      phone.press(Phone.FIRE);
      assertEquals("beat the previous one first", 17, Phone.getInt(town, "messageId"));
      phone.press(Phone.FIRE);
      assertEquals(8, town.state);
      phone.press(Phone.LEFT);
      phone.press(Phone.FIRE);
      assertTrue(phone.canvas.currentScreen == phone.canvas.loadingScene);
      phone.load();
      assertTrue(phone.canvas.currentScreen == phone.canvas.fightScreen);
   }

   @Test
   public void theHonourHallShowsTheRecordsSkillsAndConqueredCharacters() throws Exception {
      Phone phone = new Phone();
      TownScene town = phone.newGameThroughGuidance();
      // Money, points and a conquered character give the hall something to show; the test checks
      // only that it opens, paints and closes back to the map.
      phone.canvas.money = 3000;
      phone.canvas.points = 3;
      phone.canvas.characters[0].setConquered(true);
      phone.walkTo(0);
      phone.press(Phone.FIRE);
      assertEquals(5, town.state);
      phone.frames(3);
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(7, town.state);
   }

   @Test
   public void thePauseMenuContinuesSavesTogglesMusicHelpsAndLeaves() throws Exception {
      Phone phone = new Phone();
      TownScene town = phone.newGameThroughGuidance();
      // Over the rest house the right soft key does not open the pause menu, so the cursor has to
      // walk back to the middle first.
      phone.walkTo(4);
      phone.press(Phone.RIGHT_SOFT);
      assertEquals("not over a building", 7, town.state);
      phone.walkBack(4);
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(12, town.state);
      phone.press(Phone.FIRE);
      assertEquals(7, town.state);

      phone.press(Phone.RIGHT_SOFT);
      phone.press(Phone.DOWN);
      phone.press(Phone.FIRE);
      assertEquals("saved", 19, Phone.getInt(town, "messageId"));
      // The save is checked in the record store itself: it holds exactly one record.
      assertEquals(1, javax.microedition.rms.RecordStore.openRecordStore("save", false).getNumRecords());
      phone.frames(20);
      assertEquals(7, town.state);

      phone.press(Phone.RIGHT_SOFT);
      phone.press(Phone.DOWN);
      // paused is read before the music entry and expected to flip after it.
      boolean music = phone.canvas.paused;
      phone.press(Phone.FIRE);
      assertEquals(!music, phone.canvas.paused);
      phone.press(Phone.DOWN);
      phone.press(Phone.FIRE);
      assertEquals(13, town.state);
      int last = Phone.getInt(town, "maxPage");
      assertTrue(last >= 1);
      // UP from page 0 wraps to maxPage, and FIRE from the last page wraps forward to page 0.
      phone.press(Phone.UP);
      assertEquals("back from the first page is the last", last, Phone.getInt(town, "currentPage"));
      phone.press(Phone.FIRE);
      assertEquals(0, Phone.getInt(town, "currentPage"));
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(12, town.state);
      // From help, four UP presses pass the first entry and wrap to the last, which opens state
      // 22. FIRE there and the left soft key then leave through the loading scene to the main
      // menu.
      phone.press(Phone.UP, 4);
      phone.press(Phone.FIRE);
      assertEquals("up from the first entry is the last", 22, town.state);
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(12, town.state);
      phone.press(Phone.FIRE);
      phone.press(Phone.LEFT_SOFT);
      phone.load();
      assertTrue(phone.canvas.currentScreen == phone.canvas.menuScreen);
      assertEquals(1, phone.canvas.menuScreen.state);
   }

   @Test
   public void continueBringsBackTheSavedGame() throws Exception {
      Phone phone = new Phone();
      TownScene town = phone.newGameThroughGuidance();
      MahjongCanvas game = phone.canvas;
      // Each saved field gets a value unlike a new game's, so a reload can be told apart from
      // fresh defaults.
      game.playerStats.setMoney(4321);
      game.playerStats.setPoints(55);
      game.scores[2] = 3;
      game.money = 7000;
      game.points = 7;
      game.characters[0].setFavor(40);
      game.characters[0].setConquered(true);
      game.characters[1].setUnlocked(true);
      phone.press(Phone.RIGHT_SOFT);
      phone.press(Phone.DOWN);
      phone.press(Phone.FIRE);
      phone.frames(20);

      // From save, two UP presses pass continue and wrap to the last entry, which leaves to the
      // main menu.
      phone.press(Phone.RIGHT_SOFT);
      phone.press(Phone.UP, 2);
      phone.press(Phone.FIRE);
      phone.press(Phone.LEFT_SOFT);
      phone.load();
      phone.newGame();
      assertEquals("a new game starts afresh", 10000, game.playerStats.getMoney());
      assertFalse(game.characters[1].isUnlocked());
      // isGuidanceFinished is cleared by hand so that only the load below can set it again.
      town.isGuidanceFinished = false;
      phone.press(Phone.RIGHT_SOFT);
      // One UP from continue wraps to the last entry, leaving again without a save.
      phone.press(Phone.UP);
      phone.press(Phone.FIRE);
      phone.press(Phone.LEFT_SOFT);
      phone.load();

      // RIGHT picks main menu entry 1, which loads the saved game.
      phone.press(Phone.RIGHT);
      phone.press(Phone.FIRE);
      phone.load();
      assertTrue(game.currentScreen == town);
      assertEquals(4321, game.playerStats.getMoney());
      assertEquals(55, game.playerStats.getPoints());
      // statValues[0] and unlocked[0] were set by the guidance before the save, not by the fields
      // set above.
      assertEquals(1, game.statValues[0]);
      assertEquals(3, game.scores[2]);
      assertEquals(7000, game.money);
      assertEquals(7, game.points);
      assertTrue(game.unlocked[0]);
      assertEquals(40, game.characters[0].getFavor());
      assertTrue(game.characters[0].isConquered());
      assertTrue(game.characters[1].isUnlocked());
      assertFalse(game.characters[1].isConquered());
      assertTrue(town.isGuidanceFinished);
      assertFalse(town.isStoreGuidanceOpen);
      assertEquals(7, town.state);
   }
}

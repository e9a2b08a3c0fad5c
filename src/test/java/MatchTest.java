import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The stand-ins for the mahjong match and the casino, and the scenes they lead to. */
public class MatchTest {
   @Test
   public void aChallengeTakesOrGivesTheStakeAndAWinRaisesFavorUnlocksTheNextAndIsRecorded() throws Exception {
      Phone phone = new Phone();
      TownScene town = phone.newGameThroughGuidance();
      MahjongCanvas game = phone.canvas;
      FightScreen fight = phone.challenge(0);
      assertTrue(game.currentScreen == fight);
      // Money far above the stake keeps a lost hand from reaching zero, which would end the game
      // and leave the fight screen.
      game.playerStats.setMoney(50000);
      Character her = game.characters[0];
      boolean won = false;
      boolean lost = false;
      // Hands are random, so up to 200 are played until at least one win and one loss have been
      // seen. The values read before each press are compared with those after it.
      for(int i = 0; i < 200 && !(won && lost); ++i) {
         int money = game.playerStats.getMoney();
         int favor = her.getFavor();
         int records = game.money;
         phone.press(Phone.FIRE);
         // A rising balance marks a win. playHand then adds the stake, raises her favor by 2
         // (capped at 100), unlocks characters[1] and adds the stake to canvas.money too.
         if(game.playerStats.getMoney() > money) {
            won = true;
            assertEquals(money + 1000, game.playerStats.getMoney());
            assertEquals("a won hand gives 2 favor", favor + 2, her.getFavor());
            assertTrue("beating her unlocks the next", game.characters[1].isUnlocked());
            assertEquals(records + 1000, game.money);
         } else {
            lost = true;
            assertEquals(money - 1000, game.playerStats.getMoney());
            assertEquals(favor, her.getFavor());
            assertEquals(records, game.money);
         }
      }

      assertTrue(won && lost);
      // Each win adds 2 to her favor and 1 to canvas.points, so if both start at zero the points
      // are half her favor: five wins give favor 10 and points 5.
      assertEquals(her.getFavor() / 2, game.points);
      // The loop stops once both outcomes have been seen, far below the favor of 100 that a
      // conquest needs.
      assertFalse(her.isConquered());
      // Hiding the canvas pauses the fight in state 26; any key then restores the saved state, 0
      // here.
      game.hideNotify();
      assertEquals(26, fight.state);
      phone.press(Phone.UP);
      assertEquals(0, fight.state);

      int money = game.playerStats.getMoney();
      // The right soft key leaves for the town without playing a hand, so the balance is
      // unchanged.
      phone.press(Phone.RIGHT_SOFT);
      phone.load();
      assertTrue(game.currentScreen == town);
      assertEquals(7, town.state);
      assertEquals(money, game.playerStats.getMoney());
   }

   /** Plays hands (the money kept high) until the match hands back to the town. */
   private static void playUntilTheMatchEnds(Phone phone) {
      // Resetting the money before each hand rules out the defeat, so the loop ends only when a
      // conquest moves the game away from the fight screen.
      for(int i = 0; i < 200 && phone.canvas.currentScreen == phone.canvas.fightScreen; ++i) {
         phone.canvas.playerStats.setMoney(50000);
         phone.press(Phone.FIRE);
      }

      phone.load();
   }

   /** Plays hands (the money kept high) until one is won. */
   private static void winAHand(Phone phone) {
      for(int i = 0; i < 200; ++i) {
         phone.canvas.playerStats.setMoney(50000);
         phone.press(Phone.FIRE);
         // Money is reset to 50000 before each press, so a balance above it means that hand was
         // won.
         if(phone.canvas.playerStats.getMoney() > 50000) {
            return;
         }
      }

      throw new AssertionError("no hand was won");
   }

   @Test
   public void aConquestPlaysTheMarriageAndTheLastOfSevenTheVictory() throws Exception {
      Phone phone = new Phone();
      TownScene town = phone.newGameThroughGuidance();
      MahjongCanvas game = phone.canvas;
      // At 98 the first won hand reaches 100, and the first character needs no hand pattern, so
      // that hand conquers her. Lost hands leave her favor at 98.
      game.characters[0].setFavor(98);
      phone.challenge(0);
      playUntilTheMatchEnds(phone);
      assertTrue(game.characters[0].isConquered());
      // playHand stores her index in canvas.slots[3] before returning to the town, which then
      // stands in state 18 for the marriage.
      assertEquals("the marriage", 18, town.state);
      phone.pageDialogUntil("isMarry");
      phone.frames(20);
      assertEquals(7, town.state);
      // A second match against her: a won hand no longer conquers her because she already is, so
      // the game stays on the fight screen.
      FightScreen fight = phone.challenge(0);
      winAHand(phone);
      assertTrue("she is married once", game.currentScreen == fight);
      phone.press(Phone.RIGHT_SOFT);
      phone.load();

      // Marks the second to sixth characters as won without playing them, which leaves only the
      // seventh.
      for(int i = 1; i < 6; ++i) {
         game.characters[i].setConquered(true);
      }

      Character last = game.characters[6];
      last.setUnlocked(true);
      last.setFavor(100);
      // statValues[counter - 1] holds her hand pattern. For the seventh character (counter 6) that
      // is index 5, and at zero a won hand at favor 100 does not conquer her.
      game.statValues[5] = 0;
      phone.challenge(6);
      winAHand(phone);
      assertFalse("without her hand pattern she is not won", last.isConquered());
      assertTrue(game.currentScreen == fight);
      game.statValues[5] = 1;
      // With one pattern, the next won hand conquers her and uses the pattern up, taking index 5
      // from 1 to 0.
      playUntilTheMatchEnds(phone);
      assertTrue(last.isConquered());
      assertEquals("the pattern is used up", 0, game.statValues[5]);
      assertEquals(18, town.state);
      phone.pageDialogUntil("isMarry");
      phone.frames(20);
      // After the seventh marriage the town goes to state 20 for the victory rather than back to
      // 7.
      assertEquals("the victory", 20, town.state);
      phone.pageDialogUntil("isWin");
      phone.frames(20);
      phone.load();
      assertTrue(game.currentScreen == game.menuScreen);
      assertEquals(1, game.menuScreen.state);
   }

   @Test
   public void losingTheLastMoneyPlaysTheDefeatAndReturnsToTheMainMenu() throws Exception {
      Phone phone = new Phone();
      TownScene town = phone.newGameThroughGuidance();
      MahjongCanvas game = phone.canvas;
      phone.challenge(0);
      // With the money set to the stake, a lost hand leaves 0, which sets canvas.slots[4] to 11
      // and sends the game to the town. A won hand leaves 2000, which is reset before the next
      // press.
      for(int i = 0; i < 200 && game.currentScreen == game.fightScreen; ++i) {
         game.playerStats.setMoney(1000);
         phone.press(Phone.FIRE);
      }

      assertEquals(0, game.playerStats.getMoney());
      phone.load();
      // The town stands in state 19 for the defeat; after it the game returns to the main menu in
      // state 1.
      assertEquals("the defeat", 19, town.state);
      phone.pageDialogUntil("isDead");
      phone.frames(20);
      phone.load();
      assertTrue(game.currentScreen == game.menuScreen);
      assertEquals(1, game.menuScreen.state);
   }

   @Test
   public void battleModePlaysForNothingAndReturnsToTheMainMenu() throws Exception {
      Phone phone = new Phone();
      MahjongCanvas game = phone.canvas;
      // From the main menu's first entry, two steps right select battle mode.
      phone.press(Phone.RIGHT, 2);
      phone.press(Phone.FIRE);
      phone.load();
      BattleScreen battle = game.battleScreen;
      assertTrue(game.currentScreen == battle);
      phone.press(Phone.FIRE);
      // result is private, so it is read by reflection; any value from 0 up means a hand was
      // played.
      assertTrue(Phone.getInt(battle, "result") >= 0);
      // BattleScreen never touches playerStats, so the balance stays where it was.
      assertEquals(10000, game.playerStats.getMoney());
      game.hideNotify();
      assertEquals(26, battle.state);
      phone.press(Phone.FIRE);
      assertEquals(0, battle.state);
      phone.press(Phone.RIGHT_SOFT);
      phone.load();
      assertTrue(game.currentScreen == game.menuScreen);
      assertEquals(1, game.menuScreen.state);
   }

   @Test
   public void theCasinoBetsTheStakeRefusesTooLittleMoneyAndEndsTheGameAtNone() throws Exception {
      Phone phone = new Phone();
      TownScene town = phone.newGameThroughGuidance();
      MahjongCanvas game = phone.canvas;
      phone.walkTo(5);
      phone.press(Phone.FIRE);
      phone.load();
      CasinoScreen casino = game.casinoScreen;
      assertTrue(game.currentScreen == casino);
      game.playerStats.setMoney(50000);
      boolean won = false;
      boolean lost = false;
      for(int i = 0; i < 200 && !(won && lost); ++i) {
         int money = game.playerStats.getMoney();
         phone.press(Phone.FIRE);
         int change = game.playerStats.getMoney() - money;
         // Every bet moves exactly the 1000 stake, in one direction or the other.
         assertEquals(1000, Math.abs(change));
         won |= change > 0;
         lost |= change < 0;
      }

      assertTrue(won && lost);
      // 500 is below the stake, so bet sets result 2 and takes no money.
      game.playerStats.setMoney(500);
      phone.press(Phone.FIRE);
      assertEquals("refused", 2, Phone.getInt(casino, "result"));
      assertEquals(500, game.playerStats.getMoney());
      game.hideNotify();
      // The casino's pause state is 5, not the 26 of the fight and battle screens.
      assertEquals(5, casino.state);
      phone.press(Phone.FIRE);
      assertEquals(0, casino.state);
      // Leaving the casino returns to the town, not to the main menu.
      phone.press(Phone.RIGHT_SOFT);
      phone.load();
      assertTrue(game.currentScreen == town);
      assertEquals(7, town.state);

      phone.walkTo(5);
      phone.press(Phone.FIRE);
      phone.load();
      // As in the fight, a lost bet at 1000 leaves 0 and ends the game. The loop stops once the
      // casino is no longer the current screen.
      for(int i = 0; i < 200 && game.currentScreen == casino; ++i) {
         game.playerStats.setMoney(1000);
         phone.press(Phone.FIRE);
      }

      phone.load();
      assertEquals("the defeat", 19, town.state);
   }
}

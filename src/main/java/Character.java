/**
 * One of the seven opponents. Favor is her affection for the player (at most 100 where the game
 * raises it); conquered is set once the player has won her.
 */
public final class Character {
   private String name;
   private boolean unlocked;
   private int money;
   private int favor;
   private boolean conquered;
   private boolean flagC;

   /** The id and the fifth value (her number counted from one) are not read back. */
   public Character(int id, String name, boolean unlocked, int money, int number, int favor, boolean conquered, boolean flagC) {
      this.name = name;
      this.unlocked = unlocked;
      this.money = money;
      this.favor = favor;
      this.conquered = conquered;
      this.flagC = flagC;
   }

   public final String getName() {
      return this.name;
   }

   public final boolean isUnlocked() {
      return this.unlocked;
   }

   public final void setUnlocked(boolean unlocked) {
      this.unlocked = unlocked;
   }

   public final void setMoney(int money) {
      this.money = money;
   }

   /**
    * Nothing here keeps her money from going below zero. FightScreen moves it opposite to the
    * player's.
    */
   public final void addMoney(int amount) {
      this.money += amount;
   }

   public final int getFavor() {
      return this.favor;
   }

   public final void setFavor(int favor) {
      this.favor = favor;
   }

   public final void addFavor(int amount) {
      // Not capped here. FightScreen keeps favor at most 100 through setFavor.
      this.favor += amount;
   }

   public final boolean isConquered() {
      return this.conquered;
   }

   public final void setConquered(boolean conquered) {
      this.conquered = conquered;
   }

   public final boolean isFlagC() {
      return this.flagC;
   }

   public final void setFlagC(boolean flagC) {
      this.flagC = flagC;
   }
}

/**
 * The player's money and points. Points are the stamina: 100 is full, and resting restores it.
 */
public final class PlayerStats {
   private int money;
   private int points;

   /** The first value is the player's number; nothing reads it back. */
   public PlayerStats(int id, int money, int points) {
      this.money = money;
      this.points = points;
   }

   public final int getMoney() {
      return this.money;
   }

   public final void setMoney(int money) {
      this.money = money;
   }

   /**
    * Not bounded. The screens check for money at or below zero after each change.
    */
   public final void addMoney(int amount) {
      this.money += amount;
   }

   public final int getPoints() {
      return this.points;
   }

   public final void setPoints(int points) {
      this.points = points;
   }

   /**
    * Writes the same field as setPoints.
    */
   public final void setStamina(int stamina) {
      this.points = stamina;
   }
}

/**
 * A parsed dialog: for each message, the portrait that speaks it and its text.
 */
final class MessageScript {
   /**
    * The arrays share indexes: portraits[i] speaks texts[i].
    */
   byte[] portraits;
   String[] texts;

   MessageScript(int count) {
      this.portraits = new byte[count];
      this.texts = new String[count];
   }
}

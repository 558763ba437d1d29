package javax.microedition.lcdui;

/**
 * A labelled command shown in the activity's options menu; y holds the menu item id it got.
 */
public class Command {
   private String label;
   /**
    * Holds the menu item id this command was given.
    */
   public int y;

   public String getLabel() {
      return label;
   }
}

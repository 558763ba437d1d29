/*
 * Holds a label and the options-menu item id that the command was given.
 */
package javax.microedition.lcdui;

/**
 * A labelled command shown in the activity's options menu; itemId holds the menu item id it got.
 */
public class Command {
   private String label;
   public int itemId;

   public String getLabel() {
      return label;
   }
}

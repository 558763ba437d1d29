package javax.microedition.rms;

/**
 * The record store has been closed.
 */
public class RecordStoreNotOpenException extends RecordStoreException {
   public RecordStoreNotOpenException() {
   }

   /**
    * Thrown once every open has been closed; the message is the store's name.
    */
   public RecordStoreNotOpenException(String message) {
      super(message);
   }
}

package javax.microedition.rms;

/**
 * A record store operation failed.
 */
public class RecordStoreException extends Exception {
   public RecordStoreException() {
   }

   /**
    * A failed load passes the IOException's text as this message.
    */
   public RecordStoreException(String message) {
      super(message);
   }
}

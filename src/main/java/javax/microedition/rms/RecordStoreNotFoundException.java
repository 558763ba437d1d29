package javax.microedition.rms;

/**
 * The named record store does not exist.
 */
public class RecordStoreNotFoundException extends RecordStoreException {
   public RecordStoreNotFoundException() {
   }

   /**
    * RecordStore passes the store's name as the message.
    */
   public RecordStoreNotFoundException(String message) {
      super(message);
   }
}

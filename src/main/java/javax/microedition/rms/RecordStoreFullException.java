package javax.microedition.rms;

/**
 * No room is left for the record store.
 */
public class RecordStoreFullException extends RecordStoreException {
   public RecordStoreFullException() {
   }

   /**
    * Any IOException while saving is reported with this type, not only a full disk.
    */
   public RecordStoreFullException(String message) {
      super(message);
   }
}

package javax.microedition.rms;

/**
 * No record has the given id.
 */
public class InvalidRecordIDException extends RecordStoreException {
   public InvalidRecordIDException() {
   }

   /**
    * RecordStore passes the id in the message, as in "record 7".
    */
   public InvalidRecordIDException(String message) {
      super(message);
   }
}

package javax.microedition.lcdui;

import java.util.ArrayList;

import javax.microedition.midlet.MIDlet;

/**
 * Handles transition between foreground and background.
 */
final class CommandQueueRunner implements Runnable {
   /**
    * The queue holds pending transitions, true for going to background and false for returning;
    * the head entry stays queued until its transition has finished.
    */
   private Canvas canvas;

   CommandQueueRunner(Canvas canvas) {
      this.canvas = canvas;
   }

   @Override
   public final void run() {
      for(;;) {
         boolean toBackground;
         synchronized(canvas.commandQueue) {
            if(canvas.commandQueue.size() == 0) {
               // Clearing the running flag under the queue lock ends this runner, so a producer
               // that sees it false after enqueuing knows to start a new one.
               canvas.running = false;
               break;
            }

            toBackground = canvas.commandQueue.get(0).booleanValue();
         }

         if(toBackground) {
            // Retry the same entry later while the MIDlet reports it is not ready.
            if(MIDlet.isScreenLocked()) {
               try {
                  Thread.sleep(300);
               } catch(Exception e) {
               }

               continue;
            }

            MIDlet.activeMidlet.stopGame();

            canvas.pauseCanvas();
            canvas.releaseSurface();
            Canvas.runState = 1;

            // The remove happens under the lock, so an entry a producer adds meanwhile is kept.
            synchronized(canvas.commandQueue) {
               canvas.commandQueue.remove(0);
               // Avoid duplicate transition.
               if(canvas.commandQueue.size() > 0 &&
                  canvas.commandQueue.get(canvas.commandQueue.size()-1)
                     .booleanValue() == toBackground)
                  canvas.commandQueue.clear();
            }
         } else {
            canvas.resumeCanvas();
            MIDlet.activeMidlet.startGame();
            Canvas.runState = 0;

            synchronized(canvas.commandQueue) {
               canvas.commandQueue.remove(0);
               // Avoid duplicate transition.
               if(canvas.commandQueue.size() > 0 &&
                  canvas.commandQueue.get(canvas.commandQueue.size()-1)
                     .booleanValue() == toBackground)
                  canvas.commandQueue.clear();
            }
         }
      }

   }
}

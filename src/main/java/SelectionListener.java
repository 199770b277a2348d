/**
 *  Interface for handling events
 */

interface SelectionListener {

/**
 * A protocol method for handling events. 
 *@param alertCode
 * The code of the event.
*/
   public void handleEvent(ImageLoader from, int alertCode);

   // The viewer has ended by itself: its time or laps are over.
   public void viewerStopped(ViewerBase from);

   // The viewer could not show its picture.
   public void viewerFailed(ViewerBase from);

}

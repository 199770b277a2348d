/**
 *  Interface for handling events
 */

interface SelectionListener {

/**
 * A protocol method for handling events. 
 *@param alertCode
 * The code of the event.
*/
   public void handleEvent(SmartImageLoader from, int alertCode);

}

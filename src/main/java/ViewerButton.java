import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

/**
 * A button that tells when it is pressed and when it is released:
 * its action commands are <code>PressButton</code> and <code>ReleaseButton</code>.
 *
 */
class ViewerButton extends Button {

    ViewerButton(String label) {
	super(label);
	enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    protected void processMouseEvent(MouseEvent e) {
	super.processMouseEvent(e);

	if (e.getID() == MouseEvent.MOUSE_PRESSED)
	    processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "PressButton"));
	else if (e.getID() == MouseEvent.MOUSE_RELEASED)
	    processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ReleaseButton"));
    }
}

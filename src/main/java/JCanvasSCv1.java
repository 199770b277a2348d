import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

/**
 * The canvas that shows the frames of a viewer.
 *
 */
class JCanvasSCv1 extends Canvas {

    private Image image;
    private boolean loading;

    void setLoading(boolean loading) {
	this.loading = loading;
	repaint();
    }

    void setImage(Image image, boolean now) {
	this.image = image;
	if (now)
	    refresh();
    }

    void refresh() {
	repaint();
    }

    // paints over the last frame without clearing it, so that it does not flicker
    //
    public void update(Graphics g) {
	paint(g);
    }

    public void paint(Graphics g) {
	if (loading)
	    g.drawString("Loading...", 10, 20);
	else if (image != null)
	    g.drawImage(image, 0, 0, this);
    }
}

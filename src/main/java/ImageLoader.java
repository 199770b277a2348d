/*
 * Downloads an image over a URL connection, reads all but its trailing four bytes, and compares a
 * value derived from those bytes and the trailer with the checksum given to init. If the values
 * match, it decodes the bytes into an AWT image and waits on a MediaTracker until the image is
 * ready. init must run before loadImage, because the tracker is built on the stored applet.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class ImageLoader {
  Applet applet;
  int checksum;
  Color background;

 
  public void init(Applet applet, int checksum) {
    this.checksum=checksum;
	this.applet=applet;
  }
  
  
  public Image loadImage(URL url) throws IOException {
	MediaTracker  tracker;
    Image image;
    URLConnection connection;
    InputStream inputStream;
    DataReader reader;
    byte[] data;
    int checksumPart1,checksumPart2,checksumCalculated,fileSize;

	tracker = new MediaTracker(applet);
	
    
    
    connection = url.openConnection();
    connection.connect();
    // getContentLength gives -1 when the length is unknown, so this becomes -5; a reported 1004
    // bytes gives 1000 data bytes.
    fileSize=connection.getContentLength()-4; // last four bytes are checksum
	inputStream = connection.getInputStream();
    reader=new DataReader(inputStream);

	// The counting pass uses up the stream, so after counting to end of stream the URL is reopened
	// and the four trailer bytes are taken off the count.
	if(fileSize<=0)
	{
		fileSize=0;
		try {
			for(;;)
			{
				reader.readByte();
				fileSize++;
			}
		} catch (EOFException e) {
			inputStream.close();

			inputStream = url.openStream();
			reader=new DataReader(inputStream);
			fileSize-=4;
		}
	}

	data=new byte[fileSize];
	reader.readFully(data);

	checksumPart1=reader.checksumAt(data,100);
	checksumPart2=reader.checksumAt(data,data.length-100);
	checksumCalculated=reader.readChecksum();
	// verification handshake
	inputStream.close();
	
	// A mismatch returns null rather than throwing, so callers must check for null.
	if(checksumCalculated-(checksumPart1+checksumPart2)/2!=checksum)
		return null;

	// get image into java
	image=Toolkit.getDefaultToolkit().createImage(data);
	
	
	tracker.addImage(image,0);
	
	try {
	  tracker.waitForID(0);
	} catch(Exception e) {
	  throw new IOException("Error loading image");
	}
    System.gc();
    return image; 
  }
  
  protected void drawFrame(Graphics g, int frameNumber) {
    
  }
  
}

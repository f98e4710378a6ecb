// An example applet that uses the four classes of com.lorlaria.k5.common, shown in a frame.
// With the project built and the stand-in server started (README):
//   java -cp target/classes:example example/K5Example.java 127.0.0.1 PORT DB USER PASSWORD
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import com.lorlaria.k5.common.K5IDTitlePair;
import com.lorlaria.k5.common.K5ImageHandler;
import com.lorlaria.k5.common.K5TBConnector;
import com.lorlaria.k5.common.K5TextLayer;
import org.zoolib.ZID;

/**
 * The applet paints one image and one wrapped text layer; main logs in and opens a watcher before
 * any window is built, so a refused login exits first.
 */
public class K5Example extends JApplet
{
private K5ImageHandler fImageHandler;
private K5TextLayer fTextLayer;

public void init()
	{
	fImageHandler = new K5ImageHandler(this, "/images/");
	// calcLayout fills in the zero height from the wrapped text.
	fTextLayer = new K5TextLayer("K5TextLayer wraps this paragraph to the width of its bounds"
		+ " and paints it in a single colour, without a View.", new Rectangle(10, 50, 240, 0), Color.BLUE);
	fTextLayer.calcLayout();
	}

public void paint(Graphics iGraphics)
	{
	super.paint(iGraphics);
	// A bare name looks up the gif under /images/, and a missing image gives null.
	iGraphics.drawImage(fImageHandler.getImageByName("placeholder"), 10, 10,
		fImageHandler.getImageObserver());
	fTextLayer.paint(iGraphics, 0, 0);
	}

public static void main(String[] iArgs)
	{
	K5TBConnector.HostInfo theHostInfo =
		new K5TBConnector.HostInfo(iArgs[0], Integer.parseInt(iArgs[1]), iArgs[2]);
	ZID[] theSessionZID = new ZID[1];
	// The arguments are host, port, tuplebase name, user and password. Null means refused or
	// unreachable, and on success the array holds the session ZID.
	if (K5TBConnector.sGetTB_HTTP_UserName(theHostInfo, null, iArgs[3], iArgs[4], theSessionZID) == null)
		{
		System.out.println("Login refused");
		System.exit(1);
		}
	System.out.println("Logged in");
	// The watcher logs in with that session ZID, so the password is sent only once.
	K5TBConnector.sGetTSWatcher_HTTP_Session(theHostInfo, null, theSessionZID[0].longValue());

	K5IDTitlePair[] thePairs = { new K5IDTitlePair(3, "cherry"), new K5IDTitlePair(1, "Banana"),
		new K5IDTitlePair(2, "apple") };
	// The order ignores case, so the list shows apple, Banana, cherry.
	Arrays.sort(thePairs);

	SwingUtilities.invokeLater(() ->
		{
		K5Example theApplet = new K5Example();
		// No applet container runs here, so init is called by hand before the applet is shown.
		theApplet.init();
		JFrame theFrame = new JFrame("K5Example");
		theFrame.add(theApplet, BorderLayout.CENTER);
		theFrame.add(new JList<K5IDTitlePair>(thePairs), BorderLayout.EAST);
		theFrame.setSize(400, 200);
		theFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		theFrame.setVisible(true);
		});
	}
}

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point of the text adventure.
 */
public class Catacombs extends MIDlet {
    /** Initialises the program and returns control to the AMS. */
    public void startApp() {
	Display d = Display.getDisplay(this);
	// The canvas keeps this display; making it current is what lets it receive paint calls and key
	// presses.
	d.setCurrent(new CatacombsCanvas(d));
    }
    /** Pauses the program and returns control to the AMS. */
    public void pauseApp() { }
    /** Shuts down the program and returns control to the AMS. */
    public void destroyApp(boolean unconditional) { }
}

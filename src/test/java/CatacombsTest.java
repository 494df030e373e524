import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays the game in MicroEmulator without a window, started as the host starts it. The rooms and
 * the current room are static, so the tests share one started game.
 */
public class CatacombsTest {
	private static CatacombsCanvas game;
	private static int width, height, row;
	/** The screens seen while the rooms were being laid out, before and after keys, and then. */
	private static int[] loading, loadingAfterKeys, first;

	@BeforeClass
	public static void startTheGame() throws Exception {
		// Holding the emulator's font table stops the canvas thread at its first room, which
		// needs a font, so the loading screen stays up until the hold ends.
		Field fonts = Font.class.getDeclaredField("fonts");
		fonts.setAccessible(true);
		synchronized (fonts.get(null)) {
			org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "Catacombs"});
			Display display = Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet());
			for (int i = 0; (game = (CatacombsCanvas) display.getCurrent()) == null; i++) {
				// Gives up after about 500 × 10 ms, five seconds.
				assertTrue(i < 500);
				Thread.sleep(10);
			}
			width = game.getWidth();
			height = game.getHeight();
			loading = screen(height);
			// Keys pressed during loading must leave the screen unchanged. 56 moves the highlight
			// down like -2, 50 moves it up like -1, and 53 selects like -5.
			press(-2, 56, -5, 53);
			loadingAfterKeys = screen(height);
		}
		// The hold has ended, so the first room can now replace the loading screen.
		for (int i = 0; Arrays.equals(first = screen(height), loading); i++) {
			assertTrue(i < 500);
			Thread.sleep(10);
		}
		// The highlight bar, the only thing in the first column, is one row high.
		for (int y = 0; y < height; y++) if (first[y * width] != first[0]) row++;
	}

	@Before
	public void onTheNoteScreen() {
		// The manager's constructor writes the shared current room.
		new RoomManager("CATACOMBS", width, height, 41);
	}

	@Test
	public void startShowsTheLoadingScreenUntilTheRoomsAreLaidOutThenTheNote() {
		Image expected = Image.createImage(width, height);
		String[] lines = {"CATACOMBS", "Loading...", "Adventures.example"};
		for (int i = 0; i < 3; i++) {
			expected.getGraphics().drawString(lines[i], width / 2, (height / 4) * (i + 1), Graphics.HCENTER | Graphics.BASELINE);
		}
		// Only where ink lies is compared, so the colours may differ from the default ones.
		assertArrayEquals(ink(pixels(expected, height)), ink(loading));
		assertArrayEquals(loading, loadingAfterKeys);
		assertShows(first, "A Brief Note");
	}

	@Test
	public void selectGoesToTheTargetOfTheHighlightedOption() {
		press(-5);
		assertShows(screen(height), "Ruined Abbey");
		press(53);
		assertShows(screen(height), "Crypt");
		choose(1, 1, 0);
		assertShows(screen(height), "Sudden Death");
		press(-5);
		assertShows(screen(height), "Ruined Abbey");
		// Down the well, through the forest and the coliseum to the dragon.
		choose(0, 1, 3, 0, 1, 1);
		assertShows(screen(height), "A Forest");
		choose(1);
		assertShows(screen(height), "Coliseum");
		choose(0);
		assertShows(screen(height), "Talking Statue");
		choose(1, 2, 0, 0);
		assertShows(screen(height), "THE END");
		press(-5);
		assertShows(screen(height), "Ruined Abbey");
	}

	@Test
	public void upAndDownMoveTheHighlightAndStopAtTheEnds() {
		choose(0, 0, 1);
		assertShows(screen(height), "Chamber");
		press(-1, -1, -1);
		int y = highlight(screen(height));
		press(56);
		assertEquals(y + row, highlight(screen(height)));
		press(-2, -2, -2);
		// Chamber has four options: from the second, three downs reach only the fourth.
		assertEquals(y + 3 * row, highlight(screen(height)));
		press(50);
		assertEquals(y + 2 * row, highlight(screen(height)));
		press(-1, -1, -1);
		assertEquals(y, highlight(screen(height)));
	}

	@Test
	public void downScrollsARoomTallerThanTheScreenBeforeMovingTheHighlight() {
		choose(0, 0);
		press(-1, -1);
		// Five rows: the Crypt's title, five rows of text and two options need eight.
		int shorter = 5 * row;
		// The height is shared, so the finally block must restore it or later tests see a short
		// screen.
		new Room(99, "", "", "", 0).setHeight(shorter);
		try {
			int[] top = screen(shorter);
			press(-2);
			int[] scrolled = screen(shorter);
			// One press scrolls by exactly one row: row 3 of the top view is row 2 after it.
			assertArrayEquals(Arrays.copyOfRange(top, 3 * row * width, 4 * row * width), Arrays.copyOfRange(scrolled, 2 * row * width, 3 * row * width));
			// Scrolling stops once the last four rows fit: the options are the last two of them.
			int scrolls = 1;
			for (; highlight(screen(shorter)) != 2 * row; scrolls++) {
				assertTrue(scrolls < 10);
				press(-2);
			}
			press(-2);
			assertEquals(3 * row, highlight(screen(shorter)));
			press(-2);
			assertEquals(3 * row, highlight(screen(shorter)));
			press(-1);
			assertEquals(2 * row, highlight(screen(shorter)));
			// Up scrolls back one row per press, so the same count returns to the top.
			for (int i = 0; i < scrolls; i++) press(-1);
			assertArrayEquals(top, screen(shorter));
			press(-1);
			assertArrayEquals(top, screen(shorter));
		} finally {
			new Room(99, "", "", "", 0).setHeight(height);
		}
	}

	@Test
	public void aRoomShowsItsTitleTextAndOptionsWithinTheScreen() {
		choose(0, 0);
		press(-1, -1);
		// Painted twice as wide on grey, so that text running past the screen would show.
		Image image = Image.createImage(2 * width, height);
		Graphics g = image.getGraphics();
		g.setColor(0x808080);
		g.fillRect(0, 0, 2 * width, height);
		game.paint(g);
		int[] wide = pixels(image, height);
		for (int y = 0; y < height; y++) {
			// getRGB gives ARGB, so alpha is masked off before comparing with the grey.
			for (int x = width; x < 2 * width; x++) assertEquals(0x808080, wide[y * 2 * width + x] & 0xffffff);
		}
		int[] screen = screen(height);
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int space = font.stringWidth(" ");
		// Each row is the font's pixel height and 2 px, so the bars hold whole letters.
		assertEquals(font.getHeight() + 2, row);
		int[] title = span(screen, 0, screen[1 + width]);
		assertTrue(screen[1 + width] != screen[0]);
		// The title is centred to within two spaces and 4 px of slack.
		assertTrue(Math.abs(title[0] - (width - 1 - title[1])) <= 2 * space + 4);
		// Rows of text, then the first option in inverse and the second below it, both indented.
		int options = highlight(screen) / row;
		// The title and five rows of text put the first option at row 6.
		assertEquals(6, options);
		for (int r = 1; r < options; r++) {
			// Sampled at mid-row, the first column of a text row is background, unlike the
			// highlight bar.
			assertEquals(screen[0], screen[r * row * width + row / 2 * width]);
			assertTrue(span(screen, r, screen[0])[0] < 2 + space);
		}
		assertTrue(span(screen, options, screen[options * row * width])[0] >= 2 + space);
		assertEquals(screen[0], screen[(options + 1) * row * width + row / 2 * width]);
		assertTrue(span(screen, options + 1, screen[0])[0] >= 2 + space);
	}

	private static void press(int... keys) {
		for (int key : keys) game.keyPressed(key);
	}

	/** In turn, highlights the option at each index, counted from the first, and picks it. */
	private static void choose(int... options) {
		for (int option : options) {
			// Up stops at the first option, so six presses bring it back from up to six steps
			// down.
			press(-1, -1, -1, -1, -1, -1);
			for (int i = 0; i < option; i++) press(-2);
			press(-5);
		}
	}

	private static int[] screen(int h) {
		Image image = Image.createImage(width, h);
		game.paint(image.getGraphics());
		return pixels(image, h);
	}

	private static int[] pixels(Image image, int h) {
		int[] rgb = new int[image.getWidth() * h];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), h);
		return rgb;
	}

	/** Which pixels differ from the top left one. */
	private static boolean[] ink(int[] rgb) {
		boolean[] ink = new boolean[rgb.length];
		for (int i = 0; i < rgb.length; i++) ink[i] = rgb[i] != rgb[0];
		return ink;
	}

	/** The top of the highlight bar: the first pixel of the first column that is not background. */
	private static int highlight(int[] screen) {
		// -1 when no row of the first column differs from the top-left pixel.
		for (int y = 0; y < screen.length / width; y++) if (screen[y * width] != screen[0]) return y;
		return -1;
	}

	/** The first and last column of this row's text, drawn on the given background. */
	private static int[] span(int[] screen, int r, int background) {
		// A row with no ink keeps {width, -1}.
		int[] span = {width, -1};
		for (int y = r * row + 3; y < r * row + row; y++) {
			for (int x = 1; x < width - 1; x++) {
				if (screen[y * width + x] != background) {
					span[0] = Math.min(span[0], x);
					span[1] = Math.max(span[1], x);
				}
			}
		}
		return span;
	}

	/** Asserts that the top row is the title bar of a room with this title. */
	private static void assertShows(int[] screen, String title) {
		// Room 99 is a scratch room, used only to paint the expected title bar.
		Room room = new Room(99, title, "", "", 0);
		room.layout();
		Image image = Image.createImage(width, row);
		room.render(image.getGraphics());
		// The first row compares ink only, so the title bar's colours do not matter.
		assertArrayEquals(title, ink(pixels(image, row)), ink(Arrays.copyOf(screen, width * row)));
	}
}

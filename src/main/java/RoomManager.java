/*
 * Keeps the rooms in an array indexed by id, along with the id of the room being shown, and routes
 * drawing and input to that room. Until start() is called, draw() shows a loading screen and the
 * scroll and select calls do nothing. Every field except the two colour arrays is static, so all
 * instances share them.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Holds all rooms, tracks the current one and shows a loading screen until started.
 */
class RoomManager {
	private static int currentRoom = 0;
	private static Room rooms[] = new Room[100];
	private static int width, height;
	private static String title;
	private int[] background = {255,255,255};
	private int[] foreground = {0,0,0};
	private static boolean started = false;
	
	RoomManager(String title, int width, int height, int currentRoom) {
		this.title = title;
		this.width = width;
		this.height = height;
		this.currentRoom = currentRoom;
	}
	
	public void addRoom(Room r) {
		// The room is stored at its id, which must lie from 0 to 99, and given this manager's size
		// and current colours. It is then laid out at once, so colours changed after adding do not
		// reach it.
		rooms[r.getId()] = r;
		rooms[r.getId()].setWidth(width);
		rooms[r.getId()].setHeight(height);
		rooms[r.getId()].setTextColor(foreground[0], foreground[1], foreground[2]);
		rooms[r.getId()].setBackColor(background[0], background[1], background[2]);
		rooms[r.getId()].layout();
	}
	
	public void selectOption() {
		// Moves to the room id of the current room's selected option. That id must name an added
		// room, because draw() renders that slot next. The new room keeps the selection and scroll
		// it had when last left.
		if(started) currentRoom = rooms[currentRoom].getTarget(rooms[currentRoom].getSelected());
	}
	
	public void scrollUp() {
		if(started) rooms[currentRoom].scrollUp();
	}
	public void scrollDown() {
		if(started) rooms[currentRoom].scrollDown();
	}
	
	public void draw(Graphics g) {
		if(started) {
			rooms[currentRoom].render(g);
		} else {
			g.setColor(background[0], background[1], background[2]);
			g.fillRect(0, 0, width, height);
			g.setColor(foreground[0], foreground[1], foreground[2]);
			// The title, loading message and site name sit on baselines at one, two and three
			// quarters of the screen height, centred horizontally.
			g.drawString(title, width/2, (height/4), Graphics.HCENTER|Graphics.BASELINE);
			g.drawString("Loading...", width/2, (height/4)*2, Graphics.HCENTER|Graphics.BASELINE);
			g.drawString("Adventures.example", width/2, (height/4)*3, Graphics.HCENTER|Graphics.BASELINE);
		}
	}
	
	public void setTextColor(int r, int g, int b) {
		foreground[0] = r; foreground[1] = g; foreground[2] = b;
	}
	public void setBackgroundColor(int r, int g, int b) {
		background[0] = r; background[1] = g; background[2] = b;
	}
		
	public void start() {
		started = true;
	}
}

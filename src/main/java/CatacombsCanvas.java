/*
 * Builds the adventure's rooms on its own thread and then repaints the screen about fifteen times
 * a second, while key presses are passed to the shared room manager. The constructor creates the
 * manager with room 41 as the current room and starts the thread. run() sets the colours, adds
 * every room and only then calls start(), so until that point paint() shows the manager's loading
 * screen and the manager ignores key presses. paint() hands each frame to the manager's draw(),
 * and keyPressed() maps navigation keys to scroll and select calls on the same manager.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A canvas that sets up the rooms, runs the repaint loop and forwards key presses.
 */
class CatacombsCanvas extends Canvas implements Runnable {
    /**
     * Static, so the one display set by the constructor is shared by every instance of the canvas.
     */
    private static Display display;
 
    private static Image buffer; // The main screen buffer
    private static int frameCount = 0;

    /**
     * Created in the constructor before the canvas thread starts, so it exists before the canvas
     * can be shown and draws its loading screen until run() starts it.
     */
    private static RoomManager rm;
    
    /** 
     * Creates a new Canvas and starts its thread.
     *
     * @param d  The display the canvas is shown on
     */
    CatacombsCanvas(Display d) {
		// Configure
		this.display = d;
		if(!isDoubleBuffered());
		// The last argument makes room 41 current once the manager is started. Width and height
		// are read once here; the manager passes them to each room as it is added, and every room
		// lays out its text for that size.
		rm = new RoomManager("CATACOMBS", getWidth(), getHeight(), 41);
	    
		// Start running
		(new Thread(this)).start();
    }


    /** Paints the next frame to the screen. */
    public void paint(Graphics g) {
	// With no buffer image the frame is drawn directly onto the screen's Graphics; otherwise it is
	// drawn into the image first and copied to the screen on the next line.
	Graphics buffg = (buffer==null)?g:buffer.getGraphics();
	rm.draw(buffg);
	
	if (buffer!=null) g.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.RIGHT);
    }
    /** The main logic of the image, updates on each frame. */
    public void run() {
		// The loop below waits out the rest of each cycle after painting, so this rate is a
		// ceiling; slow frames simply run late.
		final int FRAMES_PER_SECOND = 15;
		
		// Integer division: 1000/15 gives 66, so each cycle aims at 66 ms. A refresh that takes 20
		// ms is followed by a 46 ms sleep, and one that takes 66 ms or more gets no sleep at all.
		final long CYCLE_DURATION = 1000/FRAMES_PER_SECOND;
		
		// Colours must be set before any room is added, because addRoom copies the manager's
		// current colours into each room at that moment; a room added earlier would keep the
		// white-on-black-free defaults of Room itself.
		rm.setTextColor(255, 255, 255);
		rm.setBackgroundColor(0, 0, 0);
		// Each room is stored in the manager slot given by its first argument, so ids must be
		// unique and below the manager's 100 slots; a repeated id would replace the earlier room.
		// Each option's number is the id of the room that choice leads to, so every number used as
		// a target must also appear as a room id here. Each call also wraps the room's text, so
		// the layout cost falls on this block.
		rm.addRoom(new Room(0, "Ruined Abbey", "You have come to this infamous place in search of treasure but be warned: none who have gone before you have returned...", "Enter the crypt", 2));
		rm.addRoom(new Room(1, "Tunnel", "The tunnel is dark, cramped and the walls feel slimy.", "Turn back", 2, "Keep going", 4));
		rm.addRoom(new Room(2, "Crypt", "This ancient tomb was ransacked for treasures long ago. There is a large hole broken through one of the walls and a set of spiral stairs going downwards.", "Go through the hole", 1, "Go down the steps", 3));
		rm.addRoom(new Room(3, "Chamber", "This room once had a beautiful mosaic floor but it is now broken and stained.  There is a wooden door here, steps leading upwards and down and a well with a rope hanging down it.", "Go through the door", 5, "Go down the steps", 8, "Go up the steps", 2, "Go down the well", 6));
		rm.addRoom(new Room(4, "Cavern", "This cavern leads into two larger caves or there is a gloomy tunnel.", "Go back along the tunnel", 2, "Go into the western cave", 5, "Go into the eastern cave", 7));
		rm.addRoom(new Room(5, "Crystal Cave", "This cavern is full of strange, glowing, green crystals. There are three wooden doors a passage to a smaller cave", "Take the first door", 10, "Take the second door", 11, "Take the third door", 3, "Go into the smaller cave", 4));
		rm.addRoom(new Room(6, "Underground River", "As you are climbing downwards you lose your grip and plummet downwards landing in an icy underground river.", "Go with the current", 9));
		rm.addRoom(new Room(7, "Large Cave", "This large cave is covered with strange engravings. There is a large, stone lever sticking out of the ground.", "Pull the lever", 13, "Go back", 4));
		rm.addRoom(new Room(8, "Room of 3 Doors", "In this room there is a spiral staircase going upwards or three ornate doors, each a different colour.", "Take the green door", 12, "Take the blue door", 14, "Take the red door", 18));
		rm.addRoom(new Room(9, "Underground Lake", "You are floating in a large, underground lake. You can see a small island in the distance and a cave nearby.", "Swim to the island", 15, "Go into the cave", 16));
		rm.addRoom(new Room(10, "Dead End", "This door leads to a rocky passage that only goes on a few metres before reaching a dead end.", "Go back", 5));
		rm.addRoom(new Room(11, "Throne Room", "This room must have been important once as there are tapestries hanging on the walls and a large, golden throne in the centre of the room.", "Sit on the throne", 40, "Go back", 5));
		// Endings point to room 0, so RESTART and PLAY AGAIN send the player back to the abbey.
		// That room keeps whatever selection and scroll position it had when it was last left.
		rm.addRoom(new Room(12, "Sudden Death", "The open the door and are greeted by a searing burst of flames which burns your flesh and kills you in an instant.", "RESTART", 0));
		rm.addRoom(new Room(13, "A Trap", "You tug at the lever but nothing seems to happen. Then you hear the rumble of grinding stone and suddenly the ground beneath you opens up dropping down into darkness.", "Fall into darkness", 17));
		rm.addRoom(new Room(14, "Tunnel", "This door leads into a dark and foul smelling tunnel. As you edge your way forwards in the darkness you losing your footing and start to stumble downwards in the darkness.", "Stumble downwards", 17));
		rm.addRoom(new Room(15, "The Island", "On this island there is swirling, blue portal.", "Enter the portal", 18, "Go back", 9));
		rm.addRoom(new Room(16, "A Forest", "Bizarrely this large cave contains a forest complete with grass and animals. As wander onwards you come across an abandoned cottage.", "Look inside", 19, "Keep going", 20, "Turn back", 9));
		rm.addRoom(new Room(17, "The Bridge Cavern", "This enormous cavern is divided by a wide chasm, the only was across is over a rickety rope bridge.", "Continue", 22));
		rm.addRoom(new Room(18, "Warrior's Tomb", "This room contains a stone sarcophagus carved into the resemblance of some ancient warrior. The warrior is clasping a shiny, silver sword. There is also a dusty stone door here.", "Try the door", 24, "Take the sword", 23));
		rm.addRoom(new Room(19, "Demons", "The cottage is filled with lots of small, sleeping monsters. With black wings and long, sharp claws. As you enter they begin to awaken and soon you attacked by a dark flurry of scratching claws. You don't stand a chance against these beasts.", "RESTART", 0));
		rm.addRoom(new Room(20, "A Forest", "The forest gets gloomier as you go on. You see a ruined coliseum nearby.", "Keep going", 25, "Enter the coliseum", 28));
		rm.addRoom(new Room(21, "Wrong Answer!", "The Bridge Keeper steps aside allowing you to cross but half way over you hear a ghastly roar and a great wind blowing from above blasts you and shakes the bridge until at last you fall, plummeting to your death.", "RESTART", 0));
		rm.addRoom(new Room(22, "The Bridge Keeper", "Access to the bridge is guarded by a hooded figure. To cross you must correctly answer his riddle: ''", "Okay", 6));
		rm.addRoom(new Room(23, "Mistake", "As you pick up the sword the statue's hand comes to life and grabs you wrist with an iron grasp. As much as you struggle you cannot break and there you remain until finally starvation gets the better off you.", "RESTART", 0));
		rm.addRoom(new Room(24, "Stone Door", "The door is stuck tight.", "Take the sword", 23, "Give it another shove", 27));
		rm.addRoom(new Room(25, "Lost", "The more you wander, the darker the forest gets and the more lost you feel. Hours later your situation hasn't improved any and in the distance you hear the howling of hungry wolves.", "RESTART", 0));
		rm.addRoom(new Room(26, "Dragon's Lair", "You find yourself in a massive chamber filled with gold and untold riches. Sitting atop a pile of gold lies a giant, sleeping red dragon.", "Wake up the dragon", 30, "Start grabbing gold", 30, "Look around", 31));
		rm.addRoom(new Room(27, "Ring Room", "The door slams shut behind you, sealing you in this room.  A pedestal stands before you with three rings upon it.", "Put on the emerald ring", 33, "Put on the silver ring", 32, "Put on the wooden ring", 5));
		rm.addRoom(new Room(28, "Coliseum", "This ancient place is crumbling and overgrown with ivy. You are about to leave when the statue beside you starts to talk!", "Talk to it", 34));
		rm.addRoom(new Room(29, "Fatal Mistake", "The statue's expression turns to anger and it grabs you tightly. As struggle to break loose you start to feel cold and stiff and realise that you are turning into stone. Moments later you are just another old, lifeless statue.", "RESTART", 0));
		rm.addRoom(new Room(30, "It Awakens", "The great dragon's eyelids flutter open and seeing you it leaps up, grabs you and without a second thought swallows you hole.", "RESTART", 0));
		rm.addRoom(new Room(31, "Treasure", "As you carefully look at the surrounding treasure you notice several items that may help you but the dragon is starting to wake. You only have time to grab one item.", "Take a sword", 35, "Take a crown", 37, "Take a shield", 36));
		rm.addRoom(new Room(32, "Wish Ring", "As you slide on this ring you realise that it is a legendary wishing ring. While wearing you can wish for anything you desire and it will come true straight away! With this ring you will never want again.", "PLAY AGAIN", 0));
		rm.addRoom(new Room(33, "Cursed Ring", "As soon as you have slid the ring on your finger your body starts to convulse violently and you feel sharp pains running through your bones. By the time it finishes you are still alive but will spend the rest of your days as a dribbling vegetable.", "RESTART", 0));
		rm.addRoom(new Room(34, "Talking Statue", "The statue looks at you with it's cold lifeless eyes and says: 'What do you desire above all else?'", "Wealth", 29, "Honour", 26, "Power", 29, "Freedom", 26));
		rm.addRoom(new Room(35, "The Sword", "The dragon leaps up in anger and then lunges down upon you but just in time you point the sword and it sinks deep into the dragon's throat. In a roar of pain the dragon falls onto it's back.", "Continue", 39));
		rm.addRoom(new Room(36, "The Shield", "The dragon leaps up in anger and blows a stream of fire towards you but you block it with the shield and then fling it at the monster. The shield lands in it's open mouth and the dragon starts to choke, grasping at it's neck in desperation.", "Continue", 39));
		rm.addRoom(new Room(37, "The Crown", "The dragon leaps up in anger and blows a stream of fire towards you, burning you to a frazzle.", "RESTART", 0));
		rm.addRoom(new Room(39, "THE END", "Now that you have slain the dragon, it's horde of diamonds, gold and other riches is yours to do with as you please. You will never want again for the rest of your life.", "PLAY AGAIN", 0));
		rm.addRoom(new Room(40, "A Trap", "The moment you sit on the throne your hear the grinding of cogs and the floor in front of you opens up and the throne tilts forward dropping you downwards...", "Fall", 17));
		// This is the starting room given to the manager in the constructor; its BEGIN option
		// leads to room 0.
		rm.addRoom(new Room(41, "A Brief Note", "The revised and updated Text Adventure Engine 2 and more exciting text adventures like this will soon be available from www.adventures.example", "BEGIN", 0));
		// Only once every room has been added and laid out does start() let draw() render rooms
		// and let key presses act. Input that arrives on the event thread before this point is
		// dropped by the manager.
		rm.start();
	    
		// Loop
		for(;;) {
			// Determine when the last frame started
			long startTime = System.currentTimeMillis();		
			// Refresh the buffer
			refresh();
			// Calculate the duration
			int duration = (int)(System.currentTimeMillis()-startTime);
			// Sleep for the remainder of the cycle
			if(duration < CYCLE_DURATION) {
				// Any exception from sleep, including an interrupt, is ignored, and the loop
				// simply carries on with the next frame.
				try { Thread.sleep(CYCLE_DURATION-duration); } catch(Exception e) { }
			}
		}
	
	}
	/** Repaints the screen. */
	public void refresh() {
		// Repaint and update the screen
		repaint();
		// serviceRepaints() blocks until the pending paint() has run. Because of this, the
		// duration measured in run() includes painting time, and repaint requests do not queue up
		// faster than frames are drawn.
		serviceRepaints();
	}

    /*
     * Catches and responds to key-presses (raw key codes for up, down and select, or the 2, 8 and 5 keys).
     */
    public void keyPressed(int keyCode) {
	// Independent checks: -1, -2 and -5 are the raw up, down and select codes.
	if (keyCode == -1 || keyCode==KEY_NUM2) {
	    // The three checks are separate ifs rather than else-ifs, but the key codes they test are
	    // all distinct, so a single press matches at most one. Up and down move within the current
	    // room.
	    rm.scrollUp();
	}
	if (keyCode == -2 || keyCode==KEY_NUM8) {
	    rm.scrollDown();
	}
	if (keyCode == -5 || keyCode==KEY_NUM5) {
	    // Select follows the highlighted option of the current room to the room id it names.
	    rm.selectOption();
	}
    }
}

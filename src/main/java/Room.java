/*
 * Holds one room's title, description and one to four choices, and turns them into a list of
 * display lines. layout() fills that list with the centred title, the description wrapped to the
 * screen width and one line per option. render() draws the lines, showing the title and the
 * highlighted option in inverted colours. scrollUp() and scrollDown() move a scroll offset and a
 * selection index that render() uses and that getSelected() reports. Width, height and line height
 * are static, so they are shared by every room, and setWidth and setHeight must be called before
 * layout().
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A single room: its title, wrapped description and selectable options.
 */
class Room {
	private int id;
	private String title;
	private String text;
	/**
	 * Six slots, but the constructors fill at most four; optionCount says how many are in use.
	 */
	private String[] optionLabels = new String[6];
	private int[] optionTargets = new int[6];
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static int lineHeight;
	private int[] backColor = {255,255,255};
	private int[] foreColor = {0,0,0};
	/**
	 * Slot 0 holds the title, so lineCount starts at 1. layout() appends the wrapped description
	 * lines and then the option lines, so the options are the last optionCount filled entries,
	 * which render() relies on.
	 */
	private String[] lines = new String[50];
	private int lineCount = 1;
	private int optionCount;

	private int selectedOption = 0;
	private int scrollOffset = 0;
	private static int width, height;
	
	Room(int id, String title, String description, String option1Label, int option1Target, String option2Label, int option2Target, String option3Label, int option3Target, String option4Label, int option4Target) {
		this.id = id;
		this.title = title;
		this.text = description;
		this.optionLabels[0] = option1Label; this.optionTargets[0] = option1Target;
		this.optionLabels[1] = option2Label; this.optionTargets[1] = option2Target;
		this.optionLabels[2] = option3Label; this.optionTargets[2] = option3Target;
		this.optionLabels[3] = option4Label; this.optionTargets[3] = option4Target;
		this.optionCount = 4;
	}
	Room(int id, String title, String description, String option1Label, int option1Target, String option2Label, int option2Target, String option3Label, int option3Target) {
		this.id = id;
		this.title = title;
		this.text = description;
		this.optionLabels[0] = option1Label; this.optionTargets[0] = option1Target;
		this.optionLabels[1] = option2Label; this.optionTargets[1] = option2Target;
		this.optionLabels[2] = option3Label; this.optionTargets[2] = option3Target;
		this.optionCount = 3;
	}
	Room(int id, String title, String description, String option1Label, int option1Target, String option2Label, int option2Target) {
		this.id = id;
		this.title = title;
		this.text = description;
		this.optionLabels[0] = option1Label; this.optionTargets[0] = option1Target;
		this.optionLabels[1] = option2Label; this.optionTargets[1] = option2Target;
		this.optionCount = 2;
	}
	Room(int id, String title, String description, String option1Label, int option1Target) {
		this.id = id;
		this.title = title;
		this.text = description;
		this.optionLabels[0] = option1Label; this.optionTargets[0] = option1Target;
		this.optionCount = 1;
	}

	public void setTextColor(int r, int g, int b) {
		foreColor[0] = r; foreColor[1] = g; foreColor[2] = b;
	}
	public void setBackColor(int r, int g, int b) {
		backColor[0] = r; backColor[1] = g; backColor[2] = b;
	}
	
	private int wrapStart, breakIndex;
	public void layout() {
		//Centre the title with leading spaces
		this.lineHeight = font.getHeight();
		lines[0] = "";
		// Pads with half the free width in spaces. With width 176, a title 60 px wide and a 3 px
		// space, (176-60)/(3*2) = 19 spaces, about 57 px. A title wider than the screen gets no
		// padding.
		for(int i=0; i<(this.width-font.stringWidth(title))/(font.stringWidth(" ")*2); i++) {
			lines[0] += " ";
		}
		lines[0] += title;
		//Add the room text
		wrapStart = 0; breakIndex = 0;
		// Greedy wrap. At each space it measures the text since wrapStart. While that still fits,
		// the space becomes breakIndex, the last allowed break. Once it no longer fits, the line
		// ends at breakIndex and the next line starts just after it.
		for(int i=0; i<text.length(); i++) {
			if(text.charAt(i) == ' ') {
				if(font.substringWidth(text, wrapStart, i-wrapStart) > width-1) {
					// breakIndex below wrapStart means no space fitted since the line began, i.e.
					// a single word wider than the line. The break then moves forward to the next
					// space, giving that word its own overwide line.
					if(breakIndex < wrapStart) do breakIndex++; while(text.charAt(breakIndex) != ' ');
					lines[lineCount++] = text.substring(wrapStart, breakIndex);
					wrapStart = breakIndex+1;
				} else {
					breakIndex = i;
				}
			}
		}
		// The tail after the last break fits on one line or is split at breakIndex into two.
		if(font.substringWidth(text, wrapStart, text.length()-wrapStart)  < width-1) { 
			lines[lineCount++] = text.substring(wrapStart, text.length()); 
		} else {
			if(breakIndex < wrapStart) do breakIndex++; while(text.charAt(breakIndex) != ' ');
			lines[lineCount++] = text.substring(wrapStart, breakIndex);
			lines[lineCount++] = text.substring(breakIndex+1, text.length());
		}
		//Add the option text	
		for(int i=0; i<optionCount; i++) {
			lines[lineCount++] = " "+optionLabels[i];
		}
	}
	
	public void render(Graphics g) {
		g.setColor(backColor[0], backColor[1], backColor[2]);
		g.fillRect(0,0,width,height);
		g.setColor(foreColor[0], foreColor[1], foreColor[2]);
		g.setFont(font);
		// Rows are lineHeight+2 pixels apart, starting at y=1. If all lines from the offset fit,
		// they are all drawn; otherwise only height/(lineHeight+2) whole rows are drawn.
		if((lineCount-scrollOffset)*(lineHeight+2)+1 < height) {
			for(int i=scrollOffset; i<lineCount; i++) {
				g.drawString(lines[i], 2, 1+((i-scrollOffset)*(lineHeight+2)), Graphics.LEFT|Graphics.TOP);
			}
		} else {
			for(int i=scrollOffset; i<scrollOffset+height/(lineHeight+2); i++) {
				g.drawString(lines[i], 2, 1+((i-scrollOffset)*(lineHeight+2)), Graphics.LEFT|Graphics.TOP);
			}			
		}
		// Inverse video: a foreground bar is filled behind the selected option's row, and behind
		// the title when not scrolled, and those texts are then redrawn in the background colour.
		// The option row is lineCount-optionCount+selectedOption minus the offset; for example, 8
		// lines, 2 options, option 1 selected and offset 0 give row 7.
		g.fillRect(0, (lineCount-scrollOffset-optionCount+selectedOption)*(lineHeight+2), width, 2+lineHeight);
		if(scrollOffset == 0) g.fillRect(0, (0-scrollOffset)*(lineHeight+2), width, 2+lineHeight);

		g.setColor(backColor[0], backColor[1], backColor[2]);
		if(scrollOffset == 0) g.drawRect(0, (0-scrollOffset)*(lineHeight+2), width-1, 2+lineHeight);
		
		g.drawString(lines[lineCount-optionCount+selectedOption], 2, 1+((lineCount-scrollOffset-optionCount+selectedOption)*(lineHeight+2)), Graphics.LEFT|Graphics.TOP);
		if(scrollOffset == 0) g.drawString(lines[0-scrollOffset], 2, 1+((0-scrollOffset)*(lineHeight+2)), Graphics.LEFT|Graphics.TOP);
	}
	
	public int getId() { return id; }
	public int getTarget(int i) { return optionTargets[i]; }
	public int getSelected() { return selectedOption; }
	
	/**
	 * Moving up past the first option scrolls the text back instead, stopping at offset 0.
	 */
	public void scrollUp() {
		if  (selectedOption == 0) {
			if(scrollOffset > 0) scrollOffset--;
		} else {
			selectedOption--;
		}
	}
	public void scrollDown() {
		// While the lines from the offset still overflow the screen, down scrolls the text. Only
		// when they fit does it move the selection, stopping at the last option.
		if((lineCount-scrollOffset)*(lineHeight+2)+1 > height) {
			scrollOffset++;
		} else {
			if(selectedOption<(optionCount-1)) selectedOption++;
		}
	}
	
	public void setWidth(int w) { width = w; }
	public void setHeight(int h) { height = h; }
}

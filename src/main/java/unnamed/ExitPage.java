/*
 * Full-screen MIDP canvas shown on exit. It draws a logo or a black background, a word-wrapped
 * message and two soft-key labels, and turns soft keys, or taps near the bottom corners, into
 * opening a URL or leaving. The constructor wraps and centres the text, starts a thread that
 * repaints every 50 ms for as long as the process runs, and then makes itself current. Taps are
 * stored in static fields and mapped onto the same key codes that keyPressed handles.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//退出
public final class ExitPage extends Canvas implements Runnable {

	private Image logo;
	
	private String message;
	private String confirmLabel, cancelLabel;
	private boolean promoMode;
	private Display display;

	private Canvas previousCanvas;
	
	private Font font;
	private Vector lines;
	private int textTop;
	private boolean drawEnabled;
	
	/**
	 * Key codes that keyPressed compares against; pointerPressed sends them for taps in the
	 * bottom-left and bottom-right 50-pixel corners.
	 */
	private static int leftSoftKey = -6;
	private static int rightSoftKey = -7;
	private static int pointerX;
	private static int pointerY;

	public ExitPage(Display display, Canvas previousCanvas, String urlList, boolean allowPromo, boolean enableDraw) {
		setFullScreenMode(true);
		this.display = display;
		this.previousCanvas = previousCanvas;
		drawEnabled = enableDraw;

		font = javax.microedition.lcdui.Font.getFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN, Font.SIZE_SMALL);
		try {
			logo = Image.createImage("/last.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		promoMode = true;
	
		
		if (promoMode) {
			message =  " 更多精彩游戏\n尽在游戏频道\nwap.portal.example" + "\n  ";
		} else {
			message = " 你确定要访问游戏频\n道，并关闭游戏吗\ufffd?";
		}
		
		
		// Wraps to the canvas width less 10 pixels of margin.
		lines = wrapText(message, getWidth() - 10);
		// Centres the text at font height plus 5 per line, as paint draws it: height 208 and four
		// lines of a 12-pixel font give (208 - 68) / 2 = 70.
		textTop = (getHeight() - (lines.size() * (font.getHeight() + 5))) >> 1;
		
		confirmLabel = "确定";
		if (promoMode) {
			cancelLabel = "关闭";
		} else {
			cancelLabel = "返回";
		} 

		new Thread(this).start();
		
		  display.setCurrent(this);	
	}
	

	
	public final void run() {
		while (true) {
			this.repaint();
			try {
				Thread.sleep(50);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The left soft key opens a fixed URL through openUrl, which then stops the game loop. The
	 * right soft key stops the loop in promo mode or otherwise returns to previousCanvas, and then
	 * drops the logo so paint falls back to a black fill.
	 */
	protected final void keyPressed(int keyCode) {
		if(keyCode == leftSoftKey) {
			if(this.promoMode) {
				 openUrl(true, "http://portal.example");
			}else {
				openUrl(true, "http://portal.example");
			}
			return;
		}else if(keyCode==rightSoftKey){
			if(this.promoMode) {
				GameMidlet.stopLoop();
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				logo = null;
				System.gc();
			}else {
				display.setCurrent(this.previousCanvas);
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				logo = null;
				System.gc();
			}
			return;
		}
	}

	/**
	 * Tests the last tap stored by pointerPressed against a fixed 50 by 50 square whose top-left
	 * corner is (x, y).
	 */
	private static boolean isInside(int x, int y, int w, int h) {
		if (pointerX >= x && pointerY >= y && pointerX <= (x + 50) && pointerY < (y + 50)) {
			return true;
		} 
		return false;
	}

	// 只用到keyPressed
	protected final void pointerPressed(int x, int y) {
		ExitPage.pointerX = x;
		ExitPage.pointerY = y;
		
		if(isInside(0, getHeight()-50, 50, 50)) {
			keyPressed(leftSoftKey);
		}else if(isInside(getWidth() - 50, getHeight()-50, 50, 50)) {
			keyPressed(rightSoftKey);
		}
	}
	
	/**
	 * Starts a PlatformRequestTask on its own thread, gives it one second and then stops the game
	 * loop. Any exception from starting or sleeping is ignored, and the loop is stopped anyway.
	 */
	public final void openUrl(boolean needBack, String url) {
		try {
			Thread thread = new Thread(new PlatformRequestTask(this, url));
			thread.start();
			Thread.sleep(1000L);
		} catch (Exception ex) {
		}
		GameMidlet.stopLoop();
	}

	/**
	 * Draws nothing while drawEnabled is false. Lines are spaced font height plus 5 apart from
	 * textTop, matching the centring done in the constructor.
	 */
	protected final void paint(Graphics g) {
		if (!this.drawEnabled) {
			return;
		}
		if (logo != null) {
			g.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(0x000000);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
		}
		
		g.setFont(font);
		g.setColor(0xFFFFFFF);

		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), getWidth() >> 1, textTop + (i * (font.getHeight() + 5)), Graphics.TOP
					| Graphics.HCENTER);
		}
		
		
		g.drawString(confirmLabel, 2, getHeight() - 2, Graphics.LEFT
				| Graphics.BOTTOM);
		g.drawString(cancelLabel, getWidth() - 2, getHeight() - 2, Graphics.RIGHT
				| Graphics.BOTTOM);
	}

	/**
	 * Greedy wrap by summed char widths: a line is cut when a char would pass maxWidth, and that
	 * char starts the next line, or at a newline, which is dropped. With maxWidth 20 and 8-pixel
	 * chars, abc gives ab, then c. Returns null for null text.
	 */
	private Vector wrapText(String text, int maxWidth) {
		if (text == null)
			return null;
		Vector result = new Vector();
		char[] chars = text.toCharArray();

		int charWidth = 0;
		int x = 0;
		StringBuffer lineBuffer = new StringBuffer();
		for (int m = 0; m < chars.length; m++) {
			charWidth = this.font.charWidth(chars[m]);
			x += charWidth;
			if ((x > maxWidth) || (chars[m] == '\n')) {
				result.addElement(lineBuffer.toString());
				x = 0;
				lineBuffer = new StringBuffer();
				x += this.font.charWidth(chars[m]);
				if (chars[m] != '\n') {
					lineBuffer.append(chars[m]);
				}
			} else {
				lineBuffer.append(chars[m]);
			}
		}
		if (lineBuffer.length() > 0) {
			result.addElement(lineBuffer.toString());
		}
		return result;
	}
}

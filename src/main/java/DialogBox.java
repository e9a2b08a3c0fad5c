import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogBox {
	private Image nameFrame;
	public Image textBox;
	public Image arrowIcon;
	public Image portrait;
	private StringBuffer currentText;
	private int messageIndex;
	private MessageScript script;
	private int remainingChars;
	private byte portraitIndex;
	private int blinkTick;
	private static int screenWidth;
	private static int screenHeight;
	private static int halfScreenWidth;
	private static String blankText = "\u3000";
	private Font font = null; // 字体对象
	private String glyphText = null; // 字形文本
	private int glyphWidth = 12; // 像素字形宽度
	private int glyphHeight = 12; // 像素字形高度

	public DialogBox(String[] dialogStrings) {
		screenWidth = 240;
		screenHeight = 320;
		halfScreenWidth = screenWidth >> 1;

		this.textBox = loadImage("");
		this.nameFrame = loadImage("duihua/namekuang");
		this.arrowIcon = loadImage("");

		this.currentText = new StringBuffer();
		this.script = parseScript(dialogStrings);
		this.messageIndex = 0;
		this.loadMessage(this.messageIndex, this.script);
		this.portrait = loadImage((new StringBuffer()).append("").append(this.portraitIndex).toString());
		this.font = Font.getFont(0, 0, 8);

	}

	private static Image loadImage(String resourcePath) {
		Image image = null;
		try {
			image = Image.createImage((new StringBuffer()).append("/").append(resourcePath).append(".png").toString());
		} catch (IOException ex) {
			System.out.println((new StringBuffer()).append("").append(resourcePath).append(".png").toString());
			ex.printStackTrace();
		}
		return image;
	}

	private static MessageScript parseScript(String rawScript[]) {
		MessageScript script = new MessageScript(rawScript.length);
		for (int index = 0; index < rawScript.length; index++) {
			int separatorPos = rawScript[index].indexOf("\uff1a");
			script.portraits[index] = (byte) Integer.parseInt(rawScript[index].substring(0, separatorPos));
			script.texts[index] = rawScript[index].substring(separatorPos + 1);
		}

		return script;
	}

	private void loadMessage(int index, MessageScript script) {
		this.portraitIndex = script.portraits[index];
		this.currentText.delete(0, this.currentText.length()).append(script.texts[index]);
		this.remainingChars = script.texts[index].length();
	}

	public final void paint(Graphics g) {
		int lineY = 0;
		int textX = 0;
		int lineStart = 0;
		int lineEnd = 0;
		String text = null;
		int color = 0;
		int lineWidth = 0;
		int textHeight = 0;
		int textWidth = 0;
		g.setFont(Font.getFont(0, 0, 8));
		g.drawImage(this.nameFrame, screenWidth - this.nameFrame.getWidth(), (screenHeight - this.textBox.getHeight()) - this.nameFrame.getHeight(), 0);
		g.drawImage(this.portrait, 0, (screenHeight - this.textBox.getHeight()) - this.portrait.getHeight(), 20);
		switch (this.portraitIndex) {
		case 0:
			text = "";
			color = 0xfff000;
			lineStart = (screenWidth - 25) - 12;
			lineEnd = (screenHeight - this.textBox.getHeight()) - 20;
			textWidth = 3;
			drawGlyphs(text, color, lineStart, lineEnd, textWidth, g);
			break;

		case 1:
			text = "";
			color = 0xfff000;
			lineStart = (screenWidth - 25) - 18;
			lineEnd = (screenHeight - this.textBox.getHeight()) - 20;
			textWidth = 3;
			drawGlyphs(text, color, lineStart, lineEnd, textWidth, g);
			break;

		default:
			break;
		}
		g.drawImage(this.textBox, 0, screenHeight - this.textBox.getHeight(), 0);
		text = this.currentText.toString();
		color = 0xfff000;
		textX = 23;
		lineY = 275;
		textWidth = 190;
		textHeight = 46;
		int remaining = 0;
		lineWidth = text.length();
		remaining = lineWidth;
		// wrap the text into lines of a fixed number of characters
		int limit = textWidth / this.font.stringWidth(blankText);
		int maxLines = textHeight / this.font.getHeight();
		for (int cursor = 0; cursor / limit < maxLines; cursor += limit) {
			if (remaining == 0) {
				continue;
			}
			String line;
			if (lineWidth <= limit) {
				line = text.substring(cursor, lineWidth);
			} else {
				if (limit + cursor >= lineWidth) {
					line = text.substring(cursor, lineWidth);
				} else {
					line = text.substring(cursor, limit + cursor);
				}
			}
			g.setColor(color);
			g.drawString(line, textX, lineY + (cursor / limit) * this.font.getHeight(), 20);
			if (cursor + limit < lineWidth) {
				remaining = lineWidth - cursor - limit;
			} else {
				remaining = 0;
			}
		}

		this.remainingChars = remaining;
		if (this.remainingChars != 0 || this.hasNextMessage()) {
			g.drawImage(this.arrowIcon, (screenWidth - this.arrowIcon.getWidth()) - 20, ((screenHeight - this.arrowIcon.getHeight()) - 5 + this.blinkTick) - 10, 0);
			if (this.blinkTick++ > 5) {
				this.blinkTick = 0;
			}
		}
	}

	public final boolean advance() {
		if (this.remainingChars == 0) {
			if (this.hasNextMessage()) {
				this.loadMessage(++this.messageIndex, this.script);
				this.portrait = loadImage((new StringBuffer()).append("").append(this.portraitIndex).toString());
				return false;
			}

			this.messageIndex = 0;
			this.portrait = null;
			this.textBox = null;
			this.arrowIcon = null;
			return true;
		}

		String text = this.script.texts[this.messageIndex];
		this.currentText.delete(0, this.currentText.length()).append(text.substring(text.length() - this.remainingChars));
		this.portrait = loadImage((new StringBuffer()).append("").append(this.portraitIndex).toString());
		return false;
	}

	private boolean hasNextMessage() {
		return (this.messageIndex + 1 - this.script.texts.length) != 0;
	}

	private void drawGlyphs(String rawText, int color, int x, int y, int param, Graphics g) {
		g.setColor(color); // 设置字形颜色
		this.glyphText = rawText; // 字符串
		if (this.glyphText != null) {
			for (int index = 0; index < this.glyphText.length(); index++) {
				char glyph = this.glyphText.charAt(index);
				char bytes[];
				switch (glyph) {
				case '\u5a18':
					bytes = (new char[] {});
					break;

				case '\u7fbd':
					bytes = (new char[] { 0, ' ', '\u00fb', '\u00f0', '\b', ' ', 'I', ' ', '(', '\u00a0', '\b', ' ', '\u0018', '`', '(', '\u00a0',
							'\u00cb', ' ', '\b', ' ', '\b', ' ', '\u0018', '`' });
					break;

				case '\u9646':
					bytes = (new char[] { '\u0001', 0, '\u00f1', 0, '\u0097', '\u00e0', '\u00a1', 0, '\u00c1', 0, '\u00af', '\u00f0', '\u0091', 0,
							'\u0095', ' ', '\u00d5', ' ', '\u00a5', ' ', '\u0085', ' ', '\u0087', '\u00e0' });
					break;

				default:
					bytes = (new char[] { 0, ' ', '\u0007', '\u00f0', '\u00f5', ' ', '\u0095', ' ', '\u0095', ' ', '\u0097', '\u00e0', '\u0094', ' ',
							'\u00f4', 0, '\u0094', '\u0010', '\u0004', '\u0010', '\u0004', '\u0010', '\u0003', '\u00f0' });
					break;
				}
				int glyphX = x + ((index % 3) * this.glyphWidth);
				int glyphY = y + ((index / 3) * (this.glyphHeight + 2));
				int byteNumPerRow = (this.glyphWidth - 1) / 8 + 1;
				for (int row = 0; row < this.glyphWidth; row++) {
					for (int col = 0; col < byteNumPerRow; col++) {
						for (int bit = 0; bit < 8; bit++) {
							if ((bytes[(row * byteNumPerRow) + col] & (0x80 >> bit)) != 0) {
								g.drawLine(glyphX + (col << 3) + bit, glyphY + row, glyphX + (col << 3) + bit, glyphY + row);
							}
						}
					}
				}
			}

			return;
		}
		return;
	}
}

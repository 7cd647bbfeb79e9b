import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Placeholder art for a button that has no text: png.py's solid shape with a word on it, in black or
 * white, whichever reads on the colour. A space in the word breaks it into lines.
 * usage: java tools/WordPng.java out.png RRGGBB size rect|circle word
 * The word is drawn in WenQuanYi Micro Hei (Debian's fonts-wqy-microhei).
 */
public class WordPng {
	public static void main(String[] args) throws Exception {
		Color colour = new Color(Integer.parseInt(args[1], 16));
		int n = Integer.parseInt(args[2]);
		String[] lines = args[4].split(" ");
		BufferedImage image = new BufferedImage(n, n, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(colour);
		if ("circle".equals(args[3]))
			g.fillOval(0, 0, n, n);
		else
			g.fillRect(0, 0, n, n);
		double luminance = 0.299 * colour.getRed() + 0.587 * colour.getGreen() + 0.114 * colour.getBlue();
		g.setColor(luminance > 150 ? Color.BLACK : Color.WHITE);
		// the largest size at which every line fits inside the shape (a circle's inner square)
		int box = "circle".equals(args[3]) ? (int) (n / Math.sqrt(2)) : n - 4;
		FontMetrics m = null;
		for (int size = n; size > 6; size--) {
			g.setFont(new Font("WenQuanYi Micro Hei", Font.BOLD, size));
			m = g.getFontMetrics();
			int widest = 0;
			for (String line : lines)
				widest = Math.max(widest, m.stringWidth(line));
			if (widest <= box && m.getAscent() * lines.length <= box)
				break;
		}
		int y = (n - m.getAscent() * lines.length) / 2 + m.getAscent() * 9 / 10;
		for (String line : lines) {
			g.drawString(line, (n - m.stringWidth(line)) / 2, y);
			y += m.getAscent();
		}
		ImageIO.write(image, "png", new File(args[0]));
	}
}

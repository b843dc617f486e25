package com.galrevo.yizhen.stub;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Makes captcha codes and draws them as PNG images (java.awt, headless). The digits are drawn as
 * slanted seven-segment strokes, so no font needs to be installed.
 */
class Captcha {

	/**
	 * The app's sign-up screen asks for "图中的数字码" on a phone keypad and only enables its
	 * button from six characters on, so the codes are six digits.
	 */
	static final int LENGTH = 6;

	// Segments a..g: top, top right, bottom right, bottom, bottom left, top left, middle.
	private static final String[] DIGITS = { "abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg",
			"acdefg", "abc", "abcdefg", "abcdfg" };

	private static final int CELL_W = 22;
	private static final int HEIGHT = 44;

	private final Random random = new Random();

	String newCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append((char) ('0' + random.nextInt(10)));
		}
		return sb.toString();
	}

	byte[] png(String code) throws IOException {
		int width = code.length() * CELL_W + 16;
		BufferedImage img = new BufferedImage(width, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(236, 244, 246));
		g.fillRect(0, 0, width, HEIGHT);
		// Noise behind the digits.
		for (int i = 0; i < 40; i++) {
			g.setColor(new Color(150 + random.nextInt(90), 150 + random.nextInt(90), 150 + random.nextInt(90)));
			g.fillOval(random.nextInt(width), random.nextInt(HEIGHT), 2, 2);
		}
		for (int i = 0; i < code.length(); i++) {
			int d = code.charAt(i) - '0';
			if (d < 0 || d > 9) {
				continue;
			}
			AffineTransform saved = g.getTransform();
			g.translate(8 + i * CELL_W + 3, 7 + random.nextInt(4));
			g.shear(-0.12 - random.nextDouble() * 0.1, 0);
			g.rotate((random.nextDouble() - 0.5) * 0.25, 7, 15);
			g.setColor(new Color(random.nextInt(90), 40 + random.nextInt(80), 80 + random.nextInt(110)));
			g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			drawDigit(g, DIGITS[d], 14, 28);
			g.setTransform(saved);
		}
		// Two lines across the digits.
		g.setStroke(new BasicStroke(1.2f));
		for (int i = 0; i < 2; i++) {
			g.setColor(new Color(100 + random.nextInt(100), 100 + random.nextInt(100), 100 + random.nextInt(100)));
			g.drawLine(0, 8 + random.nextInt(HEIGHT - 16), width, 8 + random.nextInt(HEIGHT - 16));
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void drawDigit(Graphics2D g, String segments, int w, int h) {
		int m = h / 2;
		for (int i = 0; i < segments.length(); i++) {
			switch (segments.charAt(i)) {
			case 'a':
				g.drawLine(0, 0, w, 0);
				break;
			case 'b':
				g.drawLine(w, 0, w, m);
				break;
			case 'c':
				g.drawLine(w, m, w, h);
				break;
			case 'd':
				g.drawLine(0, h, w, h);
				break;
			case 'e':
				g.drawLine(0, m, 0, h);
				break;
			case 'f':
				g.drawLine(0, 0, 0, m);
				break;
			case 'g':
				g.drawLine(0, m, w, m);
				break;
			default:
				break;
			}
		}
	}
}

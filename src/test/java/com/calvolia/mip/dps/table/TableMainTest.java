package com.calvolia.mip.dps.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TableMain.main(strTable, imgPath), the public call that draws a table text as a PNG.
 */
public class TableMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final int BLACK = 0xff000000;

	private BufferedImage draw(String table) throws Exception {
		File png = new File(tmp.getRoot(), "t.png");
		TableMain.main(table, png.getPath());
		assertTrue(png.isFile());
		return ImageIO.read(png);
	}

	/** a column line at x runs through the whole row whose top is y */
	private static boolean lineAt(BufferedImage img, int x, int y) {
		for (int i = y + 1; i < y + 20; i++)
			if (img.getRGB(x, i) != BLACK)
				return false;
		return true;
	}

	@Test
	public void drawsRowsOfTwentyPixelsAndSpansColumns() throws Exception {
		BufferedImage img = draw("<table>|@[colspan=2][fontstyle=bold]Fruit report|\n|Name|Quantity|\n|apple|3|\n|pear|12|\n</table>");
		// four rows of 20 px and the closing border
		assertEquals(4 * 20 + 1, img.getHeight());
		assertEquals(0, (img.getWidth() - 1) % 20);
		// the line between the two columns of row 1 (y 20..39)
		int x = 1;
		while (x < img.getWidth() - 1 && !lineAt(img, x, 20))
			x++;
		assertTrue("no column line in row 1", x < img.getWidth() - 1);
		assertTrue(lineAt(img, x, 40));
		// the header spans both columns: no line there in row 0
		assertFalse(lineAt(img, x, 0));
		// text is drawn in the cells (dark pixels inside row 2, away from the borders)
		int dark = 0;
		for (int px = 3; px < x - 2; px++)
			for (int py = 43; py < 58; py++)
				if ((img.getRGB(px, py) & 0xff) < 0x80)
					dark++;
		assertTrue(dark > 5);
	}

	@Test
	public void aWideCellWidensItsColumn() throws Exception {
		int narrow = draw("<table>|a|b|\n|c|d|\n</table>").getWidth();
		int wide = draw("<table>|a|b|\n|a much longer cell text|d|\n</table>").getWidth();
		assertTrue(wide > narrow + 100);
	}

	@Test
	public void anElementInsideARowKeepsOneRow() throws Exception {
		// the element splits the row's text in two: still two rows of 20 px and the border
		assertEquals(2 * 20 + 1, draw("<table>|a|b<i>x</i>c|\n|d|e|\n</table>").getHeight());
	}

	@Test
	public void badXmlGivesAnEmptyImage() throws Exception {
		// an unclosed element: the parser's error is printed and the table stays empty (1x1 image)
		BufferedImage img = draw("<table>|a|b|\n");
		assertEquals(1, img.getWidth());
		assertEquals(1, img.getHeight());
	}
}

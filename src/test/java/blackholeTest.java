/*
 * Drives the blackhole applet end to end: each test opens it in a Frame through AppletViewer,
 * waits for its thread, then plays by calling its listeners and methods directly and checks its
 * fields. Piles are addressed by row j and column i, with ba[0][j][i] holding a pile's count and
 * ba[count][j][i] its top card. Because bafl, msgfl and backnum are static, open saves them and
 * close restores them.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Opens the real applet through the stubs/ host, as the README's start does, and plays it
// through its own listeners.
public class blackholeTest {
	blackhole a;
	Frame f;
	boolean bafl, msgfl;
	int backnum;

	@Before
	public void open() throws Exception {
		bafl = blackhole.bafl;
		msgfl = blackhole.msgfl;
		backnum = blackhole.backnum;
		a = new blackhole();
		f = AppletViewer.open(a, 800, 540);
		// Waits up to 10 seconds for the applet's thread to end, after which mtnum is expected to
		// read 2.
		a.th.join(10000);
		assertEquals(2, a.mtnum);
	}

	@After
	public void close() {
		f.dispose();
		blackhole.bafl = bafl;
		blackhole.msgfl = msgfl;
		blackhole.backnum = backnum;
	}

	int rank(int num) {
		// Maps card numbers 1 to 52 onto ranks 1 to 13: 14 gives 13%13+1 = 1, and 26 gives 25%13+1
		// = 13.
		return (num - 1) % 13 + 1;
	}

	int top(int j, int i) {
		// For an empty pile the count is 0, so this reads ba[0][j][i] itself and returns 0.
		return a.ba[a.ba[0][j][i]][j][i];
	}

	boolean next(int num) {
		// A difference of 12 lets king and ace meet: rank 13 against dicd 1 gives 12. The num > 0
		// test rejects the 0 that top returns for an empty pile.
		int d = Math.abs(rank(num) - a.dicd);
		return num > 0 && (d == 1 || d == 12);
	}

	void click(int j, int i) {
		int x = a.zx + a.bax + i * (a.w + a.cdw) + a.cdw / 2;
		int y = a.zy + a.bay + j * a.hh + a.cdh / 2;
		if (blackhole.bafl)
			y += (a.ba[0][j][i] - 1) * a.h;
		mouse(x, y, x);
	}

	// Presses at (x, y) and releases at (rx, y).
	void mouse(int x, int y, int rx) {
		a.mousePressed(new MouseEvent(a, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
		a.mouseReleased(new MouseEvent(a, MouseEvent.MOUSE_RELEASED, 0, 0, rx, y, 1, false));
	}

	// Clicks the first top card that is (or is not) next to the discard; returns its pile and card.
	int[] play(boolean ok) {
		for (int j = 0; j < a.tate; j++)
			for (int i = 0; i < a.yoko; i++)
				if (a.ba[0][j][i] > 0 && next(top(j, i)) == ok) {
					int num = top(j, i);
					click(j, i);
					return new int[] { j, i, num };
				}
		throw new AssertionError("no such top card");
	}

	@Test
	public void start() throws Exception {
		assertEquals(71, blackhole.cdw);
		assertEquals(96, blackhole.cdh);
		int backs = ImageIO.read(getClass().getResource("/back.gif")).getWidth() / 71;
		assertEquals(backs, blackhole.backmax);
		// Takes the discard plus every pile card. More than 52 throws, and fewer leaves a 0 that
		// sorts first and fails the check below.
		int[] seen = new int[52];
		int n = 0;
		seen[n++] = a.dinum;
		for (int j = 0; j < a.tate; j++)
			for (int i = 0; i < a.yoko; i++) {
				// Only the pile in the second-last row and last column starts empty.
				boolean rs = j == a.tate - 2 && i == a.yoko - 1;
				assertEquals(rs ? 0 : 3, a.ba[0][j][i]);
				for (int k = 1; k <= a.ba[0][j][i]; k++)
					seen[n++] = a.ba[k][j][i];
			}
		Arrays.sort(seen);
		for (int k = 0; k < 52; k++)
			assertEquals(k + 1, seen[k]);
		assertEquals(51, a.maisuu);
	}

	@Test
	public void playCard() {
		for (boolean fan : new boolean[] { false, true }) {
			blackhole.bafl = fan;
			a.restart();
			int[] p = play(true);
			assertEquals(50, a.maisuu);
			assertEquals(2, a.ba[0][p[0]][p[1]]);
			assertEquals(p[2], a.dinum);
			assertEquals(rank(p[2]), a.dicd);
			// Neither an illegal card nor a click on the empty pile may change the count or the
			// discard.
			play(false);
			click(a.tate - 2, a.yoko - 1);
			assertEquals(50, a.maisuu);
			assertEquals(p[2], a.dinum);
		}
		// K and A are neighbours both ways.
		a.dinum = a.dicd = 13;
		a.ba[1][0][0] = 1;
		a.ba[0][0][0] = 1;
		click(0, 0);
		assertEquals(1, a.dicd);
		a.ba[1][0][1] = 13;
		a.ba[0][0][1] = 1;
		click(0, 1);
		assertEquals(13, a.dicd);
		// A press at a card's edge still plays that card when the release lands just off it.
		a.dinum = a.dicd = 5;
		a.ba[1][0][0] = 4;
		a.ba[1][0][1] = 6;
		a.ba[0][0][0] = a.ba[0][0][1] = 1;
		// Column 1 starts at zx+bax+w+cdw and is cdw wide, so x lies 2 pixels inside its right
		// edge and the release lands 2 pixels past it. The 6 there must be played, not the 4.
		int x = a.zx + a.bax + a.w + 2 * a.cdw - 2;
		mouse(x, a.zy + a.bay + a.cdh / 2, x + 4);
		assertEquals(6, a.dinum);
	}

	@Test
	public void stuck() {
		for (int k = 0; k < 200; k++) {
			a.restart();
			boolean any = false;
			for (int j = 0; j < a.tate; j++)
				for (int i = 0; i < a.yoko; i++)
					any |= next(top(j, i));
			assertTrue(any);
		}
		// A discard of rank 1 against tops that are all rank 5 (a difference of 4) leaves no move.
		a.dinum = a.dicd = 1;
		for (int j = 0; j < a.tate; j++)
			for (int i = 0; i < a.yoko; i++)
				if (a.ba[0][j][i] > 0)
					a.ba[a.ba[0][j][i]][j][i] = 5;
		assertFalse(a.fnschk());
		a.playgame(a.gbf);
		BufferedImage im = (BufferedImage) a.imgbf;
		int red = 0;
		// Counts pure red pixels in the drawn frame, in a 100 by 40 area starting at dix.
		for (int x = a.dix; x < a.dix + 100; x++)
			for (int y = a.bay + 45; y < a.bay + 85; y++)
				if (im.getRGB(x, y) == 0xffff0000)
					red++;
		assertTrue(red > 0);
		blackhole.msgfl = false;
		assertTrue(a.fnschk());
	}

	@Test
	public void win() throws Exception {
		for (int j = 0; j < a.tate; j++)
			for (int i = 0; i < a.yoko; i++)
				a.ba[0][j][i] = 0;
		// Only a 2 on a discarded 1 remains, so a single click empties the board.
		a.dinum = a.dicd = 1;
		a.ba[0][0][0] = 1;
		a.ba[1][0][0] = 2;
		a.maisuu = 1;
		click(0, 0);
		assertEquals(0, a.maisuu);
		a.th.join(10000);
		assertEquals(17, a.mtnum);
	}

	@Test
	public void again() {
		play(true);
		assertEquals(50, a.maisuu);
		a.actionPerformed(new ActionEvent(a.trybt, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(51, a.maisuu);
	}

	Component find(Window d, String label) {
		for (Component c : d.getComponents())
			if (c instanceof Button && ((Button) c).getLabel().equals(label)
					|| c instanceof Checkbox && ((Checkbox) c).getLabel().equals(label))
				return c;
		throw new AssertionError(label);
	}

	void press(SetBlkh d, String label) {
		d.actionPerformed(new ActionEvent(find(d, label), ActionEvent.ACTION_PERFORMED, ""));
	}

	// Opens the 設定 dialog from another thread, as its setVisible blocks. maisuu is set as if a
	// card had been played (with msgfl off a deal may have no move), so that 51 shows a new deal.
	void setting(java.util.function.Consumer<SetBlkh> use) throws Exception {
		a.maisuu = 50;
		Thread t = new Thread(() -> a.actionPerformed(
				new ActionEvent(a.setbt, ActionEvent.ACTION_PERFORMED, "")));
		t.start();
		// Polls up to 100 times, 100 ms apart. The opener thread ends only once the dialog closes.
		for (int k = 0; k < 100; k++) {
			for (Window w : Window.getWindows())
				if (w instanceof SetBlkh && w.isShowing()) {
					use.accept((SetBlkh) w);
					t.join(10000);
					assertFalse(t.isAlive());
					return;
				}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	@Test
	public void settings() throws Exception {
		Field bango = SetBlkh.class.getDeclaredField("bango");
		bango.setAccessible(true);
		setting(d -> {
			try {
				// After backmax-1 presses forward, bango is 0. One press back wraps it to
				// backmax-1, while backnum stays 1.
				for (int k = 1; k < blackhole.backmax; k++)
					press(d, "進　む");
				assertEquals(0, bango.getInt(d));
				press(d, "戻　る");
				assertEquals(blackhole.backmax - 1, bango.getInt(d));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
			assertEquals(1, blackhole.backnum);
			press(d, "キャンセル");
		});
		setting(d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		// Cancelling and closing the window both leave the deal at 50 and all three flags
		// unchanged.
		assertEquals(50, a.maisuu);
		assertFalse(blackhole.bafl);
		assertTrue(blackhole.msgfl);
		assertEquals(1, blackhole.backnum);

		setting(d -> {
			((Checkbox) find(d, "表　示")).setState(true);
			((Checkbox) find(d, "表示しない")).setState(true);
			press(d, "進　む");
			press(d, "実　　　行");
		});
		assertTrue(blackhole.bafl);
		assertFalse(blackhole.msgfl);
		assertEquals(2, blackhole.backnum);
		assertEquals(51, a.maisuu);
		// Fanning makes the row height hh grow to 2*h+cdh+8. After the defaults are restored
		// below, it falls back to cdh+h.
		assertEquals(a.h * 2 + blackhole.cdh + 8, a.hh);

		setting(d -> press(d, "既定値"));
		assertFalse(blackhole.bafl);
		assertTrue(blackhole.msgfl);
		assertEquals(1, blackhole.backnum);
		assertEquals(51, a.maisuu);
		assertEquals(blackhole.cdh + a.h, a.hh);
	}
}

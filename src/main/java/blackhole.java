/*
 * Runs a one-player card game in an applet. 51 cards are dealt face up into 17 piles of three on a
 * grid with one reserved empty slot, and one card starts the discard. The player clicks a pile's
 * top card to move it onto the discard when its rank is one above or below the discard's, with
 * king and ace adjacent. A background thread loads two sprite sheets, derives the card size, crops
 * the cards and backs, and draws the first deal; later it plays the win animation. All drawing
 * goes into gbf, which paint copies into the framed imgfix and then to the screen, and settings
 * live in static fields that SetBlkh reads and writes.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

public class blackhole extends Applet
		implements ActionListener, MouseListener, Runnable {
    private static final long serialVersionUID = 1L;
	/**
	 * Indexed by card number 1..52, computed in cardini as suit row * 13 + rank column + 1; index
	 * 0 is never filled.
	 */
	Image cardimg[] = new Image[54];
	/**
	 * Card-back crops, capped at 13 by run; only SetBlkh draws them.
	 */
	static Image backimg[] = new Image[13];
	java.awt.Graphics gfix, gbf;
	java.awt.Image imgfix, imgbf;
	static int backnum, backmax;
	static boolean chngfl, bafl, msgfl;

	Thread th = null;
	static int cdw, cdh;
	int w, h, hh, bax, bay, baxmax, baymax, dix, diy;
	/**
	 * ba[0][row][col] holds how many cards a pile still has (0..3), and ba[1..count][row][col]
	 * holds its card numbers, with ba[count] on top; the sizes limit tate to 3 and yoko to 6.
	 */
	int ba[][][] = new int[4][3][6];
	int dinum, dicd, chox, choy, tate, yoko, maisuu;
	boolean prsfl, dspfl;

	java.awt.Image cdimg, bkimg;
	java.awt.MediaTracker mt;
	/**
	 * Progress state shared with run: 0 loading sheets, 1 cropping, 2 game ready, 3 to 17
	 * win-animation steps.
	 */
	int mtnum;
	Button trybt, setbt;

	int dr1stx, dr1sty;
	/**
	 * Offset of the playfield inside the applet; mouse coordinates are shifted by it to match gbf.
	 */
	final int zx = 8, zy = 38;
	int allx, ally;
	Font f1 = new Font("TimesRoman", Font.BOLD, 30);
	String kans = "CONGRATULATION!";
	int kanlen = getFontMetrics(f1).stringWidth(kans);

	public void init() {
		setLayout(null);
		allx = this.getSize().width - 2 * zx;
		ally = this.getSize().height - zy - 23;
		//------------------------ 全体設定	start
		setBackground(new Color(208, 158, 0));
		setForeground(Color.black);
		imgfix = createImage(this.getSize().width, this.getSize().height);
		gfix = imgfix.getGraphics();

		//------------------------ カード設定	start
		setBackground(new Color(0, 128, 0));
		// The second setBackground wins, so getBackground, which openwait and playgame use to
		// clear gbf, returns this green.
		setForeground(Color.black);
		imgbf = createImage(allx, ally);
		gbf = imgbf.getGraphics();

		//----------------------------- ボタン設定
		add(trybt = new Button("開　始"));
		trybt.setBounds(50, 10, 60, 20);
		add(setbt = new Button("設　定"));
		setbt.setBounds(130, 10, 60, 20);
		trybt.addActionListener(this);
		setbt.addActionListener(this);
		addMouseListener(this);

		//--------------------------起動設定
		dspfl = true;
		mtnum = 0;
		chngfl = false;
		backnum = 1;
		msgfl = true;
		tate = 3;
		yoko = 6;
		bafl = false;
		mt = new MediaTracker(this);

		// Both sheets go into tracker group 0, which run waits on before measuring them.
		cdimg = getImage(getCodeBase(), "trump.gif");
		mt.addImage(cdimg, 0);
		bkimg = getImage(getCodeBase(), "back.gif");
		mt.addImage(bkimg, 0);
		// The frame and title are drawn once into imgfix; later paints only overlay the playfield.
		dspset(gfix);
	}

	public void cardini() {
		int i, j, k;

		mt = new MediaTracker(this);
		for (i = 0; i < 4; i++) {
			for (j = 0; j < 13; j++) {
				// With k = row * 13 + column + 1, the rank is (k - 1) % 13 + 1: card 27 is row 2,
				// column 0, an ace.
				k = i * 13 + j + 1;
				cardimg[k] = createImage(new FilteredImageSource
						(cdimg.getSource(),
								new CropImageFilter(j * cdw, i * cdh, cdw, cdh)));
				// Group 1 on this fresh tracker is what run waits on next.
				mt.addImage(cardimg[k], 1);
			}
		}
		for (i = 0; i < backmax; i++) {
			backimg[i] = createImage(new FilteredImageSource
					(bkimg.getSource(),
							new CropImageFilter(i * cdw, 0, cdw, cdh)));
			mt.addImage(backimg[i], 1);
		}
		restart();
	}

	public void restart() {
		int i, j, k;
		// The gap w shares the width left after yoko + 1 card widths (the grid plus the discard)
		// among yoko + 3 gaps, and bax centres the rest; with allx 600 and cdw 71, w = 103 / 9 =
		// 11 and bax = (103 - 77) / 2 = 13.
		w = (allx - cdw * (yoko + 1)) / (yoko + 3);
		bax = (allx - cdw * (yoko + 1) - w * (yoko + 1)) / 2;
		// baxmax is the right edge of the last column and bounds hit tests; dix puts the discard
		// two gaps beyond it.
		baxmax = bax + (yoko * (w + cdw) - w);
		dix = bax + ((yoko) * (cdw + w) + w);
		// In fanned mode each card of a pile sits h lower than the one below it, so a row needs
		// cdh + 2h, with 8 more between rows; otherwise h is the plain gap between rows of single
		// cards.
		if (bafl) {
			h = (ally - ((tate) * cdh) - 32) / (tate * 2);
			bay = (ally - 16 - (h * tate * 2) - (cdh * tate)) / 2;
			baymax = bay + ((tate) * (h * 2 + cdh) + 16);

			diy = bay + 8 + cdh + h * 2;
			hh = h * 2 + cdh + 8;
		} else {
			h = (ally - 40 - (cdh * tate)) / (tate - 1);
			bay = (ally - tate * (cdh + h) + h) / 2;
			baymax = bay + tate * (cdh + h) - h;
			diy = bay + cdh + h;
			hh = cdh + h;
		}
		for (i = 0; i < 4; i++) {
			for (j = 0; j < 3; j++) {
				for (k = 0; k < 6; k++) {
					ba[i][j][k] = 0;
				}
			}
		}
		// Setting mtnum to 2 also ends a running win animation, whose loop checks it on each step.
		maisuu = 51;
		dspfl = true;
		chngfl = false;
		prsfl = false;
		mtnum = 2;
		// Redeals until fnschk finds a playable top card, so a game never opens stuck; with msgfl
		// off, fnschk is always true and the first deal is kept.
		do
			cardset();
		while (fnschk() == false);
	}

	public void cardset() {
		int mai, i, j, k, es;
		int[] rd = new int[52];

		for (i = 0; i < 52; i++)
			rd[i] = i + 1;
		// Fisher-Yates shuffle: step i swaps rd[i] with a random entry from i to 51.
		for (i = 0; i < 51; i++) {
			int num = (int) (Math.random() * (52 - i));
			es = rd[num + i];
			rd[num + i] = rd[i];
			rd[i] = es;
		}
		mai = 1;
		// The first shuffled card starts the discard, and dicd holds its rank 1..13.
		dinum = rd[0];
		dicd = (dinum - 1) % 13 + 1;
		// Deals layer by layer so each pass gives every pile one card, skipping the reserved slot
		// at row tate - 2 in the last column; 3 x 17 = 51 cards plus the discard use all 52.
		for (i = 1; i < 4; i++) {
			for (j = 0; j < tate; j++) {
				for (k = 0; k < yoko; k++) {
					if (!(k == yoko - 1 && j == tate - 2)) {
						ba[i][j][k] = rd[mai];
						mai++;
					}
				}
			}
		}
		for (i = 0; i < tate; i++) {
			for (j = 0; j < yoko; j++)
				ba[0][i][j] = 3;
		}
		ba[0][tate - 2][yoko - 1] = 0;
	}

	public void paint(Graphics g) {
		// The playfield is composited into the framed image, then to the screen; update skips the
		// clear.
		gfix.drawImage(imgbf, zx, zy, this);
		g.drawImage(imgfix, 0, 0, this);
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void start() {
		if (th == null) {
			th = new Thread(this);
			th.start();
		}
	}

	public void stop() {
		// Only drops the reference so that start can create a new thread later; the loops in run
		// end on their own conditions.
		if (th != null)
			th = null;
	}

	public void destroy() {
		gfix.dispose();
		gbf.dispose();
		removeMouseListener(this);
	}

	public void run() {
		// On the first pass, run loads and sets up the cards; once mtnum is 2, run plays the
		// congratulation animation, which playgame starts when the last card is played.
		if (mtnum != 2) {
			dspfl = true;
			while (!mt.checkID(0, true)) {
				openwait(gbf);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			// Sheets hold 13 columns by 4 rows of cards, and the + 1 tolerates a sheet one pixel
			// short: a width of 935 gives cdw 72.
			cdw = (cdimg.getWidth(this) + 1) / 13;
			cdh = (cdimg.getHeight(this) + 1) / 4;
			backmax = (bkimg.getWidth(this) + 1) / cdw;
			if (backmax > 13)
				backmax = 13;
			mtnum = 1;
			openwait(gbf);
			cardini();
			while (!mt.checkID(1, true)) {
				openwait(gbf);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			mtnum = 2;
			// Clears th so that a later start can create a thread again.
			stop();
			playgame(gbf);
		} else if (mtnum == 2) {
			// mtnum goes 3..17, so kansei shows 1..15 characters, all of kans. Left at 17, later
			// playgame calls draw kans whole rather than restarting the animation. A redeal sets
			// mtnum back to 2, which ends the loop.
			for (int i = 0; i < 15 && mtnum == i + 2; i++) {
				mtnum++;
				kansei(gbf);
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
				}
			}
			stop();
		}
	}

	public void openwait(Graphics g) {
		g.setColor(this.getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.setColor(new Color(255, 255, 0));
		// dspfl flips on each call, so the text is drawn only every second call and is otherwise
		// just cleared, which makes it blink.
		if (dspfl == false)
			dspfl = true;
		else {
			dspfl = false;
			if (mtnum == 0)
				g.drawString("Loading .....", (allx - 130) / 2, (ally - 120) / 2);
			else
				g.drawString("Setting .....", (allx - 130) / 2, (ally - 120) / 2);
		}
		repaint();
	}

	public void kansei(Graphics g) {
		// mtnum 3 shows the first character; gbf still has the f1 font and the black colour that
		// playgame set before starting this thread.
		g.drawString(kans.substring(0, mtnum - 2),
				(allx - kanlen) / 2, ally / 2);
		repaint();
	}

	// 全体設定
	public void dspset(Graphics g) {
		// Paints the whole applet face: border, title line, footer text, and a two-pixel bevel
		// around the playfield, darker on the top and left and lighter on the bottom and right.
		g.setColor(new Color(208, 158, 0));
		g.fillRect(0, 0, this.getSize().width, this.getSize().height);
		g.setColor(Color.black);
		g.drawRect(zx - 3, zx - 3, this.getSize().width - 11,
				this.getSize().height - 26);
		// タイトルバー表示
		g.drawLine(zx - 3, zy - 3, allx + zx + 2, zy - 3);
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.drawString("BLACK HOLE", allx - 485, zy - 8);
		// 説明表示
		g.setFont(new Font("TimesRoman", Font.PLAIN, 12));
		g.drawString("BLACK HOLE" + "  Ver1.1", zx + 7, zy + ally + 16);
		g.drawString("Copyright (c) 2002- Sora  All rights reserved",
				allx - 235, zy + ally + 16);

		g.setColor(new Color(0, 96, 0));
		g.drawLine(zx - 2, zy - 2, allx + zx + 1, zy - 2);
		g.drawLine(zx - 2, zy - 1, allx + zx, zy - 1);
		g.drawLine(zx - 2, zy, zx - 2, zy + ally + 1);
		g.drawLine(zx - 1, zy, zx - 1, zy + ally);

		g.setColor(new Color(0, 158, 0));
		g.drawLine(allx + zx + 1, zy - 1, allx + zx + 1, zy + ally + 1);
		g.drawLine(allx + zx, zy, allx + zx, zy + ally + 1);
		g.drawLine(zx, zy + ally, allx + zx - 1, zy + ally);
		g.drawLine(zx - 1, zy + ally + 1, allx + zx - 1, zy + ally + 1);
	}

	// カードゲーム処理
	public void playgame(Graphics g) {
		g.setColor(this.getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		g.drawString("残り枚数：" + maisuu, dix, bay + 30);
		g.setColor(new Color(0, 158, 0));

		// 捨て札表示
		g.drawImage(cardimg[dinum], dix, diy, this);

		// 場札表示
		for (int i = 0; i < tate; i++) {
			for (int j = 0; j < yoko; j++) {
				int prx, pry, mai, k;
				prx = bax + (w + cdw) * j;
				pry = bay + hh * i;
				// The stored count picks the top card; fanned mode draws cards 1..count, each h
				// lower, so the top card ends at pry + (count - 1) * h.
				mai = ba[0][i][j];
				if (mai > 0) {
					if (bafl) {
						for (k = 1; k <= mai; k++)
							g.drawImage(cardimg[ba[k][i][j]],
									prx, pry + (k * h) - h, this);
					} else
						g.drawImage(cardimg[ba[mai][i][j]], prx, pry,
								this);
				} else if (j != (yoko - 1) || i != (tate - 2)) {
					// Empty piles get an outline, and the reserved slot stays blank.
					g.drawRect(prx, pry, cdw, cdh);
				}
			}
		}
		// With msgfl on, a position with no playable top card gets a stuck notice, never once the
		// last card is gone.
		if (fnschk() == false) {
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman", Font.BOLD, 14));
			g.drawString("これ以上、", dix, bay + 60);
			g.drawString("置けません。", dix, bay + 80);
		}
		if (maisuu == 0) {
			g.setColor(Color.black);
			g.setFont(f1);
			if (mtnum == 2) {
				th = new Thread(this);
				th.start();
			} else
				g.drawString(kans, (allx - kanlen) / 2, ally / 2);
		}
		repaint();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == trybt) {
			restart();
			playgame(gbf);
		} else if (e.getSource() == setbt) {
			SetBlkh setei = new SetBlkh(getFrame(), "設　　定　　変　　更",
					true);
			setei.setVisible(true);
			// setVisible blocks until the modal dialog is disposed, so chngfl reflects the
			// player's choice here.
			if (chngfl) {
				chngfl = false;
				restart();
				playgame(gbf);
			}
		}
	}

	public void mousePressed(MouseEvent e) {
		int i, j, mai;
		// Shifts the point into playfield coordinates, the ones gbf uses.
		int x = e.getX() - zx, y = e.getY() - zy;
		prsfl = false;
		int sitenx = 0, siteny = 0;
		chox = 0;
		choy = 0;

		// The press point is kept so that release can tell a click from a drag.
		dr1stx = x;
		dr1sty = y;
		if ((x >= bax && x <= baxmax) &&
				(y >= bay && y <= baymax)) {
			for (i = 0; i < yoko; i++) {
				sitenx = bax + (i) * (w + cdw);
				for (j = 0; j < tate; j++) {
					mai = ba[0][j][i];
					if ((i != yoko - 1 || j != tate - 2)
							&& mai > 0) {
						siteny = bay + (j) * hh;
						// Only the top card, drawn (count - 1) * h lower in fanned mode, is hit;
						// covered cards, empty piles and the reserved slot are ignored.
						if (bafl)
							siteny = siteny + (mai * h) - h;
						if ((x >= sitenx && x < sitenx + cdw)
								&& (y >= siteny && y < siteny + cdh)
						) {
							chox = i;
							choy = j;
							prsfl = true;
							return;
						}
					}
				}
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		int mai, num, cdnum, i, j;

		if (prsfl) {
			int x = e.getX() - zx, y = e.getY() - zy;
			// If the release point hits no slot, the pressed pile is used.
			int sitenx = 0, siteny = 0, canx = chox, cany = choy;

			if ((x >= bax && x <= baxmax) &&
					(y >= bay && y <= baymax)) {
				for (i = 0; i < yoko; i++) {
					sitenx = bax + (i) * (w + cdw);
					for (j = 0; j < tate; j++) {
						mai = ba[0][j][i];
						siteny = bay + (j) * hh;
						if (bafl)
							siteny = siteny + (mai * h) - h;
						if (x >= sitenx && x < sitenx + cdw) {
							if (y >= siteny && y < siteny + cdh) {
								canx = i;
								cany = j;
								break;
							}
						}
					}
					// The inner break leaves j below tate, which also ends the outer loop.
					if (j != tate) break;
				}
				// A move counts only if the release lies within 6 pixels of the press on both
				// axes, so drags play nothing.
				if (Math.abs(x - dr1stx) < 7 &&
						Math.abs(y - dr1sty) < 7) {
					// An empty pile or the reserved slot gives num 0 and cdnum (0 - 1) % 13 + 1 =
					// 0, which matches no rank, so nothing moves.
					mai = ba[0][cany][canx];
					num = ba[mai][cany][canx];
					cdnum = (num - 1) % 13 + 1;
					// Neighbour ranks wrap around: with dicd 1 they are 13 and 2, and with dicd 13
					// they are 12 and 1.
					int bf = (dicd - 1);
					if (bf <= 0) bf = 13;
					int nx = (dicd + 1);
					if (nx > 13) nx = 1;
					if (cdnum == bf || cdnum == nx) {
						dinum = num;
						dicd = cdnum;
						maisuu--;

						// Lowering the count and zeroing the old top entry makes the card below it
						// the new top.
						ba[0][cany][canx] -= 1;
						ba[mai][cany][canx] = 0;
					}
					playgame(gbf);
				}
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Returns true when some top card can be played, and whenever msgfl is off or no cards remain;
	 * restart uses it to reject deals, and playgame uses it to show the stuck notice.
	 */
	public boolean fnschk() {
		int i, j;
		boolean okfl = false;

		int bf = (dicd - 1);
		if (bf <= 0) bf = 13;
		int nx = (dicd + 1);
		if (nx > 13) nx = 1;
		for (i = 0; i < tate; i++) {
			for (j = 0; j < yoko; j++) {
				if (j != yoko - 1 || i != tate - 2) {
					int mai = ba[0][i][j];
					int num = ba[mai][i][j];
					int cdnum = (num - 1) % 13 + 1;
					if (cdnum == bf || cdnum == nx) {
						okfl = true;
						break;
					}
				}
			}
			// j stops short of yoko only after a match, which ends the outer loop as well.
			if (j != yoko) break;
		}
		if (msgfl == false || maisuu == 0) okfl = true;

		return okfl;
	}

	/**
	 * Walks up the containers to the first enclosing Frame to own the dialog, and returns null if
	 * there is none.
	 */
	public Frame getFrame() {
		Container parent = getParent();
		while (!(parent instanceof Frame)) {
			if (parent == null) {
				break;
			} else {
				parent = parent.getParent();
			}
		}
		return (Frame) parent;
	}
}

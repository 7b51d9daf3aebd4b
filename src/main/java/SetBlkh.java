/*
 * Shows a modal settings dialog for the blackhole applet, where the player picks a card-back
 * design, whether piles are drawn fanned, and whether the stuck-game message appears. The
 * constructor copies the applet's static settings into the radio buttons and into a local back
 * index. The next and back buttons change only that local index and repaint the preview. Only the
 * run and default buttons write to blackhole's static fields and set its chngfl flag, which the
 * applet reads once the modal dialog returns; cancel and closing the window leave them untouched.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SetBlkh extends Dialog
		implements ActionListener, ItemListener {
	private static final long serialVersionUID = 1L;
	blackhole parent;

	private CheckboxGroup bagrp;
	private Checkbox cbbaon, cbbaof;
	private CheckboxGroup msgrp;
	private Checkbox msgno, msgys;
	private Button btok, btcan, btkt, btnx, btbf;
	private Dimension stdsz;
	private java.awt.Graphics stgbf;
	private java.awt.Image stimgbf;
	private int bango, picw, pich;

	// 表示位置・サイズ
	public SetBlkh(Frame oya, String title, boolean modal) {
		super(oya, title, modal);

		setSize(440, 280);
		setResizable(false);
		// Card size comes from blackhole statics that are filled in once its images finish
		// loading, and it places the preview and the buttons beside it.
		picw = blackhole.cdw;
		pich = blackhole.cdh;
		// bango is a working copy of the chosen back; it reaches blackhole.backnum only when the
		// run button is pressed.
		bango = blackhole.backnum;

		setBackground(Color.lightGray);
		setForeground(Color.black);
		setLayout(null);

		// チェックボックス 	場札の表示
		bagrp = new CheckboxGroup();
		// This pair drives blackhole.bafl: shown means every card of a pile is drawn fanned
		// downward, hidden means only the top card is drawn.
		add(cbbaon = new Checkbox("表　示", bagrp, true));
		cbbaon.setBounds(170, 190, 80, 20);
		add(cbbaof = new Checkbox("非表示", bagrp, false));
		cbbaof.setBounds(300, 190, 80, 20);
		cbbaon.addItemListener(this);
		cbbaof.addItemListener(this);

		//          場札の終了判定表示
		msgrp = new CheckboxGroup();
		// This pair drives blackhole.msgfl, which lets fnschk report a stuck position; the initial
		// states here are overwritten below from the current settings.
		add(msgno = new Checkbox("表示しない", msgrp, true));
		msgno.setBounds(170, 220, 100, 20);
		add(msgys = new Checkbox("表示する", msgrp, false));
		msgys.setBounds(300, 220, 100, 20);
		msgno.addItemListener(this);
		msgys.addItemListener(this);

		add(btok = new Button("実　　　行"));
		btok.setBounds(320, 60, 80, 20);
		add(btkt = new Button("既定値"));
		btkt.setBounds(320, 95, 80, 20);
		add(btcan = new Button("キャンセル"));
		btcan.setBounds(320, 130, 80, 20);
		btok.addActionListener(this);
		btkt.addActionListener(this);
		btcan.addActionListener(this);

		add(btnx = new Button("進　む"));
		// The preview is drawn at x = 160 - picw/2, y = 60, so both buttons sit at its vertical
		// middle; next starts 20 px right of its right edge, and back, being 60 wide, ends at 140
		// - picw/2, 20 px left of its left edge.
		btnx.setBounds(180 + picw / 2, pich / 2 + 60, 60, 20);
		add(btbf = new Button("戻　る"));
		btbf.setBounds(80 - picw / 2, pich / 2 + 60, 60, 20);
		btnx.addActionListener(this);
		btbf.addActionListener(this);

		// 変数の代入
		if (blackhole.bafl)
			cbbaon.setState(true);
		else
			cbbaof.setState(true);
		if (blackhole.msgfl)
			msgys.setState(true);
		else
			msgno.setState(true);

		addWindowListener(new DlDispose());
		stdsz = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the 440 x 280 dialog on the screen; on a 1280 x 1024 screen it lands at (420,
		// 372).
		this.setLocation((stdsz.width - this.getSize().width) / 2,
				(stdsz.height - this.getSize().height) / 2);
	}

	public void paint(Graphics gg) {
		// Everything is drawn into an offscreen image and copied with one drawImage, and update
		// skips the default clear; a new buffer is created on every call.
		stdsz = this.getSize();
		stimgbf = createImage(stdsz.width, stdsz.height);
		stgbf = stimgbf.getGraphics();

		stgbf.setColor(Color.lightGray);
		stgbf.fillRect(0, 0, stdsz.width, stdsz.height);
		stgbf.setColor(Color.white);
		stgbf.drawRect(6, 30, stdsz.width - 13, stdsz.height - 60);
		stgbf.drawRect(25, 212, 396, 1);
		stgbf.drawRect(25, 242, 396, 1);
		stgbf.setColor(Color.black);
		stgbf.setFont(new Font("TimesRoman", Font.BOLD, 14));
		stgbf.drawString("裏 面 選 択", 160 - (picw / 2), 50);
		stgbf.setFont(new Font("TimesRoman", Font.PLAIN, 13));
		stgbf.drawString("場 　札 　表 　示", 35, 205);
		stgbf.drawString("終 了 判 定 表 示", 35, 235);
		// Previews the back currently picked in the dialog, not the one the applet has saved.
		stgbf.drawImage(blackhole.backimg[bango], 160 - (picw / 2), 60, this);

		gg.drawImage(stimgbf, 0, 0, this);
	}

	public void update(Graphics gg) {
		paint(gg);
	}

	public void destroy() {
		stgbf.dispose();
	}

	/**
	 * Checkbox states are read only when the run button is pressed, so changes need no handling
	 * here.
	 */
	public void itemStateChanged(ItemEvent e) {
	}

	public void actionPerformed(ActionEvent e) {
		boolean endfl = false;

		// Run copies both radio choices and the previewed back into the applet's statics and sets
		// chngfl so the applet redeals.
		if (e.getSource() == btok) {
			if (cbbaon.getState())
				blackhole.bafl = true;
			else
				blackhole.bafl = false;
			if (msgys.getState())
				blackhole.msgfl = true;
			else
				blackhole.msgfl = false;
			blackhole.backnum = bango;
			endfl = true;
			blackhole.chngfl = true;
		} else if (e.getSource() == btkt) {
			// Default applies fixed values directly and closes instead of just resetting the
			// controls: not fanned, back 1, message on.
			blackhole.bafl = false;
			endfl = true;
			blackhole.chngfl = true;
			blackhole.backnum = 1;
			blackhole.msgfl = true;
		} else if (e.getSource() == btcan)
			endfl = true;
		else if (e.getSource() == btnx) {
			// Cycles through 0 .. backmax - 1: with backmax 4, next from 3 goes to 0, and back
			// from 0 goes to 3.
			bango++;
			if (bango == blackhole.backmax)
				bango = 0;
		} else if (e.getSource() == btbf) {
			bango--;
			if (bango < 0)
				bango = blackhole.backmax - 1;
		}
		// Disposing the modal dialog lets the applet's setVisible(true) call return; otherwise
		// only the preview is repainted.
		if (endfl) {
			this.setVisible(false);
			this.dispose();
		} else
			this.repaint();
	}

	class DlDispose extends WindowAdapter {
		/**
		 * Closing the window acts like cancel: nothing is written back.
		 */
		public void windowClosing(WindowEvent e) {
			SetBlkh.this.dispose();
		}
	}
}

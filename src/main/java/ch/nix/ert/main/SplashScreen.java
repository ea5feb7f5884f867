/*
 * Shows an undecorated window with an image loaded beside this class and a version label above it,
 * centred on screen and made visible from inside the constructor.
 */
package ch.nix.ert.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

class SplashScreen extends JWindow {
	public SplashScreen(String filename, Frame f) {
		super(f);
		
		setBackground(Color.WHITE);
		
		// getResource resolves filename relative to this class's package.
		JLabel l              = new JLabel(new ImageIcon(SplashScreen.class.getResource(filename)));
		JLabel versionLabel   = new JLabel(" Version: $AntReplaceVersion$");
		
		versionLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
		versionLabel.setHorizontalAlignment(SwingConstants.LEFT);
		
		getContentPane().add(l, BorderLayout.CENTER);
		getContentPane().add(versionLabel, BorderLayout.NORTH);
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension labelSize = l.getPreferredSize();
		// Centred on the image label's size, not the packed window, so the version label offsets
		// it: screen 1920x1080 and image 400x300 give location (760, 390).
		setLocation(screenSize.width / 2 - labelSize.width / 2, screenSize.height / 2 - labelSize.height / 2);
		setVisible(true);

		screenSize=null;
		labelSize=null;
	}
}

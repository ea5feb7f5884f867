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

/**
 * Undecorated window showing the logo with a version line above it, centred on the screen.
 */
class SplashScreen extends JWindow {
	static Class ownClass;
	
	public SplashScreen(String filename, Frame f) {
		super(f);
		
		setBackground(Color.WHITE);
		
		// The class is looked up once by name and cached. getResource resolves filename relative
		// to this class's package.
		Class thisClass = ownClass;
		if (thisClass == null) {
			try {
				thisClass = Class.forName("ch.nix.ert.main.SplashScreen");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}

			ownClass = thisClass;
		}
		
		JLabel l              = new JLabel(new ImageIcon(thisClass.getResource(filename)));
		JLabel versionLabel   = new JLabel(" Version: $AntReplaceVersion$");
		
		versionLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
		versionLabel.setHorizontalAlignment(SwingConstants.LEFT);
		
		getContentPane().add(l, BorderLayout.CENTER);
		getContentPane().add(versionLabel, BorderLayout.NORTH);
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension labelSize = l.getPreferredSize();
		// Centred on the logo label's preferred size. For a 1920x1080 screen and a 400x300 label,
		// the window is placed at (760, 390).
		setLocation(screenSize.width / 2 - labelSize.width / 2, screenSize.height / 2 - labelSize.height / 2);
		setVisible(true);

		screenSize=null;
		labelSize=null;
	}
}

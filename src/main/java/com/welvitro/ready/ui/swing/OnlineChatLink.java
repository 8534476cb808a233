/*
 * Shows a chat status icon in the top bar and opens or hides a chat dialog when the panel is
 * clicked. The dialog is created at construction, handed the inner StatusImageChanger, and later
 * inserted into the main frame's layered pane, retrying until a main frame exists.
 * StatusImageChanger combines an online flag and an unread count to pick one of the images. Hover
 * state set by the mouse listener drives both the background paint and the foreground color.
 */
package com.welvitro.ready.ui.swing;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.chat.OnlineChatDialog;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import net.miginfocom.swing.MigLayout;

public class OnlineChatLink extends JPanel {

	private static MessageSupport messageSupport = com.eviware.soapui.support.MessageSupport.getMessages(OnlineChatLink.class);
	
	/**
	 * Index 0 is online, 1 to 9 are exact unread counts, 10 covers more than nine unread and 11 is
	 * offline; the index constants below rely on this order.
	 */
	private static final ImageIcon[] CHAT_BUTTON_IMAGES = {
			UISupport.createImageIcon("/chat_notification_online.png"),
			UISupport.createImageIcon("/chat_notification_1.png"),
			UISupport.createImageIcon("/chat_notification_2.png"),
			UISupport.createImageIcon("/chat_notification_3.png"),
			UISupport.createImageIcon("/chat_notification_4.png"),
			UISupport.createImageIcon("/chat_notification_5.png"),
			UISupport.createImageIcon("/chat_notification_6.png"),
			UISupport.createImageIcon("/chat_notification_7.png"),
			UISupport.createImageIcon("/chat_notification_8.png"),
			UISupport.createImageIcon("/chat_notification_9.png"),
			UISupport.createImageIcon("/chat_notification_9+.png"),
			UISupport.createImageIcon("/chat_notification_offline.png")
	};
	private static final int CHAT_IMAGE_INDEX_ONLINE = 0;
	private static final int CHAT_IMAGE_INDEX_OFFLINE = 11;
	private static final int CHAT_IMAGE_INDEX_MANY_MESSAGES = 10;
	private static final int CHAT_MAX_MESSAGES_COUNT = 9;


	private boolean hover;

	private JPanel mainPanel;

	private JLabel chatImage;
	private OnlineChatDialog chatDialog = null;
	private StatusImageChanger onlineChatStatus = new StatusImageChanger();
	private boolean firstRun = true;


	OnlineChatLink(String userName, String userEmail) {
		super(new MigLayout("", "0[grow, fill]0", "0[grow, center]0"));
		setBorder(new CompoundBorder(new MatteBorder(0, 1, 0, 0, GlobalStyles.defaultBorderColor()), new EmptyBorder(0, 24, 0, 24)));
		setBackground(ReadyApiUiBuilder.TRANSPARENT_COLOR);
		setForeground(Color.WHITE);

		// build() runs before the dialog is created, so chatImage is set before the
		// StatusImageChanger handed to the dialog can touch it.
		build();

		chatDialog = new OnlineChatDialog(userName, userEmail, onlineChatStatus);
		chatDialog.setVisible(false);
		addChatToZeroLayer(chatDialog);

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);

				// Clicks are ignored until the dialog reports it is ready.
				if(!chatDialog.isReady()) {
					return;
				}

				// On the first accepted click only, a listener is added to the main frame so the
				// dialog follows it: resizing repositions it even while hidden, moving only while
				// visible.
				if(firstRun) {
					UISupport.getMainFrame().addComponentListener(new ComponentAdapter() {
						@Override
						public void componentResized(ComponentEvent e) {
							super.componentResized(e);
							if (chatDialog != null) {
								updateChatBounds(chatDialog);
							}
						}
						@Override
						public void componentMoved(ComponentEvent e) {
							super.componentMoved(e);
							if (chatDialog != null && chatDialog.isVisible()) {
								updateChatBounds(chatDialog);
							}
						}
					});
					firstRun = false;
				}

				if (!chatDialog.isVisible()) {
					// Bounds are recomputed just before showing, because frame moves are not
					// tracked while the dialog is hidden.
					updateChatBounds(chatDialog);
					chatDialog.setVisible(true);
				} else {
					chatDialog.setVisible(false);
				}
			}

			@Override
			public void mouseEntered(MouseEvent mouseEvent) {
				super.mouseEntered(mouseEvent);
				hover = true;
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent mouseEvent) {
				super.mouseExited(mouseEvent);
				hover = false;
				repaint();
			}
		});
	}

	/**
	 * Runs on the event thread; if UISupport has no main frame yet it waits 200 ms and schedules
	 * itself again, repeating until one is set, then adds the dialog to the layered pane at layer
	 * 2, index 0.
	 */
	private void addChatToZeroLayer(OnlineChatDialog chatDialog) {
		SwingUtilities.invokeLater(() -> {
			if (UISupport.getMainFrame() != null) {
				((JFrame) UISupport.getMainFrame()).getLayeredPane().add(chatDialog, Integer.valueOf(2), 0);
			} else {
				// main frame not created yet, retry later
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				addChatToZeroLayer(chatDialog);
			}
		});
	}

	/**
	 * Needs the dialog already added to a parent. It is pinned to the parent's right edge, starts
	 * at this panel's height and takes two thirds of the parent's height: for a 1200x900 parent it
	 * gets x = 1200 - DEFAULT_DRIFT_SIDEBAR_WIDTH and height 600.
	 */
	private void updateChatBounds(OnlineChatDialog chatDialog) {
		chatDialog.setBounds(chatDialog.getParent().getWidth() - OnlineChatDialog.DEFAULT_DRIFT_SIDEBAR_WIDTH, getHeight(),
				OnlineChatDialog.DEFAULT_DRIFT_SIDEBAR_WIDTH, chatDialog.getParent().getHeight() * 2 / 3);
		chatDialog.doLayout();
	}

	private void build() {
		mainPanel = new JPanel(new MigLayout("wrap", "0[grow, center]0", "0[grow]0"));
		mainPanel.setBackground(ReadyApiUiBuilder.TRANSPARENT_COLOR);

		chatImage = new JLabel(null, CHAT_BUTTON_IMAGES[CHAT_IMAGE_INDEX_OFFLINE], JLabel.LEFT);
		chatImage.setBackground(ReadyApiUiBuilder.TRANSPARENT_COLOR);
		chatImage.setForeground(Color.WHITE);
		chatImage.setAlignmentX(JLabel.LEFT_ALIGNMENT);

		mainPanel.add(chatImage);

		add(mainPanel);
	}

	/**
	 * Replaces the label with a fresh one showing the offline image; StatusImageChanger writes to
	 * the new label afterwards because it reads the chatImage field on each call.
	 */
	void rebuild() {
		remove(mainPanel);
		build();
		revalidate();
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		Graphics2D g2 = (Graphics2D) graphics;
		g2.setPaint(makeBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		// The foreground is picked from the hover flag on every paint, before the panel paints its
		// children.
		setForeground(hover ? Color.WHITE : new Color(204, 204, 204));
		super.paintComponent(graphics);
	}

	private Paint makeBackground() {
		// Hover gives a flat color; otherwise the background is a gradient that ReadyApiUiBuilder
		// builds for this panel.
		return hover ? new Color(72, 72, 84)
				: ReadyApiUiBuilder.topBarGradient(new Color(60, 60, 70), ReadyApiUiBuilder.TOP_BAR_COLOR, OnlineChatLink.this);
	}

	public boolean isChatReady() {
		return chatDialog == null ? false : chatDialog.isReady();
	}

	public void updateUserInfo(String userName, String userEmail) {
		if(chatDialog != null) {
			chatDialog.applyUserInfo(userName, userEmail);
		}
	}

	public class StatusImageChanger {
		private boolean isOnline = false;
		private int unreadMessagesAmount = 0;

		public void setOfflineMode() {
			// While messages are unread the count icon stays and only the online flag changes.
			if (unreadMessagesAmount == 0) {
				chatImage.setIcon(CHAT_BUTTON_IMAGES[CHAT_IMAGE_INDEX_OFFLINE]);
				setToolTipText(messageSupport.get("StartChatButton.AgentsAreOffline.Tooltip"));
				OnlineChatLink.this.repaint();
			}
			isOnline = false;
		}

		public void setOnlineMode() {
			if (unreadMessagesAmount == 0) {
				chatImage.setIcon(CHAT_BUTTON_IMAGES[CHAT_IMAGE_INDEX_ONLINE]);
				setToolTipText(null);
				OnlineChatLink.this.repaint();
			}
			isOnline = true;
		}

		public void messageReceived() {
			// The count grows first; if the dialog is open, markMessagesAsRead resets it at once,
			// so the check below fails and the online or offline icon stays. Otherwise the third
			// unread message shows image 3 and the twelfth shows image 10.
			unreadMessagesAmount++;
			if (chatDialog.isVisible()) {
				markMessagesAsRead();
			}
			if (unreadMessagesAmount > 0) {
				if (unreadMessagesAmount <= CHAT_MAX_MESSAGES_COUNT) {
					chatImage.setIcon(CHAT_BUTTON_IMAGES[unreadMessagesAmount]);
				} else {
					chatImage.setIcon(CHAT_BUTTON_IMAGES[CHAT_IMAGE_INDEX_MANY_MESSAGES]);
				}
				setToolTipText(null);
				OnlineChatLink.this.repaint();
			}
		}

		/**
		 * Resets the count and restores the icon and tooltip for the last known online state.
		 */
		public void markMessagesAsRead() {
			unreadMessagesAmount = 0;
			if (isOnline) {
				setOnlineMode();
			} else {
				setOfflineMode();
			}
		}
	}


}

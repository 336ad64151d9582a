/*
 * Stand-in for the carrier's SMS billing: MicroEmulator's Connector opens "sms://..." through
 * org.microemu.cldc.sms.Connection. A send answers unpaid (SecurityException, as a phone refusing
 * to send) unless a test has called setPaid(true); then each message is kept for the test to read.
 * Not packed into the game's jar.
 */
package org.microemu.cldc.sms;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

	private static boolean paid = false;
	/** Messages sent while paid, each as {address, payload}. */
	private static final List<String[]> sent = new ArrayList<String[]>();

	/** Test switch only. */
	public static synchronized void setPaid(boolean value) {
		paid = value;
	}

	public static synchronized String[][] sentMessages() {
		return sent.toArray(new String[sent.size()][]);
	}

	private String address;

	public javax.microedition.io.Connection open(String name) {
		address = name;
		return this;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String to) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException(type);
		}
		Text message = new Text();
		message.setAddress(to);
		return message;
	}

	public void send(Message message) {
		synchronized (Connection.class) {
			if (!paid) {
				throw new SecurityException("sending refused: unpaid");
			}
			sent.add(new String[] {message.getAddress(), ((TextMessage) message).getPayloadText()});
		}
	}

	/**
	 * Always 1 in this stub, whatever the payload's length. JSR 120 counts the segments the
	 * message needs.
	 */
	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() {
		throw new SecurityException("receiving is not supported");
	}

	public void setMessageListener(MessageListener listener) {
	}

	public void close() {
	}

	static class Text implements TextMessage {
		private String address;
		private String payload;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String payload) {
			this.payload = payload;
		}
	}
}

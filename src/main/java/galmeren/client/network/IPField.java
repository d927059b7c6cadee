package galmeren.client.network;

import javax.swing.JTextField;

/**
 * A text field for an IPv4 address in dotted form.
 */
public class IPField extends JTextField {
	public IPField() {
		super();
	}

	/**
	 * The address typed, or "0.0.0.0" when the field is empty or holds no valid address.
	 */
	public String getText() {
		String text = super.getText().trim();
		String[] parts = text.split("\\.", -1);
		if (parts.length != 4)
			return "0.0.0.0";
		for (int i = 0; i < 4; i++) {
			if (!parts[i].matches("\\d{1,3}") || Integer.parseInt(parts[i]) > 255)
				return "0.0.0.0";
		}
		return text;
	}

	public String getIP() {
		return getText();
	}

	public void setIP(String ip) {
		setText(ip);
	}
}

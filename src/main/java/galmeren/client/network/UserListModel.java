/*
 * Lists the keys of a Properties table as a Swing list model, reading the table live so that
 * changes made through getUsers show once the list redraws.
 */
package galmeren.client.network;

import java.util.Properties;

import javax.swing.AbstractListModel;

class UserListModel extends AbstractListModel {
	private Properties users = null;
	public UserListModel(Properties users) {
		this.users = users;
	}
	//---- get the user list
	public Properties getUsers() {
		return users;
	}
	/////////////////////////////////////////////////////////////
	//			implement methods of AbstractListModel
	/////////////////////////////////////////////////////////////

	public Object getElementAt(int index) {
		// The order follows the key set's iteration order.
		return users.keySet().toArray()[index];
	}

	public int getSize() {
		return users.keySet().size();
	}
}

/*
 * Node of a settings tree with an id, current and previous titles, and child nodes.
 */
package ssh.project.metrorex.utils;

import java.util.ArrayList;
import java.util.List;

public class SettingsData {
	public int id;
	public String title="";
	public String previousTitle="";
	public List<SettingsData> child = new ArrayList<SettingsData>();
}

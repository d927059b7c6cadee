/*
 * Contract for a plugin entry point that receives an environment map and then loads itself.
 */
package galmeren.client.ui;

import java.util.Map;

public interface PluginUI {
	
	public void initEnvironment(Map environment);
	
	public void loadMPlugin();
	
}

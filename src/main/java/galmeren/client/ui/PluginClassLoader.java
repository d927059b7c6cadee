/*
 * URL class loader over plugin directories and jars, shared through one lazily created static
 * instance, that also builds objects by class name using their no-argument constructor.
 */
package galmeren.client.ui;

import java.net.URL;
import java.net.URLClassLoader;

public class PluginClassLoader extends URLClassLoader {
	private static PluginClassLoader classloader = null;

	/**
	 * Only the first call's parent is used, and later calls return the same loader. The URLs come
	 * from PluginRegistry, so initPluginRegistry must have run first.
	 */
	public static PluginClassLoader createPluginClassLoad(ClassLoader parent){
		if(classloader == null){
			classloader = new PluginClassLoader(PluginRegistry.getPluginURLs(),parent);
		}

		return classloader;
	}
	public PluginClassLoader(URL[] urls) {
		super(urls, ClassLoader.getSystemClassLoader());
	}

	public PluginClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	/**
	 * Returns null after printing the stack trace when the class cannot be found, accessed or
	 * instantiated; callers cast the result directly.
	 */
	public Object loadObject(String classname) {
		try {
			Object instance = loadClass(classname).newInstance();

			return instance;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		return null;
	}


}

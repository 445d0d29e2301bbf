/* Stand-in for the Verax NMS API: the host program that loads this plug-in. */
package com.veraxsystems.eNetworkManagementSystem.module;

import java.io.Serializable;

public abstract class Plugin implements Serializable {
	private static final long serialVersionUID = 1L;
	protected ModuleManager sensorManager = new ModuleManager();
	protected ModuleManager counterManager = new ModuleManager();
	private String pluginName;
	private ICoreModule coreReference;

	public Plugin() {
	}

	public Plugin(String name, String description, String swf, String localeSwf, String icon, String smallIcon, ICoreModule coreReference) {
		this.pluginName = name;
		this.coreReference = coreReference;
	}

	public String getPluginName() {
		return pluginName;
	}

	public ICoreModule getCoreReference() {
		return coreReference;
	}

	public ModuleManager getSensorManager() {
		return sensorManager;
	}

	public ModuleManager getCounterManager() {
		return counterManager;
	}
}

/*
 * Main plugin class: on enable it loads version-specific code from NMSFileConfiguration, hands
 * itself to the xGUI library, sets the chat prefix, then starts the managers through load() and
 * finally metrics. Shutdown stops the same managers in the reverse order of load(), so managers
 * started later are stopped first.
 */
package dev.dordera.randomtp;

import dev.dordera.randomtp.commands.CommandsManager;
import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.integration.IntegrationsManager;
import dev.dordera.randomtp.messages.MessagesManager;
import dev.dordera.randomtp.metrics.MetricsManager;
import dev.dordera.randomtp.nms.spigot.NMSFileConfiguration;
import dev.dordera.randomtp.player.PlayerManager;
import dev.dordera.spigot.SpigotPlugin;
import dev.dordera.spigot.nms.NMSUtils;
import dev.dordera.spigot.server.ServerVersion;

import nesancodev.com.xgui.xGUI;

public class RandomTeleportPlugin extends SpigotPlugin {

	/**
	 * Set in the constructor, so getInstance() returns null until the server has created the
	 * plugin object.
	 */
	private static RandomTeleportPlugin instance;

	public RandomTeleportPlugin() {
		super(20063, ServerVersion.VERSION_1_17, ServerVersion.VERSION_1_17_1, ServerVersion.VERSION_1_18, ServerVersion.VERSION_1_18_1, ServerVersion.VERSION_1_18_2, ServerVersion.VERSION_1_19, ServerVersion.VERSION_1_19_1, ServerVersion.VERSION_1_19_2, ServerVersion.VERSION_1_19_3);
		instance = this;
	}

	@Override
	public void enable() {
		// Runs first, so the version-specific code is in place before any manager in load()
		// starts.
		NMSUtils.loadNMS(NMSFileConfiguration.class);
		xGUI.instance(this);
		setPrefix("§b§lRandomTP §8| §7");
		load();
		MetricsManager.onEnable();
	}

	/**
	 * Configuration starts first and commands last; disable() calls the matching onDisable methods
	 * in exactly the reverse sequence.
	 */
	public void load() {
		ConfigManager.onEnable();
		IntegrationsManager.onEnable();
		MessagesManager.onEnable();
		PlayerManager.onEnable();
		CommandsManager.onEnable();
	}

	@Override
	public void disable() {
		CommandsManager.onDisable();
		PlayerManager.onDisable();
		MessagesManager.onDisable();
		IntegrationsManager.onDisable();
		ConfigManager.onDisable();
	}

	public static RandomTeleportPlugin getInstance() {
		return instance;
	}

}

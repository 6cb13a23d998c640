/*
 * Decides whether a player may perform a plugin action and sends the refusal message. Each
 * Permission constant pairs a node suffix with an op-only flag. has() passes both to
 * hasPermission, which checks only op status when the permissions setting is off, and otherwise
 * checks op, the prefixed node and the prefixed wildcard node.
 */
package dev.dordera.randomtp.player;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.config.ConfigValue;
import dev.dordera.randomtp.messages.MessagesManager;

import org.bukkit.entity.Player;

public class PermissionsManager {

	public static class Permission {

		public static final Permission ADMIN = new Permission("*", true);
		public static final Permission USE = new Permission("use", false);
		public static final Permission USE_COMMAND = new Permission("use.command", false);
		public static final Permission USE_SIGN = new Permission("use.sign", false);
		public static final Permission COOLDOWN_BYPASS = new Permission("cooldown.bypass", true);
		public static final Permission CREATE_NPC = new Permission("create.npc", true);
		public static final Permission CREATE_SIGN = new Permission("create.sign", true);

		private String permission;
		private boolean op;

		public Permission(String permission, boolean op){
			this.permission = permission;
			this.op = op;
		}

		public boolean has(Player player){
			return hasPermission(player, this.permission, this.op);
		}

		public String getPermission() {
			return permission;
		}

		public boolean isOp() {
			return op;
		}
	}

	/**
	 * With permissions off, op-only actions need op and all others are open to everyone. With them
	 * on, op always passes, and formatPermission prefixes the lowercased plugin name and a dot, so
	 * USE_SIGN checks "<name>.use.sign" and "<name>.*".
	 */
	private static boolean hasPermission(Player player, String permission, boolean op){
		if(!ConfigValue.USE_PERMISSIONS.get()){
			if(op) return player.isOp();
			else return true;
		}
		return (player.isOp() || player.hasPermission(formatPermission(permission)) || player.hasPermission(formatPermission(Permission.ADMIN.getPermission())));
	}

	private static String formatPermission(String permission){
		return getPluginName() + "." + permission;
	}

	public static void sendPermissionsMessage(Player player){
		MessagesManager.Message.NO_PERMISSIONS.sendMessage(player);
	}

	private static String getPluginName(){
		return RandomTeleportPlugin.getInstance().getDescription().getName().toLowerCase();
	}
	
}

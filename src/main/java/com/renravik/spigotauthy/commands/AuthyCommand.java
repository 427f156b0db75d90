/*
 * Handles /authy for players only; every other sender is ignored. With two arguments, a holder of
 * authy.password can run "setpassword" to store the Base64 form of the text under
 * override.password. With three arguments, "setup" registers the email and phone with the Authy
 * users API and queues the returned user for the repeating check in UserVerificationPool. Any
 * other argument count shows the help text.
 */
package com.renravik.spigotauthy.commands;

import com.authy.api.User;
import com.renravik.spigotauthy.Database;
import com.renravik.spigotauthy.Language;
import com.renravik.spigotauthy.SpigotAuthy;
import com.renravik.spigotauthy.verification.user.UserVerificationPool;

import org.apache.commons.codec.binary.Base64;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AuthyCommand implements CommandExecutor {

	final String HELP = "§c§lAuthy\n" +
			" §c/authy §7- Shows this menu\n" +
			" §c/authy setpassword <password> §7- Sets the override password.\n"+
			" §c/authy setup <email> <number> §7- Creates the player sending the command an authy account. This also works with already created authy accounts. :)\n";
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(!(sender instanceof Player)){
			// Only players use it; the console and command blocks are ignored.
			return true;
		}
		
		Player player = (Player) sender;
		
		if(cmd.getName().equalsIgnoreCase("authy")){
			if(args.length == 0){
				player.sendMessage(HELP);
				return true;
			}else if(args.length == 1){
				player.sendMessage(HELP);
				return true;
			}else if(args.length == 2){
				// override password
				if(!(player.hasPermission("authy.password") && args[0].equalsIgnoreCase("setpassword"))){
					player.sendMessage(HELP);
					return true;
				}
				// The stored value is only encoded, not hashed, because VerificationListener
				// decodes it and compares it with the /verify argument.
				String encode = Base64.encodeBase64String(args[1].getBytes());
				Database.writeNewData("override", "password", encode);
				player.sendMessage("§aPassword set!");
				return true;
			}else if(args.length == 3){
				// Setup authy account
				if(args[0].equalsIgnoreCase("setup")){
					String email = args[1];
					String phone = args[2];
					// The returned User is not checked here; UserVerificationPool later polls
					// isOk() on it.
					User user = SpigotAuthy.getUsers().createUser(email, phone);
					// The pool is keyed by Player, so running setup again before confirmation
					// replaces the pending user.
					UserVerificationPool.pool.put(player, user);
					player.sendMessage(Language.WAITING_TO_VERIFY);
				}
			}
		}
		
		
		// Returning true means Bukkit never prints usage, including for three arguments that are
		// not "setup" or for more than three.
		return true;
	}

}

/*
 * Stand-in for the Minecraft server, the host that loads the plugin. Run in a server folder: it loads each
 * plugins/*.jar, enables it, then reads typed lines until "stop" (see the README). It prints the plugins'
 * log and each message a player gets as "[name] message".
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private static final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private static final Map<String, Player> online = new HashMap<String, Player>();

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() });
			Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getConstructor().newInstance();
			plugins.add(plugin);
			plugin.onEnable();
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.equals("stop");) {
			try {
				type(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Every loaded plugin gets onDisable here, even one that disabled itself earlier; Bukkit
		// disables only plugins still enabled.
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
		Bukkit.getScheduler().shutdown();
		System.exit(0);
	}

	private static void type(String line) throws Exception {
		String[] words = line.split(" ");
		if (words[0].equals("join")) {
			Player player = new Player(words[1], words[2]);
			online.put(words[1], player);
			Bukkit.players.put(player.getUniqueId(), player);
			Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
		} else if (words[0].equals("quit")) {
			Bukkit.players.remove(online.remove(words[1]).getUniqueId());
		} else if (words[0].equals("op")) {
			online.get(words[1]).op = true;
		} else {
			Player player = online.get(words[0]);
			String message = line.substring(words[0].length()).trim();
			if (player == null || !message.matches("/.*|move|place|break")) {
				System.out.println("Unknown line: " + line);
				return;
			}
			Event event = message.startsWith("/") ? new PlayerCommandPreprocessEvent(player, message)
					: message.equals("move") ? new PlayerMoveEvent(player)
					: message.equals("place") ? new BlockPlaceEvent(player) : new BlockBreakEvent(player);
			Bukkit.getPluginManager().callEvent(event);
			if (!message.startsWith("/")) {
				System.out.println(message + (event.isCancelled() ? " cancelled" : " done"));
			} else if (!event.isCancelled()) {
				command(player, message.substring(1).split(" "));
			}
		}
	}

	private static void command(Player player, String[] words) {
		for (JavaPlugin plugin : plugins) {
			PluginCommand command = plugin.getCommand(words[0]);
			if (command != null && command.getExecutor() != null) {
				// The executor's result is dropped and plugin.yml permissions and aliases are not
				// checked, unlike Bukkit, which tests the command's permission first and sends the
				// usage text when the executor returns false.
				command.getExecutor().onCommand(player, command, words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		player.sendMessage("Unknown command");
	}
}

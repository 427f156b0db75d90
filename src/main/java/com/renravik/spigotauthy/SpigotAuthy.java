/*
 * Plugin entry point that, on enable, checks for a newer published version, writes a default
 * config on first run, loads it, and builds the Authy client whose tokens and users handles other
 * classes fetch through static getters. A placeholder key or an unreadable config disables the
 * plugin before any listener or command is registered. The helper classes are then initialized in
 * a fixed order, with Language after the config load, and the static fields stay null until
 * onEnable sets them.
 */
package com.renravik.spigotauthy;

import com.authy.AuthyApiClient;
import com.authy.api.Tokens;
import com.authy.api.Users;
import com.renravik.spigotauthy.commands.AuthyCommand;
import com.renravik.spigotauthy.listeners.LoginListener;
import com.renravik.spigotauthy.verification.VerificationListener;
import com.renravik.spigotauthy.verification.user.UserVerificationPool;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.JSONObject;

public class SpigotAuthy extends JavaPlugin {
	
	private static SpigotAuthy instance;
	private static AuthyApiClient authy;
	private static Tokens tokens;
	private static Users users;
	
	private File config = new File("plugins/SpigotAuthy/config.yml");
	/**
	 * Static so that Language and other classes read the same loaded config through
	 * getPluginConfig.
	 */
	private static FileConfiguration fc = new YamlConfiguration();
	
	public void onEnable() {
		instance = this;
		String ver = getVersion();
		String thisver = getDescription().getVersion();
		// A null version means the check failed or the reply was not version-like, and nothing is
		// logged.
		if (ver != null) {
			// The comparison is exact, so 1.2 against 1.2.0 is reported as out of date.
			if (thisver.equals(ver)) {
				getLogger().info("Plugin is up to date! (Checked version: "+thisver+", Found: "+ver+")");
			}else { 
				getLogger().info("Plugin is out of date! Download the update at " + getDownloadLink() +" (Checked version: "+thisver+", Found: "+ver+")");
			}
		}
		if(!config.exists()) {
			try {
				fc.set("authy.apikey", "YOUR KEY HERE");
				fc.set("messages.welcome", "&aWelcome to my server! Please use /verify <code> to verify yourself through Authy.");
				fc.set("messages.verification.verified", "&aVerification complete!");
				fc.set("messages.verification.could-not-verify", "&cInvalid code.");
				fc.set("messages.register.waiting", "&eWaiting for you to complete registration...");
				fc.set("messages.register.complete", "&aCompleted registration.");
				fc.set("messages.please-verify", "&cPlease verify yourself through Authy using '/verify <code>' before performing that action.");
				fc.set("messages.address-verified", "&aNo need to enter in a code! We verified your address.");
				fc.save(config);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A config that can't be read or parsed is reported and disables the plugin.
		try {
			fc.load(config);
		} catch (IOException | InvalidConfigurationException e) {
			e.printStackTrace();
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}
		// The client is built before the placeholder check, so getAuthyHandle is already non-null
		// when the plugin then disables.
		authy = new AuthyApiClient(fc.getString("authy.apikey"));
		tokens = authy.getTokens();
		users = authy.getUsers();
		// The default value written above is rejected in any letter case.
		if(fc.getString("authy.apikey").equalsIgnoreCase("YOUR KEY HERE")) {
			getLogger().info("Invalid API key.");
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}
		getLogger().info("Valid API key.");
		UserVerificationPool.initPool();
		VerificationListener.init();
		Language.init();
		Database.init();
		
		registerListeners();
		registerCommands();
	}
	
	public void onDisable() {
		
	}
	
	public void registerListeners() {
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new LoginListener(), this);
		pm.registerEvents(new VerificationListener(), this);
	}
	
	public void registerCommands() {
		getCommand("authy").setExecutor(new AuthyCommand());
	}
	
	/**
	 * Resource number sent to both the version query and the download lookup.
	 */
	String resource = "30395";
	private String getVersion() {
    	getLogger().info("Checking for update on Spigot..");
        try {
            HttpURLConnection con = (HttpURLConnection) new URL("http://www.spigotmc.org/api/general.php").openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            // Form-encoded POST body carrying the API key and the resource number.
            con.getOutputStream().write(("key=YOUR_SPIGOT_API_KEY&resource=" + resource).getBytes("UTF-8"));
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String version = br.readLine(); 
            // Only the first reply line counts, and anything longer than 7 characters, such as an
            // error text, is treated as no version.
            if (version.length() <= 7) {
                return version;
            }
            return null;
        } catch (Exception ex) {
            getLogger().info("Failed to check for a update on Spigot...");
            return null;
        }
    }
	private String getDownloadLink() {
		String download_url = "https://www.spigotmc.org/";
        try {
            HttpURLConnection con = (HttpURLConnection) new URL("https://api.spiget.org/v2/resources/" + resource).openConnection();
            BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String inputLine;
            while ((inputLine = rd.readLine()) != null) {
                sb.append(inputLine);
            }
            rd.close();
            // The reply is JSON whose file.url holds a path that is appended to the site base.
            JSONObject obj = new JSONObject(sb.toString());
            String url = obj.getJSONObject("file").getString("url");
            return download_url+url;
        } catch (Exception e) {
        }
        return null;
	}
	
	public static SpigotAuthy getInstance() {
		return instance;
	}
	
	public static AuthyApiClient getAuthyHandle() {
		return authy;
	}
	
	public static Tokens getTokens() {
		return tokens;
	}
	
	public static Users getUsers() {
		return users;
	}
	
	public static FileConfiguration getPluginConfig() {
		return fc;
	}
}

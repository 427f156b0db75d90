/*
 * Copies the configured chat messages into static fields, turning every & into the § color sign,
 * so "&aDone" becomes "§aDone". It reads SpigotAuthy's config, so it must run after onEnable has
 * loaded it.
 */
package com.renravik.spigotauthy;

public class Language {
	
	public static String VERIFIED;
	public static String NO_VERIFIED;
	public static String WAITING_TO_VERIFY;
	public static String WELCOME;
	public static String CONFIRMED_VERIFICATION;
	public static String PLEASE_VERIFY;
	public static String VERIFIED_ADDRESS;
	
	/**
	 * Running it again replaces every field with the config's current text.
	 */
	public static void init() {
		WELCOME = SpigotAuthy.getPluginConfig().getString("messages.welcome").toString().replaceAll("&", "§");
		VERIFIED = SpigotAuthy.getPluginConfig().getString("messages.verification.verified").toString().replaceAll("&", "§");
		NO_VERIFIED = SpigotAuthy.getPluginConfig().getString("messages.verification.could-not-verify").toString().replaceAll("&", "§");
		WAITING_TO_VERIFY = SpigotAuthy.getPluginConfig().getString("messages.register.waiting").toString().replaceAll("&", "§");
		CONFIRMED_VERIFICATION = SpigotAuthy.getPluginConfig().getString("messages.register.complete").toString().replaceAll("&", "§");
		PLEASE_VERIFY = SpigotAuthy.getPluginConfig().getString("messages.please-verify").toString().replaceAll("&", "§");
		VERIFIED_ADDRESS = SpigotAuthy.getPluginConfig().getString("messages.address-verified").toString().replaceAll("&", "§");
	}

}

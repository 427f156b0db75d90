/*
 * Checks plugin start-up twice: with the placeholder key it writes its default config and then
 * answers no command, and with a set key it reports an update and seeds the override password.
 */
package com.renravik.spigotauthy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EnableIT {

	@Test
	void placeholderKeyWritesDefaultsAndDisables() throws Exception {
		try (ServerRun run = ServerRun.fresh()) {
			run.expect("Invalid API key.");
			assertEquals("YOUR KEY HERE", run.data("config.yml", "authy.apikey"));
			assertEquals("&cInvalid code.", run.data("config.yml", "messages.verification.could-not-verify"));
			run.send("join alice 10.0.0.5", "alice /authy");
			run.expect("[alice] Unknown command");
		}
	}

	@Test
	void keyChecksForUpdateAndSeedsOverridePassword() throws Exception {
		try (ServerRun run = ServerRun.withKey()) {
			run.expect("Plugin is out of date! Download the update at https://www.spigotmc.org/resources/30395/download");
			run.expect("Valid API key.");
			run.awaitData("override.password", "cGFzc3dvcmQ=");
		}
	}
}

package com.renravik.spigotauthy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AuthyCommandIT {

	@Test
	void noOrOneArgumentShowsHelp() throws Exception {
		try (ServerRun run = ServerRun.withKey()) {
			run.send("join alice 10.0.0.5", "alice /authy");
			run.expect("/authy setpassword <password>");
			run.send("alice /authy setup");
			run.expect("/authy setpassword <password>");
		}
	}

	@Test
	void setPasswordNeedsPermission() throws Exception {
		try (ServerRun run = ServerRun.withKey()) {
			run.expect("Valid API key.");
			run.send("join alice 10.0.0.5", "alice /authy setpassword s3cret");
			assertTrue(run.next().endsWith("Authy"));
			run.send("op alice", "alice /authy setpassword s3cret");
			run.expect("Password set!");
			run.awaitData("override.password", "czNjcmV0");
		}
	}

	@Test
	void setupRegistersThePlayer() throws Exception {
		try (ServerRun run = ServerRun.withKey()) {
			String user = run.setup().replaceAll(".*\\(user (\\d+)\\).*", "$1");
			// snakeyaml reads the stored id back as an Integer, and awaitData compares with
			// equals, so a String would never match.
			run.awaitData(ServerRun.uuid("alice") + ".id", Integer.valueOf(user));
		}
	}
}

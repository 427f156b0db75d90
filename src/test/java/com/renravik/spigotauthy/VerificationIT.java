package com.renravik.spigotauthy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VerificationIT {

	@Test
	void joinRecordsPlayerAndHoldsOnlyNewAddresses() throws Exception {
		try (ServerRun run = ServerRun.withKey()) {
			String alice = ServerRun.uuid("alice");
			run.send("join alice 10.0.0.5");
			run.awaitData(alice + ".latest-ip", "10.0.0.5");
			assertEquals(0, run.data("database.yml", alice + ".id"));
			assertEquals(false, run.data("database.yml", alice + ".enabled"));
			run.setData(alice + ".enabled", true);
			run.send("quit alice", "join alice 10.0.0.5");
			run.expect("No need to enter in a code!");
			run.send("alice move");
			// next() rather than expect(), so the move's result must be the very next line, with
			// no verify prompt before it.
			assertEquals("move done", run.next());
			run.hold("alice");
			// Not verified from there yet, so a join from there holds her again.
			run.hold("alice");
		}
	}

	@Test
	void heldPlayerIsStoppedAndOthersAreNot() throws Exception {
		try (ServerRun run = ServerRun.withKey()) {
			run.enable("alice");
			run.hold("alice");
			run.send("alice /spawn");
			assertTrue(run.next().contains("Please verify yourself"));
			for (String action : new String[] { "move", "place", "break" }) {
				run.send("alice " + action);
				assertTrue(run.next().contains("Please verify yourself"));
				assertEquals(action + " cancelled", run.next());
			}
			run.send("join bob 10.0.0.7", "bob move");
			// bob never had enabled set, so he is not held.
			run.expect("move done");
		}
	}

	@Test
	void overridePasswordReleasesAndWrongCodeDoesNot() throws Exception {
		try (ServerRun run = ServerRun.withKey()) {
			run.enable("alice");
			run.hold("alice");
			run.send("alice /verify", "alice /verify 1234567");
			assertTrue(run.next().endsWith("Invalid code."));
			// Codes typed while others join, whose records are written meanwhile, are checked all the same.
			for (int i = 0; i < 20; i++) {
				run.send("join bob" + i + " 10.0.0.7", "alice /verify 1234567");
			}
			// Twenty replies are read back to back with next(), so the joins must print nothing
			// between them and each code must get exactly one reply.
			for (int i = 0; i < 20; i++) {
				assertTrue(run.next().endsWith("Invalid code."));
			}
			run.send("alice move");
			run.expect("move cancelled");
			run.send("alice /verify password");
			run.expect("Verification complete!");
			// Verifying records the address she verified from as her latest one.
			run.awaitData(ServerRun.uuid("alice") + ".latest-ip", "10.0.0.9");
			run.send("alice move");
			assertEquals("move done", run.next());
		}
	}

	@Test
	void authyTokenReleases() throws Exception {
		try (ServerRun run = ServerRun.withKey()) {
			String token = run.setup().replaceAll(".* ", "");
			run.hold("alice");
			run.send("alice /verify " + token);
			run.expect("Verification complete!");
			run.send("alice move");
			assertEquals("move done", run.next());
		}
	}
}

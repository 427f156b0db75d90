package com.renravik.spigotauthy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.configuration.file.YamlConfiguration;

/** Runs the server stand-in in a new folder with target/SpigotAuthy.jar, as stubs/start does, beside the web stand-in. */
class ServerRun implements AutoCloseable {

	static final String CLASSPATH = new File("stubs/target/stubs.jar").getAbsolutePath() + File.pathSeparator
			+ new File("stubs/target/lib/*").getAbsolutePath();
	/** What the web stand-in prints, such as Authy tokens; it reports 2.0 as the latest version. */
	static final BlockingQueue<String> web = new LinkedBlockingQueue<String>();
	private static Process webProcess;

	final Path folder;
	private final Process process;
	private final PrintWriter in;
	private final BlockingQueue<String> out = new LinkedBlockingQueue<String>();

	ServerRun(Path folder) throws Exception {
		this.folder = folder;
		process = start(folder.toFile(), "-Djdk.net.hosts.file=../../stubs/hosts", "-Djavax.net.ssl.trustStore=../../stubs/target/web.p12",
				"-Djavax.net.ssl.trustStorePassword=changeit", "stubs.Server");
		in = new PrintWriter(process.getOutputStream(), true);
		read(process, out);
	}

	private static Process start(File folder, String... args) throws Exception {
		ProcessBuilder builder = new ProcessBuilder("java", "-cp", CLASSPATH);
		builder.command().addAll(List.of(args));
		// Errors share the output queue, so expect and next also see stack traces.
		Process process = builder.directory(folder).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		return process;
	}

	private static void read(Process process, BlockingQueue<String> lines) {
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream())).lines().forEach(lines::add));
		// A daemon thread, so a blocked read never keeps the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	/** A first start in a new server folder. */
	static ServerRun fresh() throws Exception {
		if (webProcess == null) {
			// A null folder runs the process in the project folder, which is what its keystore
			// path is relative to.
			webProcess = start(null, "stubs.Web", "2.0", "stubs/target/web.p12");
			read(webProcess, web);
			awaitLine(web, "Web stand-in ready.");
		}
		// A new folder under target, so each run starts with no earlier config or database.
		Path folder = Files.createTempDirectory(Path.of("target"), "server");
		Files.createDirectories(folder.resolve("plugins"));
		Files.copy(Path.of("target/SpigotAuthy.jar"), folder.resolve("plugins/SpigotAuthy.jar"));
		return new ServerRun(folder);
	}

	/** A first start, then the API key is set in the config it wrote, and a second start. */
	static ServerRun withKey() throws Exception {
		Path folder;
		// The first server is closed before the edit, so two servers never share the folder.
		try (ServerRun first = fresh()) {
			first.expect("Invalid API key.");
			folder = first.folder;
		}
		Path config = folder.resolve("plugins/SpigotAuthy/config.yml");
		// A text replace, so the rest of the written config is left as it was.
		Files.writeString(config, Files.readString(config).replace("YOUR KEY HERE", "test-key"));
		return new ServerRun(folder);
	}

	static String uuid(String name) {
		// The same name-based UUID as the stub Player, so database.yml keys are known ahead of
		// time.
		return UUID.nameUUIDFromBytes(name.getBytes()).toString();
	}

	/** Skips lines until one holds the text. */
	static String awaitLine(BlockingQueue<String> lines, String text) throws InterruptedException {
		// Each poll waits up to 20 seconds, so a run fails only after 20 quiet seconds. Skipped
		// lines are consumed and lost.
		for (String line; (line = lines.poll(20, TimeUnit.SECONDS)) != null;) {
			if (line.contains(text)) {
				return line;
			}
		}
		throw new AssertionError("No line with: " + text);
	}

	void send(String... lines) {
		for (String line : lines) {
			in.println(line);
		}
	}

	String expect(String text) throws InterruptedException {
		return awaitLine(out, text);
	}

	String next() throws InterruptedException {
		// Skips nothing, so the very next output line is the one checked. Gives null after 20
		// seconds without output.
		return out.poll(20, TimeUnit.SECONDS);
	}

	/** A value in one of the plugin's files. */
	Object data(String file, String path) throws Exception {
		// A new configuration each time, so the file is read as it is now.
		YamlConfiguration yml = new YamlConfiguration();
		yml.load(folder.resolve("plugins/SpigotAuthy/" + file).toFile());
		return yml.get(path);
	}

	/** Waits for the plugin's async writes to bring the value to database.yml. */
	void awaitData(String path, Object value) throws Exception {
		// Up to 100 tries, 100 ms apart, so about 10 seconds in all.
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			try {
				// A file read while it is being written can fail to parse, and is then tried
				// again.
				if (value.equals(data("database.yml", path))) {
					return;
				}
			} catch (Exception e) {
				// not written yet
			}
		}
		// Reports the last value seen, or throws if the file still cannot be read.
		assertEquals(value, data("database.yml", path));
	}

	/** Joins a new player and sets it enabled in database.yml. */
	void enable(String name) throws Exception {
		send("join " + name + " 10.0.0.5");
		// Waits for the join's own record first, so this edit comes after it.
		awaitData(uuid(name) + ".latest-ip", "10.0.0.5");
		setData(uuid(name) + ".enabled", true);
	}

	void setData(String path, Object value) throws Exception {
		File file = folder.resolve("plugins/SpigotAuthy/database.yml").toFile();
		YamlConfiguration yml = new YamlConfiguration();
		// Load, change one path, then save, so the other values stay as they are.
		yml.load(file);
		yml.set(path, value);
		yml.save(file);
	}

	/** Joins alice and sets up Authy for her; returns the web stand-in's line with her user id and token. */
	String setup() throws Exception {
		send("join alice 10.0.0.5", "alice /authy setup alice@example.com 5551234");
		// The web queue is shared by all runs; lines from earlier runs are skipped here.
		String line = awaitLine(web, "Authy token for +1 5551234");
		expect("Waiting for you to complete registration...");
		expect("Completed registration.");
		// Registration ends with enabled written asynchronously, so it is awaited.
		awaitData(uuid("alice") + ".enabled", true);
		return line;
	}

	/** Joins an enabled player again from another address, which holds it. */
	void hold(String name) throws Exception {
		send("quit " + name, "join " + name + " 10.0.0.9");
		expect("Welcome to my server!");
	}

	@Override
	public void close() throws Exception {
		send("stop");
		process.waitFor(20, TimeUnit.SECONDS);
		process.destroy();
	}
}

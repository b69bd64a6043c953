// Console stand-in for the Minecraft server: loads the plugin that plugin.yml names, hands it typed commands
// and stops it. Each line reads "<sender> /<command> [args...]"; the sender "console" has every permission,
// any other name is a player with none.
package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer {
	private final PrintStream out;
	private final JavaPlugin plugin;
	private final Map<String, Object> commands;

	@SuppressWarnings("unchecked")
	public ConsoleServer(File pluginsFolder, PrintStream out) throws Exception {
		this.out = out;
		Map<String, Object> description = new Yaml().load(ConsoleServer.class.getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.dataFolder = new File(pluginsFolder, (String) description.get("name"));
		commands = (Map<String, Object>) description.get("commands");
		plugin.onEnable();
	}

	public void run(BufferedReader in) throws IOException {
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("stop")) {
			String[] words = line.trim().split("\\s+");
			if(words.length < 2) {
				continue;
			}
			CommandSender sender = words[0].equals("console") ? new Sender("CONSOLE") : new OnlinePlayer(words[0]);
			String label = words[1].startsWith("/") ? words[1].substring(1) : words[1];
			// Only the command names in plugin.yml are matched, ignoring case; their aliases are
			// never registered, as Bukkit would do.
			String name = commands.keySet().stream().filter(label::equalsIgnoreCase).findFirst().orElse(null);
			if(name == null) {
				sender.sendMessage("Unknown command");
			} else {
				// The boolean from onCommand is dropped, whereas Bukkit sends the command's usage
				// text when it is false.
				plugin.onCommand(sender, new Command(name), label, Arrays.copyOfRange(words, 2, words.length));
			}
		}
		plugin.onDisable();
	}

	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
		new ConsoleServer(new File("plugins"), out).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	private class Sender implements CommandSender {
		private final String name;

		Sender(String name) {
			this.name = name;
		}

		@Override
		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}

		@Override
		public String getName() {
			return name;
		}
	}

	private class OnlinePlayer extends Sender implements Player {
		OnlinePlayer(String name) {
			super(name);
		}

		@Override
		public boolean hasPermission(String permission) {
			return false;
		}
	}
}

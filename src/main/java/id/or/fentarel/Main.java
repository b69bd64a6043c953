/*
 * Collects one free-text suggestion and one bug report per player name, keeps each set in its own
 * YAML file in the plugin's data folder, and answers with chat messages taken from the main
 * config. On enable, the message defaults are written to config.yml, the bundled suggestions.yml
 * and bugreports.yml are copied into place when absent, and both are loaded. onCommand reads and
 * changes the loaded data, and saveYamls writes it back after every change and at shutdown. The
 * yamlsLoaded flag links the two: nothing is saved until both files have loaded without error.
 */
package id.or.fentarel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin{
	File suggestionsFile;
	File bugreportsFile;
	FileConfiguration suggestions;
	FileConfiguration bugreports;
	/**
	 * Set only after both loads succeed, so saveYamls never writes empty or half-loaded data over
	 * the files on disk.
	 */
	boolean yamlsLoaded;
	
	@Override
	public void onDisable() {
		saveYamls();
		saveConfig();
	}
	
	@Override
	public void onEnable() {
		loadConfiguration();
		// These must be assigned before firstRun, which dereferences them, and before loadYamls
		// reads them.
		suggestionsFile = new File(getDataFolder(), "suggestions.yml");
		bugreportsFile = new File(getDataFolder(), "bugreports.yml");
		try {
			// A failure here is only printed, so enabling goes on and loadYamls reports its own
			// error if a file is still missing.
			firstRun();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If loading fails these stay empty, and commands then work on in-memory data that
		// saveYamls will not persist.
		suggestions = new YamlConfiguration();
		bugreports = new YamlConfiguration();
		loadYamls();
	}
	
	public void loadConfiguration() {
		// addDefault only registers fallbacks; copyDefaults(true) plus saveConfig writes the keys
		// that are missing into config.yml and keeps values the server owner already set.
		getConfig().addDefault("Messages.Suggestion.No_Access", "§4Nice try.");
		getConfig().addDefault("Messages.Suggestion.Successful_Suggest", "§aSuggestion suggested.");
		getConfig().addDefault("Messages.Suggestion.Already_Suggested", "§ePlease wait till your first suggestion gets approved.");
		getConfig().addDefault("Messages.Suggestion.Bad_Usage", "§cError. \nUsage: §4/suggest <suggestion>");
		getConfig().addDefault("Messages.Suggestion.No_Suggestions", "§eNo Suggestions found!");
		getConfig().addDefault("Messages.Suggestion.Suggestion_Delete_Event", "§asuggestion was deleted");
		getConfig().addDefault("Messages.Suggestion.Invalid_Player", "§cPlayer not found. / No Access");
		getConfig().addDefault("Messages.Suggestion.Disabled_Suggestions", "§cSuggestions are disabled.");
		getConfig().addDefault("Messages.Bugreport.No_Access", "§4Nice try.");
		getConfig().addDefault("Messages.Bugreport.Successful_Suggest", "§aBug report sent.");
		getConfig().addDefault("Messages.Bugreport.Already_Suggested", "§ePlease wait until your first report gets approved.");
		getConfig().addDefault("Messages.Bugreport.Bad_Usage", "§cError. \nUsage: §4/bugreport <bug>");
		getConfig().addDefault("Messages.Bugreport.No_Bugs", "§aNo Bugs found!");
		getConfig().addDefault("Messages.Bugreport.Suggestion_Delete_Event", "§abug was deleted");
		getConfig().addDefault("Messages.Bugreport.Invalid_Player", "§cPlayer not found. / No Access");
		getConfig().addDefault("Messages.Bugreport.Disabled_BugReports", "§cBug Reporting is disabled.");
		// Both toggles default to true, and onCommand checks them before accepting a submission.
		getConfig().addDefault("Enabled.BugReport", true);
		getConfig().addDefault("Enabled.Suggestions", true);
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
	
	private void firstRun() throws Exception {
		if(!this.suggestionsFile.exists()) {
			this.suggestionsFile.getParentFile().mkdirs();
			copy(getResource("suggestions.yml"), this.suggestionsFile);
		}
		if(!this.bugreportsFile.exists()) {
			this.bugreportsFile.getParentFile().mkdirs();
			copy(getResource("bugreports.yml"), this.bugreportsFile);
		}
	}
	
	/**
	 * Copies in 1024-byte chunks until read signals the end of the stream. Exceptions are printed,
	 * not rethrown, so firstRun never sees a failed copy.
	 */
	private void copy(InputStream in, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * If suggestions fails to load, bugreports is never attempted and the flag stays false.
	 */
	public void loadYamls() {
		try {
			suggestions.load(suggestionsFile);
			bugreports.load(bugreportsFile);
			yamlsLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void saveYamls() {
		if(!yamlsLoaded) {
			return;
		}
		try {
			suggestions.save(suggestionsFile);
			bugreports.save(bugreportsFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Only players can submit. A console sender matches no branch and gets true back with no
		// reply.
		if(cmd.getName().equalsIgnoreCase("suggest") && sender instanceof Player) {
			Player player = (Player) sender;
			if(args.length >= 1) {
				if(getConfig().getBoolean("Enabled.Suggestions")) {
					String msg = "";
					// Each argument is followed by a space, e.g. ["fix","lag"] becomes "fix lag ".
					for(String arg : args) {
						msg +=  arg + " ";
					}
					// The key is the lowercased name, so each name holds at most one entry
					// whatever its case, and a new one is refused until delsuggestions removes it.
					if(!suggestions.contains(player.getName().toLowerCase())) {
						suggestions.set(player.getName().toLowerCase(), msg);
						player.sendMessage(getConfig().getString("Messages.Suggestion.Successful_Suggest"));
						// Written to disk right away once both files have loaded, so an entry survives
						// even if onDisable never runs.
						saveYamls();
					} else {
						player.sendMessage(getConfig().getString("Messages.Suggestion.Already_Suggested"));
					}
				} else {
					player.sendMessage(getConfig().getString("Messages.Suggestion.Disabled_Suggestions"));
				}
			} else {
				player.sendMessage(getConfig().getString("Messages.Suggestion.Bad_Usage"));
			}
			return true;
		} else if(cmd.getName().equalsIgnoreCase("suggestions")) {
			if(sender.hasPermission("suggestions.read")) {
				// getKeys(false) returns only top-level keys, which here means one per player.
				for(String key : suggestions.getKeys(false)) {
					sender.sendMessage(ChatColor.GREEN + key + ": " + suggestions.getString(key));
				}
				// The loop printed nothing in this case, so this message is the only reply.
				if(suggestions.getKeys(false).isEmpty()) {
					sender.sendMessage(getConfig().getString("Messages.Suggestion.No_Suggestions"));
				} return true;
			} else {
				sender.sendMessage(getConfig().getString("Messages.Suggestion.No_Access"));
			}
		} else if(cmd.getName().equalsIgnoreCase("delsuggestions") && sender.hasPermission("suggestions.delete")) {
			// Any argument count other than one gets no reply.
			if(args.length == 1) {
				if(suggestions.contains(args[0].toLowerCase())) {
					// Setting a key to null removes it from the configuration.
					suggestions.set(args[0].toLowerCase() , null);
					saveYamls();
					sender.sendMessage(ChatColor.GREEN + args[0] + "'s " + getConfig().getString("Messages.Suggestion.Suggestion_Delete_Event"));

				} else {
					sender.sendMessage(getConfig().getString("Messages.Suggestion.Invalid_Player"));
				}
			}
		} else if(cmd.getName().equalsIgnoreCase("bugreport") && sender instanceof Player) {
			Player player = (Player) sender;
			if(args.length >= 1) {
				if(getConfig().getBoolean("Enabled.BugReport")) {
					String msg = "";
					for(String arg : args) {
						msg +=  arg + " ";
					}
					if(!bugreports.contains(player.getName().toLowerCase())) {
						bugreports.set(player.getName().toLowerCase(), msg);
						player.sendMessage(getConfig().getString("Messages.Bugreport.Successful_Suggest"));
						saveYamls();
					} else {
						player.sendMessage(getConfig().getString("Messages.Bugreport.Already_Suggested"));
					}
				} else {
					player.sendMessage(getConfig().getString("Messages.Bugreport.Disabled_BugReports"));
				}
			} else {
				player.sendMessage(getConfig().getString("Messages.Bugreport.Bad_Usage"));
			}
			return true;
		} else if(cmd.getName().equalsIgnoreCase("bugs")) {
			// Reading bug reports checks the same permission as reading suggestions.
			if(sender.hasPermission("suggestions.read")) {
				for(String key : bugreports.getKeys(false)) {
					sender.sendMessage(ChatColor.GREEN + key + ": " + bugreports.getString(key));
				}
				if(bugreports.getKeys(false).isEmpty()) {
					sender.sendMessage(getConfig().getString("Messages.Bugreport.No_Bugs"));
				} return true;
			} else {
				sender.sendMessage(getConfig().getString("Messages.Bugreport.No_Access"));
			}
		} else if(cmd.getName().equalsIgnoreCase("delbugreport") && sender.hasPermission("suggestions.delete")) {
			if(args.length == 1) {
				if(bugreports.contains(args[0].toLowerCase())) {
					bugreports.set(args[0].toLowerCase() , null);
					saveYamls();
					// Unlike delsuggestions, this branch also rewrites config.yml.
					saveConfig();
					sender.sendMessage(ChatColor.GREEN + args[0] + "'s " + getConfig().getString("Messages.Bugreport.Suggestion_Delete_Event"));
				} else {
					sender.sendMessage(getConfig().getString("Messages.Bugreport.Invalid_Player"));
				}
			}
		} return true;
	}
	
}

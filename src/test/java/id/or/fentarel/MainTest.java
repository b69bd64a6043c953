/*
 * Runs the plugin named by plugin.yml through ConsoleServer with scripted command lines, then
 * checks the console output and the YAML files left in a temporary plugins folder. Each run call
 * builds a new server, which enables the plugin, feeds it the lines and disables it, so later
 * calls within one test act as a restart over the same files. Most tests are parameterized over
 * the suggestion and bug-report command pairs, which behave alike apart from file names and
 * message text.
 */
package id.or.fentarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.plugin.java.ConsoleServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class MainTest {
	@TempDir
	File plugins;

	/**
	 * Output is decoded as UTF-8 because the messages carry § colour codes; each reply line reads
	 * "[sender] message".
	 */
	String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ConsoleServer(plugins, new PrintStream(out, true, StandardCharsets.UTF_8)).run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return out.toString(StandardCharsets.UTF_8);
	}

	Path file(String name) {
		// ConsoleServer sets the data folder to the plugins folder plus the name in plugin.yml, so
		// these paths hold only while that name is Suggestions.
		return plugins.toPath().resolve("Suggestions/" + name);
	}

	@ParameterizedTest
	@CsvSource({"suggest, suggestions, §aSuggestion suggested.", "bugreport, bugreports, §aBug report sent."})
	void sendStoresTheEntry(String send, String file, String sent) throws Exception {
		assertEquals("[alice] " + sent + "\n", run("alice /" + send + " more maps"));
		// The stored text ends in a space, so the plugin keeps each argument followed by a space;
		// the key is the sender name exactly as typed.
		assertEquals("alice: 'more maps '\n", Files.readString(file(file + ".yml")));
	}

	@ParameterizedTest
	@CsvSource({"suggest, suggestions", "bugreport, bugs"})
	void listShowsNameAndText(String send, String list) throws Exception {
		assertTrue(run("alice /" + send + " more maps", "console /" + list).endsWith("[CONSOLE] §aalice: more maps \n"));
	}

	@ParameterizedTest
	@CsvSource({"suggest, delsuggestions, suggestions, suggestion", "bugreport, delbugreport, bugreports, bug"})
	void deleteRemovesTheEntry(String send, String delete, String file, String deleted) throws Exception {
		// The entry is stored under "alice" but deleted as "Alice", so the lookup ignores case
		// while the reply repeats the name as given; an emptied file dumps as "{}".
		assertTrue(run("alice /" + send + " more maps", "console /" + delete + " Alice").endsWith("[CONSOLE] §aAlice's §a" + deleted + " was deleted\n"));
		assertEquals("{}\n", Files.readString(file(file + ".yml")));
	}

	@Test
	void enableWritesDefaultsAndRestartKeepsEntriesAndEdits() throws Exception {
		// The first run saves the default config; the edited text is then read by a second, fresh
		// server, which also proves that both entries survived the restart.
		run("alice /suggest more maps", "alice /bugreport lag");
		String config = Files.readString(file("config.yml"));
		assertTrue(config.contains("    Bad_Usage: \"§cError. \\nUsage: §4/suggest <suggestion>\"\n") && config.contains("  BugReport: true\n"));
		Files.writeString(file("config.yml"), config.replace("§4Nice try.", "§4Denied."));
		assertEquals("[CONSOLE] §aalice: more maps \n[CONSOLE] §aalice: lag \n[bob] §4Denied.\n", run("console /suggestions", "console /bugs", "bob /bugs"));
	}

	@Test
	void oneEntryAPlayerWhateverTheCase() throws Exception {
		// Only the last two replies are checked: after the first run stores an entry, the same
		// name in a different case is refused.
		assertTrue(run("Alice /suggest a", "Alice /bugreport b", "ALICE /suggest c", "ALICE /bugreport d")
				.endsWith("[ALICE] §ePlease wait till your first suggestion gets approved.\n[ALICE] §ePlease wait until your first report gets approved.\n"));
	}

	@Test
	void noWordsGiveUsage() throws Exception {
		assertEquals("[alice] §cError. \nUsage: §4/suggest <suggestion>\n[alice] §cError. \nUsage: §4/bugreport <bug>\n", run("alice /suggest", "alice /bugreport"));
	}

	@Test
	void eachSwitchDisablesItsOwnCommand() throws Exception {
		// The folder is created by hand because the config is written before the plugin has ever
		// run; the switch left out still reads as enabled.
		Files.createDirectories(file(""));
		Files.writeString(file("config.yml"), "Enabled:\n  Suggestions: false\n");
		assertEquals("[alice] §cSuggestions are disabled.\n[alice] §aBug report sent.\n", run("alice /suggest a", "alice /bugreport b"));
		Files.writeString(file("config.yml"), "Enabled:\n  BugReport: false\n");
		assertEquals("[bob] §aSuggestion suggested.\n[bob] §cBug Reporting is disabled.\n", run("bob /suggest a", "bob /bugreport b"));
	}

	@Test
	void onlyStaffListOrDelete() throws Exception {
		// The owner-like name gets nothing extra, because ConsoleServer grants permissions only to
		// "console".
		String out = run("bob /suggest a", "bob /bugreport b", "bob /suggestions", "bob /bugs", "bob /delsuggestions bob", "bob /delbugreport bob", "ExampleOwner /suggestions", "ExampleOwner /bugs");
		assertTrue(out.endsWith("[bob] §4Nice try.\n[bob] §4Nice try.\n[ExampleOwner] §4Nice try.\n[ExampleOwner] §4Nice try.\n"));
	}

	@Test
	void unreadableFileIsNotOverwritten() throws Exception {
		run("alice /bugreport lag");
		// The suggestions file is made into broken YAML; the next suggestion must leave it
		// untouched, while the bug reports file keeps its entry.
		Files.writeString(file("suggestions.yml"), "bob: [\n");
		run("carol /suggest x");
		assertEquals("bob: [\nalice: 'lag '\n", Files.readString(file("suggestions.yml")) + Files.readString(file("bugreports.yml")));
	}

	@Test
	void emptyListsAndUnknownNames() throws Exception {
		assertEquals("[CONSOLE] §eNo Suggestions found!\n[CONSOLE] §aNo Bugs found!\n[CONSOLE] §cPlayer not found. / No Access\n[CONSOLE] §cPlayer not found. / No Access\n",
				run("console /suggestions", "console /bugs", "console /delsuggestions bob", "console /delbugreport bob"));
	}
}

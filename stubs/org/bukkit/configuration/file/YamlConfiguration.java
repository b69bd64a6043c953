// Stand-in for the Bukkit API: a FileConfiguration kept in a YAML file through snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	@Override
	public void load(File file) throws IOException {
		try(Reader reader = Files.newBufferedReader(file.toPath())) {
			// Malformed YAML escapes here as an unchecked snakeyaml exception, where Bukkit wraps
			// it in InvalidConfigurationException.
			Map<String, Object> values = new Yaml().load(reader);
			root = values != null ? values : new LinkedHashMap<>();
		}
	}

	@Override
	public void save(File file) throws IOException {
		if(copyDefaults) {
			defaults.forEach((path, value) -> {
				if(find(path) == null) {
					set(path, value);
				}
			});
		}
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer writer = Files.newBufferedWriter(file.toPath())) {
			new Yaml(options).dump(root, writer);
		}
	}
}

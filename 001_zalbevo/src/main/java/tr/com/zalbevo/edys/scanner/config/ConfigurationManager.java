/*
 * Keeps one lazily created manager whose init loads scanner.properties and builds the Config;
 * getConfig returns null until init has run, and each init call rereads the file and replaces the
 * Config.
 */
package tr.com.zalbevo.edys.scanner.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads scanner.properties from the user's home when it is there, else the default beside this class.
 */
public class ConfigurationManager {

    private static ConfigurationManager instance;

    private Config config;

    public static synchronized ConfigurationManager getInstance() {
        if (instance == null) {
            instance = new ConfigurationManager();
        }
        return instance;
    }

    public void init() {
        File file = new File(System.getProperty("user.home"), "scanner.properties");
        Properties properties = new Properties();
        // A regular file in the home directory wins over the classpath copy next to this class;
        // only an IOException becomes IllegalStateException, and the stream is closed either way.
        try (InputStream in = file.isFile() ? new FileInputStream(file) : getClass().getResourceAsStream("scanner.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("scanner.properties can't be read", e);
        }
        config = new Config(properties);
    }

    public Config getConfig() {
        return config;
    }
}

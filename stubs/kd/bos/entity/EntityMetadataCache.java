// Stand-in for the host platform's API (kd.bos.*), which can't be had here: the metadata of the bills, read
// from the resource entity-metadata.properties that ships with the main code.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import kd.bos.exception.KDBizException;

public class EntityMetadataCache {

    private static final Properties METADATA = new Properties();

    static {
        try (Reader reader = new InputStreamReader(EntityMetadataCache.class.getResourceAsStream("/entity-metadata.properties"),
                StandardCharsets.UTF_8)) {
            METADATA.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The bill's metadata: its line reads "main org field,app id,display name". */
    public static MainEntityType getDataEntityType(String name) {
        String line = METADATA.getProperty(name);
        if (line == null) {
            throw new KDBizException("no metadata for entity " + name);
        }
        String[] parts = line.split(",", 3);
        return new MainEntityType(name, parts[0], parts[1], parts[2]);
    }
}

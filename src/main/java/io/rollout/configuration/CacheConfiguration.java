/*
 * Persists a fetched configuration response in an object archive under the key cache_config and
 * reads it back, converting it to and from a map that holds only its data bytes.
 */
package io.rollout.configuration;

import io.rollout.io.IArchive;
import io.rollout.io.ObjectsArchive;
import io.rollout.networking.Response;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheConfiguration implements CachedConfigurationLoader, IArchive.ObjectMapper {

    private ObjectsArchive archive;

    public CacheConfiguration(ObjectsArchive archive) {
        this.archive = archive;
    }

    @Override
    public void update(Response response) {
        this.archive.archiveObject(response, this, "cache_config");
    }

    @Override
    public Response load() {
        return (Response)this.archive.unarchiveObject(this, "cache_config");
    }

    @Override
    public Map toMap(Object object) {
        Response response = (Response)object;
        // ConcurrentHashMap rejects null values, so a response with null data makes this put
        // throw.
        Map map = new ConcurrentHashMap();
        map.put("data", response.getData());
        return map;
    }

    @Override
    public Object fromMap(Map map) {
        // Only the data survives a round trip; the reloaded response always reports status 200.
        return new Response(200, null, (byte[]) map.get("data"));
    }
}

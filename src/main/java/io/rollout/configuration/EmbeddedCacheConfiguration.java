/*
 * Serves the bundled configuration bytes as a synthetic 200 response with no headers until update
 * is first called. From then on, loads delegate to the parent CacheConfiguration, so stored
 * network data takes over from the embedded snapshot.
 */
package io.rollout.configuration;

import io.rollout.io.ObjectsArchive;
import io.rollout.networking.Response;

public class EmbeddedCacheConfiguration extends CacheConfiguration {

    private byte[] embeddedData;
    private boolean updated = false;

    public EmbeddedCacheConfiguration(byte[] embeddedData,
            ObjectsArchive objectsArchive) {

        super(objectsArchive);

        this.embeddedData = embeddedData;
    }

    @Override
    public Response load() {
        if (updated) {
            return super.load();
        }

        return new Response(200, null, embeddedData);
    }

    @Override
    public void update(Response response) {
        super.update(response);

        this.updated = true;
    }
}

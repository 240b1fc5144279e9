/*
 * Parses HLS playlists written to temporary files and read through their file: URIs. The tests
 * check profile choice by bandwidth, the single-profile case, live versus VOD, and rejection of
 * text that is not a playlist.
 */
package com.oz.hlsparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class OZHLSParserTest {

    /**
     * Each call makes a new temporary directory, so equal names never collide, and it returns the
     * file's URI for the parser.
     */
    private static String write(String name, String text) throws IOException {
        File dir = Files.createTempDirectory("hls").toFile();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.toURI().toString();
    }

    @Test
    public void choosesTheProfileNearestTheBandwidth() throws IOException {
        String master = write("master.m3u8", "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=800000,RESOLUTION=640x360\nlow.m3u8?bw=800\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2400000,CODECS=\"avc1.4d401f,mp4a.40.2\"\nhigh.m3u8?bw=2400\n");
        OZHLSProfiles profiles = OZHLSParser.parseProfiles(master);

        // getClosest takes kbps. 2500 is nearest 2400000 bps and 1000 is nearest 800000. Relative
        // variant URIs are resolved against the master's file: URI.
        assertTrue(profiles.getClosest(2500).geturl().endsWith("/high.m3u8?bw=2400"));
        assertTrue(profiles.getClosest(1000).geturl().endsWith("/low.m3u8?bw=800"));
        assertTrue(profiles.getClosest(1000).geturl().startsWith("file:"));
    }

    @Test
    public void aMediaPlaylistIsOneProfileAtItsOwnUrl() throws IOException {
        String media = write("media.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXTINF:6.0,\ns1.ts\n");
        // A playlist without STREAM-INF tags becomes one profile whose URL is the file itself.
        assertEquals(media, OZHLSParser.parseProfiles(media).getClosest(2500).geturl());
    }

    @Test
    public void tellsLiveFromVod() throws IOException {
        String segments = "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXTINF:6.0,\ns1.ts\n#EXTINF:6.0,\ns2.ts\n";
        OZHLSPlaylist live = OZHLSParser.parsePlaylist(write("live.m3u8", segments));
        OZHLSPlaylist vod = OZHLSParser.parsePlaylist(write("vod.m3u8", segments + "#EXT-X-ENDLIST\n"));

        assertTrue(live.isLive());
        assertEquals(2, live.getSegmentCount());
        assertFalse(vod.isLive());
        // copy overwrites the live playlist's state with the VOD's, including its URI and its live
        // flag.
        live.copy(vod);
        assertFalse(live.isLive());
        assertEquals(vod.getUri(), live.getUri());
    }

    @Test(expected = IOException.class)
    public void refusesTextThatIsNoPlaylist() throws IOException {
        OZHLSParser.parsePlaylist(write("page.html", "<html></html>"));
    }
}

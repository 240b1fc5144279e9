/*
 * Builds tiny media files byte by byte, writes each to a temporary file and plays it through
 * QExoPlayer. playUntil advances Robolectric's main looper in small steps while the player's own
 * threads run, until the listener under test has captured a value, and then releases the player.
 * The ebml, section, packet and concat helpers assemble the Matroska and transport-stream
 * containers.
 */
package com.oz.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player wrapper hands a stream's captions and timed ID3 metadata to its listeners. */
@RunWith(RobolectricTestRunner.class)
public class QExoPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aStreamsCaptionsReachTheCaptionListener() throws Exception {
        // A 20 s Matroska file with one subtitle track: "Kick-off" from 0 to 10 s.
        byte[] block = {(byte) 0x81, 0, 0, 0, 'K', 'i', 'c', 'k', '-', 'o', 'f', 'f'};
        byte[] info = ebml(0x1549A966, ebml(0x2AD7B1, new byte[] {0x0F, 0x42, 0x40}),
                ebml(0x4489, new byte[] {0x46, (byte) 0x9C, 0x40, 0}));
        byte[] mkv = concat(ebml(0x1A45DFA3, ebml(0x4282, "matroska".getBytes(StandardCharsets.US_ASCII))),
                ebml(0x18538067, info,
                        ebml(0x1654AE6B, ebml(0xAE, ebml(0xD7, new byte[] {1}), ebml(0x83, new byte[] {0x11}),
                                ebml(0x86, "S_TEXT/UTF8".getBytes(StandardCharsets.US_ASCII)))),
                        ebml(0x1F43B675, ebml(0xE7, new byte[] {0}),
                                ebml(0xA0, ebml(0xA1, block), ebml(0x9B, new byte[] {0x27, 0x10})))));
        AtomicReference<List<Cue>> cues = new AtomicReference<>();
        QExoPlayer player = player("captions.mkv", mkv);
        // Empty cue lists are skipped, and compareAndSet keeps the first non-empty one, so a later
        // update cannot replace the captured caption.
        player.setCaptionListener(c -> { if (!c.isEmpty()) cues.compareAndSet(null, c); });

        playUntil(player, () -> cues.get() != null);
        assertNotNull(cues.get());
        assertEquals("Kick-off", cues.get().get(0).text.toString());
    }

    @Test
    public void aStreamsId3MetadataReachesTheMetadataListener() throws Exception {
        // A transport stream with one timed ID3 stream carrying a TIT2 frame "Goal".
        byte[] id3 = {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 15, 'T', 'I', 'T', '2', 0, 0, 0, 5, 0, 0, 3, 'G', 'o', 'a', 'l'};
        byte[] pes = concat(new byte[] {0, 0, 1, (byte) 0xBD, 0, (byte) (8 + id3.length), (byte) 0x84, (byte) 0x80, 5,
                0x21, 0, 1, 0, 1}, id3);
        byte[] pat = section(0x00, 0x00, 0x01, 0xC1, 0, 0, 0x00, 0x01, 0xF0, 0x00);
        byte[] pmt = section(0x02, 0x00, 0x01, 0xC1, 0, 0, 0xE1, 0x00, 0xF0, 0x00, 0x15, 0xE1, 0x00, 0xF0, 0x00);
        // Each part goes in its own packet, and the last two carry only stuffing on pid 0x1FFF,
        // the null pid.
        byte[] ts = concat(packet(0x0000, pat), packet(0x1000, pmt), packet(0x0100, pes),
                packet(0x1FFF, new byte[0]), packet(0x1FFF, new byte[0]));
        AtomicReference<Metadata> metadata = new AtomicReference<>();
        QExoPlayer player = player("metadata.ts", ts);
        player.setMetadataListener(metadata::set);

        playUntil(player, () -> metadata.get() != null);
        assertNotNull(metadata.get());
        assertEquals("Goal", ((TextInformationFrame) metadata.get().get(0)).value);
    }

    private QExoPlayer player(String name, byte[] media) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), media);
        Context context = RuntimeEnvironment.getApplication();
        return new QExoPlayer(context, new PlayerView(context), file.toURI().toString());
    }

    /**
     * At most 100 rounds: each advances the main looper's clock by 50 ms and sleeps 20 ms of real
     * time, so it gives up after about 2 s and the caller's assertions then fail if done never
     * held.
     */
    private static void playUntil(QExoPlayer player, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The player is destroyed even when the condition was never met, and the final idle runs
        // any main-looper tasks still pending.
        player.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A Matroska element: its id, an eight-byte size and its children's bytes. */
    private static byte[] ebml(int id, byte[]... children) {
        byte[] body = concat(children);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes the id's bytes from the highest down, skipping zero bytes, so 0x4282 becomes 0x42
        // 0x82 and 0xAE stays one byte.
        for (int shift = 24; shift >= 0; shift -= 8) {
            if (id >>> shift != 0) out.write(id >>> shift);
        }
        // 0x01 as the first size byte marks an eight-byte EBML size, and the seven bytes after it
        // hold the body length, most significant first.
        out.write(0x01);
        for (int shift = 48; shift >= 0; shift -= 8) out.write((int) ((long) body.length >>> shift));
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** A PSI section after its pointer field: table id, length, the fields given and the CRC. */
    private static byte[] section(int tableId, int... fields) {
        // One pointer byte left at zero, three header bytes, the fields and four CRC bytes, so ten
        // fields give 18 bytes.
        byte[] s = new byte[fields.length + 8];
        s[1] = (byte) tableId;
        s[2] = (byte) 0xB0;
        // The section length counts everything after it, the fields plus the four CRC bytes: 14
        // for ten fields.
        s[3] = (byte) (fields.length + 4);
        for (int i = 0; i < fields.length; i++) s[4 + i] = (byte) fields[i];
        // The MPEG CRC-32 runs from the table id through the last field, leaving out the pointer
        // byte, and is stored big-endian after them.
        int crc = Util.crc32(s, 1, 4 + fields.length, 0xFFFFFFFF);
        for (int i = 0; i < 4; i++) s[4 + fields.length + i] = (byte) (crc >>> 24 - 8 * i);
        return s;
    }

    /** One 188-byte transport packet starting a payload on pid, padded with 0xFF. */
    private static byte[] packet(int pid, byte[] payload) {
        byte[] p = new byte[188];
        // Bytes past the payload stay 0xFF as stuffing; a payload over 184 bytes would not fit and
        // arraycopy would throw.
        Arrays.fill(p, (byte) 0xFF);
        p[0] = 0x47;
        // 0x47 is the sync byte, 0x40 sets payload unit start above the pid's top bits, and 0x10
        // below means payload only with continuity counter zero.
        p[1] = (byte) (0x40 | pid >> 8);
        p[2] = (byte) pid;
        p[3] = 0x10;
        System.arraycopy(payload, 0, p, 4, payload.length);
        return p;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}

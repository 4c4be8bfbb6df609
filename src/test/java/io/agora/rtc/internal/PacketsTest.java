/*
 * Checks the field layouts of the Packets messages by building expected bytes with Marshallable
 * and comparing them with what the messages read or write. The reading tests push values of chosen
 * widths and check each field. The round-trip tests feed a message's own marshall output to a
 * fresh instance. The encode tests compare the bytes for stream, layout and transcoding configs,
 * including how null fields are written. The last test reads type constants built from the static
 * Packets.baseType.
 */
package io.agora.rtc.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.agora.rtc.live.StreamConfig;
import io.agora.rtc.live.TranscodingConfig;
import io.agora.rtc.video.CompositingLayout;

import org.junit.Test;

public class PacketsTest {

    /**
     * Each value is pushed with the overload for its boxed type: an int literal goes out as an
     * int, and a (short) cast as a short. Any value that is not an Integer, Short, Boolean or
     * String is cast to byte[].
     */
    private static Marshallable writer(Object... values) {
        Marshallable m = new Marshallable();
        for (Object v : values) {
            if (v instanceof Integer) m.push((int) (Integer) v);
            else if (v instanceof Short) m.push((short) (Short) v);
            else if (v instanceof Boolean) m.push((boolean) (Boolean) v);
            else if (v instanceof String) m.push((String) v);
            else m.pushBytes((byte[]) v);
        }
        return m;
    }

    /**
     * The expected bytes come from the same Marshallable pushes, so the tests check field order
     * and widths, not raw byte values.
     */
    private static byte[] bytes(Object... values) {
        return writer(values).marshall();
    }

    @Test
    public void shortFieldsAreReadAsShortsAndWidened() {
        Packets.LargeStatsMessage stats = new Packets.LargeStatsMessage();
        // Positions four to ten are pushed as shorts but land in int fields. -5 keeps its sign,
        // 32767 is the largest short, and 100000 needs a full int read.
        stats.unmarshall(bytes(1, 2, 3, (short) 10, (short) 20, (short) -5, (short) 32767,
                (short) 7, (short) 8, (short) 9, 100000, 11, 12));
        int[] got = {stats.id, stats.kind, stats.status, stats.startTime, stats.endTime, stats.min,
                stats.max, stats.avg, stats.peak, stats.lastValue, stats.count, stats.errors, stats.dropped};
        assertArrayEquals(new int[]{1, 2, 3, 10, 20, -5, 32767, 7, 8, 9, 100000, 11, 12}, got);

        Packets.StatusInfoMessage status = new Packets.StatusInfoMessage();
        // A boolean, then an int beyond the short range, then three shorts; -1 checks that retries
        // keeps its sign.
        status.unmarshall(bytes(true, 70000, (short) 4, (short) -1, (short) 300));
        assertTrue(status.active);
        assertEquals(70000, status.state);
        assertEquals(4, status.priority);
        assertEquals(-1, status.retries);
        assertEquals(300, status.timeout);
    }

    @Test
    public void stringsBytesAndBoolsAreReadInOrder() {
        Packets.StringPairMessage pair = new Packets.StringPairMessage();
        pair.unmarshall(bytes(17, "app-1", "chan-2"));
        assertEquals(17, pair.code);
        assertEquals("app-1", pair.appId);
        assertEquals("chan-2", pair.channelName);

        Packets.NamedStatusMessage named = new Packets.NamedStatusMessage();
        named.unmarshall(bytes("cam", 5, 6, false));
        assertEquals("cam", named.name);
        assertEquals(5, named.first);
        assertEquals(6, named.second);
        assertFalse(named.enabled);

        Packets.ByteArrayMessage array = new Packets.ByteArrayMessage();
        // Two ints, then the three raw bytes given to pushBytes.
        array.unmarshall(bytes(2, 3, new byte[]{9, 8, 7}));
        assertEquals(2, array.count);
        assertEquals(3, array.size);
        assertArrayEquals(new byte[]{9, 8, 7}, array.payload);
    }

    @Test
    public void ownEncodingsRoundTrip() {
        Packets.FourShortMessage shorts = new Packets.FourShortMessage();
        // -2 and Short.MIN_VALUE check that negative shorts survive the message's own marshall and
        // unmarshall.
        shorts.first = 1; shorts.second = -2; shorts.third = 3; shorts.fourth = Short.MIN_VALUE;
        Packets.FourShortMessage shortsBack = new Packets.FourShortMessage();
        shortsBack.unmarshall(shorts.marshall());
        assertEquals(-2, shortsBack.second);
        assertEquals(Short.MIN_VALUE, shortsBack.fourth);

        Packets.SevenIntMessage remote = new Packets.SevenIntMessage();
        remote.config.uid = 42; remote.config.receivedFrameRate = 30; remote.config.rxStreamType = 1;
        Packets.SevenIntMessage remoteBack = new Packets.SevenIntMessage();
        remoteBack.unmarshall(remote.marshall());
        assertEquals(42, remoteBack.config.uid);
        assertEquals(30, remoteBack.config.receivedFrameRate);
        assertEquals(1, remoteBack.config.rxStreamType);

        Packets.PairListMessage list = new Packets.PairListMessage();
        list.value = 8;
        // The two pairs are (1, 10) and (2, 20), so the second pair reads back 20.
        list.pairs = new Packets.PairListMessage.Pair[2];
        for (int i = 0; i < 2; i++) {
            list.pairs[i] = new Packets.PairListMessage.Pair();
            list.pairs[i].first = i + 1;
            list.pairs[i].second = (i + 1) * 10;
        }
        Packets.PairListMessage listBack = new Packets.PairListMessage();
        listBack.unmarshall(list.marshall());
        assertEquals(8, listBack.value);
        assertEquals(2, listBack.pairs.length);
        assertEquals(20, listBack.pairs[1].second);

        // A zero count leaves the array unset.
        Packets.PairListMessage empty = new Packets.PairListMessage();
        // An int value of 8, then a count of 0 pushed as a short.
        empty.unmarshall(bytes(8, (short) 0));
        assertNull(empty.pairs);
    }

    @Test
    public void extendedInfoSendsNullTailFieldsAsEmptySlots() {
        Packets.ExtendedInfoMessage info = new Packets.ExtendedInfoMessage();
        info.appId = "a";
        info.mode = 1;
        info.flags = 5;
        info.extraInfo = null;
        info.uid = null;
        // The null extraInfo and uid give the same bytes as empty strings. Mode 1 is the first of
        // five ints and flags 5 the last, with unset ints as 0.
        Marshallable expected = writer("a", "", "", "", 1, 0, 0, 0, 5, "", "");
        expected.push(0); // empty user list
        assertArrayEquals(expected.marshall(), info.marshall());
    }

    @Test
    public void channelConfigWritesHeaderVideoThenAudio() {
        StreamConfig config = new StreamConfig();
        config.width = 640;
        config.height = 360;
        config.videoGop = 30;
        config.videoFramerate = 15;
        config.videoBitrate = 500;
        config.audioSampleRate = StreamConfig.AudioSampleRate.RATE_44100;
        config.audioBitrate = 48;
        config.audioChannels = 2;
        // The shorts 0 and 25 come before the ints, and the sample rate enum is written as its
        // rate, 44100.
        assertArrayEquals(bytes((short) 0, (short) 25, 640, 360, 30, 15, 500, 44100, 48, 2),
                new Packets.ChannelConfigMessage().encode(config));
    }

    @Test
    public void videoEncoderConfigWritesEmptyForNullAndCountedRegions() {
        CompositingLayout layout = new CompositingLayout();
        layout.canvasWidth = 1280;
        layout.canvasHeight = 720;
        layout.backgroundColor = "#00ff00";
        layout.appData = null;
        CompositingLayout.Region region = new CompositingLayout.Region();
        region.uid = 7; region.x = 1; region.y = 2; region.width = 3; region.height = 4;
        region.zOrder = 5; region.alpha = 6; region.renderMode = 1;
        layout.regions = new CompositingLayout.Region[]{region};
        // The null appData is written as an empty string. Then come the region count as the short
        // 1 and the region's eight ints, from uid to renderMode.
        assertArrayEquals(bytes((short) 0, (short) 20, 1280, 720, "#00ff00", "", (short) 1,
                        7, 1, 2, 3, 4, 5, 6, 1),
                new Packets.VideoEncoderConfigMessage().encode(layout));
    }

    /**
     * backgroundColor has an alpha byte of 0xFF, which the encoded colour 0x112233 leaves out.
     */
    private static TranscodingConfig transcoding() {
        TranscodingConfig join = new TranscodingConfig();
        join.width = 360;
        join.height = 640;
        join.videoBitrate = 400;
        join.videoFramerate = 15;
        join.videoCodecProfile = TranscodingConfig.VideoCodecProfile.HIGH;
        join.videoGop = 30;
        join.lowLatency = true;
        join.audioSampleRate = TranscodingConfig.AudioSampleRate.RATE_32000;
        join.audioBitrate = 48;
        join.audioChannels = 1;
        join.backgroundColor = 0xFF112233;
        return join;
    }

    @Test
    public void joinRequestFillsNullImagesAndStringsMasksColourAndCountsNoUsers() {
        TranscodingConfig join = transcoding();
        byte[] encoded = new Packets.JoinChannelRequest().encode(join);

        // HIGH is written as 100. Each of the two image slots is an empty string and four zero
        // ints, and the list ends with two empty strings and a user count of 0 as a short.
        assertArrayEquals(bytes((short) 0, (short) 23, 360, 640, 400, 15, 100, 30,
                "", 0, 0, 0, 0, "", 0, 0, 0, 0, true, 32000, 48, 1, 0x112233, "", "", (short) 0), encoded);
        // The config itself is checked after encode: its images are non-null and both strings are
        // empty.
        assertNotNull(join.watermark);
        assertNotNull(join.backgroundImage);
        assertEquals("", join.userConfigExtraInfo);
        assertEquals("", join.metadata);
    }

    @Test
    public void joinRequestWritesItsImagesStringsAndUsers() {
        TranscodingConfig join = transcoding();
        join.watermark = new io.agora.rtc.video.ImageInfo();
        join.watermark.url = "http://w.png";
        join.watermark.x = 9;
        join.userConfigExtraInfo = "extra";
        join.metadata = "meta";
        TranscodingConfig.TranscodingUser user = new TranscodingConfig.TranscodingUser();
        user.uid = 99; user.x = 1; user.y = 2; user.width = 3; user.height = 4;
        user.zOrder = 5; user.alpha = 6; user.audioChannel = 0;
        // Adding to the list from getUsers puts the user into the encoded bytes.
        join.getUsers().add(user);

        // The watermark's url and x fill the first image slot, and the second slot stays empty.
        // The user count 1 is followed by the user's eight ints, from uid to audioChannel.
        assertArrayEquals(bytes((short) 0, (short) 23, 360, 640, 400, 15, 100, 30,
                "http://w.png", 9, 0, 0, 0, "", 0, 0, 0, 0, true, 32000, 48, 1, 0x112233,
                "extra", "meta", (short) 1, 99, 1, 2, 3, 4, 5, 6, 0),
                new Packets.JoinChannelRequest().encode(join));
    }

    @Test
    public void typeConstantsFollowBaseTypeSetBeforeFirstUse() {
        // Each constant is baseType OR'ed with its code shifted left by 16. Since << binds tighter
        // than |, 0x12 | 0x5 << 16 is 0x50012, or 327698. Each constant is computed once, when its
        // class is first used, so this holds only if nothing earlier in the JVM touched these
        // classes.
        Packets.baseType = 0x12;
        assertEquals(0x12 | 0x5 << 16, Packets.ExtendedTextCommand.EXTENDED_TYPE);
        assertEquals(0x12 | 0x3f6 << 16, Packets.TextCommand.TEXT_TYPE);
        assertEquals(0x12 | 0x2 << 16, Packets.UrlCommand.URL_TYPE);
        assertEquals(0x12 | 0x4 << 16, Packets.IntCommand.INT_TYPE);
        assertEquals(0x12 | 0x3 << 16, Packets.ValueCommand.VALUE_TYPE);
        assertEquals(0x12 | 0x6 << 16, Packets.CodeCommand.CODE_TYPE);

        // Constants already computed keep the old baseType.
        Packets.baseType = 0x34;
        // baseType stays 0x34 for any later code that reads it.
        assertEquals(0x12 | 0x2 << 16, Packets.UrlCommand.URL_TYPE);
    }
}

/*
 * Defines small message types that turn field values into bytes and back through the Marshallable
 * base class. Where marshall writes fields, it pushes them in a fixed order and then returns the
 * base marshall result. Where unmarshall reads, it passes the bytes to the base and pops fields in
 * a fixed order, so the sender and reader must use the same layout. Many types only read (their
 * marshall pushes nothing of its own), while the command types only write. The three config
 * encoders expose encode instead, which writes two leading shorts, 0 and a per-type code, before
 * the config fields. The only shared state is the static baseType, which the command types fold
 * into their type constants.
 */
package io.agora.rtc.internal;

import android.text.TextUtils;

import io.agora.rtc.EventHandler;
import io.agora.rtc.live.StreamConfig;
import io.agora.rtc.live.TranscodingConfig;
import io.agora.rtc.video.CompositingLayout;
import io.agora.rtc.video.ImageInfo;

import java.util.ArrayList;

public class Packets {
    /**
     * Read only when a command class below is first initialized. Assigning it afterwards leaves
     * that class's type constant unchanged, so it must be set before any command type is first
     * used.
     */
    public static short baseType;

    /**
     * Carries an optional ExtendedInfoMessage whose fields are pushed into this message's own
     * buffer rather than nested as a separate byte array.
     */
    public static class WrapperMessage extends Marshallable {
        ExtendedInfoMessage info;

        @Override
        public byte[] marshall() {
            // With info null nothing is pushed, so the result is only what the base marshall
            // produces on its own.
            if(info != null)
                info.writeTo(this);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {

        }
    }

    /**
     * Holds descriptive fields, and writeTo lets another message such as WrapperMessage embed the
     * same layout.
     */
    public static class ExtendedInfoMessage extends Marshallable {
        /**
         * The first four strings start empty and are pushed without a null check, so they must
         * stay non-null.
         */
        String appId = "";
        String channelName = "";
        String token = "";
        String accountName = "";
        int mode;
        int scene;
        int role;
        int priority;
        int flags;
        String extraInfo = "";
        String uid = "";
        /**
         * May stay null; writeTo substitutes an empty list.
         */
        ArrayList<String> userIds = null;

        /**
         * Layout: appId, channelName, token and accountName as byte strings, then mode, scene,
         * role, priority and flags as ints, then extraInfo and uid as byte strings, and finally
         * the userIds list. A reader must pop in exactly this order.
         */
        public void writeTo(Marshallable message) {
            // String.getBytes() encodes with the platform default charset, which is UTF-8 on
            // Android.
            message.pushBytes(appId.getBytes());
            message.pushBytes(channelName.getBytes());
            message.pushBytes(token.getBytes());
            message.pushBytes(accountName.getBytes());
            message.push(mode);
            message.push(scene);
            message.push(role);
            message.push(priority);
            message.push(flags);
            // A null extraInfo is written as an empty byte string, so the fields after it keep
            // their positions.
            if(extraInfo != null && extraInfo instanceof String)
            {
                message.pushBytes(extraInfo.getBytes());
            }
            else
            {
                message.pushBytes("".getBytes());
            }
            // Same empty fallback for uid, for the same reason.
            if(uid != null)
            {
                message.pushBytes(uid.getBytes());
            }
            else
            {
                message.pushBytes("".getBytes());
            }
            // A null list is written as an empty list rather than skipped, keeping the layout
            // fixed.
            if(userIds != null)
            {
                message.push(userIds);
            }
            else
            {
                message.push(new ArrayList<String>());
            }
        }

        @Override
        public byte[] marshall() {
            // Writes into itself, so the fields land in this instance's buffer before the base
            // serializes it.
            writeTo(this);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {

        }

    }

    /**
     * Read-only type: marshall pushes nothing, and unmarshall reads an int code followed by two
     * strings.
     */
    static public class StringPairMessage extends Marshallable {
        public int code;
        public String appId;
        public String channelName;
        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            // The base call runs before any pop, so the pops below read from data in order.
            super.unmarshall(data);
            code = popInt();
            appId = popString();
            channelName = popString();
        }
    }

    /**
     * Mixed-width record: three ints, seven shorts, then three ints.
     */
    static public class LargeStatsMessage extends Marshallable {
        int id;
        int kind;
        int status;
        int startTime;         // short
        int endTime;           // short
        int min;               // short
        int max;               // short
        int avg;               // short
        int peak;              // short
        int lastValue;         // short
        int count;             // int
        int errors;            // int
        int dropped;           // int

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            id = popInt();
            kind = popInt();
            status = popInt();
            // Each popShort result widens into an int field with sign extension, so a wire value
            // of 0xFFFF arrives as -1, not 65535.
            startTime = popShort();
            endTime = popShort();
            min = popShort();
            max = popShort();
            avg = popShort();
            peak = popShort();
            lastValue = popShort();

            // The trailing counters are full 4-byte ints. Reading any of them with popShort would
            // shift every later field.
            count = popInt();
            errors = popInt();
            dropped = popInt();
        }
    }

    /**
     * Reads an int, then a boolean; IntBoolNotify below uses the same layout.
     */
    static public class IntBoolMessage extends Marshallable {
        int mode;
        boolean enabled;

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            mode = popInt();
            enabled = popBool();
        }
    }

    static public class IntBoolNotify extends Marshallable {
        int mode;
        boolean enabled;

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            mode = popInt();
            enabled = popBool();
        }
    }

    static public class BoolMessage extends Marshallable {
        boolean value;

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            value = popBool();
        }
    }

    /**
     * Reads int, boolean, int; the boolean sits between the two ints on the wire.
     */
    static public class IntBoolIntMessage extends Marshallable {
        public int index;
        public boolean active;
        public int offset;

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            index = popInt();
            active = popBool();
            offset = popInt();
        }
    }

    static public class IntValueMessage extends Marshallable {
        public int value;

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            value = popInt();
        }
    }


    /**
     * Write-only type: three byte strings and then an int code, tagged by EXTENDED_TYPE.
     */
    static public class ExtendedTextCommand extends Marshallable {
        /**
         * Shift binds tighter than |, so this is baseType | 0x50000; with baseType 0 the constant
         * is 0x50000 (327680).
         */
        public static final int EXTENDED_TYPE = baseType|0x5<<16;
        @Override
        public byte[] marshall() {
            // title, subtitle and body must be non-null before marshall, because getBytes is
            // called on each directly.
            pushBytes(title.getBytes());
            pushBytes(subtitle.getBytes());
            pushBytes(body.getBytes());
            push(code);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {

        }

        String title;
        String subtitle;
        String body;
        int code;
    }

    static public class TextCommand extends Marshallable {
        /**
         * 0x3f6<<16 is 0x3F60000, ORed with baseType. A short baseType sign-extends to int, so a
         * negative baseType also sets all the upper bits.
         */
        public static final int TEXT_TYPE = baseType|0x3f6<<16;
        @Override
        public byte[] marshall() {
            // text must be set first; a null text fails at getBytes.
            pushBytes(text.getBytes());
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {

        }

        String text;
    }

    static public class UrlCommand extends Marshallable {
        /**
         * Equals baseType | 0x20000.
         */
        public static final int URL_TYPE = baseType|0x2<<16;
        @Override
        public byte[] marshall() {
            pushBytes(url.getBytes());
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {

        }

        String url;
    }

    static public class IntCommand extends Marshallable {
        /**
         * Equals baseType | 0x40000.
         */
        public static final int INT_TYPE = baseType | 0x4<<16;
        @Override
        public byte[] marshall() {
            push(value);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {

        }

        int value;
    }

    static public class ValueCommand extends Marshallable {
        /**
         * Equals baseType | 0x30000.
         */
        public static final int VALUE_TYPE = baseType | 0x3<<16;
        @Override
        public byte[] marshall() {
            push(count);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
        }

        int count;
    }

    static public class CodeCommand extends Marshallable {
        /**
         * Equals baseType | 0x60000.
         */
        public static final int CODE_TYPE = baseType | 0x6<<16;
        @Override
        public byte[] marshall() {
            push(code);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
        }

        int code;
    }

    static public class CodeMessage extends Marshallable {
        public int code;

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            code = popInt();
        }

    }

    static public class IntAckMessage extends Marshallable {
        int code;

        public IntAckMessage() {
        }

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            code = popInt();
        }
    }

    static public class IntResultMessage extends Marshallable {
        int code;

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            code = popInt();
        }
    }

    static public class ValueMessage extends Marshallable {
        public int value;

        public ValueMessage() {
        }

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            value = popInt();
        }
    }

    static public class TwoIntMessage extends Marshallable {
        int left;
        int right;

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            left = popInt();
            right = popInt();
        }
    }

    /**
     * Reads five ints in declaration order.
     */
    static public class FiveIntMessage extends Marshallable {
        int alpha;
        int beta;
        int gamma;
        int delta;
        int epsilon;

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            alpha = popInt();
            beta = popInt();
            gamma = popInt();
            delta = popInt();
            epsilon = popInt();
        }
    }

    static public class TwoIntNotify extends Marshallable {
        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            first = popInt();
            second = popInt();
        }

        int first;
        int second;
    }

    static public class TwoIntResponse extends Marshallable {
        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            first = popInt();
            second = popInt();
        }

        int first;
        int second;
    }

    static public class TripleIntResponse extends Marshallable {
        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            first = popInt();
            second = popInt();
            third = popInt();
        }

        int first;
        int second;
        int third;
    }

    /**
     * Reads two ints, then two shorts that go straight into short fields with no widening.
     */
    static public class TwoIntTwoShortMessage extends Marshallable {
        int first;
        int second;
        short third;
        short fourth;

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            first = popInt();
            second = popInt();
            third = popShort();
            fourth = popShort();
        }
    }

    /**
     * Writes and reads its four shorts in the same order, through writeTo and unmarshall.
     */
    static public class FourShortMessage extends Marshallable {
        short first;
        short second;
        short third;
        short fourth;

        /**
         * Can also embed the four shorts into another message, the same way
         * ExtendedInfoMessage.writeTo embeds its fields.
         */
        public void writeTo(Marshallable message) {
            message.push(first);
            message.push(second);
            message.push(third);
            message.push(fourth);
        }

        @Override
        public byte[] marshall() {
            writeTo(this);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            first = popShort();
            second = popShort();
            third = popShort();
            fourth = popShort();
        }
    }

    /**
     * Variable-length list: an int value, a short count, then count pairs of ints.
     */
    static public class PairListMessage extends Marshallable {
        int value;
        Pair[] pairs;

        @Override
        public byte[] marshall() {
            push(value);
            // pairs must be non-null. The length is cast to short, so it must stay within 0..32767
            // for a reader's count to match. For example, 3 pairs give count 3 followed by six
            // ints.
            int length = pairs.length;
            push((short) length);
            for (int i = 0; i < length; i++) {
                push(pairs[i].first);
                push(pairs[i].second);
            }
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            value = popInt();
            short count = popShort();
            // the array stays unset when the count is not positive
            if (count > 0) {
                pairs = new Pair[count];
                // Each pair takes two popInt calls, so a count of 2 reads four ints after the
                // count.
                for (int i = 0; i < count; i++) {
                    pairs[i] = new Pair();
                    pairs[i].first = popInt();
                    pairs[i].second = popInt();
                }
            }
        }

        /**
         * Plain holder for one pair to encode or one decoded pair.
         */
        public static class Pair {
            public int first;
            public int second;
        }
    }

    /**
     * Writes and reads red, green and blue in the same order, so the two methods agree on the
     * layout.
     */
    static public class TripleIntMessage extends Marshallable {
        public int red;
        public int green;
        public int blue;

        @Override
        public byte[] marshall() {
            push(red);
            push(green);
            push(blue);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            red = popInt();
            green = popInt();
            blue = popInt();
        }
    }

    /**
     * Four ints, with the same order in both directions.
     */
    static public class QuadIntNotify extends Marshallable {
        public int offsetX;
        public int offsetY;
        public int sizeW;
        public int sizeH;

        @Override
        public byte[] marshall() {
            push(offsetX);
            push(offsetY);
            push(sizeW);
            push(sizeH);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            offsetX = popInt();
            offsetY = popInt();
            sizeW = popInt();
            sizeH = popInt();
        }
    }

    static public class QuadIntMessage extends Marshallable {
        public int width;
        public int height;
        public int bitrate;
        public int framerate;

        @Override
        public byte[] marshall() {
            push(width);
            push(height);
            push(bitrate);
            push(framerate);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            width = popInt();
            height = popInt();
            bitrate = popInt();
            framerate = popInt();
        }
    }

    /**
     * Four ints in left, top, right, bottom order for both writing and reading.
     */
    static public class QuadIntResponse extends Marshallable {
        public QuadIntResponse() {
        }

        @Override
        public byte[] marshall() {
            push(left);
            push(top);
            push(right);
            push(bottom);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            left = popInt();
            top = popInt();
            right = popInt();
            bottom = popInt();
        }

        public int left;
        public int top;
        public int right;
        public int bottom;

    }

    static public class QuadIntRequest extends Marshallable {
        public QuadIntRequest() {
        }

        @Override
        public byte[] marshall() {
            push(first);
            push(second);
            push(third);
            push(fourth);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            first = popInt();
            second = popInt();
            third = popInt();
            fourth = popInt();
        }

        public int first;
        public int second;
        public int third;
        public int fourth;
    }

    /**
     * Serializes seven fields of the RemoteVideoStats held in config. The object is created with
     * the message and unmarshall overwrites its fields in place, so code holding a reference to
     * config sees the new values.
     */
    static public class SevenIntMessage extends Marshallable {
        public EventHandler.RemoteVideoStats config = new EventHandler.RemoteVideoStats();

        @Override
        public byte[] marshall() {
            push(config.uid);
            push(config.delay);
            push(config.width);
            push(config.height);
            push(config.receivedBitrate);
            push(config.receivedFrameRate);
            push(config.rxStreamType);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            config.uid = popInt();
            config.delay = popInt();
            config.width = popInt();
            config.height = popInt();
            config.receivedBitrate = popInt();
            config.receivedFrameRate = popInt();
            config.rxStreamType = popInt();
        }
    }

    /**
     * Only sentBitrate and sentFrameRate travel; unmarshall leaves the other fields of stats
     * untouched.
     */
    static public class LocalVideoStatsMessage extends Marshallable {
        public EventHandler.LocalVideoStats stats = new EventHandler.LocalVideoStats();

        @Override
        public byte[] marshall() {
            push(stats.sentBitrate);
            push(stats.sentFrameRate);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            stats.sentBitrate = popInt();
            stats.sentFrameRate = popInt();
        }
    }


    public static class IntRequest extends Marshallable {
        public int value;

        public IntRequest() {
        }

        @Override
        public byte[] marshall() {
            push(value);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            value = popInt();
        }
    }

    /**
     * Writes and reads major, then minor.
     */
    public static class TwoIntRequest extends Marshallable {
        public int major;
        public int minor;

        public TwoIntRequest() {
        }

        @Override
        public byte[] marshall() {
            push(major);
            push(minor);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            major = popInt();
            minor = popInt();
        }
    }

    public static class IntPairRequest extends Marshallable {
        public int first;
        public int second;

        @Override
        public byte[] marshall() {
            push(first);
            push(second);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            first = popInt();
            second = popInt();
        }
    }


    static public class IntStatusMessage extends Marshallable {
        int code;

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            code = popInt();
        }
    }

    /**
     * Reads two ints, then a byte block through popBytes. count and size are stored as read and
     * are not compared with payload.length.
     */
    static public class ByteArrayMessage extends Marshallable {
        int count;
        int size;
        byte[] payload;

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            count = popInt();
            size = popInt();
            payload = popBytes();
        }
    }

    /**
     * Reads a string, then an int. Its marshall pushes nothing, unlike NamedPairMessage, which
     * writes its fields.
     */
    static public class NamedIntMessage extends Marshallable {
        public String name;
        public int count;

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            name = popString();
            count = popInt();
        }
    }

    static public class NamedPairMessage extends Marshallable {
        public String name;
        public int first;
        public int second;

        @Override
        public byte[] marshall() {
            // name must be non-null. It is written as a byte string and read back with popString.
            pushBytes(name.getBytes());
            push(first);
            push(second);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            name = popString();
            first = popInt();
            second = popInt();
        }
    }

    /**
     * Reads a string and two ints, then a trailing boolean.
     */
    static public class NamedStatusMessage extends Marshallable {
        public String name;
        public int first;
        public int second;
        public boolean enabled;

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            name = popString();
            first = popInt();
            second = popInt();
            enabled = popBool();
        }
    }

    public static class NameMessage extends Marshallable {
        public String name;

        public NameMessage() {
        }

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            name = popString();
        }
    }

    public static class IntValueResponse extends Marshallable {
        public int value;

        public IntValueResponse() {
        }

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            value = popInt();
        }
    }

    /**
     * Reads a boolean first, then two ints and two shorts, so its layout differs from the types
     * that start with an int.
     */
    static public class MixedConfigMessage extends Marshallable {
        public boolean active;
        public int width;
        public int height;
        public short codec;
        public short profile;

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            active = popBool();
            width = popInt();
            height = popInt();
            codec = popShort();
            profile = popShort();
        }
    }

    /**
     * Encoder for a StreamConfig; callers use encode rather than marshall.
     */
    static public class ChannelConfigMessage extends Marshallable {

        /**
         * Written as the first two shorts of the body, 0 then 25. The other encoders use codes 20
         * and 23, so the code marks which layout follows.
         */
        private static final short headerPrefix = 0;
        private static final short messageCode = 25;

        private void writeConfig(Marshallable message, StreamConfig config) {
            message.push(headerPrefix);
            message.push(messageCode);
            message.push(config.width);
            message.push(config.height);
            message.push(config.videoGop);
            message.push(config.videoFramerate);
            message.push(config.videoBitrate);
            // The sample-rate value is converted to an int through AudioSampleRate.getValue before
            // it is pushed.
            message.push(StreamConfig.AudioSampleRate.getValue(config.audioSampleRate));
            message.push(config.audioBitrate);
            message.push(config.audioChannels);
        }

        /**
         * Pushes into this instance, then returns the base marshall result.
         */
        public byte[] encode(StreamConfig config) {
            writeConfig(this, config);
            return super.marshall();
        }


    }

    /**
     * Encoder for a CompositingLayout: canvas size, background color, app data, then a short
     * region count followed by one eight-field record per region.
     */
    static public class VideoEncoderConfigMessage extends Marshallable {

        private static final short headerPrefix = 0;
        private static final short messageCode = 20;


        /**
         * Per-region order: uid, x, y, width, height, zOrder, alpha, renderMode.
         */
        private void writeLayer(Marshallable message, CompositingLayout.Region layer) {
            message.push(layer.uid);
            message.push(layer.x);
            message.push(layer.y);
            message.push(layer.width);
            message.push(layer.height);
            message.push(layer.zOrder);
            message.push(layer.alpha);
            message.push(layer.renderMode);
        }

        private void writeVideoConfig(Marshallable message, CompositingLayout config) {
            message.push(headerPrefix);
            message.push(messageCode);
            message.push(config.canvasWidth);
            message.push(config.canvasHeight);
            // A null backgroundColor or appData becomes an empty byte string, so the region count
            // still lands in the same position.
            if (config.backgroundColor != null) {
                pushBytes(config.backgroundColor.getBytes());
            } else {
                pushBytes("".getBytes());
            }

            if (config.appData != null) {
                pushBytes(config.appData);
            } else {
                pushBytes("".getBytes());
            }

            // regions must be non-null; an empty array writes count 0 and no records.
            push((short) config.regions.length);//layer count
            for (int i = 0; i < config.regions.length; i++)
                writeLayer(message, config.regions[i]);
        }

        public byte[] encode(CompositingLayout config) {
            writeVideoConfig(this, config);
            return super.marshall();
        }
    }

    /**
     * Reads a boolean and an int, then three shorts that widen into int fields with sign
     * extension.
     */
    static public class StatusInfoMessage extends Marshallable {
        public boolean active;
        public int state;
        public int priority;
        public int retries;
        public int timeout;

        public StatusInfoMessage() {
        }

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            active = popBool();
            state = popInt();
            priority = popShort();
            retries = popShort();
            timeout = popShort();
        }
    }


    /**
     * Encoder for a TranscodingConfig with message code 23. encode also changes the passed config
     * as a side effect.
     */
    static public class JoinChannelRequest extends Marshallable {

        private static final short headerPrefix = 0;
        private static final short messageCode = 23;


        /**
         * Per-user order: uid, x, y, width, height, zOrder, alpha, audioChannel.
         */
        private void writeMemberInfo(Marshallable message, TranscodingConfig.TranscodingUser member) {
            message.push(member.uid);
            message.push(member.x);
            message.push(member.y);
            message.push(member.width);
            message.push(member.height);
            message.push(member.zOrder);
            message.push(member.alpha);
            message.push(member.audioChannel);
        }

        /**
         * Image order: url, x, y, width, height.
         */
        private void writeImage(Marshallable message, ImageInfo image) {
            message.push(image.url);
            message.push(image.x);
            message.push(image.y);
            message.push(image.width);
            message.push(image.height);
        }

        /**
         * Body order: header shorts, video size, bitrate, frame rate, codec profile value, GOP,
         * watermark, background image, lowLatency, audio settings, background color, extra info,
         * metadata, then users.
         */
        private void writeJoinBody(Marshallable message, TranscodingConfig join) {
            message.push(headerPrefix);
            message.push(messageCode);
            message.push(join.width);
            message.push(join.height);
            message.push(join.videoBitrate);
            message.push(join.videoFramerate);
            message.push(TranscodingConfig.VideoCodecProfile.getValue(join.videoCodecProfile));
            message.push(join.videoGop);

            // A missing watermark or background image is replaced on join itself with a new
            // ImageInfo. After encode these fields are non-null, and the default ImageInfo values
            // are what gets written.
            if (join.watermark == null)
                join.watermark = new ImageInfo();
            writeImage(message, join.watermark);
            if (join.backgroundImage == null)
                join.backgroundImage = new ImageInfo();
            writeImage(message, join.backgroundImage);

            message.push(join.lowLatency);

            message.push(TranscodingConfig.AudioSampleRate.getValue(join.audioSampleRate));
            message.push(join.audioBitrate);
            message.push(join.audioChannels);

            // Keeps only the low 24 bits and drops any alpha byte: 0xFF336699 is written as
            // 0x336699.
            message.push(join.backgroundColor & 0xffffff);
            // TextUtils.isEmpty is true for null or "", and either case is stored back into join
            // as "" before pushing. The same applies to metadata below.
            if (TextUtils.isEmpty(join.userConfigExtraInfo))
                join.userConfigExtraInfo = "";

            message.push(join.userConfigExtraInfo);
            if (TextUtils.isEmpty(join.metadata))
                join.metadata = "";

            message.push(join.metadata);

            // A null or empty user list writes count 0. Otherwise the count comes from
            // getUserCount, which must equal the number of users iterated for readers to stay
            // aligned.
            if (join.getUsers() != null && join.getUsers().size() > 0) {
                push((short) join.getUserCount());
                for (TranscodingConfig.TranscodingUser member : join.getUsers())
                    writeMemberInfo(message, member);
            } else {
                push((short) 0);
            }
        }

        public byte[] encode(TranscodingConfig join) {
            writeJoinBody(this, join);
            return super.marshall();
        }

    }

    /**
     * Writes text with getBytes and reads it back with popString; text must be non-null before
     * marshall.
     */
    static public class StringMessage extends Marshallable {
        public String text;

        @Override
        public byte[] marshall() {
            pushBytes(text.getBytes());
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            text = popString();
        }
    }

}

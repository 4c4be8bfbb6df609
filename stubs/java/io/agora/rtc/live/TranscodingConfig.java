// Stand-in for the Agora SDK's io.agora.rtc.live.TranscodingConfig, written from the calls in Packets
// (JoinChannelRequest): the fields it sends, the two enums with their numbers and the user list.
package io.agora.rtc.live;

import io.agora.rtc.video.ImageInfo;

import java.util.ArrayList;

public class TranscodingConfig {
    /**
     * These start at zero here, whereas Agora's class starts width at 360, height at 640,
     * videoBitrate at 400 Kbps, videoFramerate at 15 fps and videoGop at 30.
     */
    public int width;
    public int height;
    public int videoBitrate;
    public int videoFramerate;
    public VideoCodecProfile videoCodecProfile = VideoCodecProfile.BASELINE;
    public int videoGop;
    public ImageInfo watermark;
    public ImageInfo backgroundImage;
    public boolean lowLatency;
    public AudioSampleRate audioSampleRate = AudioSampleRate.RATE_48000;
    public int audioBitrate;
    public int audioChannels;
    public int backgroundColor;
    public String userConfigExtraInfo;
    public String metadata;
    private final ArrayList<TranscodingUser> users = new ArrayList<>();

    public ArrayList<TranscodingUser> getUsers() {
        return users;
    }

    public int getUserCount() {
        return users.size();
    }

    public enum VideoCodecProfile {
        BASELINE(66), MAIN(77), HIGH(100);

        private final int value;

        VideoCodecProfile(int value) {
            this.value = value;
        }

        public static int getValue(VideoCodecProfile profile) {
            return profile.value;
        }
    }

    public enum AudioSampleRate {
        RATE_32000(32000), RATE_44100(44100), RATE_48000(48000);

        private final int value;

        AudioSampleRate(int value) {
            this.value = value;
        }

        public static int getValue(AudioSampleRate rate) {
            return rate.value;
        }
    }

    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public int alpha;
        public int audioChannel;
    }
}

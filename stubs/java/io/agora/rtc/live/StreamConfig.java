// Stand-in for the Agora SDK's io.agora.rtc.live.StreamConfig, written from the calls in Packets
// (ChannelConfigMessage): the fields it sends and the sample rate with its number.
package io.agora.rtc.live;

public class StreamConfig {
    public int width;
    public int height;
    public int videoGop;
    public int videoFramerate;
    public int videoBitrate;
    public AudioSampleRate audioSampleRate = AudioSampleRate.RATE_48000;
    public int audioBitrate;
    public int audioChannels;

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
}

/*
 * Maps channel numbers to list positions, where the list is a contiguous range min..max followed
 * by one of several fixed extra-channel sets. forKind picks set 1 to 5, and any other kind gives
 * an empty set. indexOfChannelInRange and channelAtIndex convert between channels and 1-based
 * positions, with 0 meaning no match. indexOfChannel builds a lookup array on first use.
 */
package org.belbevio.WifiManager;

public class ChannelTable {
    private int[] channels;
    private int[] channelIndex;
    
    private static int[] noChannels = new int[] {};
    private static int[] channelsSet1 = new int[] { 36, 40, 44, 48, 52, 56, 60, 64 };
    private static int[] channelsSet2 = new int[] { 36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 136, 140, 149, 153, 157, 161, 165 };
    private static int[] channelsSet3 = new int[] { 36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136 };
    private static int[] channelsSet4 = new int[] {
        183, 184, 185, 187, 188, 189, 192, 196,
        36, 40, 44, 48, 52, 56, 60, 64,
        100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140 };
    private static int[] channelsSet5 = new int[] { 34, 36, 38, 40, 42, 44, 46, 48, 52, 56, 60, 64,
            100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140,
            149, 153, 157, 161, 165 };
    
    public static ChannelTable forKind(int kind) {
        ChannelTable table;
        
        switch (kind) {
        case 1:
            table = new ChannelTable(channelsSet1);
            break;
        case 2:
            table = new ChannelTable(channelsSet2);
            break;
        case 3:
            table = new ChannelTable(channelsSet3);
            break;
        case 4:
            table = new ChannelTable(channelsSet4);
            break;
        case 5:
            table = new ChannelTable(channelsSet5);
            break;
        default:
            table = new ChannelTable(noChannels);
            break;
        }
        return table;
    }
    
    public int size() {
        return channels.length;
    }
    
    /*
     * Return index of a given channel, 0 based index or -1
     */
    public int indexOfChannel(int channel) {
        // The lookup covers channels 0 to 200, with each channel not in the set mapped to -1. It
        // is built once per table and then reused.
        if (channelIndex == null) {
            channelIndex = new int[200 + 1];
            for (int ii = 0; ii <= 200; ii++) {
                channelIndex[ii] = -1;
            }
            for (int ii = 0, count = channels.length; ii < count; ii++) {
                channelIndex[channels[ii]] = ii;
            }
        }
        if (channel < 0 || channel > 200) {
            return -1;
        }
        return channelIndex[channel];
    }
    
    public static int indexOfChannelInRange(
            int channel, int min, int max, ChannelTable table) {
        int result = 0;

        // Range channels take positions 1..(max-min+1) and set channels follow straight after. For
        // example, with min 1 and max 13, channel 6 gives 6, channel 36 (set index 0) gives 14 and
        // channel 40 gives 15. A result of 0 means the channel is in neither.
        if (channel >= min && channel <= max) {
            result = channel - min + 1;
        }
        else {
            if (table != null) {
                int index = table.indexOfChannel(channel);
                if (index != -1) {
                    result = index + (max - min + 1) + 1;
                }
            }
        }
        return result;
    }

    /*
     * Return channel at index. 1 based index
     */
    public static int channelAtIndex(
            int index, int min, int max, ChannelTable table) {
        int result = 0;
        if (index >= 1 && index <= (max - min + 1)) {
            result = index + min - 1;
        }
        else {
            if (table != null) {
                // Subtracts the range size plus one. With min 1 and max 13, position 15 becomes
                // set index 1, which is channel 40 in set 1. An index outside the set leaves the
                // result at 0.
                index -= (max - min + 1) + 1;
                if (index >= 0 && index < table.channels.length) {
                    result = table.channels[index];
                }
            }
        }
        return result;
    }
    
    private ChannelTable(int[] channels) {
        this.channels = channels;
        this.channelIndex = null;
    }

}

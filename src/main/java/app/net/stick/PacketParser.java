package app.net.stick;

import app.net.packet.DataPacket;

import java.io.InputStream;

public interface PacketParser {
    /**
     * Reads one packet from the stream, tagged with socketTag, or returns null when none could be read.
     */
    DataPacket parse(InputStream inputStream, String socketTag);
}

package io.foxtrot.android.sdk.internal;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClock implements NtpClient {

    private final String ntpHost;
    private final int ntpPort;

    private long delayMillis;
    private long ntpTimeMillis;
    private long syncElapsedRealtime;

    /**
     * The server comes from the settings (sdk.ntp.host and sdk.ntp.port).
     */
    public NtpClock(String ntpHost, int ntpPort) {
        this.ntpHost = ntpHost;
        this.ntpPort = ntpPort;
    }

    /**
     * On any failure (DNS, socket, timeout) it returns false and leaves the previous sync state
     * untouched, because the fields are assigned only after all reads succeed.
     */
    public boolean syncWithServer(String ntpHost, int timeoutMillis) {
        int NTP_PORT = ntpPort;
        int NTP_PACKET_SIZE = 48;

        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // receive() blocks at most this long. A timeout of 0 means it waits without limit.
            socket.setSoTimeout(timeoutMillis);
            InetAddress address = InetAddress.getByName(ntpHost);
            // The same buffer serves the request and the reply. The reply overwrites it, so the
            // timestamps at offsets 24, 32 and 40 are read from the server's packet.
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);

            // Set the first byte's bits to: 00 011 011 == 0x1B
            buffer[0] = 0x1b;
            // Request is sent at time t0
            long t0 = System.currentTimeMillis();
            // Record request send time with monotonic clock
            long t0Elapsed = SystemClock.elapsedRealtime();
            // Write the request time as the transmit timestamp
            writeTimestamp(buffer, 40, t0);

            socket.send(request);

            // get response
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            // t3 is derived from t0 plus a monotonic duration, so a wall-clock change during the
            // round trip does not skew it.
            socket.receive(response);

            // Record response receive time with monotonic clock
            long elapsedMs = SystemClock.elapsedRealtime();
            // Duration of the request-response round-trip
            long requestDuration = elapsedMs - t0Elapsed;
            // Response is received at time t3
            long t3 = t0 + requestDuration;

            // Originate timestamp echoed back by the server
            long t1 = readNtpTime(buffer, 24);
            // Time the server received the request
            long t2 = readNtpTime(buffer, 32);
            // Time the server sent the response
            long t4 = readNtpTime(buffer, 40);
            // Clock offset ((t2 - t1) + (t4 - t3)) / 2 applied to the response time
            long ntpTime = t3 + (t2 - t1 + (t4 - t3)) / 2;

            // Update state
            this.ntpTimeMillis = ntpTime;
            // Round trip minus the server's holding time. For example, 100 ms total with a 10 ms
            // gap between t2 and t4 gives 90.
            this.delayMillis = requestDuration - (t4 - t2);
            // Pairs the stored time with the monotonic instant it was taken, which
            // getElapsedMillis exposes.
            this.syncElapsedRealtime = elapsedMs;

            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            // Closed in every path, including when resolving the host or opening the socket fails.
            if (socket != null) {
                socket.close();
            }
        }
    }

    @Override
    public boolean requestSync(int timeoutMillis) {
        return syncWithServer(ntpHost, timeoutMillis);
    }

    @Override
    public long getNtpTimeMillis() {
        return ntpTimeMillis;
    }

    @Override
    public long getElapsedMillis() {
        return syncElapsedRealtime;
    }

    // Convert four bytes of a buffer into an unsigned 32-bit value.
    private long readTimestamp(byte[] buffer, int offset) {
        // Convert four bytes to int (big-endian) and then long (unsigned)
        int c1 = buffer[offset + 0];
        int c2 = buffer[offset + 1];
        int c3 = buffer[offset + 2];
        int c4 = buffer[offset + 3];

        // Java bytes are signed. This maps a negative byte back to 128..255. For example, 0xF0
        // reads as -16 and becomes 240.
        if ((c1 & 0x80) == 0x80) {
            c1 = (c1 & 0x7F) + 0x80;
        }
        if ((c2 & 0x80) == 0x80) {
            c2 = (c2 & 0x7F) + 0x80;
        }
        if ((c3 & 0x80) == 0x80) {
            c3 = (c3 & 0x7F) + 0x80;
        }
        if ((c4 & 0x80) == 0x80) {
            c4 = (c4 & 0x7F) + 0x80;
        }

        // Big-endian assembly. Bytes 00 00 01 00 give 256. The result lies in 0..4294967295 and is
        // never negative in a long.
        long timestamp = (((long) c1 << 24)) + (((long) c2 << 16)) + (((long) c3 << 8))
                + (((long) c4));

        return timestamp;
    }

    // Read NTP time where fractions are considered.
    private long readNtpTime(byte[] buffer, int offset) {
        // Seventy years of 365 days plus 17 leap days is 25567 days, which is 2208988800 seconds.
        long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

        // Timestamp Format is as follows:
        // 32 bits Integer part in seconds unsigned (big-endian)
        // 32 bits Fractions of a second (big-endian)

        // Read integer part and fractions part of ntp time.
        long seconds = readTimestamp(buffer, offset);
        // fractions is below 2^32, so multiplying by 1000 cannot overflow a long. For example,
        // 0x80000000 becomes 500 ms.
        long fractions = readTimestamp(buffer, offset + 4);
        // Transform fractions into milliseconds
        long timeInMillis = ((fractions * 1000L) / 0x100000000L);
        // An NTP second count below the 1970 offset yields a negative result.
        return ((seconds - OFFSET_1900_TO_1970) * 1000L) + timeInMillis;
    }

    // Write a ntp time into buffer.
    private void writeTimestamp(
            byte[] buffer,
            int timeOffset,
            long currentTimeMillis
    ) {
        long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

        // Calculate ntp seconds
        long seconds = currentTimeMillis / 1000L;
        long integerSeconds = seconds + OFFSET_1900_TO_1970;
        // Milliseconds within the second, 0..999 for non-negative input. For example, 1500 ms
        // gives seconds 1 and 500 here, which becomes fraction 0x80000000.
        long fractionSeconds = currentTimeMillis - (seconds * 1000L);

        // Seconds part
        buffer[timeOffset++] = (byte) (integerSeconds >> 24);
        buffer[timeOffset++] = (byte) (integerSeconds >> 16);
        buffer[timeOffset++] = (byte) (integerSeconds >> 8);
        buffer[timeOffset++] = (byte) (integerSeconds >> 0);

        // Seconds fractions
        long fraction = (fractionSeconds * 0x100000000L / 1000L);
        // Only the upper three bytes of the fraction are written.
        buffer[timeOffset++] = (byte) (fraction >> 24);
        buffer[timeOffset++] = (byte) (fraction >> 16);
        buffer[timeOffset++] = (byte) (fraction >> 8);

        // Low byte of the fraction is filled with random bits
        buffer[timeOffset++] = (byte) (Math.random() * 255.0);
    }
}

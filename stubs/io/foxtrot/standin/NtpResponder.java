/*
 * Stand-in for the public NTP pool the SDK's NtpClock asks for the time (not a real time service):
 * a small SNTP server on this machine (plain DatagramSocket) answering each request with a real
 * NTP reply stamped from its own clock, this machine's clock plus a set offset (0 for the true
 * time; a test sets one to see the SDK calibrate to it).
 *
 * res/raw/defaultfoxtrotsdk points the SDK at it (sdk.ntp.host / sdk.ntp.port, 127.0.0.1:11123).
 * Start it:
 *   java -cp app/target/classes io.foxtrot.standin.NtpResponder [port] [offsetMillis]
 * In a test: NtpResponder.start(port, offsetMillis) ... responder.requests(), responder.stop().
 */
package io.foxtrot.standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicInteger;

public final class NtpResponder {
  private static final int PACKET_SIZE = 48;
  /** Seconds from 1900 (the NTP era) to 1970 (the Unix epoch). */
  private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

  private final DatagramSocket socket;
  private final long offsetMillis;
  private final AtomicInteger requests = new AtomicInteger();
  private final Thread thread;

  private NtpResponder(DatagramSocket socket, long offsetMillis) {
    this.socket = socket;
    this.offsetMillis = offsetMillis;
    this.thread = new Thread(this::serve, "ntp-responder");
    this.thread.setDaemon(true);
  }

  /** Listens on 127.0.0.1:port (0 takes a free port). */
  public static NtpResponder start(int port, long offsetMillis) throws SocketException {
    DatagramSocket socket = new DatagramSocket(null);
    socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    NtpResponder responder = new NtpResponder(socket, offsetMillis);
    responder.thread.start();
    return responder;
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 11123;
    long offset = args.length > 1 ? Long.parseLong(args[1]) : 0L;
    NtpResponder responder = start(port, offset);
    System.out.println("ntp responder on 127.0.0.1:" + responder.port() + ", offset " + offset + " ms");
    responder.thread.join();
  }

  public int port() {
    return socket.getLocalPort();
  }

  /** Requests answered so far. */
  public int requests() {
    return requests.get();
  }

  public void stop() {
    socket.close();
    try {
      thread.join(2000);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  private long serverTimeMillis() {
    return System.currentTimeMillis() + offsetMillis;
  }

  private void serve() {
    byte[] buffer = new byte[PACKET_SIZE];
    while (!socket.isClosed()) {
      DatagramPacket request = new DatagramPacket(buffer, buffer.length);
      try {
        socket.receive(request);
      } catch (IOException e) {
        return; // closed by stop()
      }
      long received = serverTimeMillis();
      if (request.getLength() < PACKET_SIZE) {
        continue; // not an NTP packet
      }
      int version = (buffer[0] >> 3) & 0x07;
      int mode = buffer[0] & 0x07;
      if (mode != 3) {
        continue; // answer client requests only
      }
      byte[] reply = new byte[PACKET_SIZE];
      // LI 0 (no warning), the client's version, mode 4 (server).
      reply[0] = (byte) ((version << 3) | 4);
      reply[1] = 1; // stratum 1: its own reference clock
      reply[2] = buffer[2]; // poll interval, echoed
      reply[3] = (byte) -20; // precision, about a microsecond
      reply[12] = 'L';
      reply[13] = 'O';
      reply[14] = 'C';
      reply[15] = 'L';
      writeTimestamp(reply, 16, received); // reference timestamp
      // Originate timestamp: the client's transmit timestamp, copied as it came.
      System.arraycopy(buffer, 40, reply, 24, 8);
      writeTimestamp(reply, 32, received); // receive timestamp
      writeTimestamp(reply, 40, serverTimeMillis()); // transmit timestamp
      try {
        socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
        requests.incrementAndGet();
      } catch (IOException e) {
        if (socket.isClosed()) {
          return;
        }
      }
    }
  }

  private static void writeTimestamp(byte[] buffer, int offset, long millis) {
    long seconds = Math.floorDiv(millis, 1000L) + OFFSET_1900_TO_1970;
    long fraction = (Math.floorMod(millis, 1000L) << 32) / 1000L;
    for (int i = 3; i >= 0; i--) {
      buffer[offset + i] = (byte) seconds;
      seconds >>= 8;
    }
    for (int i = 7; i >= 4; i--) {
      buffer[offset + i] = (byte) fraction;
      fraction >>= 8;
    }
  }
}

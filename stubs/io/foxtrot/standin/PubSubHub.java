/*
 * Stand-in for the hosted pub/sub service the SDK subscribes to (PubNub 4.x wire format), served
 * by ApiServer on this machine. Keeps every published message with a timetoken and answers
 * subscribe long-polls: GET /v2/subscribe/{subKey}/{channels}/0?tt=..&tr=.. A subscribe with a key
 * the server did not issue is refused.
 */
package io.foxtrot.standin;

import io.foxtrot.deps.google.gson.JsonArray;
import io.foxtrot.deps.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps every published message in memory with a strictly increasing timetoken, and answers
 * subscribe long-polls by scanning for newer messages on the requested channels; each publish or
 * close wakes the waiting subscribers.
 */
public class PubSubHub {

  private static final class Message {
    final long timetoken;
    final String channel;
    final JsonObject payload;

    Message(long timetoken, String channel, JsonObject payload) {
      this.timetoken = timetoken;
      this.channel = channel;
      this.payload = payload;
    }
  }

  private final List<Message> messages = new ArrayList<>();
  private final Set<String> subscribeKeys = new HashSet<>();
  private long lastTimetoken;
  private boolean closed;

  /** Timetokens count 100 ns steps since the epoch, as the library expects; always increasing. */
  private long nextTimetoken() {
    lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10000L);
    return lastTimetoken;
  }

  public synchronized void issueSubscribeKey(String subscribeKey) {
    subscribeKeys.add(subscribeKey);
  }

  public synchronized long publish(String channel, JsonObject payload) {
    final long timetoken = nextTimetoken();
    messages.add(new Message(timetoken, channel, payload));
    notifyAll();
    return timetoken;
  }

  /**
   * tt=0 is the handshake: it answers at once with the current timetoken. Otherwise it answers as
   * soon as a message newer than tt is on one of the channels, or with none after waitMillis.
   */
  public synchronized JsonObject subscribe(Set<String> channels, String subscribeKey, long tt,
                                           long waitMillis) throws InterruptedException {
    if (!subscribeKeys.contains(subscribeKey)) {
      throw new ApiState.ApiError(400, "Invalid Subscribe Key");
    }
    if (tt == 0) {
      return envelope(lastTimetoken == 0 ? nextTimetoken() : lastTimetoken, new JsonArray());
    }
    final long deadline = System.currentTimeMillis() + waitMillis;
    while (true) {
      final JsonArray found = new JsonArray();
      long newest = tt;
      for (Message message : messages) {
        if (message.timetoken > tt && channels.contains(message.channel)) {
          found.add(toWire(message, subscribeKey));
          newest = message.timetoken;
        }
      }
      final long left = deadline - System.currentTimeMillis();
      if (found.size() > 0 || left <= 0 || closed) {
        return envelope(newest, found);
      }
      wait(left);
    }
  }

  public synchronized JsonArray published(String channel) {
    final JsonArray result = new JsonArray();
    for (Message message : messages) {
      if (message.channel.equals(channel)) {
        result.add(message.payload.deepCopy());
      }
    }
    return result;
  }

  public synchronized long timetoken() {
    return lastTimetoken == 0 ? nextTimetoken() : lastTimetoken;
  }

  public synchronized void close() {
    closed = true;
    notifyAll();
  }

  private static JsonObject envelope(long timetoken, JsonArray found) {
    final JsonObject meta = new JsonObject();
    meta.addProperty("t", timetoken);
    meta.addProperty("r", 1);
    final JsonObject envelope = new JsonObject();
    envelope.add("t", meta);
    envelope.add("m", found);
    return envelope;
  }

  private static JsonObject toWire(Message message, String subscribeKey) {
    final JsonObject publish = new JsonObject();
    publish.addProperty("t", message.timetoken);
    publish.addProperty("r", 1);
    final JsonObject wire = new JsonObject();
    wire.addProperty("a", "1");
    wire.addProperty("f", "0");
    // Every delivered message carries this fixed issuer id, whereas the PubNub service reports the
    // UUID of the client that published it.
    wire.addProperty("i", "standin-server");
    wire.add("p", publish);
    wire.addProperty("k", subscribeKey);
    wire.addProperty("c", message.channel);
    wire.addProperty("b", message.channel);
    wire.add("d", message.payload.deepCopy());
    return wire;
  }
}

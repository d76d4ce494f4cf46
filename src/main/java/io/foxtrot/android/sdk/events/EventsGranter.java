/*
 * Background service that grants another app read access to the events content URI after checking
 * that app's signing certificate. A request carries the package name and a ResultReceiver. The
 * package's single signature is Base64-encoded and compared with text read once from a raw
 * resource. The receiver then gets 0 on grant or -1 on refusal.
 */
package io.foxtrot.android.sdk.events;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.ResultReceiver;
import android.util.Base64;

import io.foxtrot.android.sdk.R;
import io.foxtrot.android.sdk.internal.ContextException;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicReference;

public class EventsGranter extends IntentService {
  /**
   * Same strings as the keys in SDKEventsContract.
   */
  public static final String PACKAGE_GRANT_KEY = "package_to_grant";
  public static final String RESULT_RECEIVER_KEY = "result_receiver";

  /**
   * Holds the resource text after the first read; it is empty until then.
   */
  private AtomicReference<Optional<String>> allowedSignature = new AtomicReference<>(Optional.empty());

  public EventsGranter() {
    super("Events Granter");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Any exception is swallowed here, so a caller may receive no result at all.
    try {
      handleIntent(intent);
    } catch (Exception e) {
      // do nothing
    }
  }

  private void handleIntent(Intent intent) {
    // Requests missing either extra are dropped without a reply.
    if (intent == null
        || intent.getStringExtra(PACKAGE_GRANT_KEY) == null
        || intent.getParcelableExtra(RESULT_RECEIVER_KEY) == null) {
      return;
    }

    String callingPackage = intent.getStringExtra(PACKAGE_GRANT_KEY);
    ResultReceiver receiver = intent.getParcelableExtra(RESULT_RECEIVER_KEY);

    if (!isAllowedCaller(callingPackage)) {
      receiver.send(-1, null);
      return;
    }

    grantUriPermission(callingPackage, SDKEventsContract.EVENTS_URI, Intent.FLAG_GRANT_READ_URI_PERMISSION);

    receiver.send(0, null);

  }

  private String getBase64Signature() {
    if (!allowedSignature.get().isPresent()) {
      allowedSignature.set(Optional.of(readSignatureFromResource()));
    }

    return allowedSignature.get().get();
  }

  private String readSignatureFromResource() {
    // The app's own debuggable flag picks which raw resource holds the expected signature.
    boolean isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    int reader = isDebug ? R.raw.debug_reader : R.raw.trusted_reader;
    try (InputStream readerStream = getResources().openRawResource(reader);
        InputStreamReader isr = new InputStreamReader(readerStream);
    ) {
      return CharStreams.toString(isr);
    } catch (IOException e) {
      // An I/O failure becomes a ContextException, which onHandleIntent then swallows.
      throw new ContextException("Invalid 'reader' raw resource");
    }
  }

  private boolean isAllowedCaller(String callerPackage) {
    PackageManager packageManager = getPackageManager();
    try {
      Signature[] packageSignatures
          = packageManager.getPackageInfo(callerPackage, PackageManager.GET_SIGNATURES).signatures;
      // Packages with more than one signing certificate are refused outright.
      if (packageSignatures.length > 1) {
        return false;
      }
      // NO_WRAP keeps the Base64 text on one line, so equals only matches if the resource holds
      // exactly that string with no trailing newline.
      String encodedsignature = Base64.encodeToString(packageSignatures[0].toByteArray(), Base64.NO_WRAP);
      if (!getBase64Signature().equals(encodedsignature)) {
        return false;
      }
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    return true;
  }

}

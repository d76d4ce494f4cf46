/*
 * Gathers a one-time snapshot of device state (radio and notification settings, battery, app
 * package data and build properties) and packs it into a DeviceInfo. getDeviceInfo reads every
 * source afresh on each call and keeps no cache. It builds a JSON extras object from build fields
 * and the values it read, puts the core fields and those extras into a DeviceInfo2, then wraps
 * that with the API level, brand and Play services version. Telephony reads that need a permission
 * go through readOrEmpty, and a failed package lookup leaves default values in place.
 */
package io.foxtrot.android.sdk.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.common.GoogleApiAvailability;

import io.foxtrot.android.sdk.internal.DeviceInfo;
import io.foxtrot.android.sdk.internal.DeviceInfo2;
import io.foxtrot.android.sdk.internal.GsonUtils;
import io.foxtrot.android.sdk.internal.LocationModeSource;
import io.foxtrot.android.sdk.internal.NonceSource;
import io.foxtrot.android.sdk.internal.StringUtils;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.function.Supplier;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.base.Strings;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

public final class DeviceInfoCollector implements DeviceInfoProvider {
  private final TelephonyManager telephonyManager;
  private final WifiManager wifiManager;
  /**
   * Source of the installation nonce written into DeviceInfo2.
   */
  private final NonceSource batteryMonitor;
  private final NotificationManagerCompat notificationManager;
  private final Context context;
  private final LocationModeSource locationStatus;

  private DeviceInfoCollector(Context context, NonceSource batteryMonitor,
      LocationModeSource locationModeSource) {
    this.batteryMonitor = batteryMonitor;
    this.notificationManager = NotificationManagerCompat.from(context);
    this.wifiManager = (WifiManager) context.getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE);
    this.telephonyManager = (TelephonyManager) context
        .getSystemService(Context.TELEPHONY_SERVICE);
    this.context = context;
    this.locationStatus = locationModeSource;
  }

  /**
   * Returns the collector as the DeviceInfoProvider interface, so callers depend only on
   * getDeviceInfo.
   */
  public static DeviceInfoProvider create(Context c, NonceSource batteryMonitor,
      LocationModeSource locationModeSource) {
    return new DeviceInfoCollector(c, batteryMonitor, locationModeSource);
  }

  @Override
  public DeviceInfo getDeviceInfo() {
    int installationNonce = batteryMonitor.getInstallationNonce();
    boolean locationEnabled = locationStatus.isLocationEnabled();
    boolean notificationsEnabled = notificationManager.areNotificationsEnabled();
    boolean wifiEnabled = wifiManager.isWifiEnabled();
    String networkOperatorName = telephonyManager.getNetworkOperatorName();
    // These three reads give "" both when the permission is missing (readOrEmpty catches the
    // SecurityException) and when the platform returns null (the nullToEmpty in each helper), so
    // callers cannot tell the two cases apart.
    String deviceId = readOrEmpty(this::deviceId);
    String phoneNumber = readOrEmpty(this::phoneNumber);
    String firmwareVersion = readOrEmpty(this::firmwareVersion);

    String osVersion = String.valueOf(Build.VERSION.SDK_INT);
    // These defaults stay in place if getPackageInfo throws NameNotFoundException; in that case
    // extras carry appVersionName "" and appVersionCode -1. The flags argument 0 asks for no
    // optional package details.
    String appVersionName = "";
    int versionCode = -1;
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0);
      appVersionName = Strings.nullToEmpty(info.versionName);
      versionCode = info.versionCode;
    } catch (PackageManager.NameNotFoundException ignored) {

    }

    int batteryPercentage = BatteryHelper.getBatteryPercentage(context);
    // Joins four build fields with "::"; for example, manufacturer Acme, brand acme, device a1 and
    // model A-1 give "Acme::acme::a1::A-1". String.valueOf turns a null field into the text
    // "null".
    String deviceModel = StringUtils.format("%s::%s::%s::%s",
        String.valueOf(Build.MANUFACTURER), String.valueOf(Build.BRAND),
        String.valueOf(Build.DEVICE), String.valueOf(Build.MODEL));

    // Each key appears only once here. ImmutableMap.Builder fails on duplicate keys and on null
    // values, so any value added here must be non-null.
    JsonObject extras = GsonUtils.toJsonObject(ImmutableMap.<String, Object>builder()
        .put("manufacturer", Build.MANUFACTURER)
        .put("brand", Build.BRAND)
        .put("device", Build.DEVICE)
        .put("model", Build.MODEL)
        .put("sdkVersion", "0.11.12")
        .put("release", Build.VERSION.RELEASE)
        .put("versionIncremental", Build.VERSION.INCREMENTAL)
        .put("board", Build.BOARD)
        .put("fingerprint", Build.FINGERPRINT)
        .put("host", Build.HOST)
        .put("id", Build.ID)
        .put("display", Build.DISPLAY)
        .put("firmwareVersion", firmwareVersion)
        .put("deviceId", deviceId)
        .put("locationMode", this.locationStatus.getModeName())
        .put("batteryPercentage", batteryPercentage)
        .put("appVersionName", appVersionName)
        .put("appVersionCode", versionCode)
        .put("detectedPhoneNumber", phoneNumber)
        .put("packageName", StringUtils.nullToEmpty(context.getPackageName()))
        .build()
    );

    // This is the same SDK_INT value that was used for osVersion above.
    String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
    String brand = Build.BRAND;
    // GOOGLE_PLAY_SERVICES_VERSION_CODE is a constant compiled in from the client library, not a
    // value read from the device.
    String playServicesVersion =
        String.valueOf(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);

    // Optional.of means the extras object is always present in the result.
    DeviceInfo2 details = DeviceInfo2.builder()
        .setInstallationNonce(installationNonce)
        .setLocationServicesEnabled(locationEnabled)
        .setNotificationsEnabled(notificationsEnabled)
        .setWifiEnabled(wifiEnabled)
        .setCarrier(networkOperatorName)
        .setOsVersion(osVersion)
        .setDeviceModel(deviceModel)
        .setExtra(Optional.of(extras))
        .build();

    return DeviceInfo.builder2()
        .setDeviceInfo(details)
        .setApiLevel(sdkVersion)
        .setDeviceBrand(brand)
        .setGooglePlayServicesVersion(playServicesVersion)
        .build();
  }

  /**
   * deviceId, phoneNumber and firmwareVersion can throw SecurityException when the telephony
   * permission is missing; they are only called through readOrEmpty.
   */
  private String deviceId() {
    return StringUtils.nullToEmpty(telephonyManager.getDeviceId());
  }

  private String phoneNumber() {
    return StringUtils.nullToEmpty(telephonyManager.getLine1Number());
  }

  private String firmwareVersion() {
    return StringUtils.nullToEmpty(telephonyManager.getDeviceSoftwareVersion());
  }

  // Missing telephony permissions yield an empty value instead of failing.
  private static String readOrEmpty(Supplier<String> supplier) {
    // Only SecurityException is caught here; any other exception thrown by the supplier reaches
    // getDeviceInfo.
    try {
      return supplier.get();
    } catch (SecurityException ignored) {
      return "";
    }
  }
}

// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

public final class FlowConfig {
  private final Context context;

  private FlowConfig(Builder builder) {
    this.context = builder.context;
  }

  public Context getContext() {
    return context;
  }

  public static class Builder {
    final Context context;

    public Builder(Context context) {
      this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public FlowConfig build() {
      return new FlowConfig(this);
    }
  }
}

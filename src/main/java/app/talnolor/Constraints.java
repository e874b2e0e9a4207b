/*
 * Value object that holds the conditions a piece of work needs: network, power, idle and storage
 * requirements, and content URI triggers with their delays. equals and hashCode cover all eight
 * fields, so two instances with the same settings compare equal and hash alike. NONE is built from
 * an empty Builder and so carries no requirements.
 */
package app.talnolor;

import android.os.Build;

import androidx.annotation.NonNull;

public final class Constraints {
    @NonNull
    public static final Constraints NONE = new Constraints(new Builder());

    public NetworkType networkType = NetworkType.NOT_REQUIRED;
    public boolean requiresCharging;
    public boolean requiresDeviceIdle;
    public boolean requiresBatteryNotLow;
    public boolean requiresStorageNotLow;
    public ContentUriTriggers contentUriTriggers = new ContentUriTriggers();
    /**
     * -1 means no delay is set. Both delays stay -1 from every constructor except the copy
     * constructor, which takes them from the other instance.
     */
    public long contentMaxDelayMillis = -1;
    public long contentUpdateDelayMillis = -1;

    public boolean hasContentUriTriggers() {
        // True once at least one trigger has been added.
        return contentUriTriggers.size() > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Constraints that = (Constraints) o;

        if (requiresBatteryNotLow != that.requiresBatteryNotLow) return false;
        if (requiresCharging != that.requiresCharging) return false;
        if (requiresDeviceIdle != that.requiresDeviceIdle) return false;
        if (requiresStorageNotLow != that.requiresStorageNotLow) return false;
        if (contentUpdateDelayMillis != that.contentUpdateDelayMillis) return false;
        if (contentMaxDelayMillis != that.contentMaxDelayMillis) return false;
        if (networkType != that.networkType) return false;
        return contentUriTriggers.equals(that.contentUriTriggers);

    }

    @Override
    public int hashCode() {
        int result = networkType.hashCode();
        result = 31 * result + (requiresBatteryNotLow ? 1 : 0);
        result = 31 * result + (requiresCharging ? 1 : 0);
        result = 31 * result + (requiresDeviceIdle ? 1 : 0);
        result = 31 * result + (requiresStorageNotLow ? 1 : 0);
        // Folds the 64-bit value into 32 bits by xoring its halves; the default -1, with all bits
        // set, hashes to 0.
        result = 31 * result + (int) (contentUpdateDelayMillis ^ (contentUpdateDelayMillis >>> 32));
        result = 31 * result + (int) (contentMaxDelayMillis ^ (contentMaxDelayMillis >>> 32));
        result = 31 * result + contentUriTriggers.hashCode();
        return result;
    }

    public Constraints(Builder builder) {
        requiresBatteryNotLow = false;
        requiresCharging = false;
        networkType = NetworkType.NOT_REQUIRED;
        requiresDeviceIdle = false;
        requiresStorageNotLow = false;
        // Below API N the triggers remain the fresh empty set from the field initializer rather
        // than the builder's set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The builder's trigger set is stored directly, so the builder and this instance share
            // it.
            contentUriTriggers = builder.triggers;
            contentUpdateDelayMillis = -1;
            contentMaxDelayMillis = -1;
        }
    }

    public Constraints(@NonNull Constraints other) {
        requiresBatteryNotLow = other.requiresBatteryNotLow;
        requiresCharging = other.requiresCharging;
        networkType = other.networkType;
        requiresDeviceIdle = other.requiresDeviceIdle;
        requiresStorageNotLow = other.requiresStorageNotLow;
        // Shares the other instance's ContentUriTriggers object.
        contentUriTriggers = other.contentUriTriggers;
        contentUpdateDelayMillis = other.contentUpdateDelayMillis;
        contentMaxDelayMillis = other.contentMaxDelayMillis;
    }

    public Constraints() {
    }

    public static final class Builder {
        public ContentUriTriggers triggers = new ContentUriTriggers();
    }
}

package app.talnolor;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

/** View properties that are read and written through the framework (androidx keeps its own package-private). */
public final class ViewProperties {
    private ViewProperties() {
    }

    /** A property of a view, kept under a tag id; {@link #set} writes only a changed value. */
    public abstract static class Property {
        public final int id;
        @Nullable public final Class type;
        public final int datum;
        public final int descriptionId;

        public Property(int id, @Nullable Class type, int datum, int descriptionId) {
            this.id = id;
            this.type = type;
            this.datum = datum;
            this.descriptionId = descriptionId;
        }

        @Nullable
        public abstract Object getValue(@NonNull View v);

        public abstract void setValue(@NonNull View v, @Nullable Object value);

        public abstract boolean isDifferent(Object a, Object b);

        public void set(@NonNull View v, @Nullable Object value) {
            if (isDifferent(getValue(v), value)) {
                setValue(v, value);
            }
        }
    }

    /** The view's accessibility state description. */
    public static final class TextApi {
        private TextApi() {
        }

        @Nullable
        public static CharSequence read(@NonNull View v) {
            return ViewCompat.getStateDescription(v);
        }

        public static void write(@NonNull View v, @Nullable CharSequence text) {
            ViewCompat.setStateDescription(v, text);
        }
    }
}

/*
 * View property that reads and writes a view's text through ViewProperties.TextApi, casting
 * written values to CharSequence.
 */
package app.talnolor;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CharSequenceViewProperty extends ViewProperties.Property {

    public CharSequenceViewProperty(int id, @Nullable Class type, int datum, int descriptionId) {
        super(id, type, datum, descriptionId);
    }

    @Nullable
    @Override
    public Object getValue(@NonNull View v) {
        return ViewProperties.TextApi.read(v);
    }

    @Override
    public void setValue(@NonNull View v, @Nullable Object value) {
        ViewProperties.TextApi.write(v, (CharSequence) value);
    }

    /**
     * TextUtils.equals compares character content and treats two nulls as equal, so texts with the
     * same characters but different spans don't count as different.
     */
    @Override
    public boolean isDifferent(Object a, Object b) {
        return !TextUtils.equals((CharSequence) a, (CharSequence) b);
    }
}

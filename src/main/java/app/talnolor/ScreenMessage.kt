package app.talnolor

import android.os.Parcel
import android.os.Parcelable

/** The tabs that a location screen offers ([tabs], null for all) and the one it shows first. */
class ScreenMessage(val tabs: Array<MessageLevel>?, val selected: MessageLevel) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringArray(tabs?.map { it.name }?.toTypedArray())
        dest.writeString(selected.name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ScreenMessage> {
        override fun createFromParcel(source: Parcel) = ScreenMessage(
            source.createStringArray()?.map { MessageLevel.valueOf(it) }?.toTypedArray(),
            MessageLevel.valueOf(source.readString()!!)
        )

        override fun newArray(size: Int) = arrayOfNulls<ScreenMessage>(size)
    }
}

package de.talnolor.app.menu.adapter

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView

/** A row of the navigation drawer; [liveData] holds the status text its subtitle shows. */
class DrawerEntryHolder(view: View, val subtitleView: TextView, val liveData: LiveData<CharSequence?>) : RecyclerView.ViewHolder(view)

package de.talnolor.ui.view

import android.content.Context
import android.widget.ListView

/** The app's list view. */
class CustomListView(context: Context) : ListView(context)

package de.talnolor.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.talnolor.BaseScreenFragment
import de.talnolor.spf.R

/** The first screen: the home modules, one below the other. */
class HomeScreen : BaseScreenFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.haf_screen_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTitle(R.string.haf_nav_title_home)
    }
}

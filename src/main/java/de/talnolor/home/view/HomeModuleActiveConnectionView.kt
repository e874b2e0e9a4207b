/*
 * A home screen module that shows one active connection. refresh picks the saved active
 * connection, or failing that a history entry, and if the device is online asks a connection
 * service to refresh it. While that request runs, the header and loading indicator are shown.
 * ActiveConnectionCallback stores the refreshed result, and on result, error or cancel it hands
 * the connection to showActiveConnectionRow on the UI thread, which shows either the row or the
 * error text. Offline, or with nothing found, refresh goes to showActiveConnectionRow directly.
 * The child views are looked up once in init and stay null if the layout lacks them.
 */
package de.talnolor.home.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import de.talnolor.android.R
import de.talnolor.ui.view.ConnectionOverviewHeaderView
import de.talnolor.ui.view.ConnectionView
import de.talnolor.utils.AppUtils

import app.talnolor.Connection
import app.talnolor.ConnectionCallbackAdapter
import app.talnolor.ConnectionError
import app.talnolor.ConnectionGroup
import app.talnolor.ConnectionHistory
import app.talnolor.ConnectionRefresher
import app.talnolor.ConnectionRequest
import app.talnolor.ConnectionServices
import app.talnolor.DateTime
import app.talnolor.ModuleSizing
import app.talnolor.RefreshableView
import app.talnolor.SavedConnectionEntry
import app.talnolor.SavedConnections
import app.talnolor.StopTimeHelper
import app.talnolor.StoreActionRequest
import app.talnolor.WritableHistory
import app.talnolor.getArrival
import app.talnolor.getDate
import app.talnolor.getDeparture
import app.talnolor.isValid

open class HomeModuleActiveConnectionView(context: Context) : HomeModuleView(context, null, 0), RefreshableView {
    @JvmField
    var loadingIndicator: ProgressBar? = null
    @JvmField
    var contentLayout: LinearLayout? = null
    @JvmField
    var connectionView: ConnectionView? = null
    @JvmField
    var errorText: TextView? = null
    @JvmField
    var header: ConnectionOverviewHeaderView? = null
    @JvmField
    var noContentLayout: FrameLayout? = null
    /**
     * Starting state before any refresh: the connection row is hidden, and the no-content area
     * shows the "no active connection" text.
     */
    init {
        setModuleLayout(R.layout.haf_view_home_module_active_connection)
        contentLayout = findViewById(de.talnolor.spf.R.id.home_module_favorite_connections_content)
        loadingIndicator = findViewById(de.talnolor.spf.R.id.favorite_connection_content_loading)
        header = findViewById(de.talnolor.spf.R.id.favorite_connection_header)
        header?.setOverlay(false)
        connectionView = findViewById(de.talnolor.spf.R.id.favorite_connection_content)
        if (connectionView != null) {
            connectionView!!.visibility = View.GONE
        }
        noContentLayout = findViewById(de.talnolor.spf.R.id.favorite_connection_layout_no_content)
        if (noContentLayout != null) {
            noContentLayout!!.visibility = View.VISIBLE
        }
        errorText = findViewById(de.talnolor.spf.R.id.favorite_connection_content_text_error)
        if (errorText != null) {
            errorText!!.setText(de.talnolor.spf.R.string.haf_home_module_activeconnection_none)
            errorText!!.visibility = View.VISIBLE
        }
    }

    override fun refresh() {
        val activeEntry = SavedConnections.activeConnections().getActive()
        var activeConnection: Connection? = null
        var displayActiveConnection = true

        //pick active connection currently in list
        if (activeEntry == null) {
            // Without an active entry, the first history entry that is not outdated and passes the
            // time check below is used.
            val searchList = SavedConnections.history() as ConnectionHistory
            for (entry in searchList.getEntries()) {
                var isValid = false
                if (!entry.isOutdated()) {
                    val connection = entry.data
                    // The candidate time is the connection's date combined with its departure stop
                    // time. For example, at 10:00 validTime becomes 14:00, and the entry is taken
                    // when comparing 14:00 with that time returns zero or more.
                    val test = connection.getDate().withTime(StopTimeHelper.getTime(connection.getDeparture(), true))
                    val validTime = DateTime()
                    validTime.addMinutes(4 * 60)
                    isValid = validTime.compare(test.time, false) >= 0
                }
                if (isValid) {
                    activeConnection = entry.data
                    break
                }
            }
        } else {
            activeConnection = activeEntry.data
        }

        // A refresh starts only when a connection was found and the device is online; otherwise
        // displayActiveConnection turns false.
        if (activeConnection != null && AppUtils.isDeviceOnline(context)) {
            ConnectionServices.create(context, null).also {
                it.setListener(ActiveConnectionCallback(activeConnection))
                (it as ConnectionRefresher).refresh(activeConnection, null, null)
            }
        } else {
            displayActiveConnection = false
        }

        // This branch shows a loading state while the refresh is pending; the actual row is filled
        // in later through ActiveConnectionCallback.
        if (displayActiveConnection) {
            if (header != null) {
                // activeConnection cannot be null here, because displayActiveConnection stays true
                // only when a connection was found.
                header!!.setData(createConnectionRequest(activeConnection!!))
                header!!.visibility = View.VISIBLE
            }
            if (noContentLayout != null) {
                noContentLayout!!.visibility = View.VISIBLE
            }
            if (loadingIndicator != null) {
                loadingIndicator!!.visibility = View.VISIBLE
            }
            if (errorText != null) {
                errorText!!.visibility = View.GONE
            }
            if (connectionView != null) {
                connectionView!!.visibility = View.GONE
            }
        } else {
            // When offline with a connection, its stored data is shown if it is valid; when no
            // connection was found, the error text is shown.
            AppUtils.runOnUiThread(Runnable { showActiveConnectionRow(activeConnection) })
        }
    }

    /**
     * Builds a request from the departure location to the arrival location, dated at the
     * connection's date with the departure stop's departure time; in this view it only feeds the
     * header.
     */
    fun createConnectionRequest(connection: Connection): ConnectionRequest {
        val dayPref = connection.getDate().withTime(connection.getDeparture().departureTime)
        return ConnectionRequest(
            connection.getDeparture().location,
            connection.getArrival().location,
            dayPref)
    }

    /**
     * The content height is set once, on the first layout with a nonzero width (old width 0), from
     * ModuleSizing for that width; later size changes keep it.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (contentLayout != null && w != 0 && oldw == 0) {
            val layoutparams = contentLayout!!.layoutParams
            layoutparams.height = ModuleSizing.heightForWidth(getContext(), w)
            contentLayout!!.layoutParams = layoutparams
        }
    }

    /**
     * Does nothing unless both header and contentLayout exist. A valid connection shows the
     * connection row and hides everything else; a null or invalid one shows the no-content area
     * with the error text.
     */
    private fun showActiveConnectionRow(activeConnection: Connection?) {
        if (header != null && contentLayout != null) {
            //header
            if (activeConnection != null) {
                header!!.setData(createConnectionRequest(activeConnection))
            }

            //content if valid
            if (activeConnection != null && activeConnection.isValid) {
                if (connectionView != null) {
                    connectionView!!.setData(activeConnection, DateTime(), true, true)
                }
                if (noContentLayout != null) {
                    noContentLayout!!.visibility = View.GONE
                }
                if (loadingIndicator != null) {
                    loadingIndicator!!.visibility = View.GONE
                }
                if (errorText != null) {
                    errorText!!.visibility = View.GONE
                }
                if (connectionView != null) {
                    connectionView!!.visibility = View.VISIBLE
                }
            } else {
                if (noContentLayout != null) {
                    noContentLayout!!.visibility = View.VISIBLE
                }
                if (loadingIndicator != null) {
                    loadingIndicator!!.visibility = View.GONE
                }
                if (errorText != null) {
                    errorText!!.visibility = View.VISIBLE
                }
                if (connectionView != null) {
                    connectionView!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * connection is the one that was requested; error and cancel display it unchanged as a
     * fallback.
     */
    inner class ActiveConnectionCallback(@JvmField val connection: Connection) : ConnectionCallbackAdapter() {
        /**
         * list1 is the refreshed connection that gets stored and shown; list2 is not used.
         */
        override fun onResult(list1: Connection, list2: ConnectionGroup) {
            val savedConnections = SavedConnections.activeConnections()
            val oldActiveConnection = savedConnections.find(list1)
            // If the refreshed connection is already among the active connections, it is saved
            // under its own entry's key. Otherwise it is added to history, but only if
            // it can be stored.
            if (oldActiveConnection is SavedConnectionEntry) {
                val oldActive = oldActiveConnection
                val action = StoreActionRequest.Save(
                    oldActive.getKey(), list1,
                    DateTime()
                )
                savedConnections.store(action)
            } else if (SavedConnections.canStore(list1)) {
                SavedConnections.prepareForStore(list1, true)
                val action = StoreActionRequest.Save(
                    null,
                    list1, DateTime()
                )
                (SavedConnections.history() as WritableHistory).store(action)
            }
            // The refreshed connection is shown whether or not it could be stored.
            showConnectionOnUiThread(this@HomeModuleActiveConnectionView, list1)
        }

        override fun onError(errorCode: ConnectionError) {
            showConnectionOnUiThread(this@HomeModuleActiveConnectionView, connection)
        }

        override fun onCancel() {
            showConnectionOnUiThread(this@HomeModuleActiveConnectionView, connection)
        }
    }

    companion object {
        @JvmStatic
        fun showConnectionOnUiThread(view: HomeModuleActiveConnectionView, connection: Connection?) {
            AppUtils.runOnUiThread(Runnable { view.showActiveConnectionRow(connection) })
        }
    }
}

package app.talnolor

/** The network-map options list: picks a map or hands a not yet downloaded one to the downloader. */
class OptionsAdapter {
    fun interface MapSelectionListener {
        fun onMapSelected(networkMap: NetworkMap?)
    }

    /** Told the icon an option shows now. */
    fun interface IconListener {
        fun onIconChanged(drawable: android.graphics.drawable.Drawable?)
    }

    /** Links the list to the downloader while one is attached. */
    class DownloadBridge {
        var downloadListener: DownloadListener? = null
    }

    class DownloadListener(val owner: NetworkMapDownloader)

    val downloadBridge = DownloadBridge()
    var mapSelectionListener: MapSelectionListener? = null
}

/** A network map that can be shown, maybe after a download. */
class NetworkMap(val id: String, private val downloadable: Boolean, var downloaded: Boolean) {
    fun isDownloadable(): Boolean = downloadable

    fun isDownloaded(): Boolean = downloaded
}

/** Downloads queued network maps, telling its listeners the progress per map id. */
class NetworkMapDownloader {
    fun interface ProgressListener {
        fun onProgressChanged(progress: Map<String, Int>)
    }

    val downloads = ArrayList<NetworkMap>()
    val progress = HashMap<String, Int>()
    val listeners = ArrayList<ProgressListener>()
    var running = false
        private set

    /** Marks each queued map downloaded, in queue order. */
    fun start() {
        running = true
        while (downloads.isNotEmpty()) {
            val map = downloads.removeAt(0)
            map.downloaded = true
            progress[map.id] = 100
            listeners.forEach { it.onProgressChanged(progress) }
        }
        running = false
    }
}

package app.talnolor

/** An activity whose app bar a screen can fill with a view of its own. */
interface DrawerActivity {
    fun getDrawerController(): DrawerController?
}

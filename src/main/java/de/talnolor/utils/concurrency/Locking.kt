package de.talnolor.utils.concurrency

import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Runs [action] while holding [mutex], blocking the calling thread until then. */
fun <T> runLocking(mutex: Mutex, action: () -> T): T = runBlocking { mutex.withLock { action() } }

/** Runs [action] while holding [lock]. */
fun <T> runLocking(lock: Lock, action: () -> T): T = lock.withLock(action)

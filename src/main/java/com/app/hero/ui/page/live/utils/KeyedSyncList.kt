/*
 * Wraps a list so reads delegate to the backing list, while every mutating helper runs under one
 * write lock and finds entries by the key that keyFunction derives from each value. With the
 * default copy-on-write list, plain reads work on a snapshot, while helpers such as insertAt and
 * moveToIndex do their find-then-change steps without interleaving with each other.
 */
package com.app.hero.ui.page.live.utils

import logging.Logger
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * 按 key 查找元素的只读列表，所有修改都在写锁内进行，读取不加锁
 */
class KeyedSyncList<K, V>(
    private val items: MutableList<V> = CopyOnWriteArrayList(),
    private val keyFunction: (V) -> K
) : List<V> by items {

    private val lock: ReadWriteLock by lazy { ReentrantReadWriteLock() }
    /**
     * Runs block with the backing list as receiver while holding the write lock, and releases the
     * lock even if block throws.
     */
    private fun <R> withWriteLock(block: MutableList<V>.() -> R): R {
        lock.writeLock().lock()
        try {
            return items.block()
        } finally {
            lock.writeLock().unlock()
        }
    }

    /**
     * Returns the first value whose key matches, or null.
     */
    fun findByKey(key: K): V? = items.find { keyFunction(it) == key }

    // 仅当 key 不存在且 index 合法时插入
    fun insertAt(key: K, value: V, index: Int): Unit? {
        return withWriteLock {
            // Yields Unit when inserted and null when the key already exists or index is outside
            // 0..size; index equal to size appends, so size 3 accepts 0 to 3.
            indexOfFirst { keyFunction(it) == key }.takeIf { it < 0 && index in 0..size }?.let {
                add(index, value)
            }
        }
    }

    fun clear() {
        // Inside the block, this is the backing list, so this clears items rather than calling
        // this method again.
        withWriteLock { this.clear() }
    }

    fun moveToIndex(key: K, index: Int): V? {
        return withWriteLock {
            // The item is removed before being re-added, so the target must be below size: size 3
            // accepts 0 to 2. A missing key returns null without logging.
            if (index in 0..<size) {
                val foundIndex = indexOfFirst { keyFunction(it) == key }
                if (foundIndex >= 0) {
                    val removed = removeAt(foundIndex)
                    if (removed != null) {
                        add(index, removed)
                        return@withWriteLock removed
                    }
                }
            } else {
                Logger.instance.log("move invalid index: $index")
            }
            return@withWriteLock null
        }
    }

    fun removeByKey(key: K): V? {
        return withWriteLock {
            val index = indexOfFirst { keyFunction(it) == key }
            if (index >= 0) {
                return@withWriteLock removeAt(index)
            }
            return@withWriteLock null
        }
    }

    fun removeWhere(predicate: (V) -> Boolean): Boolean {
        // Returns true if at least one element was removed.
        return withWriteLock { removeAll(predicate) }
    }

    fun setAllItems(list: List<V>): Boolean {
        return withWriteLock {
            clear()
            // Returns the result of addAll, so an empty list gives false even though the list was
            // cleared.
            addAll(list)
        }
    }

    fun setByKey(key: K, value: V) {
        withWriteLock {
            val index = indexOfFirst { keyFunction(it) == key }
            if (index >= 0) {
                removeAt(index)
            }

            // The value always goes to the end, so replacing an existing key also moves it to the
            // last position.
            add(value)
        }
    }
}

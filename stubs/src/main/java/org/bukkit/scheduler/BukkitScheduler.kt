// Stand-in for the Bukkit scheduler (not the real server): tasks run as Server.tick lets ticks pass.
package org.bukkit.scheduler

import org.bukkit.plugin.Plugin

interface BukkitTask {
    val taskId: Int
}

class BukkitScheduler {
    private class Task(override val taskId: Int, val runnable: Runnable, var due: Long, val period: Long) : BukkitTask

    private val tasks = mutableListOf<Task>()
    private var currentTick = 0L
    private var lastId = 0

    private fun schedule(runnable: Runnable, delay: Long, period: Long) =
        Task(++lastId, runnable, currentTick + maxOf(delay, 1L), period).also { tasks += it }

    /**
     * The plugin argument is ignored in this stub, while Bukkit throws when a disabled plug-in
     * schedules a task.
     */
    fun runTaskLater(plugin: Plugin, task: Runnable, delay: Long): BukkitTask = schedule(task, delay, 0L)

    fun scheduleSyncRepeatingTask(plugin: Plugin, task: Runnable, delay: Long, period: Long) = schedule(task, delay, period).taskId

    fun cancelTask(taskId: Int) {
        tasks.removeIf { it.taskId == taskId }
    }

    fun tick() {
        currentTick++
        for (task in tasks.filter { it.due <= currentTick }) {
            task.runnable.run()
            if (task.period > 0) task.due += task.period else tasks.remove(task)
        }
    }
}

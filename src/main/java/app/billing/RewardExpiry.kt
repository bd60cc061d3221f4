package app.billing

/**
 * Waits until the reward's end, then removes it and tells the observers. Interrupting the thread
 * (a newer reward replaces it) ends the wait without removing anything.
 */
class RewardExpiry(val until: Long, val manager: SubscriptionManager) : Runnable {
    override fun run() {
        try {
            // A reward already past its end gets delay <= 0, skips the sleep and is removed at
            // once.
            val delay = until - System.currentTimeMillis()
            if (delay > 0) Thread.sleep(delay)
            // The removal comes before the notification, so observers see the reward gone. An
            // interrupt during the sleep skips both.
            manager.purchasesByKey.value?.remove("reward")
            manager.notifyObservers(manager.purchasesByKey)
        } catch (e: InterruptedException) {
        }
    }
}

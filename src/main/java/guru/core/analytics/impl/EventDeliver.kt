package guru.core.analytics.impl

/**
 * Receiver of delivered events.
 */
interface EventDeliver

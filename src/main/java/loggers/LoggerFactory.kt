/*
 * Creates a TagLogger that writes debug messages under the given tag.
 */
package loggers

import logging.TagLogger

object LoggerFactory {
    fun getLogger(tag: String): TagLogger = TagLogger(tag)
}

/*
 * Sets the options of the JSON builder that JsonBodyConverter uses.
 */
package app.json.converter

import pg.g_2

object JsonSettings : (g_2) -> Unit {

    override fun invoke(builder: g_2) {
        builder.a = true
        builder.b = false
        builder.e = true
        builder.c = true
    }
}

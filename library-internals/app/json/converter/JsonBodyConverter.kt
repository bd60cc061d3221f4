/*
 * Parses a response body's string into a value of the type described by kType, using one shared
 * JSON instance configured by JsonSettings.
 */
package app.json.converter

import nh.u0_2

import sd.u_2

class JsonBodyConverter(
    private val kType: u_2
) : BodyConverter<u0_2?, Any?> {

    /**
     * A null body or null string gives null, and use closes the body.
     */
    override fun convert(value: u0_2?): Any? =
        value?.use { responseBody ->
            val jsonStringData = responseBody.string() ?: return null
            json.a(k4.b_2.y0(pg.b_2.d.b, kType), jsonStringData)
        }

    companion object {
        private val json = k4.b_2.c(JsonSettings)
    }
}

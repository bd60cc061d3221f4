/*
 * Validates by numeric kind: objects must be non-negative Longs (positive for kinds 15–17), and
 * lists must be non-empty.
 */
package app.utils

import app.validation.ListTest
import app.validation.ObjectTest

class ValidityRule(val kind: Int) : ObjectTest, ListTest {
    /**
     * A non-Long argument makes the cast throw; 0L passes kind 6 but fails kind 15.
     */
    override fun accepts(o: Any): Boolean = when (kind) {
        6, 7 -> (o as Long >= 0)
        15, 16 ->
            (o as Long > 0)
        17 ->
            (o as Long > 0)
        19 -> (o as Long >= 0)

        20, 21 -> (o as Long >= 0)

        else -> o as Long >= 0
    }

    /**
     * Every kind gives the same answer, so an empty list always fails.
     */
    override fun isValid(list: List<*>): Boolean = when (kind) {
        0,
        1,
        2,
        3,
        4,
        5,
        8,
        9,
        10,
        11 -> list.size >= 1

        12, 13 -> list.size >= 1

        else -> list.size >= 1
    }
}

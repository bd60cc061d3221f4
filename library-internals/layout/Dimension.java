/*
 * Abstract base with no members; SolidColor extends it.
 */
package layout;

public abstract class Dimension {
}

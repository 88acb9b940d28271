/*
 * A final class with no members, so it adds no behavior.
 */
package co.torritro.app;

final class ActivityUtils {
}

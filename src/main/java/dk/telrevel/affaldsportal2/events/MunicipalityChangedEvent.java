/*
 * Declares an empty class with no fields or methods, so an instance carries nothing beyond its
 * type.
 */
package dk.telrevel.affaldsportal2.events;

public class MunicipalityChangedEvent {
}

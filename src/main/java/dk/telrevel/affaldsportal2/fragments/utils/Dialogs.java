/*
 * Declares an empty class with no members or behaviour.
 */
package dk.telrevel.affaldsportal2.fragments.utils;

public class Dialogs {
}

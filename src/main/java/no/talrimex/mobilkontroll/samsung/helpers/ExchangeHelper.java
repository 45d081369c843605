/*
 * Declares an empty public helper class with no fields or methods.
 */
package no.talrimex.mobilkontroll.samsung.helpers;

public class ExchangeHelper {
}

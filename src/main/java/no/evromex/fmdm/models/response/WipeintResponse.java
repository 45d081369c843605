/*
 * Declares no fields or methods, so its instances carry no data.
 */
package no.evromex.fmdm.models.response;

public class WipeintResponse {
}

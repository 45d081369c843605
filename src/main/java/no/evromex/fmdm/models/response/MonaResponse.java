/*
 * Holds a single code string, which is exposed read-only through getCode.
 */
package no.evromex.fmdm.models.response;

public class MonaResponse {

    String code;

    public String getCode() {
        return code;
    }

}

package no.talrimex.mobilkontroll.samsung.events;

/**
 * Defines the event of demanding to refresh from cache
 */
public class RefreshFromCacheEvent {

    public RefreshFromCacheEvent(){

    }
}
